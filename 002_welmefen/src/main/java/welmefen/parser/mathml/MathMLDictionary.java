/*
 * Builds five lookup tables once, at class load, that translate between MathML text and integer
 * keywords: attribute names to keys, element names to keywords and back, operator text to
 * keywords, and function names to keywords. getKeyword and getAttribute answer tag and attribute
 * names. getAnyKeyword maps the text of a presentation token to the keyword of the content element
 * it stands for, which getElementName turns back into a name. Every lookup answers a miss,
 * including a null argument, with -1 or null rather than throwing. element, operator and function
 * fill the private tables; the static block fills AttributeTypes directly.
 */
package welmefen.parser.mathml;

import java.util.Hashtable;

import welmefen.constants.AttributeConstants;

/**
 * Keyword tables of the MathML parser and the content converter. Element names map to
 * keywords 1-73 (presentation), 101-342 (content) and 343 (the editor template); operator
 * characters and function names used in presentation markup map to the keyword of the
 * content element they stand for, or to an operator-only keyword that has no element.
 * All tables are filled once in the static initializer.
 */
public class MathMLDictionary
{
    /** lower-case attribute name to its key (Short), built from AttributeConstants.ATTRIBUTE_NAMES */
    public static Hashtable AttributeTypes = new Hashtable ();

    /** element name to keyword (Short) */
    private static Hashtable elements = new Hashtable ();

    /** keyword (Integer) to element name */
    private static Hashtable elementNames = new Hashtable ();

    /** operator character to keyword (Short) */
    private static Hashtable operators = new Hashtable ();

    /** function name to keyword (Short) */
    private static Hashtable functions = new Hashtable ();

    /**
     * Key of a lower-case attribute name, -1 if it is unknown.
     */
    public static short getAttribute (String name) {
        // Hashtable throws NullPointerException on a null key, so a null name becomes a miss here.
        // Keys are stored lower-cased, so a mixed-case name gives -1 unless the caller lower-cases
        // it first.
        Short key = (name == null) ? null : (Short) AttributeTypes.get (name);

        if (key == null) {
            return -1;
        }

        return key.shortValue ();
    }

    /**
     * Keyword of an element name, -1 if it is not a known element.
     */
    public static short getKeyword (String name) {
        // Names match exactly, so "MFRAC" or " mfrac" give -1; every registered keyword, up to
        // 343, fits in a short.
        Short key = (name == null) ? null : (Short) elements.get (name);

        if (key == null) {
            return -1;
        }

        return key.shortValue ();
    }

    /**
     * Element name of a keyword, null for keywords that have no element.
     */
    public static String getElementName (int keyword) {
        // The key is boxed as Integer because elementNames is keyed by Integer; a Short of the
        // same value is not equal to it and would miss. Keywords that have no element, such as 5
        // or the operator-only 301, give null.
        return (String) elementNames.get (new Integer (keyword));
    }

    /**
     * Keyword of the text of a presentation token: an operator character first, then a
     * function name. -1 if neither.
     */
    public static short getAnyKeyword (String text) {
        if (text == null) {
            return -1;
        }

        // Operators are tried first, so text found in both tables takes the operator keyword;
        // "mod" gives 121 here.
        Short key = (Short) operators.get (text);

        if (key == null) {
            // A miss in operators falls through to functions: "sin" gives 137, and "x" gives -1.
            return getFunctionKeyword (text);
        }

        return key.shortValue ();
    }

    /**
     * Keyword of a function name such as "sin" or "ln", -1 if it is not one.
     */
    public static short getFunctionKeyword (String name) {
        Short key = (name == null) ? null : (Short) functions.get (name);

        if (key == null) {
            return -1;
        }

        return key.shortValue ();
    }

    private static void element (String name, int keyword) {
        // Each element is stored in both directions. A second name with the same keyword would
        // replace the reverse entry, and getElementName would then return the later name.
        elements.put (name, new Short ((short) keyword));
        elementNames.put (new Integer (keyword), name);
    }

    /**
     * A character is stored as a one-character string, so getAnyKeyword must get exactly that
     * character, with no surrounding spaces.
     */
    private static void operator (char c, int keyword) {
        operators.put (String.valueOf (c), new Short ((short) keyword));
    }

    /**
     * Multi-character operator text such as "mod" shares the table with the single characters.
     */
    private static void operator (String s, int keyword) {
        operators.put (s, new Short ((short) keyword));
    }

    private static void function (String name, int keyword) {
        functions.put (name, new Short ((short) keyword));
    }

    static {
        // This block runs after the field initializers above it, so the tables already exist
        // before the first put.
        String[] names = AttributeConstants.ATTRIBUTE_NAMES;

        for (int i = 0; i < names.length; i++) {
            // Null slots are skipped. Each remaining name's index in ATTRIBUTE_NAMES becomes its
            // key, so names that differ only by case collapse onto one entry and the later index
            // wins.
            if (names[i] != null) {
                AttributeTypes.put (names[i].toLowerCase (), new Short ((short) i));
            }
        }

        // presentation elements
        element ("math", 1);
        // Keyword 5 is never registered, so getKeyword never returns it and getElementName(5) is
        // null.
        element ("mi", 2);
        element ("mn", 3);
        element ("mo", 4);
        element ("mtext", 6);
        element ("mspace", 7);
        element ("ms", 8);
        element ("mstyle", 9);
        element ("merror", 10);
        element ("mphantom", 11);
        element ("mrow", 12);
        element ("mfrac", 13);
        element ("msqrt", 14);
        element ("mroot", 15);
        element ("msub", 16);
        element ("msup", 17);
        element ("msubsup", 18);
        element ("munder", 19);
        element ("mover", 20);
        element ("munderover", 21);
        element ("mmultiscripts", 22);
        element ("mtable", 23);
        element ("mtr", 24);
        element ("mtd", 25);
        element ("maction", 26);
        element ("mfenced", 27);
        element ("mpadded", 28);
        element ("menclose", 29);
        element ("mglyph", 30);
        element ("mlabeledtr", 31);
        // These four take keywords 70-73, which leaves 32-69 unregistered.
        element ("none", 70);
        element ("mprescripts", 71);
        element ("maligngroup", 72);
        element ("malignmark", 73);
        element ("template", 343);

        // content elements
        element ("eq", 101);
        element ("lt", 102);
        element ("leq", 103);
        element ("gt", 104);
        element ("geq", 105);
        element ("neq", 106);
        element ("approx", 107);
        element ("notsubset", 108);
        element ("equivalent", 109);
        element ("subset", 110);
        element ("prsubset", 111);
        element ("tendsto", 112);
        element ("inverse", 113);
        element ("sep", 114);
        element ("exp", 115);
        element ("factorial", 116);
        // Keyword 117 is skipped between factorial and divide, as is 133 between partialdiff and
        // sum; neither maps back to a name.
        element ("divide", 118);
        element ("minus", 119);
        element ("power", 120);
        element ("rem", 121);
        element ("plus", 122);
        element ("times", 123);
        element ("max", 124);
        element ("min", 125);
        element ("gcd", 126);
        element ("root", 127);
        element ("ln", 128);
        element ("log", 129);
        element ("int", 130);
        element ("diff", 131);
        element ("partialdiff", 132);
        element ("sum", 134);
        element ("product", 135);
        element ("limit", 136);
        element ("sin", 137);
        element ("cos", 138);
        element ("tan", 139);
        element ("sec", 140);
        element ("csc", 141);
        element ("cot", 142);
        element ("sinh", 143);
        element ("cosh", 144);
        element ("tanh", 145);
        element ("sech", 146);
        element ("csch", 147);
        element ("coth", 148);
        element ("arcsin", 149);
        element ("arccos", 150);
        element ("arctan", 151);
        element ("moment", 152);
        element ("mean", 153);
        element ("sdev", 154);
        element ("variance", 155);
        element ("median", 156);
        element ("mode", 157);
        element ("selector", 158);
        element ("determinant", 159);
        element ("transpose", 160);
        element ("not", 161);
        element ("in", 162);
        element ("union", 163);
        element ("intersect", 164);
        element ("cartesianproduct", 165);
        element ("setdiff", 166);
        element ("and", 167);
        element ("or", 168);
        element ("ci", 169);
        element ("cn", 170);
        element ("apply", 171);
        element ("reln", 172);
        element ("lambda", 173);
        element ("interval", 174);
        element ("list", 175);
        element ("matrix", 176);
        element ("matrixrow", 177);
        element ("set", 178);
        element ("vector", 179);
        element ("condition", 180);
        element ("declare", 181);
        element ("fn", 182);
        element ("lowlimit", 183);
        element ("uplimit", 184);
        element ("bvar", 185);
        element ("degree", 186);
        element ("semantics", 187);
        element ("annotation", 188);
        element ("annotation-xml", 189);
        element ("quotient", 190);
        element ("xor", 191);
        element ("abs", 192);
        element ("conjugate", 193);
        element ("logbase", 194);
        element ("ident", 195);
        element ("forall", 196);
        element ("exists", 197);
        element ("notin", 198);
        // csymbol and the named constants start a new block at 250.
        element ("csymbol", 250);
        element ("integers", 251);
        element ("reals", 252);
        element ("rationals", 253);
        element ("naturalnumbers", 254);
        element ("complexes", 255);
        element ("primes", 256);
        element ("exponentiale", 257);
        element ("imaginaryi", 258);
        element ("notanumber", 259);
        element ("true", 260);
        element ("false", 261);
        element ("eulergamma", 262);
        element ("pi", 263);
        element ("emptyset", 264);
        element ("infinity", 265);
        element ("compose", 266);
        element ("implies", 267);
        element ("divergence", 268);
        element ("grad", 269);
        element ("curl", 270);
        element ("laplacian", 271);
        element ("card", 272);
        element ("lcm", 273);
        element ("arg", 275);
        element ("real", 276);
        element ("vectorproduct", 277);
        element ("scalarproduct", 278);
        element ("outerproduct", 279);
        // Keywords 280-289 and 301-332 are not registered as elements; the operator-only keywords
        // below reuse part of that range.
        element ("arcsec", 290);
        element ("arccsc", 291);
        element ("arccot", 292);
        element ("arcsinh", 293);
        element ("arccosh", 294);
        element ("arctanh", 295);
        element ("arcsech", 296);
        element ("arccsch", 297);
        element ("arccoth", 298);
        element ("ceiling", 299);
        element ("floor", 300);
        element ("imaginary", 333);
        element ("domain", 334);
        element ("codomain", 335);
        element ("domainofapplication", 336);
        element ("momentabout", 337);
        element ("factorof", 338);
        element ("piecewise", 340);
        element ("piece", 341);
        element ("otherwise", 342);

        // operator characters: relations
        operator ('=', 101);
        // Relation characters reuse the keyword of their content element, so
        // getElementName(getAnyKeyword("<")) gives "lt".
        operator ('<', 102);
        operator ('\u2264', 103);
        operator ('>', 104);
        operator ('\u2265', 105);
        operator ('\u2260', 106);
        operator ('\u2248', 107);
        operator ('\u2288', 108);
        operator ('\u2261', 109);
        operator ('\u2286', 110);
        operator ('\u2282', 111);
        // Five different characters share 112, so all of them convert to tendsto, and the keyword
        // no longer tells which character was written.
        operator ('\u2192', 112);
        operator ('\u2198', 112);
        operator ('\u2193', 112);
        operator ('\u2197', 112);
        operator ('\u2191', 112);
        // The membership characters map to in (162) and notin (198), outside the relation
        // numbering above.
        operator ('\u2208', 162);
        operator ('\u2209', 198);

        // arithmetic, set and logic operators
        operator ('!', 116);
        // Two characters share divide (118) and, just below, two share minus (119), so each pair
        // converts alike.
        operator ('/', 118);
        operator ('\u00f7', 118);
        operator ('-', 119);
        operator ('\u2212', 119);
        operator ("mod", 121);
        operator ('+', 122);
        operator ('\u00d7', 123);
        operator ('\u22c5', 123);
        // Several multiplication signs, the invisible one included, all become times (123).
        operator ('\u2062', 123);      // invisible times
        operator ('\u222b', 130);
        operator ('\u2146', 131);      // differential d
        operator ('\u2202', 132);
        operator ('\u2211', 134);
        operator ('\u220f', 135);
        // Any token text that is just T gets transpose (160) from getAnyKeyword, whatever element
        // the caller took the text from.
        operator ('T', 160);
        operator ('\u00ac', 161);
        operator ('\u222a', 163);
        operator ('\u2229', 164);
        operator ('\u2216', 166);
        operator ('\u2227', 167);
        operator ('\u2228', 168);
        operator ('\u22bb', 191);
        operator ('\u2200', 196);
        operator ('\u2203', 197);
        operator ('\u2218', 266);
        operator ('\u21d2', 267);
        operator ('\u2207', 269);
        // Keywords 327 and 329 have no element entry, so getElementName returns null for them.
        operator ('~', 327);
        operator ('\u223c', 327);
        operator ('\u2204', 329);
        // Keyword 315 below and 345-348 lie outside every element range and also map back to null.
        operator ('\u2032', 345);      // prime
        operator ('\u2220', 346);
        operator ('\u2221', 347);
        operator ('\u2222', 348);
        operator ('\u2061', 315);      // apply function

        // operators without a content element; they become csymbols
        operator ('\u00b1', 301);
        operator ('\u2295', 302);
        operator ('\u2213', 303);
        operator ('\u2296', 304);
        operator ('\u2299', 305);
        operator ('\u2225', 306);
        operator ('\u2226', 307);
        operator ('\u22a5', 308);
        operator ('\u221d', 309);
        operator ('\u2284', 310);
        operator ('\u2285', 311);
        operator ('\u2287', 312);
        operator ('\u2283', 313);
        operator ('\u226e', 314);
        operator ('\u226f', 320);
        operator ('\u2270', 321);
        operator ('\u2271', 322);
        operator ('\u2245', 323);
        operator ('\u2262', 324);
        operator ('\u2247', 325);
        operator ('\u2297', 326);
        operator ('\u2249', 328);
        operator ('\u2241', 330);
        operator ('\u2a87', 331);
        operator ('\u2a88', 332);

        // function names
        function ("exp", 115);
        function ("max", 124);
        function ("min", 125);
        function ("gcd", 126);
        function ("ln", 128);
        function ("log", 129);
        // Where a function name differs from its element name, the keyword still leads to the
        // element: "lim" gives 136, which getElementName returns as "limit".
        function ("lim", 136);
        function ("sin", 137);
        function ("cos", 138);
        function ("tan", 139);
        function ("sec", 140);
        function ("csc", 141);
        function ("cot", 142);
        function ("sinh", 143);
        function ("cosh", 144);
        function ("tanh", 145);
        function ("sech", 146);
        function ("csch", 147);
        function ("coth", 148);
        function ("arcsin", 149);
        function ("arccos", 150);
        function ("arctan", 151);
        function ("sdev", 154);
        function ("median", 156);
        function ("mode", 157);
        // Likewise "det" becomes determinant (159), and "div" becomes divergence (268).
        function ("det", 159);
        function ("div", 268);
        function ("grad", 269);
        function ("curl", 270);
        function ("lcm", 273);
        function ("arg", 275);
        // "Re" and "Im" are capitalised and matched case-sensitively, giving real (276) and
        // imaginary (333).
        function ("Re", 276);
        function ("arcsec", 290);
        function ("arccsc", 291);
        function ("arccot", 292);
        function ("arcsinh", 293);
        function ("arccosh", 294);
        function ("arctanh", 295);
        function ("arcsech", 296);
        function ("arccsch", 297);
        function ("arccoth", 298);
        function ("Im", 333);
    }
}
