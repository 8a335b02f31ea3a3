package welmefen.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import welmefen.app.EEquation;
import welmefen.array.ArrayDims;
import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MAlignGroup;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MLabeledTr;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MPhantom;
import welmefen.schema.MSpace;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.util.BoxUtilities;

/**
 * The Javabean cursor is the text cursor used to edit equations.
 */
public class Cursor extends Box implements AttributeConstants {
    private EEquation eq = null;
    private Box box = null;
    private boolean dbg = false;
    /**
     * atBegin and posInBox describe a single position. setPositionInBox keeps atBegin true exactly
     * when posInBox is 0, while enter, leave and the move methods set both directly.
     */
    private boolean atBegin = true;
    private boolean cutLastCol = false, cutLastRow = false;
    private boolean focus = false;
    private int posInBox = 0; // position within
    // character data of this
    // box
    private Rectangle cursorLoc; // last drawn cursor rectangle
    private Vector clListeners = new Vector();
    private boolean blink = false;
    /**
     * This phantom was revealed by mouse hover; processPhantom hides it when the pointer leaves.
     */
    private MPhantom lastMouseOver;
    private Box mousePressNode;
    /**
     * These are the bounds of the last drawn cursor and underline, used by repaint(boolean). When
     * all bar fields are 0, no underline was drawn.
     */
    private int cursX1, cursY1, cursX2, cursY2, barX1, barY1, barX2,
            barY2; // for
    // dirty
    // rect
    // optimization

    public Cursor(Box root) {
        // The cursor starts on root at position 0.
        box = root;
    }

    /**
     * Returns whether the cursor is at the beginning of the box it's on
     */
    public boolean isAtBegin() {
        return atBegin;
    }

    /**
     * Signal to the cursor that is is at the beginning of the box it's on
     *
     * @param atBeginIn   true to place the cursor at the start of the box,
     *                    false to place it at the end
     */
    public void setAtBegin(boolean atBeginIn) {
        atBegin = atBeginIn;
        if (atBegin) {
            posInBox = 0;
        } else {
            // false puts the cursor after the last character.
            posInBox = box.getDataLength();
        }
    }

    /**
     * Find out if the cursor is at the end of the current box.
     */
    public boolean isAtEnd() {
        // An empty box reports true as soon as atBegin is false.
        if (atBegin == false && posInBox == box.getDataLength()) {
            return true;
        }
        return false;
    }

    /**
     * Set the EEquation object for the cursor to an equation.
     *
     * @param equation   The equation on which the cursor is present
     */
    public void setEEquation(EEquation equation) {
        eq = equation;
    }

    public Box getBox() {
        return box;
    }

    /**
     * Move the cursor onto a particular box.
     *
     */
    public void setBox(Box b, int pib) {
        // An out-of-range pib is ignored by setPositionInBox, which leaves the cursor at the end
        // of b.
        setBox(b);
        setPositionInBox(pib);
    }

    /**
     * Move the cursor onto a particular box. Set cursor character position to
     * end of that box.
     */
    public void setBox(Box b) {
        // Puts the cursor at the end of b, and a null b is ignored. atBegin is only ever cleared
        // here, so on an empty box other than an MSpace it keeps its previous value.
        if (b == null) {
            return;
        }

        box = b;
        posInBox = box.getDataLength();

        if ((box instanceof MSpace)) {
            atBegin = false;
        } else if (posInBox > 0) {
            atBegin = false;
        }

        checkTextMode();

        if (dbg) {
            System.out.println("setBox: " + box);
        }
    }

    /**
     * Returns the parent of the current box.
     */
    public Box getParent() {
        return box.getParent();
    }

    /**
     * Returns the box found by the last mouse press.
     */
    public Box getMousePressNode() {
        return mousePressNode;
    }

    /**
     * Returns the cursor character position.
     */
    public int getPositionInBox() {
        return posInBox;
    }

    /**
     * Move the cursor to a particular character position in the current box.
     */
    public void setPositionInBox(int pib) {
        // The valid range is 0 to getDataLength(), inclusive; other values are ignored without
        // error.
        if (pib > box.getDataLength() || pib < 0) {

            return;
        }
        posInBox = pib;
        // atBegin follows the position and is true exactly at 0.
        if (posInBox == 0) {
            atBegin = true;
        } else {
            atBegin = false;
        }
    }

    /**
     * Add a CursorLocationListener to the Cursor.
     */
    public void addCursorLocationListener(CursorLocationListener cll) {
        clListeners.addElement(cll);
    }

    /**
     * Remove a CursorLocationListener from the cursor
     */
    public void removeCursorLocationListener(CursorLocationListener cll) {
        clListeners.removeElement(cll);
    }

    /**
     * Remove all CursorLocationListeners from the cursor
     */
    public void removeCursorLocationListener() {
        clListeners.removeAllElements();
    }

    /**
     * Returns the rectangle of the last drawn cursor
     */
    public Rectangle getCursorLocation() {
        return cursorLoc;
    }

    /**
     * Move the cursor to a particular pixel position. The Cursor uses the
     * information to set the box and character position within the box based on
     * absleft of boxes and width of character substrings.
     *
     */
    public boolean move(int x, int y, Box root) {
        // Places the cursor at pixel (x, y), given in layout coordinates under root. It returns
        // false when no box contains the point, or when a later step cannot reach an insertion
        // point.
        if (dbg) {
            System.out.println("\nentering move with x=" + x + " y=" + y
                    + " b=" + root + " and current_template="
                    + eq.getCurrentTemplateIndex());
        }

        Box b = box;

        // ensure that any revealed phantoms are re-hidden at the
        // appropriate location
        while (!(b instanceof MPhantom) && b.getParent() != null) {
            b = b.getParent();
        }
        // This runs before the hit test, which may reveal the same phantom again.
        if (b instanceof MPhantom
                && (x < b.absleft
                || y < b.abstop
                || x > b.absleft + b.getWidth()
                || y > b.abstop + b.getHeight())) {
            ((MPhantom) b).setEditMode(false);
        }

        // past the right edge of the equation: go to the end of the line
        if (x > eq.root.absleft + eq.root.getWidth()) {
            if (dbg) {
                System.out.println("move to the end of the current line");
            }
            moveEnd();
            return true;
        }

        // find the appropriate box
        mousePressNode = moveRecursive(x, y, root);
        if (mousePressNode != null) {
            setBox(mousePressNode);

            if (dbg) {
                System.out.println("found closest: box=" + box + " w="
                        + box.getWidth() + " x=" + x + " l="
                        + box.absleft + " id="
                        + box.getBoxID() + " pc="
                        + (box.getParent().getNumChildren() - 1)
                        + " and current_template="
                        + eq.getCurrentTemplateIndex());
            }

            if (box instanceof MSpace) {
                return true;
            }

            // place the cursor on top of the appropriate character of the String
            if (box.getNumChildren() == 0) {
                // 100000 only has to exceed any real distance. Boundaries 0 to getDataLength() are
                // all tried, and ties keep the earlier index.
                int gap = 100000;

                for (int i = 0; i <= box.getDataLength(); i++) {
                    // never place the cursor in front of a combining
                    // diacritical character
                    if (i > 0 && BoxUtilities.isCombining(box.getData(i))) {
                        continue;
                    }

                    // distance from the character boundary to the point
                    int dist =
                            Math.abs(x - (box.absleft + box.getDataWidth(i)));

                    if (dist < gap) {
                        if (dbg) {
                            System.out.println("setting min idx to " + i
                                    + " (dist=" + dist + ")");
                        }
                        gap = dist;
                        posInBox = i;
                    }
                }

                if (dbg) {
                    System.out.println("closest in_box pos = " + posInBox);
                }
                // Position 0 of a token is kept only for a Template or a first child. Otherwise
                // the cursor goes to the end of the previous box: with atBegin false, moveLeft
                // routes there through moveLeftBetweenBox.
                if (posInBox == 0) {
                    if (box instanceof Template) {
                        atBegin = true;
                        return true;
                    }

                    if (box.getBoxID() == 0) {
                        atBegin = true;
                        return true;
                    }

                    atBegin = false;
                    return moveLeft();
                } else {
                    if (box instanceof MText) {
                        ((MText) box).setTextMode(true);
                    }
                    atBegin = false;
                }
            } else {

                if (BoxUtilities.isValidInsertionPoint(box)) {
                    return true;
                }

                // A click in the right half enters from the right end (forward true), and a click
                // in the left half from the left. Example: absleft 10, width 20 and x 25 give 15
                // >= 5, so forward.
                boolean forward = x - box.absleft
                        >= (box.absleft + box.getWidth() - x);
                boolean ok;

                ok = enter(forward);
                while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                    ok &= enter(forward);
                }

                // an MAlignGroup is no insertion point: step past it
                if (box instanceof MAlignGroup) {
                    if (!BoxUtilities.isValidInsertionPoint(box)) {
                        if (forward) {
                            return moveLeft();
                        } else {
                            return moveRight();
                        }
                    }
                }

                return ok;
            }
        } else {
            if (dbg) {
                System.out.println("found no box");
            }

            return false;
        }

        return true;
    }

    /**
     * Returns the deepest box whose area holds the point, or null when start does not. When boxes
     * share an edge, the later child wins.
     */
    private Box moveRecursive(int x, int y, Box start) {

        // special case to make sure that we don't get inside of inactive 
        // MActions (which we don't have visible cursors for)
        if (start instanceof MAction && !((MAction) start).getEditMode()) {
            // An inactive MAction is not tested itself; the point is tested against its active
            // child only.
            return moveRecursive(x, y, ((MAction) start).getActiveChild());
        }

        // KLUDGY WORKAROUND TO AVOID "SHRINKING CURSOR":
        // tokens directly inside an MRow or the root use the height of
        // their parent as hit area
        int top = start.abstop;
        int bottom = start.abstop + start.getHeight();

        // Class names are compared exactly, so subclasses of MRow do not get the taller hit area.
        if ((start instanceof MI
                || start instanceof MO
                || start instanceof MN
                || start instanceof MSpace)
                && (start.getParent().getClass().getName().equals("welmefen.schema.MRow")
                || start.getParent() == eq.root)) {
            top = start.getParent().abstop;
            bottom = top + start.getParent().height;
        }
        // END KLUDGE

        if (x >= start.absleft
                && y >= top
                && x <= start.absleft + start.getWidth()
                && y <= bottom) {
            // The point lies inside start's area, edges included. Boxes that share an edge
            // therefore both match, and the backward loop below favours the later one.
            if (start instanceof MTr) {

                // check the label case for an MLabeledTr first
                if (start instanceof MLabeledTr) {
                    Box foundBox = moveRecursive(x, y, start.getChild(0));

                    if (foundBox != null) {
                        return foundBox;
                    }
                }

                // check each cell value
                MTable tble2 = (MTable) start.getParent();

                // go from left to right through the array
                for (int j = 0; j < tble2.getNumColumns(); j++) {
                    // Cells are looked up through the table by this row's index, not taken from
                    // the row's children.
                    Box foundBox = moveRecursive(x, y, 
                            tble2.getCellAt(start.getBoxID(), j));
                    if (foundBox != null) {
                        return foundBox;
                    }
                }
            } else {
                if (start instanceof MPhantom) {
                    // Hit testing reveals a phantom as a side effect.
                    if (!((MPhantom) start).isEditMode()) {
                        ((MPhantom) start).setEditMode(true);
                    } else if (start == lastMouseOver) {
                        // A revealed phantom that is also the hover phantom is dropped from
                        // lastMouseOver. processPhantom will then not hide it when the pointer
                        // moves away.
                        lastMouseOver = null;
                    }
                }

                // traverse backwards so that insertion point search always
                // chooses the later of two identical points at boundary
                for (int n = start.getNumChildren() - 1; n >= 0; n--) {
                    Box foundBox = moveRecursive(x, y, start.getChild(n));
                    if (foundBox != null) {
                        return foundBox;
                    }
                }
            }

            // No child holds the point, so the container itself is the hit.
            return start;
        }

        return null;

    }

    /**
     * Move to previous character position.
     */
    public boolean moveLeft() {
        // Moves the cursor one step left. It collapses a selection to its left edge, switches an
        // MText into text mode, steps within a token, or crosses to the previous insertion point.
        // Crossing follows the layout rules of roots, bevelled fractions, tables, labels and
        // multiscripts. It returns false when the equation is empty or no insertion point can be
        // reached.
        if (eq.root.getNumChildren() == 0
                || eq.root.getChild(0).getNumChildren() == 0) {
            return false;
        }

        if (dbg) {
            System.out.println("\nmoveLeft cursor starts on box " + box
                    + " at_begin=" + atBegin + " in_box=" + posInBox);
        }

        // check to see if there is a selection when moving the cursor
        if (eq.haveSelection) {
            if (dbg) {
                System.out.println("moveLeft exiting selection");
            }

            // The cursor lands left of the selection: at the end of the cell or sibling before its
            // leftmost box, or at the start of that box when there is none.
            Box start = eq.leftmostSelection;

            // get the leftmost selected box
            if (start == eq.root || start == eq.root.getChild(0)) {
                start = (Box) eq.root.getChild(0).getFirstChild();
            }

            Box left = null;

            // look for the left table cell if the current box is in a cell
            if (start instanceof MTd
                    && start.getBoxID() > 0) {
                // The left neighbour is taken from the table by row and column index.
                left = ((MTable) start.getParent().getParent()).getCellAt(
                        ((MTd) start).getRowIndex(),
                        ((MTd) start).getColumnIndex() - 1);
            }

            // otherwise go to the previous sibling
            if (left == null) {
                left = (Box) start.getPreviousSibling(false);
            }

            if (left == null) {
                setBox(start, 0);
            } else {
                setBox(left);
            }
            eq.root.clearSelection();

            // loop until we find a valid insertion point to go to
            if (!BoxUtilities.isValidInsertionPoint(box)) {
                // The selection is now cleared, so the recursive call takes one of the other
                // branches.
                return moveLeft();
            }

            return true;
        }
        // at the end of an MText, first turn ON text mode
        else if (box instanceof MText
                && !((MText) box).isSpacingChar()
                && posInBox == box.getDataLength()
                && !((MText) box).isTextMode()) {
            if (dbg) {
                System.out.println("moveLeft turn on the text mode for MText");
            }

            ((MText) box).setTextMode(true);
            // This press only switches the mode; the next press moves.
            return true;
        }
        else if (atBegin) {
            if (dbg) {
                System.out.println("moveLeft at_begin case");
            }
            // A parent and a grandparent are required here. getClass() is called on the
            // grandparent, so the box must sit at least two levels below the top.
            Box parent = box.getParent();
            Box grandParent = parent.getParent();

            // peculiar case if MRoot and current box is in the base
            if (grandParent.getClass().getName().equals("welmefen.schema.MRoot")
                    && parent.getBoxID() == 0) {
                if (dbg) {
                    System.out.println(
                            "move left from base to radix in MRoot");
                }

                // Left from the MRoot base enters child 1 from its right end.
                setBox(grandParent.getChild(1));

                boolean ok = enter(true);

                // check to see if the new box is valid insertion point
                while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                    ok &= enter(true);
                }

                return ok;
            } // peculiar case if MFrac is bevelled and current box is denom
            else if (grandParent instanceof MFrac
                    && ((MFrac) grandParent).isBevelled()
                    && parent.getBoxID() == 1) {
                if (dbg) {
                    System.out.println("move left in bevelled MFrac");
                }

                // Left from a bevelled denominator goes to the end of the numerator.
                setBox(grandParent.getChild(0));
                boolean ok = enter(true);

                // check to see if the new box is valid insertion point
                while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                    ok &= enter(true);
                }

                return ok;
            } //special case for right-aligned labels
            else if (grandParent instanceof MLabeledTr
                    && parent.getBoxID() == 0
                    && ((MLabeledTr) grandParent).isLabelRightAligned()) {
                if (dbg) {
                    System.out.println(
                            "move left from right-aligned label in MLabeledTr");
                }

                MTable mtble = (MTable) grandParent.getParent();
                // A right-aligned label's left neighbour is the last column of the same row. When
                // getCellAt gives null, the general cases below apply.
                MTd mtdleft = mtble.getCellAt(grandParent.getBoxID(),
                        mtble.getNumColumns() - 1);

                if (mtdleft != null) {
                    setBox(mtdleft);
                    boolean ok = enter(true);

                    // check to see if the new box is valid insertion point
                    while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                        ok &= enter(true);
                    }
                    return ok;
                }
            }

            if (parent instanceof MTd
                    && ((MTd) parent).getColumnIndex() > 0) {
                // special case to handle cursor move between table cells
                if (dbg) {
                    System.out.println("move left between table cells");
                }

                // For a cell spanning rows, the target is the middle row of the span. Example:
                // rowIndex 2 with rowspan 3 gives row 2 + 3/2 = 3 in the previous column.
                MTd mtdleft =
                        (((MTable) grandParent.getParent()).getCellAt(
                        ((MTd) parent).getRowIndex()
                        + (((MTd) parent).getCellRspan()
                        / 2), ((MTd) parent).getColumnIndex() - 1));

                if (mtdleft != null) {
                    setBox(mtdleft);
                    boolean ok = enter(true);

                    // check to see if the new box is valid insertion point
                    while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                        ok &= enter(true);
                    }
                    return ok;
                }
            }

            if (grandParent instanceof MMultiscripts) {
                MMultiscripts ms = (MMultiscripts) grandParent;
                int numPS = ms.getNumPostscripts();
                // MMultiscripts children: slot 0 is the base, slots 1 to numPS-1 hold the
                // postscripts in pairs, and slots numPS onward hold the prescripts in pairs. Odd
                // and even slots are the two script levels, so scans step by 2 to stay on one
                // level. A slot whose class is exactly Box counts as an empty script. Moving left
                // follows the on-screen order prescripts, base, postscripts.
                int i = box.getParent().getBoxID();

                // sets cursor to the start of the multiscripts box
                // if i is located at the boundary
                if (i == numPS || i == numPS + 1) {
                    setBox(ms, 0);
                    leave(true);
                } //end if i
                else if (i < numPS && (i == 1 || i == 2)) {
                    // first postscript pair: go to the base
                    setBox(ms.getChild(0));
                } //end else if i
                else if (i >= numPS) {

                    // cursor on top of a prescript element:
                    // find the previous existing prescript
                    int oi = i - 2;

                    while (oi >= numPS && ms.getChild(oi).getClass().getName().equals(
                            "welmefen.schema.Box")) {

                        oi = oi - 2;
                    }

                    // if it finds a script element in the multiscripts box
                    if (oi >= numPS) {
                        setBox(ms.getChild(oi));
                    }

                    // if it cannot find a script element in the multiscripts
                    // box
                    else {
                        setBox(ms, 0);
                        leave(true);
                    }
                } //end else if i
                else if (i > 0) {
                    // cursor on top of a postscript element:
                    // find the previous existing postscript
                    int oi = i - 2;

                    while (oi >= 0 && ms.getChild(oi).getClass().getName().equals(
                            "welmefen.schema.Box")) {

                        oi = oi - 2;
                    }

                    if (oi >= 0) {
                        setBox(ms.getChild(oi));
                    } // if no previous script box exists
                    else {
                        setBox(ms.getChild(0));
                    }
                } //end else if i
                else if (i == 0) {
                    // From the base, the previous stop is the last existing prescript. Slot
                    // numChildren-1 and its level are tried first, then numChildren-2 and its
                    // level. With none, the cursor leaves the layout at its start.
                    int oi = ms.getNumChildren() - 1;

                    while (oi >= numPS && ms.getChild(oi).getClass().getName().equals(
                            "welmefen.schema.Box")) {

                        oi = oi - 2;
                    }

                    if (oi >= numPS) {
                        setBox(ms.getChild(oi));
                    } else {
                        oi = ms.getNumChildren() - 2;

                        while (oi >= numPS && ms.getChild(oi).getClass().getName().equals(
                                "welmefen.schema.Box")) {

                            oi = oi - 2;
                        }

                        if (oi >= numPS) {
                            setBox(ms.getChild(oi));
                        } // if no script element found,
                        // leave the multiscripts box
                        else {
                            setBox(ms, 0);
                            leave(true);
                        }
                    }
                } // end i=0 checker

                boolean ok = true;

                // ok starts true, so the chosen slot is entered from its right end only when it is
                // not already an insertion point.
                while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                    ok &= enter(true);
                }

                checkTextMode();
                return ok;
            }

            // General case: climb while still at a left edge without an insertion point. Then
            // descend from the right into whatever was reached.
            boolean ok = leave(true);

            while (atBegin == true
                    && ok
                    && !BoxUtilities.isValidInsertionPoint(box)) {
                ok &= leave(true);
            }

            // check to see if the new box is valid insertion point: 
            // loop until we've found one!          
            while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                ok &= enter(true);
            }
            return ok;
        } // end else if atBegin
        else if (box.getNumChildren() > 0) {
            if (dbg) {
                System.out.println("moveLeft into container");
            }

            // Not at the start of a container means the cursor is at its right edge, so step into
            // the container from the right.
            boolean ok = enter(true);

            // check to see if the new box is valid insertion point
            while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                ok &= enter(true);
            }
            return ok;
        } // end else if box.getNumChildren()
        else if (posInBox > 1)
        {
            // An operator that is not the first child is passed as a whole, not one character at a
            // time.
            if (box instanceof MO) {
                if (box.getBoxID() != 0)// if not the first operator
                {
                    return moveLeftBetweenBox();
                } else {
                    atBegin = true;
                }
            }
            if (dbg) {
                System.out.println("moveLeft doing in_box > 1 case");
            }

            // decrement the character position by 1
            return moveLeftInBox();

        // end else if in_box > 1
        } else if (posInBox <= 1 && box.getBoxID() == 0 && box.getNumChildren()
                == 0) {

            if (dbg) {
                System.out.println("moveLeft doing in_box=1 to in_box=0 case");
            }

            atBegin = true;
            return moveLeftInBox();
        } else {
            if (dbg) {
                System.out.println("moveLeft doing in_box=1 case");
            }

            return moveLeftBetweenBox();
        }
    }

    /**
     * Steps one character left. Position 0 is not a resting point here: on reaching it, the cursor
     * crosses to the end of the previous box. It returns false when already at 0.
     */
    public boolean moveLeftInBox() {
        // decrement the character position by 1
        if (posInBox < 1) {
            return false;
        }

        posInBox--;

        // if backed over combining character, back over one more
        if (posInBox > 0
                && BoxUtilities.isCombining(
                box.getData(posInBox))) {
            // The character at posInBox is the one after the cursor. If it is a combining mark,
            // the cursor would sit between the mark and its base, so step once more. Example: for
            // data e + mark, posInBox 2 goes to 1 and then to 0.
            posInBox--;
        }

        // reached the start of the box, move on to the previous box
        if (posInBox < 1) {
            setPositionInBox(0);
            return moveLeftBetweenBox();
        } // end if == 0
        else {
            if (box instanceof MText) {
                checkTextMode();
            }
        }

        return true;
    }

    /**
     * Moves onto the previous sibling, which must exist (box ID at least 1), and lands at its end.
     * It then applies the placeholder corrections and descends from the right until an insertion
     * point is reached.
     */
    public boolean moveLeftBetweenBox() {
        if (dbg) {
            System.out.println("doing moveLeftBetweenBox");
        }

        if (eq.haveSelection) {
            eq.root.clearSelection();
        }

        // move to the previous sibling in the same parent
        setBox(box.getParent().getChild(box.getBoxID() - 1));

        // special case to keep cursor in front of first MI element
        if (box instanceof Template) {
            setAtBegin(true);
        }

        // handle case where new box is MP element
        boolean checked = checkPlaceHolder(true);

        // descend until a valid insertion point is reached
        boolean ok = true;
        while (ok) {
            // a corrected placeholder position is kept as it is
            if (checked || BoxUtilities.isValidInsertionPoint(box)) {
                break;
            }
            ok &= enter(true);
        }

        checkTextMode();
        return ok;
    }

    /**
     * Move to next character position.
     */
    public boolean moveRight() {
        // Moves the cursor one step right, mirroring moveLeft. A selection collapses to the end of
        // its rightmost box.
        if (eq.root.getNumChildren() == 0
                || eq.root.getChild(0).getNumChildren() == 0) {
            return false;
        }

        if (dbg) {
            System.out.println("\nentering moveRight cursor on " + box
                    + " at_begin=" + atBegin + " in_box=" + posInBox
                    + " children=" + box.getNumChildren() + " box.dl="
                    + box.getDataLength());
        }

        if (eq.haveSelection) {
            if (dbg) {
                System.out.println("moveRight exiting selection");
            }

            Box start = eq.rightmostSelection;

            if (start == eq.root || start == eq.root.getChild(0)) {
                start = (Box) eq.root.getChild(0).getLastChild();
            }
            // setBox puts the cursor at the end of the rightmost selected box.
            setBox(start);

            eq.root.clearSelection();

            if (!BoxUtilities.isValidInsertionPoint(box)) {
                return moveRight();
            }

            return true;
        }
        else if (atBegin) {
            if (box.getNumChildren() > 0) {
                if (dbg) {
                    System.out.println("moveRight from at_begin case");
                }

                boolean ok = enter(false);

                while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                    ok &= enter(false);
                }
                return ok;
            }

            // From the start of a leaf, an operator is crossed whole and other tokens move past
            // their first character.
            atBegin = false;

            if (box instanceof MO) {
                posInBox = box.getDataLength();
            } else {
                posInBox = 0;
                moveRightInBox();
            }

            checkTextMode();
            return true;
        } // end else if at_begin
        // at the end of an MText, first turn off text mode
        else if (box instanceof MText
                && posInBox == box.getDataLength()
                && ((MText) box).isTextMode()) {
            if (dbg) {
                System.out.println("moveRight turn off the text mode");
            }

            ((MText) box).setTextMode(false);
            // This press only leaves text mode; the next press moves on.
            return true;
        } else if (posInBox < box.getDataLength()) {
            if (dbg) {
                System.out.println("moveRight within token case");
            }

            return moveRightInBox();
        } else if (box.getBoxID() != box.getParent().getNumChildren() - 1) {
            if (dbg) {
                System.out.println("moveRight between boxes case");
            }

            return moveRightBetweenBox();
        }

        // at the end of the last child of the parent
        Box parent = box.getParent();
        Box grandParent = parent.getParent();
        // peculiar case if MRoot and current box is radix
        if (grandParent.getClass().getName().equals("welmefen.schema.MRoot")
                && box.getParent().getBoxID() == 1) {
            if (dbg) {
                System.out.println(
                        "move right from radix to base in MRoot");
            }

            // Right from the end of the index, child 1, enters the base, child 0, at its start.
            setBox(grandParent.getChild(0));

            boolean ok = enter(false);
            // check to see if the new box is valid insertion point

            while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                ok &= enter(false);
            }

            return ok;
        } // peculiar case if MFrac is bevelled and current box is numerator
        else if (grandParent instanceof MFrac
                && ((MFrac) grandParent).isBevelled()
                && box.getParent().getBoxID() == 0) {
            if (dbg) {
                System.out.println("move right in bevelled MFrac");
            }

            // Right from the end of a bevelled numerator enters the denominator at its start.
            setBox(grandParent.getChild(1));

            boolean ok = enter(false);
            // check to see if the new box is valid insertion point

            while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                ok &= enter(false);
            }

            return ok;
        } // special case for move out of table
        else if (grandParent instanceof MTr) {
            MTd mtd = (MTd) box.getParent();
            MTable mtble = (MTable) grandParent.getParent();
            // A cell spanning rows uses the middle row of its span, as in moveLeft. Example:
            // rowIndex 0 with rowspan 2 gives row 1.
            int row = mtd.getRowIndex() + (mtd.getCellRspan() / 2);
            int col = mtd.getColumnIndex();

            // special case for the label in a row
            if (grandParent instanceof MLabeledTr
                    && mtd.getBoxID() == 0) {
                if (dbg) {
                    System.out.println(
                            "We are at the right edge of the label in MLabeledTr");
                }

                if (((MLabeledTr) grandParent).isLabelRightAligned()) {
                    if (dbg) {
                        System.out.println(
                                "label is right-aligned, moving right leaves the table");
                    }

                    boolean ok = leave(false);

                    // keep leaving until we've hit a valid insertion point
                    while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                        ok &= leave(false);
                    }
                    return ok;
                } else {
                    if (dbg) {
                        System.out.println(
                                "label is left-aglined, move right to the first table cell in the same row");
                    }
                    setBox(mtble.getCellAt(row, 0));
                    boolean ok = enter(false);
                    while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
						ok &= enter(false);
                    }
                    return ok;
                }
            }

            // we're not at the label in a LabeledTr
            // edge case to handle spanning elems in above row
            if (col + mtd.getCellCspan() < mtble.getNumColumns()) {
                // The next cell starts past this cell's column span, so column 1 with colspan 2
                // gives column 3. A null cell falls through to the general leave below.
                MTd nextMTd = mtble.getCellAt(row, col + mtd.getCellCspan());
                if (nextMTd != null) {
                    if (dbg) {
                        System.out.println("move right to spanning cell from previous mtr");
                    }
                    setBox(nextMTd);
                    boolean ok = enter(false);
                    while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
						ok &= enter(false);
                    }
                    return ok;
                }
            }
            // special case for right-aligned labels in a row
            else if (mtble.getChild(row) instanceof MLabeledTr
                    && ((MLabeledTr) mtble.getChild(row)).isLabelRightAligned()) {
                if (dbg) {
                    System.out.println(
                            "move right to the label in MLabeledTr");
                }

                // Past the last column, a right-aligned label in the same row is the next stop.
                setBox(mtble.getChild(row).getChild(0));
                boolean ok = enter(false);
                while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
					ok &= enter(false);
                }
                return ok;
            }
        } // special case for when cursor is in the last script element
        // of an MMultiscripts element: go to the base
        else if (grandParent instanceof MMultiscripts
                && ((box.getParent().getBoxID()
                == grandParent.getNumChildren() - 1)
                && (box.getParent().getBoxID() >= ((MMultiscripts) grandParent).
                getNumPostscripts()))) {
            // Right from the last prescript goes to the base, in line with moveLeft going from the
            // base to the last prescript.
            setBox(grandParent.getChild(0));

            boolean ok = true;

            while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                ok &= enter(false);
            }

            checkTextMode();
            return ok;
        }

        if (dbg) {
            System.out.println("moveRight at end of parent case");
        }

        boolean ok = leave(false);

        // keep leaving while we are on the last child
        // and not on a valid insertion point
        while (atBegin == false
                && box.getBoxID() == box.getParent().getNumChildren() - 1
                && !BoxUtilities.isValidInsertionPoint(box)) {

            if(dbg) System.out.println("looping: at_begin="+atBegin+
                    " box.getBoxID()="+box.getBoxID()+" nc="+(box.getParent().getNumChildren()-1)
                    +" vip="+BoxUtilities.isValidInsertionPoint(box));
            ok &= leave(false);
        }
        // Still no insertion point, so repeat the whole step from the new position.
        if (!BoxUtilities.isValidInsertionPoint(box)) {
            return moveRight();
        }
        return ok;

    }

    /**
     * Move one step to the right within the word contained on the current box.
     */
    public boolean moveRightInBox() {
        // Steps one character right. It fails only at the end of the data.
        if (posInBox >= box.getDataLength()) {
            return false;
        }

        posInBox++;

        // if next char is a combining, skip over it
        if (BoxUtilities.isCombining(box.getData(posInBox))
                && posInBox < box.getDataLength()) {
            // Example: for data e + mark, posInBox 0 becomes 1 and then 2, so the cursor never
            // stops between a character and its mark.
            posInBox++;
        }

        atBegin = false;

        return true;
    }

    /**
     * Called when trying to move from one box to another
     */
    public boolean moveRightBetweenBox() {
        // Moves to the box right of the current one and enters it from the left. A table cell's
        // neighbour comes from the table's column index. MMultiscripts slots follow the on-screen
        // order prescripts, base, postscripts. Everything else uses the next sibling.
        if (dbg) {
            System.out.println(
                    "moveRightBetweenBox not rightmost child case");
        }

        Box nextBox = null;

        if (box instanceof MTd) {
            MTable mtble2 = (MTable) box.getParent().getParent();
            nextBox =
                    mtble2.getCellAt(((MTd) box).getRowIndex(),
                    ((MTd) box).getColumnIndex() + 1);
        }
        else if (box.getParent() instanceof MMultiscripts) {
            MMultiscripts ms = (MMultiscripts) box.getParent();
            int numPS = ms.getNumPostscripts();

            // With no postscripts (numPS 1), the base is slot numPS-1, so it also leaves here.
            if (box.getBoxID() == numPS - 1
                    || box.getBoxID() == numPS - 2) {
                // last postscript pair, leaves the MMultiscripts
                leave(false);
                boolean ok = true;

                while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                    ok &= enter(false);
                }

                checkTextMode();
                return ok;
            } // last prescript pair: go to the base
            else if (box.getBoxID() >= numPS
                    && (box.getBoxID() == ms.getNumChildren() - 1
                    || box.getBoxID() == ms.getNumChildren() - 2)) {
                nextBox = ms.getChild(0);
            } // box is in a prescript
            else if (box.getBoxID() >= numPS) {
                int oi = box.getBoxID() + 2;

                while (oi < ms.getNumChildren() && ms.getChild(oi).getClass().getName().equals(
                        "welmefen.schema.Box")) {
                    oi = oi + 2;
                }

                // handles case when a further prescript exists
                if (ms.getNumChildren() > oi) {
                    nextBox = ms.getChild(oi);
                } // otherwise go to the base
                else {
                    nextBox = ms.getChild(0);
                }
            } // box is in a postscript
            else if (box.getBoxID() > 0) {
                int oi = box.getBoxID() + 2;

                while (oi < numPS && ms.getChild(oi).getClass().getName().equals(
                        "welmefen.schema.Box")) {

                    oi = oi + 2;
                }

                // if a further postscript exists
                if (oi < numPS) {
                    nextBox = ms.getChild(oi);
                } // no postscript is left, exit the multiscripts box
                else {
                    leave(false);
                    boolean ok = true;

                    while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                        ok &= enter(false);
                    }

                    checkTextMode();
                    return ok;
                }
            } // box is the base
            else if (box.getBoxID() == 0) {
                // From the base, even postscript slots are tried before odd ones.
                int oi = 2;

                // finds an existing postscript in the even slots
                while (oi < numPS && ms.getChild(oi).getClass().getName().equals(
                        "welmefen.schema.Box")) {

                    oi = oi + 2;
                }

                if (oi < numPS) {
                    nextBox = ms.getChild(oi);
                } else {
                    // otherwise look in the odd slots
                    oi = 1;

                    while (oi < numPS && ms.getChild(oi).getClass().getName().equals(
                            "welmefen.schema.Box")) {
                        oi = oi + 2;
                    }

                    if (oi >= numPS) {
                        // no postscripts, exits multiscript box
                        leave(false);
                        boolean ok = true;

                        while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                            ok &= enter(false);
                        }

                        checkTextMode();
                        return ok;
                    }

                    nextBox = ms.getChild(oi);
                }
            }
        }

        // This is also reached when the table has no cell to the right and getCellAt returns null.
        if (nextBox == null) { // all others do this

            nextBox = box.getParent().getChild(box.getBoxID() + 1);
        }

        setBox(nextBox);

        boolean ok = true;

        // handle case where new box is MP element
        boolean checked = checkPlaceHolder(false);

        // Entering a leaf from the left leaves the cursor after its first character, or at the
        // start when it is a first child. A container is descended into.
        if (!checked) {
            ok &= enter(false);
        }

        while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
            ok &= enter(false);
        }
        checkTextMode();

        return ok;
    }

    /**
     * Select the next box highlighting it.
     */
    public synchronized void select(boolean forward) {

        // Grows or shrinks the selection by one box. forward true works on the left edge (the
        // debug output calls this moving left), and false works on the right edge. atBegin tells
        // which edge of the selection the cursor sits on. At the start, a leftward step extends
        // the selection and a rightward step shrinks it; at the end it is the reverse. Boxes of
        // zero width or height are skipped, never selected alone.
        if (eq.root.getNumChildren() == 0
                || eq.root.getChild(0).getNumChildren() == 0) {
            return;
        }

        if (forward) {
            if (eq.haveSelection) {
                if (atBegin) {
                    if (dbg) {
                        System.out.println(
                                "cursor at the left edge of selection, moving left extends the current selection");
                    }

                    // nothing further to extend to
                    if (eq.leftmostSelection == eq.root || eq.leftmostSelection
                            == eq.root.getChild(0)) {
                        return;
                    }

                    // make sure that we are not at the first child of parent
                    int i = eq.leftmostSelection.getBoxID();
                    Box p = eq.leftmostSelection.getParent();

                    // Skip zero-size siblings so that each step adds a visible box.
                    while (i > 0 && (p.getChild(i - 1).width == 0
                            || p.getChild(i - 1).height == 0)) {
                        i--;
                    }

                    // extend selection over one more box to the left
                    // if we haven't run out of siblings
                    if (i > 0) {
                        if (dbg) {
                            System.out.println("at begin case, box_id > 0:");
                            System.out.println(
                                    "moving left adds the previous sibling to current selection");
                        }

                        Rectangle highlightRegion = findRect(p.getChild(i - 1),
                                eq.rightmostSelection);
                        // highlightRect takes left, right, top and bottom, in that order.
                        eq.highlightRect(highlightRegion.x,
                                highlightRegion.x + highlightRegion.width,
                                highlightRegion.y,
                                highlightRegion.y + highlightRegion.height);
                    } // or select the parent if this is last sibling
                    else {
                        if (dbg) {
                            System.out.println("at begin case, box_id = 0:");
                            System.out.println(
                                    "moving left highlight the parent");
                        }

                        highlight(p);
                    }

                    // move cursor to leftmost box
                    if (eq.leftmostSelection == eq.root
                            || eq.leftmostSelection == eq.root.getChild(0)) {
                        setBox((Box) eq.root.getChild(0).getFirstChild(), 0);
                    } else if (eq.leftmostSelection != null) {
                        setBox(eq.leftmostSelection, 0);
                    }
                } // if the cursor is at the right edge of the selection,
                // shrink the selection
                else {
                    if (dbg) {
                        System.out.println(
                                "cursor at the right edge of selection, moving left shrinks the current selection");
                    }

                    // if we are at the root, select the last item
                    if (eq.rightmostSelection == eq.root) {
                        eq.leftmostSelection = eq.root.getChild(0);
                        eq.rightmostSelection = eq.root.getChild(0);
                    }


                    if (eq.leftmostSelection == eq.rightmostSelection) {
                        if (dbg) {
                            System.out.println(
                                    "leftmost selection = rightmost selection case");
                        }
                        // if leftmost box is an MRow
                        // tunnel into the last children
                        Box rb = eq.rightmostSelection;
                        if (rb.getClass().getName().equals("welmefen.schema.MRow") && rb.getNumChildren() > 0) {
                            if (dbg) {
                                System.out.println(
                                        "tunnel into the wrapper MRow");
                            }
                            Box lc = (Box) rb.getLastChild();
                            // This covers the row from its left edge to the left edge of its last
                            // child, which drops that child from the selection.
                            eq.highlightRect(rb.absleft,
                                    lc.absleft,
                                    rb.abstop,
                                    rb.abstop + rb.height);
                        } // otherwise clear the selection
                        else {
                            if (dbg) {
                                System.out.println("clear the current selection");
                            }
                            // A zero-width rectangle leaves nothing highlighted.
                            eq.highlightRect(rb.absleft, rb.absleft,
                                    rb.abstop,
                                    rb.abstop + rb.height);
                        }
                    } // leftmost selection != rightmost selection
                    else {
                        eq.highlightRect(
                                eq.leftmostSelection.absleft,
                                eq.rightmostSelection.absleft,
                                eq.leftmostSelection.abstop,
                                eq.leftmostSelection.abstop
                                + eq.leftmostSelection.height);
                    }

                    if (eq.rightmostSelection == eq.root
                            || eq.rightmostSelection == eq.root.getChild(0)) {
                        setBox((Box) eq.root.getChild(0).getLastChild());
                    } else if (eq.rightmostSelection != null) {
                        // if truncated multiple selections
                        setBox(eq.rightmostSelection);
                    } else // if what's being shrunk has size 0
                    {
                        Box pn = (Box) box.getPreviousSibling(false);
                        if (pn == null) {
                            //eventually shrink box to 0 and cursor gets moved onto parent
                            setBox(box, 0);
                        } else {
                            //keep selecting as the selection may have changed it's size
                            setBox(pn);
                        } // end outer else (pn == null)
                    } // end rightmost selection = eq.root
                } // end else if at begin
            } // end if(haveSelection)
            // if we are moving to the left with no existing selection
            // and the cursor is at the left edge of the current cursor box
            // we will extend the selection up to the previous sibling
            else {
                if (atBegin) {
                    if (dbg) {
                        System.out.println("no selection, at begin case:");
                    }

                    Box pn = (Box) box.getPreviousSibling(false);

                    // skip 0-size siblings
                    while (pn != null && (pn.width == 0 || pn.height == 0)) {
                        pn = (Box) pn.getPreviousSibling(false);
                    }

                    if (pn != null) {
                        if (dbg) {
                            System.out.println(
                                    "moving left highlight the previous sibling");
                        }
                        highlight(pn);
                        setBox(pn, 0);
                    } else {
                        if (dbg) {
                            System.out.println(
                                    "moving left highlight the parent");
                        }
                        highlight(box.getParent());
                        setBox(box.getParent(), 0);
                    }
                } // we have an empty selection and are at the end of a box
                // we will highlight the current cursor box
                else {
                    if (dbg) {
                        System.out.println("no selection, at end case:");
                        System.out.println(
                                "moving left highlight the current cursor box");
                    }

                    // a 0-size box is not highlighted: move onto it
                    // and select again from there
                    if (box.width == 0 || box.height == 0) {
                        // setBox(box, 0) sets atBegin, so the repeated call takes the at-begin
                        // branch above and does not recurse again.
                        setBox(box, 0);
                        select(forward);
                    } else {
                        highlight(box);
                        setBox(box, 0);
                    }
                }
            } // end else !have selection
        } // we are not moving the cursor to the right
        else if (eq.haveSelection) {
            // if there is an existing selection and the cursor is at the leftmost
            // edge we shrink the selection
            if (atBegin) {
                if (dbg) {
                    System.out.println(
                            "cursor at the left edge of selection, moving right shrinks the current selection");
                }

                // if we are at the root, select the last item
                if (eq.leftmostSelection == eq.root) {
                    eq.leftmostSelection = eq.root.getChild(0);
                    eq.rightmostSelection = eq.root.getChild(0);
                }


                if (eq.leftmostSelection == eq.rightmostSelection) {
                    if (dbg) {
                        System.out.println(
                                "leftmost selection = rightmost selection case");
                    }
                    // if leftmost box is an MRow
                    // tunnel into the first children
                    Box lb = eq.leftmostSelection;
                    if (lb.getClass().getName().equals("welmefen.schema.MRow") && lb.getNumChildren() > 0) {
                        if (dbg) {
                            System.out.println(
                                    "tunnel into the wrapper MRow");
                        }
                        // This covers the row from the right edge of its first child to its own
                        // right edge, which drops that child from the selection.
                        eq.highlightRect(lb.getChild(0).absleft + lb.getChild(0).width,
                                lb.absleft + lb.width,
                                lb.abstop,
                                lb.abstop + lb.height);
                    } // otherwise clear the selection
                    else {
                        if (dbg) {
                            System.out.println("clear the current selection");
                        }
                        eq.highlightRect(lb.absleft, lb.absleft,
                                lb.abstop,
                                lb.abstop + lb.height);
                    }
                } // shrink the selected area to exclude this box
                else {
                    // find the next box to the right
                    Box nb =
                            eq.leftmostSelection.getParent().getChild(
                            eq.leftmostSelection.getBoxID() + 1);

                    if (nb != null) {
                        Rectangle highlightRegion = findRect(nb,
                                eq.rightmostSelection);
                        eq.highlightRect(highlightRegion.x,
                                highlightRegion.x + highlightRegion.width,
                                highlightRegion.y,
                                highlightRegion.y + highlightRegion.height);
                    }
                    else
                    {
                        eq.highlightRect(eq.leftmostSelection.absleft + eq.leftmostSelection.width,
                                eq.rightmostSelection.absleft + eq.rightmostSelection.width,
                                eq.leftmostSelection.abstop,
                                eq.leftmostSelection.abstop
                                + eq.leftmostSelection.height);
                    }
                }

                // move the cursor to the left side of the first selected box
                if (eq.leftmostSelection == eq.root
                        || eq.leftmostSelection == eq.root.getChild(0)) {
                    setBox((Box) eq.root.getChild(0).getFirstChild(), 0);
                } else if (eq.leftmostSelection != null) {
                    setBox(eq.leftmostSelection, 0);
                } else // if what's being shrunk has size 0
                {
                    setBox(box);
                }
            } // if we are at the end of the selection, we expand the selection
            // to the right...
            else {
                if (dbg) {
                    System.out.println(
                            "cursor at the right edge of selection, moving right extends the current selection");
                }

                if (eq.rightmostSelection == eq.root) {
                    return;
                }

                // make sure that we didn't reach the end
                int i = eq.rightmostSelection.getBoxID();
                Box p = eq.rightmostSelection.getParent();

                while (i < p.getNumChildren() - 1 && (p.getChild(i + 1).width == 0
                        || p.getChild(i + 1).height == 0)) {
                    i++;
                }

                // only highlight if I'm not at the last child box in the Box
                if (i < p.getNumChildren() - 1) {
                    if (dbg) {
                        System.out.println("rightmost selection not the last child case");
                    }
                    Rectangle highlightRegion = findRect(eq.leftmostSelection,
                            p.getChild(i + 1));
                    eq.highlightRect(highlightRegion.x,
                            highlightRegion.x + highlightRegion.width,
                            highlightRegion.y,
                            highlightRegion.y + highlightRegion.height);
                } else {
                    highlight(p);
                }

                // Now move the cursor
                if (eq.rightmostSelection == eq.root
                        || eq.rightmostSelection == eq.root.getChild(0)) {
                    setBox((Box) eq.root.getChild(0).getLastChild());
                } // handle case of starting cursor position being highlighted
                else if (eq.rightmostSelection != null) {
                    setBox(eq.rightmostSelection);
                }
            } // end else !at begin (moving right with an existing selection)
        } // moving right without an existing selection:
        // start the selection on the current cursor box
        else
        if (atBegin) {
            if (dbg) {
                System.out.println("no selection, at begin case:");
                System.out.println(
                        "moving right highlight the current cursor box");
            }

            // a 0-size box is not highlighted: move past it and select again
            if (box.width == 0 || box.height == 0) {
                setBox(box);
                setAtBegin(false);
                select(forward);
            } else {
                highlight(box);
                setBox(box);
            }
        } // the cursor is in the middle of the first box - highlight that box also
        else if (posInBox < box.getDataLength()) {
            if (dbg) {
                System.out.println("no selection, in the middle of token case:");
                System.out.println(
                        "moving right highlight the current cursor box");
            }

            // and move the cursor onto it
            highlight(box);
            setBox(box);
        } // the cursor is at the end of this box, move to the next one
        else {
            if (dbg) {
                System.out.println("no selection, at end case:");
            }

            // Figure out the next box
            Box nn = (Box) box.getNextSibling(false);

            while (nn != null && (nn.width == 0 || nn.height == 0)) {
                nn = (Box) nn.getNextSibling(false);
            }

            if (nn == null) {
                // if this is the last box of a construct
                // select the parent
                if (dbg) {
                    System.out.println("moving right highlight the parent");
                }
                highlight(box.getParent());
                setBox((Box) box.getParent().getLastChild());
            } else {

                if (dbg) {
                    System.out.println(
                            "moving right highlight the next sibling");
                }
                // highlight the next sibiling and set the box to it
                highlight(nn);
                setBox(nn);
            }
        } // end else for next-sibling selection

    }

    public boolean enter() {
        return enter(false);
    }

    /**
     * Steps the cursor one level down into the current box. With forward true it lands at the end
     * of the rightmost child, otherwise at the start of the leftmost child. Tables, actions, rows,
     * multiscripts and roots choose their child by the rules below. It returns true when it
     * descended, and callers repeat it until BoxUtilities.isValidInsertionPoint holds. On a leaf
     * it descends nowhere and returns false; only when forward is false does it first adjust the
     * position.
     */
    public boolean enter(boolean forward) {
        if (dbg) {
            System.out.println("enter (goingLeft=" + forward + ") box="+box);
        }

        if (eq.haveSelection) {
            eq.root.clearSelection();
        }

        if (box.getNumChildren() == 0) {
            if (dbg) {
                System.out.println("enter found no children to go into");
            }

            // Entering a leaf from the left: a first child keeps the cursor at its start, and an
            // operator is crossed whole. Any other token puts the cursor after its first
            // character, and moveRightInBox also passes a following combining mark.
            if (!forward) {
                if (box.getBoxID() == 0) {
                    atBegin = true;
                    posInBox = 0;
                } else {
                    atBegin = false;
                    if (box instanceof MO) {
                        posInBox = box.getDataLength();
                    } else {
                        posInBox = 0;
                        moveRightInBox();
                    }

                }
            }

            eq.redraw();
            eq.repaint();

            return false;
        } else if (box instanceof MTable) {
            // move cursor to middle row of box
            if (dbg) {
                System.out.println(
                        "enter moving cursor to middle matrix row");
            }

            // This stops on the row, not on a cell; the caller's enter loop then picks the cell.
            // Example: 4 rows give row 1, and 5 rows give row 2.
            int numRows = box.getNumChildren();
            int middleRow = 0;
            if (numRows % 2 == 0) // if there are no centered rows ...
            {
                middleRow = (numRows / 2) - 1; // ... choose a visual center
            } else {
                middleRow = (numRows - 1) / 2;
            }

            setBox(box.getChild(middleRow));
        } else if (box instanceof MAction) {
            // moveCursor if on active child
            String toggle = box.getAttributeByKey((short) 46);
            if (dbg) {
                System.out.println("looking at MAction in enter()");
            }
            if ("toggle".equals(toggle)) {
                if (dbg) {
                    System.out.println("enter moving cursor into active child for toggle");
                }
                // Recursing returns the result of entering the chosen child, so the MAction itself
                // is never a stop.
                int id = ((MAction) box).active_toggle;
                setBox(box.getChild(id));
                return enter(forward);
            }

            if (dbg) {
                System.out.println("enter moving cursor into only child");
            }
            setBox(box.getChild(0));
            return enter(forward);
            // move cursor to opposite side of box
        } else if (forward) {
            if (dbg != false) {
                System.out.println("enter moving cursor to rightmost child");
            }

            Box child = null;

            if (box instanceof MTr) {
                MTable mtble = (MTable) box.getParent();
                child = mtble.getCellAt(box.getBoxID(),
                        mtble.getNumColumns() - 1);

                // special case for a label on the right side
                if (box instanceof MLabeledTr) {
                    ArrayDims dims = mtble.getArrayDims();
                    if (dims.getLabelSide() == 3
                            || dims.getLabelSide() == 16) {
                        child = box.getChild(0);
                    }
                }
            } else if (box instanceof MMultiscripts) {
                // look for the last existing postscript
                int i = ((MMultiscripts) box).getNumPostscripts() - 1;

                // Postscripts occupy slots 1 to getNumPostscripts()-1 in pairs. The scan starts at
                // the last slot and steps by 2, staying on one script level. A slot whose class is
                // exactly Box is an empty script and is skipped. i > 0 keeps the base, slot 0, out
                // of this search.
                while (i > 0 && box.getChild(i).getClass().getName().equals(
                        "welmefen.schema.Box")) {
                    i -= 2;
                }

                if (i > 0) {
                    child = box.getChild(i);
                } else {

                    // if no postscripts exist go into base
                    if (((MMultiscripts) box).getNumPostscripts() == 1) {
                        child = box.getChild(0);
                    }
                    else {
                        // Otherwise try the other level of the postscript pairs, starting one slot
                        // earlier.
                        i = ((MMultiscripts) box).getNumPostscripts() - 2;

                        while (i > 0 && box.getChild(i).getClass().getName().equals(
                                "welmefen.schema.Box")) {

                            i -= 2;
                        }

                        if (i > 0) {
                            child = box.getChild(i);
                        } else {
                            child = box.getChild(0);
                        }
                    }
                }
            } else if (box instanceof MPhantom) {
                ((MPhantom) box).setEditMode(true);
            }

            if (child == null) {
                child = box.getChild(box.getNumChildren() - 1);
            }

            setBox(child);

            // checkPlaceHolder may redirect to a sibling or leave the layout. The end position set
            // below then applies to wherever the cursor ended up.
            checkPlaceHolder(forward);

            atBegin = false;

            if (box instanceof Template) {
                // A Template always gets position 1 here, whatever its data length.
                posInBox = 1;
            } else {
                posInBox = box.getDataLength();
            }
        } else {
            if (dbg) {
                System.out.println("enter moving cursor to leftmost child");
            }

            Box child = null;
            if (box instanceof MTr) {
                MTable mtble = (MTable) box.getParent();
                child = mtble.getCellAt(box.getBoxID(), 0);

                // special case for a label on the left side
                if (box instanceof MLabeledTr) {
                    ArrayDims dims = mtble.getArrayDims();
                    if (dims.getLabelSide() == 1
                            || dims.getLabelSide() == 15) {
                        child = box.getChild(0);
                    }
                }
            } else if (box instanceof MMultiscripts) {
                // look for the first existing prescript
                int i = ((MMultiscripts) box).getNumPostscripts() + 1;

                // Prescripts start at slot getNumPostscripts(). This pass tries numPS+1 and every
                // second slot after it, skipping empty slots of class Box. The pass below tries
                // numPS and its level.
                while (i < box.getNumChildren() && box.getChild(i).getClass().getName().equals(
                        "welmefen.schema.Box")) {
                    i += 2;
                }

                if (i < box.getNumChildren()) {
                    child = box.getChild(i);
                } else
                {
                    // if no prescripts exist, go into base
                    if (((MMultiscripts) box).getNumPostscripts()
                            == box.getNumChildren()) {
                        child = box.getChild(0);
                    } // if prescript exists
                    else {
                        i = ((MMultiscripts) box).getNumPostscripts();

                        while (i < box.getNumChildren() && box.getChild(i).getClass().getName().equals(
                                "welmefen.schema.Box")) {

                            i += 2;
                        }

                        if (i < box.getNumChildren()) {
                            child = box.getChild(i);
                        } else {
                            child = box.getChild(0);
                        }
                    }
                }
            } else if (box.getClass().getName().equals("welmefen.schema.MRoot")) {
                // The MRoot index, child 1, is entered first from the left. moveLeft likewise
                // treats the index as lying left of the base.
                child = box.getChild(1);
            } else if (box instanceof MPhantom) {
                ((MPhantom) box).setEditMode(true);
            }

            if (child == null) {
                child = box.getChild(0);
            }

            setBox(child);

            // The position is forced after setBox, which would otherwise leave the cursor at the
            // end of the child.
            atBegin = true;
            posInBox = 0;
        }

        checkTextMode();

        return true;

    }

    public boolean leave() {
        return leave(false);
    }

    /**
     * Moves the cursor up onto its parent, then to the parent's right edge. When goingLeft, it
     * goes to the parent's left edge, or to the end of the parent's left sibling if the parent is
     * not first. It refuses and returns false after a redraw when the grandparent is missing or is
     * exactly a Box, which is the top level. It also refuses when it would leave an MStyle that
     * sits at that top level. Some levels are passed by recursing, so the cursor never rests on
     * them: an MAction grandparent, an MTr, and certain second slots on leftward moves.
     */
    public boolean leave(boolean goingLeft) {
        // This is computed before any null check, so the current box must have a parent.
        Box gParent = box.getParent().getParent();
        if (dbg) {
            System.out.println("leave: box=" + box.getClass().getName() + " par="
                    + box.getParent().getClass().getName()
                    + " gpar=" + gParent.getClass().getName() + " gp="
                    + gParent);
        }
        if (eq.haveSelection) {
            eq.root.clearSelection();
        }

        if (gParent == null || gParent.getClass().getName().equals("welmefen.schema.Box")) {
            if (dbg) {
                System.out.println("refusing to leave");
            }
            eq.redraw();
            eq.repaint();

            return false;
        } else {
            // don't allow cursor to leave MStyle
            if (gParent.getClass().getName().equals("welmefen.schema.MStyle")) {
                Box gGParent = gParent.getParent();
                if (gGParent == null || gGParent.getClass().getName().equals("welmefen.schema.Box")) {
                    // we are at the top-level (shallow equation) 
                    // and the user should not be able to leave this MStyle
                    if (dbg) {
                        System.out.println("refusing to leave top-level style wrapper");
                    }
                    eq.redraw();
                    eq.repaint();
                    return false;
                }
            }

            setBox(box.getParent());
            if (dbg) {
                System.out.println("leave setting box to "+box+
                        " box_id="+box.getBoxID());
            }

            // Leaving a phantom hides its content again.
            if (box instanceof MPhantom) {
                ((MPhantom) box).setEditMode(false);
            }

            // An MAction is not a resting level. Leave again; the call now tests the level above
            // the action.
            if (gParent instanceof MAction) {
                if (dbg) {
                    System.out.println("leave() is intervening with MAction");
                }
                return leave(goingLeft);
            } else if (gParent.getClass().getName().equals("welmefen.schema.MStyle")) {

            }

            // moving left in parent;
            if (goingLeft) {
                // The parent is the first child of gParent, so the cursor rests at the parent's
                // left edge.
                if (box.getBoxID() <= 0) {
                    if (dbg) {
                        System.out.println(
                                "leave moving cursor to left edge of parent");
                    }

                    checkPlaceHolder(goingLeft);
                    atBegin = true;
                    posInBox = 0;
                } // moveleft from the under of an munder element
                else if (gParent instanceof MUnder
                        && box.getBoxID() == 1) {

                    // skip to next higher level
                    return leave(goingLeft);
                } // move left from the scripts of an munderover element
                else if (gParent.getClass().getName().equals("welmefen.schema.MUnderover")
                        && box.getBoxID() >= 1) {

                    // skip to next higher level
                    return leave(goingLeft);
                } // special case if moving from the index of MRoot
                else if (gParent.getClass().getName().equals("welmefen.schema.MRoot")) {
                    return leave(goingLeft);
                } // special case if moving from denom of MFrac
                else if (gParent instanceof MFrac
                        && box.getBoxID() == 1) {
                    return leave(goingLeft);
                } // special case if moving from the first cell of a row
                // when label is right-aligned
                else if (gParent instanceof MLabeledTr
                        && ((MLabeledTr) gParent).isLabelRightAligned()
                        && box.getBoxID() == 1) {
                    return leave(goingLeft);
                } // special case if moving from MTr to previous row
                else if (box instanceof MTr) {
                    return leave(goingLeft);
                } else {

                    if (dbg) {
                        System.out.println(
                                "leave moving cursor over to left sibling of parent");
                    }

                    // move left to next sibling
                    setBox(gParent.getChild(box.getBoxID() - 1));
                    checkPlaceHolder(goingLeft);
                    // The left sibling is entered at its right edge.
                    atBegin = false;
                    posInBox = box.getDataLength();
                }
            } // moving right in parent
            else if (box instanceof MTr) {
                // A row is never a resting place, so keep climbing to the level of its table.
                return leave(goingLeft);
            } // otherwise, we aren't moving to the left
            else {
                if (dbg) {
                    System.out.println(
                            "leave moving cursor to right edge of parent");
                }

                // move right to parents right edge
                atBegin = false;
                posInBox = box.getDataLength();

            }

            checkTextMode();

            return true;
        }

    }

    /**
     * Moves to the box above in the layout and enters it from the left. When there is no such box
     * and the equation is line-broken, it goes to the same horizontal place on the previous
     * display line through move(). It returns false on the first line or in an empty equation.
     */
    public boolean moveUp() {
        if (eq.root.getNumChildren() == 0
                || eq.root.getChild(0).getNumChildren() == 0) {
            return false;
        }

        if (eq.haveSelection) {
            if (dbg) {
                System.out.println("moveUp exiting selection");
            }

            Box start = eq.leftmostSelection;

            if (start == eq.root || start == eq.root.getChild(0)) {
                start = (Box) eq.root.getChild(0).getFirstChild();
            }
            // The cursor lands at the end of the box before the selection, or at the start of the
            // selection when nothing precedes it.
            Box previous = (Box) start.getPreviousSibling(false);

            if (previous == null) {
                setBox(start, 0);
            } else {
                setBox(previous);
            }
            eq.root.clearSelection();

            return true;
        }

        Box topBox = getUpperNeighbor(box);

        // if up requires traversing into child
        if (topBox != null) {
            setBox(topBox);
            if (dbg) {
                System.out.println("moveUp found upperNeighbor=" + topBox);
            }
            

            boolean ok = enter(false);

            while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                ok &= enter(false);
            }

            checkTextMode();

            return ok;
        } // if it didn't find a parent, just translate upwards
        else {
            if (eq.breaks.size() <= 0) {
                return false;
            }

            // special case for when we're sitting on a newline
            if (BoxUtilities.getLinebreakChar(box) == '\n') {
                Vector newlineV = findNewline();
                int ni = 0;

                // figure out which newline we're at
                for (int j = 0; j < newlineV.size(); j++) {
                    if ((Box) newlineV.elementAt(j) == box) {
                        ni = j;
                    }
                }

                // shift up one newline if we're not in the first one
                if (ni != 0) {
                    setNewlineIndex(ni - 1);                    
                } // else if we're in the first one go to the start
                // of the equation
                else {
                    moveEquationHome();
                    return true;
                }

                return true;
            }
            
            // The target x is the cursor's own edge in layout coordinates. It is the box's left
            // edge when at begin or when the box has zero width, and otherwise one pixel inside
            // its right edge.
            int newx = box.absleft + box.width - 1;
            if (atBegin) {
                newx = box.absleft;
            }
            if (box.width == 0) {
                newx = box.absleft;
            }
            int lspace = 0;
            // When the box is a newline or directly follows one, the operator's left space is
            // counted. This keeps the line lookup and x on the visible start of the line.
            if (isNewline(box)) {
                Box next = (Box) box.getNextSibling(false);
                if (next != null && next instanceof MO) {
                    lspace = ((MO) next).getLSpace();
                    newx += lspace;
                }
            } else if (box instanceof MO) {
                if (isNewline((Box) box.getPreviousSibling(false))) {
                    lspace = ((MO) box).getLSpace();
                    newx -= lspace;
                }
            }
            // Half the root height is enough, since move() only needs a y inside the layout.
            int newy = eq.root.getHeight() / 2;

            // find which line the cursor is in
            int row;

            // find breaks that are < x
            boolean foundBreak = false;
            // eq.breaks holds the break positions as x values in the unbroken layout. A positive
            // value marks a line indented by eq.indent, a negative one a line without indent. The
            // current line is the one after the last break at or before the box. When no break
            // qualifies, the box is on the first line.
            for (row = eq.breaks.size() - 1; row >= 0; row--) {
                int thebreak = Math.abs(((Integer) eq.breaks.elementAt(row)).
                        intValue());
                int breakAdjust = 0, newxAdjust = 0;

                if (box.absleft + lspace >= thebreak) {
                    // found appropriate line
                    foundBreak = true;
                    break;
                }
            }

            // already on the first line
            if (!foundBreak) {
                return false;
            }

            // ADJUST TO NEW ROW!!!
            if (row == 0) {
                // Row 0 means the target is the first line, which starts at 0. Example: with
                // breaks [300, -500] and indent 20, newx 359 becomes 359 - 300 + 20 = 79.
                newx -= Math.abs(((Integer) eq.breaks.elementAt(0)).intValue());
                if (((Integer) eq.breaks.elementAt(0)).intValue() > 0) {
                    newx += eq.indent;
                }
            } else {
                // Shift left by the width of the line above. The indent is added or removed only
                // when exactly one of the two lines is indented.
                newx -= (Math.abs(((Integer) eq.breaks.elementAt(row)).
                        intValue()) - Math.abs(((Integer) eq.breaks.elementAt(
                        row - 1)).intValue()));
                if (((Integer) eq.breaks.elementAt(row)).intValue() > 0 
                    && ((Integer) eq.breaks.elementAt(row-1)).intValue()<0) {
                    newx += eq.indent;
                }
                else if (((Integer) eq.breaks.elementAt(row)).intValue() < 0 
                    && ((Integer) eq.breaks.elementAt(row-1)).intValue()>0) {
                    newx -= eq.indent;
                }
            }

            // break1 and break2 are the right and left ends of the target line, each less the left
            // space of the operator after its newline.
            int break1 = Math.abs(((Integer) eq.breaks.elementAt(row)).intValue()) - getLinebreakTweak(row);
            int break2 = 0;
            if (row == 0) {
                break2 = 0;
            } else {
                break2 = Math.abs(((Integer) eq.breaks.elementAt(row - 1)).
                        intValue()) - getLinebreakTweak(row-1);
            }

            // An empty target line, whose two ends coincide, is reached through its newline box
            // instead of through move().
            if (break1 == break2) {
                setNewlineIndex(row - 1);
                return true;
            } // new_x >= break1   - don't overshoot on right edge
            else if (newx >= break1) {
                // Clamp inside the target line. In the example above, 79 stays as it is, since
                // that line spans 0 to 300.
                newx = break1 - 1;
            }

            // newx < row_break2  - don't overshoot on left edge
            if (newx <= break2) {
                newx = break2 + 1;
            }

            if (dbg) {
                System.out.println(
                        "In linebreaking case, moveUp goes to the previous line");
            }
                        
            return move(newx, newy, eq.root);
        }
    }

    /**
     * Returns the box reached by moving up from b. The search climbs through b's ancestors until
     * one of the listed layouts answers. It returns null when nothing lies above, or once the
     * parent is within two levels of the top.
     */
    private Box getUpperNeighbor(Box b) {
        Box parent = b.getParent();
        String pclass = parent.getClass().getName();
        int id = b.getBoxID();

        // Just in case you tried to move up from the root
        // - prevents null pointer exception
        if (parent.getParent() == null
                || parent.getParent().getParent() == null) {
            return null;
        }

        // denominator of an mfrac goes up to the numerator,
        // and the under of an MUnder to its base
        if ((parent instanceof MFrac && id == 1)
                || (parent instanceof MUnder && id == 1)
                // or inside an action element with a detailed view
                || (parent instanceof MAction && id == 1
                && ((MAction) parent).type
                == 2
                && ((MAction) parent).getEditMode())
                // or the under of an MUnderover element
                || (pclass.equals("welmefen.schema.MUnderover") && id == 1)) {
            return parent.getChild(0);
        } // base of an mroot goes up to the index
        else if (pclass.equals("welmefen.schema.MRoot") 
                && id == 0) {
            return parent.getChild(1);
        } // base of an mover
        else if (parent instanceof MOver && id == 0
                // base or sub of a msubsup
                || pclass.equals("welmefen.schema.MSubsup") && id <= 1
                // base of an munderover
                || pclass.equals("welmefen.schema.MUnderover") && id == 0) {
            // In these layouts, moving up from the listed slots goes to child 2.
            return parent.getChild(2);
        } // special case for hitting up when an MTd is sitting in front of you
        else if (parent instanceof MTd) {
            return moveMtdUp(b);
        } //end else if
        else if (parent instanceof MMultiscripts) {
            // nothing above the base
            if (id == 0) {
                return null;
            } // nothing above a superscript
            else if (id % 2 == 0) {
                return null;
            }

            // Slot id is odd here. Its partner on the level above is the next slot, which is
            // absent when its class is exactly Box.
            Box nb = parent.getChild(id + 1);

            if (nb.getClass().getName().equals("welmefen.schema.Box")) {
                return null;
            }

            return nb;
        }

        return getUpperNeighbor(parent);
    }

    public boolean moveDown() {
        if (eq.root.getNumChildren() == 0
                || eq.root.getChild(0).getNumChildren() == 0) {
            return false;
        }

        if (eq.haveSelection) {
            if (dbg) {
                System.out.println("moveDown exiting selection");
            }

            Box start = eq.rightmostSelection;

            if (start == eq.root || start == eq.root.getChild(0)) {
                start = (Box) eq.root.getChild(0).getLastChild();
            }
            setBox(start);
            eq.root.clearSelection();

            return true;
        }

        Box bottomBox = getLowerNeighbor(box);
        if (dbg) {
            System.out.println("moveDown found lowerNeighbor=" + bottomBox);
        }

        // if down requires traversing into child
        if (bottomBox != null) {
            setBox(bottomBox);
            if (dbg) {
                System.out.println("moveDown should tunnel now");
            }
            
            boolean ok = enter(false);

            while (ok && !BoxUtilities.isValidInsertionPoint(box)) {
                ok &= enter(false);
            }

            checkTextMode();

            return ok;
        } else {
            // if it didn't find a parent, just translate downwards
            if (eq.breaks.size() <= 0) {
                return false;
            }

            // special case to handle newline mode
            if (BoxUtilities.getLinebreakChar(box) == '\n') {

                Vector newlineV = findNewline();
                int ni = 0;
                for (int j = 0; j < newlineV.size(); j++) {
                    if ((Box) newlineV.elementAt(j) == box) {
                        ni = j;
                    }
                }
                // shift down one newline if we're not in the last one
                if (ni != newlineV.size() - 1) {
                    setNewlineIndex(ni + 1);
                }
                else {
                    return false;
                }

                return true;
            }

            int newx = box.absleft + box.width - 1;
            if (atBegin) {
                newx = box.absleft;
            }
            if (box.width == 0) {
                newx = box.absleft;
            }
            int lspace = 0;
            if (isNewline(box)) {
                Box next = (Box) box.getNextSibling(false);
                if (next != null && next instanceof MO) {
                    lspace = ((MO) next).getLSpace();
                    newx += lspace;
                }
            } else if (box instanceof MO) {
                if (isNewline((Box) box.getPreviousSibling(false))) {
                    lspace = ((MO) box).getLSpace();
                    newx -= lspace;
                }
            }
            int newy = eq.root.getHeight() / 2;

            // find which line the cursor is in
            int row;

            // find breaks that are < x
            boolean foundBreak = false;
            for (row = eq.breaks.size() - 1; row >= 0; row--) {

                int thebreak =
                    Math.abs(((Integer) eq.breaks.elementAt(row)).intValue());
                int breakAdjust = 0, newxAdjust = 0;

                if (box.absleft + lspace >= thebreak) {
                    // found appropriate line
                    foundBreak = true;
                    break;
                }
            }

            if (!foundBreak) {
                // still on the first line: translate onto the line after
                // the first break
                newx += Math.abs(((Integer) eq.breaks.elementAt(0)).intValue());
                // Example: with breaks [300] and indent 20, newx 59 becomes 59 + 300 - 20 = 339.
                // It is then clamped between 300 and the root width.
                if (((Integer) eq.breaks.elementAt(0)).intValue() > 0) {
                    newx -= eq.indent;
                }

                int break1 = Math.abs(((Integer) eq.breaks.elementAt(0)).intValue()) - getLinebreakTweak(0);
                int break2 = 0;
                if (eq.breaks.size() > 1) {
                    break2 = Math.abs(((Integer) eq.breaks.elementAt(1)).
                            intValue()) - getLinebreakTweak(1);
                } else {
                    break2 = eq.root.getWidth();
                }

                if (break1 == break2) {
                    setNewlineIndex(0);
                    return true;
                } // don't overshoot on right edge
                else if (newx >= break2) {
                    newx = break2 - 1;
                } // don't overshoot on left edge
                else if (newx <= break1) {
                    newx = break1 + 1;
                }
            } else {
                // already on the last line
                if (row == eq.breaks.size() - 1) {
                    return false;
                }

                // ADJUST TO NEW ROW!!!
                newx += (Math.abs(((Integer) eq.breaks.elementAt(row + 1)).intValue()) - Math.
                        abs(((Integer) eq.breaks.elementAt(row)).intValue()));
                // The shift above is the width of the current line. The indent is then corrected
                // as in moveUp, when only one of the two lines is indented.
                if (((Integer) eq.breaks.elementAt(row + 1)).intValue() > 0
                        && ((Integer) eq.breaks.elementAt(row)).intValue() 
                        < 0) {

                    newx -= eq.indent;
                } else if (((Integer) eq.breaks.elementAt(row + 1)).intValue()
                        < 0
                        && ((Integer) eq.breaks.elementAt(row)).intValue() > 0) {

                    newx += eq.indent;
                }

                int break1 = Math.abs(((Integer) eq.breaks.elementAt(row + 1)).intValue()) - getLinebreakTweak(row + 1);
                int break2 = 0;
                if (row < eq.breaks.size() - 2) {
                    break2 = Math.abs(((Integer) eq.breaks.elementAt(row + 2)).
                            intValue()) - getLinebreakTweak(row+2);
                } else {
                    break2 = eq.root.getWidth();
                }

                if (break1 == break2) {
                    setNewlineIndex(row + 1);
                    return true;
                } // don't overshoot on right edge
                else if (newx >= break2) {
                    newx = break2 - 1;
                } // don't overshoot on left edge
                else if (newx <= break1) {
                    newx = break1 + 1;
                }
            }

            if (dbg) {
                System.out.println(
                        "In linebreaking case, moveDown goes to the next line");
            }

            return move(newx, newy, eq.root);
        }
    }

    /**
     * Returns the box reached by moving down from b, using the same upward search and top-level
     * cut-off as getUpperNeighbor.
     */
    private Box getLowerNeighbor(Box b) {

        Box parent = b.getParent();
        String pclass = parent.getClass().getName();
        int id = b.getBoxID();

        // Just in case you tried to move down from the root
        // - prevents null pointer exception
        if (parent.getParent() == null
                || parent.getParent().getParent() == null) {
            if (dbg) {
                System.out.println("gln thinks its at the top -- returning null");
            }
            return null;
        }

        // numerator of a frac
        // or base of an under
        // or inside an action element with a detailed view
        // or base of msubsup
        // or base of munderover

        if ((parent instanceof MFrac && id == 0)
                || (parent instanceof MUnder && id == 0)
                || (parent instanceof MAction && id == 0
                && ((MAction) parent).type
                == 2
                && ((MAction) parent).getEditMode())
                || (pclass.equals("welmefen.schema.MSubsup") && id == 0)
                || (pclass.equals("welmefen.schema.MUnderover") && id == 0)) {
            return parent.getChild(1);
        } // index of an mroot goes down to the base
        else if ((pclass.equals("welmefen.schema.MRoot")
                && id == 1)) {
            return parent.getChild(0);
        } // over of mover
        else if (parent instanceof MOver && id == 2
                || // over of munderover element
                pclass.equals("welmefen.schema.MUnderover") && id == 2) {
            return parent.getChild(0);
        } // supscript of msubsup
        else if (pclass.equals("welmefen.schema.MSubsup") && id == 2) {
            return parent.getChild(1);
        } // special case for hitting down when an MTd is sitting in front of you
        else if (parent instanceof MTd) {
            return moveMtdDown(b);
        } //end else if
        else if (parent instanceof MMultiscripts) {
            // nothing below the base
            if (id == 0) {
                return null;
            } // nothing below a subscript
            else if (id % 2 == 1) {
                return null;
            }

            Box nb = parent.getChild(id - 1);

            if (nb.getClass().getName().equals("welmefen.schema.Box")) {
                return null;
            }
            return nb;
        }

        return getLowerNeighbor(parent);
    }

    /**
     * Move to beginning of current row
     */
    public void moveHome() {
        moveHome(false);
    }

    /**
     * Without line breaks, goes to the start of the equation. With breaks, goes to the start of
     * the current display line; with selecting true it highlights from there to the cursor
     * instead. It does nothing when the cursor is on a '\n' line break.
     */
    public void moveHome(boolean selecting) {
        if (eq.haveSelection) {
            eq.root.clearSelection();
        }
        if (eq.breaks.size() == 0) {
            if (dbg) {
                System.out.println(
                        "In non-linebreaking case, moveHome goes to the start of equation");
            }

            moveEquationHome(selecting);
            return;
        }

        if (BoxUtilities.getLinebreakChar(box) == '\n') {
            return;
        }

        int lspace = 0;
        if (isNewline(box)) {
            Box next = (Box) box.getNextSibling(false);
            if (next != null && next instanceof MO) {
                lspace = ((MO) next).getLSpace();
            }
        } else if (box instanceof MO) {
            if (isNewline((Box) box.getPreviousSibling(false))) {
                lspace = ((MO) box).getLSpace();
            }
        }

        int newx = 0;
        int newy = eq.root.getHeight() / 2;


        // The line start is the last break at or before the box. On the first line it stays 0.
        for (int j = eq.breaks.size() - 1; j >= 0; j--) {
            int thebreak =
                    Math.abs(((Integer) eq.breaks.elementAt(j)).intValue());
            if (box.absleft + lspace >= thebreak) {
                newx = thebreak;
                break;
            }
        }
        if (selecting) {
            if (dbg) {
                System.out.println(
                        "In linebreaking case, moveHome select from current cursor location to the start of current line");
            }

            if (atBegin) {
                eq.highlightRect(newx, box.absleft, 0, box.abstop + box.height);
            } else {
                eq.highlightRect(newx, box.absleft + box.width, 0, box.abstop + box.height);
            }
        } else {
            if (dbg) {
                System.out.println(
                        "In linebreaking case, moveHome goes to the start of current line");
            }

            move(newx, newy, eq.root);
        }

    }

    /**
     * Move to end of current row
     */
    public void moveEnd() {
        moveEnd(false);
    }

    /**
     * Without line breaks, goes to the end of the equation. With breaks, goes to the end of the
     * current display line, or highlights up to it when selecting.
     */
    public void moveEnd(boolean selecting) {
        if (eq.haveSelection) {
            eq.root.clearSelection();
        }

        if (eq.breaks.size() == 0) {
            if (dbg) {
                System.out.println(
                        "In non-linebreaking case, moveEnd goes to the end of equation");
            }

            moveEquationEnd(selecting);
            return;
        }

        int newx = 0;
        int newy = eq.root.getHeight() / 2;

        // special case to handle moving from start box to the end when
        // the start box is a newline character itself ...
        if (BoxUtilities.getLinebreakChar(box) == '\n') {
            Vector newlineV = findNewline();
            int ni = 0;

            // figure out which newline we're at
            for (int j = 0; j < newlineV.size(); j++) {
                if ((Box) newlineV.elementAt(j) == box) {
                    ni = j;
                }
            }

            // on the last newline, go to the end of the equation
            if (ni == newlineV.size() - 1) {
                moveEquationEnd(selecting);
                return;
            }

            // otherwise go up to the next newline
            Box next = (Box) newlineV.elementAt(ni + 1);
            if (box.absleft == next.absleft) {
                return;
            }

            if (selecting) {
                eq.highlightRect(box.absleft, next.absleft, 0, box.abstop + box.height);
            } else {
                // the cursor shouldn't be allowed on the other side of the newline
                setBox(next);
                // setBox puts the cursor at the end of the newline, and moveLeftBetweenBox then
                // moves it to the end of the box before.
                moveLeftBetweenBox();
            }
            return;
        }

        int lspace = 0;
        if (isNewline(box)) {
            Box next = (Box) box.getNextSibling(false);
            if (next != null && next instanceof MO) {
                lspace = ((MO) next).getLSpace();
            }
        } else if (box instanceof MO) {
            if (isNewline((Box) box.getPreviousSibling(false))) {
                lspace = ((MO) box).getLSpace();
            }
        }
        // find topmost break that is < x
        for (int j = eq.breaks.size() - 1; j >= 0; j--) {
            int thebreak =
                    Math.abs(((Integer) eq.breaks.elementAt(j)).intValue());
            if (box.absleft + lspace >= thebreak) {
                // The last line ends one pixel short of the root width. Other lines end one pixel
                // before the next break, less the left space of the operator that follows that
                // newline.
                if (j == eq.breaks.size() - 1) {
                    newx = eq.root.getWidth() - 1;
                } else {
                    newx = Math.abs(((Integer) eq.breaks.elementAt(j + 1)).
                            intValue()) - getLinebreakTweak(j+1) - 1;
                }
                break;
            }
            // This is reached only when no break lies at or before the box, that is on the first
            // line, which ends before break 0.
            if (j == 0) {
                newx = Math.abs(((Integer) eq.breaks.elementAt(0)).intValue()) - getLinebreakTweak(j) - 1;
            }
        }


        if (selecting) {
            if (dbg) {
                System.out.println(
                        "In linebreaking case, moveEnd select from current cursor location to the end of current line");
            }

            if (atBegin) {
                eq.highlightRect(box.absleft, newx, 0, box.abstop + box.height);
            } else {
                eq.highlightRect(box.absleft + box.width, newx, 0, box.abstop + box.height);
            }

        } else {
            if (dbg) {
                System.out.println(
                        "In linebreaking case, moveEnd goes to the end of current line");
            }

            move(newx, newy, eq.root);
        }
    }

    /**
     * Move to beginning of equation
     */
    public void moveEquationHome() {
        moveEquationHome(false);
    }

    /**
     * Puts the cursor at the start of the first child of the equation's first MRow. That row is
     * found by following first children down from the root's first child. With selecting true, it
     * highlights from there to the cursor instead. A phantom the cursor started in is hidden once
     * the cursor is no longer inside it.
     */
    public void moveEquationHome(boolean selecting) {
        Box origBox = box;
        Box t = origBox;

        // The phantom is found before the move, because box changes below.
        while (!(t instanceof MPhantom) && t.getParent() != null) {
            t = t.getParent();
        }

        Box mrow = eq.root.getChild(0);

        while (mrow != null
                && !mrow.getClass().getName().equals("welmefen.schema.MRow")) {
            mrow = mrow.getChild(0);
        }

        if (mrow.getNumChildren() > 0) {
            mrow = mrow.getChild(0);
        }

        if (selecting) {
            if (atBegin) {
                eq.highlightRect(mrow.absleft,
                    origBox.absleft,
                    mrow.abstop,
                    origBox.abstop + origBox.height);
            } else {
                eq.highlightRect(mrow.absleft,
                    origBox.absleft + origBox.width,
                    mrow.abstop,
                    origBox.abstop + origBox.height);
            }
        } else {
            setBox(mrow, 0);
        }

        if (t instanceof MPhantom
                && !BoxUtilities.hasChildInTree(t, box)) {
            ((MPhantom) t).setEditMode(false);
        }

    }

    /**
     * Moves to the end of the equation
     */
    public void moveEquationEnd() {
        moveEquationEnd(false);
    }

    public void moveEquationEnd(boolean selecting) {
        Box origBox = box;
        Box t = origBox;

        while (!(t instanceof MPhantom) && t.getParent() != null) {
            t = t.getParent();
        }

        Box mrow = eq.root.getChild(0);

        while (!mrow.getClass().getName().equals("welmefen.schema.MRow")) {
            mrow = mrow.getChild(0);
        }

        if (mrow.getNumChildren() > 0) {
            mrow = mrow.getChild(mrow.getNumChildren() - 1);
        }

        if (selecting) {
            if (atBegin) {
                eq.highlightRect(origBox.absleft,
                    mrow.absleft + mrow.width,
                    0,
                    mrow.abstop + mrow.height);
            } else {
                eq.highlightRect(origBox.absleft + origBox.width,
                    mrow.absleft + mrow.width,
                    0,
                    mrow.abstop + mrow.height);
            }
        } else {
            setBox(mrow);
        }

        if (t instanceof MPhantom
                && !BoxUtilities.hasChildInTree(t, box)) {
            ((MPhantom) t).setEditMode(false);
        }

    }

    public void tunnel() {
        tunnel(false);
    }

    /**
     * Descends through first children, or last children with goingLeft, until a box has type bit 1
     * or bit 2 set, or has no children.
     */
    public void tunnel(boolean goingLeft) {

        if (dbg) {
            System.out.println("tunnel() into " + box);
        }
        if ((box.type & 2) == 0
                && (box.type & 1) == 0
                && box.children.size() > 0) {
            if (goingLeft) {
                setBox(box.getChild(box.children.size() - 1));
            } else {
                setBox(box.getChild(0));
            }
            tunnel(goingLeft);
        } else {
            checkTextMode();
        }
    }

    /**
     * Given a box directly inside a cell, returns the cell above in the same column. For a label
     * of an MLabeledTr, it returns the label of the nearest labeled row above. It returns null on
     * the top row or when no such label exists.
     */
    public Box moveMtdUp(Box upperLeft) {
        if (dbg) {
            System.out.println("entering moveMtdUp");
        }

        MTd mtdUpLeft = (MTd) upperLeft.getParent();
        MTable upperTable = (MTable) mtdUpLeft.getParent().getParent();

        if (mtdUpLeft.getParent() instanceof MLabeledTr
                && mtdUpLeft.getBoxID() == 0) {
            // label case
            return getUpperLabel(mtdUpLeft);
        } // general case
        else {
            int i1 = mtdUpLeft.getRowIndex();
            int i2 = mtdUpLeft.getColumnIndex();

            if (i1 > 0) {
                return upperTable.getCellAt(i1 - 1, i2);
            } else {
                return null;
            }
        }
    }

    public Box moveMtdDown(Box lowerRight) {
        if (dbg) {
            System.out.println("entering moveMtdDown");
        }

        MTd mtdDownRight = (MTd) lowerRight.getParent();
        MTable lowerTable = (MTable) mtdDownRight.getParent().getParent();


        if (mtdDownRight.getParent() instanceof MLabeledTr
                && mtdDownRight.getBoxID() == 0) {
            // label case
            return getLowerLabel(mtdDownRight);
        } // general case
        else {
            // The row below a spanning cell is rowIndex + rowspan, so row 1 with rowspan 2 gives
            // row 3. Past the last row the result is null.
            int i = mtdDownRight.getRowIndex() + mtdDownRight.getCellRspan();

            if (i < lowerTable.getNumChildren()) {
                return lowerTable.getCellAt(mtdDownRight.getRowIndex()
                        + mtdDownRight.getCellRspan(), mtdDownRight.
                        getColumnIndex());
            } else {
                return null;
            }
        }
    }

    private Box getUpperLabel(MTd upperLeftLabel) {
        int i = upperLeftLabel.getRowIndex();
        Box mTable = upperLeftLabel.getParent().getParent();
        Box upperLabel = null;

        for (int j = i - 1; j >= 0; j--) {
            if (mTable.getChild(j) instanceof MLabeledTr) {
                upperLabel = mTable.getChild(j).getChild(0);
                break;
            }
        }

        return upperLabel;
    }

    private Box getLowerLabel(MTd bottomLeftLabel) {
        int i = bottomLeftLabel.getRowIndex();
        Box mTable = bottomLeftLabel.getParent().getParent();
        Box lowerLabel = null;

        for (int j = i + 1; j < mTable.getNumChildren(); j++) {
            if (mTable.getChild(j) instanceof MLabeledTr) {
                lowerLabel = mTable.getChild(j).getChild(0);
                break;
            }
        }

        return lowerLabel;
    }

    /**
     * Deletes the selection if there is one. Otherwise it deletes the character before the cursor
     * or a whole single-character leaf; for a container it only selects it, so the next press
     * deletes it. It returns false when atBegin is set, and never deletes into the previous box.
     */
    public boolean backSpace() {

        if (dbg) {
            System.out.println("\nbackSpace cursor starts on box " + box
                    + " at_begin="
                    + atBegin + " in_box=" + posInBox);
        }
        // cut selected if there is a selection
        Box result = eq.root.cutSelected();
        if (dbg)
            System.out.println("backspace got "+result+" from cutSelected()");

        if (result == null) // if there is no selection
        {
            if (atBegin)// if you are at the beginning
            {
                return false;
            } // if the box holds more than one character
            else if (box.getDataLength() > 1) {
                if (dbg) {
                    System.out.println("pre del In position " + posInBox + " of "
                            + box.getDataLength() + ", in a box: " + box.getClass().getName());
                }

                if (posInBox < 1) {
                    return false;
                }

                if ((box instanceof MText)
                        && posInBox == box.getDataLength()) {
                    ((MText) box).setTextMode(true);
                }// end if
                box.removeData(posInBox - 1);

                posInBox--;

                if (dbg) {
                    System.out.println("post del In position " + posInBox + " of "
                            + box.getDataLength() + ", in a box: " + box.getClass().getName());
                }

                // At position 0 the cursor moves on to the end of the previous box.
                if (posInBox == 0) {
                    moveLeft();
                }

                return true;
            } // a container box is highlighted instead of deleted
            else if (box.getNumChildren() > 0) {
                // highlight it
                highlight(box);
                eq.redraw();
                eq.repaint();
                return true;
            } // otherwise remove the whole box
            else {
                // A single character or an empty leaf is removed together with its box.
                return deleteBox();
            } // end else
        }
        else
            return deleteBox(result);
    }

    /**
     * Deletes the selection if there is one. Otherwise it deletes the character after the cursor,
     * selects a container the cursor is in front of, or works on the next sibling. It returns
     * false at the end of the last child.
     */
    public boolean delete() {
        if (dbg) {
            System.out.println("\ndelete cursor starts on box " + box + " at_begin="
                    + atBegin + " in_box=" + posInBox);
        }
        // cut selected if there is a selection
        Box result = eq.root.cutSelected();
        if (result == null) // if there is no selection
        {
            if (box.getNumChildren() > 0 && atBegin) // if you are at the beginning
            {
                // highlight it
                highlight(box);
                eq.redraw();
                eq.repaint();
                
                return true;
            }

            // if there is data after the cursor
            if (box != null && posInBox < box.getDataLength()) {
                // When the character after the one at the cursor is a combining mark, that mark is
                // removed first. The base character goes with the next press.
                if (BoxUtilities.isCombining(
                        box.getData(posInBox + 1))) {
                    box.removeData(posInBox + 1);
                } else {

                    box.removeData(posInBox);
                }

                if (dbg) {
                    System.out.println("deleted datum b.dl="+box.getDataLength()+
                            " in_box="+posInBox+" box="+box+" b.nc="+box.getNumChildren());
                }


                // delete empty box
                if (box.getDataLength() == 0 && posInBox == 0
                        && box.getNumChildren() == 0) {
                    if (dbg) {
                        System.out.println("and then removing box");
                    }

                    boolean ok = deleteBox();
                    if (!ok) {
                        return ok;
                    }

                    posInBox = 0;
                }

                if (dbg) {
                    System.out.println("returning after datum delete");
                }
                
                return true;
            }
            else // find next sibling
            if (box.getBoxID() < box.getParent().getNumChildren() - 1) {
                Box nextBox = box.getParent().getChild(box.getBoxID() + 1);
                if (dbg) {
                    System.out.println("next box delete:" + nextBox);
                }
                if (nextBox.getNumChildren() > 0) {
                    // highlight nextSibling
                    highlight(nextBox);
                    eq.redraw();
                    eq.repaint();
                    return true;
                }
                else {
                    if (dbg) {
                        System.out.println("moveRight and backSpace");
                    }

                    // A following leaf is deleted by stepping into it and backspacing, since
                    // moveRight lands after its first character.
                    moveRight();
                    int tmp = posInBox;
                    boolean ok = backSpace();

                    // exiting a MSub or MSuper where there
                    // was previously an operator
                    if (ok && tmp == 2) {
                        setPositionInBox(0);
                        moveLeft();
                    }

                    return ok;
                } // end else
            } // if there is no next sibling
            else {
                return false;
            } // end else
        } // end if nothing selected

        return deleteBox(result);
    }

    public boolean deleteBox() {
        return deleteBox(null);
    }

    /**
     * Removes result, or the current box when result is null, and places the cursor. It prefers a
     * placeholder template if one was inserted, then the saved cell of a nested table, then the
     * end of the previous sibling, then the slot at the same index, and finally the parent. It
     * returns false only when there is no current box or that box has no parent.
     */
    public boolean deleteBox(Box result) {
        if (result == null) {
            if (box == null || box.getParent() == null) {
                return false;
            }

            result = box.getParent().removeChildAt(
                    box.getBoxID());
        }

        eq.removeAllTemplates(result);
        Box newCursorBox = eq.insertNecessaryTemplates(result);

        // remove a newline left at the very beginning
        if (result.getParent() != null
                && result.getBoxID() == 0
                && isNewline(result.getParent().getChild(0))) {
            result.getParent().removeChildAt(0);
        }

        // if no placeholders
        if (newCursorBox == null) {
            // if it is a table and it is now only descendant of a table
            if ((result instanceof MTable)
                    && (result.getParent() instanceof MTable)) {
                Box parent = result.getParent();

                int i = ((MTable) result).savedCursorTop;
                int j = ((MTable) result).savedCursorLeft;

                cutLastRow = false;
                cutLastCol = false;

                // bring in the cell if it is bigger than table
                if (i > parent.getNumChildren() - 1) {
                    // Clamp the saved cell to the shrunken table and record the clamping. Example:
                    // a saved row 5 in a 3-row table becomes row 2 and sets cutLastRow.
                    i = parent.getNumChildren() - 1;
                    cutLastRow = true;
                }

                if (j > parent.getChild(i).getNumChildren() - 1) {
                    j = parent.getChild(i).getNumChildren() - 1;
                    cutLastCol = true;
                }

                // The cursor goes to the first child of that cell.
                newCursorBox = parent.getChild(i).getChild(j).getChild(0);
            } // get the previous sibling of the deleted element
            else {
                newCursorBox = result.getParent().getChild(result.box_id - 1);
                atBegin = false;
            }
        }

        // if deleting slot
        if (newCursorBox == null) {
            newCursorBox = result.getParent().getChild(result.box_id);
        }

        // fall back to the parent
        if (newCursorBox == null) {
            newCursorBox = result.getParent();
        }

        setBox(newCursorBox);

        // Adjacent boxes are merged only after the cursor has been placed.
        eq.mergeBoxes();

        // If the removed box was first, the cursor sits at the start.
        if (result.box_id == 0) {
            posInBox = 0;
            atBegin = true;
        }

        if (eq.haveSelection) {
            eq.root.clearSelection();
        }

        return true;
    }

    /**
     * Adds b and all its displayed children to the selection and widens the selection ends. An
     * MAction of type 2 that is not in edit mode passes the highlight to its active child only.
     */
    public void highlight(Box b) {
        int nl = b.absleft;
        int nr = nl + b.getWidth();


        // highlight the entire box
        eq.haveSelection = true;
        b.setReverseVideo(true);

        // If it's an MAction, only highlight the active child
        if (b instanceof MAction
                && ((MAction) b).type == 2
                && !((MAction) b).getEditMode()) {
            highlight(((MAction) b).getActiveChild());
        } else {
            // recurse over all children
            for (int i = 0; i < b.getNumDisplayChildren(); i++) {
                highlight(b.getChild(i));
            }
        }

        // fix the left and right edges of the selection.
        if (eq.leftmostSelection == null || nl <= eq.leftmostSelection.absleft) {
            // Children are handled before these checks, and the comparisons include equality. On a
            // shared edge, the enclosing box therefore becomes the selection end, not its child.
            eq.leftmostSelection = b;
        }

        if (eq.rightmostSelection == null || nr >= eq.rightmostSelection.absleft + eq.rightmostSelection.getWidth()) {
            eq.rightmostSelection = b;
        }

    }

    /**
     * Returns the smallest rectangle covering both boxes.
     */
    private Rectangle findRect(Box box1, Box box2) {
        int x1, x2, y1, y2;
        if (box1.absleft < box2.absleft) {
            x1 = box1.absleft;
        } else {
            x1 = box2.absleft;
        }

        if (box1.absleft + box1.width > box2.absleft + box2.width) {
            x2 = box1.absleft + box1.width;
        } else {
            x2 = box2.absleft + box2.width;
        }

        if (box1.abstop < box2.abstop) {
            y1 = box1.abstop;
        } else {
            y1 = box2.abstop;
        }

        if (box1.abstop + box1.height > box2.abstop + box2.height) {
            y2 = box1.abstop + box1.height;
        } else {
            y2 = box2.abstop + box2.height;
        }

        return new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * Remove a box at the edge of the current selection from the selection.
     */
    protected void unHighlight(Box b) {
        // Removing b from either end moves that end to b's neighbour. Removing the only selected
        // box ends the selection.
        if (b == eq.root) {
            b.clearSelection();
            return;
        }
        if (eq.leftmostSelection == eq.rightmostSelection && b == eq.leftmostSelection) {
            clearSelection(b);
            eq.haveSelection = false;
            eq.leftmostSelection = null;
            eq.rightmostSelection = null;
        } else if (b == eq.leftmostSelection) {
            clearSelection(b);
            eq.leftmostSelection = b.getParent().getChild(b.getBoxID() + 1);
        } else if (b == eq.rightmostSelection) {
            clearSelection(b);
            eq.rightmostSelection = b.getParent().getChild(b.getBoxID() - 1);
        }
    }

    private void clearSelection(Box b) {

        if (b.isReverseVideo()) {
            b.setReverseVideo(false);
        }

        for (int i = 0; i < b.getNumDisplayChildren(); i++) {
            clearSelection(b.getChild(i));
        }

    }

    public boolean cutLastRow() {
        return cutLastRow;
    }

    public boolean cutLastCol() {
        return cutLastCol;
    }

    public synchronized void paint(Graphics g) {
        paint(g, false);
    }

    /**
     * Draw the cursor.
     *
     * @param gr   Graphics context to use for drawing.
     */
    public synchronized void paint(Graphics gr, boolean blinkingRequest) {
        // privilege Highlight selection over edit cursor.
        if (eq.haveSelection) {
            // While a selection exists, the highlight is shown instead of the cursor.
            return;
        }


        if (dbg) {
            System.out.println("\n--------");
            System.out.println(
                    "painting cursor box=" + box + "  fromBlinker=" + blinkingRequest);
            System.out.println("at_begin=" + atBegin);
            System.out.println("eq="+eq);
        }


        if (dbg) {
            System.out.println(
                    "box=" + box + " previous=" + box.getPreviousSibling(false)
                    + " next=" + box.getNextSibling(false));
            System.out.println("number of breaks: " + eq.breaks.size());
            for (int i = 0; i < eq.breaks.size(); i++) {
                System.out.println("break " + (i + 1) + " :" + eq.breaks.elementAt(i));
            }
        }

        // horizontal offset of the cursor within the box
        int offsetForMO = 0;
        int w = box.getWidth();
        Box parent = box.getParent();
        int l = box.absleft;
        int ofx = eq.canvas_xoff + eq.padding;
        int ofy = eq.canvas_yoff + eq.padding;
        int clip_x = -1;
        // Each display line is drawn one root height plus 5 pixels below the previous one.
        int lineHeight = eq.root.getHeight() + 5;
        int foundBreak = 0;
        // cleared once the box lies beyond the first line break
        boolean onFirstLine = true;

        if (eq.breaks.size() > 0
                && isNewline(box)) {
            Vector newlineV = findNewline();
            int ni = 0;

            // figure out which newline we're at
            for (int j = 0; j < newlineV.size(); j++) {
                if ((Box) newlineV.elementAt(j) == box) {
                    ni = j;
                }
            }

            // breaks[ni] is the break that belongs to this newline. ofx shifts layout x so that
            // the break lands at the line start, plus eq.indent for a positive, indented break.
            Integer basis = (Integer) eq.breaks.elementAt(ni);
            int value = Math.abs(basis.intValue());

            int _ofx = 0;
            if (basis.intValue() > 0) {
                _ofx = eq.indent;
            }

            ofx = eq.canvas_xoff + eq.padding + _ofx - value;
            // The newline is drawn on the line after it, so newline 0 is on line 1.
            ofy += (ni + 1) * lineHeight;
            if (ni == newlineV.size() - 1) {
                // 100000 stands for no right clip on the last line.
                clip_x = 100000;
            } else {
                basis = (Integer) eq.breaks.elementAt(ni + 1);
                clip_x = Math.abs(basis.intValue());
            }
            onFirstLine = false;
        } else {
            int ni = 0;
            // Each break at or before the box, or inside it, moves the drawing one line down and
            // resets ofx. The loop stops at the first break past the box, and that break becomes
            // clip_x, the right end of the box's line. If every break matched, clip_x ends up as
            // 100000, meaning no clipping.
            foundBreak = 1;
            // find the line the box is on
            while (ni < eq.breaks.size() && foundBreak != 0) {
                Integer basis = (Integer) eq.breaks.elementAt(ni);
                int value = 0;
                int _ofx = 0;
                if (basis.intValue() < 0) {
                    value = -basis.intValue();
                } // linebreak without indent
                else {
                    value = basis.intValue();
                    _ofx = eq.indent;
                } // linebreak with indent
                if (foundBreak != 0) {
                    clip_x = value;
                    foundBreak = 0;
                }

                if (dbg) {
                    System.out.println(
                            "looking at break[" + ni + "]=" + value + " absleft=" + l);
                }
                int lspace = 0;
                if (parent != null && box.getBoxID() < parent.getNumChildren() - 1) {
                    Box next = parent.getChild(box.getBoxID() + 1);
                    if (next instanceof MO) {
                        lspace = ((MO) next).getLSpace();
                    }
                }
                if (box instanceof MO && lspace == 0) {
                    lspace = ((MO) box).getLSpace();
                }

                // A box that straddles the break counts as being on the later line.
                if (value <= l + lspace || value < l + w) {
                    foundBreak = 1;
                    ofx = eq.canvas_xoff + eq.padding + _ofx - value;
                    ofy += lineHeight;
                }

                ni++;
            }

            if (foundBreak == 1) {
                clip_x = 100000;
            }

            if ((eq.breaks.size() == 1 && foundBreak != 0) || ni > 1) {
                onFirstLine = false;
            }

        }
        // draw cursor on appropriate location on box
        if (box instanceof MI || box instanceof MN) {
            // Inside an identifier or number, the cursor sits after posInBox characters. Other
            // boxes offer only their left or right edge.
            offsetForMO = box.getDataWidth(posInBox);
        } else if (atBegin == false) {
            offsetForMO = w;
        } else {
            offsetForMO = 0;
        }


        // cursor height follows the box or its parent
        int t;
        int h;
        // Some boxes use their own height. The others use the parent's height, so the cursor spans
        // the whole row.
        if (box.kind == 4
                || box instanceof MFrac || box instanceof MTr) {
            h = box.getHeight();
            t = box.abstop;
        } else {
            if (parent instanceof MFrac
                    && box.getSyntaxInfo() != null) {
                h = box.getHeight();
                t = box.abstop;
            } else {
                h = parent.getHeight();
                t = parent.abstop;
            }
        }
        // HACK -> cursor height on empty boxes
        if (h < 1) {
            // A box without height gets x-height + 2 pixels, drawn upward from its top.
            h = box.getXHeight() + 2;
            t -= h;
        }

        Rectangle cursorLocation = new Rectangle(
                l + offsetForMO + ofx - 1,
                t + ofy,
                2,
                h);

        // if the cursor location didn't change, don't waste time calling listeners
        if (clListeners != null
                && clListeners.size() > 0
                && !cursorLocation.equals(cursorLoc)) {
            synchronized (clListeners) {
                // Each listener gets its own event.
                for (int i = 0; i < clListeners.size(); i++) {
                    ((CursorLocationListener) clListeners.elementAt(i)).cursorLocationChanged(
                            new CursorLocationEvent(this, cursorLocation));
                }
            }
        }

        cursorLoc = cursorLocation;

        if (dbg) {
            System.out.println(
                    "absleft=" + l + " in_offset=" + offsetForMO + " ofx=" + ofx);
            System.out.println(
                    "drawing cursor at" + (l + offsetForMO + ofx) + ", " + (t + ofy)
                    + ", " + (l + offsetForMO + ofx) + ", " + (t + h + ofy));
        }

        if (blink) {
            gr.setColor(Color.lightGray);
        } else {
            gr.setColor(pickGoodColor());
        }

        // These are the bounds of the bar plus its caps: 3 pixels left, 2 right, and 1 above and
        // below. They are kept so that repaint(boolean) can invalidate just this area.
        cursX1 = l + offsetForMO + ofx - 3;
        cursY1 = t + ofy - 1;
        cursX2 = l + offsetForMO + ofx + 2;
        cursY2 = t + h + ofy + 1;
        // These are for the dirty-rect optimization:
        barX1 = barY1 = barX2 = barY2 = 0;

        gr.drawLine(l + offsetForMO + ofx - 1, t + ofy, 
                l + offsetForMO + ofx - 1, t + h + ofy); // cursor
        gr.drawLine(l + offsetForMO + ofx, t + ofy, 
                l + offsetForMO + ofx, t + h + ofy);

        if (box instanceof MText
                && ((MText) box).isTextMode()) {
            gr.drawLine(l + offsetForMO + ofx - 3, t + ofy,
                    l + offsetForMO + ofx + 2, t + ofy); // top cap
            gr.drawLine(l + offsetForMO + ofx - 3, t + ofy - 1,
                    l + offsetForMO + ofx + 2, t + ofy - 1); // top cap (2pix)

            gr.drawLine(l + offsetForMO + ofx - 3, t + h + ofy,
                    l + offsetForMO + ofx + 2, t + h + ofy); //bottom cap
            gr.drawLine(l + offsetForMO + ofx - 3, t + h + ofy + 1,
                    l + offsetForMO + ofx + 2, t + h + ofy + 1); //bottom cap(2pix)
        } else if ((box.kind == 1
                    && posInBox < box.getDataLength() 
                    && posInBox > 0) 
                || (box.kind == 2
                    && posInBox < box.getDataLength() 
                    && posInBox > 0)) {
            // A token with the cursor strictly inside is underlined across its whole width. The
            // bar fields record the underline for repaint(boolean).
            barX1 = l + ofx;
            barY1 = t + h + ofy;
            barX2 = l + w + ofx;
            barY2 = t + h + ofy + 1;
            gr.drawLine(l + ofx, t + h + ofy, 
                    l + w + ofx, t + h + ofy); // underline
            gr.drawLine(l + ofx, t + h + ofy + 1, 
                    l + w + ofx, t + h + ofy + 1); // underline

        }

        // draw outline around the parent box
        if (parent != null
                && parent.getSyntaxInfo() == null
                && !blinkingRequest) {
            if (dbg) {
                System.out.println(
                        "\n***********************");
                System.out.println(
                        "drawing outline for " + box);
                System.out.println(
                        "Its parent is " + parent);
                System.out.println(
                        "Its EEquation is " + eq);
            }

            // The outline is drawn in XOR mode, where painting it twice erases it. Blink repaints,
            // with blinkingRequest true, therefore leave the outline alone.
            gr.setXORMode(Color.lightGray);
            gr.setColor(Color.white);

            int pX = parent.absleft + ofx;
            int pY = parent.abstop + ofy;
            int offset = 0;
            boolean needOffset = false;
            for (int i = 0; i < eq.breaks.size(); i++) {
                Integer basis = (Integer) eq.breaks.elementAt(i);
                int value = Math.abs(basis.intValue());

                if (parent.absleft < value
                        && parent.absleft + parent.getWidth() >= value) {
                    needOffset = true;
                    break;
                }
            }
            // A parent that crosses a break, seen from a later line, has its outline extended to x
            // = -1, since pX - offset = pX - (pX + 1).
            if (!onFirstLine && needOffset == true && pX > 0) {
                offset = pX + 1;
            }

            // If my parent is too big to fit the current linebreak, truncate.
            if (parent.absleft + parent.getWidth()
                    > clip_x) {
                int adjusted_width = 0;

                adjusted_width = clip_x - parent.absleft;
                // draw a rectangle with adjusted width (end clipped)
                gr.drawRect(pX - offset, pY, adjusted_width + offset,
                        parent.getHeight());
                // draw a line to show the clipping point.
                gr.drawLine(pX + adjusted_width, pY,
                        pX + adjusted_width, pY + parent.getHeight());
            } else {
                gr.drawRect(pX - offset, pY,
                        parent.getWidth() + offset, parent.getHeight());
            }
        }

        return;
    }

    private Color pickGoodColor() {
        // Cursor colour: dark gray without focus, otherwise red. A strongly red foreground or
        // background (R > 200, G and B < 100) changes it to blue, or to green when the other
        // colour is strongly blue.
        Color b = box.getBG();
        Color f = box.getFG();
        
        if(!focus)
            return Color.darkGray;
        
        if (b != null && f != null) {
            int r1 = b.getRed();
            int r2 = f.getRed();
            int g1 = b.getGreen();
            int g2 = f.getGreen();
            int b1 = b.getBlue();
            int b2 = f.getBlue();

            //defaults
            int red1 = 0;
            int blue1 = 0;
            int red2 = 0;
            int blue2 = 0;

            //if <fg> is red
            if (r2 > 200 && g2 < 100 && b2 < 100) {
                red2 = 2;
            } //if <fg> is blue
            if (b2 > 200 && r2 < 100 && g2 < 100) {
                blue2 = 2;
            } //if <bg> is red
            if (r1 > 200 && g1 < 100 && b1 < 100) {
                red1 = 2;
            } //if <bg> is blue
            if (b1 > 200 && r1 < 100 && g1 < 100) {
                blue1 = 2;
            }

            if (red1 == 2) {
                if (blue2 == 2) {
                    return Color.green;
                } else {
                    return Color.blue;
                }
            } else if (red2 == 2) {
                if (blue1 == 2) {
                    return Color.green;
                } else {
                    return Color.blue;
                }
            } else {
                return Color.red;
            }
        } else {
            return Color.red;
        }
    }

    public void lostFocus() {
        focus = false;
    }

    public void gotFocus() {
        focus = true;
    }

    public String toString() {
        String ret = box.makeHead();

        if (!box.isEmptyElement()) {
            ret += box.makeTail();
        }

        return ret;
    }

    /**
     * Keeps the equation's text mode in line with the cursor box: 2 plus the current template for
     * a Template, 1 otherwise. An MText is set to off at its start, and to on inside the text or
     * after its only character. At the end of longer text the mode is left as it is. That is what
     * lets moveLeft and moveRight spend one key press switching it.
     */
    private void checkTextMode() {
        if (eq != null) {
            // Template
            if (box instanceof Template) {
                eq.setTextMode(2);
                eq.setCurrentTemplate((Template) box);
            } else {
                eq.setTextMode(1);
            }

            // MText
            if (box instanceof MText) {
                // if at beginning of MText and if there is data
                if (posInBox == 0 && box.getDataLength() > 0) {
                    ((MText) box).setTextMode(false);
                } // if inside the MText
                else if ((posInBox < box.getDataLength())
                        || // or after its only character
                        (box.getDataLength() == 1 && posInBox == 1)) {
                    ((MText) box).setTextMode(true);
                }
            }
        }

    }

    /**
     * Adjusts the cursor after it has been put on a slot of an MSup, MOver, MSub, MUnder, MSubsup,
     * MUnderover, MSqrt, MRoot or MFrac. It returns true when it has already moved the cursor by
     * leaving the layout, and then the caller must not descend any further. Otherwise it returns
     * false, possibly after switching to a sibling slot. goingLeft tells which side the cursor
     * arrived from, and it decides every correction below.
     */
    private boolean checkPlaceHolder(boolean goingLeft) {
        int id = box.getBoxID();
        String pclass = box.getParent().getClass().getName();

        // direction used when leaving to the right
        boolean invalid = false;

        // correction for top of msup
        if (pclass.equals("welmefen.schema.MSup")) {

            // Only slot 1 is shifted. Going left lands on the slot before it, going right on the
            // slot after it.
            if (id == 1) {
                if (dbg) {
                    System.out.println("doing msup correction ");
                }

                if (goingLeft) {
                    id--;
                } else {
                    id++;
                }
            }
        } // top of a mover
        else if (pclass.equals("welmefen.schema.MOver")) {
            if (dbg) {
                System.out.println("doing mover correction ");
            }

            // to the right
            if (id >= 1 && !goingLeft) {
                // Moving right onto any slot past the base leaves the MOver to the right. invalid
                // is always false, so this leave is rightward.
                leave(invalid);
                return true;

            // left cursor correction
            } else if (goingLeft) {

                // Going left onto slot 1 leaves the MOver on the left instead of stopping on that
                // slot.
                if (id == 1) {
                    leave(goingLeft);
                    return true;

                // moving left from the over, allow over to base move
                } else if (id == 2) {
                    id = 0;
                }
            }
        } // top of a msub
        else if (pclass.equals("welmefen.schema.MSub")) {

            // Going right onto slot 2 leaves the MSub. Going left lands on slot 1 instead.
            if (id == 2) {
                if (dbg) {
                    System.out.println("doing msub correction");
                }
                if (!goingLeft) {
                    leave(goingLeft);
                    return true;
                } else {
                    id--;
                }
            }
        } // bottom of a munder
        else if (pclass.equals("welmefen.schema.MUnder")) {
            if (dbg) {
                System.out.println("doing munder correction newid="+id);
            }
            // to the right
            if (id >= 1 && !goingLeft) {
                if(dbg) System.out.println("leaving...");
                leave(invalid);
                return true;

            // left cursor correction
            } else if (goingLeft && id == 2) {

                // moving left from the under, allow base move
                id = 0;
            }
        } // msubsup element
        else if (pclass.equals("welmefen.schema.MSubsup")) {
            if (dbg) {
                System.out.println("doing MSubsup superscript correction");
            }

            if (box.getBoxID() == 1) {
                if (goingLeft) {
                    id--;
                } else {
                    id++;
                }
            } // leave if we try to leave on the right side of sup
            else if (box.getBoxID() == 2 && !goingLeft) {
                leave(goingLeft);
                return true;
            }
        } // munderover element
        else if (pclass.equals("welmefen.schema.MUnderover")) {
            if (dbg) {
                System.out.println("doing Underover correction ");
            }

            // No script slot of an MUnderover is a stop. Going left lands on the base, and going
            // right leaves the whole layout.
            if (box.getBoxID() >= 1 && goingLeft) {
                id = 0;
            // leave if we try to leave on the right side of a script
            } else if (box.getBoxID() >= 1 && !goingLeft) {
                leave(goingLeft);
                return true;
            }


        } // inside msqrt
        else if (pclass.equals("welmefen.schema.MSqrt")) {
            if (dbg) {
                System.out.println("doing msqrt correction ");
            }

            // auto leave to the right, step back when going left
            if (box.getBoxID() == 1) {
                if (!goingLeft) {
                    leave(goingLeft);
                    return true;
                } else {
                    id--;
                }
            }
        } // inside mroot
        else if (pclass.equals("welmefen.schema.MRoot")) {
            if (dbg) {
                System.out.println("doing mroot correction ");
            }

            // Going left onto slot 1 lands on slot 0. Going right onto slot 1 leaves the MRoot.
            if (goingLeft) {
                if (box.getBoxID() == 1) {
                    id = 0;
                }
            } // leave if we try to leave on the right of the index
            else if (box.getBoxID() == 1
                    && !goingLeft) {
                leave(false); // leave right
                return true;
            }


        } // in mfrac
        else if (box.getParent() instanceof MFrac) {
            if (dbg) {
                System.out.println("doing mfrac correction ");
            }

            // A bevelled fraction is exempt from the leftward correction, so moving left stays on
            // its denominator.
            MFrac frac = (MFrac) box.getParent();

            // move to the numerator if not bevelled
            if (box.getBoxID() == 1
                    && goingLeft
                    && !frac.isBevelled()) {
                id--;
            } // auto leave if we hit the right arrow key on the denom
            else if (box.getBoxID() == 1
                    && !goingLeft) {
                leave(false); // leave right
                return true;
            }

        }

        // if correction changed the box (id)
        if (id != box.getBoxID()) {
            // The corrected sibling is entered at its end, because setBox places the cursor after
            // the last character.
            setBox(box.getParent().getChild(id));
        }

        return false;
    }

    /**
     * Make the cursor go away.
     */
    public synchronized void destroy() {
        // After this, paint skips the listeners because it checks clListeners for null.
        if (clListeners != null) {
            if (!clListeners.isEmpty()) {
                clListeners.removeAllElements();
            }
            clListeners = null;
        }
   
        children = null;
        
        attributeList = null;
        attributeMap = null;
    }

    public boolean isAtEquationEnd() {

        // Uses the same MRow search as moveEquationEnd. The result is true only at the end of that
        // row's last child.
        Box mrow = eq.root.getChild(0);

        while (!mrow.getClass().getName().equals("welmefen.schema.MRow")) {
            mrow = mrow.getChild(0);
        }

        if (mrow.getNumChildren() > 0) {
            mrow = mrow.getChild(mrow.getNumChildren() - 1);
        }

        if (box == mrow && atBegin == false) {
            return true;
        }

        return false;
    }

    public boolean isAtEquationHome() {
        Box mrow = eq.root.getChild(0);
        if (mrow.getNumChildren() > 0) {
            mrow = mrow.getChild(0);
        }

        // second condition covers case in MRow-only equation
        if ((box == mrow && atBegin == true)
                || (box.getParent() == eq.root)) {
            return true;
        }
        return false;
    }

    /**
     * Returns all newline boxes, parents before their children, in child order. It returns null
     * when the equation has no breaks, so callers check eq.breaks first.
     */
    public Vector findNewline() {
        if (eq.breaks.size() == 0) {
            return null;
        }
        Vector newlineV = new Vector();
        addNewlineRecursive(eq.root, newlineV);
        return newlineV;
    }

    /** jumps the cursor to the selected newline
     */
    public void setNewlineIndex(int index) {
        // index must be within the newline list. The cursor goes to the end of that newline box.
        Vector newlineV = findNewline();
        setBox((Box) newlineV.elementAt(index));
    }

    /*
     * Returns the left space of the operator following the given newline,
     * or 0 if there is none.
     */
    public int getLinebreakTweak(int x) {

        // The newline list is rebuilt by walking the whole tree on every call.
        Vector newlineV = new Vector();
        addNewlineRecursive(eq.root, newlineV);

        //do nothing if x is out of range
        if (0 > x || x > newlineV.size()-1) return 0;

        //tweak by the left space
        Box next = (Box) ((Box) newlineV.elementAt(x)).getNextSibling(false);
        if (next != null && next instanceof MO) {
            return ((MO) next).getLSpace();
        }

        return 0;
    }

    private void addNewlineRecursive(Box root, Vector newlineV) {
        if (isNewline(root)) {
            newlineV.addElement(root);
        }
        for (int i = 0; i < root.getNumChildren(); i++) {
            addNewlineRecursive(root.getChild(i), newlineV);
        }
    }

    /**
     * A line break is an MText whose data is exactly "&NewLine;", or an MSpace whose attribute 73
     * is "newline" or "indentingnewline".
     */
    private boolean isNewline(Box box) {
        if (box == null) {
            return false;
        }
        if ((box instanceof MText
                && box.getAData().equals("&NewLine;"))
                || (box instanceof MSpace
                && box.getAttributeByKey((short) 73) != null
                && (box.getAttributeByKey((short) 73).equals("newline")
                || box.getAttributeByKey((short) 73).equals("indentingnewline")))) {
            return true;
        }
        return false;
    }

    // Conditional ensures that we won't paint the cursor when it isn't running:
    public synchronized void repaint(boolean blinkingRequest) {
        // Only a focused cursor repaints. blinkingRequest chooses the light gray blink colour for
        // the next paint.
        if (focus) {
            blink = blinkingRequest;

            // Using the enclosing rectangle optimization: Avoid messing with
            // lots of overlapping rectangles. Just one inflated rect:
            // The (+1) statements are an extra safety against round off errors
            eq.repaint(cursX1, cursY1, cursX2 - cursX1 + 1, cursY2 - cursY1 + 1);

            // also repaint the underline drawn inside a token
            if (barX1 != 0 && barY1 != 0 && barX2 != 0 && barY2 != 0) {
                // paint sets all four bar fields to 0 when no underline is drawn.
                eq.repaint(barX1, barY1, barX2 - barX1 + 1, barY2 - barY1 + 1);
            }
        }
    }

    public boolean isCursorFocused() {
        return focus;
    }
    
    public boolean processPhantom(int x, int y) {
        // Hover handling: it reveals a phantom under the pointer and hides the previously revealed
        // one once the pointer leaves it. It returns true when a phantom changed state and the
        // equation needs repainting.
        boolean needsRepaint = false;
    
        // If an MPhantom is already being edited 
        // and outside of the boundaries of the mouse cursor:
        if (lastMouseOver != null) {
            if (x >= lastMouseOver.absleft
                    && y >= lastMouseOver.abstop
                    && x <= lastMouseOver.absleft + lastMouseOver.getWidth()
                    && y <= lastMouseOver.abstop + lastMouseOver.getHeight()) {
                // Still over the revealed phantom, so nothing changes.
                return false;
            }
        
            if (lastMouseOver.isEditMode()) {
                lastMouseOver.setEditMode(false);
                needsRepaint = true;
                eq.getHandler().showDefaultStatus();
            }
        }
        
        lastMouseOver = findPhantomRecursive(x, y, eq.root);
    
        if (lastMouseOver != null) {
            lastMouseOver.setEditMode(true);
            needsRepaint = true;
            eq.getHandler().showStatus(
                    "Click on the grey text to edit the MPhantom element.");
        }
        else {
            eq.getHandler().showDefaultStatus();
        }
    
        return needsRepaint;
    }
        
    private MPhantom findPhantomRecursive(int x, int y, Box child) {
        // A child outside its parent's area is never reached. Phantoms already in edit mode are
        // searched into, not returned.
        if (x >= child.absleft
                && y >= child.abstop
                && x <= child.absleft + child.getWidth()
                && y <= child.abstop + child.getHeight()) {
            if (child instanceof MPhantom
                    && !((MPhantom) child).isEditMode()) {
                return (MPhantom) child;
            }
        
            // traverse backwards so that the topmost child is found first
            for (int i = child.getNumChildren() - 1; i >= 0; i--) {
                MPhantom phant = findPhantomRecursive(x, y, child.getChild(i));

                if (phant != null) {
                    return phant;
                }
            }
        }
    
        return null;
    }
}
