package welmefen.editor;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import welmefen.app.AuthorEditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.schema.MSpace;
import welmefen.util.VersionInfo;

/**
 * The menu bar of the editor window: File, Edit, Insert, Properties, Preferences and Help.
 * Subclasses fill the File, Edit and Preferences menus by overriding makeFileMenu, makeEditMenu
 * and makePreferenceMenu, and pass the commands they do not handle to actionPerformed here,
 * which dispatches by item label to the editor panel.
 */
public class AuthorEditorMenu extends MenuBar implements EditorMenuInterface, ActionListener {
    protected Frame frame;
    protected AuthorEditorPanel editorPanel;

    /**
     * Created here so they exist when the make methods run.
     */
    protected Menu fileMenu = new Menu("File");
    protected Menu editMenu = new Menu("Edit");
    protected Menu insertMenu = new Menu("Insert");
    protected Menu propertiesMenu = new Menu("Properties");
    protected Menu preferencesMenu = new Menu("Preferences");
    protected Menu helpMenu = new Menu("Help");

    /**
     * Positions of the Undo, Cut, Copy and Paste items in editMenu, set by makeEditMenu.
     */
    protected int UNDO_MENU, CUT_MENU, COPY_MENU, PASTE_MENU;

    /**
     * Properties items, enabled by updateProperties according to the selection.
     */
    private MenuItem fontItem, operatorItem, tableItem, layoutItem, actionItem, mspaceItem,
        commonItem;

    /**
     * Command IDs of the Insert, Properties and Help items, keyed by item label.
     */
    private Hashtable commandIDs = new Hashtable();

    public AuthorEditorMenu(Frame frame, AuthorEditorPanel editorPanel) {
        this.frame = frame;
        this.editorPanel = editorPanel;
    }

    /**
     * Builds every menu with the given font and installs the bar on the frame.
     */
    public void initMenu(Font font) {
        setFont(font);

        makeFileMenu(font);
        makeEditMenu(font);
        makeInsertMenu(font);
        makePropertiesMenu(font);
        makePreferenceMenu(font);
        makeHelpMenu(font);

        add(fileMenu);
        add(editMenu);
        add(insertMenu);
        add(propertiesMenu);
        add(preferencesMenu);
        // setHelpMenu also adds the menu, at the end of the bar.
        setHelpMenu(helpMenu);

        frame.setMenuBar(this);
    }

    /**
     * Create the File menu
     */
    protected void makeFileMenu(Font font) {
        fileMenu.setFont(font);
        fileMenu.add(new MenuItem("New"));
        fileMenu.addSeparator();
        fileMenu.add(new MenuItem("Quit"));
        setupSubMenu(fileMenu, font, fileMenu.getItemCount());
    }

    /**
     * Create the Edit menu
     */
    protected void makeEditMenu(Font font) {
        editMenu.setFont(font);
        editMenu.add(new MenuItem("Undo"));
        UNDO_MENU = editMenu.getItemCount() - 1;
        editMenu.addSeparator();
        editMenu.add(new MenuItem("Cut"));
        CUT_MENU = editMenu.getItemCount() - 1;
        editMenu.add(new MenuItem("Copy"));
        COPY_MENU = editMenu.getItemCount() - 1;
        editMenu.add(new MenuItem("Paste"));
        PASTE_MENU = editMenu.getItemCount() - 1;
        editMenu.add(new MenuItem("Select All"));
        editMenu.addSeparator();
        editMenu.add(new MenuItem("Show System Clipboard"));

        disableUndoMenu();
        disableCutMenu();
        disableCopyMenu();
        setupSubMenu(editMenu, font, editMenu.getItemCount());
    }

    /**
     * Create the Insert menu
     */
    protected void makeInsertMenu(Font font) {
        insertMenu.setFont(font);
        addCommand(insertMenu, "Table...", CommandIDConstants.MATRIXNXM);
        addCommand(insertMenu, "Symbol...", CommandIDConstants.SHOWINSERTSYMBOL);
        addCommand(insertMenu, "Multiscripts...", CommandIDConstants.SHOWINSERTMMULTI);
        addCommand(insertMenu, "Space...", CommandIDConstants.MAKEMSPACE);
        insertMenu.addSeparator();
        addCommand(insertMenu, "Toggle Action", CommandIDConstants.MAKETOGGLE);
        addCommand(insertMenu, "Link Action", CommandIDConstants.MAKELINK);
        addCommand(insertMenu, "Mouseover Action", CommandIDConstants.MAKEMOUSEOVER);
        addCommand(insertMenu, "Statusline Action", CommandIDConstants.MAKESTATUSLINE);
        addCommand(insertMenu, "Highlight Action", CommandIDConstants.MAKEHIGHLIGHT);
        addCommand(insertMenu, "Nested Action", CommandIDConstants.MAKENESTEDACTION);
        setupSubMenu(insertMenu, font, insertMenu.getItemCount());
    }

    /**
     * Create the Properties menu. Its items start disabled; updateProperties enables those
     * that apply to the selection.
     */
    protected void makePropertiesMenu(Font font) {
        propertiesMenu.setFont(font);
        fontItem = addCommand(propertiesMenu, "Font Properties...", CommandIDConstants.SHOWFONTPROPS);
        operatorItem = addCommand(propertiesMenu, "Operator Properties...", CommandIDConstants.SHOWOPPROPS);
        tableItem = addCommand(propertiesMenu, "Table Properties...", CommandIDConstants.SHOWMATRIXPROPS);
        layoutItem = addCommand(propertiesMenu, "Layout Properties...", CommandIDConstants.SHOWLAYOUTPROPS);
        actionItem = addCommand(propertiesMenu, "Action Properties...", CommandIDConstants.SHOWACTIONPROPS);
        mspaceItem = addCommand(propertiesMenu, "MSpace Properties...", CommandIDConstants.SHOWMSPACEPROPS);
        propertiesMenu.addSeparator();
        commonItem = addCommand(propertiesMenu, "Common Attributes...", CommandIDConstants.SHOWCOMMONATTRSPROPS);
        disableProperties();
        setupSubMenu(propertiesMenu, font, propertiesMenu.getItemCount());
    }

    /**
     * Create the Preferences menu
     */
    protected void makePreferenceMenu(Font font) {
        preferencesMenu.setFont(font);
        preferencesMenu.add(new MenuItem("General Editing..."));
        setupSubMenu(preferencesMenu, font, preferencesMenu.getItemCount());
    }

    /**
     * Create the Help menu
     */
    protected void makeHelpMenu(Font font) {
        helpMenu.setFont(font);
        addCommand(helpMenu, VersionInfo.getProduct() + " Editor Help", CommandIDConstants.SHOWEDITORHELP);
        helpMenu.addSeparator();
        addCommand(helpMenu, "About " + VersionInfo.getProduct() + " Editor", CommandIDConstants.SHOWABOUT);
        setupSubMenu(helpMenu, font, helpMenu.getItemCount());
    }

    /**
     * Adds an item to m that runs the command with the given ID.
     */
    private MenuItem addCommand(Menu m, String label, int commandID) {
        MenuItem item = new MenuItem(label);
        m.add(item);
        commandIDs.put(label, new Integer(commandID));
        return item;
    }

    /**
     * Gives the first count items of m the font and this menu bar as action listener.
     */
    protected void setupSubMenu(Menu m, Font font, int count) {
        for (int i = 0; i < count; i++) {
            m.getItem(i).setFont(font);
            m.getItem(i).addActionListener(this);
        }
    }

    /**
     * Menu commands are ignored while this returns false.
     */
    protected boolean isMenuEnabled() {
        return true;
    }

    /**
     * Dispatches by item label: the File and Edit commands to the panel's methods, the others
     * to the panel's processCommandID.
     */
    public void actionPerformed(ActionEvent e) {
        if (!isMenuEnabled()) return;

        String command = e.getActionCommand();

        if (command.equals("New")) {
            editorPanel.eqNew();
        } else if (command.equals("Quit")) {
            editorPanel.eqQuit();
        } else if (command.equals("Undo")) {
            editorPanel.eqUndo();
        } else if (command.equals("Cut")) {
            editorPanel.eqCut();
        } else if (command.equals("Copy")) {
            editorPanel.eqCopy();
        } else if (command.equals("Paste")) {
            editorPanel.eqPaste();
        } else if (command.equals("Select All")) {
            editorPanel.processCommandID(CommandIDConstants.SELECTALL);
        } else if (command.equals("Show System Clipboard")) {
            editorPanel.processCommandID(CommandIDConstants.SHOWCLIPBOARD);
        } else if (command.startsWith("General Editing")) {
            editorPanel.processCommandID(CommandIDConstants.SHOWGENERALPREFS);
        } else {
            Integer commandID = (Integer) commandIDs.get(command);
            if (commandID != null) {
                editorPanel.processCommandID(commandID.intValue());
            }
        }
    }

    public void disableUndoMenu() {
        editMenu.getItem(UNDO_MENU).setEnabled(false);
    }

    public void enableUndoMenu() {
        editMenu.getItem(UNDO_MENU).setEnabled(true);
    }

    public void disablePasteMenu() {
        editMenu.getItem(PASTE_MENU).setEnabled(false);
    }

    public void enablePasteMenu() {
        editMenu.getItem(PASTE_MENU).setEnabled(true);
    }

    public void disableCutMenu() {
        editMenu.getItem(CUT_MENU).setEnabled(false);
    }

    public void enableCutMenu() {
        editMenu.getItem(CUT_MENU).setEnabled(true);
    }

    public void disableCopyMenu() {
        editMenu.getItem(COPY_MENU).setEnabled(false);
    }

    public void enableCopyMenu() {
        editMenu.getItem(COPY_MENU).setEnabled(true);
    }

    /**
     * Disables whole menus; the items keep their own states, so enableAllMenus brings back the
     * bar as it was.
     */
    public void disableAllMenus() {
        for (int i = 0; i < getMenuCount(); i++) {
            getMenu(i).setEnabled(false);
        }
    }

    public void enableAllMenus() {
        for (int i = 0; i < getMenuCount(); i++) {
            getMenu(i).setEnabled(true);
        }
    }

    public void disableProperties() {
        fontItem.setEnabled(false);
        operatorItem.setEnabled(false);
        tableItem.setEnabled(false);
        layoutItem.setEnabled(false);
        actionItem.setEnabled(false);
        mspaceItem.setEnabled(false);
        commonItem.setEnabled(false);
    }

    /**
     * Enables the Properties items that apply to the selection: font for tokens, operator for
     * operators, table for tables, rows and cells, action inside an maction, mspace for a
     * selected mspace. Layout (which can wrap any selection in an mstyle) and the common
     * attributes apply to every selection.
     */
    public void updateProperties(SelectionAttributes sa) {
        fontItem.setEnabled(sa.getNumTokens() > 0);
        operatorItem.setEnabled(sa.getOp().hasMoreElements());
        tableItem.setEnabled(sa.getMatrix().hasMoreElements() || sa.getMTr().hasMoreElements());
        layoutItem.setEnabled(true);
        actionItem.setEnabled(sa.actionContainer != null);
        mspaceItem.setEnabled(sa.top instanceof MSpace);
        commonItem.setEnabled(true);
    }

    /**
     * No item of this menu bar depends on the element around the cursor, so the change of the
     * cursor's parent class needs no update here.
     */
    public void update(String parentClass, String prevParentClass) {
    }
}
