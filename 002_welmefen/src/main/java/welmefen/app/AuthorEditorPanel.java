/*
 * Extends the base editor panel with the authoring GUI: a design view whose layout depends on the
 * mode, an optional ancestry panel, an optional status line, and a menu interface that is kept in
 * step with the selection and cursor. processCommandID routes command IDs to dialogs that are
 * built on first use, cached in fields and centered over the owning window on every show, and it
 * passes any other ID to the base class. updateAll runs updateProperties, updateAncestry and
 * updateMenu in that order, because the ancestry code reads the sAttribs.top value that
 * updateProperties has just reset or rescanned. Menu changes reach the window's menus only after
 * setEditorMenu supplies an EditorMenuInterface. Until then every forwarding call is skipped.
 */
package welmefen.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import welmefen.editor.ActionPropDialog;
import welmefen.editor.AncestryPanel;
import welmefen.editor.AuthorFontPropDialog;
import welmefen.editor.AuthorGeneralPreferenceDialog;
import welmefen.editor.AuthorStatuslinePanel;
import welmefen.editor.ClipboardWindow;
import welmefen.editor.CommonAttrsPropDialog;
import welmefen.editor.EditorMenuInterface;
import welmefen.editor.InsertMMultiscriptsDialog;
import welmefen.editor.InsertMatrixDialog;
import welmefen.editor.InsertSymbolDialog;
import welmefen.editor.LayoutPropDialog;
import welmefen.editor.MSpacePropDialog;
import welmefen.editor.MatrixPropDialog;
import welmefen.editor.OpPropDialog;
import welmefen.editor.Template;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MSpace;
import welmefen.util.JavaHelpWindowAdapter;

/**
 * Main panel for WebEQ Author application. This class extends the EditorPanel
 * class and provides GUI components and methods required in WebEQ Author.
 */
public class AuthorEditorPanel extends EditorPanel {
    /**
     * Created by createDesignViewPanel in ALL_MODE or by showMathMLAncestry, and null in every
     * other mode, so each use checks for null first. Removing it from the layout keeps the object,
     * so it can be added again later.
     */
    protected AncestryPanel ancestryPanel;
    /**
     * Stays null in TOOLBAR_ONLY mode, where prompts and combining-character feedback are dropped.
     */
    protected AuthorStatuslinePanel statuslinePanel;
    /**
     * Set only through setEditorMenu. While it is null, the menu methods below change only the
     * base-class state.
     */
    protected EditorMenuInterface editorMenu;
    /**
     * Built on the first SHOWCLIPBOARD command and reused afterwards.
     */
    protected ClipboardWindow clipboardWindow;

    // dialogs
    private InsertMatrixDialog insertMatrixDialog;
    /**
     * Like the other dialog fields, this stays null until processCommandID first needs it. It is
     * then kept, and later commands show the same instance again.
     */
    private InsertSymbolDialog insertSymbolDialog;
    private InsertMMultiscriptsDialog insertMMultiscriptsDialog;
    private AuthorFontPropDialog fontPropDialog;
    private OpPropDialog operatorPropDialog;
    private LayoutPropDialog layoutPropDialog;
    private MatrixPropDialog matrixPropDialog;
    private MSpacePropDialog mspacePropDialog;

    private CommonAttrsPropDialog commonAttrsPropDialog;
    /**
     * Shared by SHOWACTIONPROPS and all six MAKE* action commands, so whichever of them runs first
     * creates it.
     */
    private ActionPropDialog actionPropDialog;
    /**
     * Receives whatever configInfo holds when it is first built. A later setAuthorConfigInfo does
     * not pass a new object to a dialog that already exists.
     */
    private AuthorGeneralPreferenceDialog generalPrefDialog;

    /**
     * Class names of the cursor box's parent, shifted along by updateMenu. Both start as empty
     * strings until the cursor first leaves the top level.
     */
    String current_parent = "";
    String prev_parent = "";
    /**
     * Stays null until setAuthorConfigInfo is called.
     */
    private AuthorConfigurationInfo configInfo = null;
    /**
     * Shared by createDesignViewPanel and showMathMLAncestry, each of which replaces it with fresh
     * constraints before use.
     */
    protected GridBagConstraints gbc;

    /**
     * Starts true because ALL_MODE builds the panel with the ancestry row already present.
     */
    private boolean mathmlAncestryEnabled = true;


    /**
     * Constructs an AuthorEditorPanel object with default settings
     * (design view mode).
     */
    public AuthorEditorPanel(Handler editorParent) {
        // ALL_MODE is design view, with the ancestry panel and status line.
        super(editorParent, ALL_MODE);
    }

    /**
     * Constructs an AuthorEditorPanel object with specified mode
     */
    public AuthorEditorPanel(Handler editorParent, int mode) {
        super(editorParent, mode);
    }

    /**
     * Constructs an AuthorEditorPanel object with specified mode and color
     */
    public AuthorEditorPanel(Handler editorParent, int mode, Color fgColor, Color bgColor) {
        super(editorParent, mode, fgColor, bgColor);
    }


    /**
     * Sets up the GUI appropriately for the selected mode:
     * TOOLBAR_ONLY = minimal, TOOLBAR_AND_STATUSLINE = standard, ALL_MODE = design view.
     */
    protected void initDesignViewUI() {
        // Must come first, because every branch below uses scrollpane.getScrollPane(), including
        // ALL_MODE through createDesignViewPanel.
        createDesignViewScrollpane();

        switch (mode) {
            case TOOLBAR_ONLY:
                add(scrollpane.getScrollPane(), BorderLayout.CENTER);
                break;
            case TOOLBAR_AND_STATUSLINE:
                add(scrollpane.getScrollPane(), BorderLayout.CENTER);
                // Only this mode and ALL_MODE create a status line. TOOLBAR_ONLY leaves
                // statuslinePanel null.
                statuslinePanel = new AuthorStatuslinePanel(this);
                add(statuslinePanel, BorderLayout.SOUTH);
                break;
            case ALL_MODE:
                // Only this mode wraps the scroll pane in designViewPanel together with the
                // ancestry panel. The other modes add the scroll pane directly.
                designViewPanel = createDesignViewPanel();

                add(designViewPanel, BorderLayout.CENTER);
                statuslinePanel = new AuthorStatuslinePanel(this);
                add(statuslinePanel, BorderLayout.SOUTH);
                break;
            // An unknown mode adds nothing, so the scroll pane is created but never placed in the
            // panel.
            default:
                break;
        }
    }


    /**
     * Creates Design panel for Author
     */
    private Panel createDesignViewPanel() {
        Panel panel = new Panel();
        panel.setLayout(new GridBagLayout());

        // Row 1 holds the ancestry panel. A weighty of 0 keeps it at its preferred height while it
        // stretches horizontally, and REMAINDER gives it the full row.
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        ancestryPanel = new AncestryPanel(this, myColor);
        panel.add(ancestryPanel, gbc);

        // The same constraints object is reused, so anchor NORTHWEST and gridwidth REMAINDER carry
        // over. Row 2 takes all the extra vertical space and fills in both directions.
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.weighty = 1.0;

        gbc.fill = GridBagConstraints.BOTH;

        panel.add(scrollpane.getScrollPane(), gbc);

        return panel;
    }

    /**
     * Enables or disables the MathML ancestry panel in Design view mode.
     */
    public void setMathMLAncestryEnabled(boolean mathmlAncestryEnabled) {
        // The early return for an unchanged value prevents adding the ancestry panel to the layout
        // twice, or removing it when it is not there.
        if (this.mathmlAncestryEnabled == mathmlAncestryEnabled) return;
        
        this.mathmlAncestryEnabled = mathmlAncestryEnabled;
        if (this.mathmlAncestryEnabled) {
            showMathMLAncestry();
        } else {
            hideMathMLAncestry();
        }
    }

    /**
     * Updates the ancestry panel after a change to the MathML source
     */
    public void updateAncestry() {
        // Three cases. With no selection top, or with several tops, the ancestry path follows the
        // cursor's box. A whole selection with a parent shows and highlights that parent. Any
        // other selection shows and highlights the top box itself.
        if (ancestryPanel != null) {
            if (sAttribs.top == null || !sAttribs.hasSingleTop()) {
                if (eq.getECursor() != null) {
                    ancestryPanel.getAncestry().setAncestry(eq.getECursor().getBox());
                } 
            } else {
                // if tree highlight parent of tree
                if (sAttribs.isWholeSelected() && (sAttribs.top.getParent() != null)) {
                    ancestryPanel.getAncestry().setAncestry(sAttribs.top.getParent());
                    ancestryPanel.getAncestry().highlightAncestor(sAttribs.top.getParent());
                } else {
                    ancestryPanel.getAncestry().setAncestry(sAttribs.top);
                    ancestryPanel.getAncestry().highlightAncestor(sAttribs.top);
                }
            }
            // Runs in every case, once the path has been set.
            ancestryPanel.getAncestry().clearRightDots();

        }
    }


    /**
     * Removes ancestry panel in design view mode
     */
    private void hideMathMLAncestry() {
        // No panel exists outside ALL_MODE unless showMathMLAncestry created one, so there is
        // nothing to remove.
        if (ancestryPanel == null) return;
        // designViewPanel exists only in ALL_MODE, so in the other modes hiding does nothing.
        if (designViewPanel != null) {
            designViewPanel.remove(ancestryPanel);
            if (designViewPanel.isVisible()) {
                designViewPanel.doLayout();
                designViewPanel.repaint();
            }
        }
    }

    /**
     * Makes ancestry panel visible in design view mode
     */
    private void showMathMLAncestry() {
        // Recreates the panel only in ALL_MODE. In the other modes designViewPanel is null, so
        // even an existing panel is not added below.
        if (ancestryPanel == null && mode == ALL_MODE) {
            ancestryPanel = new AncestryPanel(this, myColor);
        }
        // add ancestry panel to the top of design view.
        if (ancestryPanel != null && designViewPanel != null) {

            // These constraints match row 1 in createDesignViewPanel, so the re-added panel sits
            // above the scroll pane in row 2 again.
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = GridBagConstraints.REMAINDER;

            designViewPanel.add(ancestryPanel, gbc);

            // A hidden panel is not laid out or repainted here.
            if (designViewPanel.isVisible()) {
                designViewPanel.doLayout();
                designViewPanel.repaint();
            }
        }
    }


    /**
     * Highlights the specified ancestor in the ancestry panel
     */
    public void highlightAncestor(Box ancestor) {
        // Changes only the highlight. The path shown stays as the last setAncestry call left it.
        if (ancestryPanel != null) {
            ancestryPanel.getAncestry().highlightAncestor(ancestor);
        }
    }

    /**
     * Highlights the ancestry of the selection in the ancestry panel.
     */
    public void highlightAncestry() {
        // Nothing happens without a selection. With a whole selection, the highlight moves to the
        // parent of the top box, matching the choice made in updateAncestry. The displayed path
        // itself is not reset here.
        if (ancestryPanel != null) {
            if (eq.haveSelection) {
                // if tree highlight parent of tree
                if (sAttribs.isWholeSelected()) {
                    ancestryPanel.getAncestry().highlightAncestor(sAttribs.top.getParent());
                } else {
                    ancestryPanel.getAncestry().highlightAncestor(sAttribs.top);
                }
            }
        }
    }


    /**
     * Clears the clipboard, the editor state and the current equation.
     */
    public void eqNew() {
        // Clears the clipboard first, then the editor state, then the equation content.
        resetClipboard();
        resetState();
        clearCurrentEquation();
    }


    /**
     * Destroys the cursor and disposes of the editor window.
     */
    public void eqQuit() {
        // The cursor is destroyed before the window is disposed, so the call needs a non-null
        // cursor from eq.
        eq.getECursor().destroy();
        window.dispose();
    }
    

    /**
     * Performs the appropriate actions for the command with the specified ID.
     */
    public void processCommandID(int cmd, String cmdStr) {
        // Every case below centers its dialog over the owning window: x = wnd.x + (wnd.width -
        // r.width) / 2, and the same for y. Example: a window at (100, 50) sized 800x600 and a
        // dialog sized 300x200 give the location (350, 250). A dialog larger than the window is
        // shifted up and to the left of the window's corner.
        Rectangle r;
        Rectangle wnd = window.getBounds();

        switch (cmd) {
            case MATRIXNXM:
                if (insertMatrixDialog == null) {
                    // The owner must be a Frame or a Dialog. Anything that is not a Frame is cast
                    // to Dialog.
                    if (window instanceof Frame) insertMatrixDialog = new InsertMatrixDialog(this, (Frame) window);
                    else insertMatrixDialog = new InsertMatrixDialog(this, (Dialog) window);
                    // The window listener is attached once, at creation, so reshowing a dialog
                    // does not stack listeners.
                    insertMatrixDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                r = insertMatrixDialog.getBounds();
                insertMatrixDialog.setLocation(wnd.x + (wnd.width - r.width) / 2, wnd.y + (wnd.height - r.height)
                    / 2);
                insertMatrixDialog.show();
                break;

            case SHOWINSERTMMULTI:
                if (insertMMultiscriptsDialog == null) {
                    if (window instanceof Frame) insertMMultiscriptsDialog = new InsertMMultiscriptsDialog(this, (Frame) window);
                    else insertMMultiscriptsDialog = new InsertMMultiscriptsDialog(this, (Dialog) window);
                    insertMMultiscriptsDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                r = insertMMultiscriptsDialog.getBounds();
                insertMMultiscriptsDialog.setLocation(wnd.x + (wnd.width - r.width) / 2, wnd.y + (wnd.height - r.height)
                    / 2);
                insertMMultiscriptsDialog.show();
                break;
            case SHOWCLIPBOARD:
                if (clipboardWindow == null) {
                    if (window instanceof Frame) clipboardWindow = new ClipboardWindow((Frame) window);
                    else clipboardWindow = new ClipboardWindow((Dialog) window);
                }
                // The window is refreshed from the system clipboard only when haveClipboard
                // reports content. Any failure, such as content that is not a string, is
                // swallowed, and the window keeps its previous text.
                if (haveClipboard()) {
                    try {
                        Transferable transferableContent = systemClipboard.getContents(this);
                        String data = (String) transferableContent.getTransferData(DataFlavor.stringFlavor);
                        clipboardWindow.setContents(data);
                    } catch (Exception e) {
                    }
                }
                r = clipboardWindow.getBounds();
                clipboardWindow.setLocation(wnd.x + (wnd.width - r.width) / 2, wnd.y + (wnd.height - r.height) / 2);
                // Unlike the dialogs, the clipboard window is shown with setVisible and then
                // brought to the front.
                clipboardWindow.setVisible(true);
                clipboardWindow.toFront();
                break;

            case SHOWINSERTSYMBOL:
                if (insertSymbolDialog == null) {
                    if (window instanceof Frame)
                    insertSymbolDialog = new InsertSymbolDialog(this, (Frame) window);
                    else insertSymbolDialog = new InsertSymbolDialog(this, (Dialog) window);
                    insertSymbolDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                r = insertSymbolDialog.getBounds();
                insertSymbolDialog.setLocation(wnd.x + (wnd.width - r.width) / 2, wnd.y + (wnd.height - r.height)
                    / 2);
                insertSymbolDialog.show();
                break;

            case SHOWFONTPROPS:
                if (fontPropDialog == null) {
                    if (window instanceof Frame)
                        fontPropDialog = new AuthorFontPropDialog(this, (Frame) window);
                    else
                        fontPropDialog = new AuthorFontPropDialog(this, (Dialog) window);

                    fontPropDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                // Rescans sAttribs from the current selection before the dialog reads it, so the
                // dialog reflects the selection at the moment it opens. This case alone also
                // clears the prompt.
                updateProperties();
                fontPropDialog.updateProperties(sAttribs);
                setPromptString("");
                r = fontPropDialog.getBounds();
                fontPropDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                fontPropDialog.show();
                break;

            case SHOWOPPROPS:
                if (operatorPropDialog == null) {
                    if (window instanceof Frame) operatorPropDialog = new OpPropDialog(this, (Frame) window);
                    else operatorPropDialog = new OpPropDialog(this, (Dialog) window);
                    operatorPropDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                // Each property dialog below follows the same order: rescan the selection, load
                // sAttribs into the dialog, center it, then show it.
                updateProperties();
                operatorPropDialog.updateProperties(sAttribs);
                r = operatorPropDialog.getBounds();
                operatorPropDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                operatorPropDialog.show();
                break;

            case SHOWMATRIXPROPS:
                if (matrixPropDialog == null) {
                    if (window instanceof Frame) matrixPropDialog = new MatrixPropDialog(this, (Frame) window);
                    else matrixPropDialog = new MatrixPropDialog(this, (Dialog) window);
                    matrixPropDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                updateProperties();
                matrixPropDialog.updateProperties(sAttribs);
                r = matrixPropDialog.getBounds();
                matrixPropDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                matrixPropDialog.show();
                break;

            case SHOWLAYOUTPROPS:
                if (layoutPropDialog == null) {
                    if (window instanceof Frame) layoutPropDialog = new LayoutPropDialog(this, (Frame) window);
                    else layoutPropDialog = new LayoutPropDialog(this, (Dialog) window);
                    layoutPropDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                updateProperties();
                layoutPropDialog.updateProperties(sAttribs);
                r = layoutPropDialog.getBounds();
                layoutPropDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                layoutPropDialog.show();
                break;

            case SHOWACTIONPROPS:
                if (actionPropDialog == null) {
                    if (window instanceof Frame) actionPropDialog = new ActionPropDialog(this, (Frame) window);
                    else actionPropDialog = new ActionPropDialog(this, (Dialog) window);
                    actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                updateProperties();
                actionPropDialog.updateProperties(sAttribs);
                r = actionPropDialog.getBounds();
                actionPropDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                actionPropDialog.show();
                break;

            case SHOWMSPACEPROPS:
                if (mspacePropDialog == null) {
                    if (window instanceof Frame)
                        mspacePropDialog = new MSpacePropDialog(this, (Frame) window);
                    else
                        mspacePropDialog = new MSpacePropDialog(this, (Dialog) window);
                    mspacePropDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                updateProperties();
                mspacePropDialog.updateProperties(sAttribs);
                r = mspacePropDialog.getBounds();
                mspacePropDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                mspacePropDialog.show();
                break;

            case SHOWCOMMONATTRSPROPS:
                if (commonAttrsPropDialog == null) {
                    if (window instanceof Frame)
                        commonAttrsPropDialog = new CommonAttrsPropDialog(this, (Frame) window);
                    else
                        commonAttrsPropDialog = new CommonAttrsPropDialog(this, (Dialog) window);
                    commonAttrsPropDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                updateProperties();
                commonAttrsPropDialog.updateProperties(sAttribs);
                r = commonAttrsPropDialog.getBounds();
                commonAttrsPropDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                commonAttrsPropDialog.show();
                break;

            case SHOWGENERALPREFS:
                if (generalPrefDialog == null) {
                    if (window instanceof Frame)
                        generalPrefDialog = new AuthorGeneralPreferenceDialog((Frame) window, configInfo);
                    else
                        generalPrefDialog = new AuthorGeneralPreferenceDialog((Dialog) window, configInfo);
                    generalPrefDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                // No selection scan here. The preference dialog works from the configuration
                // object given at construction.
                r = generalPrefDialog.getBounds();
                generalPrefDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                generalPrefDialog.show();
                break;

            case MAKETOGGLE:
                if (actionPropDialog == null) {
                    if (window instanceof Frame) actionPropDialog = new ActionPropDialog(this, (Frame) window);
                    else actionPropDialog = new ActionPropDialog(this, (Dialog) window);
                    actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                // The template is built under the parent of the cursor's box and inserted. The
                // dialog is then loaded with that new MAction instead of sAttribs, so it edits the
                // element just inserted.
                MAction toggle = Template.makeToggle(eq.getECursor().getParent(), eq);
                insertBoxFromToolbar(toggle);
                actionPropDialog.updateProperties(toggle);
                r = actionPropDialog.getBounds();
                actionPropDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                actionPropDialog.show();
                break;

            case MAKELINK:
                if (actionPropDialog == null) {
                    if (window instanceof Frame) actionPropDialog = new ActionPropDialog(this, (Frame) window);
                    else actionPropDialog = new ActionPropDialog(this, (Dialog) window);
                    actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                // Same sequence as MAKETOGGLE, with a link template.
                MAction link = Template.makeLink(eq.getECursor().getParent(), eq);
                insertBoxFromToolbar(link);
                actionPropDialog.updateProperties(link);
                r = actionPropDialog.getBounds();
                actionPropDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                actionPropDialog.show();
                break;

            case MAKEMOUSEOVER:
                if (actionPropDialog == null) {
                    if (window instanceof Frame) actionPropDialog = new ActionPropDialog(this, (Frame) window);
                    else actionPropDialog = new ActionPropDialog(this, (Dialog) window);
                    actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                // Same sequence as MAKETOGGLE, with a mouseover template.
                MAction mouseOver = Template.makeMouseover(eq.getECursor().getParent(), eq);
                insertBoxFromToolbar(mouseOver);
                actionPropDialog.updateProperties(mouseOver);
                r = actionPropDialog.getBounds();
                actionPropDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                actionPropDialog.show();
                break;

            case MAKESTATUSLINE:
                if (actionPropDialog == null) {
                    if (window instanceof Frame) actionPropDialog = new ActionPropDialog(this, (Frame) window);
                    else actionPropDialog = new ActionPropDialog(this, (Dialog) window);
                    actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                // Same sequence as MAKETOGGLE, with a status line template.
                MAction statusline = Template.makeStatusline(eq.getECursor().getParent(), eq);
                insertBoxFromToolbar(statusline);
                actionPropDialog.updateProperties(statusline);
                r = actionPropDialog.getBounds();
                actionPropDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                actionPropDialog.show();
                break;

            case MAKEHIGHLIGHT:
                if (actionPropDialog == null) {
                    if (window instanceof Frame) actionPropDialog = new ActionPropDialog(this, (Frame) window);
                    else actionPropDialog = new ActionPropDialog(this, (Dialog) window);
                    actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                // Same sequence as MAKETOGGLE, with a highlight template.
                MAction highlight = Template.makeHighlight(eq.getECursor().getParent(), eq);
                insertBoxFromToolbar(highlight);
               
                actionPropDialog.updateProperties(highlight);
                r = actionPropDialog.getBounds();
                actionPropDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                actionPropDialog.show();
                break;

            case MAKENESTEDACTION:
                if (actionPropDialog == null) {
                    if (window instanceof Frame) actionPropDialog = new ActionPropDialog(this, (Frame) window);
                    else actionPropDialog = new ActionPropDialog(this, (Dialog) window);
                    actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                // Same sequence as MAKETOGGLE, with a nested action template.
                MAction nested = Template.makeNestedAction(eq.getECursor().getParent(), eq);
                insertBoxFromToolbar(nested);
                actionPropDialog.updateProperties(nested);
                r = actionPropDialog.getBounds();
                actionPropDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                actionPropDialog.show();
                break;

            case MAKEMSPACE:
                if (mspacePropDialog == null) {
                    if (window instanceof Frame)
                        mspacePropDialog = new MSpacePropDialog(this, (Frame) window);
                    else
                        mspacePropDialog = new MSpacePropDialog(this, (Dialog) window);
                    mspacePropDialog.addWindowListener(new JavaHelpWindowAdapter());
                }
                // The new space is created under the parent of the cursor's box. Unlike the action
                // cases, the dialog is loaded before the box is inserted.
                MSpace space = new MSpace(eq.getECursor().getParent());
                mspacePropDialog.updateProperties(space);
                insertBoxFromToolbar(space);
                r = mspacePropDialog.getBounds();
                mspacePropDialog.setLocation(wnd.x + (wnd.width - r.width) / 2,
                    wnd.y + (wnd.height - r.height) / 2);
                mspacePropDialog.show();
                break;

            default:
                // Any ID not handled here falls through to the base class implementation.
                super.processCommandID(cmd, cmdStr);
                break;
        }
    }

    /**
     * Inserts a combining character into the equation after the current
     * selection. Overrides EditorPanel method adding Statusline feedback.
     */
    public boolean insertCombining(String chr) {
        // The base class does the insertion. This override only adds a message when that insertion
        // returns false.
        boolean retval = super.insertCombining(chr);
        // Feedback is given only when the base insertion failed and a status line exists
        // (TOOLBAR_AND_STATUSLINE and ALL_MODE). The checks run from most to least general, so
        // only one message appears.
        if (!retval && statuslinePanel != null) {
            // Example: with the cursor at position 0 of a token box, the first test passes and the
            // second matches, so the message says a regular character must come first. At position
            // 1 or later in a token box, the third message appears.
            Box current_box = eq.getECursor().getBox();
            int currentPos = eq.getECursor().getPositionInBox();
            // type 2 is a token box
            if (current_box.type  != 2) {
                statuslinePanel.setPersistantCueText("Combining characters can only be inserted in token boxes",5000);
            } else if (currentPos <= 0) {
                statuslinePanel.setPersistantCueText("Combining characters can only be inserted after a regular character", 5000);
            } else {
                statuslinePanel.setPersistantCueText("Only one combining character at a time is allowed", 5000);
            }
        }
        return retval;
    }


    // Sets the prompt string.
    protected void setPromptString(String s, int showTime) {
        // A positive showTime shows a persistent cue for that duration. Zero or a negative value
        // shows an ordinary cue. Without a status line, the prompt is dropped.
        if (statuslinePanel != null) {
            if (showTime > 0) statuslinePanel.setPersistantCueText(s, showTime);
            else statuslinePanel.setCueText(s);
        }
    }

    /**
     * Disables the "Undo" menu item.
     */
    public void disableUndoMenu() {
        // Each undo and paste toggle updates the base class first, then forwards to the menu
        // interface when one is set.
        super.disableUndoMenu();
        if (editorMenu != null) editorMenu.disableUndoMenu();
    }


    /**
     * Enables the "Undo" menu item.
     */
    public void enableUndoMenu() {
        super.enableUndoMenu();
        if (editorMenu != null) editorMenu.enableUndoMenu();
    }


    /**
     * Disables the "Paste" menu item.
     */
    public void disablePasteMenu() {
        super.disablePasteMenu();
        if (editorMenu != null) editorMenu.disablePasteMenu();
    }


    /**
     * Enables the "Paste" menu item.
     */
    public void enablePasteMenu() {
        super.enablePasteMenu();
        if (editorMenu != null) editorMenu.enablePasteMenu();
    }


    /**
     * Disables every menu item.
     */
    public void disableAllMenus() {
        // Unlike the undo and paste toggles, this method does not call the base class and acts
        // only through editorMenu.
        if (editorMenu != null) editorMenu.disableAllMenus();
    }


    /**
     * Enables every menu item that can be enabled.
     */
    public void enableAllMenus() {
        if (editorMenu != null) editorMenu.enableAllMenus();
    }


    /**
     * Checks that current selection includes a property and enables the
     * "Properties" menu item.
     */
    public void updateProperties() {
        // Without a selection, top is cleared, which sends updateAncestry to the cursor-box path.
        // With a selection, the attributes are rescanned from the equation root.
        if (!eq.haveSelection) {
            sAttribs.top = null;
            if (editorMenu != null) editorMenu.disableProperties();
        } else {
            sAttribs.scan(eq.root);
            if (editorMenu != null) editorMenu.updateProperties(sAttribs);
        }
    }

    /**
    * Checks if there is a selection and disables/enables the appropriate menu items.
    */
    public void updateMenu() {

        super.updateMenu();

        // Cut and copy are enabled exactly when a selection exists.
        if (editorMenu != null) {
            if (!eq.haveSelection) {
                editorMenu.disableCutMenu();
                editorMenu.disableCopyMenu();
            } else {
                editorMenu.enableCutMenu();
                editorMenu.enableCopyMenu();
            }
            // prev_parent always takes the old value. When the cursor is at the top,
            // current_parent is left unchanged, so both names end up equal for that update.
            prev_parent = current_parent;
            if (!eq.isAtTop()) {
                // This stores the fully qualified class name of the parent of the cursor's box,
                // not a MathML element name.
                current_parent = eq.getECursor().getBox().getParent().getClass().getName();
            }

            editorMenu.update(current_parent, prev_parent);
        }
    }

    /**
     * Convenience function to update all parts of the interface at once. Used
     * after any change to the MathML source.
     */
    public void updateAll() {
        // The order matters: updateProperties resets or rescans sAttribs.top before updateAncestry
        // reads it, and updateMenu runs last.
        updateProperties();
        updateAncestry();
        updateMenu();
    }


    /**
     * Sets the Menu bar for the editor window.
     */
    public void setEditorMenu(EditorMenuInterface editorMenu) {
        // No menu state is pushed here. The menu catches up at the next update call.
        this.editorMenu = editorMenu;

    }


    /**
     * Returns null until setAuthorConfigInfo has been called.
     */
    public AuthorConfigurationInfo getAuthorConfigInfo()       { return configInfo; }

    /**
     * Only replaces the field. A preference dialog that already exists keeps the object it was
     * built with.
     */
    public void setAuthorConfigInfo(AuthorConfigurationInfo configInfo) { this.configInfo=configInfo; }
}
