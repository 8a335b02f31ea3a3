package welmefen.parser.mathml;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * Lexer for MathML text. A word is a run of letters, digits, '-', '_' and '.'; a run of
 * whitespace is one separator token with the text " "; every other character is a token of
 * its own, quotes and '&' included, so entities pass through as '&', word, ';'.
 */
public class Tokenizer
{
    /** ttype of a separator token */
    public static final int TT_SEP = StreamTokenizer.TT_NUMBER;

    private Reader in;

    /** one character read ahead, or -2 when none is held */
    private int peekc = -2;

    /** the token returned last, handed out again after pushBack */
    private Token last = null;
    private boolean pushedBack = false;

    private int line = 1;

    public Tokenizer (Reader in) {
        this.in = in;
    }

    /**
     * Returns the next token, skipping separators.
     */
    public Token nextToken () {
        Token t = nextTokenOrSep ();

        while (t.ttype == TT_SEP) {
            t = nextTokenOrSep ();
        }

        return t;
    }

    /**
     * Returns the next token, separators included.
     */
    public Token nextTokenOrSep () {
        if (pushedBack) {
            pushedBack = false;

            return last;
        }

        // EOF is sticky
        if (last != null && last.ttype == StreamTokenizer.TT_EOF) {
            return last;
        }

        int c = read ();

        if (c < 0) {
            last = new Token (StreamTokenizer.TT_EOF, "");
        } else if (isSpace (c)) {
            while (isSpace (c)) {
                c = read ();
            }

            unread (c);
            last = new Token (TT_SEP, " ");
        } else if (isWordChar (c)) {
            StringBuffer sb = new StringBuffer ();

            while (c >= 0 && isWordChar (c)) {
                sb.append ((char) c);
                c = read ();
            }

            unread (c);
            last = new Token (StreamTokenizer.TT_WORD, sb.toString ());
        } else {
            last = new Token (c, String.valueOf ((char) c));
        }

        return last;
    }

    /**
     * The next read returns the last token again.
     */
    public void pushBack () {
        if (last != null) {
            pushedBack = true;
        }
    }

    /**
     * Line of the last token read, counted from 1.
     */
    public int lineno () {
        return line;
    }

    private int read () {
        int c;

        if (peekc != -2) {
            c = peekc;
            peekc = -2;

            if (c == '\n') {
                line++;
            }

            return c;
        }

        try {
            c = in.read ();
        } catch (IOException e) {
            c = -1;
        }

        if (c == '\n') {
            line++;
        }

        return c;
    }

    private void unread (int c) {
        if (c == '\n') {
            line--;
        }

        peekc = c;
    }

    private static boolean isSpace (int c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f';
    }

    private static boolean isWordChar (int c) {
        return Character.isLetterOrDigit ((char) c) || c == '-' || c == '_' || c == '.';
    }
}
