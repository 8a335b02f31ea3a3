package welmefen.parser.mathml;

import welmefen.schema.Box;

/**
 * Rules for function heads, such as the power of sin^2 x.
 */
public class FunctionRuleSet extends P2CRuleSet
{
    /**
     * The integer value of the superscript of fun (the last child of an msup or msubsup), read
     * from the text of its leaves; a minus sign U+2212 counts as '-'. Throws
     * NumberFormatException when the superscript is not an integer.
     */
    public static int getPower (Box fun) {
        Box sup = fun.getChild (fun.getNumChildren () - 1);

        if (sup == null) {
            throw new NumberFormatException ("no exponent");
        }

        String text = getText (sup).replace ('\u2212', '-').trim ();

        return Integer.parseInt (text);
    }

    private static String getText (Box b) {
        if (b.getNumChildren () == 0) {
            return b.getUData ();
        }

        String text = "";

        for (int i = 0; i < b.getNumChildren (); i++) {
            text += getText (b.getChild (i));
        }

        return text;
    }
}
