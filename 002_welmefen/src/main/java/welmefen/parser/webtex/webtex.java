package welmefen.parser.webtex;

import java.util.Hashtable;
import java.util.Vector;

import welmefen.constants.EntityNames;
import welmefen.parser.Parser;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.util.BoxUtilities;
import welmefen.util.ErrorHandlerInterface;

/**
 * Class for parsing WebTeX, the TeX-like input language.
 * Subclass of welmefen.parser.Parser.
 *
 * The macros are expanded first, the expanded source is translated to a MathML string, and
 * that string is handed to the MathML parser, which builds the linked content and
 * presentation trees.
 *
 * The language: letters, numbers and other characters as mi, mn and mo; {...} groups;
 * ^ and _ scripts; \name for every name EntityNames knows; function names such as \sin with
 * the apply-function operator; \frac{a}{b}, \sqrt{x}, \sqrt[n]{x}, \left( ... \right),
 * \displaystyle{...}, the accents (\bar, \hat, \vec, ..., overline, underline), \text{...},
 * \array{a & b \\ c & d}, \Bbb{R}, \frak{g}, \cal{L}; entity references such as &lt;.
 *
 * Macro definitions have the form \newcommand{\name}{body} or \newcommand{\name}[n]{body},
 * where #1 to #n in the body stand for the arguments. They need no separators, since the
 * definitions arrive concatenated from several sources.
 */
public class webtex extends Parser
{
    /** what ends a sequence: the end of the source, "}", "\right", "&" or "\\" in an array, "]" */
    private static final int END = 0;
    private static final int GROUP = 1;
    private static final int RIGHT = 2;
    private static final int CELL = 3;
    private static final int INDEX = 4;

    /** a macro whose expansion goes on longer than this is taken as recursive */
    private static final int MAX_EXPANSIONS = 1000;

    /** function names whose scripts go under and over */
    private static final String LIMIT_FUNCTIONS = " lim max min sup inf det gcd Pr ";

    /** operators whose scripts go under and over in display style */
    private static final String LARGE_OPERATORS = " sum prod coprod bigcup bigcap bigvee bigwedge " +
        "bigoplus bigotimes bigodot biguplus bigsqcup ";

    /** accents drawn over and under their argument; the name is the EntityNames name */
    private static final String OVER_ACCENTS = " bar tilde hat check vec dot ddot cub tbrk ";
    private static final String UNDER_ACCENTS = " clb bbrk UnderBar ";

    /** spacing characters of the private use area (thick and negative spaces) */
    private static final String SPACES = "\uEF04\uEF22\uEF23\uEF24\uEF29";

    /** macro name to body, and to its number of arguments */
    private Hashtable macroBodies = new Hashtable();
    private Hashtable macroArgs = new Hashtable();

    /** the source of the last parse after macro expansion */
    private String expanded = "";

    // translation state
    private String src;
    private int pos;
    private boolean display;
    private boolean limits;   // the last atom takes its scripts under and over
    private boolean function; // the last atom is a function name

    /**
     * Parses WebTeX source into the tree under root. macros holds the macro definitions and
     * may be null.
     */
    public void parse(String in, String macros, Box root,
                      ErrorHandlerInterface err) throws ParseException {
        String mml;

        expanded = in;

        try {
            readMacros(macros);
            expanded = expand(in);
            mml = translate(expanded);
        } catch (ParseException pe) {
            if (err != null) {
                pe.printError(err);
            }

            throw pe;
        }

        // The MathML parser reports its own errors to err.
        mathml parser = new mathml();
        parser.init(handler);

        try {
            parser.parse(mml, null, root, err);
        } catch (welmefen.parser.mathml.ParseException pe) {
            throw new ParseException(pe.getMessage());
        }
    }

    /**
     * Returns the source of the last parse with its macros expanded ("" before any parse).
     */
    public String expandedSrc() {
        return expanded;
    }

    /**
     * Reads the macro definitions, replacing those of an earlier parse.
     */
    private void readMacros(String defs) throws ParseException {
        macroBodies.clear();
        macroArgs.clear();

        if (defs == null) {
            return;
        }

        int i = skipSpaces(defs, 0);

        while (i < defs.length()) {
            if (!defs.startsWith("\\newcommand", i)) {
                throw new ParseException("bad macro definition: " + defs.substring(i));
            }

            i = skipSpaces(defs, i + "\\newcommand".length());

            // the name may be braced: \newcommand{\name} or \newcommand\name
            boolean braced = (i < defs.length() && defs.charAt(i) == '{');

            if (braced) {
                i = skipSpaces(defs, i + 1);
            }

            int start = i + 1;
            int end = start;

            while (end < defs.length() && isLetter(defs.charAt(end))) {
                end++;
            }

            if (i >= defs.length() || defs.charAt(i) != '\\' || end == start) {
                throw new ParseException("bad macro name in \\newcommand");
            }

            String name = defs.substring(start, end);
            i = skipSpaces(defs, end);

            if (braced) {
                if (i >= defs.length() || defs.charAt(i) != '}') {
                    throw new ParseException("missing } after macro name \\" + name);
                }

                i = skipSpaces(defs, i + 1);
            }

            int nargs = 0;

            if (i < defs.length() && defs.charAt(i) == '[') {
                if (i + 2 >= defs.length() || defs.charAt(i + 2) != ']' ||
                    defs.charAt(i + 1) < '1' || defs.charAt(i + 1) > '9') {
                    throw new ParseException("bad argument count for \\" + name);
                }

                nargs = defs.charAt(i + 1) - '0';
                i = skipSpaces(defs, i + 3);
            }

            if (i >= defs.length() || defs.charAt(i) != '{') {
                throw new ParseException("missing { in definition of \\" + name);
            }

            end = matchBrace(defs, i);

            if (end < 0) {
                throw new ParseException("missing } in definition of \\" + name);
            }

            macroBodies.put(name, defs.substring(i + 1, end));
            macroArgs.put(name, new Integer(nargs));
            i = skipSpaces(defs, end + 1);
        }
    }

    /**
     * Replaces every macro call by its body, with the arguments put in for #1 to #9. The
     * result is scanned again, so macros may use macros.
     */
    private String expand(String in) throws ParseException {
        StringBuffer out = new StringBuffer();
        String s = in;
        int i = 0;
        int count = 0;

        while (i < s.length()) {
            char c = s.charAt(i);

            if (c != '\\' || i + 1 >= s.length()) {
                out.append(c);
                i++;
                continue;
            }

            int j = i + 1;

            while (j < s.length() && isLetter(s.charAt(j))) {
                j++;
            }

            if (j == i + 1) {
                // a control symbol such as \{ or \\ is kept as it is
                out.append(s.substring(i, i + 2));
                i += 2;
                continue;
            }

            String name = s.substring(i + 1, j);
            String body = (String) macroBodies.get(name);

            if (body == null) {
                out.append(s.substring(i, j));
                i = j;
                continue;
            }

            count++;

            if (count > MAX_EXPANSIONS) {
                throw new ParseException("macro recursion too deep in \\" + name);
            }

            int nargs = ((Integer) macroArgs.get(name)).intValue();
            String[] args = new String[nargs];

            for (int k = 0; k < nargs; k++) {
                j = skipSpaces(s, j);

                if (j >= s.length()) {
                    throw new ParseException("missing argument of \\" + name);
                }

                int e;

                if (s.charAt(j) == '{') {
                    e = matchBrace(s, j);

                    if (e < 0) {
                        throw new ParseException("missing } in argument of \\" + name);
                    }

                    args[k] = s.substring(j + 1, e);
                    j = e + 1;
                } else {
                    // a single character or control sequence
                    e = j + 1;

                    if (s.charAt(j) == '\\' && e < s.length()) {
                        e++;

                        if (isLetter(s.charAt(e - 1))) {
                            while (e < s.length() && isLetter(s.charAt(e))) {
                                e++;
                            }
                        }
                    }

                    args[k] = s.substring(j, e);
                    j = e;
                }
            }

            StringBuffer b = new StringBuffer();

            for (int k = 0; k < body.length(); k++) {
                char d = body.charAt(k);

                if (d == '#' && k + 1 < body.length() &&
                    body.charAt(k + 1) >= '1' && body.charAt(k + 1) < '1' + nargs) {
                    b.append(args[body.charAt(k + 1) - '1']);
                    k++;
                } else {
                    b.append(d);
                }
            }

            // the expansion is scanned again, followed by the rest of the source
            s = b.toString() + s.substring(j);
            i = 0;
        }

        return out.toString();
    }

    /**
     * Translates expanded WebTeX source into a sequence of MathML elements.
     */
    String translate(String text) throws ParseException {
        src = text;
        pos = 0;
        display = false;

        return join(parseSeq(END));
    }

    /**
     * Reads atoms with their scripts until the end of the sequence, which is left unread.
     * Returns the MathML elements.
     */
    private Vector parseSeq(int ctx) throws ParseException {
        Vector items = new Vector();

        while (true) {
            pos = skipSpaces(src, pos);

            if (pos >= src.length()) {
                if (ctx != END) {
                    throw new ParseException(missing(ctx));
                }

                return items;
            }

            char c = src.charAt(pos);

            if (c == '}') {
                if (ctx == GROUP || ctx == CELL) {
                    return items;
                }

                throw new ParseException(ctx == END ? "extra }" : missing(ctx));
            }

            if ((ctx == INDEX && c == ']') ||
                (ctx == RIGHT && atCommand("right")) ||
                (ctx == CELL && (atCommand("\\") || (c == '&' && referenceEnd() < 0)))) {
                return items;
            }

            String base;

            if (c == '^' || c == '_') {
                // scripts with nothing before them go on an empty base
                base = "<mrow></mrow>";
                limits = false;
                function = false;
            } else {
                base = parseAtom(false);
            }

            boolean fun = function;

            items.addElement(parseScripts(base, limits));

            if (fun) {
                items.addElement("<mo>&ApplyFunction;</mo>");
            }
        }
    }

    /**
     * Reads one atom and returns its MathML element. Sets limits and function for it. With
     * single set, a number is read one digit only (as a script or argument).
     */
    private String parseAtom(boolean single) throws ParseException {
        limits = false;
        function = false;

        char c = src.charAt(pos);

        if (c == '{') {
            pos++;
            Vector items = parseSeq(GROUP);
            pos++;
            limits = false;
            function = false;

            return row(items);
        }

        if (c == '}') {
            throw new ParseException("extra }");
        }

        if (c == '\\') {
            return parseCommand();
        }

        if (c == '&') {
            // an entity reference, as text from HTML pages has them
            int e = referenceEnd();

            if (e < 0) {
                throw new ParseException("misplaced &");
            }

            String name = src.substring(pos + 1, e);
            char ch = EntityNames.get(name);

            if (ch == 65533 && name.charAt(0) != '#') {
                throw new ParseException("unknown entity &" + name + ";");
            }

            pos = e + 1;

            return token(ch);
        }

        if (c == '^' || c == '_') {
            throw new ParseException("misplaced " + c);
        }

        if (isDigit(c) || (c == '.' && pos + 1 < src.length() && isDigit(src.charAt(pos + 1)))) {
            int start = pos;
            boolean dot = false;

            pos++;

            while (!single && pos < src.length()) {
                char d = src.charAt(pos);

                if (isDigit(d)) {
                    pos++;
                } else if (d == '.' && !dot && c != '.' &&
                           pos + 1 < src.length() && isDigit(src.charAt(pos + 1))) {
                    dot = true;
                    pos++;
                } else {
                    break;
                }
            }

            return "<mn>" + src.substring(start, pos) + "</mn>";
        }

        pos++;

        if (c == '-') {
            return "<mo>&minus;</mo>";
        }

        if (c == '\'') {
            return "<mo>&prime;</mo>";
        }

        return token(c);
    }

    /**
     * Reads the ^ and _ scripts after base and returns the scripted element.
     */
    private String parseScripts(String base, boolean under) throws ParseException {
        String sub = null;
        String sup = null;

        while (true) {
            pos = skipSpaces(src, pos);

            if (pos < src.length() && src.charAt(pos) == '\'') {
                // primes are a superscript, as in TeX: f'' is f^{\prime\prime}, f'^2 is
                // f^{\prime 2}
                if (sup != null) {
                    throw new ParseException("double superscript");
                }

                Vector primes = new Vector();

                while (pos < src.length() && src.charAt(pos) == '\'') {
                    primes.addElement("<mo>&prime;</mo>");
                    pos++;
                }

                pos = skipSpaces(src, pos);

                if (pos < src.length() && src.charAt(pos) == '^') {
                    pos++;
                    primes.addAll(parseArgItems());
                }

                sup = row(primes);
                continue;
            }

            if (pos >= src.length() || (src.charAt(pos) != '^' && src.charAt(pos) != '_')) {
                break;
            }

            char c = src.charAt(pos);
            pos++;

            String arg = parseArg();

            if (c == '^') {
                if (sup != null) {
                    throw new ParseException("double superscript");
                }

                sup = arg;
            } else {
                if (sub != null) {
                    throw new ParseException("double subscript");
                }

                sub = arg;
            }
        }

        if (sub != null && sup != null) {
            String tag = under ? "munderover" : "msubsup";

            return "<" + tag + ">" + base + sub + sup + "</" + tag + ">";
        } else if (sub != null) {
            String tag = under ? "munder" : "msub";

            return "<" + tag + ">" + base + sub + "</" + tag + ">";
        } else if (sup != null) {
            String tag = under ? "mover" : "msup";

            return "<" + tag + ">" + base + sup + "</" + tag + ">";
        }

        return base;
    }

    /**
     * Reads an argument, a group or a single atom, and returns its elements.
     */
    private Vector parseArgItems() throws ParseException {
        pos = skipSpaces(src, pos);

        if (pos >= src.length()) {
            throw new ParseException("missing argument");
        }

        if (src.charAt(pos) == '{') {
            pos++;
            Vector items = parseSeq(GROUP);
            pos++;

            return items;
        }

        Vector items = new Vector();
        items.addElement(parseAtom(true));

        return items;
    }

    /**
     * Reads an argument as one element.
     */
    private String parseArg() throws ParseException {
        return row(parseArgItems());
    }

    /**
     * Reads a control sequence, with its arguments, and returns its element.
     */
    /**
     * Reads a command name at pos: a run of letters, or one other character.
     */
    private String readCommandName() {
        int start = pos;
        if (isLetter(src.charAt(pos))) {
            while (pos < src.length() && isLetter(src.charAt(pos))) {
                pos++;
            }
        } else {
            pos++;
        }
        return src.substring(start, pos);
    }

    private String parseCommand() throws ParseException {
        pos++;

        if (pos >= src.length()) {
            throw new ParseException("missing command name after \\");
        }

        String name = readCommandName();
        String composite = parseComposite(name);

        if (composite != null) {
            // the atoms inside do not make this one a function or a large operator
            limits = false;
            function = false;

            return composite;
        }

        // Function names; \int, \Re and \Im are the symbols of the same names.
        if (BoxUtilities.isAutoFunctionName(name) &&
            !name.equals("int") && !name.equals("Re") && !name.equals("Im")) {
            function = true;
            limits = isIn(LIMIT_FUNCTIONS, name);

            return "<mi>" + name + "</mi>";
        }

        char ch = EntityNames.get(name);

        if (ch == 65533) {
            throw new ParseException("unknown command \\" + name);
        }

        limits = display && isIn(LARGE_OPERATORS, name);

        return token(ch);
    }

    /**
     * The element of a command that has arguments or ends a sequence, or null when name is
     * none of them.
     */
    private String parseComposite(String name) throws ParseException {
        if (name.equals("\\")) {
            throw new ParseException("misplaced \\\\");
        }

        if (name.equals("right")) {
            throw new ParseException("\\right without \\left");
        }

        if (name.equals("displaystyle")) {
            boolean saved = display;
            display = true;
            Vector items = parseArgItems();
            display = saved;

            return "<mstyle displaystyle='true'>" + join(items) + "</mstyle>";
        }

        if (name.equals("frac")) {
            String num = parseArg();
            String den = parseArg();

            return "<mfrac>" + num + den + "</mfrac>";
        }

        if (name.equals("sqrt")) {
            pos = skipSpaces(src, pos);

            if (pos < src.length() && src.charAt(pos) == '[') {
                pos++;
                Vector index = parseSeq(INDEX);
                pos++;

                return "<mroot>" + parseArg() + row(index) + "</mroot>";
            }

            return "<msqrt>" + join(parseArgItems()) + "</msqrt>";
        }

        if (name.equals("left")) {
            String open = parseDelimiter();
            Vector items = parseSeq(RIGHT);
            pos += "\\right".length();
            String close = parseDelimiter();

            return "<mrow>" + open + join(items) + close + "</mrow>";
        }

        if (name.equals("text")) {
            pos = skipSpaces(src, pos);

            if (pos >= src.length() || src.charAt(pos) != '{') {
                throw new ParseException("missing { after \\text");
            }

            int end = matchBrace(src, pos);

            if (end < 0) {
                throw new ParseException("missing }");
            }

            String text = src.substring(pos + 1, end);
            pos = end + 1;

            return "<mtext>" + escapeText(text) + "</mtext>";
        }

        if (name.equals("array")) {
            return parseArray();
        }

        if (name.equals("Bbb") || name.equals("frak") || name.equals("cal")) {
            return parseLetters(name);
        }

        if (name.equals("overline")) {
            name = "bar";
        } else if (name.equals("underline")) {
            name = "UnderBar";
        }

        if (isIn(OVER_ACCENTS, name)) {
            // the hat is '^' ("Hat"), which MO stretches and the content conversion reads as an
            // estimate; "hat" names the combining circumflex
            if (name.equals("hat"))
                name = "Hat";
            return "<mover accent='true'>" + parseArg() + "<mo>" + ref(EntityNames.get(name)) +
                "</mo></mover>";
        }

        if (isIn(UNDER_ACCENTS, name)) {
            return "<munder accentunder='true'>" + parseArg() + "<mo>" + ref(EntityNames.get(name)) +
                "</mo></munder>";
        }

        return null;
    }

    /**
     * Reads the delimiter after \left or \right: a character, a named one such as \langle or
     * \{, or "." for none.
     */
    private String parseDelimiter() throws ParseException {
        pos = skipSpaces(src, pos);

        if (pos >= src.length()) {
            throw new ParseException("missing delimiter");
        }

        char c = src.charAt(pos);
        pos++;

        if (c == '.') {
            return "";
        }

        if (c == '\\' && pos < src.length()) {
            String name = readCommandName();
            c = EntityNames.get(name);

            if (c == 65533) {
                throw new ParseException("unknown delimiter \\" + name);
            }
        }

        return "<mo>" + ref(c) + "</mo>";
    }

    /**
     * Reads the body of \array{...}: cells separated by "&" and rows by "\\".
     */
    private String parseArray() throws ParseException {
        pos = skipSpaces(src, pos);

        if (pos >= src.length() || src.charAt(pos) != '{') {
            throw new ParseException("missing { after \\array");
        }

        pos++;

        StringBuffer table = new StringBuffer("<mtable>");

        while (true) {
            table.append("<mtr>");

            while (true) {
                Vector cell = parseSeq(CELL);
                table.append("<mtd>" + join(cell) + "</mtd>");

                if (src.charAt(pos) != '&') {
                    break;
                }

                pos++;
            }

            table.append("</mtr>");

            if (src.charAt(pos) == '}') {
                break;
            }

            // a "\\" ends the row; one right before the closing brace adds no empty row
            pos = skipSpaces(src, pos + 2);

            if (pos < src.length() && src.charAt(pos) == '}') {
                break;
            }
        }

        pos++;
        table.append("</mtable>");

        return table.toString();
    }

    /**
     * Reads the letters after \Bbb, \frak or \cal, braced or a single one, and returns them as
     * identifiers of that alphabet.
     */
    private String parseLetters(String alphabet) throws ParseException {
        pos = skipSpaces(src, pos);

        String letters;

        if (pos < src.length() && src.charAt(pos) == '{') {
            int end = matchBrace(src, pos);

            if (end < 0) {
                throw new ParseException("missing }");
            }

            letters = src.substring(pos + 1, end);
            pos = end + 1;
        } else if (pos < src.length()) {
            letters = src.substring(pos, pos + 1);
            pos++;
        } else {
            throw new ParseException("missing argument of \\" + alphabet);
        }

        Vector items = new Vector();

        for (int i = 0; i < letters.length(); i++) {
            char c = letters.charAt(i);

            if (Character.isWhitespace(c)) {
                continue;
            }

            char ch = EntityNames.get(alphabet + "_" + c);

            if (ch == 65533) {
                throw new ParseException("no letter " + c + " in \\" + alphabet);
            }

            items.addElement("<mi>" + ref(ch) + "</mi>");
        }

        return row(items);
    }

    /**
     * The token element for a character: letters (and infinity, the empty set) are
     * identifiers, digits numbers, spaces text, all else operators.
     */
    private String token(char ch) {
        String r = ref(ch);

        if (Character.isLetter(ch) || ch == '\u221E' || ch == '\u2205') {
            return "<mi>" + r + "</mi>";
        }

        if (isDigit(ch)) {
            return "<mn>" + r + "</mn>";
        }

        if (Character.isSpaceChar(ch) || SPACES.indexOf(ch) >= 0) {
            return "<mtext>" + r + "</mtext>";
        }

        return "<mo>" + r + "</mo>";
    }

    /**
     * The MathML text for a character: itself for printable ASCII, else an entity reference.
     */
    private static String ref(char ch) {
        if (ch > ' ' && ch < 127 && ch != '<' && ch != '>' && ch != '&') {
            return String.valueOf(ch);
        }

        String name = EntityNames.getEntityName(ch);

        if (name != null) {
            return "&" + name + ";";
        }

        String hex = "0000" + Integer.toHexString(ch);

        return "&#x" + hex.substring(hex.length() - 4) + ";";
    }

    /**
     * Text for an mtext: markup characters are escaped, entity references kept.
     */
    private static String escapeText(String text) {
        StringBuffer b = new StringBuffer();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            if (c == '<') {
                b.append("&lt;");
            } else if (c == '>') {
                b.append("&gt;");
            } else if (c == '&' && referenceEnd(text, i) < 0) {
                b.append("&amp;");
            } else {
                b.append(c);
            }
        }

        return b.toString();
    }

    /**
     * The elements as one: the element itself when there is one, else an mrow of them.
     */
    private static String row(Vector items) {
        if (items.size() == 1) {
            return (String) items.elementAt(0);
        }

        return "<mrow>" + join(items) + "</mrow>";
    }

    private static String join(Vector items) {
        StringBuffer b = new StringBuffer();

        for (int i = 0; i < items.size(); i++) {
            b.append((String) items.elementAt(i));
        }

        return b.toString();
    }

    /** the message for a sequence that ends before its closing */
    private static String missing(int ctx) {
        if (ctx == RIGHT) {
            return "missing \\right";
        }

        if (ctx == INDEX) {
            return "missing ]";
        }

        return "missing }";
    }

    /** true when the source has the control word (or symbol) name at pos */
    private boolean atCommand(String name) {
        int end = pos + 1 + name.length();

        return src.startsWith("\\" + name, pos) &&
            !(isLetter(name.charAt(0)) && end < src.length() && isLetter(src.charAt(end)));
    }

    /** the index of the ';' ending an entity reference at pos, or -1 */
    private int referenceEnd() {
        return referenceEnd(src, pos);
    }

    private static int referenceEnd(String s, int at) {
        int i = at + 1;

        while (i < s.length() && (isLetter(s.charAt(i)) || isDigit(s.charAt(i)) || s.charAt(i) == '#')) {
            i++;
        }

        if (i > at + 1 && i < s.length() && s.charAt(i) == ';') {
            return i;
        }

        return -1;
    }

    /** the index of the '}' closing the '{' at open, or -1; escaped braces do not count */
    private static int matchBrace(String s, int open) {
        int depth = 0;

        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);

            if (c == '\\') {
                i++;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;

                if (depth == 0) {
                    return i;
                }
            }
        }

        return -1;
    }

    private static int skipSpaces(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }

        return i;
    }

    private static boolean isIn(String list, String name) {
        return list.indexOf(" " + name + " ") >= 0;
    }

    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
