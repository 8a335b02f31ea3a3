package welmefen.editor;

import java.util.Enumeration;
import java.util.Vector;

import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MRow;
import welmefen.schema.MS;
import welmefen.schema.MStyle;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;

/**
 * Describes the current selection (the reverse-video boxes) for the property
 * dialogs and menus. scan refills it; every getter returns a new
 * enumeration.
 */
public class SelectionAttributes
{
    /**
     * The topmost selected box: the single maximal selected subtree, or the
     * leftmost one when several siblings are selected. Null when nothing is
     * selected.
     */
    public Box top = null;

    /**
     * The MAction equal to or enclosing the top box, else null.
     */
    public Box actionContainer = null;

    public boolean hasFrac = false;
    public boolean hasUnder = false;
    public boolean hasOver = false;

    /** maximal selected boxes, left to right */
    private Vector tops = new Vector();
    /** selected MRow and MStyle boxes */
    private Vector rows = new Vector();
    private Vector fracs = new Vector();
    /** selected MUnder and MUnderover boxes */
    private Vector unders = new Vector();
    /** selected MOver and MUnderover boxes */
    private Vector overs = new Vector();
    /** selected MI, MN, MText and MS boxes */
    private Vector texts = new Vector();
    private Vector ops = new Vector();
    /** selected MTr and MTd boxes */
    private Vector mtrs = new Vector();
    private Vector matrices = new Vector();

    public SelectionAttributes()
    {
    }

    /**
     * Walks the tree under root and records the selected boxes.
     *
     * @param root the root of the equation
     */
    public void scan(Box root)
    {
        top = null;
        actionContainer = null;
        hasFrac = false;
        hasUnder = false;
        hasOver = false;
        tops.removeAllElements();
        rows.removeAllElements();
        fracs.removeAllElements();
        unders.removeAllElements();
        overs.removeAllElements();
        texts.removeAllElements();
        ops.removeAllElements();
        mtrs.removeAllElements();
        matrices.removeAllElements();

        // The root (math) is never the target itself; its children are.
        for (int i = 0; i < root.getNumChildren(); i++)
            collect(root.getChild(i), false);

        if (tops.size() > 0)
            top = (Box) tops.elementAt(0);

        for (Box b = top; b != null; b = b.getParent()) {
            if (b instanceof MAction) {
                actionContainer = b;
                break;
            }
        }

        hasFrac = fracs.size() > 0;
        hasUnder = unders.size() > 0;
        hasOver = overs.size() > 0;
    }

    /**
     * Records b when it is selected and goes on with its children.
     */
    private void collect(Box b, boolean parentSelected)
    {
        boolean selected = b.isReverseVideo();
        if (selected) {
            if (!parentSelected)
                tops.addElement(b);
            classify(b);
        }
        for (int i = 0; i < b.getNumChildren(); i++)
            collect(b.getChild(i), selected);
    }

    private void classify(Box b)
    {
        if (b.getClass() == MRow.class || b.getClass() == MStyle.class)
            rows.addElement(b);
        if (b instanceof MFrac)
            fracs.addElement(b);
        if (b instanceof MUnder || b.getClass() == MUnderover.class)
            unders.addElement(b);
        if (b instanceof MOver || b.getClass() == MUnderover.class)
            overs.addElement(b);
        if (b instanceof MI || b instanceof MN || b instanceof MText || b instanceof MS)
            texts.addElement(b);
        if (b instanceof MO)
            ops.addElement(b);
        if (b instanceof MTr || b instanceof MTd)
            mtrs.addElement(b);
        if (b instanceof MTable)
            matrices.addElement(b);
    }

    /**
     * True when exactly one maximal box is selected.
     */
    public boolean hasSingleTop()
    {
        return tops.size() == 1;
    }

    /**
     * True when all children of the top box's parent are selected, so the
     * parent is the real target.
     */
    public boolean isWholeSelected()
    {
        if (top == null || top.getParent() == null)
            return false;
        Box parent = top.getParent();
        for (int i = 0; i < parent.getNumChildren(); i++) {
            if (!parent.getChild(i).isReverseVideo())
                return false;
        }
        return true;
    }

    /**
     * True when b lies inside a selected table.
     */
    public boolean hasTableAncestor(Box b)
    {
        for (Box p = b.getParent(); p != null; p = p.getParent()) {
            if (matrices.contains(p))
                return true;
        }
        return false;
    }

    public void addRow(Box b)
    {
        if (!rows.contains(b))
            rows.addElement(b);
    }

    public Enumeration getRow()
    {
        return rows.elements();
    }

    public Enumeration getFrac()
    {
        return fracs.elements();
    }

    public Enumeration getUnder()
    {
        return unders.elements();
    }

    public Enumeration getOver()
    {
        return overs.elements();
    }

    public Enumeration getText()
    {
        return texts.elements();
    }

    public Enumeration getOp()
    {
        return ops.elements();
    }

    /**
     * Enumerations over all selected tokens: the text tokens, then the
     * operators.
     */
    public Enumeration[] getTokens()
    {
        Enumeration[] e = new Enumeration[2];
        e[0] = getText();
        e[1] = getOp();
        return e;
    }

    public int getNumTokens()
    {
        return texts.size() + ops.size();
    }

    public Enumeration getMTr()
    {
        return mtrs.elements();
    }

    public Enumeration getMatrix()
    {
        return matrices.elements();
    }
}
