package welmefen.parser.mathml;

import java.util.StringTokenizer;

import welmefen.app.Equation;
import welmefen.constants.TNormalizationException;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.Normalizer;
import welmefen.util.BoxUtilities;

/**
 * Converts a normalized presentation tree into content MathML. Each box is matched against
 * the rules of PrimaryRuleSet; a box no rule matches is converted child by child.
 */
public class P2CConverter
{
    /**
     * Appends the content form of ppeer to cpeer.
     */
    public static void processExpression (Box ppeer, ContentBox cpeer) throws P2CConverterException {
        if (ppeer == null) {
            throw new P2CConverterException ("Missing operand");
        }

        int rule = PrimaryRuleSet.getRuleMatch (ppeer);

        if (rule != -1) {
            PrimaryRuleSet.applyRule (rule, ppeer, cpeer);
        } else {
            // nothing matched: the children carry the meaning (fenced groups, styles, tables)
            for (int i = 0; i < ppeer.getNumChildren (); i++) {
                processExpression (ppeer.getChild (i), cpeer);
            }
        }
    }

    /**
     * Appends the content form of ppeer to cpeer. ruleSet names the rule set the caller is
     * in (1 for a function head); the head itself is matched by the primary rules, which
     * also cover scripted function names.
     */
    public static void processExpression (Box ppeer, ContentBox cpeer, int ruleSet) throws P2CConverterException {
        processExpression (ppeer, cpeer);
    }

    /**
     * Value of a conversion hint for box: a "dsi:" attribute of that name on the box or one
     * of its ancestors, else the equation's default hints (the page's "name=value; ..." list),
     * else the built-in default. Never null.
     */
    public static String getContentHint (String hintName, Box box) {
        for (Box b = box; b != null; b = b.getParent ()) {
            String value = b.getAttribute ("dsi:" + hintName);

            if (value != null && value.length () > 0) {
                return value;
            }
        }

        String hints = box.my_view == null ? null : box.my_view.getDefaultContentHints ();
        if (hints != null) {
            StringTokenizer st = new StringTokenizer (hints, ";");
            while (st.hasMoreTokens ()) {
                String hint = st.nextToken ();
                int eq = hint.indexOf ('=');
                if (eq > 0 && hint.substring (0, eq).trim ().equals (hintName)) {
                    return hint.substring (eq + 1).trim ();
                }
            }
        }

        if (hintName.equals ("vector-interval-rule")) {
            return "vector";
        } else if (hintName.equals ("list-interval-rule")) {
            return "list";
        } else if (hintName.equals ("mean-moment-rule")) {
            return "mean";
        } else if (hintName.equals ("conjugate-mean-rule")) {
            return "conjugate";
        }

        return "";
    }

    /**
     * Replaces the children of croot with the content form of the presentation tree root,
     * and links the two roots.
     */
    public static void convert (Box root, ContentBox croot) throws P2CConverterException {
        for (int i = 0; i < root.getNumChildren (); i++) {
            BoxUtilities.resetContentPeers (root.getChild (i));
        }

        while (croot.getNumChildren () > 0) {
            croot.removeChild ();
        }

        root.cpeer = croot;
        croot.ppeer = root;

        for (int i = 0; i < root.getNumChildren (); i++) {
            processExpression (root.getChild (i), croot);
        }
    }

    /**
     * Normalizes the equation and converts it to content markup, so that any error in
     * either step reaches the caller.
     */
    public static void validateSyntax (Equation eq) throws TNormalizationException, P2CConverterException {
        Normalizer.normalize (eq.root);
        convert (eq.root, eq.markupRoot);
    }
}
