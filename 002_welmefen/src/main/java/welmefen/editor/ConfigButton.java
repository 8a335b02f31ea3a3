/*
 * Renders a toolbar or palette button that maps its label to an editor command, scales and aligns
 * a rendered image of that label, and drives its sub-menu palette from mouse events.
 * determineCommandID resolves the label and reports the glyph's ascent, height and width to the
 * owning toolbar or parent button, which collects one sample per child. getMaxAscent,
 * getMaxDescent and getMaxWidth reduce those samples on first query and switch outliers to image
 * rendering, so all samples must be added before makeImages reads the maxima to pick a scale
 * factor and offsets. The mouse handlers share the toolbar's menu-open mode and a static press
 * time to tell a click from a press-and-hold and to open or close palettes. A release inside the
 * button hands the command and its text to the callback.
 */
package welmefen.editor;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import netscape.security.PrivilegeManager;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.CommandIDDictionary;
import welmefen.constants.EntityNames;
import welmefen.constants.FontMapper;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.UIConstants;
import welmefen.fonts.ExtendedChar;
import welmefen.util.BoxUtilities;
import welmefen.util.SystemInfo;

/**
* This class represents a button on a ConfigToolbar or ConfigButtonPalette.
* A ConfigButton may have an associated sub-menu, which is implemented
* using an instance of ConfigButtonPalette. makeImages should
* be called after font changes.
*/
public class ConfigButton extends Canvas implements CommandIDConstants, MouseListener, MouseMotionListener {

    /**
     * Window the palette is attached to; addPalette passes it through the Frame constructor of
     * ConfigButtonPalette when it is a Frame.
     */
    private Window mainWindow;
    private ConfigCallback callBack;
    /**
     * The toolbar is kept even for palette buttons, because it supplies the font, media tracker,
     * menu-open mode and enabled state; alignment maxima come from it only when parentButton is
     * null.
     */
    private ConfigToolbar parentBar;
    private ConfigButton parentButton;
    /**
     * Non-null only after addPalette; its presence makes this button a menu opener, which changes
     * painting, release handling and clears commandID in makeImages.
     */
    private ConfigButtonPalette buttonPalette;

    /**
     * Drives command lookup: a command name, an entity name, or text wrapped in double quotes.
     */
    String label = "";

    private String displayMathML = "";
    private String insertMathML = "";
    /**
     * Glyphs for quoted-text or entity labels; stays null for command and MATHML buttons, and
     * mouseEntered falls back to the entity label as a prompt only when it is set.
     */
    private ExtendedChar[] chars = null;
    private int commandID = -1;
    /**
     * Set from the command ID; values of 109 and above mark an image template, which also zeroes
     * the vertical gap in makeImages.
     */
    private int imageID = -1;
    private String cue = "";
    private String type = "";

    private int numColumns = 4;
    private Image image = null; // button image

    /**
     * Static defaults shared by all buttons; they seed rtWidth and rtHeight and also place the
     * sub-menu arrow in paint.
     */
    static int width = 40, height = 35;

    int inset = 2; // button inner margin within border
    static final float UPPER_LIMIT = 0.8f; // max sf
    /**
     * A sample whose usable space divided by its size is not above this ratio becomes a candidate
     * for image treatment in the process methods.
     */
    static final float LOWER_LIMIT = 0.35f; // min sf

    /**
     * Reduced maxima of the samples this button collects from its palette children; valid only
     * after the matching adjusted flag is set.
     */
    private int maxAscent, maxDescent, maxWidth;
    /**
     * ascents, descents, widths and sampleOwners are parallel: index i of each comes from the same
     * adjustButtonAlignment call, so they must only grow together.
     */
    private Vector ascents = new Vector();
    private Vector descents = new Vector();
    private Vector widths = new Vector();
    private Vector sampleOwners = new Vector();
    /**
     * Each flag makes its maximum computed once on first query; no method here clears them, so
     * samples added afterwards do not change the maxima.
     */
    private boolean ascentAdjusted, descentAdjusted, widthAdjusted;

    /**
     * Per-instance size, stored by setWidth and setHeight and applied by makeImages through
     * setSize.
     */
    int rtWidth = width, rtHeight = height;
    /**
     * Computed by calculateScaleFactor as the smaller of the width and height fits, capped at
     * UPPER_LIMIT.
     */
    float factor = 1F; // scale size
    /**
     * Set for image-ID templates and for samples rejected as outliers; makeImages then centres the
     * image vertically instead of aligning baselines.
     */
    boolean treatAsImage = false;
    float tolFactor = 0.2f;
    private int xoffset = 0;
    private int yoffset = 0;
    public static Color mycolor = UIConstants.MAIN_PANEL_BACKGROUND;
    public static Color mycolordark = mycolor.darker();
    public static Color mycolorlight = mycolor.brighter();
    private Color paletteBackgroundColor = mycolor;

    /**
     * Static, so a release is timed against the most recent press on any button.
     */
    private static long buttonPressedTime = 0;
    private boolean isDown = false;
    private boolean isHighlighted = false;
    /**
     * Records whether the last paint drew a pressed, open or hover border, letting clearHighlight
     * skip a repaint when nothing needs erasing.
     */
    private boolean highlightDrawn;

    /**
     * Creates a button that sits directly on a toolbar; with parentButton left null, the toolbar
     * is its alignment owner and its sibling container.
     */
    public ConfigButton(
        ConfigCallback cb,
        Window mainWindow,
        ConfigToolbar tb,
        String label) {
        super();
        parentBar = tb;
        callBack = cb;
        this.mainWindow = mainWindow;
        this.label = label;

        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Creates a button inside another button's palette; cb2 becomes parentButton and so the source
     * of alignment maxima and the container for siblings.
     */
    public ConfigButton(
        ConfigCallback cb,
        Window mainWindow,
        ConfigToolbar tb,
        ConfigButton cb2,
        String label) {
        super();
        parentButton = cb2;
        parentBar = tb;
        callBack = cb;
        this.mainWindow = mainWindow;
        this.label = label;

        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
    * Builds the button image and computes its position within the button.
    */
    public void makeImages() {
        // The size is applied before the factor is computed because calculateScaleFactor reads
        // rtWidth, rtHeight and inset, and the button handed to the image factory then already
        // carries the new factor.
        setSize(rtWidth, rtHeight);
        factor = calculateScaleFactor();

        TemplateImage b =
            TemplateImageFactory.getButtonImage(this);

        // A cue from the template is adopted only when none was configured, so an explicit setCue
        // value wins.
        image = b.image;
        if (cue.length() == 0 && b.cue != null) {
            cue = b.cue;
        }

        // Cap the gap at one-half the difference between rect height and line height;
        // the line height comes from the owning toolbar or button.
        int lineHeight =
            parentButton == null
                ? parentBar.getMaxAscent() + parentBar.getMaxDescent()
                : parentButton.getMaxAscent()
                    + parentButton.getMaxDescent();

        // With rtHeight 35, inset 2, lineHeight 30 and factor 0.6, the scaled line takes 18 of the
        // 31 usable pixels, so bestGap is (31 - 18) / 2 = 6.5, truncated to 6; a scaled line that
        // fills or overflows the space gives 0.
        int bestGap = lineHeight * factor < rtHeight - 2 * inset
            ? (int) ((rtHeight - 2 * inset - lineHeight * factor) / 2)
            : 0;

        // No gap when the template already fills the usable height or is an image-ID template.
        if (b.height == rtHeight - 2 * inset || imageID >= 109) {
            bestGap = 0;
        }

        if (treatAsImage) {
            // Images are centred vertically; otherwise the baseline sits at inset + bestGap +
            // scaled owner ascent, e.g. 2 + 6 + 13 = 21 for ascent 22 at factor 0.6, so a template
            // with ascent 12 is drawn from y = 9.
            yoffset = (rtHeight - b.height) / 2;
        } else {
            // align baselines
            yoffset = parentButton == null
            ? inset + bestGap + (int)((parentBar.getMaxAscent() * factor))
                    - b.ascent
            : inset + bestGap + (int)((parentButton.getMaxAscent() * factor))
                    - b.ascent;
        }
        // Horizontal centring; a template wider than rtWidth gives a negative offset.
        xoffset = (rtWidth - b.width) / 2;

        // wait for the image to load
        try {
            // Blocking until the tracker reports this ID makes the image fully loaded before paint
            // uses it; an interrupt simply ends the wait.
            int buttonID =
                parentBar.getTrackerID();

            parentBar
            .getMediaTracker()
            .addImage(image,
            buttonID);

            parentBar
            .getMediaTracker()
            .waitForID(buttonID);
        } catch (InterruptedException e) {
        }

        // A button owning a palette opens a menu rather than issuing a command, so its command is
        // cleared and mouseReleased then sends -1 for it.
        if (buttonPalette != null) {
            commandID = -1;
        }

    }

    /**
     * Fits the owner's largest sample into the usable area. Example: a 40 by 35 button with inset
     * 2 has 36 by 31 usable; with owner max width 60 and ascent plus descent 30, the width fit is
     * 0.6 and the height fit about 1.03, so 0.6 is used. Only UPPER_LIMIT is applied here;
     * LOWER_LIMIT acts in the process methods.
     */
    private float calculateScaleFactor() {
        int targetWidth = rtWidth - 2 * inset;
        int targetHeight = rtHeight - 2 * inset;
        float savedFactorW, savedFactorH;

        float calculatedFactor; // width, height
        if (parentButton == null) {
            calculatedFactor = (float) targetWidth / parentBar.getMaxWidth();
            savedFactorW = calculatedFactor;
            calculatedFactor =
                (float) targetHeight / (parentBar.getMaxAscent()
                    + parentBar.getMaxDescent());
            savedFactorH = calculatedFactor;
        } else {
            calculatedFactor = (float) targetWidth / parentButton.getMaxWidth();
            savedFactorW = calculatedFactor;
            calculatedFactor =
                (float) targetHeight
                    / (parentButton.getMaxAscent() + parentButton.getMaxDescent());
            savedFactorH = calculatedFactor;
        }

        // The smaller fit wins so the content fits in both directions.
        calculatedFactor =
            savedFactorW < savedFactorH ? savedFactorW : savedFactorH;

        if (calculatedFactor > UPPER_LIMIT) {
            calculatedFactor = UPPER_LIMIT;
        }

        return calculatedFactor;
    }

    /**
     * Determines the command for this button's label.
     * Returns false if the command is unavailable in the current view.
     */
    public boolean determineCommandID() {
        // Lookup order matters: a known command name wins, then a MATHML type, then quoted text,
        // then an entity name; only the first match is used.
        int cmdID = CommandIDDictionary.getCommandID(label);
        // check ID, if found ...
        if (cmdID != -1) {
            commandID = cmdID;
            imageID = TemplateImageFactory.imgID(cmdID);
            // IDs below 109 index the ascents/heights/widths metric tables and feed the alignment statistics.
            // Higher IDs are drawn as images and add no sample.
            if (imageID < 109) {
                // get full composite image dimensions
                if (parentButton == null) {
                    // The sample goes to whichever owner computes this button's maxima, so
                    // siblings are measured together.
                    parentBar.adjustButtonAlignment(
                        TemplateImageFactory.ascents[imageID],
                        TemplateImageFactory.heights[imageID],
                        TemplateImageFactory.widths[imageID],
                        this);
                }
                else {
                    parentButton.adjustButtonAlignment(
                        TemplateImageFactory.ascents[imageID],
                        TemplateImageFactory.heights[imageID],
                        TemplateImageFactory.widths[imageID],
                        this);
                }
            } else {
                treatAsImage = true;
            }
            // Some commands are unavailable in view 0
            if (((EditorPanel) callBack).getCurrentView()
                == 0
                && (cmdID == REDO
                    || cmdID == FORMATSOURCE)) {
                // The command and its alignment sample are already recorded when this returns
                // false; only the local cmdID is cleared, while commandID keeps the REDO or
                // FORMATSOURCE value.
                cmdID = -1;
                return false;
            }
        } else {
            //check for Math clause, i.e., if type = "MATHML"...
            if (type.equals("MATHML")) {
                // dims holds ascent, height and width in that order, matching the four-argument
                // adjustButtonAlignment.
                int[] dims = TemplateImageFactory.getImageDimension(this);
                
                if (parentButton == null) {
                    parentBar.adjustButtonAlignment(
                        dims[0],
                        dims[1],
                        dims[2],
                        this);
                } else {
                    parentButton.adjustButtonAlignment(dims[0], dims[1], dims[2], this);
                }
                commandID = INSERTMATHML;
                
            }
            else {
                // Sentinel compared against the result of EntityNames.get to tell a known entity
                // from an unknown label.
                char entityRef = '\uFFFD';
                // check for quoted multi-char text
                if (label.length() > 2
                    && label.charAt(0) == '"'
                    && label.charAt(label.length() - 1) == '"') {
                    // A label of a and b wrapped in double quotes gives the cue ab, which parseCue
                    // turns into glyphs, so the # and #x numeric codes also work inside quotes.
                    cue = label.substring(1, label.length() - 1);
                    chars = parseCue();
                    if (parentButton == null) {
                        parentBar.adjustButtonAlignment(chars, this);
                    } else {
                        parentButton.adjustButtonAlignment(chars, this);
                    }
                }
                // check for entity reference
                else {
                    entityRef = EntityNames.get(label);
                    if (entityRef != '\uFFFD') {
                        chars = new ExtendedChar[1];

                        chars[0] = FontMapper.get(entityRef);

                        // for characters in font block 0, use the label as cue
                        if (chars[0].getFontBlock() == 0 && cue.length() == 0) {
                            // Only glyphs in font block 0 fall back to the raw entity name as
                            // their prompt, and only when no cue was set.
                            cue = label;
                        }
                        if (parentButton == null) {
                            parentBar.adjustButtonAlignment(chars, this);
                        } else {
                            parentButton.adjustButtonAlignment(chars, this);
                        }
                    } else {
                        // An unknown label yields no command and no alignment sample, yet still
                        // counts as available.
                        commandID = -1;
                        return true; // No command implemented.
                    }
                }
                // Handle implicit labeled command types...
                if (type.equalsIgnoreCase("MI")) {
                    // An explicit MI, MN or MO type, compared without regard to case, overrides
                    // what the glyph itself suggests.
                    commandID = MAKEMI;
                }
                else if (type.equalsIgnoreCase("MN")) {
                    commandID = MAKEMN;
                }
                else if (type.equalsIgnoreCase("MO")) {
                    commandID = MAKEMO;
                }
                else if (
                    label.length() > 1
                        && (label.charAt(0) == '"')
                        && (label.charAt(label.length() - 1) == '"')) {
                    // in case of quoted text:
                    commandID = MAKEMI;
                }
                else if (BoxUtilities.isCombining(entityRef)) {
                    commandID = INSERTCOMBINING;
                }
                else if (
                    OperatorDictionary.isOperator(
                        "" + entityRef)
                        && entityRef != '\u03C3') {
                    commandID = MAKEMO;
                }
                else {
                    // A label that parses as a decimal integer becomes a number element; anything
                    // else is treated as an identifier.
                    try {
                        Integer.parseInt(label);
                        commandID = MAKEMN;
                    } catch (NumberFormatException e) {
                        // unknown constant. Assume MI
                        commandID = MAKEMI;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Creates the palette on the first child, so calling addButton is what turns this button into
     * a menu opener.
     */
    public ConfigButton addButton(String label) {
        if (buttonPalette == null) {
            addPalette();
        }
        return buttonPalette.addButton(label);
    }

    /**
     * Adds to the container this button lives in: the parent button's palette, or the toolbar for
     * top-level buttons.
     */
    public ConfigButton addSibling(String label) {
        if (parentButton != null) {
            return parentButton.addButton(label);
        } else {
            return parentBar.addButton(label);
        }
    }

    /**
     * Before building the palette, asks the browser's security layer for top-level window rights
     * so the palette opens without a warning banner; a refusal only prints a message and the
     * palette is still created.
     */
    public ConfigButtonPalette addPalette() {

        // check for permission to write to a top-level menu window
        // without putting up an "untrusted applet window warning"
        // on Netscape or IE.
        String javaVendor = SystemInfo.JAVA_VENDOR;
        // Vendor matching uses lowercase substrings; other vendors skip the privilege request
        // entirely.
        if (javaVendor.indexOf("netscape") != -1) {
            try {
                PrivilegeManager
                    .enablePrivilege("UniversalTopLevelWindow");
            } catch (Exception e) {
                System.out.println(
                    "couldn't get permission to open top level windows w/o warnings");
            }
        } else if (javaVendor.indexOf("microsoft") != -1) {
            try {
                PolicyEngine.assertPermission(
                    PermissionID.SYSTEM);
            } catch (Exception e) {
                System.out.println(
                    "couldn't get permission to open top level windows w/o warnings");
            }
        }
        
        if (mainWindow instanceof Frame) {
            buttonPalette =
                new ConfigButtonPalette(
                    callBack,
                    (Frame) mainWindow,
                    parentBar,
                    this);
        } else {
            buttonPalette =
                new ConfigButtonPalette(
                    callBack,
                    mainWindow,
                    parentBar,
                    this);
        }

        // The palette takes this button's palette colour, which starts as the shared background
        // colour.
        buttonPalette.setBackground(paletteBackgroundColor);
        return buttonPalette;
    }

    /**
    * Returns the button palette variable
    */
    public ConfigButtonPalette getPalette() {
        return buttonPalette;
    }

    /**
    * Returns the parent button, if any
    */
    public ConfigButton getParentButton() {
        return parentButton;
    }

    /**
    * Returns the parent toolbar
    */
    public ConfigToolbar getToolbar() {
        return parentBar;
    }

    public ConfigCallback getConfigCallback() {
        return callBack;
    }

    /**
     * A fixed preferred and minimum size keeps layout managers from resizing the button away from
     * the size its image offsets were computed for.
     */
    public Dimension getPreferredSize() {
        return new Dimension(rtWidth, rtHeight);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * setHeight and setWidth only store the value; it takes effect on the next makeImages, which
     * applies the size and recomputes scale and offsets.
     */
    public void setHeight(int height) {
        rtHeight = height;
    }

    public void setWidth(int width) {
        rtWidth = width;
    }

    public void setInset(int inset) {
        this.inset = inset;
    }

    public String getCue() {
        return cue;
    }

    // allows passing mouseover text hint
    public void setCue(String s) {
        cue = s;
    }

    public void setNumberColumns(int num) {
        numColumns = num;
    }

    public int getNumberColumns() {
        return numColumns;
    }

    public int getCommandID() {
        return commandID;
    }

    public String getEntityLabel() {
        // The three cases map as follows: "\"abc\"" gives abc, alpha gives &alpha;, and a single
        // character or the empty string is returned unchanged.
        if (label.length() > 2
            && label.charAt(0) == '"'
            && label.charAt(label.length() - 1) == '"') {
            return label.substring(1, label.length() - 1);
        }
        else if (label.length() > 1) {
            //entity label
            return "&" + label + ";";
        }
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /* displayMathML is the MathML associated with this button.
    	insertMathML can be different from displayMathML.
     */

    public String getDisplayMathML() {
        return displayMathML;
    }

    /**
     * Also sets type to MATHML, the exact string determineCommandID and mouseReleased compare
     * against, so a later setType call can change that.
     */
    public void setDisplayMathML(String displayMathML) {
        this.displayMathML = displayMathML;
        type = "MATHML"; // setting MathML overrides the type
    }

    /* insertMathML is the MathML passed on when this button is pressed.
     */

    public String getInsertMathML() {
        return insertMathML;
    }

    public void setInsertMathML(String insertMathML) {
        this.insertMathML = insertMathML;
    }

    public String getType() {
        // Returns the type uppercased, while the stored value and the internal checks keep the
        // original case.
        return type.toUpperCase();
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTreatAsImage(boolean b) {
        treatAsImage = b;
    }

    public ExtendedChar[] getExtendedChar() {
        return chars;
    }
    //
    //
    // Graphical presentation
    //
    //

    private void drawHighlight(Graphics g) {
        // Chooses one of five looks in priority order: pressed, palette open, hovered, idle
        // toolbar button, idle palette button. Dark top-left with light bottom-right reads as
        // sunken, the reverse as raised; pressed adds inner top and right lines, and hover adds
        // inner top and left lines only on toolbar-level buttons.
        if (isDown) {
            g.setColor(mycolordark);
            drawTopLeft(g);
            g.drawLine(1, 1, rtWidth - 1, 1);
            g.setColor(mycolorlight);
            drawBottomRight(g);
            g.drawLine(rtWidth - 2, 2, rtWidth - 2, rtHeight - 2);
            highlightDrawn = true;
        } else if (buttonPalette != null && buttonPalette.isVisible()) {
            g.setColor(mycolordark);
            drawTopLeft(g);
            g.drawLine(1, 1, rtWidth - 1, 1);
            g.setColor(mycolorlight);
            drawBottomRight(g);
            highlightDrawn = true;
        } else if (isHighlighted) {
            g.setColor(mycolorlight);
            drawTopLeft(g);
            if (parentButton == null) {
                g.drawLine(1, 1, rtWidth - 1, 1);
                g.drawLine(1, 1, 1, rtHeight - 1);
            }
            g.setColor(mycolordark);
            drawBottomRight(g);
            highlightDrawn = true;
        } else if (parentButton == null) {
            g.setColor(mycolorlight);
            drawTopLeft(g);
            g.setColor(mycolordark);
            drawBottomRight(g);
            highlightDrawn = false;
        } else {
            // Idle palette buttons draw no border.
            highlightDrawn = false;
        }
    }

    /**
     * Repaints the button to show its current mouse state.
     */
    public synchronized void setHighlight() {
        repaint();
    }

    /**
     * Resets both mouse flags, repainting only when the last paint showed a non-idle border.
     */
    public synchronized void clearHighlight() {
        isDown = false;
        isHighlighted = false;
        if (highlightDrawn) {
            repaint();
        }
    }

    /**
     * Two-pixel bottom and right edges; the caller sets the colour, which decides whether they
     * read as raised or sunken.
     */
    private void drawBottomRight(Graphics g) {
        g.drawLine(0, rtHeight, rtWidth, rtHeight);
        g.drawLine(1, rtHeight - 1, rtWidth - 1, rtHeight - 1);
        g.drawLine(rtWidth, 0, rtWidth, rtHeight);
        g.drawLine(rtWidth - 1, 1, rtWidth - 1, rtHeight - 1);
    }

    private void drawTopLeft(Graphics g) {
        g.drawLine(0, 0, rtWidth, 0);
        g.drawLine(0, 0, 0, rtHeight);
    }

    /** Brings up this button's menu */
    public void showSubMenu() {
        if (buttonPalette == null) {
            return;
        }

        // Position is refreshed even when the palette is already open, so the menu follows the
        // button; the highlight repaints only on opening.
        updateSubMenuLocation();

        if (!buttonPalette.isVisible()) {
            buttonPalette.setVisible(true);
            setHighlight();
        }
    }

    /** Moves this button's menu just below the button */
    public void updateSubMenuLocation() {
        if (buttonPalette == null) {
            return;
        }
        if (this.isVisible()) {

            Point screenPoint = getLocationOnScreen();
            // The palette is placed 2 pixels right of the button's left edge and directly under
            // it, e.g. a button at screen (100, 50) with height 35 puts it at (102, 85);
            // mouseExited uses the same offsets.
            buttonPalette.setLocation(screenPoint.x + 2, screenPoint.y + rtHeight);
        }
    }

    /** Removes this button's menu from the screen */
    public void hideSubMenu() {
        if (buttonPalette == null) {
            return;
        }

        if (buttonPalette.isVisible()) {
            // Nested menus close first and drag forwarding is cancelled, so the hidden palette
            // stops receiving the drag.
            buttonPalette.hideAllSubMenus();
            buttonPalette.setVisible(false);
            buttonPalette.cancelDragEventForwarding();
            clearHighlight();
        }
    }

    /** Returns true if this button or its currently open 
	menu contains the point  */

    public boolean isInExtendedButtonArea(Point screenPoint) {
        // The point is in this button's own coordinates, despite the parameter name; contains
        // tests it against the button's bounds.
        if (contains(screenPoint)) {
            return true;
        } else if (buttonPalette != null && buttonPalette.isVisible()) {
            /* Need to translate point to buttonPalette's frame */
            Point screenPoint2 = getLocationOnScreen();
            Point screenPoint3 = buttonPalette.getLocationOnScreen();
            // Shifts the point by the difference between the two screen origins to express it in
            // palette coordinates; the caller's Point object is changed in place.
            screenPoint.translate(screenPoint2.x - screenPoint3.x,
                                  screenPoint2.y - screenPoint3.y);
            return buttonPalette.isInExtendedButtonArea(screenPoint);
        } else {
            return false;
        }
    }

    public void paint(Graphics g) {
        // Nothing is drawn until makeImages has set an image; the background fill then erases the
        // previous border before the image and new border go on top.
        if (image == null) {
            return;
        }
        g.setColor(mycolor);
        g.fillRect(0, 0, rtWidth, rtHeight);
        g.drawImage(image, xoffset, yoffset, this);
        // draw a small arrow if this button has a sub-menu
        if (buttonPalette != null) {
            g.setColor(new Color(100, 100, 100));
            // The three-row arrow is placed from the static default width and height rather than
            // rtWidth and rtHeight.
            g.drawLine(width - 8, height - 7, width - 4, height - 7);
            g.drawLine(width - 7, height - 6, width - 5, height - 6);
            g.drawLine(width - 6, height - 5, width - 6, height - 5);
        }
        drawHighlight(g);
    }

    public void pack() {
        if (buttonPalette != null) {
            // Passes pack through to the palette, if any, so its window resizes to its buttons.
            buttonPalette.pack();
        }
    }

    /**
     * A press shows the sunken look and toggles the palette, switching the toolbar's menu-open
     * mode with it so hovering over other buttons opens their menus too.
     */
    public void mousePressed(MouseEvent e) {
        if (!parentBar.isEnabled()) {
            return;
        }
        // Ignore popup triggers and the right button
        if (e.isPopupTrigger() || e.getModifiers() == InputEvent.BUTTON3_MASK)
            return;
        isDown = true;
        isHighlighted = false;
        repaint();
        e.consume();
        // Stored statically so mouseReleased can tell a quick click from a press-and-hold.
        buttonPressedTime = e.getWhen();
        if (buttonPalette != null) {
            if (buttonPalette.isVisible()) {
                parentBar.setMenuOpenMode(false);
                buttonPalette.setVisible(false);
            } else {
                parentBar.setMenuOpenMode(true);
                showSubMenu();
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (!parentBar.isEnabled()) {
            return;
        }
        // Ignore popup triggers and the right button
        if (e.isPopupTrigger() || e.getModifiers() == InputEvent.BUTTON3_MASK)
            return;
        // Example: a press at time 1000 and release at 1450 gives 450 > 300, so the release ends a
        // press-and-hold; a release at 1200 is a plain click.
        boolean wasDown =
            e.getWhen() - buttonPressedTime > 300; // 300ms allowed
        isDown = false;
        isHighlighted = false;
        repaint();

        // a release within bounds counts as a click
        if (contains(new Point(e.getX(), e.getY()))) {
            // Reached only when the release lies inside this button, in its own coordinates; a
            // press dragged away sends no command here.
            if (type.equals("MATHML")) {
            	// insert the MathML associated with this button
                callBack.processCommandID(commandID, getInsertMathML());
            }
            else {
                // insert the entity name associated with this button
                callBack.processCommandID(commandID, getEntityLabel());
            }
        }

        // Handle pop-up actions ...
        if (wasDown) {
            // After a hold, a button with a palette hands the release to its palette; one without
            // a palette closes all menus.
            if (buttonPalette != null) {
                buttonPalette.processDragRelease(e);
            } else {
                parentBar.hideAllSubMenus();
                parentBar.setMenuOpenMode(false);
            }
            parentBar.setMenuOpenMode(false);
        }
        // don't close main menu for the BIGGER and SMALLER buttons
        else if (
            buttonPalette == null
                && !label.equals("BIGGER")
                && !label.equals("SMALLER")) {
            parentBar.setMenuOpenMode(false);
            parentBar.hideAllSubMenus();
        }
    }

    public void mouseEntered(MouseEvent e) {
        if (!parentBar.isEnabled()) {
            return;
        }

        // removes other displayed menus
        if (parentButton == null) {
            // Entering a top-level button hides other toolbar menus; entering a palette button
            // hides other menus within that same palette.
            parentBar.hideOtherSubMenus(this);
        } else {
            parentButton.getPalette().hideOtherSubMenus(this);
        }

        // The cue is the preferred prompt; the entity label is only used for glyph buttons.
        if (cue != null && cue.length() > 0) {
            callBack.setPromptString(cue);
        } else if (chars != null && getEntityLabel().length() > 0) {
            callBack.setPromptString(getEntityLabel());
        }

        // In menu-open mode this button's menu opens on hover, so after one click the user can
        // move between menus without clicking again.
        if (parentBar.getMenuOpenMode()) {
            showSubMenu();
        }

        isHighlighted = true;
        isDown = false;
        setHighlight();
    }

    public void mouseExited(MouseEvent e) {
        if (!parentBar.isEnabled()) {
            return;
        }
        isHighlighted = false;
        isDown = false;

        Point pt = new Point(e.getX(), e.getY());
        // Shifting by (-2, -height) expresses the exit point in the palette's coordinates,
        // matching updateSubMenuLocation, so leaving downward into an open palette keeps the
        // prompt and highlight.
        pt.translate(-2, -getSize().height);

        /* don't reset the prompt string if we're still over a sub-button */
        if (buttonPalette == null
            || !buttonPalette.isVisible()
            || !buttonPalette.contains(pt)) {
            // With an open palette the highlight stays, since drawHighlight shows the sunken look
            // for it.
            if (buttonPalette == null || !buttonPalette.isVisible()) {
                clearHighlight();
                callBack.setPromptString("");
            }

            // Outside menu-open mode the toolbar hides the menus other than the parent button's;
            // in that mode a top-level button closes everything only when the mouse leaves upward.
            if (!parentBar.getMenuOpenMode()) {
                parentBar.hideOtherSubMenus(parentButton);
            } else {

                // For applets on old Mac OS versions, use a greater margin before closing.
                boolean appletOnOldMac = false;
                if (((EditorPanel) callBack).getHandler().getComponent()
                    instanceof Applet) {
                    // old Mac OS version
                    if (SystemInfo.OS_NAME.startsWith("mac")
                        && SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
                        appletOnOldMac = true;
                    }
                }
                if (appletOnOldMac) {
                    if (parentButton == null
                        && pt.y + 2 * getSize().height <= 0) {
                        // hides entire button bar, if in main menu button.
                        parentBar.hideAllSubMenus();
                        parentBar.setMenuOpenMode(false);
                    }
                } else {
                    // pt.y + height equals the event's own y, so this fires when the mouse leaves
                    // through the top edge, e.g. y = -1; the old-Mac branch needs y at or above
                    // one button height, such as -35 for a 35-pixel button.
                    if (parentButton == null
                        && pt.y + getSize().height <= 0) {
                        // hides entire button bar, if in main menu button.
                        parentBar.hideAllSubMenus();
                        parentBar.setMenuOpenMode(false);
                    }
                }
            }
        }
    }

    public void mouseClicked(MouseEvent event) {
    }
    
    public void mouseDragged(MouseEvent e) {
        if (!parentBar.isEnabled()) {
            return;
        }

        // Only buttons owning a palette forward drags; others ignore them.
        if (buttonPalette != null) {
            buttonPalette.processDragEvent(e);
        }
    }

    public void mouseMoved(MouseEvent e) {
    }

    //
    // Align button contents
    //
    public int getMaxAscent() {
        // Reduced on first call only, so every sample must be added before the first query;
        // getMaxDescent and getMaxWidth follow the same rule.
        if (!ascentAdjusted) {
            processAscents();
        }
        return maxAscent;
    }

    public int getMaxDescent() {
        if (!descentAdjusted) {
            processDescents();
        }
        return maxDescent;
    }

    public int getMaxWidth() {
        if (!widthAdjusted) {
            processWidths();
        }
        return maxWidth;
    }

    //
    // Statistical processing routines ...
    //
    private void processAscents() {
        // Reduces the collected ascents to one maximum while rejecting outliers. Population mean
        // and standard deviation come first, e.g. ascents 10, 12 and 14 give mean 12 and sd about
        // 1.63. The reference height is read from the first button in this button's palette, so a
        // palette with at least one button is required.
        int sum = 0;
        int length = ascents.size();
        for (int i = 0; i < length; i++) {
            sum += ((Integer) ascents.elementAt(i)).intValue();
        }
        double mean = (double) sum / length;
        double sum_x2 = 0.0;
        for (int i = 0; i < length; i++) {
            sum_x2 +=
                (((Integer) ascents.elementAt(i)).intValue() - mean)
                    * (((Integer) ascents.elementAt(i)).intValue() - mean);
        }
        double sd = Math.sqrt(sum_x2 / (length));
        ConfigButton bb = (ConfigButton) buttonPalette.buttons.elementAt(0);
        // Integer division happens before widening: 35 - 4 = 31 gives 15, not 15.5.
        double currentHeight = (bb.rtHeight - (2 * bb.inset)) / 2;
        // Index i selects both the sample and the palette button that added it.
        for (int i = 0; i < length; i++) {
            int asc = ((Integer) ascents.elementAt(i)).intValue();
            // A sample passes when the half-height divided by it exceeds LOWER_LIMIT, e.g. 15 / 40
            // = 0.375 passes, while 15 / 50 = 0.3 goes on to the deviation test.
            if ((currentHeight / asc) > LOWER_LIMIT) {
                maxAscent = Math.max(asc, maxAscent);
            } else if (!((asc - mean) <= sd && sd <= 6)) {
                // set to treat as image, when limits exceeded
                ((ConfigButton) sampleOwners.elementAt(i)).setTreatAsImage(
                    true);
            } else {
                // A large sample is still kept when it lies at most one sd above the mean and sd
                // is at most 6; otherwise its owner is switched to image rendering and left out of
                // the maximum.
                maxAscent = Math.max(asc, maxAscent);
            }
        }
        ascentAdjusted = true;
    }

    /**
     * Same reduction as processAscents, applied to descents against the same half-height
     * reference.
     */
    private void processDescents() {
        int sum = 0;
        int length = descents.size();
        for (int i = 0; i < length; i++) {
            sum += ((Integer) descents.elementAt(i)).intValue();
        }
        double mean = (double) sum / length;
        double sum_x2 = 0.0;
        for (int i = 0; i < length; i++) {
            sum_x2 +=
                (((Integer) descents.elementAt(i)).intValue() - mean)
                    * (((Integer) descents.elementAt(i)).intValue() - mean);
        }
        double sd = Math.sqrt(sum_x2 / (length));
        ConfigButton bb = (ConfigButton) buttonPalette.buttons.elementAt(0);
        double currentHeight = (bb.rtHeight - (2 * bb.inset)) / 2;
        for (int i = 0; i < length; i++) {
            int desc = ((Integer) descents.elementAt(i)).intValue();
            if ((currentHeight / desc) > LOWER_LIMIT) {
                maxDescent = Math.max(desc, maxDescent);
            } else if (!((desc - mean) <= sd && sd <= 6)) {
                // set to treat as image, when limits exceeded
                ((ConfigButton) sampleOwners.elementAt(i)).setTreatAsImage(
                    true);
            } else {
                maxDescent = Math.max(desc, maxDescent);
            }
        }
        descentAdjusted = true;
    }

    /**
     * Widths use the full usable width as reference and have no deviation test: every sample with
     * a ratio at or below LOWER_LIMIT makes its owner an image. Example: usable width 36 and a
     * sample of 120 give 0.3, so that owner is drawn as an image.
     */
    private void processWidths() {
        int sum = 0;
        int length = widths.size();
        for (int i = 0; i < length; i++) {
            sum += ((Integer) widths.elementAt(i)).intValue();
        }
        double mean = (double) sum / length;
        double sum_x2 = 0.0;
        for (int i = 0; i < length; i++) {
            sum_x2 +=
                (((Integer) widths.elementAt(i)).intValue() - mean)
                    * (((Integer) widths.elementAt(i)).intValue() - mean);
        }
        ConfigButton bb = (ConfigButton) buttonPalette.buttons.elementAt(0);
        double currentWidth = bb.rtWidth - (2 * bb.inset);
        for (int i = 0; i < length; i++) {
            int wid = ((Integer) widths.elementAt(i)).intValue();
            if ((currentWidth / wid) > LOWER_LIMIT) {
                maxWidth = Math.max(wid, maxWidth);
            } else {
                // set to treat as image, when limits exceeded
                ((ConfigButton) sampleOwners.elementAt(i)).setTreatAsImage(
                    true);
            }
        }
        widthAdjusted = true;
    }

    // button struct values ...

    public void adjustButtonAlignment(int ascent, int height, int width, ConfigButton owner) {
        // Records one sample as ascent, descent (height minus ascent) and width, together with its
        // button, at the same index in all four vectors.
        int decent = height - ascent;
        ascents.addElement(new Integer(ascent));
        descents.addElement(new Integer(decent));
        widths.addElement(new Integer(width));
        sampleOwners.addElement(owner);
    }

    public void adjustButtonAlignment(ExtendedChar uniChar, ConfigButton owner) {
        // Setting the toolbar font before measuring makes every sample use the same font; the
        // glyph object keeps that font afterwards.
        uniChar.setFont(parentBar.toolbarFont);
        adjustButtonAlignment(
            uniChar.getAscent(),
            uniChar.getHeight(),
            uniChar.getWidth(),
            owner);
    }

    /**
     * A run of glyphs shares one baseline: ascent and descent are the largest of any glyph, width
     * is the sum. E.g. ascents 10 and 12, descents 3 and 2, widths 8 and 9 give ascent 12, height
     * 15, width 17; an empty array records zeros.
     */
    public void adjustButtonAlignment(ExtendedChar[] uniChars, ConfigButton owner) {
        int ascent = 0, decent = 0, width = 0;
        for (int i = 0; i < uniChars.length; i++) {
            uniChars[i].setFont(parentBar.toolbarFont);
            if (ascent < uniChars[i].getAscent()) {
                ascent = uniChars[i].getAscent();
            }
            if (decent < uniChars[i].getDescent()) {
                decent = uniChars[i].getDescent();
            }
            width += uniChars[i].getWidth();
        }
        adjustButtonAlignment(ascent, ascent + decent, width, owner);
    }

    /**
     * Same measurement as for a glyph array, mapping each character of the string through
     * FontMapper first.
     */
    public void adjustButtonAlignment(String glyphString, ConfigButton owner) {
        int ascent = 0, decent = 0, width = 0;
        for (int i = 0; i < glyphString.length(); i++) {
            ExtendedChar uniChar = FontMapper.get(glyphString.charAt(i));
            uniChar.setFont(parentBar.toolbarFont);
            if (ascent < uniChar.getAscent()) {
                ascent = uniChar.getAscent();
            }
            if (decent < uniChar.getDescent()) {
                decent = uniChar.getDescent();
            }
            width += uniChar.getWidth();
        }
        adjustButtonAlignment(ascent, ascent + decent, width, owner);
    }

    /**
     * Converts the cue to characters; "#xHHHH" and "#DDDD" denote numerical codes.
     */
    protected ExtendedChar[] parseCue() {
        // Scans the cue once, turning each plain character into its glyph and each numeric code
        // into the single glyph for that code.
        Vector glyphs = new Vector();
        for (int i = 0; i < cue.length(); i++) {
            if (cue.charAt(i) == '#') {
                try {
                    // The hex form takes exactly four digits after #x; i += 5 plus the loop step
                    // skips all six characters, e.g. #x0041 gives code 65.
                    if (cue.charAt(i + 1) == 'x') {
                        glyphs.addElement(
                                          FontMapper.get((char) Integer
                                               .parseInt(
                                                         cue.substring(i + 2, i + 6),
                                                         16)));
                        i += 5;
                    }
                    else {
                        // The decimal form takes exactly four digits after #; i += 4 plus the loop
                        // step skips five characters.
                        glyphs.addElement(
                                          FontMapper.get((char) Integer
                                               .parseInt(
                                                         cue.substring(i + 1, i + 5))));
                        i += 4;
                    }
                } catch (RuntimeException e) {
                    // A short or non-numeric code, including a # at the very end, throws an index
                    // or number-format exception; only the # is then added literally and scanning
                    // resumes with the next character.
                    System.out.println(
                                       "Malformed numerical code "
                                       + cue.substring(i, Math.min(i + 6, cue.length()))
                                       + "in Toolbar button. Treating as literal string");
                    glyphs.addElement(
                                      FontMapper.get(cue.charAt(i)));
                }
            }
            else {
                glyphs.addElement(
                                  FontMapper.get(cue.charAt(i)));
            }
        }

        // Copies the glyphs in cue order; the array is shorter than the cue whenever numeric codes
        // were collapsed.
        ExtendedChar[] ids = new ExtendedChar[glyphs.size()];

        for (int id = 0; id < ids.length; id++) {
            ids[id] = (ExtendedChar) glyphs.elementAt(id);
        }
        return ids;
    }

}
