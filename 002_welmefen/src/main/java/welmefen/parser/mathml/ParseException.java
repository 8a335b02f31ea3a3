package welmefen.parser.mathml;

import welmefen.util.ErrorHandlerInterface;

/**
 * Error in MathML (or toolbar configuration) text, with the line where it was found.
 */
public class ParseException extends Exception
{
    /** line of the token where the error was found, 0 when unknown */
    private int line = 0;

    public ParseException (String message, Tokenizer st) {
        super (message);

        if (st != null) {
            line = st.lineno ();
        }
    }

    /**
     * Writes the message and line to the error handler.
     */
    public void printError (ErrorHandlerInterface e) {
        e.println ("MathML parse error: " + getMessage () + " (line " + line + ")");
    }
}
