/*
 * Replaces content MathML elements that the parser copied into the presentation tree with
 * presentation boxes. makeEquiv must run on a copy only after its children are converted: it
 * reaches the content element through copy.cpeer, switches on its type to build a replacement
 * (tokens, fenced rows, tables, fractions, scripts), places the copy's converted children inside
 * it, then sets it at the copy's index in the parent and links it both ways with the content
 * element. Apply elements go through makeApply, which separates qualifiers from operands, tries
 * head-specific layouts, then infix layout with precedence-based brackets, and finally
 * function-call form. The symbol, constant and functionName tables supply the displayed text for
 * keyword numbers.
 */
package welmefen.parser.mathml;

import java.util.Vector;

import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSqrt;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;

/**
 * Gives content elements a presentation form. The parser places a copy of each content
 * element in the presentation tree; makeEquiv replaces that copy with presentation boxes
 * and links them with the content element, so the presentation tree shows the content
 * and content output still reaches the content element through cpeer.
 */
public class PeerConverter
{
    /**
     * Replaces copy, a content element in the presentation tree whose children are already
     * converted, with its presentation form.
     */
    public static void makeEquiv (ContentBox copy) throws PeerException {
        // c is the content element this copy stands for. The lambda, piecewise and apply code pair
        // copy.getChild(i) with c.getChild(i), so both must hold their children in the same order.
        ContentBox c = copy.cpeer;
        Box parent = copy.getParent ();

        // Without a linked content element or a parent to hold the result, the copy is left in
        // place and no exception is raised.
        if (c == null || parent == null) {
            return;
        }

        Box p;

        // Each branch leaves the replacement in p; the children it places are the copy's own
        // converted children, except where getCopy is called.
        switch (c.type) {
        case 169:
        case 250: {
            // ci and csymbol: their text, or the presentation markup they hold
            if (copy.getNumChildren () > 0) {
                // With children, the element carries presentation markup; wrapping it in one row
                // gives a single box to put in the copy's place.
                p = new MRow (parent);
                addAll (p, children (copy, 0));
            } else {
                // A childless element shows its character data as one identifier token.
                p = token (new MI (parent), copy.getAData ());
            }

            break;
        }

        case 170: {
            p = makeNumber (copy, c, parent);

            break;
        }

        case 171: {
            p = makeApply (copy, c, parent);

            break;
        }

        case 174: {
            // interval: the closure picks the fences
            String closure = c.getExplicitAttribute ((short) 47);
            // Both ends default to closed. For example closure "open-closed" gives "(" and "]",
            // while a missing or unknown closure keeps "[" and "]".
            String open = "[", close = "]";

            if ("open".equals (closure)) {
                open = "(";
                close = ")";
            } else if ("open-closed".equals (closure)) {
                open = "(";
            } else if ("closed-open".equals (closure)) {
                close = ")";
            }

            // fence lays the already converted children out between the chosen fences, separated
            // by commas.
            p = fence (parent, open, children (copy, 0), ",", close);

            break;
        }

        case 175: {
            p = fence (parent, "[", children (copy, 0), ",", "]");

            break;
        }

        case 178: {
            p = fence (parent, "{", children (copy, 0), ",", "}");

            break;
        }

        case 179: {
            p = fence (parent, "(", children (copy, 0), ",", ")");

            break;
        }

        case 176: {
            // matrix: its rows are already table rows
            Box table = new MTable (parent);
            addAll (table, children (copy, 0));
            // single hands fence a one-item vector, so the table sits directly between the
            // parentheses with no extra inner row.
            p = fence (parent, "(", single (table), ",", ")");

            break;
        }

        // Each converted child becomes the sole content of one table cell, in order.
        case 177: {
            p = new MTr (parent);
            Vector cells = children (copy, 0);

            for (int i = 0; i < cells.size (); i++) {
                Box td = new MTd (p);
                td.addChild ((Box) cells.elementAt (i));
                p.addChild (td);
            }

            break;
        }

        case 173: {
            // lambda: the bound variables, the maps-to arrow, then the body
            Vector vars = new Vector ();
            Box body = null;

            // The content child at the same index decides the role: type 185 children are bound
            // variables, any other child becomes the body, so when several non-185 children exist
            // the last one is shown. The loop stops at the shorter of the two child lists.
            for (int i = 0; i < copy.getNumChildren () && i < c.getNumChildren (); i++) {
                if (((ContentBox) c.getChild (i)).type == 185) {
                    vars.addElement (copy.getChild (i));
                } else {
                    body = copy.getChild (i);
                }
            }

            p = new MRow (parent);

            // Without at least one variable and a body there is no arrow layout; all children are
            // placed in a plain row. This break leaves the switch with p already set.
            if (vars.size () == 0 || body == null) {
                addAll (p, children (copy, 0));

                break;
            }

            // One variable is placed as is; several are joined by commas in their own row, so two
            // variables x and y appear as x , y before the arrow, without brackets.
            if (vars.size () == 1) {
                p.addChild ((Box) vars.elementAt (0));
            } else {
                Box v = new MRow (p);

                for (int i = 0; i < vars.size (); i++) {
                    if (i > 0) {
                        v.addChild (token (new MO (v), ","));
                    }

                    v.addChild ((Box) vars.elementAt (i));
                }

                p.addChild (v);
            }

            p.addChild (token (new MO (p), "\u21a6"));
            p.addChild (body);

            break;
        }

        case 340: {
            // piecewise: a brace before a table of value and condition rows
            Box table = new MTable (parent);

            // Each piece becomes one table row with a value cell and a condition cell.
            for (int i = 0; i < copy.getNumChildren () && i < c.getNumChildren (); i++) {
                Box piece = copy.getChild (i);
                Box tr = new MTr (table);
                Box value = new MTd (tr);
                Box when = new MTd (tr);

                // The value cell takes the piece's first child and stays empty when the piece has
                // none.
                if (piece.getNumChildren () > 0) {
                    value.addChild (piece.getChild (0));
                }

                // A content child of type 342 gets the word "otherwise" instead of a condition.
                // Any other piece with only one child leaves the condition cell empty.
                if (((ContentBox) c.getChild (i)).type == 342) {
                    when.addChild (token (new MText (when), "otherwise"));
                } else if (piece.getNumChildren () > 1) {
                    // "if" and the condition, as the normalizer reads a piecewise table
                    Box cond = new MRow (when);
                    cond.addChild (token (new MText (cond), "if "));
                    cond.addChild (piece.getChild (1));
                    when.addChild (cond);
                }

                tr.addChild (value);
                tr.addChild (when);
                table.addChild (tr);
            }

            // Left alignment is set on the whole table, so values and conditions line up at the
            // left of their columns.
            table.setAttribute ("columnalign", "left");
            p = new MRow (parent);
            p.addChild (token (new MO (p), "{"));
            p.addChild (table);

            break;
        }

        case 187: {
            // semantics shows its first child only; the annotations are not displayed
            p = new MRow (parent);

            // Only the first child is placed in the row; the other children of the copy are not
            // placed in the new row.
            if (copy.getNumChildren () > 0) {
                p.addChild (copy.getChild (0));
            }

            break;
        }

        // Types 188 and 189 become an empty row; their children are not placed in the
        // presentation.
        case 188:
        case 189: {
            p = new MRow (parent);

            break;
        }

        default: {
            // Elements with children, and content_type 0 elements without a constant sign, become
            // a row of their children, possibly empty. Childless elements of any other kind get a
            // single token from standalone.
            if (copy.getNumChildren () > 0 ||
                (c.content_type == 0 && constant (c.type) == null)) {
                // qualifiers and other containers: their children in a row
                p = new MRow (parent);
                addAll (p, children (copy, 0));
            } else {
                p = standalone (c, parent);
            }

            break;
        }
        }

        // put the presentation form where the copy was and link it with the content element
        int ix = parent.children.indexOf (copy);
        // The replacement takes the index the copy had among the parent's children, so the order
        // of the siblings is kept.
        parent.setChild (p, ix);
        // The two-way link lets content output find c from the new box and later code find the
        // presentation box from c.
        p.cpeer = c;
        c.ppeer = p;
    }

    /**
     * cn: an MN, or for numbers written with <sep/> the form their type asks for.
     */
    private static Box makeNumber (ContentBox copy, ContentBox c, Box parent) {
        String data = copy.getAData ();
        // Only the first "<sep/>" splits the text; without one the whole text becomes a single
        // number token.
        int sep = data.indexOf ("<sep/>");

        if (sep < 0) {
            return token (new MN (parent), data);
        }

        String a = data.substring (0, sep).trim ();
        String b = data.substring (sep + "<sep/>".length ()).trim ();
        String type = c.getExplicitAttribute ((short) 50);
        Box p;

        // The attribute read above picks the layout. With data "3<sep/>4", "rational" gives a
        // fraction 3 over 4 and "complex-cartesian" gives the row 3 + 4 followed by an operator
        // and an identifier token.
        if ("rational".equals (type)) {
            p = new MFrac (parent);
            p.addChild (token (new MN (p), a));
            p.addChild (token (new MN (p), b));
        } else if ("complex-cartesian".equals (type)) {
            p = new MRow (parent);
            p.addChild (token (new MN (p), a));
            p.addChild (token (new MO (p), "+"));
            p.addChild (token (new MN (p), b));
            p.addChild (token (new MO (p), "\u2062"));
            p.addChild (token (new MI (p), "\u2148"));
        } else if ("e-notation".equals (type)) {
            // For example "3<sep/>4" becomes the single number token "3E4".
            p = token (new MN (parent), a + "E" + b);
        } else {
            // Any other or missing type shows both parts separated by a comma, for example 3 , 4.
            p = new MRow (parent);
            p.addChild (token (new MN (p), a));
            p.addChild (token (new MO (p), ","));
            p.addChild (token (new MN (p), b));
        }

        return p;
    }

    /**
     * apply: the layout is chosen by the first child of the content element.
     */
    private static Box makeApply (ContentBox copy, ContentBox c, Box parent) throws PeerException {
        // Both the content element and its copy need a head child; otherwise the PeerException
        // leaves makeEquiv before the copy is replaced.
        if (c.getNumChildren () == 0 || copy.getNumChildren () == 0) {
            throw new PeerException ("The <apply> element requires at least one child.");
        }

        ContentBox head = (ContentBox) c.getChild (0);
        Box headp = copy.getChild (0);
        Vector args = new Vector ();
        Vector cargs = new Vector ();
        Box bvar = null, low = null, up = null, degree = null, base = null, cond = null;
        ContentBox cbvar = null;

        // operands apart from the qualifiers
        for (int i = 1; i < copy.getNumChildren (); i++) {
            Box b = copy.getChild (i);
            Box cb = c.getChild (i);
            // The role of each child comes from the content child at the same index; a child that
            // is not a ContentBox gets -1 and counts as an operand. Each qualifier slot keeps only
            // the last child of its kind, and cargs stays parallel to args so paren can inspect
            // operand i.
            int kw = (cb instanceof ContentBox) ? ((ContentBox) cb).type : -1;

            switch (kw) {
            case 185: bvar = b; cbvar = (ContentBox) cb; break;
            case 183: low = b; break;
            case 184: up = b; break;
            case 186: degree = b; break;
            case 194: base = b; break;
            case 180:
            case 336: cond = b; break;
            default:
                args.addElement (b);
                cargs.addElement (cb);
            }
        }

        // p is the row that the row-based layouts fill; branches that return a fraction, script,
        // root or fence leave it unused.
        Box p = new MRow (parent);
        int kw = head.type;
        String sym = symbol (kw);

        switch (kw) {
        case 118: {
            // Only exactly two operands make a fraction; any other count breaks out to the generic
            // layout below.
            if (args.size () != 2) {
                break;
            }

            Box f = new MFrac (parent);
            f.addChild ((Box) args.elementAt (0));
            f.addChild ((Box) args.elementAt (1));

            return f;
        }

        case 120: {
            if (args.size () != 2) {
                break;
            }

            Box s = new MSup (parent);
            // A need of 4 is above every precedence, so any infix operand in the base is
            // bracketed, giving (a+b) with the exponent as superscript.
            s.addChild (paren (s, args, cargs, 0, 4));
            s.addChild ((Box) args.elementAt (1));

            return s;
        }

        case 127: {
            if (args.size () != 1) {
                break;
            }

            Box r;

            // A degree qualifier makes an indexed root with the operand first and the degree
            // second; without one a square root is used.
            if (degree != null) {
                r = new MRoot (parent);
                r.addChild ((Box) args.elementAt (0));
                r.addChild (degree);
            } else {
                r = new MSqrt (parent);
                r.addChild ((Box) args.elementAt (0));
            }

            return r;
        }

        case 116: {
            // factorial is written after its operand
            if (args.size () != 1) {
                break;
            }

            // The operand comes first with the head after it; need 4 brackets any infix operand,
            // as in (a+b) followed by the head.
            p.addChild (paren (p, args, cargs, 0, 4));
            p.addChild (headp);

            return p;
        }

        case 160: {
            // transpose is a superscript T
            if (args.size () != 1) {
                break;
            }

            Box s = new MSup (parent);
            s.addChild (paren (s, args, cargs, 0, 4));
            s.addChild (token (new MI (s), "T"));

            return s;
        }

        case 192:
        case 299:
        case 300: {
            String open = "|", close = "|";

            // Type 192 keeps plain bars, 299 and 300 swap in their own fence pair; several
            // operands are separated by commas inside the fences.
            if (kw == 299) {
                open = "\u2308";
                close = "\u2309";
            } else if (kw == 300) {
                open = "\u230a";
                close = "\u230b";
            }

            return fence (parent, open, args, ",", close);
        }

        case 130:
        case 134:
        case 135: {
            // integral, sum, product: the operator with its limits, then the body
            Box op = headp;
            Box under = low;

            // Sums and products with a bound variable and lower limit show var = low below the
            // operator, using a copy of the bound variable. An integral keeps just the lower
            // limit. Without a lower limit the condition, if any, goes below.
            if (under != null && bvar != null && kw != 130) {
                under = new MRow (parent);
                under.addChild (bvar.getCopy ());
                under.addChild (token (new MO (under), "="));
                under.addChild (low);
            } else if (under == null) {
                under = cond;
            }

            // Both limits give an integral a sub-superscript and the other two an under-over
            // layout; only the lower one gives a subscript or an underscript. For example a sum
            // over i from 1 to n shows i = 1 below and n above.
            if (under != null && up != null) {
                op = (kw == 130) ? (Box) new MSubsup (p) : (Box) new MUnderover (p);
                op.addChild (headp);
                op.addChild (under);
                op.addChild (up);
            } else if (under != null) {
                op = (kw == 130) ? (Box) new MSub (p) : (Box) new MUnder (p);
                op.addChild (headp);
                op.addChild (under);
            }

            p.addChild (op);
            addAll (p, args);

            // An integral with a bound variable ends with the differential sign and the variable
            // after the body.
            if (kw == 130 && bvar != null) {
                p.addChild (token (new MO (p), "\u2146"));
                p.addChild (bvar);
            }

            return p;
        }

        case 136: {
            // limit: lim under the approach, then the body
            Box under = cond;

            // With a bound variable and a lower limit the approach reads x → a under the head;
            // otherwise the condition is used, and with neither the head stands alone.
            if (bvar != null && low != null) {
                under = new MRow (parent);
                under.addChild (bvar);
                under.addChild (token (new MO (under), "\u2192"));
                under.addChild (low);
            }

            if (under != null) {
                Box op = new MUnder (p);
                op.addChild (headp);
                op.addChild (under);
                p.addChild (op);
            } else {
                p.addChild (headp);
            }

            addAll (p, args);

            return p;
        }

        case 131:
        case 132: {
            // derivative: d/dx or the partial form, then the operand
            if (bvar == null) {
                if (args.size () != 1) {
                    break;
                }

                p.addChild (paren (p, args, cargs, 0, 4));
                p.addChild (token (new MO (p), "\u2032"));

                return p;
            }

            String d = (kw == 131) ? "d" : "\u2202";
            Box f = new MFrac (p);
            Box den = new MRow (f);

            // cbvar is set together with bvar, so it is not null here. When the content bvar has
            // exactly two children and the second is of type 186, that child is the order: bvar x
            // with degree 2 gives d^2 over d x^2. The numerator takes a copy of the order because
            // the order box itself goes into the denominator.
            if (cbvar.getNumChildren () == 2 && bvar.getNumChildren () == 2 &&
                cbvar.getChild (1) instanceof ContentBox &&
                ((ContentBox) cbvar.getChild (1)).type == 186) {
                // a degree in the bvar is the order: d^n over d x^n
                Box order = bvar.getChild (1);
                Box num = new MSup (f);
                num.addChild (token (new MI (num), d));
                num.addChild (order.getCopy ());
                f.addChild (num);
                den.addChild (token (new MI (den), d));
                Box var = new MSup (den);
                var.addChild (bvar.getChild (0));
                var.addChild (order);
                den.addChild (var);
            } else {
                // Without an order the result is d over d followed by the variable, with 132 using
                // its own sign in place of d.
                f.addChild (token (new MI (f), d));
                den.addChild (token (new MI (den), d));
                den.addChild (bvar);
            }

            f.addChild (den);
            p.addChild (f);
            addAll (p, args);

            return p;
        }

        case 196:
        case 197: {
            // quantifier: the sign, the bound variable, the condition, then the statement
            if (bvar == null || args.size () != 1) {
                break;
            }

            p.addChild (headp);
            p.addChild (bvar);

            // The condition, when present, follows the bound variable after a separator sign, and
            // a colon then introduces the statement.
            if (cond != null) {
                p.addChild (token (new MO (p), "\u2223"));
                p.addChild (cond);
            }

            p.addChild (token (new MO (p), ":"));
            p.addChild ((Box) args.elementAt (0));

            return p;
        }

        case 129: {
            // Only with a base qualifier is the head subscripted by the base and followed by
            // bracketed arguments; without one the generic layout applies.
            if (base == null) {
                break;
            }

            Box s = new MSub (p);
            s.addChild (headp);
            s.addChild (base);
            p.addChild (s);
            p.addChild (token (new MO (p), "\u2061"));
            p.addChild (fence (p, "(", args, ",", ")"));

            return p;
        }

        default:
            break;
        }

        // Generic layout: a head with both an operator sign and a positive precedence is shown as
        // an infix operator.
        int prec = precedence (head);

        if (sym != null && prec > 0) {
            // infix operator between the operands; a single operand takes it as a prefix
            if (args.size () == 1) {
                p.addChild (headp);
                p.addChild (paren (p, args, cargs, 0, prec + 1));

                return p;
            }

            // The head box goes before the second operand and copies of it before later ones, so
            // a+b+c uses one head and one copy. Right operands of 119 and 166 need one level more,
            // so a−(b−c) keeps its brackets while (a−b)−c needs none.
            for (int i = 0; i < args.size (); i++) {
                if (i == 1) {
                    p.addChild (headp);
                } else if (i > 1) {
                    p.addChild (headp.getCopy ());
                }

                // the right operands of a minus or set difference need brackets at the same level too
                p.addChild (paren (p, args, cargs, i, ((kw == 119 || kw == 166) && i > 0) ? prec + 1 : prec));
            }

            return p;
        }

        // function application: name, then the arguments in brackets
        p.addChild (headp);
        // Heads without infix form are written as a function call; with no operands the brackets
        // are empty.
        p.addChild (token (new MO (p), "\u2061"));
        p.addChild (fence (p, "(", args, ",", ")"));

        return p;
    }

    /**
     * Binding strength of an infix operator: 1 relations and implication, 2 additive, 3 multiplicative; 0 for
     * anything that is not an infix operator.
     */
    private static int precedence (ContentBox head) {
        // The outer content_type decides first: types 200 and 201 always give 1, types 204 and 205
        // are ranked by keyword, and every other combination ends at 0.
        switch (head.content_type) {
        case 200:
        case 201:
            return 1;
        case 204:
        case 205:
            switch (head.type) {
            case 267:
                return 1;
            case 119:
            case 122:
            case 163:
            case 166:
            case 168:
            case 191:
                return 2;
            case 118:
            case 121:
            case 123:
            case 164:
            case 165:
            case 167:
            case 266:
            case 277:
            case 278:
            case 279:
            case 338:
                return 3;
            }
        }

        return 0;
    }

    /**
     * Operand i of args, in brackets when it is an infix apply binding less than need.
     */
    private static Box paren (Box parent, Vector args, Vector cargs, int i, int need) {
        Box b = (Box) args.elementAt (i);
        Object cb = cargs.elementAt (i);

        // Only apply elements with a head can be bracketed; tokens and other elements are returned
        // unchanged.
        if (cb instanceof ContentBox && ((ContentBox) cb).type == 171 &&
            ((ContentBox) cb).getNumChildren () > 0) {

            ContentBox head = (ContentBox) ((ContentBox) cb).getChild (0);
            int prec = precedence (head);

            // Brackets are added only when the inner head has a sign and precedence below need; a
            // function-style head with precedence 0 never gets them.
            if (prec > 0 && symbol (head.type) != null && prec < need) {
                return fence (parent, "(", single (b), ",", ")");
            }
        }

        return b;
    }

    /**
     * The presentation of an empty content element: its operator sign, its constant or its
     * name.
     */
    private static Box standalone (ContentBox c, Box parent) {
        // Lookup order is operator sign, constant sign, function name, then the element's own
        // name, with "" when the name is null; only an operator sign becomes an MO token.
        String s = symbol (c.type);

        if (s != null) {
            return token (new MO (parent), s);
        }

        s = constant (c.type);

        if (s != null) {
            return token (new MI (parent), s);
        }

        s = functionName (c.type);

        if (s == null) {
            s = (c.name == null) ? "" : c.name;
        }

        return token (new MI (parent), s);
    }

    /**
     * Operator sign of a keyword, null if it has none.
     */
    private static String symbol (int keyword) {
        // Keywords without an entry return null, which excludes them from infix layout and from
        // bracketing in paren.
        switch (keyword) {
        case 101: return "=";
        case 102: return "<";
        case 103: return "\u2264";
        case 104: return ">";
        case 105: return "\u2265";
        case 106: return "\u2260";
        case 107: return "\u2248";
        case 108: return "\u2288";
        case 109: return "\u2261";
        case 110: return "\u2286";
        case 111: return "\u2282";
        case 112: return "\u2192";
        case 116: return "!";
        case 118: return "/";
        case 119: return "\u2212";
        case 121: return "mod";
        case 122: return "+";
        case 123: return "\u22c5";
        case 130: return "\u222b";
        case 132: return "\u2202";
        case 134: return "\u2211";
        case 135: return "\u220f";
        case 161: return "\u00ac";
        case 162: return "\u2208";
        case 163: return "\u222a";
        case 164: return "\u2229";
        case 165: return "\u00d7";
        case 166: return "\u2216";
        case 167: return "\u2227";
        case 168: return "\u2228";
        case 191: return "\u22bb";
        case 196: return "\u2200";
        case 197: return "\u2203";
        case 198: return "\u2209";
        case 266: return "\u2218";
        case 267: return "\u21d2";
        case 269: return "\u2207";
        case 277: return "\u00d7";
        case 278: return "\u22c5";
        case 279: return "\u2297";
        case 338: return "|";
        }

        return null;
    }

    /**
     * Sign of a constant element, null for other keywords.
     */
    private static String constant (int keyword) {
        // A non-null result also keeps a childless content_type 0 element out of the row branch in
        // makeEquiv, so it gets its own token.
        switch (keyword) {
        case 251: return "\u2124";
        case 252: return "\u211d";
        case 253: return "\u211a";
        case 254: return "\u2115";
        case 255: return "\u2102";
        case 256: return "\u2119";
        case 257: return "\u2147";
        case 258: return "\u2148";
        case 259: return "NaN";
        case 260: return "true";
        case 261: return "false";
        case 262: return "\u03b3";
        case 263: return "\u03c0";
        case 264: return "\u2205";
        case 265: return "\u221e";
        }

        return null;
    }

    /**
     * Written name of a function whose element name is not the usual one.
     */
    private static String functionName (int keyword) {
        switch (keyword) {
        case 136: return "lim";
        case 155: return "var";
        case 159: return "det";
        case 195: return "id";
        case 268: return "div";
        case 276: return "Re";
        case 333: return "Im";
        }

        return null;
    }

    /**
     * A token box with the given text (entity references are decoded by addData).
     */
    private static Box token (Box b, String text) {
        // The same box is returned so a token can be built and added in one expression.
        b.addData (text);

        return b;
    }

    /**
     * A row of the items between two fences, separated by sep.
     */
    private static Box fence (Box parent, String open, Vector items, String sep, String close) {
        Box p = new MRow (parent);
        p.addChild (token (new MO (p), open));

        Box inner = p;

        // With zero or one item the items sit directly between the fences; with more they are
        // grouped in an inner row, so [a, b] becomes the row "[", inner row of a, comma, b, then
        // "]".
        if (items.size () > 1) {
            inner = new MRow (p);
        }

        for (int i = 0; i < items.size (); i++) {
            if (i > 0) {
                inner.addChild (token (new MO (inner), sep));
            }

            inner.addChild ((Box) items.elementAt (i));
        }

        if (inner != p) {
            p.addChild (inner);
        }

        p.addChild (token (new MO (p), close));

        return p;
    }

    private static Vector children (Box b, int from) {
        // A new vector is filled from index from onward, so callers can add the boxes elsewhere
        // without iterating over b's own child list.
        Vector v = new Vector ();

        for (int i = from; i < b.getNumChildren (); i++) {
            v.addElement (b.getChild (i));
        }

        return v;
    }

    private static Vector single (Box b) {
        // Wraps one box in a vector so it can go to fence as its item list.
        Vector v = new Vector ();
        v.addElement (b);

        return v;
    }

    private static void addAll (Box p, Vector items) {
        // Adds the boxes in vector order, keeping the operand order of the content element.
        for (int i = 0; i < items.size (); i++) {
            p.addChild ((Box) items.elementAt (i));
        }
    }
}
