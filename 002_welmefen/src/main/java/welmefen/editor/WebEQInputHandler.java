/*
 * Turns keystrokes into edits of the equation's box tree. Both processEvent overloads store the
 * key code, character and shift state in fields, because the is* tests and process* handlers read
 * those fields rather than parameters. They then try the tests in a fixed order: cursor keys,
 * sub/superscript, identifier, number, operator, and finally any defined Unicode character.
 * Editing handlers store undo info first, remove an active selection with backSpace, insert a new
 * box or characters at the cursor, then repaint and mark the equation tainted. The spacebar,
 * stretchy and auto-function settings change what those inserts produce.
 */
package welmefen.editor;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import welmefen.app.EEquation;
import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.MAlignGroup;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MSpace;
import welmefen.schema.MStyle;
import welmefen.schema.MText;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;
import welmefen.util.VersionInfo;

/**
* Handler which processes the keystrokes typed into the equation.<br>
* It allows for Insert text, math-break, math-space,
* move left, move right, move up, move down, insert MI, MN, and MO,
* insert Sub/superscripts<br>
* Sends changed notifications when the state changes and
* enables or disables the undo menu.
*/
public class WebEQInputHandler extends InputHandler implements AttributeConstants {
    /** 
    * reference to edit controller Object
    */
    private EditController editController;

    /** 
    * reference to WebEQ equation Object
    */
    private EEquation equation;

    /** 
    * reference to keyCode
    */
    private int keyCode;

    /** 
    * reference to keyChar
    */
    private char keyChar;

    /** 
    * reference to shiftDown
    */
    private boolean shiftDown;

    /** 
    * Determines behavior when the spacebar key is pressed .
    * Options are 
    * ADD INVISIBLE TIMES AFTER ANY OPERAND BOX
    * ALWAYS ADD INVISIBLE TIMES
    * ALWAYS ADD THIN SPACE
    * DO NOTHING
    */
    private int spacebarBehavior = 0;
    /**
     * Allowed values for spacebarBehavior, whose default of 0 is ITAFTEROPERAND; processMI's
     * switch matches on exactly these four values.
     */
    public static final int ITAFTEROPERAND = 0;
    public static final int ITALWAYS = 1;
    public static final int SPACEALWAYS = 2;
    public static final int NONE = 3;

    /** 
    * Indicates if parentheses are left stretchy; when false they
    * get stretchy="false".
    */
    private boolean autoStretchy = true;

    /** 
    * Indicates if functions should be automatically identified
    * (like sin, cos, tan)
    */
    private boolean autoFunctions = false;

    /** 
    * Constructor.
    *
    * @param  aController  edit controller
    * @param  aEquation    WebEQ equation bean
    */
    public WebEQInputHandler(EditController aController, EEquation aEquation) {
        //private variables
        editController = aController;
        equation = aEquation;
    }

    /**
     * Only toggles the controller's undo menu; the equation is not touched here.
     */
    public void saveState() {
        editController.enableUndoMenu();
    }

    /**
     * Counterpart of saveState: only disables the controller's undo menu.
     */
    public void restoreState() {
        editController.disableUndoMenu();
    }

    /** 
    * process the keyboard event.
    *
    * @param   kCode   keyCode
    * @param   kChar   keyChar
    * @param   sDown   shiftDown?
    */
    public void processEvent(int kCode, char kChar, boolean sDown) {
        // The fields must be written before any is* test runs, since every test reads them. When a
        // caller passes both a code and a character, a cursor key code wins because isMovement is
        // tested first.
        this.keyCode = kCode;
        this.keyChar = kChar;
        this.shiftDown = sDown;
        if (isMovement()) {
            processMovement();
        } else if (isMSubsup()) {
            // With any other product name, '^' and '_' are typed as ordinary characters through
            // processMI. Because this test comes before isMO, '^' never reaches processMO even
            // though isMO lists it.
            if (VersionInfo.getProduct().equals("WebEQ"))
                processMSubsup();
            else processMI();
        } else if (isMI())
            processMI();
        else if (isMN())
            processMN();
        else if (isMO())
            processMO();
        else if (Character.isDefined(keyChar))
            processUnicodeData(keyChar);
    }

    /** 
    * process the keyboard event.
    *
    * @param   ev   keyboard event
    */
    public void processEvent(InputEvent ev) {
        // A pressed event dispatches on its key code alone and a typed event on its character
        // alone; the other field is cleared. Control characters were already handled on press,
        // and any other event ID is ignored.
        if (ev.getID() == KeyEvent.KEY_PRESSED) {
            // VK_ENTER has the value 10, the same as '\n', so a pressed Enter fails isMovement but
            // matches isMI's keyCode test and becomes a newline.
            keyCode = ((KeyEvent)ev).getKeyCode();
            keyChar = KeyEvent.CHAR_UNDEFINED;
        } else if (ev.getID() == KeyEvent.KEY_TYPED) {
            keyChar = ((KeyEvent)ev).getKeyChar();
            // VK_UNDEFINED matches no key in isMovement, and isMI's keyCode test cannot match it,
            // so a typed event dispatches on its character alone.
            keyCode = KeyEvent.VK_UNDEFINED;
            if (Character.isISOControl(keyChar)) {
                return;
            }
        } else {
            return;
        }
        // Shift is read only after the event ID has been accepted; it affects only the selection
        // and tab branches of processMovement.
        shiftDown = ev.isShiftDown();
        if (isMovement()) {
            processMovement();
        } else if (isMSubsup()) {
            if (VersionInfo.getProduct().equals("WebEQ"))
                processMSubsup();
            else processMI();
        } else if (isMI())
            processMI();
        else if (isMN())
            processMN();
        else if (isMO())
            processMO();
        else if (Character.isDefined(keyChar))
            processUnicodeData(keyChar);
    }

    /** 
    * Set the spacebar behavior.
    * Options are:
    * ITAFTEROPERAND
    * ITALWAYS
    * SPACEALWAYS
    * NONE
    *
    * @param  s  spacebar behavior.
    */
    public void setSpacebarBehavior(int s) {
        // Not range-checked: a value outside 0 to 3 matches no case in processMI, leaving the box
        // null, so every space press just beeps.
        spacebarBehavior = s;
    }

    public int getSpacebarBehavior() {
        return spacebarBehavior;
    }

    /**
     * Read only by processMO, and only for '(' and ')'.
     */
    public void setAutoStretchy(boolean b) {
        autoStretchy = b;
    }

    public boolean getAutoStretchy() {
        return autoStretchy;
    }

    /** 
    * If true, functions are autoIdentified
    *
    * @param  f true for auto identification of functions.
    */
    public void setAutoFunctions(boolean f) {
        // Decides whether an insert that creates an MI finishes with mergeFunctions or mergeBoxes.
        autoFunctions = f;
    }

    public boolean getAutoFunctions() {
        return autoFunctions;
    }

    /**
     * Redraws everything through the controller.
     */
    public void stateChanged() {
        editController.updateAll();
    }

    /**
     * The argument is ignored; this does the same as stateChanged.
     */
    public void setState(int s) {
        editController.updateAll();
    }

    /**
     * Each branch changes the cursor or equation at most once, plus at most one corrective step,
     * and a single repaintAll runs at the end even when nothing moved, such as shift with up or
     * down. Only backspace and delete store undo info and taint the equation; pure movement leaves
     * both alone.
     */
    private void processMovement() {
        if (keyCode == KeyEvent.VK_LEFT) {
            //move cursor left
            if (shiftDown) {
                // If the move lands at the start of an alignment group, one more step is taken in
                // the same direction; a second bad location straight after is not checked again.
                equation.getECursor().select(true);
                if (isBadAlignmentLocation(equation.getECursor()))
                    //skip over mtd containing alignpoint
                    equation.getECursor().select(true);
            } else {
                equation.getECursor().moveLeft();
                if (isBadAlignmentLocation(equation.getECursor()))
                    //skip over mtd containing alignpoint
                    equation.getECursor().moveLeft();
            }
        } else if (keyCode == KeyEvent.VK_RIGHT) {
            //move cursor right
            if (shiftDown) {
                equation.getECursor().select(false);
                if (isBadAlignmentLocation(equation.getECursor()))
                    //skip over mtd containing alignpoint
                    equation.getECursor().select(false);
            } else {
                equation.getECursor().moveRight();
                if (isBadAlignmentLocation(equation.getECursor()))
                    //skip over mtd containing alignpoint
                    equation.getECursor().moveRight();
            }
        } else if (keyCode == KeyEvent.VK_DOWN) {
            // Shift with down is ignored. After a vertical move, a bad location is left by
            // stepping right, not by repeating the vertical move.
            if (!shiftDown) {
                equation.getECursor().moveDown();
                if (isBadAlignmentLocation(equation.getECursor()))
                    //skip over mtd containing alignpoint
                    equation.getECursor().moveRight();
            }
        } else if (keyCode == KeyEvent.VK_UP) {
            if (!shiftDown) {
                equation.getECursor().moveUp();
                if (isBadAlignmentLocation(equation.getECursor()))
                    //skip over mtd containing alignpoint
                    equation.getECursor().moveRight();
            }
        } else if (keyCode == KeyEvent.VK_BACK_SPACE) {
            // Undo info is taken before the edit, so undo restores the content as it was before
            // the deletion.
            equation.storeUndoInfo();
            equation.getECursor().backSpace();
            equation.setTainted(true);
        } else if (keyCode == KeyEvent.VK_DELETE) {
            equation.storeUndoInfo();
            equation.getECursor().delete();
            equation.setTainted(true);
        } else if (keyCode == KeyEvent.VK_TAB) {
            if (shiftDown) {
                // Shift+Tab passes true, and plain Tab false, to the template-box tabbing.
                equation.tabTemplateBoxes(true);
            } else {
                equation.tabTemplateBoxes(false);
            }
        } else if (keyCode == KeyEvent.VK_HOME) {
            // shiftDown is passed on so Home and End can extend the selection instead of only
            // moving.
            equation.getECursor().moveHome(shiftDown);
        } else if (keyCode == KeyEvent.VK_END) {
            equation.getECursor().moveEnd(shiftDown);
        }
        editController.repaintAll();
    }

    /** 
    * Determines if the cursor is at a bad location.  It stops the cursor
    * from tabbing into the MTD of a column with an alignpoint.
    *
    * @param   c   the cursor being used
    * @returns     true if cursor is at a bad location
    */
    private boolean isBadAlignmentLocation(Cursor c) {
        // A location is bad only when the cursor's box is an MAlignGroup, that box has ID 0, and
        // the cursor is at its beginning. All three must hold, so the same group entered from its
        // end is allowed.
        Box b = c.getBox();
        if (b instanceof MAlignGroup && b.getBoxID() == 0 && c.isAtBegin()) {
            return true;
        }
        return false;
    }

    /**
     * '^' builds an msup template and any other character builds an msub; only '_' reaches this
     * method besides '^'. The template is created under the parent of the cursor's box, the base
     * box is highlighted, and the controller inserts the template, presumably placing the
     * highlighted box inside it.
     */
    private void processMSubsup() {
        Box preBox, cursorBox, parentBox, nextBox;
        Box b;
        Cursor c = equation.getECursor();
        cursorBox = c.getBox();
        String className = cursorBox.getClass().getName();
        // Matched by exact class name, so a subclass of MRow or MTd would not count as empty here.
        if (((className.equals("welmefen.schema.MRow")) || (className.equals("welmefen.schema.MTd"))) && (cursorBox.getNumChildren() == 0)) {
            //an empty mrow or mtd can't take a subsup
            java.awt.Toolkit.getDefaultToolkit().beep();
            return;
        }
        parentBox = cursorBox.getParent();
        preBox = null;
        switch(keyChar){
            case '^':
                b = Template.makeMSup(parentBox, equation);
                break;

            default:
                b = Template.makeMSub(parentBox, equation);
                break;
        }
        // When the cursor is on a function-application operator, that operator is removed and the
        // sibling just before it is highlighted instead. For example, after "sin" plus U+2061, '^'
        // puts the superscript on "sin" rather than on the invisible operator.
        if ((cursorBox instanceof MO) && ((cursorBox.getUData().equals("\u2061")))) {
            //apply msubsup to the previous box & del the MO FUNCTION APPLICATION
            preBox = cursorBox.getParent();
            // The sibling is fetched before the removal, while the box IDs still refer to the
            // unchanged child list.
            nextBox = preBox.getChild(cursorBox.getBoxID() - 1);
            preBox.removeChildAt(cursorBox.getBoxID());
            c.highlight(nextBox);
        } else {
            c.highlight(cursorBox);
        }
        ((ConfigCallback)editController).insertBoxFromToolbar(b, true);
    }

    /**
     * Handles any defined character that no earlier test claimed. It uses the same three-way test
     * as processMI to choose between creating a new box and inserting into the current one. The
     * cursor's box is read after the selection is removed, so it reflects the cursor's new
     * position.
     */
    private void processUnicodeData(char unicode) {
        Cursor cursor = equation.getECursor();
        equation.storeUndoInfo();
        if (equation.haveSelection) {
            cursor.backSpace();
        }
        Box currentBox = cursor.getParent();
        Box cursorBox = cursor.getBox();
        Box b = null;
        Box previousSib = null;
        // A new box is created when the box kind is neither 1 nor 7. It is also created when the
        // cursor is at the start of the first child, an MText carrying attribute data, or when the
        // box is an MText not in text mode. Otherwise the character goes into the current box.
        if (((cursorBox.kind != 1) && (cursorBox.kind != 7)) || ((cursorBox instanceof MText) && (cursorBox.getBoxID() == 0) && (cursorBox.getAData().length() > 0) && (cursor.isAtBegin())) || ((cursorBox instanceof MText) && (!((MText)cursorBox).isTextMode()))) {
            //not in mtext(texmode) but in mtext(amathmode) with attrs ie: textcolor=blue
            previousSib = (Box)cursorBox.getPreviousSibling(false);
            // On a forced line break, the loop walks back past every consecutive break. For
            // example, with [MText in text mode, break, break] and the cursor on the last break,
            // the text-mode MText is found, so typing continues as MText rather than MI.
            if (BoxUtilities.isForcedLinebreak(cursorBox)) {
                while (previousSib != null && BoxUtilities.isForcedLinebreak(previousSib)) {
                    previousSib = (Box)previousSib.getPreviousSibling(false);
                }
                if ((previousSib == null) || (!(previousSib instanceof MText)) || (((MText)previousSib).isTextMode() == false)) {
                    b = new MI(currentBox);
                } else {
                    b = new MText(currentBox);
                }
            } else {
                b = new MI(currentBox);
            }
            b.addData(new Character(unicode).toString());
            // The attribute list is read from the old box before the insert and given to the new
            // box only when splitBox reports a split, so the typed character keeps the styling of
            // the box it was typed into.
            AttributeLinkList list = cursorBox.getAttributeList();
            if (equation.splitBox()) {
                b.setAttributeList(list);
            }
            equation.insertBox(b);
            if (autoFunctions) {
                equation.mergeFunctions();
            } else {
                equation.mergeBoxes();
            }
        } else {
            // The position advances by whatever insertData returns: at position 2, a return of 1
            // leaves the cursor at 3, just after the character.
            cursor.setPositionInBox(cursor.getPositionInBox() + cursorBox.insertData(new Character(unicode).toString(), cursor.getPositionInBox()));
        }
        editController.repaintAll();
        equation.setTainted(true);
    }

    /**
     * Handles letters, spaces, Enter and `@#$. currentBox is taken before the selection is
     * removed, while cursorBox is read again afterwards.
     */
    private void processMI() {
        Cursor cursor = equation.getECursor();
        Box b = null;
        Box currentBox = cursor.getParent();
        Box cursorBox = cursor.getBox();
        Box previousSib = null;
        equation.storeUndoInfo();
        if (equation.haveSelection) {
            cursor.backSpace();
            cursorBox = cursor.getBox();
        }
        // On an invalid location the method returns after storing undo info but before repainting
        // or tainting.
        if (keyCode == '\n') {
            if (!isValidNewlineLocation(currentBox)) {
                java.awt.Toolkit.getDefaultToolkit().beep();
                System.out.println("This is not a valid location for NewLine");
                return;
            } else {
                // A newline is represented as an mspace carrying linebreak="newline".
                b = new MSpace(currentBox);
                b.setAttribute("linebreak", "newline");
                equation.insertBox(b);
                stateChanged();
            }
        } else if (keyChar == ' ' && ((!(cursorBox instanceof MText)) || (!((MText)cursorBox).isTextMode()))) {
            switch(spacebarBehavior){
                case ITAFTEROPERAND:
                    // A thin space is used after operators, space-like boxes, at the start of a
                    // box, or on a box of kind 4. After any other operand an invisible times is
                    // inserted, so "a b" becomes a times b.
                    if (cursorBox.isEmbellishedOp() || cursorBox.isSpaceLike() || cursor.isAtBegin() || (cursorBox.kind == 4)) {
                        //replace child with mtext thinspace
                        b = new MText(currentBox);
                        b.addData("&ThinSpace;");
                    } else {
                        //insert Invisible times
                        b = new MO(currentBox);
                        ((MO)b).addData("&InvisibleTimes;");
                    }
                    break;

                case ITALWAYS:
                    // This avoids a second invisible times: if the cursor's MO holds exactly
                    // U+2062, b stays null and the key only beeps.
                    if ((cursorBox instanceof MO) && (cursorBox.getUData().length() > 0) && (cursorBox.getUData().equals(String.valueOf('\u2062')))) {
                        //mo(double) dont add more double
                        b = null;
                    } else {
                        //insert Invisible times
                        b = new MO(currentBox);
                        ((MO)b).addData("&InvisibleTimes;");
                    }
                    break;

                case SPACEALWAYS:
                    //replace child with mtext thinspace
                    b = new MText(currentBox);
                    b.addData("&ThinSpace;");
                    break;

                case NONE:
                    b = null;
                    break;
            }
            // b is null for NONE, for a repeated invisible times, and for a spacebar value outside
            // the four constants; each of these beeps.
            if (b != null) {
                AttributeLinkList list = cursorBox.getAttributeList();
                if (equation.splitBox()) {
                    b.setAttributeList(list);
                }
                equation.insertBox(b);
                stateChanged();
            } else {
                java.awt.Toolkit.getDefaultToolkit().beep();
            }
        } else if (((cursorBox.kind != 1) && (cursorBox.kind != 7)) || ((cursorBox instanceof MText) && (cursorBox.getBoxID() == 0) && (cursorBox.getAData().length() > 0) && (cursor.isAtBegin())) || ((cursorBox instanceof MText) && (!((MText)cursorBox).isTextMode()))) {
            //not in mtext(texmode) but in mtext(amathmode) with attrs ie: textcolor=blue
            previousSib = (Box)cursorBox.getPreviousSibling(false);
            if (BoxUtilities.isForcedLinebreak(cursorBox)) {
                while (previousSib != null && BoxUtilities.isForcedLinebreak(previousSib)) {
                    previousSib = (Box)previousSib.getPreviousSibling(false);
                }
                if ((previousSib == null) || (!(previousSib instanceof MText)) || (((MText)previousSib).isTextMode() == false)) {
                    b = new MI(currentBox);
                } else {
                    b = new MText(currentBox);
                }
            } else {
                b = new MI(currentBox);
            }
            b.addData(new Character(keyChar).toString());
            AttributeLinkList list = cursorBox.getAttributeList();
            if (equation.splitBox()) {
                b.setAttributeList(list);
            }
            equation.insertBox(b);
            if (autoFunctions) {
                equation.mergeFunctions();
            } else {
                equation.mergeBoxes();
            }
        } else if ((keyChar == ' ') && (cursor.getPositionInBox() != 0) && ((cursorBox.getUData().charAt(cursor.getPositionInBox() - 1) == '\u00a0') || (cursorBox.getUData().charAt(cursor.getPositionInBox() - 1) == ' '))) {
            //consecutive spaces in text are kept as non-breaking spaces
            cursor.setPositionInBox(cursor.getPositionInBox() + cursorBox.insertData("&nbsp;", cursor.getPositionInBox()));
        } else if ((cursorBox.kind == 1) && (autoFunctions)) {
            //insert new mi and merge functions
            b = new MI(currentBox);
            b.addData(new Character(keyChar).toString());
            AttributeLinkList list = cursorBox.getAttributeList();
            if (equation.splitBox()) {
                b.setAttributeList(list);
            }
            equation.insertBox(b);
            // Unlike the other insert paths, this one always merges functions, because it is
            // reached only when autoFunctions is on.
            equation.mergeFunctions();
        } else {
            //really insertunicode
            cursor.setPositionInBox(cursor.getPositionInBox() + cursorBox.insertData(new Character(keyChar).toString(), cursor.getPositionInBox()));
        }
        // Every path that does not return early repaints and then taints, including the space
        // branch that only beeped.
        editController.repaintAll();
        equation.setTainted(true);
    }

    /**
     * Digits and '.' are appended to a text-mode MText or to a box of kind 2, so "3.14" typed in
     * sequence stays together. Otherwise a new MN is created and mergeBoxes is called;
     * mergeFunctions is never used here.
     */
    private void processMN() {
        Cursor cursor = equation.getECursor();
        Box b = null;
        Box currentBox = cursor.getParent();
        equation.storeUndoInfo();
        if (equation.haveSelection) {
            equation.getECursor().backSpace();
        }
        Box cursorBox = cursor.getBox();
        if ((cursorBox instanceof MText) && (((MText)cursorBox).isTextMode())) {
            cursor.setPositionInBox(cursor.getPositionInBox() + cursorBox.insertData(new Character(keyChar).toString(), cursor.getPositionInBox()));
        } else if (cursorBox.kind == 2) {
            cursor.setPositionInBox(cursor.getPositionInBox() + cursorBox.insertData(new Character(keyChar).toString(), cursor.getPositionInBox()));
        } else {
            b = new MN(currentBox);
            b.addData(new Character(keyChar).toString());
            AttributeLinkList list = cursorBox.getAttributeList();
            if (equation.splitBox()) {
                b.setAttributeList(list);
            }
            equation.insertBox(b);
            equation.mergeBoxes();
        }
        editController.repaintAll();
        equation.setTainted(true);
    }

    /**
     * Outside text-mode MText, each operator key creates its own MO and nothing is merged
     * afterwards. With no cursor parent, the MO is created under the equation root.
     */
    private void processMO() {
        Cursor cursor = equation.getECursor();
        Box b = null;
        Box currentBox = cursor.getParent();
        equation.storeUndoInfo();
        if (equation.haveSelection) {
            equation.getECursor().backSpace();
        }
        Box cursorBox = cursor.getBox();
        if ((cursorBox instanceof MText) && (((MText)cursorBox).isTextMode())) {
            cursor.setPositionInBox(cursor.getPositionInBox() + cursorBox.insertData(new Character(keyChar).toString(), cursor.getPositionInBox()));
        } else {
            if (currentBox == null) {
                b = new MO(equation.root);
            } else {
                b = new MO(currentBox);
            }
            // The characters <, > and & are stored as their XML escapes, the apostrophe as a prime
            // entity and the hyphen as a minus entity. Every other operator is stored as the typed
            // character.
            if (keyChar == '<') {
                ((MO)b).addData("&lt;");
            } else if (keyChar == '>') {
                ((MO)b).addData("&gt;");
            } else if (keyChar == '&') {
                ((MO)b).addData("&amp;");
            } else if (keyChar == '\'') {
                ((MO)b).addData("&prime;");
            } else if (keyChar == '-') {
                ((MO)b).addData("&minus;");
            } else {
                ((MO)b).addData(new Character(keyChar).toString());
            }
            if ((keyChar == '(' || keyChar == ')') && (!autoStretchy)) {
                //stretchy attribute
                b.setAttributeByKey((short) 7, "false");
            }
            AttributeLinkList list = cursor.getBox().getAttributeList();
            if (equation.splitBox()) {
                b.setAttributeList(list);
            }
            equation.insertBox(b);
        }
        editController.repaintAll();
        equation.setTainted(true);
    }

    /**
     * Tested against the key code only, so these keys act only on pressed events; typed events
     * carry VK_UNDEFINED. Backspace, delete and tab are grouped here although they edit rather
     * than move.
     */
    private boolean isMovement() {
        return (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_TAB || keyCode == KeyEvent.VK_BACK_SPACE || keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_HOME || keyCode == KeyEvent.VK_END) ? true : false;
    }

    private boolean isMSubsup() {
        return (keyChar == '^' || keyChar == '_') ? true : false;
    }

    /**
     * Character.isSpaceChar also accepts U+00A0 and other Unicode spaces, so they take the
     * spacebar path as well. Enter is recognised by key code 10, not by character.
     */
    private boolean isMI() {
        return (Character.isLowerCase(keyChar) || Character.isUpperCase(keyChar) || Character.isSpaceChar(keyChar) || keyCode == '\n' || keyChar == '`' || keyChar == '@' || keyChar == '#' || keyChar == '$');
    }

    /**
     * '.' counts as a digit so that decimals such as 2.5 stay in one number box.
     */
    private boolean isMN() {
        return (Character.isDigit(keyChar) || keyChar == '.') ? true : false;
    }

    private boolean isMO() {
        return (keyChar == '+' || keyChar == '-' || keyChar == '*' || keyChar == '/' || keyChar == '(' || keyChar == ')' || keyChar == '[' || keyChar == ']' || keyChar == '{' || keyChar == '}' || keyChar == '=' || keyChar == '>' || keyChar == '<' || keyChar == '!' || keyChar == '~' || keyChar == ':' || keyChar == ';' || keyChar == '^' || keyChar == '|' || keyChar == ',' || keyChar == '?' || keyChar == '%' || keyChar == '&' || keyChar == '\'' || keyChar == '\\' || keyChar == '"') ? true : false;
    }

    /**
     * Climbs past any chain of MStyle ancestors. A newline is valid only when the climb ends at
     * the equation root and the equation is not empty. For example, an MStyle directly under the
     * root is valid when content exists, while a parent MRow is not.
     */
    private boolean isValidNewlineLocation(Box currentBox) {
        if (currentBox instanceof MStyle && currentBox.getParent() != null) {
            return isValidNewlineLocation(currentBox.getParent());
        }
        if (currentBox == equation.root && !editController.isEquationEmpty()) {
            return true;
        } else {
            return false;
        }
    }
}
