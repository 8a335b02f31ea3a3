/*
 * Editable equation component that adds a cursor, template placeholders, a three-level undo
 * history and focus, key and mouse handling on top of Equation. The editing methods insertBox,
 * splitBox, mergeBoxes and mergeFunctions rewrite the child lists of boxes around the cursor and
 * then move the cursor onto the result. The template methods keep the templates Vector and
 * currentTemplateIndex in line with the tree for Tab navigation. storeUndoInfo is meant to run
 * before a change so that undo can swap in a copied tree with its cursor, selection, templates and
 * modes; both use the InputHandler from setInputHandler. Key and mouse input goes to the handler's
 * editor panel, and handleEvent turns old-style AWT Event objects into calls on the same listener
 * objects, with convertKeyEvent translating key values into virtual key codes.
 */
package welmefen.app;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;

import welmefen.constants.CommandIDConstants;
import welmefen.constants.UIConstants;
import welmefen.editor.Cursor;
import welmefen.editor.InputHandler;
import welmefen.editor.PopupMenuInterface;
import welmefen.editor.Template;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSpace;
import welmefen.schema.MStyle;
import welmefen.schema.MSubsup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnderover;
import welmefen.util.BoxUtilities;
import welmefen.util.SystemInfo;

/**
 * The editable equation component, which composites and paints itself and
 * handles focus, mouse and key input.  It extends welmefen.app.Equation and
 * adds cursor, template and undo handling.
 */
public class EEquation extends Equation {
    
    /**
     * The cursor to paint in the post-paint phase.
     */
    private Cursor post_paint_box;
    
    /**
     * The editing cursor.
     */
    private Cursor cursor;
    
    /**
     * For creating a cursor on INIT PI.
     */
    private Box cursorOwner;
    
    /**
     * For creating a cursor on INIT PI.
     */
    private int cursorPos = -1;
    
    /**
     * For creating a cursor on INIT PI.
     */
    private boolean isCursorAtBegin;
    
    /**
     * The X coord of the marker for split and add alignment, or -1.
     */
    private int markerPos = -1;
    
    /**
     * Minimum and maximum number of children for box kinds.
     */
    private static Hashtable minChildren = new Hashtable();
    
    /**
     * Keyed, like minChildren, by fully qualified class name, so a subclass is looked up under its
     * own name. A class with no entry has no upper limit, because getMaxNumChildren returns
     * Integer.MAX_VALUE for it.
     */
    private static Hashtable maxChildren = new Hashtable();

    /**
     * The two values text_mode takes: insertBox adds a new sibling in INSERT_MODE and replaces the
     * box at the cursor in OVERWRITE_MODE.
     */
    public static final int INSERT_MODE = 1;
    public static final int OVERWRITE_MODE = 2;

    private int text_mode = INSERT_MODE;
    /**
     * While true, insertBox puts the new box at index 0 inside the cursor's own box instead of
     * beside it; the first insertion that is not rejected clears it.
     */
    private boolean atTop = false;
    /**
     * With autoItalics off, every one-character MI gets the upright attribute in insertBox; with
     * it on, only capital Greek letters do, and only while isUpperGreekNormal is true.
     */
    private boolean autoItalics = true;
    private boolean isUpperGreekNormal = true;
    /**
     * When true, mergeBoxes leaves kind-1 boxes unmerged, which keeps the separate one-box
     * identifiers that mergeFunctions scans back through.
     */
    private boolean autoFunctions = false;
    /**
     * storeUndoInfo and undo call this without a null check, so it has to be set through
     * setInputHandler before either runs.
     */
    private InputHandler ih = null;

    /**
     * Template boxes in Tab order. currentTemplateIndex indexes into this list and may also sit at
     * -1 or at size() to mean "before the first" and "after the last".
     */
    private Vector templates = new Vector();
    private int currentTemplateIndex = -1;
    /**
     * Set by findAllTemplates to the first Template it reaches; addAllTemplates resets it to null
     * before each search.
     */
    private Template leftmostTemplate;
    /**
     * addTemplate clears this because appended templates may be out of document order;
     * tabTemplateBoxes rebuilds the list from the tree while it is false and then sets it.
     */
    private boolean templateReordered = false;

    // Undo history; entry 0 is the most recent
    private Box[] lastRoot = new Box[3];
    /**
     * The arrays are parallel: index i of each describes one snapshot, and the Box entries point
     * into lastRoot[i], not into the live tree. Index 0 is the most recent, and at most three
     * snapshots are kept.
     */
    private Box[] lastCursor = new Box[3];
    private Box[] lastLeftmostSelection = new Box[3];
    private Box[] lastRightmostSelection = new Box[3];
    private boolean[] lastTainted = new boolean[3];
    private int[] lastTextMode = new int[3];
    private Vector[] lastTemplates = new Vector[3];
    private boolean[] lastAtTop = new boolean[3];
    private int[] lastCurrentTemplateIndex = new int[3];
    private boolean[] lastCursorAtBegin = new boolean[3];
    private int[] lastInBox = new int[3];
    private boolean[] lastHaveSelection = new boolean[3];
    /**
     * Set by storeUndoInfo, and cleared when undo uses up the last snapshot or when clearUndoInfo
     * runs; undo does nothing while it is false.
     */
    private boolean safeToRestore;

    /**
     * On a popup-trigger click, mouseClicked shows popup if it is set and falls back to
     * contextMenu only when popup is null.
     */
    PopupMenuInterface popup;
    PopupMenu contextMenu;


    static {
        /* minChildren: the minimum number of children per box class */
        minChildren.put("welmefen.schema.MFrac", new Integer(2)); /* want 2 children */
        // Counts are looked up by exact class name through getMinNumChildren.
        // insertNecessaryTemplates uses the gap between this minimum and a parent's actual child
        // count to decide how many templates to add.
        minChildren.put("welmefen.schema.MSqrt", new Integer(2));
        minChildren.put("welmefen.schema.MRoot", new Integer(2));
        minChildren.put("welmefen.schema.MSub", new Integer(3));
        minChildren.put("welmefen.schema.MSup", new Integer(3));
        minChildren.put("welmefen.schema.MSubsup", new Integer(3));
        minChildren.put("welmefen.schema.MUnder", new Integer(3));
        minChildren.put("welmefen.schema.MOver", new Integer(3));
        minChildren.put("welmefen.schema.MUnderover", new Integer(3));
        minChildren.put("welmefen.schema.MRow", new Integer(1));
        minChildren.put("welmefen.schema.MStyle", new Integer(1));
        minChildren.put("welmefen.schema.MError", new Integer(1));
        minChildren.put("welmefen.schema.MPadded", new Integer(1));
        minChildren.put("welmefen.schema.MPhantom", new Integer(1));
        minChildren.put("welmefen.schema.MFenced", new Integer(1));
        minChildren.put("welmefen.schema.MEnclose", new Integer(1));
        minChildren.put("welmefen.schema.MMultiscripts", new Integer(1));
        minChildren.put("welmefen.schema.Box", new Integer(1));
        minChildren.put("welmefen.schema.MTr", new Integer(1));
        minChildren.put("welmefen.schema.MTd", new Integer(1));
        minChildren.put("welmefen.schema.MAction", new Integer(1));

        /* maxChildren: the maximum number of things that are allowed to be children */
        maxChildren.put("welmefen.schema.MFrac", new Integer(2));
        // In INSERT_MODE, insertBox refuses to add a child to a parent whose child count already
        // equals the maximum listed here; classes missing from this table, such as MRow, have no
        // limit.
        maxChildren.put("welmefen.schema.MRoot", new Integer(2));
        maxChildren.put("welmefen.schema.MSub", new Integer(2)); /* only 2 children */
        maxChildren.put("welmefen.schema.MSup", new Integer(2));
        maxChildren.put("welmefen.schema.MSubsup", new Integer(3));
        maxChildren.put("welmefen.schema.MUnder", new Integer(2));
        maxChildren.put("welmefen.schema.MOver", new Integer(2));
        maxChildren.put("welmefen.schema.MUnderover", new Integer(3));
    }

    /**
     * Create an EEquation.
     * @see #setRoot
     */
    public EEquation() {
    }

    /**
     * Create an EEquation that starts atTop.
     * 
     * @param handler the parent Handler object
     * @see #setRoot
     */
    public EEquation(Handler handler) {
        // Delegates with atTop set to true, so the first insertion goes inside the initial cursor
        // box.
        this(handler, true);
    }

    /**
     * Create an EEquation, specifying whether to proceed atTop.
     * 
     * @param handler the parent Handler object
     * @param atTop should text be inserted atTop?
     */
    public EEquation(Handler handler, boolean atTop) {
        super(handler);
        
        // The new tree is an empty Box holding a ContentBox. tainted is reset afterwards so that a
        // newly built equation starts out unmodified.
        setRoot(new Box(this), new ContentBox(this));
        tainted = false;

        this.atTop = atTop;

        padding = 3;

        // The listener objects are kept in fields as well as registered, so that handleEvent can
        // call them directly when translating old-style AWT events.
        focusListener = new MyFocusListener(this);
        keyListener = new MyKeyListener(this);
        mouseListener = new MyMouseListener(this);
        mouseMotionListener = new MyMouseMotionListener(this);

        /* Add listeners */
        addFocusListener(focusListener);
        addKeyListener(keyListener);
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseMotionListener);
    }


    /**
     * Insert a Box at the cursor position:
     * - if a single-character MI, handle italics
     * - in insert mode, insert it unless the parent is full
     * - in overwrite mode, replace the box at the cursor
     *
     * @param box the Box to insert
     */
    public void insertBox(Box box) {
        /* If the box is an MI of length 1, handle italics stuff here */
        if (box instanceof MI && box.getDataLength() == 1) {
            // Only one-character MI boxes reach this point. The attribute with key 83 is set to
            // normal, which is the upright form the comments below refer to.
            if (!autoItalics) {
                // Auto italics off: insert the identifier upright
                box.setAttributeByKey((short) 83, "normal");
            } else if (isUpperGreekNormal && BoxUtilities.isGreekCapitalLetter(box.getUData())) {
                // Capital Greek letters are inserted upright
                box.setAttributeByKey((short) 83, "normal");
            }
        }

        // p receives the new box as its child at index pos; the branches below choose both values.
        Box p;
        int pos;

        // When atTop is set or the cursor reports no parent, the box goes in as the first child of
        // the cursor box itself.
        if (atTop || (cursor.getParent() == null)) {
            p = cursor.getBox();
            pos = 0;
        } else {
            // An empty plain MRow (matched by exact class name, so subclasses fall through) or an
            // empty MTd is filled from inside instead of getting a sibling.
            if ((cursor.getBox().getClass().getName().equals("welmefen.schema.MRow") || cursor.getBox() instanceof MTd) && cursor.getBox().getNumChildren() == 0) { 
                p = cursor.getBox();
                pos = 0;
            } else {
                // Otherwise the box becomes a sibling of the cursor box: before it when the cursor
                // is at its beginning, after it otherwise. Example: a cursor box with id 2, not at
                // its beginning, gives pos 3.
                p = cursor.getParent();
                if (cursor.isAtBegin()) {
                    pos = cursor.getBox().getBoxID();
                } else {
                    pos = cursor.getBox().getBoxID() + 1;
                }
            }  
        }

        // insert a table row if needed
        if (p instanceof MTable && !(box instanceof MTr)) {
            // A table only receives rows, so any other box is wrapped in a new MTr, and also in a
            // new MTd unless it is already a cell. From here on, box refers to the wrapper.
            Box newTr = new MTr(p);
            if (!(box instanceof MTd)) {
                Box newTd = new MTd(p);
                newTd.insertChildAt(box, 0);
                newTr.insertChildAt(newTd, 0);
                box = newTr;
            } else {
                newTr.insertChildAt(box, 0);
                box = newTr;
            }
        }

        // insert a cell if needed
        if (p instanceof MTr && !(box instanceof MTd)) {
            // In the same way, a row only receives cells, so a box that is not an MTd is wrapped
            // in a new MTd.
            Box newTd = new MTd(p);
            newTd.insertChildAt(box, 0);
            box = newTd;
        }
          
        // A full parent rejects the insert with a beep and a console message, and the method
        // returns before clearing atTop or marking the equation tainted. Example: an MFrac that
        // already has its 2 children.
        if (text_mode == INSERT_MODE) {
            if (p.getNumChildren() == getMaxNumChildren(p)) {
                Toolkit.getDefaultToolkit().beep();
                System.out.println("This is not a valid insertion point.");
                return;
            }
            p.insertChildAt(box, pos);
            // The cursor lands on what was actually inserted, which may be an MTr or MTd wrapper
            // rather than the original box.
            cursor.setBox(box);     
        } else if (text_mode == OVERWRITE_MODE) {
           
            Box parent = null;
            // Overwrite replaces p's child at the cursor box's own id with the new box.
            int id = cursor.getBox().box_id;
            Box oldBox = p.removeChildAt(id);
            p.insertChildAt(box, id);
            cursor.setBox(box);
            
            /* Otherwise insert will insert to the wrong position. */
            if (cursor.isAtBegin()) {
                // A cursor left at the beginning would make the next insertion go before the new
                // box.
                cursor.setAtBegin(false);
            }

            // The replaced box is dropped from the template list. The index moves down by one when
            // the box's indexOf is at or below it, and this includes -1 for a box that is not in
            // the list. Example: with templates A, B, C at index 2, replacing A gives index 1,
            // which still names C.
            if (oldBox != null && oldBox instanceof Template) {
                if (templates.indexOf(oldBox) <= currentTemplateIndex) {
                    currentTemplateIndex--;
                }
                templates.removeElement(oldBox);
            }
        }

        // Only the first insertion uses atTop placement.
        if (atTop) {
            atTop = false;
        }

        // Marks the equation as modified; the rejected-insert path above returns before reaching
        // this.
        setTainted(true);
    }


    /**
     * If the box at the cursor position can be split, split it at the cursor
     * position.
     *
     * @return true if the box could be split; false otherwise
     */
    public boolean splitBox() {
        // children[0] and children[1] become the left and right halves that replace the original
        // box.
        Box[] children = new Box[2];
        Box box = cursor.getBox();
        // pos is the cursor offset in the box's udata. A split happens only when 0 < pos < data
        // length, so a cursor at either end returns false with nothing changed.
        int pos = cursor.getPositionInBox();
        // only token kinds 1, 2 and 7 can be split
        if ((box.kind == 1 || box.kind == 2 || box.kind == 7)
            && box.getDataLength() > pos && pos > 0) {
            // Both halves start as copies of the original, keeping its attributes, and then have
            // their data replaced.
            children[0] = box.getCopy();
            children[1] = box.getCopy();

            int xPos = 0;
            int offsetToSplit = pos;
            String adata = box.getAData();
            String udata = box.getUData();

            // an entity reference in adata counts as one character
            int i;
            // Walk the adata so that an entity reference counts as one character, matching the
            // udata offset pos. For example, adata "a&alpha;b" with pos 2 stops with xPos at 8, so
            // the adata splits as "a&alpha;" and "b" while the udata splits after two characters.
            // Each entity is assumed to end with a ';'.
            for (i = 0; i < offsetToSplit; i++) {
                if (adata.charAt(xPos) == '&') {
                    xPos = adata.indexOf(';', xPos);
                }
                xPos++;
            }

            children[0].setAData(adata.substring(0, xPos));
            children[1].setAData(adata.substring(xPos));

            // The udata is cut directly at pos because each of its characters counts as one
            // position, unlike the adata walk above.
            children[0].setUData(udata.substring(0, pos));
            children[1].setUData(udata.substring(pos));

            children[0].setData();
            children[1].setData();

            // PI nodes whose udata position is before pos stay with the left half unchanged. The
            // others go to the right half, with their positions reduced by xPos in adata and by
            // pos in udata; for example, a node at udata 3 with pos 2 moves to udata 1. These are
            // the same node objects as in the original box, and they are changed in place.
            Vector piIn0 = new Vector();
            Vector piIn1 = new Vector();
            Vector pin = box.getPIInData();
            for (int k = 0; k < pin.size(); k++) {
                Box.PINode pinite = (Box.PINode) pin.elementAt(k);
                if (pinite.getPosInUData() < pos) {
                    piIn0.addElement(pinite);
                } else {
                    piIn1.addElement(pinite);
                    pinite.setPosInAData(pinite.getPosInAData() - xPos);
                    pinite.setPosInUData(pinite.getPosInUData() - pos);
                }
            }
            // A half that receives no nodes keeps whatever PI data getCopy gave it.
            if (piIn0.size() > 0) {
                children[0].setPIInData(piIn0);
            }
            if (piIn1.size() > 0) {
                children[1].setPIInData(piIn1);
            }

            // The original box must have a parent. It is removed, and the two halves are inserted
            // at its old index and at the index after it.
            Box parent = box.getParent();
            int box_id = box.box_id;
            parent.removeChildAt(box_id);
            parent.insertChildAt(children[0], box_id);
            parent.insertChildAt(children[1], box_id + 1);

            // The cursor moves to the left half; its offset is not set here.
            cursor.setBox(children[0]);
        } else {
            return false;
        }
        return true;
    }


    /**
     * Merge the Box at the cursor position with the Box to the left or right
     * if they are mergeable.
     *
     * @return true if a merge could be performed; false otherwise
     */
    public boolean mergeBoxes() {
        Box parentBox;
        Box tempBox = null;
        Box rightBox;
        Box leftBox;
        Box box;
        Vector piIn, piInRight, piInLeft;
        int offsetToMerge;

        // The cursor box must have a parent. Its right and left neighbours are read by box id and
        // tested for null below.
        box = cursor.getBox();
        parentBox = box.getParent();

        int boxID = box.getBoxID();
        rightBox = parentBox.getChild(boxID + 1);
        leftBox = parentBox.getChild(boxID - 1);

        // With autoFunctions on, identifier boxes are never merged, so this returns false before
        // any change.
        if (autoFunctions && box.kind == 1) {
            return false;
        }

        /* Now check to see if we can merge with box to the right */
        if (rightBox != null && box.kind == rightBox.kind && (box.kind == 1 || box.kind == 2
            || (box instanceof MText && box.getUData().length() > 0 && 
                box.getUData().charAt(0) != '\n' && rightBox.getUData().length() > 0 && 
                rightBox.getUData().charAt(0) != '\n'))) {
            // The right merge needs the same kind and either kind 1 or 2, or MText where both
            // texts are non-empty and neither starts with a newline. A copy of the cursor box
            // takes the right box's attribute list and has the right box's adata appended. The
            // right box's PI nodes are shifted by the cursor box's lengths; for example,
            // cursor-box adata "ab" and a right node at adata 1 gives 3.
            tempBox = box.getCopy();
            tempBox.setAttributeList(rightBox.getAttributeList());
            tempBox.addData(rightBox.getAData());
            tempBox.setData();
            piIn = box.getPIInData();
            piInRight = rightBox.getPIInData();
            Vector pin = new Vector();
            int k;
            for (k = 0; k < piIn.size(); k++) {
                pin.addElement((Box.PINode) piIn.elementAt(k));
            }
            for (k = 0; k < piInRight.size(); k++) {
                Box.PINode pinite = (Box.PINode) piInRight.elementAt(k);
                pin.addElement(pinite);
                pinite.setPosInAData(pinite.getPosInAData() + box.getAData().length());
                pinite.setPosInUData(pinite.getPosInUData() + box.getUData().length());
            }
            if (pin.size() > 0) {
                tempBox.setPIInData(pin);
            }

            /* Delete old boxes and insert in new box */
            parentBox.removeChildAt(boxID);
            // The second removal at the same index takes the right neighbour, which slid down into
            // boxID after the first removal.
            parentBox.removeChildAt(boxID);
            parentBox.insertChildAt(tempBox, boxID);
            // The cursor offset stays as it is because the merged text starts with the cursor
            // box's own text.
            offsetToMerge = cursor.getPositionInBox();
            cursor.setBox(tempBox);
            cursor.setPositionInBox(offsetToMerge);
            // box now refers to the merged box, which sits at the same index boxID, so the left
            // merge below can join it too.
            box = tempBox;
        }

        /* Now check to see if we can merge with box to the left */
        if (leftBox != null && box.kind == leftBox.kind && (box.kind == 1 || box.kind == 2)) {
            // The left merge only applies to kind 1 or 2. A copy of the left box, keeping the left
            // box's attributes, gets the current box's adata appended, and the current box's PI
            // nodes are shifted by the left box's lengths.
            tempBox = leftBox.getCopy();
            tempBox.addData(box.getAData());
            tempBox.setData();
            piIn = leftBox.getPIInData();
            piInLeft = box.getPIInData();
            Vector pin = new Vector();
            int k;
            for (k = 0; k < piIn.size(); k++) {
                pin.addElement((Box.PINode) piIn.elementAt(k));
            }
            for (k = 0; k < piInLeft.size(); k++) {
                Box.PINode pinite = (Box.PINode) piInLeft.elementAt(k);
                pin.addElement(pinite);
                pinite.setPosInAData(pinite.getPosInAData() + leftBox.getAData().length());
                pinite.setPosInUData(pinite.getPosInUData() + leftBox.getUData().length());
            }
            if (pin.size() > 0) {
                tempBox.setPIInData(pin);
            }

            /* Delete old boxes and insert in new box */
            parentBox.removeChildAt(boxID - 1);
            // As above, the second removal at boxID - 1 takes the box that slid into that index.
            parentBox.removeChildAt(boxID - 1);
            parentBox.insertChildAt(tempBox, boxID - 1);
            offsetToMerge = cursor.getPositionInBox();
            cursor.setBox(tempBox);
            // The offset grows by the left box's length. Example: a left box "xy" and the cursor
            // at offset 1 of "ab" gives offset 3 in "xyab".
            cursor.setPositionInBox(offsetToMerge + leftBox.getDataLength());
        }

        // tempBox is non-null when either merge ran, and only the merged box is laid out.
        if (tempBox != null) {
            tempBox.layout();
            return true;
        }
        return false;
    }


    /**
     * Scans back from the cursor position for MI boxes whose combined text
     * forms an auto function name, and merges them into one MI followed by
     * an ApplyFunction operator.
     *
     * @return true if the boxes could be merged; false otherwise
     */
    public boolean mergeFunctions() {
        Box parentBox;
        int fromBoxID;
        int toBoxID;
        int boxID;

        Box box = cursor.getBox();
        parentBox = box.getParent();

        // fromBoxID starts at the cursor box's id. Any lower value found below marks the first box
        // of a function name, while toBoxID stays at the cursor box.
        fromBoxID = toBoxID = boxID = box.getBoxID();
        String miData = box.getAData();

        boolean pastTimes = false;
        boolean invisibleTimes = false;
        String possFunction = "";
        // Only a kind-1 cursor box can complete a function name.
        if (box.kind != 1) {
            return false;
        }

        // The check boxID > 1 keeps boxID - 2 in range. When the box before the cursor box is an
        // MO holding U+2061, the box before that must be kind 1, and its text is joined with the
        // cursor box's text; pastTimes then skips the scan below.
        if (boxID > 1) {
            Box theOp = parentBox.getChild(boxID - 1);
            if (theOp instanceof MO && theOp.getUData().equals(String.valueOf('\u2061'))) {
                Box other = parentBox.getChild(boxID - 2);
                if (other.kind != 1) {
                    return false;
                } else {
                    pastTimes = true;
                    miData = other.getUData() + miData;
                    if (BoxUtilities.isAutoFunctionName(miData)) {
                        fromBoxID = boxID - 2;
                        possFunction = miData;
                    }
                }
            }
        }

        // Scans back through consecutive kind-1 siblings, putting each one's text in front. A full
        // match records the run; failing that, a match without the last character records it with
        // invisibleTimes, leaving the cursor box's last character as the argument. Later hits
        // replace earlier ones, so the leftmost match wins. Example, if sin and no other run there
        // is an auto function name: boxes s, i, n, x with the cursor on x give possFunction sin
        // with invisibleTimes.
        if (!pastTimes) {
            MI mi = scanBackForMI(parentBox, boxID);
            while (mi != null) {
                miData = mi.getUData() + miData;
                if (BoxUtilities.isAutoFunctionName(miData)) {
                    fromBoxID = mi.getBoxID();
                    possFunction = miData;
                } else if (BoxUtilities.isAutoFunctionName(miData.substring(0, miData.length() - 1))) {
                    fromBoxID = mi.getBoxID();
                    invisibleTimes = true;
                    possFunction = miData.substring(0, miData.length() - 1);
                }
                boxID--;
                mi = scanBackForMI(parentBox, boxID);
            }
        }

        // Each pass removes at fromBoxID because the remaining boxes shift left. So toBoxID -
        // fromBoxID boxes are removed, and the cursor box moves down to index fromBoxID.
        if (fromBoxID < toBoxID) { // got a function name to deal with
            Box tempBox;
            for (int i = fromBoxID; i < toBoxID; i++) {
                parentBox.removeChildAt(fromBoxID);
            }
            // The function name goes into a new MI placed before the cursor box, which keeps its
            // own text. If the sibling after the cursor box is not already an ApplyFunction MO, a
            // new one is inserted at the cursor box's index, between the name and the cursor box.
            if (invisibleTimes) {
                tempBox = new MI(parentBox);
                tempBox.addData(possFunction);
                parentBox.insertChildAt(tempBox, box.getBoxID());
                Box theOp = parentBox.getChild(box.getBoxID() + 1);
                if (theOp != null && theOp instanceof MO && theOp.getUData().equals(String.valueOf('\u2061'))) {
                    // already got ApplyFunction
                } else {
                    theOp = new MO(parentBox);
                    theOp.addData("&ApplyFunction;");
                    parentBox.insertChildAt(theOp, box.getBoxID());
                }
            } else { // no invisibletimes
                // All but the last character of the name are put in front of the cursor box's
                // text. Example, if sin is an auto function name: boxes s, i, n with the cursor on
                // n turn n into sin.
                box.insertData(possFunction.substring(0, possFunction.length() - 1), 0);
                // The cursor moves to the ApplyFunction MO after the name, reusing one that is
                // already there.
                Box theOp = parentBox.getChild(box.getBoxID() + 1);
                if (theOp != null && theOp instanceof MO && theOp.getUData().equals(String.valueOf('\u2061'))) {
                    cursor.setBox(theOp);
                } else {
                    tempBox = new MO(parentBox);
                    tempBox.addData("&ApplyFunction;");
                    parentBox.insertChildAt(tempBox, box.getBoxID() + 1);
                    cursor.setBox(tempBox);
                }
                // miData keeps growing while possFunction holds the last match, so a longer miData
                // means kind-1 boxes are still left before the name. Example, when only sin
                // matches: x, s, i, n becomes x, InvisibleTimes, sin, ApplyFunction, because the
                // box before the name is an MI.
                if (possFunction.length() < miData.length()) { // we combined two sets in order to get a function
                    Box newPrecedingSibling = parentBox.getChild(box.getBoxID() - 1);
                    if (newPrecedingSibling != null && newPrecedingSibling instanceof MI) {
                        tempBox = new MO(parentBox);
                        tempBox.addData("&InvisibleTimes;");
                        parentBox.insertChildAt(tempBox, box.getBoxID());
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * Look at the box just before the given boxID in parentBox and return it
     * if it is an MI.
     *
     * @param parentBox Box in which to scan
     * @param boxID box ID position in this parentBox
     * @return the MI Box kind if one is found; null otherwise
     * @see welmefen.app.EEquation#mergeFunctions()
     */
    private MI scanBackForMI(Box parentBox, int boxID) {
        // Returns null for boxID 0. A kind-1 sibling is cast to MI, so such boxes are taken to be
        // MI instances.
        Box box;
        if (boxID >= 1) {
            box = parentBox.getChild(boxID - 1);
            if (box.kind == 1) {
                return (MI) box;
            }
        }
        return null;
    }


    /**
     * Set the cursor at the current template index. If there are no templates,
     * do nothing. Otherwise, move to the current template index. If the current
     * index is negative, move to the first template. If the index is past the
     * end, it is clamped to the last template and the cursor does not move.
     */
    public void gotoCurrentTemplate() {

        if (templates.size() == 0) {
            return;
        }
        if (currentTemplateIndex < 0) {
            currentTemplateIndex = 0;
        } else if (currentTemplateIndex >= templates.size()) {
            currentTemplateIndex = templates.size() - 1;
            return;
        }
        // The checks above have already brought the index into range, so elementAt cannot go out
        // of bounds here.
        cursor.setBox((Box) templates.elementAt(currentTemplateIndex));
        cursor.tunnel();
        if (cursor.getBox() instanceof Template) {
            // Don't "drill down" into the template
            cursor.setAtBegin(true);
        }
    }


    /**
     * Replace the current template (the one that the cursor is over) with the
     * new box, and remove the old template from the templates Vector. Invalid
     * template index is silently fixed.
     *
     * @param newBox the box that replaces the current template
     */
    public void replaceCurrentTemplate(Box newBox) {
        if (templates.size() == 0) {
            return;
        }
        if (currentTemplateIndex < 0) {
            currentTemplateIndex = 0;
        }
        if (currentTemplateIndex >= templates.size()) {
            currentTemplateIndex = templates.size() - 1;
        }
        // The index is first clamped into 0 to size - 1, so a stale index still picks an existing
        // template.
        Box curTemplate = (Box) templates.elementAt(currentTemplateIndex);
        Box parent = curTemplate.getParent();
        int id = curTemplate.getBoxID();

        // A template without a parent is left where it is and stays in the list.
        if (parent != null) {
            parent.removeChildAt(id);

            // Remove any "blank" MRow's from the newBox
            while (newBox.getClass().getName().equals("welmefen.schema.MRow") &&
                newBox.getNumChildren() == 1) {
                newBox = newBox.getChild(0);
            }

            // An MRow with several children is flattened, and its children go in at id, id + 1 and
            // so on. Example: an MRow of a, b, c replacing a template at id 4 puts them at 4, 5
            // and 6.
            if (newBox.getClass().getName().equals("welmefen.schema.MRow")) {
                // In case newBox IS an "important" MRow, Flatten it out
                // rather than leaving an MRow in place
                for (int i = 0; i < newBox.getNumChildren(); i++) {
                    parent.insertChildAt(newBox.getChild(i), id + i);
                }
            } else {
                parent.insertChildAt(newBox, id);
            }

            // removeTemplate first makes this template current and then removes it, so
            // currentTemplateIndex ends up naming the template that followed it.
            removeTemplate((Template) curTemplate);
        }
    }


    /**
     * Tab to the next template, or to the end of the equation if there are no
     * more templates.
     *
     * @see #tabTemplateBoxes(boolean)
     */
    public void tabTemplateBoxes() {
        tabTemplateBoxes(false);
    }


    /**
     * Set the cursor at the next (or previous) template. If there are no
     * templates or you're at the end of the template list, move the cursor to
     * the end of the equation (or its start when tabbing in reverse).
     *
     * @param reverse tab in reverse if it is true
     */
    public void tabTemplateBoxes(boolean reverse) {
        // While templateReordered is false, as it is after any addTemplate, the list is rebuilt in
        // document order. The current template is kept when the old index named one; otherwise the
        // index starts past the end for reverse and before the start for forward.
        if (!templateReordered) {
            Template curTemplate = null;
            if (currentTemplateIndex > -1 && currentTemplateIndex < templates.size()) {
                curTemplate = getCurrentTemplate();
            }
            templates.removeAllElements();
            findAllTemplates(root);
            if (curTemplate != null) {
                setCurrentTemplate(curTemplate);
            } else if (reverse) {
                setCurrentTemplateIndex(templates.size());
            } else {
                setCurrentTemplateIndex(-1);
            }
            templateReordered = true;
        }
        // With no templates, Tab simply jumps to the end of the equation, or to its start in
        // reverse.
        if (templates.size() == 0) {
            if (reverse) {
                cursor.moveEquationHome();
            } else {
                cursor.moveEquationEnd();
            }
            return;
        }

        Box curBox = cursor.getBox();

        // The cursor box's grandparent, which has to exist; it tells whether the cursor sits
        // inside a fraction, root, scripts or under-over structure.
        Box tempParent = curBox.getParent().getParent();

        int match;

        // When the cursor is not on a template, the index is set to the template just before the
        // cursor so that the increment below lands on the next one. Inside one of the listed
        // structures it is match - 1, so Tab goes to that structure's leftmost template. At
        // equation home or end it is -1, so Tab goes to the first template.
        if (!reverse) {
            match = -1;
            if (!(curBox instanceof Template)) {
                if (tempParent instanceof MFrac ||
                    tempParent instanceof MRoot ||
                    tempParent instanceof MSubsup ||
                    tempParent instanceof MUnderover) {
                    match = findLeftmostTemplate(curBox.getParent().getParent());
                }
                if (cursor.isAtEquationEnd() || cursor.isAtEquationHome()) {
                    currentTemplateIndex = -1;
                } else if (match > -1) {
                    currentTemplateIndex = match - 1;
                } else {
                    currentTemplateIndex = findNextTemplate(curBox);
                }
            }
            // From the last template, Tab moves to the equation end and resets the index to -1, so
            // the next Tab starts at the first template again. Example: three templates with the
            // index at 2.
            if (currentTemplateIndex >= templates.size() - 1) {
                cursor.moveEquationEnd();
                currentTemplateIndex = -1;
                return;
            }
            currentTemplateIndex++;
        } else { // reverse
            // Reverse mirrors the forward case. It uses match + 1 from the structure's rightmost
            // template, size() at home or end, and findNextTemplate + 1, so that the decrement
            // lands on the nearest template at or before the cursor.
            match = -1;
            if (!(curBox instanceof Template)) {
                if (tempParent instanceof MFrac ||
                    tempParent instanceof MRoot ||
                    tempParent instanceof MSubsup ||
                    tempParent instanceof MUnderover) {
                    match = findRightmostTemplate(curBox.getParent().getParent());
                }
                if (cursor.isAtEquationEnd() || cursor.isAtEquationHome()) {
                    currentTemplateIndex = templates.size();
                } else if (match > -1) {
                    currentTemplateIndex = match + 1;
                } else {
                    currentTemplateIndex = findNextTemplate(curBox) + 1;
                }
            }
            // At index 0 or below, reverse Tab goes to the equation home and sets the index to
            // size(), so the next reverse Tab lands on the last template.
            if (currentTemplateIndex <= 0) {
                cursor.moveEquationHome();
                currentTemplateIndex = templates.size();
                return;
            }
            currentTemplateIndex--;
        }

        cursor.setBox((Box) templates.elementAt(currentTemplateIndex));
        cursor.tunnel();
        if (cursor.getBox() instanceof Template) {
            // Don't "drill down" into the template
            cursor.setAtBegin(true);
        }
    }
    /**
     * Returns null while the index is one of the -1 or size() markers.
     */
    public Template getCurrentTemplate() {
        if (currentTemplateIndex < 0) {
            return null;
        }
        if (currentTemplateIndex >= templates.size()) {
            return null;
        }
        return (Template) templates.elementAt(currentTemplateIndex);
    }

    /**
     * Sets the index to -1 when t is not in the list.
     */
    public void setCurrentTemplate(Template t) {
        currentTemplateIndex = templates.indexOf(t);
    }

    public int getCurrentTemplateIndex() {
        return currentTemplateIndex;
    }

    public void setCurrentTemplateIndex(int i) {
        currentTemplateIndex = i;
    }

    /**
     * After removal the index names whatever followed t; if t was not in the list, the index
     * becomes -1.
     */
    public void removeTemplate(Template t) {
        setCurrentTemplate(t);
        templates.removeElement(t);
    }

    /**
     * Check whether a box needs a necessary template and inserts it when
     * necessary.
     *
     * @param box the Box to check
     * @return the inserted Template if one was inserted; null otherwise.
     */
    public Template insertNecessaryTemplates(Box box) {

        Template newTemplate = null;

        Box parent = box.getParent();
        String parentClassName = parent.getClass().getName();
        // Unlisted parent classes give 0, so they get no templates unless a rule below raises the
        // count.
        int childrenMinNum = getMinNumChildren(parentClassName);

        // do "toggle" decision
        if ("welmefen.schema.MAction".equals(parentClassName) &&
            "toggle".equals(parent.getExplicitAttribute((short) 46))) {
            childrenMinNum = 2;
        } else if ("statusline".equals(parent.getExplicitAttribute((short) 46)) && 
                   parent.getExplicitAttribute((short) 70) == null) {
            childrenMinNum = 2;
        }

        // goodNum is the number of missing children, except that MMultiscripts always gets exactly
        // one. Example: an MFrac with one child gets one template.
        int goodNum = childrenMinNum - parent.getNumChildren();
        if ("welmefen.schema.MMultiscripts".equals(parentClassName)) {
            goodNum = 1;
        }
        if (goodNum > 0) {
            // For these parents, each missing child becomes a new MRow holding a Template,
            // inserted from the checked box's index onward. Every Template is registered through
            // addTemplate.
            if ("welmefen.schema.Box".equals(parentClassName)
                || "welmefen.schema.MStyle".equals(parentClassName)
                || "welmefen.schema.MError".equals(parentClassName)
                || "welmefen.schema.MPadded".equals(parentClassName)
                || "welmefen.schema.MPhantom".equals(parentClassName)
                || "welmefen.schema.MEnclose".equals(parentClassName)
                || "welmefen.schema.MFrac".equals(parentClassName)
                || "welmefen.schema.MSqrt".equals(parentClassName)
                || "welmefen.schema.MRoot".equals(parentClassName)
                || "welmefen.schema.MSub".equals(parentClassName)
                || "welmefen.schema.MSup".equals(parentClassName)
                || "welmefen.schema.MSubsup".equals(parentClassName)
                || "welmefen.schema.MMultiscripts".equals(parentClassName)
                || "welmefen.schema.MUnder".equals(parentClassName)
                || "welmefen.schema.MOver".equals(parentClassName)
                || "welmefen.schema.MUnderover".equals(parentClassName)
                || "welmefen.schema.MAction".equals(parentClassName)) {
            
                Box newRow = null;
                for (int i = 0; i < goodNum; i++) {
                    newRow = new MRow(parent);
                    parent.insertChildAt(newRow, box.box_id + i);
                    newTemplate = new Template(newRow);
                    newRow.addChild(newTemplate);
                    this.addTemplate(newTemplate);
                }
            } else {
                // Any other parent gets a single bare Template at the box's index, whatever
                // goodNum is.
                newTemplate = new Template(parent);
                parent.insertChildAt(newTemplate, box.box_id);
                addTemplate(newTemplate);
            }
        }
        
        // When several templates were added, only the last one is returned, and it is also the
        // current template.
        return newTemplate;
    }

    public int getNumTemplates() {
        return templates.size();
    }

    /**
     * Appends t and makes it current. Because the append may break document order,
     * templateReordered is cleared to force a rebuild before the next Tab.
     */
    public void addTemplate(Template t) {
        templates.addElement(t);
        setCurrentTemplate(t);
        templateReordered = false;
    }

    /**
     * Leaves currentTemplateIndex unchanged, so it can point past the empty list until something
     * resets it.
     */
    public void removeAllTemplates() {
        templates.removeAllElements();
    }

    /**
     * Remove all templates in templates tree.
     *
     * @param parent parent node of a tree
     */
    public void removeAllTemplates(Box parent) {
        // Given the root, the whole tree is covered, so the list is simply emptied.
        if (parent == root) {
            templates.removeAllElements();
            return;
        }
        if (parent instanceof Template) {
            templates.removeElement(parent);
            return;
        }
        // Each Template child is removed and every child is searched recursively, so templates
        // nested anywhere below parent are removed.
        for (int i = 0; i < parent.getNumChildren(); i++) {
            Box node = parent.getChild(i);
            if (node instanceof Template) {
                templates.removeElement(node);
            }
            removeAllTemplates(node);
        }
    }

    /**
     * Add all templates in the template tree in order and move the cursor
     * to the leftmost one found.
     *
     * @param subTree parent node of a tree
     */
    public synchronized void addAllTemplates(Box subTree) {
        leftmostTemplate = null;
        findAllTemplates(subTree);
        if (leftmostTemplate != null) {
            setCurrentTemplate(leftmostTemplate);
            gotoCurrentTemplate();
        }
    }

    /**
     * Find all templates in the tree. For MMultiscripts boxes, the children
     * after the postscripts are visited before the postscripts.
     *
     * @param subTree parent node of a tree
     */
    private void findAllTemplates(Box subTree) {
        // Children are visited before the box itself, so the first Template reached, which is kept
        // as leftmostTemplate, is the first one in this order.
        if (subTree instanceof MMultiscripts) {
            int preSize = ((MMultiscripts) subTree).getNumPostscripts();
            for (int i = preSize; i < subTree.getNumChildren(); i++) {
                findAllTemplates(subTree.getChild(i));
            }
            for (int i = 0; i < preSize; i++) {
                findAllTemplates(subTree.getChild(i));
            }
        } else {
            for (int i = 0; i < subTree.getNumChildren(); i++) {
                findAllTemplates(subTree.getChild(i));
            }
        }
        if (subTree instanceof Template) {
            addTemplate((Template)subTree);
            if (leftmostTemplate == null) {
                leftmostTemplate = (Template)subTree;
            }
       }
    }

    /**
     * This method finds the index of the leftmost template in a box. The search
     * is depth first (to the right).
     *
     * @param parent the box in which to search
     * @return the index of the leftmost template, or -1 of not found
     */
    public int findLeftmostTemplate(Box parent) {
        // Children are searched left to right and the first hit wins; the box itself is tested
        // only after its children. A Template that is not in the list gives -1.
        int result = -1;
        for (int i = 0; i < parent.getNumChildren(); i++) {
            result = findLeftmostTemplate(parent.getChild(i));
            if (result > -1) {
                return result;
            }
        }
        if (parent instanceof Template) {
           result = templates.indexOf(parent);
        }
        return result;
    }

    /**
     * This method finds the index of the rightmost template in a box. The
     * search is depth first (to the left).
     *
     * @param parent the box in which to search
     * @return the index of the rightmost template, or -1 of not found
     */
    public int findRightmostTemplate(Box parent) {
        // Mirror of findLeftmostTemplate: children are searched right to left, and the first hit
        // wins.
        int result = -1;
        for (int i = parent.getNumChildren() - 1; i >= 0; i--) {
            result = findRightmostTemplate(parent.getChild(i));
            if (result > -1) {
                return result;
            }
        }
        if (parent instanceof Template) {
            result = templates.indexOf(parent);
        }
        return result;
    }

    /**
     * Find the index of the nearest template in the given subTree or in the
     * boxes before it, or -1 if there is none.
     *
     * @param subTree selected subTree
     */
    private int findNextTemplate(Box subTree) {
        int result;
        int nid;
        Box prev = subTree;
        // Looks first for the subtree's own rightmost template. Failing that, it walks up the
        // ancestors and, at each level, searches the siblings to the left, nearest first. The
        // result is the nearest template at or before subTree in document order.
        result = findRightmostTemplate(subTree);
        if (result > -1) {
            return result;
        }
        // The walk stops once prev is the first child of root, so prev must lie inside that box.
        for (; prev != root.getChild(0); prev = prev.getParent()) {
            for (nid = prev.box_id - 1; nid >= 0; nid--) {
                result = findRightmostTemplate(prev.getParent().getChild(nid));
                if (result > -1) {
                    return result;
                }
            }
        }
        return -1;
    }

    /**
     * Take a "snapshot" of this equation's current state (insertion point,
     * template, and tree). This method should be called <I>before</I> any
     * changes are made to the equation.
     */
    public void storeUndoInfo() {
        // Shift the stored undo entries down by one and store new data
        for (int i = 1; i >= 0; i--) {
            // Counting down from index 1 to 0 moves slot 1 into slot 2 before slot 0 overwrites
            // slot 1; the old slot 2 is dropped.
            lastRoot[i + 1] = lastRoot[i];
            lastCursor[i + 1] = lastCursor[i];
            lastTainted[i + 1] = lastTainted[i];
            lastTextMode[i + 1] = lastTextMode[i];
            lastAtTop[i + 1] = lastAtTop[i];
            lastHaveSelection[i + 1] = lastHaveSelection[i];
            lastCursorAtBegin[i + 1] = lastCursorAtBegin[i];
            lastInBox[i + 1] = lastInBox[i];
            lastLeftmostSelection[i + 1] = lastLeftmostSelection[i];
            lastRightmostSelection[i + 1] = lastRightmostSelection[i];
            lastTemplates[i + 1] = lastTemplates[i];
            lastCurrentTemplateIndex[i + 1] = lastCurrentTemplateIndex[i];
        }

        // lastRoot[0] holds root.getCopy(), and findPeerInTree maps the live cursor box to the
        // matching box in that copy. This way the snapshot's box references point into the copy.
        lastRoot[0] = root.getCopy();
        lastCursor[0] = BoxUtilities.findPeerInTree(root, lastRoot[0], cursor.getBox());
        lastTainted[0] = tainted;
        lastTextMode[0] = text_mode;
        lastAtTop[0] = atTop;
        lastHaveSelection[0] = haveSelection;
        lastCursorAtBegin[0] = cursor.isAtBegin();
        lastInBox[0] = cursor.getPositionInBox();

        // The selection ends are mapped only when they are set; otherwise slot 0 keeps the entry
        // it held before the shift.
        if (leftmostSelection != null) {
            lastLeftmostSelection[0] = BoxUtilities.findPeerInTree(root, lastRoot[0], leftmostSelection);
        }
        if (rightmostSelection != null) {
            lastRightmostSelection[0] = BoxUtilities.findPeerInTree(root, lastRoot[0], rightmostSelection);
        }

        // Only remember the templates that have a peer in the copied tree
        lastTemplates[0] = new Vector();
        for (int i = 0; i < templates.size(); i++) {
            Box template = BoxUtilities.findPeerInTree(root, lastRoot[0], (Box) templates.elementAt(i));
            if (template != null) {
                lastTemplates[0].addElement(template);
            }
        }
        // The index is saved as it is, even if some templates had no peer and were left out of
        // lastTemplates[0].
        lastCurrentTemplateIndex[0] = currentTemplateIndex;

        // ih.saveState runs on every snapshot, and the snapshot becomes restorable.
        ih.saveState();
        safeToRestore = true;
    }

    /**
     * Drops all three snapshots, and undo then does nothing until storeUndoInfo runs again. ih is
     * not notified.
     */
    public void clearUndoInfo() {
        lastRoot = new Box[3];
        lastCursor = new Box[3];
        lastLeftmostSelection = new Box[3];
        lastRightmostSelection = new Box[3];
        lastTainted = new boolean[3];
        lastTextMode = new int[3];
        lastTemplates = new Vector[3];
        lastAtTop = new boolean[3];
        lastCurrentTemplateIndex = new int[3];
        lastCursorAtBegin = new boolean[3];
        lastInBox = new int[3];
        lastHaveSelection = new boolean[3];
        safeToRestore = false;
    }

    /**
     * Undo the previous change.
     * @see #storeUndoInfo
     */
    public void undo() {
        if (!safeToRestore) {
            return;
        }
	
        // The snapshot tree itself becomes the live root, so each snapshot can be restored only
        // once.
        root = lastRoot[0];
        // The old cursor is destroyed and a new one is built on the peer box saved with the
        // snapshot; setECursor also makes it the painted cursor.
        cursor.destroy();
        cursor = new Cursor(lastCursor[0]);
        haveSelection = lastHaveSelection[0];
        leftmostSelection = lastLeftmostSelection[0];
        rightmostSelection = lastRightmostSelection[0];
        cursor.setEEquation(this);
        setECursor(cursor);
        cursor.setAtBegin(lastCursorAtBegin[0]);
        cursor.setPositionInBox(lastInBox[0]);
        tainted = lastTainted[0];
        text_mode = lastTextMode[0];
        templates = lastTemplates[0];
        currentTemplateIndex = lastCurrentTemplateIndex[0];
        atTop = lastAtTop[0];
        // The new cursor is given focus whether or not the component has it.
        cursor.gotFocus();
        ih.stateChanged();

        // Shift the stored undo entries up by 1 (and lose 0th entry)
        for (int i = 0; i < 2; i++) {
            lastRoot[i] = lastRoot[i + 1];
            lastCursor[i] = lastCursor[i + 1];
            lastTainted[i] = lastTainted[i + 1];
            lastTextMode[i] = lastTextMode[i + 1];
            lastAtTop[i] = lastAtTop[i + 1];
            lastHaveSelection[i] = lastHaveSelection[i + 1];
            lastCursorAtBegin[i] = lastCursorAtBegin[i + 1];
            lastInBox[i] = lastInBox[i + 1];
            lastLeftmostSelection[i] = lastLeftmostSelection[i + 1];
            lastRightmostSelection[i] = lastRightmostSelection[i + 1];
            lastTemplates[i] = lastTemplates[i + 1];
            lastCurrentTemplateIndex[i] = lastCurrentTemplateIndex[i + 1];
        }

        // Slot 2 gives up its box references after the shift, while its primitive entries are left
        // as they were.
        lastRoot[2] = null;
        lastCursor[2] = null;
        lastLeftmostSelection[2] = null;
        lastRightmostSelection[2] = null;
        lastTemplates[2] = null;

        // When no older snapshot remains, further undo is disabled and ih.restoreState runs.
        // Example: one stored snapshot allows exactly one undo.
        if (lastRoot[0] == null) {
            safeToRestore = false;
            ih.restoreState();
        }
    }

    public boolean isAtTop() {
        return atTop;
    }

    public void setAtTop(boolean atTop) {
        this.atTop = atTop;
    }

    public Cursor getECursor() {
        return cursor;
    }

    /**
     * Also makes the new cursor the one that postPaint paints and the focus listener notifies.
     */
    public void setECursor(Cursor newCursor) {
        cursor = newCursor;
        post_paint_box = cursor;
    }

    public Box getCursorOwner() {
        return cursorOwner;
    }

    public void setCursorOwner(Box owner) {
        cursorOwner = owner;
    }

    public int getCursorPosInOwner() {
        return cursorPos;
    }

    public void setCursorPosInOwner(int pos) {
        cursorPos = pos;
    }

    public boolean isCursorAtBegin() {
        return isCursorAtBegin;
    }

    public void setCursorAtBegin(boolean isAtBegin) {
        isCursorAtBegin = isAtBegin;
    }

    public int getTextMode() {
        return text_mode;
    }

    public void setTextMode(int newTextMode) {
        text_mode = newTextMode;
    }

    public boolean getAutoItalics() {
        return autoItalics;
    }

    public void setAutoItalics(boolean autoItalics) {
        this.autoItalics = autoItalics;
    }

    public boolean getUpperGreekNormal() {
        return isUpperGreekNormal;
    }

    public void setUpperGreekNormal(boolean isUpperGreekNormal) {
        this.isUpperGreekNormal = isUpperGreekNormal;
    }

    public boolean getAutoFunctions() {
        return autoFunctions;
    }

    public void setAutoFunctions(boolean autoFunctions) {
        this.autoFunctions = autoFunctions;
    }

    public static int getMinNumChildren(Box box) {
        return getMinNumChildren(box.getClass().getName());
    }

    /**
     * Unlisted names give 0. A null name makes Hashtable.get throw NullPointerException, which is
     * caught, so it also gives 0.
     */
    public static int getMinNumChildren(String forClass) {
        Object x = null;
        try {
            x = minChildren.get(forClass);
        } catch (NullPointerException e) {
        }
        if (x == null) {
            return 0;
        } else {
            return ((Integer) x).intValue();
        }
    }

    public static int getMaxNumChildren(Box box) {
        return getMaxNumChildren(box.getClass().getName());
    }

    /**
     * Unlisted names, and a null name through the caught exception, give Integer.MAX_VALUE, so
     * insertBox never finds such a parent full.
     */
    public static int getMaxNumChildren(String forClass) {
        Object x = null;
        try {
            x = maxChildren.get(forClass);
        } catch (NullPointerException e) {
        }
        if (x == null) {
            return Integer.MAX_VALUE;
        } else {
            return ((Integer) x).intValue();
        }
    }

    // End of helper methods

    /**
     * Set the InputHandler for this Equation
     *
     * @param ih the InputHandler to use
     */
    public void setInputHandler(InputHandler ih) {
        this.ih = ih;
    }

    /**
     * Set the PopupMenu for this Equation.  If inPopupMenu is null, it clears the
     * PopupMenu.
     *
     * @param inPopupMenu the PopupMenu to use
     */
    public void setPopupMenu(PopupMenuInterface inPopupMenu) {
        // A PopupMenu instance is added to this component so that it can be shown over it. A
        // non-null argument replaces the field without removing a menu that was added earlier, and
        // passing null when none is set does nothing.
        if (inPopupMenu != null) {
            popup = inPopupMenu;
            if (popup instanceof PopupMenu) {
                add((PopupMenu)popup);
            }
        } else if (popup != null) {
            if (popup instanceof PopupMenu) {
                remove((PopupMenu)popup);
            }
            popup = null;
        }
    }

    /**
     * Follows the same pattern as setPopupMenu, for a plain AWT PopupMenu.
     */
    public void setContextMenu(PopupMenu inPopup) {
        if (inPopup != null) {
            contextMenu = inPopup;
            add(contextMenu);
        } else if (contextMenu != null) {
            remove(contextMenu);
            contextMenu = null;
        }
    }

    // Various events for focus, mouse, and keys
    boolean hasFocus = false;
    /**
     * Kept in fields so that handleEvent can call the same listeners for old-style events.
     */
    private FocusListener focusListener;
    private KeyListener keyListener;
    private MouseListener mouseListener;
    private MouseMotionListener mouseMotionListener;

    private static class MyFocusListener extends FocusAdapter {

        FocusAdaptor focusAdaptor;
        private final EEquation equation;

        public MyFocusListener(EEquation equation) {
            
            this.equation = equation;

            // FocusAdaptor is loaded by name, and only on Java 1.4 or later. Any failure is
            // ignored and leaves focusAdaptor null, in which case traversal keys are never
            // changed.
            if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.4) {
                try {
                    focusAdaptor = (FocusAdaptor)
                        Class.forName("welmefen.app.FocusAdaptor").newInstance();
                } catch (Exception e) {
                }
            }
        }

        /**
         * hasFocus is always updated, but the cursor, the repaint and the traversal keys are
         * touched only when post_paint_box is set. Traversal keys are disabled while the equation
         * has focus and enabled again when it loses focus.
         */
        public void focusGained(FocusEvent e) {
            equation.hasFocus = true;
            if (equation.post_paint_box != null) {
                equation.post_paint_box.gotFocus();
                equation.repaint();
                if (focusAdaptor != null) {
                    focusAdaptor.disableTraversalKeys();
                }
            }
        }

        public void focusLost(FocusEvent e) {
            equation.hasFocus = false;
            if (equation.post_paint_box != null) {
                equation.post_paint_box.lostFocus();
                equation.repaint();
                if (focusAdaptor != null) {
                    focusAdaptor.enableTraversalKeys();
                }
            }
        }
    }

    /**
     * Event time of the last key press that was forwarded; presses that are dropped do not update
     * it.
     */
    long lastKeyPressTime = 0L;

    private static class MyKeyListener extends KeyAdapter {

        private final EEquation equation;

        private MyKeyListener(EEquation equation) {
            this.equation = equation;
        }
        
        public void keyPressed(KeyEvent e) {
            // Ignore this event if it occurred within 8 ms of the
            // last key press event
            if ((e.getWhen() - equation.lastKeyPressTime) > 8) {
                // Example: presses at 0, 5 and 10 ms after a forwarded press forward only the
                // first and the third, because 5 is not above 8 but 10 is. The initial value of 0
                // lets the very first press through.
                equation.handler.getEditorPanel().
                    processKeyPress(e.getKeyCode(), e.getKeyChar(),
                                    e.isShiftDown(),
                                    e.isAltDown(), e.isControlDown(),
                                    e.isMetaDown());
                equation.lastKeyPressTime = e.getWhen();
            }

            // The event is consumed even when it was dropped.
            e.consume();
        }

        /**
         * Typed keys are forwarded with no time filter and are not consumed.
         */
        public void keyTyped(KeyEvent e) {
            equation.handler.getEditorPanel().
                processKeyType(e.getKeyChar(), e.isShiftDown(),
                               e.isAltDown(),
                               e.isControlDown(), e.isMetaDown());
        }
    }

    private static class MyMouseListener extends MouseAdapter {

        private final EEquation equation;

        private MyMouseListener(EEquation equation) {
            this.equation = equation;
        }

        public void mousePressed(MouseEvent e) {
            // A popup trigger, or a press whose modifiers are exactly META_MASK, is left to
            // mouseClicked, which shows the menu.
            if (e.isPopupTrigger() || e.getModifiers() == Event.META_MASK) {
                return;
            }

            equation.requestFocus();

            // Only the tree's selection marks are cleared here; the haveSelection flag is left as
            // it was.
            if (equation.haveSelection) {
                equation.root.clearSelection();
            }

            // The press point is kept as the anchor for mouseDragged.
            equation.cutstartx = e.getX();
            equation.cutstarty = e.getY();

            // vc[0] and vc[1] give the press point in equation coordinates, and vc[2] is used as a
            // line index into breaks.
            int[] vc = equation.normalVirtualCoords(equation.cutstartx, equation.cutstarty);
            if (vc[0] > equation.root.getWidth()) {
                if (vc[2] == 0) {
                    equation.cursor.moveEquationHome();
                    equation.cursor.moveEnd();
                } else if (vc[2] < equation.breaks.size()) {
                    try {
                        int leftBound = Math.abs(((Integer)
                            equation.breaks.elementAt(vc[2] - 1)).intValue());
                        int rightBound = Math.abs(((Integer)
                            equation.breaks.elementAt(vc[2])).intValue());
                        if (rightBound == leftBound) {
                            equation.cursor.setNewlineIndex(vc[2] - 1);
                        } else {
                            equation.cursor.setNewlineIndex(vc[2] - 1);
                            equation.cursor.moveEnd();
                        }
                    } catch (Exception exc) {
                        equation.cursor.moveEquationEnd();
                    }
                } else {
                    equation.cursor.moveEquationEnd();
                }
            } else if (vc[0] < 0) {
                if (vc[2] == 0) {
                    equation.cursor.moveEquationHome();
                } else if (vc[2] <= equation.breaks.size()) {
                    equation.cursor.setNewlineIndex(vc[2] - 1);
                }
            } else {
                // Inside the equation, the cursor moves to the box under the point.
                equation.cursor.move(vc[0], vc[1], equation.root);
            }
            equation.handler.getEditorPanel().repaintAll();
        }

        public void mouseClicked(MouseEvent e) {
            // Shows popup if it is set, otherwise contextMenu, at the click point, and skips the
            // rest of the click handling.
            if (e.isPopupTrigger() || e.getModifiers() == Event.META_MASK) {
                if (equation.popup != null) {
                    equation.popup.show(equation, e.getX(), e.getY());
                } else if (equation.contextMenu != null) {
                    equation.contextMenu.show(equation, e.getX(), e.getY());
                }
                return;
            }
            // Double-click: edit current node
            if (e.getClickCount() == 2 &&
                equation.cursor.getMousePressNode() != null) {
                // Only a double click for which the cursor recorded a pressed node opens a
                // property command.
                doubleClickedOn(equation.cursor.getMousePressNode());
            }
            
            // Test for "hit" of accessibility message
            if (equation.ah != null) {
                equation.ah.handleAction(e);
            }
        }

        // Open the editing command that fits the kind of the double-clicked box
        private void doubleClickedOn(Box b) {
            // The box is highlighted and the properties are updated before the command runs. The
            // instanceof tests run in order and the first match picks the command; anything not
            // matched gets the common attributes command.
            EditorPanel target = equation.handler.getEditorPanel();
            target.highlight(b);
            target.repaintEquation();
            target.updateProperties();
            if (b instanceof MI ||
                b instanceof MN) {
                target.processCommandID(CommandIDConstants.SHOWFONTPROPS);
            } else if (b instanceof MO) {
                target.processCommandID(CommandIDConstants.SHOWOPPROPS);
            } else if (b instanceof MAction) {
                target.processCommandID(CommandIDConstants.SHOWACTIONPROPS);
            } else if (b instanceof MTable ||
                       b instanceof MTr ||
                       b instanceof MTd) {
                target.processCommandID(CommandIDConstants.SHOWMATRIXPROPS);
            } else if (b instanceof MUnderover ||
                       b instanceof MFrac ||
                       b instanceof MStyle ||
                       b instanceof MSubsup ||
                       b instanceof MRoot) {
                target.processCommandID(CommandIDConstants.SHOWLAYOUTPROPS);
            } else if (b instanceof MSpace) {
                target.processCommandID(CommandIDConstants.SHOWMSPACEPROPS);
            } else {
                target.processCommandID(CommandIDConstants.SHOWCOMMONATTRSPROPS);
            }
        }
    }

    private static class MyMouseMotionListener extends MouseMotionAdapter {

        private final EEquation equation;

        private MyMouseMotionListener(EEquation equation) {
            this.equation = equation;
        }

        public void mouseDragged(MouseEvent e) {
            if (e.isPopupTrigger() || e.getModifiers() == Event.META_MASK) {
                return;
            }

            // Dragging selects only while allow_cut is set. On every drag event, both corners are
            // recomputed from the stored screen points and then put in order.
            if (equation.allow_cut) {
                equation.cutendx = e.getX();
                equation.cutendy = e.getY();
                int[] vc = equation.normalVirtualCoords(equation.cutstartx, equation.cutstarty);
                equation.rectleft = vc[0];
                equation.recttop = vc[1];
                vc = equation.normalVirtualCoords(equation.cutendx, equation.cutendy);
                equation.rectright = vc[0];
                equation.rectbottom = vc[1];
                // rightSideUp records only the horizontal direction and is true when dragging to
                // the right; swapping top and bottom does not change it.
                boolean rightSideUp = true;
                if (equation.rectright < equation.rectleft) {
                    int tmp = equation.rectleft;
                    equation.rectleft = equation.rectright;
                    equation.rectright = tmp;
                    rightSideUp = !rightSideUp;
                }
                if (equation.rectbottom < equation.recttop) {
                    int tmp = equation.rectbottom;
                    equation.rectbottom = equation.recttop;
                    equation.recttop = tmp;
                }
                // The selection state is reset before highlight(root) recomputes it.
                // hilight_change is then read to decide whether the cursor and the screen need
                // updating.
                equation.hilight_change = false;
                equation.haveSelection = false;
                equation.leftmostSelection = null;
                equation.rightmostSelection = null;
                equation.highlight(equation.root);
                if (equation.hilight_change) {
                    // Dragging right puts the cursor on the rightmost selected box, and dragging
                    // left puts it on the leftmost one at offset 0. When that box is root or
                    // root's first child, the cursor goes to the last or first child of root's
                    // first child instead.
                    if (rightSideUp && equation.rightmostSelection != null) {
                        if (equation.rightmostSelection == equation.root ||
                            equation.rightmostSelection == equation.root.getChild(0)) {
                            equation.cursor.setBox((Box) equation.root.getChild(0).getLastChild());
                        } else {
                            equation.cursor.setBox(equation.rightmostSelection);
                        }
                    } else if (!rightSideUp && equation.leftmostSelection != null) {
                        if (equation.leftmostSelection == equation.root ||
                            equation.leftmostSelection == equation.root.getChild(0)) {
                            equation.cursor.setBox((Box) equation.root.getChild(0).getFirstChild());
                        } else {
                            equation.cursor.setBox(equation.leftmostSelection, 0);
                        }
                    }
                    equation.handler.getEditorPanel().repaintAll();
                }
            }
        }

        public void mouseMoved(MouseEvent e) {
            if (equation.hasFocus && equation.ah != null) {
                // Don't bother if no messages defined
                if (equation.ah.getNumMessages() > 0) {
                    equation.ah.handleAction(e);
                }
            }

            // Hide toolbar submenu after mouse moves over toolbar panel
            equation.handler.getEditorPanel().hideToolbarSubMenus();

            // The equation is repainted only when processPhantom reports a change.
            int[] vc = equation.normalVirtualCoords(e.getX(), e.getY());
            if (equation.cursor != null) {
                if (equation.cursor.processPhantom(vc[0], vc[1])) {
                    equation.handler.getEditorPanel().repaintEquation();
                }
            }
        }
    }

    public void postPaint(Graphics g) {
        // paint the cursor unless there is a selection
        if (!haveSelection && post_paint_box != null) {
            post_paint_box.paint(g);
        }
    }

    /**
     * Paint the equation.
     *
     * @param g the Graphics context to use
     */
    public void paint(Graphics g) {
        super.paint(g);
        // A markerPos of 0 or less draws nothing; otherwise a blue full-height line is drawn 2
        // pixels left of markerPos.
        if (markerPos > 0) {
            g.setColor(Color.blue);
            g.setFont(UIConstants.RULER_FONT);
            g.drawLine(markerPos - 2, 0, markerPos - 2, getSize().height - 1);
        }
    }

    /**
     * Instruct the equation to draw a marker for split and add alignment.
     *
     * @param pos the X coord of the marker
     */
    synchronized public void drawMarkerAt(int pos) {
        // Example: pos 50 draws the line at x 48 and repaints the strip at x 48 and 49. The cursor
        // is hidden through lostFocus while the marker is shown.
        markerPos = pos;
        repaint(pos - 2, 0, 2, this.getSize().height);
        cursor.lostFocus();
    }

    /**
     * Instruct the equation to stop drawing a marker for split and add
     * alignment.
     *
     * @param pos the X coord of the marker
     */
    synchronized public void clearMarkerAt(int pos) {
        // Repaints the same strip that drawMarkerAt used and shows the cursor again with gotFocus.
        markerPos = -1;
        repaint(pos - 2, 0, 2, this.getSize().height);
        cursor.gotFocus();
    }

    /**
     * Calls this Equation's Cursor's destroy() and sets it to null.  Sets
     * templates to null.  Then calls super.destroy.
     */
    public void destroy() {
        if (cursor != null) {
            cursor.destroy();
            cursor = null;
        }
        if (templates != null) {
            if (!templates.isEmpty()) {
                templates.removeAllElements();
            }
            templates = null;
        }
        // Empties and drops the undo template lists in slots 0 and 1.
        for (int i = 0; i < 2; i++) {
            if (lastTemplates[i] != null) {
                if (!lastTemplates[i].isEmpty()) {
                    lastTemplates[i].removeAllElements();
                }
                lastTemplates[i] = null;
            }
        }
        if (post_paint_box != null) {
            post_paint_box.destroy();
            post_paint_box = null;
        }
        super.destroy();
    }

    /**
     * Restores the three INIT PI fields to their starting values.
     */
    public void clearCursorPIInfo() {
        cursorOwner = null;
        cursorPos = -1;
        isCursorAtBegin = false;
    }

    /**
     * Each handled event id is rebuilt as a java.awt.event object and passed to the matching
     * listener, and the method returns true; other ids return false.
     */
    public boolean handleEvent(Event e) {

        // FOCUS_LOST
        if (e.id == Event.LOST_FOCUS) {
            FocusEvent fe = new FocusEvent(this, FocusEvent.FOCUS_LOST);
            focusListener.focusLost(fe);
            return true;
        }

        // FOCUS_GAINED
        if (e.id == Event.GOT_FOCUS) {
            FocusEvent fe = new FocusEvent(this, FocusEvent.FOCUS_GAINED);
            focusListener.focusGained(fe);
            return true;
        }

        // MOUSE_PRESSED
        if (e.id == Event.MOUSE_DOWN) {
            MouseEvent me = new MouseEvent(this, MouseEvent.MOUSE_PRESSED,
                                           e.when, e.modifiers, e.x, e.y,
                                           e.clickCount, false);
            mouseListener.mousePressed(me);
            return true;
        }

        if (e.id == Event.MOUSE_UP) {
            // MOUSE_UP becomes a click with the click count fixed at 1, so the double-click branch
            // of mouseClicked is not reached through this path.
            MouseEvent me = new MouseEvent(this, MouseEvent.MOUSE_CLICKED,
                                           e.when, e.modifiers, e.x, e.y, 1, false);
            mouseListener.mouseClicked(me);
            return true;
        }

        // MOUSE_DRAGGED
        if (e.id == Event.MOUSE_DRAG) {
            MouseEvent me = new MouseEvent(this, MouseEvent.MOUSE_DRAGGED,
                                           e.when, e.modifiers, e.x, e.y, 0, false);
            mouseMotionListener.mouseDragged(me);
            return true;
        }

        // MOUSE_MOVED
        if (e.id == Event.MOUSE_MOVE) {
            MouseEvent me = new MouseEvent(this, MouseEvent.MOUSE_MOVED,
                                           e.when, e.modifiers, e.x, e.y, 0, false);
            mouseMotionListener.mouseMoved(me);
            return true;
        }

        // KEY_PRESSED
        if (e.id == Event.KEY_PRESS || e.id == Event.KEY_ACTION) {
            // Both KEY_PRESS and KEY_ACTION become key presses; no keyTyped call is made here.
            KeyEvent ke = convertKeyEvent(e);
            keyListener.keyPressed(ke);
            return true;
        }

        // unused events
        return false;
    }

    private KeyEvent convertKeyEvent(Event e) {

        // The old Event carries a single key value, which is used as both the key code and the key
        // character.
        int keyCode = e.key;
        int keyChar = e.key;
        int modifiers = 0;

        // Each old modifier bit is copied to the matching KeyEvent mask.
        if ((e.modifiers & Event.SHIFT_MASK) != 0) {
            modifiers |= KeyEvent.SHIFT_MASK;
        }
        if ((e.modifiers & Event.CTRL_MASK) != 0) {
            modifiers |= KeyEvent.CTRL_MASK;
        }
        if ((e.modifiers & Event.ALT_MASK) != 0) {
            modifiers |= KeyEvent.ALT_MASK;
        }
        if ((e.modifiers & Event.META_MASK) != 0) {
            modifiers |= KeyEvent.META_MASK;
        }

        // ASCII a to z (97 to 122) become A to Z, which are also VK_A to VK_Z, while keyChar keeps
        // the lower-case letter; for example, q (113) becomes 81, VK_Q. Ctrl plus a letter
        // arriving as 1 to 26 gets 64 added, so 3 becomes 67, VK_C.
        if (keyCode >= 97 && keyCode <= 122) {
            // Convert lower case to upper case
            keyCode -= 32;
        } else if (keyCode >= 1 && keyCode <= 26 && e.controlDown()) {
            // Control+letter arrives as a control character; map it back to the letter key
            keyCode += 64;
            keyChar = KeyEvent.CHAR_UNDEFINED;
        }

        // Values that are not listed keep their code, which already matches the virtual key for
        // upper-case letters, digits, space and unshifted punctuation such as the comma
        // (VK_COMMA). Shifted symbols are mapped to the key that produces them on a US layout,
        // with keyChar kept, and action keys get VK codes with keyChar set to CHAR_UNDEFINED.
        switch (keyCode) {
            // Value 30 is treated as Ctrl with the 6 key only when Control is down; without it the
            // value stays 30.
            case 30: // ctrl+^
                if (e.controlDown()) {
                    keyCode = KeyEvent.VK_6;
                    keyChar = KeyEvent.CHAR_UNDEFINED;
                }
                break;
            case 31: // ctrl+_
                if (e.controlDown()) {
                    keyCode = KeyEvent.VK_MINUS;
                    keyChar = KeyEvent.CHAR_UNDEFINED;
                }
                break;
            case Event.HOME: // home
                keyCode = KeyEvent.VK_HOME;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.END: // end
                keyCode = KeyEvent.VK_END;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.PGUP: // pgup
                keyCode = KeyEvent.VK_PAGE_UP;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.PGDN: // pgdn
                keyCode = KeyEvent.VK_PAGE_DOWN;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.UP: // up
                keyCode = KeyEvent.VK_UP;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.DOWN: // down
                keyCode = KeyEvent.VK_DOWN;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.LEFT: // left
                keyCode = KeyEvent.VK_LEFT;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.RIGHT: // right
                keyCode = KeyEvent.VK_RIGHT;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.F1: // f1
                keyCode = KeyEvent.VK_F1;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.F2: // f2
                keyCode = KeyEvent.VK_F2;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.F3: // f3
                keyCode = KeyEvent.VK_F3;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.F4: // f4
                keyCode = KeyEvent.VK_F4;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.F5: // f5
                keyCode = KeyEvent.VK_F5;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.F6: // f6
                keyCode = KeyEvent.VK_F6;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.F7: // f7
                keyCode = KeyEvent.VK_F7;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.F8: // f8
                keyCode = KeyEvent.VK_F8;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.F9: // f9
                keyCode = KeyEvent.VK_F9;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.F10: // f10
                keyCode = KeyEvent.VK_F10;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.F11: // f11
                keyCode = KeyEvent.VK_F11;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.F12: // f12
                keyCode = KeyEvent.VK_F12;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.PAUSE: // pause
                keyCode = KeyEvent.VK_PAUSE;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.INSERT: // insert
                keyCode = KeyEvent.VK_INSERT;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.CAPS_LOCK: // caps lock
                keyCode = KeyEvent.VK_CAPS_LOCK;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.NUM_LOCK: // num lock
                keyCode = KeyEvent.VK_NUM_LOCK;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.SCROLL_LOCK: // scroll lock
                keyCode = KeyEvent.VK_SCROLL_LOCK;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case Event.PRINT_SCREEN: // Print Screen
                keyCode = KeyEvent.VK_PRINTSCREEN;
                keyChar = KeyEvent.CHAR_UNDEFINED;
                break;
            case '!':
                keyCode = KeyEvent.VK_1;
                break;
            case '@':
                keyCode = KeyEvent.VK_2;
                break;
            case '#':
                keyCode = KeyEvent.VK_3;
                break;
            case '$':
                keyCode = KeyEvent.VK_4;
                break;
            case '%':
                keyCode = KeyEvent.VK_5;
                break;
            case '^':
                keyCode = KeyEvent.VK_6;
                break;
            case '&':
                keyCode = KeyEvent.VK_7;
                break;
            case '*':
                keyCode = KeyEvent.VK_8;
                break;
            case '(':
                keyCode = KeyEvent.VK_9;
                break;
            case ')':
                keyCode = KeyEvent.VK_0;
                break;
            case '_':
                keyCode = KeyEvent.VK_MINUS;
                break;
            case '+':
                keyCode = KeyEvent.VK_EQUALS;
                break;
            case '{':
                keyCode = KeyEvent.VK_OPEN_BRACKET;
                break;
            case '}':
                keyCode = KeyEvent.VK_CLOSE_BRACKET;
                break;
            case '|':
                keyCode = KeyEvent.VK_BACK_SLASH;
                break;
            case ':':
                keyCode = KeyEvent.VK_SEMICOLON;
                break;
            case '"':
                keyCode = KeyEvent.VK_QUOTE;
                break;
            // The plain quote (39) differs from VK_QUOTE, so it is mapped the same way as the
            // double quote; the same holds for the backquote below.
            case '\'':
                keyCode = KeyEvent.VK_QUOTE;
                break;
            case '~':
                keyCode = KeyEvent.VK_BACK_QUOTE;
                break;
            case '`':
                keyCode = KeyEvent.VK_BACK_QUOTE;
                break;
            case '<':
                keyCode = KeyEvent.VK_COMMA;
                break;
            case '>':
                keyCode = KeyEvent.VK_PERIOD;
                break;
            case '?':
                keyCode = KeyEvent.VK_SLASH;
                break;
            default:
                break;
        }
        // Built as a KEY_PRESSED event with this component as its source and the original event
        // time.
        return new KeyEvent(this, KeyEvent.KEY_PRESSED, e.when, modifiers,
                            keyCode, (char) keyChar);

    }
}
