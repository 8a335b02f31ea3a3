package welmefen.parser;

import welmefen.app.Handler;
import welmefen.schema.Box;
import welmefen.util.ErrorHandlerInterface;

/**
 * Base class of the markup parsers. A parser is loaded by name as
 * welmefen.parser.NAME.NAME, so every subclass needs a public no-argument constructor.
 */
public abstract class Parser
{
    /** handler of the equation being built, set by init */
    protected Handler handler;

    /**
     * Keeps the handler for the parse calls that follow.
     */
    public void init(Handler handler) {
        this.handler = handler;
    }

    /**
     * Parses the markup in "in" into the tree under root. "base" is parser specific
     * (macro definitions for WebTeX, unused by MathML). Errors are reported to err
     * when it is not null. Declared with Exception so that callers can catch the
     * ParseException of any parser around one call.
     */
    public abstract void parse(String in, String base, Box root, ErrorHandlerInterface err) throws Exception;
}
