package welmefen.parser.mathml;

import welmefen.schema.Box;

/**
 * Raised when presentation markup cannot be converted to content markup; box is the
 * presentation box where the conversion failed, or null.
 */
public class P2CConverterException extends Exception
{
    private Box box = null;

    public P2CConverterException (String message) {
        super (message);
    }

    public P2CConverterException (String message, Box box) {
        super (message);
        this.box = box;
    }

    public Box getBox () {
        return box;
    }

    public String getString () {
        return getMessage ();
    }
}
