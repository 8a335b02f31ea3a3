package welmefen.parser.webtex;

import welmefen.util.ErrorHandlerInterface;

/**
 * A syntax error in WebTeX source or in its macro definitions. Not related to the MathML
 * parser's ParseException, so that a caller can catch the two apart.
 */
public class ParseException extends Exception
{
    public ParseException(String message) {
        super(message);
    }

    /**
     * Writes the message to the error handler, which marks the error as occurred.
     */
    public void printError(ErrorHandlerInterface e) {
        e.println("webtex error: " + getMessage());
    }
}
