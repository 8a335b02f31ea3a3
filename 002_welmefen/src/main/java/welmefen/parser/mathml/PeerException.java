package welmefen.parser.mathml;

/**
 * Raised when a content element cannot be given a presentation form.
 */
public class PeerException extends Exception
{
    public PeerException (String message) {
        super (message);
    }
}
