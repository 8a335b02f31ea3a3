/*
 * Hosts an AWT equation editor: a scroll pane around an EEquation canvas, a configurable toolbar
 * and a context menu, with toolbar commands, keyboard shortcuts and clipboard actions turned into
 * edits of the equation's box tree. The constructor prepares the parser, colours, help mode, UI
 * and equation. The host then calls getContentPane to supply a window, and notifyComponentShown,
 * which adds the toolbar, puts the equation into the scroll pane, applies any MathML handed over
 * earlier and starts the cursor blinker. Most edits store undo info on the equation before
 * changing its tree, and callers refresh through repaintAll. A syntax-check mode swaps a validated
 * copy of the tree in and keeps the real tree in safeRoot until the next key, insertion or reload
 * restores it.
 */
package welmefen.app;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Vector;

import netscape.security.PrivilegeManager;

import org.w3c.dom.NodeList;

import welmefen.action.Message;
import welmefen.constants.AttributeConstants;
import welmefen.constants.ColorDictionary;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.TNormalizationException;
import welmefen.constants.UIConstants;
import welmefen.editor.BlinkAdaptor;
import welmefen.editor.BrowserControl;
import welmefen.editor.ConfigButton;
import welmefen.editor.ConfigCallback;
import welmefen.editor.ConfigToolbar;
import welmefen.editor.ConfigToolbarParser;
import welmefen.editor.Cursor;
import welmefen.editor.CursorLocationEvent;
import welmefen.editor.CursorLocationListener;
import welmefen.editor.EditController;
import welmefen.editor.PopupMenuInterface;
import welmefen.editor.ProcessCommand;
import welmefen.editor.SelectionAttributes;
import welmefen.editor.SymbolPaletteDialog;
import welmefen.editor.Template;
import welmefen.editor.WebEQInputHandler;
import welmefen.editor.WebEQScrollPane;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.parser.mathml.P2CConverter;
import welmefen.parser.mathml.P2CConverterException;
import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MO;
import welmefen.schema.MPhantom;
import welmefen.schema.MRow;
import welmefen.schema.MSubsup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.Normalizer;
import welmefen.util.AlertBox;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;
import welmefen.util.CharFilter;
import welmefen.util.ErrorHandler;
import welmefen.util.ErrorHandlerInterface;
import welmefen.util.HelpFrame;
import welmefen.util.HelpInfo;
import welmefen.util.JavaHelp;
import welmefen.util.OutputHandler;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/**
 * Acts as the edit controller for one EEquation: the input handler, toolbar, symbol palette and
 * context menu are all constructed with this panel and call back into its public methods, which
 * change eq and repaint. The implemented constant interfaces supply the command IDs switched on in
 * processCommandID.
 */
public class EditorPanel extends Panel implements EditController, ClipboardOwner, 
        AttributeConstants, CommandIDConstants, ConfigCallback, EditorComponent,
        Serializable {


    /**
     * Shared with the parser and the equation; the constructor registers this panel on it, and if
     * it has no component yet this panel becomes that component.
     */
    protected Handler handler;
    /**
     * Created with eq in initEQ and set to null by notifyComponentHidden; the option setters test
     * it for null and only store the value when it is missing.
     */
    protected WebEQInputHandler ih;
    /**
     * Null between notifyComponentHidden and a later initEQ; only members that test eq for null,
     * such as repaintAll, isTainted and the option setters, tolerate that state.
     */
    protected EEquation eq;
    private Parser parser;
    private Cursor cursor;
    private BlinkAdaptor blinker;

    /**
     * Point sizes convertPointSize snaps to, largest first; convertPointSize computes an index
     * into this array.
     */
    public static final int SIZES[] = {72, 48, 36, 30, 24, 18, 16, 14, 12, 10, 8};
    /**
     * Zoom percentages in ascending order; eqMagnify and eqShrink step through them and
     * getScreenFontSize scales pointSize by the selected entry.
     */
    public static final int DEFALT_ZOOM_TABLE[] = {67, 100, 150, 200, 300, 400, 500, 600};
    public static final int DEFAULT_ZOOM_INDEX = 2;
    /**
     * The base size in the equation's internal units, converted from a 12 point screen size by
     * BoxUtilities.
     */
    public static final int DEFAULT_POINTSIZE =
            BoxUtilities.screenToInternalDPI(12);
    /**
     * Index 2 of the default table, so the panel starts at 150 percent.
     */
    public static final int DEFAULT_ZOOM_FACTOR = DEFALT_ZOOM_TABLE[DEFAULT_ZOOM_INDEX];
    /**
     * setZoomTable can replace this array; zoomIndex is not adjusted with it, so it must stay a
     * valid index into whatever table is current.
     */
    private int[] zoomTable = DEFALT_ZOOM_TABLE;
    protected int zoomIndex = DEFAULT_ZOOM_INDEX;
    /**
     * Base size before zoom; getScreenFontSize multiplies it by the current zoom entry and divides
     * by 100.
     */
    private int pointSize = DEFAULT_POINTSIZE;

    /**
     * Internal clipboard holding a box tree from cut or copy; eqPaste prefers it over the system
     * clipboard, and lostOwnership and resetClipboard set it back to null.
     */
    protected Box clipboard;
    /**
     * Fetched lazily by haveClipboard and set to null by lostOwnership, so the next clipboard
     * action fetches it again.
     */
    protected Clipboard systemClipboard;
    protected static final int VENDOR_NETSCAPE = 1;
    protected static final int VENDOR_MICROSOFT = 2;
    protected static final int VENDOR_OTHER = 0;
    /**
     * Chosen in the constructor from SystemInfo.JAVA_VENDOR; haveClipboard uses it to pick the
     * privilege request made before asking for the system clipboard.
     */
    protected int vendor;

    /**
     * True while highlightSyntax shows a validated copy of the tree; the key handlers, eqInsert
     * and insertBoxFromToolbar check it and restore the real tree first.
     */
    private boolean syntaxFlag = false;
    /**
     * Outcome of the last syntax check; false makes highlightSyntax beep.
     */
    private boolean syntaxOK = false;
    /**
     * The user's real root while syntax-check mode shows a copy; returnToNormalMode and
     * highlightSyntax(false) put it back.
     */
    private Box safeRoot;

    /**
     * Created with myColor the first time a parse needs it, unless setErrorHandler supplied one
     * first.
     */
    protected ErrorHandlerInterface errH;

    protected ConfigToolbar toolbar;
    protected ConfigToolbarParser toolbarParser;

    protected Panel designViewPanel;
    protected WebEQScrollPane scrollpane;
    private SymbolPaletteDialog symbolPaletteDialog;
    protected SelectionAttributes sAttribs = new SelectionAttributes();

    /**
     * Previous toolbar definition kept by setToolbarString so rebuildToolbar(String) can roll back
     * when the new one fails to build.
     */
    protected String prevToolbarConfigString;
    /**
     * The initial definition includes the #standard set; addToolbar builds from this string when
     * the panel is first shown.
     */
    protected String toolbarConfigString = "<tb><incl name=#standard/></tb>";

    protected String toolbarName = "#standard";

    private String defaultToolbarLabel = "#standard";
    private String toolbarLabel = defaultToolbarLabel;
    protected String helpURL = "";

    /**
     * MathML passed to setMathML before the equation is shown; startEditing applies it once the
     * equation sits in the scroll pane.
     */
    private String mathmlString = null;

    /**
     * Set by getContentPane; dereferenced by drawCursor, eraseCursor, showPanelAlertBox,
     * getOwnerFrame and the visibility checks, so one getContentPane overload has to run before
     * those.
     */
    protected Window window;

    /**
     * Only a Frame host sets this; with a Dialog host it is null and getOwnerFrame searches for a
     * frame instead.
     */
    protected Frame ownerFrame;

    /**
     * When set, startEditing installs it on the equation instead of creating the built-in
     * SimpleContextMenu.
     */
    PopupMenuInterface popupMenu;

    PopupMenu sourcePopupMenu;

    /**
     * Built by startEditing when no popupMenu is given and isContextMenuEnabled is true; the
     * enable and disable menu methods do nothing while it is null.
     */
    protected SimpleContextMenu contextMenu;

    protected boolean isContextMenuEnabled = true;

    /**
     * Panel and toolbar background; the constructor may replace it with an OS default or with the
     * caller's colour.
     */
    public Color myColor = UIConstants.MAIN_PANEL_BACKGROUND;
    public Color myColorDark = UIConstants.BUTTON_PANEL_BACKGROUND;
    public static final Color DEFAULT_FOREGROUND = Color.black;
    public static final Color DEFAULT_BACKGROUND = Color.white;

    /**
     * Alternate key codes that share cases with VK_COMMA, VK_MINUS and VK_PERIOD in both
     * processControlShortcut overloads.
     */
    private static final int MS_COMMA = 188;
    private static final int MS_UNDERSCORE = 189;
    private static final int MS_PERIOD = 190;

    /**
     * Only DESIGN_VIEW is ever assigned in this class; getCurrentView reports it.
     */
    protected int currentView = DESIGN_VIEW;
    public static final int DESIGN_VIEW = 0;

    public static final int SOURCE_VIEW = 1;

    protected int mode = TOOLBAR_ONLY;

    public static final int TOOLBAR_ONLY = 0;
    public static final int TOOLBAR_AND_STATUSLINE = 1;
    public static final int ALL_MODE = 2;

    /**
     * Editing options; each setter stores the value and also pushes it to eq or ih when that
     * object exists.
     */
    protected boolean hideToolbar = false;
    protected boolean autoItalics = true;
    protected boolean autoFunctions = false;
    protected boolean autoStretchy = true;
    protected boolean isUpperGreekNormal = true;
    protected int spacebarBehavior = 0;

    /**
     * Set to the resolved colour by setEquationForeground; the equation itself is updated there as
     * well.
     */
    protected Color eqForeground = null;

    protected Color eqBackground = null;

    protected String displayStyle = null;

    protected Object host;

    /**
     * When the system clipboard is unavailable and this is true, cut and copy show the MathML in
     * an OutputHandler window instead.
     */
    private boolean unsignedClipboardEnabled = false;

    /**
     * Set when the Mac applet branch of createDesignViewScrollpane turns scrollbars off.
     */
    protected boolean scrollbarDisabled = false;
    /**
     * True after initEQ, false after notifyComponentHidden; setPointSize and setZoomIndex only
     * touch eq while it is true.
     */
    protected boolean eqInitialized = false;
    /**
     * Set by startEditing; until then setMathML only stores the string in mathmlString.
     */
    protected boolean eqShown = false;
    /**
     * Set by addToolbar; until then setToolbarString only stores the definition without
     * rebuilding.
     */
    protected boolean tbInitialized = false;

    /**
     * Set when rebuildToolbar(String) fails to build the new definition.
     */
    protected boolean tbConfigWrong = false;

    /**
     * Set when addToolbar had to fall back to the #standard definition.
     */
    protected boolean toolbarChanged = false;
    /**
     * True once a toolbar is in the layout, so the rebuild methods remove the old one before
     * adding a new one.
     */
    protected boolean tbShown = false;

    protected boolean isValidMathML;

    private static final String MAIN_HELP_ID = "O606";

    /**
     * Loaded by setMathML when parsing the given MathML throws ParseException.
     */
    protected static final String EMPTY_EQUATION = "<math><mrow></mrow></math>";

    /**
     * Return codes of loadEquation besides 0 for success.
     */
    public static final int FILE_LOAD_ERROR = 1;
    public static final int INVALID_MATHML = 2;

    /**
     * The shorter constructors fill in a new Handler, TOOLBAR_ONLY and null colours, so all
     * construction ends in the four-argument constructor.
     */
    public EditorPanel() {
        this(new Handler(), TOOLBAR_ONLY);
    }

    public EditorPanel(Handler ahandler) {
        this(ahandler, TOOLBAR_ONLY);
    }

    public EditorPanel(int amode) {
        this(new Handler(), amode);
    }

    public EditorPanel(Handler ahandler, int amode) {
        this(ahandler, amode, null, null);
    }

    /**
     * The handler learns of this panel before the parser is initialised with it, the colours are
     * settled before initUI paints the background with myColor, and the window is still unknown
     * here because getContentPane supplies it later.
     */
    public EditorPanel(Handler ahandler, int amode,
            Color c1, Color c2) {
        mode = amode;
        handler = ahandler;
        ahandler.setEditorPanel(this);
        FontBroker.initialize(true);
        // A handler without a component gets this panel, so later getComponent checks for Applet
        // or BrowserControl look at the panel.
        if (handler.getComponent() == null) {
            handler.setParameters(this, null);
        }

        parser = new mathml();
        parser.init(handler);

        // Vendor detection is by lowercase substring; a vendor string containing neither
        // "netscape" nor "microsoft" falls through to VENDOR_OTHER.
        if (SystemInfo.JAVA_VENDOR.indexOf("netscape") != -1) {
            vendor = VENDOR_NETSCAPE;
        } else if (SystemInfo.JAVA_VENDOR.indexOf("microsoft") != -1) {
            vendor = VENDOR_MICROSOFT;
        } else {
            vendor = VENDOR_OTHER;
        }

        // myColor starts as MAIN_PANEL_BACKGROUND; only when that is null or pure white is it
        // swapped for the Windows XP or Windows 2000 default, with the dark shade made equal to
        // it, and explicit c1 or c2 still override the result.
        if (myColor == null || myColor.getRGB() == Color.white.getRGB()) {
            if (SystemInfo.isWindowsXP()) {
                myColor = UIConstants.DEFAULT_WINDOWSXP_BACKGROUND;
            } else {
                myColor = UIConstants.DEFAULT_WINDOWS2K_BACKGROUND;
            }
            myColorDark = myColor;
        }
        if (c1 != null) {
            myColor = c1;
        }
        if (c2 != null) {
            myColorDark = c2;
        }

        // Any failure to find or set up JavaHelp, including a missing help set resource, leaves
        // HTML_HELP.
        try {
            // JavaHelp is set up only when the help type already says JAVA_HELP and the help set
            // resource exists; otherwise the type is forced to HTML_HELP.
            URL url = getClass().getClassLoader().getResource("help/SDK_JavaHelp.hs");
            if (HelpInfo.getHelpType() == HelpInfo.JAVA_HELP &&
                    url != null) {
                HelpInfo.setJavaHelpObject(new JavaHelp(this));
            } else {
                HelpInfo.setHelpType(HelpInfo.HTML_HELP);
            }
        } catch (Exception e) {
            HelpInfo.setHelpType(HelpInfo.HTML_HELP);
        }

        // initUI runs first so the scroll pane exists; initEQ then builds the equation, which
        // startEditing adds to that scroll pane later.
        initUI();

        initEQ();

    }

    /**
     * A BorderLayout is needed because the toolbar later goes to NORTH while the scroll pane holds
     * CENTER.
     */
    protected void initUI() {
        setLayout(new BorderLayout());
        setBackground(myColor);
        initDesignViewUI();
    }

    protected void initDesignViewUI() {
        createDesignViewScrollpane();
        add(scrollpane.getScrollPane(), BorderLayout.CENTER);
    }

    /**
     * Picks the scroll pane class by reflection: an applet on a mac with OS major version 10 or
     * lower gets AWTScrollPane with scrollbars set to NEVER and scrollbarDisabled true; elsewhere
     * Mac OS X 10.4 with Java 1.4 or later gets SwingScrollPane and everything else AWTScrollPane.
     * A failed instantiation is swallowed and leaves scrollpane as it was.
     */
    protected final void createDesignViewScrollpane() {
        if (handler.getComponent() instanceof Applet &&
                SystemInfo.OS_NAME.startsWith("mac") &&
                SystemInfo.OS_MAJOR_NUMERICAL_VERSION <= 10) {
            try {
                scrollpane = (WebEQScrollPane) Class.forName("welmefen.editor.AWTScrollPane").newInstance();
                scrollpane.setScrollBarPolicy(WebEQScrollPane.NEVER);
                scrollbarDisabled = true;
            } catch (Exception e) {
            }
        } else {
            try {
                if (SystemInfo.isMacOSX() &&
                        SystemInfo.OS_VERSION.startsWith("10.4") &&
                        SystemInfo.JAVA_NUMERICAL_VERSION >= 1.4) {
                    scrollpane = (WebEQScrollPane) Class.forName("welmefen.editor.SwingScrollPane").newInstance();
                } else {
                    scrollpane = (WebEQScrollPane) Class.forName("welmefen.editor.AWTScrollPane").newInstance();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Records a Frame host as both window and ownerFrame and returns this panel as the content to
     * add to it.
     */
    public Component getContentPane(Frame parentWindow) {
        this.window = parentWindow;
        ownerFrame = parentWindow;
        return this;
    }

    /**
     * A Dialog host sets window only and clears ownerFrame, so getOwnerFrame walks up from the
     * dialog to find a frame.
     */
    public Component getContentPane(Dialog parentWindow) {
        this.window = parentWindow;
        ownerFrame = null;
        return this;
    }

    /**
     * Called once the host window shows the panel: the toolbar is built first unless hideToolbar
     * is set, then startEditing adds the equation and applies pending MathML, and the blinker
     * starts last.
     */
    public void notifyComponentShown() {
        if (!hideToolbar) {
            addToolbar(window);
            validate();
        }
        startEditing();
        startCursorBlinker();
    }

    /**
     * Tears down what notifyComponentShown and initEQ built: the palette is disposed, the toolbar
     * cleared, the equation destroyed with eqInitialized reset, the blinker destroyed and the
     * input handler dropped.
     */
    public void notifyComponentHidden() {
        if (symbolPaletteDialog != null) {
            symbolPaletteDialog.dispose();
            symbolPaletteDialog = null;
        }
        if (toolbar != null) {
            toolbar.clear();
            toolbar = null;
        }
        if (eq != null) {
            eq.destroy();
            eq = null;
            eqInitialized = false;
        }
        if (blinker != null) {
            blinker.destroy();
        }
        ih = null;
    }

    /**
     * Snapshots the equation as presentation MathML with the zoomed point size and resolved
     * colours into a provider from DEquationFactory; returns null and prints the stack trace when
     * the factory throws EquationException.
     */
    public EquationProvider getCurrentEquation() {
        String mathml = getMathML(false);
        int fontPointSize = getPointSize();
        Color fgColor = ColorDictionary.resolveColor(getEquationForeground());
        Color bgColor = ColorDictionary.resolveColor(getEquationBackground());
        EquationProvider eqProvider = null;
        try {
            eqProvider = DEquationFactory.instantiateEquationProvider(mathml, fontPointSize, fgColor, bgColor, handler.getComponent());
        } catch (EquationException e) {
            System.out.println("can't get the current equation");
            e.printStackTrace();
        }
        return eqProvider;
    }

    /**
     * Needs a visible window and a non-null provider, otherwise it prints a message and returns;
     * the provider's clone must be a DEquation because of the cast below.
     */
    public void setCurrentEquation(EquationProvider equationProvider) {

        if (!window.isVisible()) {
            System.out.println("setCurrentEquation() should be called after EditorPanel is visible");
            return;
        }

        if (equationProvider == null) {
            System.out.println("can't set equation to null");
            return;
        }

        Equation eq2;
        if ((eq2 = (DEquation) equationProvider.cloneEquation()) != null) {
            // Undo info is stored before the cloned root goes in, so the replacement can be
            // undone; size and colours then follow the provider.
            eq.storeUndoInfo();
            eq.appendChild(eq2.root.cloneNode(true));
            updateEquationProperties(equationProvider.getFontPointSize(),
                    equationProvider.getForegroundColor(),
                    equationProvider.getBackgroundColor());

            // When the new content has templates the cursor jumps to the first one.
            if (eq.getNumTemplates() > 0) {
                eq.setCurrentTemplateIndex(0);
                eq.gotoCurrentTemplate();
            }
        }
    }

    /**
     * Resets to an empty row in default black on white and marks the equation untainted; it needs
     * a visible window like the other host calls.
     */
    public void clearCurrentEquation() {
        if (!window.isVisible()) {
            System.out.println("clearCurrentEquation() should be called after EditorPanel is visible");
            return;
        }

        // Leaves syntax-check mode first so the real tree, not the validated copy, is the one
        // replaced.
        highlightSyntax(false);
        if (eq.haveSelection) {
            eq.root.clearSelection();
        }

        // The new root content has the same shape initEQ builds: a Box holding one empty MRow,
        // which isEquationEmpty counts as empty.
        Box box = new Box(eq);
        box.addChild(new MRow(box));
        eq.appendChild(box);
        updateColors(DEFAULT_FOREGROUND, DEFAULT_BACKGROUND);
        repaintAll();
        eq.requestFocus();
        eq.setTainted(false);
    }

    /**
     * Example: fontPointSize 20 snaps to 18 through convertPointSize, setScreenFontSize stores 18
     * as the base and moves zoomIndex to the 100 entry, so eq receives point size 18 at zoom 100.
     */
    public void updateEquationProperties(int fontPointSize, Color foreground, Color background) {
        if (!window.isVisible()) {
            System.out.println("updateEquationProperties() should be called after EditorPanel is visible");
            return;
        }

        setScreenFontSize(
                convertPointSize(fontPointSize));
        eq.setPointSize(pointSize);
        eq.setZoomFactor(getZoomFactor());
        updateColors(foreground, background);
        repaintAll();
    }

    /**
     * Applies the colours both as the component colours and through initFG and initBG on the
     * equation.
     */
    private void updateColors(Color foreground, Color background) {
        eq.setForeground(foreground);
        eq.setBackground(background);
        eq.initFG(foreground);
        eq.initBG(background);
    }

    /**
     * Builds the equation with its input handler and cursor. The root gets one empty MRow where
     * the cursor starts; isEquationEmpty, placeCursorAtBegin and placeCursorAtEnd all read
     * root.getChild(0) as this row.
     */
    protected void initEQ() {
        eq = new EEquation(handler);
        ih = new WebEQInputHandler(this, eq);
        eq.setInputHandler(ih);
        if (handler.getComponent() instanceof BrowserControl) {
            eq.setBrowserControl((BrowserControl) handler.getComponent());
        }

        MRow mRow = new MRow(eq.root);
        eq.root.addChild(mRow);
        cursor = new Cursor(mRow);
        cursor.setEEquation(eq);
        eq.setECursor(cursor);
        // The cursor has to be set on eq before this call because the listener is added to
        // eq.getECursor().
        registerCursorListener();
        eq.setLeftMargin(10);
        eq.setPadding(3);
        eq.setAllowCut(true);
        eq.setVAlign("edit");
        eq.setLinebreak(false);
        // Uses the base size and current zoom, so the equation starts at pointSize scaled by 150
        // percent with the default table.
        eq.setPointSize(getBaseFontSize());
        eq.setZoomFactor(getZoomFactor());
        eq.setBackground(DEFAULT_BACKGROUND);
        eq.setForeground(DEFAULT_FOREGROUND);
        eq.initFG();
        eq.initBG();
        eqInitialized = true;

    }

    /**
     * Called from notifyComponentShown after the toolbar is added. From here on eqShown is true
     * and setMathML parses immediately, so MathML stored earlier is applied now; without it the
     * empty equation is just drawn.
     */
    protected void startEditing() {
        scrollpane.add(eq);
        eqShown = true;

        Component parent = getParent();
        while (parent != null &&
                (!(parent instanceof Dialog))) {
            parent = parent.getParent();
        }
        if (parent != null && parent instanceof Dialog) {
        }

        if (mathmlString == null) {
            eq.redraw();
            getParent().repaint();
        } else {
            setMathML(mathmlString);
        }

        // A supplied popupMenu takes the place of the built-in context menu; with neither and
        // isContextMenuEnabled false the equation gets no menu.
        if (popupMenu != null) {
            eq.setPopupMenu(popupMenu);
        } else {
            if (isContextMenuEnabled) {
                contextMenu = new SimpleContextMenu(this);
                eq.setContextMenu(contextMenu);
            }
        }

    }

    /**
     * Keeps the cursor visible by scrolling whenever it moves outside the viewport; an empty
     * equation never scrolls.
     */
    private void registerCursorListener() {
        eq.getECursor().addCursorLocationListener(
                new CursorLocationListener() {
                    public void cursorLocationChanged(CursorLocationEvent evt) {
                        if (isEquationEmpty()) {
                            return;
                        }

                        Rectangle cursorLocation = evt.getCursorLocation();
                        Rectangle viewRect = new Rectangle(scrollpane.getScrollPosition(), scrollpane.getViewportSize());
                        // A negative viewport size stops the handler before any scroll value is
                        // computed.
                        if (viewRect.height < 0 || viewRect.width < 0) {
                            return;
                        }
                        // scroll so that the cursor is kept inside the visible area
                        Adjustable scrollX = scrollpane.getHAdjustable();
                        Adjustable scrollY = scrollpane.getVAdjustable();
                        boolean scrolled = false;
                        // Example: viewport at x 0 with width 400 and a cursor at x 420 with width
                        // 2 gives 422 >= 400, so the horizontal value becomes 422 - 200 = 222 and
                        // the cursor's right edge lands half a viewport in.
                        if (cursorLocation.x + cursorLocation.width >=
                                viewRect.x + viewRect.width) {
                            scrollX.setValue(
                                    cursorLocation.x + cursorLocation.width - viewRect.width / 2);
                            scrolled = true;
                        } else if (cursorLocation.x <= viewRect.x) {
                            if (cursorLocation.x < viewRect.width / 2) {
                                scrollX.setValue(0);
                            } else {
                                scrollX.setValue(
                                        cursorLocation.x - viewRect.width / 2);
                            }
                            scrolled = true;
                        }

                        // The vertical case follows the same rules with y and height.
                        if (cursorLocation.y + cursorLocation.height >=
                                viewRect.y + viewRect.height) {
                            scrollY.setValue(
                                    cursorLocation.y + cursorLocation.height - viewRect.height / 2);
                            scrolled = true;
                        } else if (cursorLocation.y <= viewRect.y) {
                            if (cursorLocation.y < viewRect.height / 2) {
                                scrollY.setValue(0);
                            } else {
                                scrollY.setValue(cursorLocation.y - viewRect.height / 2);
                            }
                            scrolled = true;
                        }

                        // Layout and repaint are only redone when a scroll value changed.
                        if (scrolled) {
                            scrollpane.doLayout();
                            scrollpane.repaint();
                        }
                    }
                });
    }

    /**
     * Netscape on Java 1.1 gets no blinker; other 1.1 or 1.2 runtimes load MSBlinkAdaptor and
     * later ones SunBlinkAdaptor, both by reflection with failures swallowed, which leaves blinker
     * null and skipped by notifyComponentHidden.
     */
    private void startCursorBlinker() {
        if (SystemInfo.JAVA_VENDOR.startsWith("netscape") &&
                SystemInfo.JAVA_VERSION.startsWith("1.1")) {
            return;
        } else if (SystemInfo.JAVA_VERSION.startsWith("1.1") ||
                SystemInfo.JAVA_VERSION.startsWith("1.2")) {
            try {
                blinker = (BlinkAdaptor) Class.forName("welmefen.editor.MSBlinkAdaptor").newInstance();
                blinker.setOwner(this);
            } catch (Exception e) {
            }
        } else {
            try {
                blinker = (BlinkAdaptor) Class.forName("welmefen.editor.SunBlinkAdaptor").newInstance();
                blinker.setOwner(this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the cursor through Cursor.repaint(true); does nothing while the host window is hidden.
     */
    public void drawCursor() {
        if (!window.isVisible()) {
            return;
        }

        eq.getECursor().repaint(true);
    }

    /**
     * Hides the cursor through Cursor.repaint(false); does nothing while the host window is
     * hidden.
     */
    public void eraseCursor() {
        if (!window.isVisible()) {
            return;
        }

        eq.getECursor().repaint(false);
    }

    public String getToolbarString() {
        return toolbarConfigString;
    }

    /**
     * Keeps the old definition for rollback; before addToolbar has run the new one is only stored
     * and built when the panel is shown.
     */
    public void setToolbarString(String toolbarConfigString) {
        prevToolbarConfigString = this.toolbarConfigString;

        this.toolbarConfigString = toolbarConfigString;
        if (tbInitialized) {
            rebuildToolbar(toolbarConfigString);
            renewFocus();
        }
    }

    public String getToolbarName() {
        return toolbarName;
    }

    /**
     * An empty name, or "custom" without a file, changes nothing. "custom" reads the file's lines
     * joined with no separator, "#websafe" wraps its dictionary entry in a small-size tb element
     * and any other name wraps its entry in a plain tb element; an unreadable file shows an alert
     * and returns with the name unchanged.
     */
    public void setToolbarNameAndConfig(String name, String toolbarConfigFile) {
        String config = "";
        if (name == null || name.length() == 0) {
            return;
        }

        if (name.equals("custom") &&
                (toolbarConfigFile == null ||
                toolbarConfigFile.length() == 0)) {
            return;
        }
        if (name.equals("custom")) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(
                        toolbarConfigFile));
                String line;
                while ((line = reader.readLine()) != null) {
                    config += line;
                }
                reader.close();
            } catch (Exception e) {
                showPanelAlertBox("Can't read configuration file: " + toolbarConfigFile + "\n" +
                        "Revert to standard toolbar");
                return;
            }
        } else if (name.equals("#websafe")) {
            config = "<tb size=s>" +
                    ConfigToolbarParser.getDictionaryEntry(name) +
                    "</tb>";
        } else {
            config = "<tb>" +
                    ConfigToolbarParser.getDictionaryEntry(name) +
                    "</tb>";
        }
        // The name is recorded after the string is set, whether or not the rebuild in
        // setToolbarString succeeded.
        setToolbarString(config);
        toolbarName = name;
    }

    /**
     * Returns true when configuring failed. A fresh toolbar replaces the shown one and is added to
     * the layout even after a failed configuration, so it may be incomplete.
     */
    public boolean rebuildToolbar(String name, String toolbarConfigFile) {
        if (tbShown) {
            remove(toolbar);
            toolbar.clear();
        }

        toolbar = new ConfigToolbar(this, window, myColor);

        boolean operationFailed = configureToolbar(name, toolbarConfigFile);

        add(toolbar, BorderLayout.NORTH);

        doLayout();
        toolbar.doLayout();
        toolbar.repaint();
        scrollpane.doLayout();
        scrollpane.repaint();
        tbShown = true;

        return operationFailed;
    }

    public void refreshToolbar() {
        toolbar.makeImages();
    }

    /**
     * Builds into a new toolbar first, so a failure leaves the old toolbar in place; the failed
     * definition is dropped for the previous one and tbConfigWrong is set. Only a ParseException
     * produces an alert box; a false result fails silently.
     */
    public void rebuildToolbar(String config) {
        ConfigToolbar newToolbar = new ConfigToolbar(this, window, myColor);
        boolean success = false;
        try {
            success = toolbarParser.buildToolbar(config, newToolbar);
        } catch (ParseException pe) {
            success = false;
            showPanelAlertBox("Toolbar Configuration Error", pe.getMessage());
        }
        if (!success) {
            tbConfigWrong = true;
            toolbarConfigString = prevToolbarConfigString;
            return;
        }

        if (tbShown) {
            remove(toolbar);
            toolbar.clear();
        }

        toolbar = newToolbar;

        add(toolbar, BorderLayout.NORTH);

        doLayout();
        toolbar.doLayout();
        toolbar.repaint();
        scrollpane.doLayout();
        scrollpane.repaint();
        tbShown = true;
    }

    /**
     * Closes any open toolbar submenu and leaves menu-open mode; does nothing without a toolbar.
     */
    public void hideToolbarSubMenus() {
        if (toolbar != null) {
            toolbar.hideAllSubMenus();
            toolbar.setMenuOpenMode(false);
        }
    }

    /**
     * Measures the current definition without building a toolbar; the parser created lazily here
     * is shared with addToolbar and configureToolbar.
     */
    public int getPreferredToolbarWidth() {
        if (toolbarParser == null) {
            toolbarParser = new ConfigToolbarParser();
        }
        return toolbarParser.computeToolbarWidth(toolbarConfigString);
    }

    /**
     * First build of the toolbar, from notifyComponentShown. A null definition is replaced by the
     * #standard one; a build that fails or throws is retried with the #standard definition into
     * the same toolbar, setting toolbarChanged, and exceptions from the retry are swallowed.
     * Setting tbInitialized afterwards makes setToolbarString rebuild immediately from then on.
     */
    private void addToolbar(Window parentWindow) {
        toolbar = new ConfigToolbar(this, parentWindow, myColor);
        add(toolbar, BorderLayout.NORTH);
        if (toolbarConfigString == null) {
            toolbarName = "#standard";
            toolbarLabel = defaultToolbarLabel;
            toolbarConfigString =
                    ConfigToolbarParser.getToolbarDefinition(
                    toolbarLabel);
        }

        if (toolbarParser == null) {
            toolbarParser = new ConfigToolbarParser();
        }
        boolean success = false;
        try {
            success = toolbarParser.buildToolbar(toolbarConfigString, toolbar);
        } catch (ParseException pe) {
            success = false;
            System.out.println("Toolbar configuration error: " + pe.getMessage());
            System.out.println("Switch back to default toolbar");
        }
        if (!success) {
            toolbarName = "#standard";
            toolbarLabel = defaultToolbarLabel;
            toolbarConfigString =
                    ConfigToolbarParser.getToolbarDefinition(
                    toolbarLabel);
            try {
                toolbarParser.buildToolbar(toolbarConfigString, toolbar);
                toolbarChanged = true;
            } catch (Exception e) {
            }
        }
        doLayout();
        toolbar.doLayout();
        toolbar.repaint();
        tbInitialized = true;
        tbShown = true;
    }

    /**
     * Fills the field toolbar from a name or file and returns true on failure. The local
     * toolbarConfigString shadows the field, so the stored definition is not changed here.
     */
    private boolean configureToolbar(String name, String config) {
        String toolbarConfigString = "";
        boolean operationFailed = false;

        if (name.equals("custom") &&
                config != null &&
                config.length() > 0) {
            try {
                BufferedReader reader = new BufferedReader(
                        new FileReader(config));
                String line;
                while ((line = reader.readLine()) != null) {
                    toolbarConfigString += line;
                }
                reader.close();
            } catch (Exception e) {
                // An unreadable file falls back to the dictionary entry for #standard, records
                // that name and marks the operation failed.
                showPanelAlertBox("Can't read configuration file: " + config + "\n" +
                        "Revert to standard toolbar");
                toolbarConfigString =
                        ConfigToolbarParser.getDictionaryEntry(
                        "#standard");
                toolbarName = "#standard";
                operationFailed = true;
            }
        } else if (name.equals("#websafe")) {
            toolbarConfigString =
                    "<tb size=s>" +
                    ConfigToolbarParser.getDictionaryEntry(name) +
                    "</tb>";
        } else {
            toolbarConfigString =
                    "<tb>" +
                    ConfigToolbarParser.getDictionaryEntry(name) +
                    "</tb>";
        }
        // A successful read or lookup records the requested name, even before the build result is
        // known.
        if (!operationFailed) {
            toolbarName = name;
        }
        if (toolbarParser == null) {
            toolbarParser = new ConfigToolbarParser();
        }
        boolean success = false;
        try {
            success = toolbarParser.buildToolbar(toolbarConfigString, toolbar);
        } catch (ParseException pe) {
            success = false;
        }
        // A failed build also counts as failure, so the result is true if either the file read or
        // the build failed.
        operationFailed |= !success;
        return operationFailed;
    }

    public void setToolbarEnabled(boolean enabled) {
        if (toolbar != null) {
            toolbar.setEnabled(enabled);
        }
    }

    /**
     * Reports enabled when there is no toolbar yet.
     */
    public boolean isToolbarEnabled() {
        if (toolbar != null) {
            return toolbar.isEnabled();
        }
        return true;
    }

    /**
     * Empty in this class; Ctrl or Meta with N reaches it, and likewise O, S and Q (and W on a
     * mac) reach the three hooks below.
     */
    public void eqNew() {
    }

    public void eqOpen() {
    }

    public void eqSave() {
    }

    public void eqQuit() {
    }

    /**
     * The listener is registered again on whatever cursor the equation holds after undo, so scroll
     * tracking keeps working.
     */
    public void eqUndo() {
        eq.undo();
        registerCursorListener();
        repaintAll();
    }

    /**
     * Serializes the selection before cutting it, since the selection is gone afterwards; an empty
     * result means nothing is selected and the method returns before storing undo info.
     */
    public void eqCut() {
        String mathmlOutput = getMathMLTags(true);
        if (mathmlOutput == null ||
                mathmlOutput.length() == 0) {
            return;
        }

        eq.storeUndoInfo();
        // cutSelected can return null, and the method then stops without touching either
        // clipboard.
        Box selectionBox = eq.root.cutSelected();
        if (selectionBox == null) {
            return;
        }

        // The system clipboard gets the text with newlines converted; without it, and only when
        // unsignedClipboardEnabled is set, a 400 by 400 window at 200,150 shows the MathML
        // instead.
        if (haveClipboard()) {
            String outputString =
                    OutputHandler.convertNewline(mathmlOutput, "\n");
            StringSelection selection = new StringSelection(outputString);
            systemClipboard.setContents(selection, this);
        } else if (unsignedClipboardEnabled) {
            OutputHandler outputHandler = new OutputHandler(
                    myColor, VersionInfo.getProduct() + " MathML Output");
            outputHandler.print(mathmlOutput);
            outputHandler.setSize(400, 400);
            outputHandler.setLocation(200, 150);
            outputHandler.setVisible(true);
        }

        // Selection flags are cleared on the cut box too, because it becomes the internal
        // clipboard whose copies are later pasted into the tree.
        eq.root.clearSelection();
        selectionBox.clearSelection();
        clipboard = selectionBox;
        enablePasteMenu();

        // The cut box is removed from around the cursor only after it is stored, and the equation
        // is marked changed.
        eq.getECursor().deleteBox(selectionBox);
        repaintAll();
        eq.setTainted(true);
    }

    /**
     * The internal clipboard is replaced only when copySelected returns a box, while the system
     * clipboard or fallback window receives the serialized selection in either case.
     */
    public void eqCopy() {
        String mathmlOutput = getMathMLTags(true);

        Box selectionBox = eq.root.copySelected();
        if (selectionBox != null) {
            clipboard = selectionBox;
            enablePasteMenu();
        }

        if (haveClipboard()) {
            String outputString =
                    OutputHandler.convertNewline(mathmlOutput, "\n");
            StringSelection selection = new StringSelection(outputString);
            systemClipboard.setContents(selection, this);
        } else if (unsignedClipboardEnabled) {
            OutputHandler outputHandler = new OutputHandler(
                    myColor, VersionInfo.getProduct() + " MathML Output");
            outputHandler.print(mathmlOutput);
            outputHandler.setSize(400, 400);
            outputHandler.setLocation(200, 150);
            outputHandler.setVisible(true);
        }
    }

    /**
     * The internal clipboard takes precedence over the system clipboard. Each paste works on a
     * copy of the internal clipboard, and the copy's nodes go into the tree, while the original is
     * kept for the next paste.
     */
    public void eqPaste() {
        if (clipboard != null) {
            Box original = clipboard;
            // The field now points at the working copy because pasteMatrix and addAllTemplates
            // read clipboard; the original goes back at the end.
            clipboard = clipboard.getCopy();

            eq.storeUndoInfo();

            // Stays true when nothing is selected; with a selection, backSpace deletes it first
            // and pasteMatrix is told the paste replaced a selection.
            boolean selectionIsCursorPosition = true;
            if (eq.haveSelection) {
                eq.getECursor().backSpace();
                selectionIsCursorPosition = false;
            }

            // The attribute list of the box at the cursor is read before splitBox, so a single
            // pasted token can take over the attributes of the token it was pasted into.
            AttributeLinkList AttributeList =
                    eq.getECursor().getBox().getAttributeList();

            boolean split = eq.splitBox();

            if (clipboard instanceof MTable) {
                pasteMatrix(selectionIsCursorPosition);
            } else {

                Vector boxes = null;

                // A plain Box (exact class, not a subclass) with one child is unwrapped to that
                // child's children, a clipboard of kind 3 to its own children, and anything else
                // is inserted as a single box.
                if (clipboard.getClass().getName().equals("welmefen.schema.Box") &&
                        clipboard.getNumChildren() == 1) {
                    boxes = clipboard.getChild(0).children;
                } else if (clipboard.kind == 3) {
                    boxes = clipboard.children;
                } else {
                    boxes = new Vector();
                    boxes.addElement(clipboard);
                    if (split) {
                        if (clipboard.type == 2 &&
                                clipboard.kind != 8) {
                            clipboard.setAttributeList(AttributeList);
                        }
                    }
                }

                // mergeBoxes runs only after the first and last insertion; with three boxes it
                // runs after index 0 and 2, with one box once.
                for (int index = 0; index < boxes.size(); index++) {
                    eq.insertBox((Box) boxes.elementAt(index));
                    if (index == 0 || index == boxes.size() - 1) {
                        eq.mergeBoxes();
                    }
                }
            }

            // Templates of the pasted copy are registered before the untouched original is put
            // back for the next paste.
            eq.addAllTemplates(clipboard);
            clipboard = original;
            eq.root.clearSelection();
            repaintAll();
            eq.setTainted(true);
        } else {
            // Without an internal clipboard the system clipboard's text is used; read failures are
            // swallowed and leave contents null, so nothing is pasted.
            String contents = null;
            if (haveClipboard()) {
                try {
                    Transferable t = systemClipboard.getContents(this);
                    contents = (String) t.getTransferData(DataFlavor.stringFlavor);
                } catch (Exception e) {
                }
            }
            if (contents != null &&
                    contents.length() > 0) {
                Box mrow = null;
                ContentBox mtext = null;
                try {
                    // Only the span from the first "<" through the closing math tag is kept;
                    // extractMathML returns null when no such span exists.
                    contents = CharFilter.filterIn(extractMathML(contents));
                    if (contents == null ||
                            contents.length() <= 0) {
                        return;
                    }

                    // An empty equation, or a selection starting at the root, is replaced outright
                    // by the pasted MathML instead of inserting into it.
                    if (isEquationEmpty() ||
                            eq.leftmostSelection == eq.root) {
                        setMathML(contents);
                        eq.setTainted(true);
                        return;
                    }

                    // The text is parsed into a temporary Box and ContentBox pair parented at the
                    // cursor's parent and linked as each other's peers, then inserted with
                    // formatting; any exception ends the paste with nothing inserted.
                    mrow = new Box(eq.getECursor().getParent());
                    mtext = new ContentBox(eq.getECursor().getParent(),
                            (short) 0, 0);
                    mtext.empty = false;
                    mtext.ppeer = mrow;
                    mrow.cpeer = mtext;
                    if (errH == null) {
                        errH = new ErrorHandler(myColor);
                    }
                    parser.parse(contents, null, mtext, errH);
                    BoxUtilities.resetContentPeers(mrow);
                    insertBoxAtCursor(mrow, false, true);
                    eq.setTainted(true);
                    repaintAll();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Selects the whole equation through highlight(eq.root), which also puts the cursor at the end
     * of the top row.
     */
    protected void eqSelectAll() {
        highlight(eq.root);
        repaintAll();
    }

    /**
     * Pre-increments and clamps at the last entry; with the default table, index 7 (600 percent)
     * stays at 7.
     */
    protected void eqMagnify() {
        zoomIndex = (++zoomIndex > zoomTable.length - 1) ? zoomTable.length - 1 : zoomIndex;
        eq.setZoomFactor(zoomTable[zoomIndex]);
        repaintEquation();
    }

    /**
     * Pre-decrements and clamps at 0, which is 67 percent in the default table.
     */
    protected void eqShrink() {
        zoomIndex = (--zoomIndex < 0) ? 0 : zoomIndex;
        eq.setZoomFactor(zoomTable[zoomIndex]);
        repaintEquation();
    }

    /**
     * Toggles syntax-check mode: a second check restores the real tree.
     */
    protected void eqValidate() {
        if (syntaxFlag) {
            highlightSyntax(false);
        } else {
            highlightSyntax(true);
        }
    }

    /**
     * Parses mathml and inserts it at the cursor with formatting; replaceEditPoint becomes
     * insertBoxAtCursor's removeTemplate flag, so a current selection is cut and moved into the
     * inserted content's template.
     */
    private void eqInsert(String mathml, boolean replaceEditPoint) {
        if (syntaxFlag) {
            returnToNormalMode();
        }

        // Into an empty equation the MathML is loaded whole with the cursor placed at the end.
        if (isEquationEmpty()) {
            setMathML(mathml, true);
            eq.setTainted(true);
            return;
        }

        mathml = CharFilter.filterIn(mathml);
        Box mrow = null;
        ContentBox mtext = null;
        try {
            // When the cursor box has no parent it is the root level itself, so the temporary pair
            // is parented at it instead of its parent.
            if (eq.getECursor().getBox().getParent() == null) {
                mrow = new Box(eq.getECursor().getBox());
                mtext = new ContentBox(eq.getECursor().getBox(),
                        (short) 0, 0);
            } else {
                mrow = new Box(eq.getECursor().getParent());
                mtext = new ContentBox(
                        eq.getECursor().getParent(), (short) 0, 0);
            }

            mtext.empty = false;
            mtext.ppeer = mrow;
            mrow.cpeer = mtext;
            if (errH == null) {
                errH = new ErrorHandler(myColor);
            }

            // Parse errors end the insert silently with the equation unchanged.
            parser.parse(mathml, null, mtext, errH);
        } catch (ParseException pe) {
            return;
        } catch (Exception e) {
            return;
        }

        BoxUtilities.resetContentPeers(mrow);
        insertBoxAtCursor(mrow, replaceEditPoint, true);
        eq.setTainted(true);

        // If the root is still a single empty MRow afterwards the equation is flagged as at top.
        if (eq.root.getNumChildren() == 1 &&
                eq.root.getChild(0) instanceof MRow &&
                eq.root.getChild(0).getNumChildren() == 0) {
            eq.setAtTop(true);
        }

        repaintAll();
        renewFocus();
    }

    public void eqClearUndoInfo() {
        if (eq != null) {
            eq.clearUndoInfo();
        }
    }

    /**
     * Pastes a table clipboard into the table around the cursor. If the clipboard's child count
     * matches the table's child count, each clipboard child's cells join the matching table child
     * at startJ; if the cell counts match, clipboard children are inserted into the table at
     * startI; otherwise the cells are dropped into empty template cells when they all fit.
     */
    private void pasteMatrix(boolean selectionIsCursorPosition) {
        Object[] insert = inMatrix(eq.getECursor().getBox());
        if (insert != null) {
            int clipWidth = clipboard.getNumChildren();
            int clipHeight = clipboard.getChild(0).getNumChildren();
            int startI = ((Integer) insert[0]).intValue();
            int startJ = ((Integer) insert[1]).intValue();
            int windowWidth = ((Integer) insert[2]).intValue();
            int windowHeight = ((Integer) insert[3]).intValue();
            Box table = (Box) insert[4];
            // When the paste replaced a selection and the clipboard has exactly one child, this
            // branch is skipped.
            if (clipWidth == windowWidth &&
                    (selectionIsCursorPosition || clipWidth != 1)) {
                // After replacing a selection, a true result from cutLastCol moves the insertion
                // point one position to the right.
                if (eq.getECursor().cutLastCol() &&
                        ! selectionIsCursorPosition) {
                    startJ++;
                }
                for (int i = 0; i < clipWidth; i++) {
                    // Cells are inserted last to first at the same index so they end in their
                    // original order: b goes in at 2, then a at 2 pushes b to 3.
                    for (int j = clipHeight - 1; j >= 0; j--) {
                        table.getChild(i).insertChildAt(clipboard.getChild(i).getChild(j), startJ);
                    }
                }
            } else if (clipHeight == windowHeight) {
                if (eq.getECursor().cutLastRow() &&
                        ! selectionIsCursorPosition) {
                    startI++;
                }
                // Table children are inserted last to first at startI for the same reason.
                for (int i = clipWidth - 1; i >= 0; i--) {
                    table.insertChildAt(clipboard.getChild(i), startI);
                }
            } else {
                // only paste into cells that hold nothing but an empty template
                boolean fitEmpty = true;
                // Example: a table of 3 children with 3 cells each and the cursor in cell [1][1]
                // accepts a 2 by 2 clipboard, since 2 <= 3 - 1 in both directions.
                if (clipWidth <= (windowWidth - startI) &&
                        clipHeight <= (windowHeight - startJ)) {
                    for (int i = 0; i < clipWidth; i++) {
                        for (int j = 0; j < clipHeight; j++) {
                            Box target = table.getChild(startI + i).getChild(startJ + j);
                            if (target.getNumChildren() != 1 ||
                                    ! (target.getChild(0) instanceof Template)) {
                                fitEmpty = false;
                            }
                        }
                    }
                } else {
                    fitEmpty = false;
                }
                // Each target cell loses its template, also removed from the equation's template
                // list, and receives the clipboard cell's children.
                if (fitEmpty) {
                    for (int i = 0; i < clipWidth; i++) {
                        for (int j = 0; j < clipHeight; j++) {
                            Box cell = table.getChild(startI + i).getChild(startJ + j);
                            Box item = clipboard.getChild(i).getChild(j);
                            Box template = cell.removeChildAt(0);
                            eq.removeTemplate((Template) template);
                            for (int k = 0; k < item.getNumChildren(); k++) {
                                cell.addChild(item.getChild(k));
                            }
                        }
                    }
                } else {
                    showPanelAlertBox("Can't paste: rows and columns don't fit availabe space.");
                }
            }
            // The cursor moves into the starting cell on every path, including the failed fit.
            eq.getECursor().setBox(table.getChild(startI).getChild(startJ));
            eq.getECursor().tunnel();
        } else {
            // Outside any table the clipboard table is inserted as one box.
            eq.insertBox(clipboard);
        }
    }

    /**
     * Walks up from child to the nearest MTd, the child itself included, and returns null if none
     * exists. The array holds the parent's box_id, the cell's box_id, the grandparent's child
     * count, the parent's child count and the grandparent itself, in that order.
     */
    Object[] inMatrix(Box child) {
        if (child == null) {
            return null;
        }
        if (child instanceof MTd) {
            Object[] insert = new Object[5];
            insert[1] = new Integer(child.box_id);
            insert[0] = new Integer(child.getParent().box_id);
            insert[2] = new Integer(child.getParent().getParent().getNumChildren());
            insert[3] = new Integer(child.getParent().getNumChildren());
            insert[4] = child.getParent().getParent();
            return insert;
        } else {
            return inMatrix(child.getParent());
        }
    }

    /**
     * Called by AWT when another owner takes the system clipboard; both clipboards are cleared, so
     * the next paste reads the system clipboard again after haveClipboard fetches it anew.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        systemClipboard = null;
        this.clipboard = null;
    }

    /**
     * Empties the internal clipboard and disables the undo menu item.
     */
    public void resetClipboard() {
        clipboard = null;
        disableUndoMenu();
    }

    public Clipboard getSystemClipboard() {
        if (haveClipboard()) {
            return systemClipboard;
        }
        return null;
    }

    /**
     * Fetches the system clipboard on first need. Netscape gets a privilege request, with a denial
     * shown but the fetch still tried; Microsoft asserts the UI permission. A SecurityException
     * returns false and leaves the field null, so the next call tries again.
     */
    protected boolean haveClipboard() {
        if (systemClipboard == null) {
            switch (vendor) {
                case VENDOR_NETSCAPE:
                    try {
                        PrivilegeManager.enablePrivilege(
                                "UniversalSystemClipboardAccess");
                    } catch (Exception e) {
                        showPanelAlertBox("User denied access to system clipboard.");
                    }
                    break;
                case VENDOR_MICROSOFT:
                    PolicyEngine.assertPermission(PermissionID.UI);
                    break;
                case VENDOR_OTHER:
                default:
                    break;
            }

            try {
                systemClipboard = getToolkit().getSystemClipboard();
            } catch (SecurityException se) {
                return false;
            }
        }
        return (systemClipboard != null);
    }

    public void enableUndoMenu() {
        if (contextMenu != null) {
            contextMenu.enableUndoMenu();
        }
    }

    public void disableUndoMenu() {
        if (contextMenu != null) {
            contextMenu.disableUndoMenu();
        }
    }

    public void enablePasteMenu() {
        if (contextMenu != null) {
            contextMenu.enablePasteMenu();
        }
    }

    public void disablePasteMenu() {
        if (contextMenu != null) {
            contextMenu.disablePasteMenu();
        }
    }

    public void disableAllMenus() {
    }

    public void enableAllMenus() {
    }

    public void updateAll() {
        updateMenu();
    }

    public void updateProperties() {
    }

    /**
     * Cut and Copy are enabled only while the equation has a selection; without a context menu
     * nothing happens.
     */
    public void updateMenu() {
        if (contextMenu != null) {

            if (!eq.haveSelection) {
                contextMenu.disableCutMenu();
                contextMenu.disableCopyMenu();
            } else {
                contextMenu.enableCutMenu();
                contextMenu.enableCopyMenu();
            }
        }
    }

    /**
     * Goes to setPromptString, which does nothing in this class.
     */
    public void showStatusline(String s) {
        setPromptString(s);
    }

    /**
     * Redraws the equation, refreshes menu state and repaints the panel, in that order; nothing
     * happens while eq is null.
     */
    public void repaintAll() {
        if (eq != null) {
            repaintEquation();
            updateAll();
            repaint();
        }
    }

    public void repaintEquation() {
        if (eq != null) {
            eq.redraw();
            eq.repaint();
        }
    }

    /**
     * The data-reset flag is on only for the duration of this one repaint.
     */
    public void forceRepaintEquation() {
        if (eq != null) {
            eq.setDataReset(true);
            repaintEquation();
            eq.setDataReset(false);
        }
    }

    public void renewFocus() {
        if (eq != null) {
            eq.requestFocus();
        }
    }

    /**
     * Reads the root's first child without checking the count: empty means that child is an MRow
     * with no children or with a single Template, so a row holding just a template counts as
     * empty.
     */
    public boolean isEquationEmpty() {
        Box rootChild = eq.root.getChild(0);
        if (!(rootChild instanceof MRow)) {
            return false;
        }
        if (rootChild.getNumChildren() == 0) {
            return true;
        } else if (rootChild.getNumChildren() == 1 &&
                rootChild.getChild(0) instanceof Template) {
            return true;
        } else {
            return false;
        }
    }


    public void processCommandID(int commandID) {
        processCommandID(commandID, "");
    }

    /**
     * The character becomes a one-character argument string.
     */
    public void processCommandID(int commandID, char c) {
        processCommandID(commandID, "" + c);
    }

    public void processCommandID(int commandID, String arg) {

        // ProcessCommand handles every ID first; the switch then adds the panel-level actions, so
        // an ID known to both triggers both.
        ProcessCommand.process(commandID, arg, eq, this);

        switch (commandID) {
            // Command 65 opens the symbol palette, created lazily for a Frame or Dialog window and
            // reused until notifyComponentHidden disposes it.
            case 65:
                if (symbolPaletteDialog == null) {
                    if (window instanceof Frame) {
                        symbolPaletteDialog =
                                new SymbolPaletteDialog(this, (Frame) window);
                    } else if (window instanceof Dialog) {
                        symbolPaletteDialog =
                                new SymbolPaletteDialog(this, (Dialog) window);
                    }
                    symbolPaletteDialog.pack();
                }
                symbolPaletteDialog.show();
                break;
            case BIGGER:
                eqMagnify();
                break;
            case SMALLER:
                eqShrink();
                break;
            case UNDO:
                eqUndo();
                break;
            case SHOWABOUT:
                showAboutBox();
                break;
            case SHOWEDITORHELP:
                launchHelp(getMainHelpID());
                break;
            case CHECKSYNTAX:
                eqValidate();
                break;
            case CUT:
                eqCut();
                break;
            case COPY:
                eqCopy();
                break;
            case PASTE:
                eqPaste();
                break;
            case SELECTALL:
                eqSelectAll();
                break;
            default:
        }
    }

    /**
     * Inserts a combining character into a box of type 2 only when the cursor follows a character
     * that is not itself combining; returns false otherwise and leaves the equation unchanged.
     */
    public boolean insertCombining(String character) {
        Box b = eq.getECursor().getBox();
        int pos = eq.getECursor().getPositionInBox();

        if (b.type == 2 &&
                pos > 0 &&
                !BoxUtilities.isCombining(b.getData(pos - 1))) {
            eq.storeUndoInfo();
            b.insertData(character, pos);
            eq.getECursor().setPositionInBox(pos + 1);
            repaintAll();
            renewFocus();
            return true;
        }
        return false;
    }

    public void insertBoxFromToolbar(Box b) {
        insertBoxFromToolbar(b, false);
    }

    /**
     * Leaves syntax-check mode first; insertion skips formatting, and group mode moves a selection
     * into the new box's template.
     */
    public void insertBoxFromToolbar(Box b, boolean isGroupMode) {
        if (syntaxFlag) {
            returnToNormalMode();
        }
        insertBoxAtCursor(b, isGroupMode, false);
        repaintAll();
        renewFocus();
    }

    public void gotoTemplate() {
        eq.gotoCurrentTemplate();
        repaintAll();
        renewFocus();
    }

    public void setPromptString(String prompt) {
        setPromptString(prompt, 0);
    }

    /**
     * Empty here; the timeout, such as the 5000 from highlightSyntax, has no effect in this class.
     */
    protected void setPromptString(String prompt, int timeout) {
    }

    /**
     * Handles key presses given as plain values; printable characters arrive through
     * processKeyType instead.
     */
    public void processKeyPress(int keyCode, char c,
            boolean shiftKey, boolean altKey, boolean ctrlKey, boolean metaKey) {
        // Any key first leaves syntax-check mode, restoring the saved tree and moving the cursor
        // back through getBackPtr, the same steps as returnToNormalMode.
        if (syntaxFlag) {
            eq.setRoot(safeRoot, new ContentBox(eq));
            Box cursorBox = eq.getECursor().getBox().getBackPtr();
            eq.getECursor().setBox(cursorBox, eq.getECursor().getPositionInBox());
            resetBackground();
            syntaxFlag = false;
        }

        if (ctrlKey) {
            processControlShortcut(keyCode, shiftKey);
        } else if (metaKey) {
            processMetaShortcut(keyCode);
        } else if (keyCode == KeyEvent.VK_F1) {
            processCommandID(SHOWEDITORHELP);
        } else if (keyCode == KeyEvent.VK_F4 &&
                altKey &&
                SystemInfo.OS_NAME.startsWith("windows")) {
            System.exit(0);
        } else {
            // only control and unassigned characters are handled as key presses
            if (Character.getType(c) == Character.CONTROL ||
                    Character.getType(c) == Character.UNASSIGNED) {
                ih.processEvent(keyCode, KeyEvent.CHAR_UNDEFINED, shiftKey);
                return;
            }
        }

        return;
    }

    /**
     * Only plain printable characters reach the input handler; Ctrl or Meta combinations belong to
     * processKeyPress, and control or unassigned characters are dropped.
     */
    public void processKeyType(char c,
            boolean shiftKey, boolean altKey, boolean ctrlKey, boolean metaKey) {
        if (syntaxFlag) {
            eq.setRoot(safeRoot, new ContentBox(eq));
            Box cursorBox = eq.getECursor().getBox().getBackPtr();
            eq.getECursor().setBox(cursorBox, eq.getECursor().getPositionInBox());
            resetBackground();
            syntaxFlag = false;
        }
        if (ctrlKey || metaKey) {
            return;
        }

        if (Character.getType(c) == Character.CONTROL ||
                Character.getType(c) == Character.UNASSIGNED) {
            return;
        }

        ih.processEvent(0, c, shiftKey);

        return;
    }

    /**
     * Same dispatch as the value-based overload, except every non-shortcut key goes to the input
     * handler as an event, and the event is always consumed.
     */
    public void processKeyPress(KeyEvent e) {
        int keyCode = e.getKeyCode();
        if (syntaxFlag) {
            eq.setRoot(safeRoot, new ContentBox(eq));
            Box cursorBox = eq.getECursor().getBox().getBackPtr();
            eq.getECursor().setBox(cursorBox, eq.getECursor().getPositionInBox());
            resetBackground();
            syntaxFlag = false;
        }
        if (e.isControlDown()) {
            processControlShortcut(e);
        } else if (e.isMetaDown()) {
            processMetaShortcut(e);
        } else if (keyCode == KeyEvent.VK_F1) {
            processCommandID(SHOWEDITORHELP);
        } else if (keyCode == KeyEvent.VK_F4 &&
                e.isAltDown() &&
                SystemInfo.OS_NAME.startsWith("windows")) {
            System.exit(0);
        } else {
            ih.processEvent(e);
        }

        e.consume();

    }

    /**
     * Ctrl shortcuts: template keys insert in group mode so a selection lands in the new template.
     * Example: Ctrl+Shift+R inserts an MRoot and Ctrl+R an MRow; Ctrl+comma and Ctrl+period zoom.
     */
    protected void processControlShortcut(int keyCode, boolean shiftKey) {
        switch (keyCode) {
            case KeyEvent.VK_MINUS:
            case MS_UNDERSCORE:
                if (shiftKey) {
                    insertBoxFromToolbar(
                            Template.makeMSub(eq.getECursor().getParent(), eq), true);
                }
                break;
            case KeyEvent.VK_COMMA:
            case MS_COMMA:
            case KeyEvent.VK_LEFT:
                eqShrink();
                break;
            case KeyEvent.VK_PERIOD:
            case MS_PERIOD:
            case KeyEvent.VK_RIGHT:
                eqMagnify();
                break;
            case KeyEvent.VK_6:
                if (shiftKey) {
                    insertBoxFromToolbar(
                            Template.makeMSup(eq.getECursor().getParent(), eq), true);
                }
                break;
            case KeyEvent.VK_H:
            case KeyEvent.VK_L:
            case KeyEvent.VK_J:
                Box box;
                MSubsup msub;
                box = eq.getECursor().getBox();
                String className = box.getClass().getName();
                if (className.equals("welmefen.schema.MRow") ||
                        className.equals("welmefen.schema.MTd")) {
                    // Only an exact MRow or MTd class with no children beeps and stops; subclasses
                    // are not matched by the class-name test.
                    if (box.getNumChildren() == 0) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                }
                msub = null;
                if (keyCode == KeyEvent.VK_H) {
                    msub = Template.makeMSup(
                            eq.getECursor().getParent(), eq);
                } else if (keyCode == KeyEvent.VK_L) {
                    msub = Template.makeMSub(
                            eq.getECursor().getParent(), eq);
                } else {
                    msub = Template.makeMSubsup(
                            eq.getECursor().getParent(), eq);
                }
                // a trailing function application operator is dropped and the function name gets the script
                if ((box instanceof MO) &&
                        box.getUData().equals("\u2061")) {
                    Box parent = box.getParent();
                    // prev is the child at getBoxID() - 1, so the operator must have a sibling
                    // before it.
                    Box prev = parent.getChild(box.getBoxID() - 1);
                    parent.removeChildAt(box.getBoxID());
                    eq.getECursor().highlight(prev);
                } else {
                    eq.getECursor().highlight(box);
                }
                // Group mode sends the highlighted base through insertBoxAtCursor's
                // cut-and-replace path into the script's template.
                insertBoxFromToolbar(msub, true);
                break;
            case KeyEvent.VK_C:
                eqCopy();
                break;
            case KeyEvent.VK_Y:
                insertBoxFromToolbar(
                        Template.makeMStyle(
                        eq.getECursor().getParent(), eq), true);
                break;
            case KeyEvent.VK_0:
            case KeyEvent.VK_9:
                insertBoxFromToolbar(
                        Template.makeParen(
                        eq.getECursor().getParent(), eq), true);
                break;
            case KeyEvent.VK_R:
                if (shiftKey) {
                    insertBoxFromToolbar(
                            Template.makeMRoot(
                            eq.getECursor().getParent(), eq), true);
                } else {
                    insertBoxFromToolbar(
                            Template.makeMRow(
                            eq.getECursor().getParent(), eq), true);
                }
                break;
            case KeyEvent.VK_S:
                eqSave();
                break;
            case KeyEvent.VK_N:
                eqNew();
                break;
            case KeyEvent.VK_O:
                eqOpen();
                break;
            case KeyEvent.VK_T:
                insertBoxFromToolbar(Template.makeMText(
                        eq.getECursor().getParent()));
                break;
            case KeyEvent.VK_SLASH:
            case KeyEvent.VK_F:
                insertBoxFromToolbar(Template.makeMFrac(
                        eq.getECursor().getParent(), eq), true);
                break;
            case KeyEvent.VK_Q:
                if (shiftKey) {
                    insertBoxFromToolbar(Template.makeMSqrt(
                            eq.getECursor().getParent(), eq), true);
                } else {
                    eqQuit();
                }
                break;
            case KeyEvent.VK_I:
                insertBoxFromToolbar(Template.makeDefiniteIntegral(
                        eq.getECursor().getParent(), eq), true);
                break;
            case KeyEvent.VK_X:
                eqCut();
                break;
            case KeyEvent.VK_V:
                eqPaste();
                break;
            case KeyEvent.VK_P:
                if (shiftKey) {
                    insertBoxFromToolbar(
                            Template.makeParen(
                            eq.getECursor().getParent(), eq), true);
                } else {
                    insertBoxFromToolbar(
                            Template.makeMSup(
                            eq.getECursor().getParent(), eq), true);
                }
                break;
            case KeyEvent.VK_A:
                eqSelectAll();
                break;
            case KeyEvent.VK_B:
                insertBoxFromToolbar(
                        Template.makeMSub(
                        eq.getECursor().getParent(), eq), true);
                break;
            case KeyEvent.VK_U:
            case KeyEvent.VK_Z:
                eqUndo();
                break;
            case KeyEvent.VK_HOME:
                eq.getECursor().moveEquationHome();
                repaintAll();
                break;
            case KeyEvent.VK_END:
                eq.getECursor().moveEquationEnd();
                repaintAll();
                break;
            default:
        }
    }

    /**
     * Meta shortcuts act only when the OS name starts with "mac"; W quits like Q.
     */
    protected void processMetaShortcut(int keyCode) {
        if (SystemInfo.OS_NAME.startsWith("mac")) {
            switch (keyCode) {
                case KeyEvent.VK_C:
                    eqCopy();
                    break;
                case KeyEvent.VK_S:
                    eqSave();
                    break;
                case KeyEvent.VK_N:
                    eqNew();
                    break;
                case KeyEvent.VK_O:
                    eqOpen();
                    break;
                case KeyEvent.VK_Q:
                case KeyEvent.VK_W:
                    eqQuit();
                    break;
                case KeyEvent.VK_X:
                    eqCut();
                    break;
                case KeyEvent.VK_V:
                    eqPaste();
                    break;
                case KeyEvent.VK_Z:
                    eqUndo();
                    break;
                case KeyEvent.VK_A:
                    eqSelectAll();
                    break;
                default:
            }
        }
    }

    /**
     * Mirrors the value-based overload case for case, reading Shift from the event.
     */
    protected void processControlShortcut(KeyEvent e) {
        int keyCode = e.getKeyCode();
        switch (keyCode) {
            case KeyEvent.VK_MINUS:
            case MS_UNDERSCORE:
                if (e.isShiftDown()) {
                    insertBoxFromToolbar(
                            Template.makeMSub(
                            eq.getECursor().getParent(), eq), true);
                }
                break;
            case KeyEvent.VK_COMMA:
            case MS_COMMA:
            case KeyEvent.VK_LEFT:
                eqShrink();
                break;
            case KeyEvent.VK_PERIOD:
            case MS_PERIOD:
            case KeyEvent.VK_RIGHT:
                eqMagnify();
                break;
            case KeyEvent.VK_6:
                if (e.isShiftDown()) {
                    insertBoxFromToolbar(
                            Template.makeMSup(
                            eq.getECursor().getParent(), eq), true);
                }
                break;
            case KeyEvent.VK_H:
            case KeyEvent.VK_L:
            case KeyEvent.VK_J:
                Box box;
                MSubsup msub;
                box = eq.getECursor().getBox();
                String className = box.getClass().getName();
                if (className.equals("welmefen.schema.MRow") ||
                        className.equals("welmefen.schema.MTd")) {
                    if (box.getNumChildren() == 0) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                }
                msub = null;
                if (keyCode == KeyEvent.VK_H) {
                    msub = Template.makeMSup(
                            eq.getECursor().getParent(), eq);
                } else if (keyCode == KeyEvent.VK_L) {
                    msub = Template.makeMSub(
                            eq.getECursor().getParent(), eq);
                } else {
                    msub = Template.makeMSubsup(
                            eq.getECursor().getParent(), eq);
                }

                if ((box instanceof MO) &&
                        box.getUData().equals("\u2061")) {
                    Box parent = box.getParent();
                    Box prev = parent.getChild(box.getBoxID() - 1);
                    parent.removeChildAt(box.getBoxID());
                    eq.getECursor().highlight(prev);
                } else {
                    eq.getECursor().highlight(box);
                }

                insertBoxFromToolbar(msub, true);

                break;
            case KeyEvent.VK_C:
                eqCopy();
                break;
            case KeyEvent.VK_Y:
                insertBoxFromToolbar(
                        Template.makeMStyle(
                        eq.getECursor().getParent(), eq), true);
                break;
            case KeyEvent.VK_0:
            case KeyEvent.VK_9:
                insertBoxFromToolbar(
                        Template.makeParen(
                        eq.getECursor().getParent(), eq), true);
                break;
            case KeyEvent.VK_R:
                if (e.isShiftDown()) {
                    insertBoxFromToolbar(
                            Template.makeMRoot(
                            eq.getECursor().getParent(), eq), true);
                } else {
                    insertBoxFromToolbar(
                            Template.makeMRow(
                            eq.getECursor().getParent(), eq), true);
                }
                break;
            case KeyEvent.VK_S:
                eqSave();
                break;
            case KeyEvent.VK_N:
                eqNew();
                break;
            case KeyEvent.VK_O:
                eqOpen();
                break;
            case KeyEvent.VK_T:
                insertBoxFromToolbar(Template.makeMText(
                        eq.getECursor().getParent()));
                break;
            case KeyEvent.VK_SLASH:
            case KeyEvent.VK_F:
                insertBoxFromToolbar(Template.makeMFrac(
                        eq.getECursor().getParent(), eq), true);
                break;
            case KeyEvent.VK_Q:
                if (e.isShiftDown()) {
                    insertBoxFromToolbar(Template.makeMSqrt(
                            eq.getECursor().getParent(), eq), true);
                } else {
                    eqQuit();
                }
                break;
            case KeyEvent.VK_I:
                insertBoxFromToolbar(Template.makeDefiniteIntegral(
                        eq.getECursor().getParent(), eq), true);
                break;
            case KeyEvent.VK_X:
                eqCut();
                break;
            case KeyEvent.VK_V:
                eqPaste();
                break;
            case KeyEvent.VK_P:
                if (e.isShiftDown()) {
                    insertBoxFromToolbar(
                            Template.makeParen(
                            eq.getECursor().getParent(), eq), true);
                } else {
                    insertBoxFromToolbar(
                            Template.makeMSup(
                            eq.getECursor().getParent(), eq), true);
                }
                break;
            case KeyEvent.VK_A:
                eqSelectAll();
                break;
            case KeyEvent.VK_B:
                insertBoxFromToolbar(
                        Template.makeMSub(
                        eq.getECursor().getParent(), eq), true);
                break;
            case KeyEvent.VK_U:
            case KeyEvent.VK_Z:
                eqUndo();
                break;
            case KeyEvent.VK_HOME:
                eq.getECursor().moveEquationHome();
                repaintAll();
                break;
            case KeyEvent.VK_END:
                eq.getECursor().moveEquationEnd();
                repaintAll();
                break;
            default:
        }
    }

    /**
     * Mirrors the value-based Meta overload, again only on a mac.
     */
    protected void processMetaShortcut(KeyEvent e) {
        if (SystemInfo.OS_NAME.startsWith("mac")) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_C:
                    eqCopy();
                    break;
                case KeyEvent.VK_S:
                    eqSave();
                    break;
                case KeyEvent.VK_N:
                    eqNew();
                    break;
                case KeyEvent.VK_O:
                    eqOpen();
                    break;
                case KeyEvent.VK_W:
                case KeyEvent.VK_Q:
                    eqQuit();
                    break;
                case KeyEvent.VK_X:
                    eqCut();
                    break;
                case KeyEvent.VK_V:
                    eqPaste();
                    break;
                case KeyEvent.VK_Z:
                    eqUndo();
                    break;
                case KeyEvent.VK_A:
                    eqSelectAll();
                    break;
            }
        }
    }

    /**
     * Serializes the whole equation; the selection variant below passes true for the last argument
     * instead.
     */
    public String getFormattedMathML(int markupType, int stripWhitespace,
            boolean namespace, String prefix, int encoding) {
        return eq.getFormattedMathML(markupType, stripWhitespace,
                namespace, prefix, encoding, false);
    }

    public String getFormattedMathMLSelection(int markupType, int stripWhitespace,
            boolean namespace, String prefix, int encoding) {
        return eq.getFormattedMathML(markupType, stripWhitespace,
                namespace, prefix, encoding, true);
    }

    public String getMathML() {
        return getMathML(false);
    }

    public String getContentMathML() {
        return getMathML(true);
    }

    /**
     * Uses markup type 2 for content markup and 0 otherwise, one element per line, no namespace
     * declaration, no prefix and characters as entity names.
     */
    public String getMathML(boolean isContent) {
        if (isContent) {
            return getFormattedMathML(
                    2, 0, false, "", 0);
        } else {
            return getFormattedMathML(
                    0, 0, false, "", 0);
        }
    }

    public String getSelection() {
        return getSelection(false);
    }

    public String getContentSelection() {
        return getSelection(true);
    }

    /**
     * Uses the same fixed settings as getMathML(boolean), applied to the selection only.
     */
    public String getSelection(boolean isContent) {
        if (isContent) {
            return getFormattedMathMLSelection(
                    2, 0, false, "", 0);
        } else {
            return getFormattedMathMLSelection(
                    0, 0, false, "", 0);
        }
    }

    /**
     * Returns the zoomed screen size, not the base size kept in pointSize.
     */
    public int getPointSize() {
        return getScreenFontSize();
    }

    /**
     * Snaps ptSize through convertPointSize and resets zoom to the 100 entry; eq is only updated
     * after initEQ.
     */
    public void setPointSize(int ptSize) {
        int oldSize = getZoomFactor() * pointSize;

        setScreenFontSize(convertPointSize(ptSize));

        if (eqInitialized) {
            if (pointSize != oldSize) {
                eq.setPointSize(pointSize);
                eq.setZoomFactor(getZoomFactor());
            }
        }

    }

    public int getBaseFontSize() {
        return pointSize;
    }

    /**
     * Stores the raw size without snapping and without touching zoom or eq.
     */
    public void setBaseFontSize(int size) {
        this.pointSize = size;
    }

    /**
     * Example: base 12 at zoom entry 150 gives 150 * 12 / 100 = 18; integer division truncates.
     */
    public int getScreenFontSize() {
        return (zoomTable[zoomIndex] * pointSize) / 100;
    }

    /**
     * Stores ptSize as the base size and moves zoomIndex to the entry equal to 100, index 1 in the
     * default table, so the screen size then equals ptSize.
     */
    public void setScreenFontSize(int ptSize) {
        pointSize = ptSize;
        zoomIndex = getOriginalSizeIndex();
    }

    /**
     * false restores the real tree if checking is active; true validates a copy shown in place of
     * the real tree, and a second true while active does nothing.
     */
    public void highlightSyntax(boolean flag) {
        if (flag == false) {
            if (syntaxFlag) {
                eq.setRoot(safeRoot, new ContentBox(eq));
                Box cursorBox = eq.getECursor().getBox().getBackPtr();
                eq.getECursor().setBox(cursorBox, eq.getECursor().getPositionInBox());
                setPromptString("Check syntax for conversion to content markup");
                resetBackground();
                repaintAll();
                renewFocus();
                syntaxFlag = false;
            }
        } else {
            if (syntaxFlag) {
                return;
            }
            if (eq.haveSelection) {
                eq.root.clearSelection();
            }
            // The real root is kept in safeRoot and a copy becomes the root, so validation
            // messages and highlighting never touch the user's tree.
            safeRoot = eq.root;
            eq.initBG(Color.white);
            eq.setRoot(eq.root.getCopy(), new ContentBox(eq));
            // The cursor box is mapped from the real tree to its peer in the copy, keeping its
            // position.
            Box cursorBox = BoxUtilities.findPeerInTree(safeRoot,
                    eq.root, eq.getECursor().getBox());
            eq.getECursor().setBox(cursorBox, eq.getECursor().getPositionInBox());
            String status;
            try {
                // Either exception carries the offending box, registered as a message so it can be
                // shown in the copy.
                P2CConverter.validateSyntax(eq);
                syntaxOK = true;
                status = "Syntax OK";
            } catch (TNormalizationException e) {
                eq.registerMessage(
                        new Message(e.getBox(), e.getString()));
                syntaxOK = false;
                status = e.getString();
            } catch (P2CConverterException e) {
                eq.registerMessage(
                        new Message(e.getBox(), e.getString()));
                syntaxOK = false;
                status = e.getString();
            }
            if (syntaxOK == false) {
                Toolkit.getDefaultToolkit().beep();
            }
            setPromptString(status, 5000);
            eq.redraw();
            repaintAll();
            renewFocus();
            syntaxFlag = true;
        }
    }

    /**
     * Background comes from an MStyle that is the root's only child, or the only child of that
     * child, read through attribute key 81, the same key getEquationBackground reads; otherwise,
     * or when the colour does not resolve, it is white.
     */
    protected void resetBackground() {
        NodeList kids = eq.root.getChildNodes();
        if (kids.getLength() == 1) {
            Box child = (Box) kids.item(0);
            if (child != null) {
                if (child.getClass().getName().equals("welmefen.schema.MStyle")) {
                    Color c = ColorDictionary.resolveColor(
                            child.getAttributeByKey((short) 81));
                    if (c != null) {
                        eq.initBG(c);
                    } else {
                        eq.initBG(Color.white);
                    }
                } else {
                    NodeList grandkids = child.getChildNodes();
                    if (grandkids.getLength() == 1) {
                        Box grandchild = (Box) grandkids.item(0);
                        if (grandchild != null &&
                                grandchild.getClass().getName().equals("welmefen.schema.MStyle")) {
                            Color c = ColorDictionary.resolveColor(
                                    grandchild.getAttributeByKey((short) 81));
                            if (c != null) {
                                eq.initBG(c);
                            } else {
                                eq.initBG(Color.white);
                            }
                        } else {
                            eq.initBG(Color.white);
                        }
                    } else {
                        eq.initBG(Color.white);
                    }
                }
            }
        } else {
            eq.initBG(Color.white);
        }
        eq.redraw();
        eq.repaint();
    }

    /**
     * Renders at the resolution that matches the current screen font size on a white background.
     */
    public Image getEquationImage() {
        int pixelsPerInch = BoxUtilities.internalToScreenDPI(getScreenFontSize());
        String backgroundColor = "#ffffff";
        return getEquationImage(pixelsPerInch, backgroundColor);
    }

    public Image getEquationImage(int pixelsPerInch) {
        String backgroundColor = "#ffffff";
        return getEquationImage(pixelsPerInch, backgroundColor);
    }

    /**
     * Fixed defaults: no minimum sizes or spacing, black baseline colour, top left alignment.
     */
    public Image getEquationImage(int pixelsPerInch, String backgroundColor) {
        int minAsciiHeight = 0;
        String baseLineColor = "black";
        String halign = "left";
        String valign = "top";
        int minWidth = 0;
        int minHeight = 0;
        int vspace = 0;
        int hspace = 0;
        return getEquationImage(
                pixelsPerInch, minAsciiHeight, baseLineColor,
                backgroundColor, halign, valign,
                minWidth, minHeight, vspace, hspace);
    }

    public Image getEquationImage(int pixelsPerInch, int minAsciiHeight, String baseLineColor,
            String backgroundColor, String halign, String valign, int minWidth, int minHeight,
            int vspace, int hspace) {
        // The two extra arguments passed to the equation are fixed at 0 and false.
        return eq.getEquationImage(
                pixelsPerInch, minAsciiHeight, baseLineColor,
                backgroundColor, 0, false,
                halign, valign, minWidth, minHeight, vspace, hspace);
    }

    /**
     * Parses straight into the markup root without normalising, placing the cursor or storing undo
     * info; false on ParseException, and other exceptions are printed and also give false.
     */
    protected boolean setMathMLSourceOnly(String xmlString) {
        try {
            eq.setRoot(new Box(eq), new ContentBox(eq));
            eq.initFG();
            eq.initBG();
            if (errH == null) {
                errH = new ErrorHandler(myColor);
            }
            parser.parse(xmlString, null, eq.markupRoot, errH);
            return true;
        } catch (ParseException pe) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean initDesignViewMathML(String xmlString) {
        return setMathML(xmlString);
    }

    public boolean setMathML(String xmlString) {
        return setMathML(xmlString, false);
    }

    /**
     * Replaces the equation with parsed MathML and places the cursor; atEnd decides between end
     * and start when the MathML gives no cursor and has no template.
     */
    public boolean setMathML(String xmlString, boolean atEnd) {
        // Before startEditing the string is only stored and applied later, and true is returned
        // without parsing.
        if (!eqShown) {
            mathmlString = xmlString;
            return true;
        }

        // Leaves syntax-check mode so the real tree is the one replaced.
        highlightSyntax(false);
        xmlString = CharFilter.filterIn(xmlString);
        try {
            eq.root.clearSelection();
            // Undo info is stored before the new root replaces the tree, and cursor info from
            // earlier parses is cleared; after parsing, getCursorOwner, isCursorAtBegin and
            // getCursorPosInOwner steer the cursor.
            eq.storeUndoInfo();

            eq.clearCursorPIInfo();

            eq.setRoot(new Box(eq), new ContentBox(eq));
            eq.initBG();
            eq.initFG();
            if (errH == null) {
                errH = new ErrorHandler(myColor);
            }
            parser.parse(xmlString, null, eq.markupRoot, errH);
            // Normalises the root to exactly one MRow: no children gets an empty row, and several
            // children or one non-row child are moved into a new row, e.g. mi, mo, mi become one
            // row of three.
            if (eq.root.getNumChildren() == 0) {
                Box mrow = new MRow(eq.root);
                eq.root.addChild(mrow);
                if (eq.haveSelection && eq.root.isReverseVideo()) {
                    mrow.setReverseVideo(true);
                }
            } else if (eq.root.getNumChildren() > 1 ||
                    !(eq.root.getChild(0) instanceof MRow)) {
                Box mrow = new MRow(eq.root);
                while (eq.root.getNumChildren() > 0) {
                    mrow.addChild(eq.root.removeChildAt(0));
                }
                eq.root.addChild(mrow);
                if (eq.haveSelection) {
                    Normalizer.fixReverseVideo(mrow);
                }
            }

            // Combining characters are fixed up, the cursor goes to the end of its box's data, and
            // wrappers are inserted then stripped again.
            Normalizer.fixCombining(eq.root);
            eq.getECursor().setPositionInBox(
                    eq.getECursor().getBox().getDataLength());

            Normalizer.insertWrappers(eq.root);
            Normalizer.stripWrappers(eq.root, true);

            // The template list is rebuilt from the new tree so template navigation matches it.
            eq.removeAllTemplates();
            eq.addAllTemplates(eq.root);

            if (!eq.haveSelection) {
                if (eq.getCursorOwner() != null) {
                    eq.getCursorOwner().setReverseVideoRecursive(false);
                    eq.getECursor().setBox(eq.getCursorOwner());
                    eq.getECursor().setAtBegin(eq.isCursorAtBegin());
                    if (eq.getCursorPosInOwner() >= 0) {
                        eq.getECursor().setPositionInBox(
                                eq.getCursorPosInOwner());
                    }
                    // When the recorded owner is not a valid insertion point the cursor enters
                    // children from the recorded side until it is valid or reaches a box without
                    // children.
                    if (!BoxUtilities.isValidInsertionPoint(
                            eq.getCursorOwner())) {
                        if (eq.isCursorAtBegin()) {
                            eq.getECursor().enter(false);
                            while (!BoxUtilities.isValidInsertionPoint(
                                    eq.getECursor().getBox()) &&
                                    eq.getECursor().getBox().getNumChildren() != 0) {
                                eq.getECursor().enter(false);
                            }
                        } else {
                            eq.getECursor().enter(true);
                            while (!BoxUtilities.isValidInsertionPoint(
                                    eq.getECursor().getBox()) &&
                                    eq.getECursor().getBox().getNumChildren() != 0) {
                                eq.getECursor().enter(true);
                            }
                        }
                    }

                    // The at-top flag is true only when the cursor sits on the top row itself.
                    if (eq.getECursor().getBox() == eq.root.getChild(0)) {
                        eq.setAtTop(true);
                    } else {
                        eq.setAtTop(false);
                    }
                } else if (eq.getNumTemplates() > 0) {
                    eq.setCurrentTemplateIndex(0);
                    eq.gotoCurrentTemplate();
                    eq.setAtTop(false);
                } else {
                    if (atEnd) {
                        placeCursorAtEnd();
                    } else {
                        placeCursorAtBegin();
                    }
                }
            }

            // A cursor inside an MPhantom switches that phantom to edit mode.
            Box phantom = BoxUtilities.findAncestor(
                    eq.getECursor().getBox(), "welmefen.schema.MPhantom");
            if (phantom != null) {
                ((MPhantom) phantom).setEditMode(true);
            }

            correctMathNode();

            repaintAll();
            renewFocus();

            eq.setTainted(false);
            return true;
        } catch (ParseException pe) {
            setMathML(EMPTY_EQUATION);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void insertMathMLAtCursor(String mathml) {
        insertMathMLAtCursor(mathml, false);
    }

    /**
     * replace is passed on as eqInsert's replaceEditPoint; exceptions are printed rather than
     * passed to the caller.
     */
    public void insertMathMLAtCursor(String mathml, boolean replace) {
        try {
            eqInsert(mathml, replace);
        } catch (Exception e) {
            System.out.println("Problem with JavaScript insertMathMLAtCursor call:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Puts the cursor at position 0 of the top row's first child, or on the row itself with the
     * at-top flag when the row is empty.
     */
    private void placeCursorAtBegin() {
        Box mrow = eq.root.getChild(0);

        if (mrow.getNumChildren() > 0) {
            eq.getECursor().setBox(mrow.getChild(0), 0);
            eq.setAtTop(false);
        } else {
            eq.getECursor().setBox(mrow);
            eq.setAtTop(true);
        }
    }

    /**
     * Puts the cursor on the top row's last child, or on the empty row with the at-top flag.
     */
    private void placeCursorAtEnd() {
        Box mrow = eq.root.getChild(0);

        if (mrow.getNumChildren() > 0) {
            eq.getECursor().setBox(mrow.getChild(mrow.getNumChildren() - 1));
            eq.setAtTop(false);
        } else {
            eq.getECursor().setBox(mrow);
            eq.setAtTop(true);
        }
    }

    public Equation getMathMLDocument() {
        return eq;
    }

    /**
     * The frame that hosts the panel.
     */
    public Frame getMe() {
        return getOwnerFrame();
    }

    /**
     * The equation canvas.
     */
    public Component getMathMLDocumentComponent() {
        return eq;
    }

    /**
     * Serializes the selection only, as presentation markup (markup type 1).
     */
    protected String getMathMLTags(boolean normalize) {
        return getFormattedMathMLSelection(
                1, 0, false, "", 0);
    }

    /**
     * Example: "<m:math>x</m:math>" finds the colon before "math" and only letters before it, so
     * the prefix is "m:", and the result ends 7 + 2 characters after the closing tag's start;
     * without a math tag after "<", or without a matching closing tag, the result is null.
     */
    private String extractMathML(String contents) {
        String result = null;

        int bb = contents.indexOf("<");
        int ff = contents.indexOf("math", bb);
        if (ff > bb) {
            // detect a namespace prefix such as "m:" in front of the math tag
            String possibleNS = "";
            boolean isNS = (contents.charAt(ff - 1) == ':');
            for (int i = bb + 1; i < ff - 1; i++) {
                if (! Character.isLetter(contents.charAt(i))) {
                    isNS = false;
                }
            }
            if (isNS == true) {
                possibleNS = contents.substring(bb + 1, ff);
            }
            String working = contents.substring(bb);
            int div = working.indexOf("</" + possibleNS + "math>");
            if (div > 0) {
                result = working.substring(0, div + 7 + possibleNS.length());
            } else {
                result = null;
            }
        }

        return result;
    }

    /**
     * Snaps to SIZES, rounding toward the nearer neighbour between 18 and 72: 40 is 4 above 36 so
     * it gives 36, 44 gives 48, 60 gives 48 and 61 gives 72; 16 and up to 18 gives 16, and below
     * 10 gives 8.
     */
    private int convertPointSize(int ptSize) {
        int index;
        if (ptSize >= 72) {
            index = 0;
        } else if (ptSize >= 48) {
            index = (ptSize - 48 <= 12 ? 1 : 0);
        } else if (ptSize >= 36) {
            index = (ptSize - 36 <= 6 ? 2 : 1);
        } else if (ptSize >= 30) {
            index = (ptSize - 30 <= 3 ? 3 : 2);
        } else if (ptSize >= 24) {
            index = (ptSize - 24 <= 3 ? 4 : 3);
        } else if (ptSize >= 18) {
            index = (ptSize - 18 <= 3 ? 5 : 4);
        } else if (ptSize >= 16) {
            index = 6;
        } else if (ptSize >= 14) {
            index = 7;
        } else if (ptSize >= 12) {
            index = 8;
        } else if (ptSize >= 10) {
            index = 9;
        } else {
            index = 10;
        }
        ptSize = SIZES[index];
        return ptSize;
    }

    public void clearSelection() {
        if (eq.haveSelection) {
            eq.root.clearSelection();
        }
    }

    /**
     * Selecting the root uses highlightAll; any other box replaces the current selection. The
     * cursor then goes to the top row's last child when the selection reaches the root or the row,
     * else to the rightmost selected box.
     */
    public void highlight(Box box) {
        if (box == eq.root) {
            eq.highlightAll();
        } else {
            if (eq.haveSelection) {
                eq.root.clearSelection();
            }
            eq.getECursor().highlight(box);
        }

        if (eq.rightmostSelection == eq.root ||
                eq.rightmostSelection == eq.root.getChild(0)) {
            eq.getECursor().setBox((Box) eq.root.getChild(0).getLastChild());
        } else {
            eq.getECursor().setBox(eq.rightmostSelection);
        }
    }

    /**
     * Reads the root's attribute pair with keys 4 and 80 and falls back to "black" when that
     * throws.
     */
    public String getEquationForeground() {
        try {
            return eq.root.getDeprecatedAttributePair(
                    (short) 4,
                    (short) 80);
        } catch (Exception e) {
        }

        return "black";
    }

    /**
     * Unresolvable names are ignored; a resolved colour is stored and, when eq exists, applied
     * right away.
     */
    public void setEquationForeground(String name) {
        Color c = ColorDictionary.resolveColor(name);
        if (c == null) {
            return;
        }
        eqForeground = c;

        if (eq != null) {
            eq.setForeground(c);
            eq.initFG();
        }
    }

    /**
     * Reads the root's attribute pair with keys 17 and 81 and falls back to "white" when that
     * throws.
     */
    public String getEquationBackground() {
        try {
            return eq.root.getDeprecatedAttributePair(
                    (short) 17,
                    (short) 81);
        } catch (Exception e) {
        }

        return "white";
    }

    /**
     * Unresolvable names are ignored; a resolved colour is stored and, when eq exists, applied
     * right away.
     */
    public void setEquationBackground(String name) {
        Color c = ColorDictionary.resolveColor(name);
        if (c == null) {
            return;
        }

        eqBackground = c;

        if (eq != null) {
            eq.setBackground(c);
            eq.initBG();
        }
    }

    public boolean getAutoItalics() {
        return autoItalics;
    }

    public void setAutoItalics(boolean autoItalics) {
        this.autoItalics = autoItalics;
        if (eq != null) {
            eq.setAutoItalics(autoItalics);
        }
    }

    public boolean getUpperGreekNormal() {
        return isUpperGreekNormal;
    }

    public void setUpperGreekNormal(boolean isUpperGreekNormal) {
        this.isUpperGreekNormal = isUpperGreekNormal;
        if (eq != null) {
            eq.setUpperGreekNormal(isUpperGreekNormal);
        }
    }

    public boolean getAutoStretchy() {
        return autoStretchy;
    }

    public void setAutoStretchy(boolean autoStretchy) {
        this.autoStretchy = autoStretchy;

        if (ih != null) {
            ih.setAutoStretchy(autoStretchy);
        }
    }

    public int getSpacebarBehavior() {
        return spacebarBehavior;
    }

    public void setSpacebarBehavior(int spacebarBehavior) {
        this.spacebarBehavior = spacebarBehavior;

        if (ih != null) {
            ih.setSpacebarBehavior(spacebarBehavior);
        }
    }

    public boolean getAutoFunctions() {
        return autoFunctions;
    }

    /**
     * Pushed to both the input handler and the equation, each only when it exists.
     */
    public void setAutoFunctions(boolean autoFunctions) {
        this.autoFunctions = autoFunctions;

        if (ih != null) {
            ih.setAutoFunctions(autoFunctions);
        }

        if (eq != null) {
            eq.setAutoFunctions(autoFunctions);
        }
    }

    public void setFunctionNameList(String[] functionNameList) {
        // The list goes to a static method of Normalizer, so it is not limited to this panel.
        Normalizer.setFunctionNameList(functionNameList);
    }

    public void setErrorHandler(ErrorHandlerInterface errH) {
        this.errH = errH;
    }

    public void setDefaultContentHints(String hints) {
        if (eq != null) {
            eq.setDefaultContentHints(hints);
        }
    }


    protected void showAboutBox() {
    }

    public void showPanelAlertBox(String message) {
        showPanelAlertBox("Error", message);
    }

    /**
     * While the host window is visible an AlertBox is shown, parented to a Frame if the cast
     * succeeds and otherwise to a Dialog; a hidden window prints the message instead.
     */
    protected void showPanelAlertBox(String title, String message) {
        if (window.isVisible()) {
            AlertBox alert;
            try {
                alert = new AlertBox((Frame) window, title, message);
            } catch (ClassCastException e) {
                alert = new AlertBox((Dialog) window, title, message);
            }
            alert.setVisible(true);
        } else {
            System.out.println(message);
        }
    }

    /**
     * Reads the file as UTF-8, or the platform default if UTF-8 is unsupported, joining lines with
     * no separator; an IOException shows an alert and is rethrown.
     */
    protected String getEquationFromFile(String fileName)
            throws IOException {
        String line = "";
        String text = "";
        try {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
            } catch (UnsupportedEncodingException uee) {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
            }
            if (br != null) {
                try {
                    do {
                        line = br.readLine();
                        if (line != null) {
                            text += line;
                        }
                    } while (line != null);
                } finally {
                    br.close();
                }
            }
        } catch (IOException ie) {
            showPanelAlertBox("Can't load file: " + fileName);
            throw ie;
        }
        return text;
    }

    /**
     * Returns 0 on success, FILE_LOAD_ERROR when the file cannot be read and INVALID_MATHML when
     * setMathML returns false.
     */
    public int loadEquation(String fileName) {
        String eqSource = "";
        try {
            eqSource = getEquationFromFile(fileName);
        } catch (IOException ie) {
            return FILE_LOAD_ERROR;
        }
        boolean set = initDesignViewMathML(eqSource);
        if (!set) {
            return INVALID_MATHML;
        }
        return 0;
    }

    public boolean isTainted() {
        if (eq != null) {
            return eq.isTainted();
        }
        return false;
    }

    public void setUnsignedClipboardEnabled(boolean enabled) {
        unsignedClipboardEnabled = enabled;
    }

    public Window getHostWindow() {
        return window;
    }

    /**
     * Returns ownerFrame if set; otherwise the window itself when it is a Frame, else the first
     * non-Dialog ancestor if that is a Frame, and a new Frame per call as a last resort.
     */
    protected Frame getOwnerFrame() {
        if (ownerFrame != null) {
            return ownerFrame;
        }

        Frame f = null;
        if (window instanceof Frame) {
            f = (Frame) window;
        } else {
            Component parent = window.getParent();
            while (parent != null && parent instanceof Dialog) {
                parent = parent.getParent();
            }
            if (parent instanceof Frame) {
                f = (Frame) parent;
            }
        }

        if (f == null) {
            f = new Frame();
        }

        return f;
    }


    /**
     * Reapplies the margin, padding, cut, alignment and line-break settings initEQ gives a new
     * equation.
     */
    public void resetState() {
        eq.setLeftMargin(10);
        eq.setPadding(3);
        eq.setAllowCut(true);
        eq.setVAlign("edit");
        eq.setLinebreak(false);
    }

    /**
     * Core insertion. With a selection, removeTemplate cuts the selection and later puts it into
     * the template that was current before the insertion; without it, backSpace deletes the
     * selection. A plain Box is unwrapped into its children, or into its one child's children when
     * that child is of kind 3, and each piece is inserted in turn.
     */
    protected void insertBoxAtCursor(Box box, boolean removeTemplate, boolean formatting) {
        eq.storeUndoInfo();

        Box selected = null;
        Template template = null;
        if (eq.haveSelection) {
            if (removeTemplate) {
                template = eq.getCurrentTemplate();
                selected = eq.root.cutSelected();
                eq.getECursor().deleteBox(selected);
            } else {
                eq.getECursor().backSpace();
            }
        }

        // Read before splitBox, so a single token of type 2 (not kind 8) inserted into a split box
        // takes over the attributes of the box it split.
        AttributeLinkList attrlist =
                eq.getECursor().getBox().getAttributeList();

        boolean split = eq.splitBox();

        Vector boxes = new Vector();
        if (box.getClass().getName().equals("welmefen.schema.Box")) {
            if (box.getNumChildren() == 1 && box.getChild(0).kind == 3) {
                boxes = box.getChild(0).children;
            } else {
                boxes = box.children;
            }
        } else {
            boxes.addElement(box);
        }

        if (boxes.size() == 1) {
            Box temp = (Box) boxes.elementAt(0);
            if (split && temp.type == 2 && temp.kind != 8) {
                temp.setAttributeList(attrlist);
            }
        }
        for (int i = 0; i < boxes.size(); i++) {
            eq.insertBox((Box) boxes.elementAt(i));
            // Between pieces text mode 1 is set, and mergeBoxes runs only after the first and last
            // piece; one piece gives a single merge.
            if (i < (boxes.size() - 1)) {
                eq.setTextMode(1);
            }
            if (i == 0 || i == boxes.size() - 1) {
                eq.mergeBoxes();
            }
            // A template in the middle of the sequence clears the cursor's at-begin flag before
            // the next piece follows it.
            if (i < (boxes.size() - 1) &&
                    ((Box) boxes.elementAt(i)) instanceof Template) {
                eq.getECursor().setAtBegin(false);
            }
        }

        // Formatting fixes combining characters, moves the cursor to the end of its box's data and
        // inserts wrappers.
        if (formatting) {
            Normalizer.fixCombining(eq.root);
            eq.getECursor().setPositionInBox(
                    eq.getECursor().getBox().getDataLength());
            Normalizer.insertWrappers(eq.root);
        }

        if (removeTemplate) {
            if (selected != null) {
                eq.setCurrentTemplate(template);
                eq.replaceCurrentTemplate(selected);
                eq.root.clearSelection();
            }
        }

        // With formatting the cursor goes to the leftmost template of the inserted box; without
        // it, to whatever template is current.
        if (BoxUtilities.hasTemplate(box)) {
            if (formatting) {
                eq.setCurrentTemplateIndex(eq.findLeftmostTemplate(box));
            }
            eq.gotoCurrentTemplate();
        }

        Box phantom = BoxUtilities.findAncestor(
                eq.getECursor().getBox(), "welmefen.schema.MPhantom");
        if (phantom != null) {
            ((MPhantom) phantom).setEditMode(true);
        }
    }

    public int getCurrentView() {
        return currentView;
    }

    protected void correctMathNode() {
    }

    /**
     * Requires syntax-check mode to be active so safeRoot holds the real tree; the cursor follows
     * getBackPtr back from the copy.
     */
    protected void returnToNormalMode() {
        eq.setRoot(safeRoot, new ContentBox(eq));
        Box cursorBox = eq.getECursor().getBox().getBackPtr();
        eq.getECursor().setBox(cursorBox, eq.getECursor().getPositionInBox());
        resetBackground();
        syntaxFlag = false;
    }

    /**
     * Sum of the equation's preferred height, the scroll pane and panel insets, the canvas y
     * offset and 2 more pixels.
     */
    public int getCompactHeight() {
        int height = 0;
        height += eq.getPreferredSize().height;

        Insets insets = scrollpane.getInsets();
        height += (insets.top + insets.bottom);

        insets = getInsets();
        height += (insets.top + insets.bottom);

        height += (eq.canvas_yoff + 2);


        return height;

    }

    /**
     * Sum of the equation's preferred width and the scroll pane and panel insets.
     */
    public int getCompactWidth() {
        int width = 0;
        width += eq.getPreferredSize().width;

        Insets insets = scrollpane.getInsets();
        width += (insets.left + insets.right);

        insets = getInsets();
        width += (insets.left + insets.right);

        return width;
    }

    public Dimension getCompactSize() {
        return new Dimension(getCompactWidth(), getCompactHeight());
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The index is not range-checked; eq is only updated after initEQ and only when the index
     * changed.
     */
    public void setZoomIndex(int zoomIndex) {
        int oldIndex = this.zoomIndex;

        this.zoomIndex = zoomIndex;

        if (eqInitialized) {
            if (this.zoomIndex != oldIndex) {
                eq.setZoomFactor(getZoomFactor());
            }
        }

    }

    public int getZoomIndex() {
        return zoomIndex;
    }

    /**
     * zoomIndex is left unchanged, so it must also be valid in the new table.
     */
    public void setZoomTable(int zoomTable[]) {
        this.zoomTable = zoomTable;
    }

    public int[] getZoomTable() {
        return zoomTable;
    }

    public int getZoomFactor() {
        return zoomTable[zoomIndex];
    }

    /**
     * Index of the first 100 entry, or 0 if the table has none; the default table gives 1.
     */
    private int getOriginalSizeIndex() {
        int origIndex = 0;
        for (int i = 0; i < zoomTable.length; i++) {
            if (zoomTable[i] == 100) {
                origIndex = i;
                break;
            }
        }
        return origIndex;
    }

    public Object getHost() {
        return host;
    }

    public void setHost(Object host) {
        this.host = host;
    }

    protected String getMainHelpID() {
        return MAIN_HELP_ID;
    }

    /**
     * JAVA_HELP opens the JavaHelp main window, HTML_HELP an HTML help frame, and any other type an
     * empty help frame.
     */
    protected void launchHelp(String helpID) {
        if (HelpInfo.getHelpType() == HelpInfo.JAVA_HELP) {
            try {
                HelpInfo.getJavaHelpObject().showID(helpID, "javax.help.MainWindow", "Main_Window", window);
            } catch (Exception e) {
                System.err.println("Problem opening help: " + e);
            }
        } else if (HelpInfo.getHelpType() == HelpInfo.HTML_HELP) {
            new HelpFrame(this, "EditorMain");
        } else {
            new HelpFrame(this, "");
        }
    }

    /**
     * Measures with zero padding and the image-generation flag on, then restores both.
     */
    public int getPreferredHeight() {
        int padding = eq.getPadding();
        eq.setPadding(0);
        eq.generatingImage = true;
        int tmp = eq.getPreferredHeight();
        eq.setPadding(padding);
        eq.generatingImage = false;

        return tmp;
    }

    /**
     * Lays out at the given size and zoom 100 with zero padding, measures, then restores size,
     * zoom and padding and lays out again so the editor display is back to its own settings.
     */
    public int getPreferredHeight(int fontPointSize) {
        int bak = eq.getPointSize();
        int bak2 = eq.getZoomFactor();
        int padding = eq.getPadding();
        eq.setPointSize(fontPointSize);
        eq.setZoomFactor(100);
        eq.setPadding(0);
        eq.generatingImage = true;
        eq.root.layout();
        int tmp = eq.getPreferredHeight();
        eq.setPointSize(bak);
        eq.setZoomFactor(bak2);
        eq.setPadding(padding);
        eq.generatingImage = false;
        eq.root.layout();

        return tmp;
    }

    public int getPreferredWidth() {
        int padding = eq.getPadding();
        eq.setPadding(0);
        int tmp = eq.getPreferredWidth();
        eq.setPadding(padding);

        return tmp;
    }

    /**
     * Like the sized height, but uses redraw instead of layout when the equation has line breaks,
     * both for the measurement and for the restore.
     */
    public int getPreferredWidth(int fontPointSize) {
        int bak = eq.getPointSize();
        int bak2 = eq.getZoomFactor();
        int padding = eq.getPadding();
        eq.setPointSize(fontPointSize);
        eq.setZoomFactor(100);
        eq.setPadding(0);
        if (eq.breaks.size() == 0) {
            eq.root.layout();
        } else {
            eq.redraw();
        }
        int tmp = eq.getPreferredWidth();
        eq.setPointSize(bak);
        eq.setZoomFactor(bak2);
        eq.setPadding(padding);
        if (eq.breaks.size() == 0) {
            eq.root.layout();
        } else {
            eq.redraw();
        }

        return tmp;
    }

    public int getPreferredAscent() {
        return eq.root.getAscent();
    }

    /**
     * Lays out at the given size and zoom 100, reads the root ascent, then restores and lays out
     * again.
     */
    public int getPreferredAscent(int fontPointSize) {
        int bak = eq.getPointSize();
        int bak2 = eq.getZoomFactor();
        eq.setPointSize(fontPointSize);
        eq.setZoomFactor(100);
        eq.root.layout();
        int tmp = eq.root.getAscent();
        eq.setPointSize(bak);
        eq.setZoomFactor(bak2);
        eq.root.layout();
        return tmp;
    }

    /**
     * Context menu with Cut, Copy, Paste, Undo and Select All whose items forward to the panel;
     * the panel's enable and disable methods reach the items through it.
     */
    protected static class SimpleContextMenu extends PopupMenu
            implements ActionListener {

        private MenuItem cutMenu;
        private MenuItem copyMenu;
        private MenuItem pasteMenu;
        private MenuItem undoMenu;
        private MenuItem selectMenu;
        private MenuItem addMenu;

        private final EditorPanel editorPanel;

        public SimpleContextMenu(EditorPanel editorPanel) {
            this.editorPanel = editorPanel;
            initUI();
        }

        public void disableCutMenu() {
            cutMenu.setEnabled(false);
        }

        public void enableCutMenu() {
            cutMenu.setEnabled(true);
        }

        public void disableCopyMenu() {
            copyMenu.setEnabled(false);
        }

        public void enableCopyMenu() {
            copyMenu.setEnabled(true);
        }

        public void disablePasteMenu() {
            pasteMenu.setEnabled(false);
        }

        public void enablePasteMenu() {
            pasteMenu.setEnabled(true);
        }

        public void disableUndoMenu() {
            undoMenu.setEnabled(false);
        }

        public void enableUndoMenu() {
            undoMenu.setEnabled(true);
        }

        /**
         * Dispatches by label: Cut, Paste, Undo, Select and Add match by prefix, Copy only
         * exactly.
         */
        public void actionPerformed(ActionEvent event) {
            String command = event.getActionCommand();
            if (command.startsWith("Cut")) {
                editorPanel.eqCut();
            } else if (command.equals("Copy")) {
                editorPanel.eqCopy();
            } else if (command.startsWith("Paste")) {
                editorPanel.eqPaste();
            } else if (command.startsWith("Undo")) {
                editorPanel.eqUndo();
            } else if (command.startsWith("Select")) {
                editorPanel.processCommandID(SELECTALL);
            } else if (command.startsWith("Add")) {
                addSelectionToToolbar();
            }
        }

        /**
         * Cut, Copy and Undo start disabled until updateMenu or the panel enables them; Paste
         * starts disabled only when no system clipboard is available or it holds nothing.
         */
        private void initUI() {
            addMenusWithoutShortcut();

            cutMenu.setEnabled(false);
            copyMenu.setEnabled(false);
            undoMenu.setEnabled(false);

            Clipboard clip = editorPanel.getSystemClipboard();
            if (clip == null || clip.getContents(null) == null) {
                pasteMenu.setEnabled(false);
            }
        }

        /**
         * The same five items as addMenusWithoutShortcut, with X, C, V, U and A as menu shortcuts.
         */
        private void addMenusWithShortcut() {
            MenuShortcut menuShortcut = new MenuShortcut(KeyEvent.VK_X);
            cutMenu = new MenuItem("Cut", menuShortcut);
            cutMenu.setFont(UIConstants.MENU_FONT);
            cutMenu.addActionListener(this);
            add(cutMenu);

            menuShortcut = new MenuShortcut(KeyEvent.VK_C);
            copyMenu = new MenuItem("Copy", menuShortcut);
            copyMenu.setFont(UIConstants.MENU_FONT);
            copyMenu.addActionListener(this);
            add(copyMenu);

            menuShortcut = new MenuShortcut(KeyEvent.VK_V);
            pasteMenu = new MenuItem("Paste", menuShortcut);
            pasteMenu.setFont(UIConstants.MENU_FONT);
            pasteMenu.addActionListener(this);
            add(pasteMenu);

            menuShortcut = new MenuShortcut(KeyEvent.VK_U);
            undoMenu = new MenuItem("Undo", menuShortcut);
            undoMenu.setFont(UIConstants.MENU_FONT);
            undoMenu.addActionListener(this);
            add(undoMenu);

            addSeparator();

            menuShortcut = new MenuShortcut(KeyEvent.VK_A);
            selectMenu = new MenuItem("Select All", menuShortcut);
            selectMenu.setFont(UIConstants.MENU_FONT);
            selectMenu.addActionListener(this);
            add(selectMenu);

        }

        private void addMenusWithoutShortcut() {
            cutMenu = new MenuItem("Cut");
            cutMenu.setFont(UIConstants.MENU_FONT);
            cutMenu.addActionListener(this);
            add(cutMenu);

            copyMenu = new MenuItem("Copy");
            copyMenu.setFont(UIConstants.MENU_FONT);
            copyMenu.addActionListener(this);
            add(copyMenu);

            pasteMenu = new MenuItem("Paste");
            pasteMenu.setFont(UIConstants.MENU_FONT);
            pasteMenu.addActionListener(this);
            add(pasteMenu);

            undoMenu = new MenuItem("Undo");
            undoMenu.setFont(UIConstants.MENU_FONT);
            undoMenu.addActionListener(this);
            add(undoMenu);

            addSeparator();

            selectMenu = new MenuItem("Select All");
            selectMenu.setFont(UIConstants.MENU_FONT);
            selectMenu.addActionListener(this);
            add(selectMenu);

        }

        /**
         * Uses the selection or, without one, the whole equation as both the display and the
         * insert MathML of a new toolbar button, then regenerates images and relays the toolbar
         * out.
         */
        private void addSelectionToToolbar() {
            String selection;
            if (editorPanel.eq.haveSelection) {
                selection = editorPanel.getSelection();
            } else {
                selection = editorPanel.getMathML();
            }

            ConfigButton button = editorPanel.toolbar.addButton();
            button.setDisplayMathML(selection);
            button.setInsertMathML(selection);
            button.determineCommandID();

            editorPanel.toolbar.makeImages();
            editorPanel.toolbar.doLayout();
            editorPanel.toolbar.repaint();
        }
    }

}
