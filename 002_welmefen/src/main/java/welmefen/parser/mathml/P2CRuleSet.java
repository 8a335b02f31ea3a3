package welmefen.parser.mathml;

import welmefen.schema.Box;
import welmefen.schema.ContentBox;

/**
 * Helpers shared by the rule sets of the presentation to content conversion.
 */
public class P2CRuleSet
{
    /**
     * Stops the conversion with a message that points at box.
     */
    public static void convertError (String message, Box box) throws P2CConverterException {
        throw new P2CConverterException (message, box);
    }

    /**
     * The first leaf below b, following the first child down; b itself if it has no children.
     */
    public static Box findLeftMostTerminal (Box b) {
        while (b.getNumChildren () > 0) {
            b = b.getChild (0);
        }

        return b;
    }

    /**
     * The last leaf below b, following the last child down; b itself if it has no children.
     */
    public static Box findRightMostTerminal (Box b) {
        while (b.getNumChildren () > 0) {
            b = b.getChild (b.getNumChildren () - 1);
        }

        return b;
    }

    /**
     * Adds a new apply element to cpeer and links it with the presentation box ppeer.
     */
    public static ContentBox makeApplyBox (ContentBox cpeer, Box ppeer) {
        ContentBox c = new ContentBox (cpeer, (short) 171, 0);
        c.empty = false;
        c.ppeer = ppeer;
        ppeer.cpeer = c;
        cpeer.addChild (c);

        return c;
    }

    /**
     * Skips rows that only wrap one child. The tree is not changed.
     */
    public static Box removeNestedMRows (Box b) {
        while (b != null &&
               b.getClass ().getName ().equals ("welmefen.schema.MRow") &&
               b.getNumChildren () == 1) {
            b = b.getChild (0);
        }

        return b;
    }
}
