package welmefen.editor;

import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import welmefen.app.AuthorEditorPanel;
import welmefen.constants.CommandIDConstants;

/**
 * Builds the File, Edit and Preferences menus and dispatches their commands by label prefix.
 * Anything not matched here goes to AuthorEditorMenu.
 */
public class WebEQEditorMenu extends AuthorEditorMenu {
	private EditorFrame editorFrame;
	
	protected int SAVE_MENU;
	
	public WebEQEditorMenu(EditorFrame _editorFrame, AuthorEditorPanel editorPanel) {
		super(_editorFrame, editorPanel);
		this.editorFrame = _editorFrame;
	}
	
	/**
	 * Create the File menu
	 */
	protected void makeFileMenu(Font font) {
		// Create the File menu
		fileMenu.setFont(font);

		// Add the New menu item and its shortcut key.
		MenuShortcut MS = new MenuShortcut(KeyEvent.VK_N);
		MenuItem item = new MenuItem("New", MS);
		fileMenu.add(item);
		fileMenu.addSeparator();

		// Add the Open... menu item and its shortcut key.
		MS = new MenuShortcut(KeyEvent.VK_O);
		item = new MenuItem("Open MathML...", MS);
		fileMenu.add(item);

		// Add the Save menu item and its shortcut key.
        MS = new MenuShortcut(KeyEvent.VK_S);
		item = new MenuItem("Save", MS);
		fileMenu.add(item);
		// Records the position of the Save item so updateSaveMenu can relabel it. It must be read
		// right after the add.
		SAVE_MENU = fileMenu.getItemCount()-1;
		
		fileMenu.addSeparator();
		
		// Add Save As Applet. This menu item does not have a shortcut
		// key associated with it, but could be created in a similar
		// fashion to the other ones above.
		item = new MenuItem("Save As HTML Applet...");
        fileMenu.add(item);

		// Add Save As Image. This menu item does not have a shortcut
		// key associated with it, but could be created in a similar
		// fashion to the other ones above.
		item = new MenuItem("Save As Image...");
		fileMenu.add(item);

		// Add Save As MathML. This menu item does not have a shortcut
		// key associated with it, but could be created in a similar
		// fashion to the other ones above.
		item = new MenuItem("Save As MathML...");
		fileMenu.add(item);

		fileMenu.addSeparator();


		// Add the Quit menu item and its shortcut key.
		MS = new MenuShortcut(KeyEvent.VK_Q);
		item = new MenuItem("Quit", MS);
		fileMenu.add(item);

		// Save starts disabled until updateSaveMenu is given a non-empty name.
		disableSaveMenu();
		setupSubMenu(fileMenu, font, fileMenu.getItemCount());
	}
	
	/**
	 * Create the Edit menu
	 */
	protected void makeEditMenu(Font font) {
		// Create the edit menu
		editMenu.setFont(font);

		// Add the Undo menu item and its shortcut key.
		MenuShortcut MS = new MenuShortcut(KeyEvent.VK_U);
		MenuItem item = new MenuItem("Undo", MS);
		editMenu.add(item);
		// The Undo, Cut, Copy and Paste indices are recorded the same way, for the enable and
		// disable calls below.
		UNDO_MENU = editMenu.getItemCount()-1;
		
		editMenu.addSeparator();

		// Add the Cut menu item and its shortcut key.
        MS = new MenuShortcut(KeyEvent.VK_X);
		item = new MenuItem("Cut", MS);
		editMenu.add(item);
        CUT_MENU = editMenu.getItemCount()-1;

		// Add the Copy menu item and its shortcut key.
        MS = new MenuShortcut(KeyEvent.VK_C);
		item = new MenuItem("Copy", MS);
		editMenu.add(item);
        COPY_MENU = editMenu.getItemCount()-1;

		// Add the Paste menu item and its shortcut key.
        MS = new MenuShortcut(KeyEvent.VK_V);
		item = new MenuItem("Paste", MS);
		editMenu.add(item);
        PASTE_MENU = editMenu.getItemCount()-1;

		// Add the Select All menu item and its shortcut key.
        MS = new MenuShortcut(KeyEvent.VK_A);
		item = new MenuItem("Select All", MS);
		editMenu.add(item);
		
		// Add the Copy Special submenu. These menu items do not have
		// shortcut keys associated with them.
		Menu copySpecMenu = new Menu("Copy Special");
		copySpecMenu.add(new MenuItem("Copy As HTML Applet Tag..."));
		copySpecMenu.add(new MenuItem("Copy As HTML Image Tag..."));
		copySpecMenu.add(new MenuItem("Copy As MathML..."));
		copySpecMenu.addSeparator();
		copySpecMenu.add(new MenuItem("Copy MathPlayer Declaration"));
		copySpecMenu.add(new MenuItem("Copy Math Stylesheet Declaration"));
		copySpecMenu.add(new MenuItem("Copy Firefox Declaration"));
		setupSubMenu(copySpecMenu, font, copySpecMenu.getItemCount());
		editMenu.add(copySpecMenu);
		
		editMenu.addSeparator();
		
		item = new MenuItem("Show System Clipboard");
		this.editMenu.add(item);
		
		disableUndoMenu();
		disableCutMenu();
		disableCopyMenu();
		setupSubMenu(editMenu, font, editMenu.getItemCount());
    }	

	/**
	 * Create the Preferences menu
	 */
	protected void makePreferenceMenu(Font font) {
		preferencesMenu.setFont(font);

		// Add the Preferences menu items.
		preferencesMenu.add(new MenuItem("Applet Export..."));
		preferencesMenu.add(new MenuItem("Image Export..."));
		preferencesMenu.add(new MenuItem("MathML Export..."));
		preferencesMenu.addSeparator();
		preferencesMenu.add(new MenuItem("General Editing..."));
		setupSubMenu(preferencesMenu, font, preferencesMenu.getItemCount());
	}
	
	/**
	 * Function to deal with events on the menu.
	 */
    public void actionPerformed(ActionEvent e) {
		// All menu commands are ignored while the about box is showing.
		if (!isMenuEnabled()) return;

		String command = e.getActionCommand();
		
		if (command.startsWith("Open MathML")) {
			editorPanel.eqOpen();
		} else
		// File menu stuff
		if (command.startsWith("Save As HTML Applet")) {
			editorPanel.processCommandID(CommandIDConstants.SAVEASAPPLET);
		} else
		if (command.startsWith("Save As Image")) {
			editorPanel.processCommandID(CommandIDConstants.SAVEASIMAGE);
		} else
		if (command.startsWith("Save As MathML")) {
			editorPanel.processCommandID(CommandIDConstants.SAVEASMATHML);
		} else
		if (command.startsWith("Save")) {
			editorPanel.eqSave();
		} else
		
		// Edit menu stuff
		if (command.startsWith("Copy As MathML")) {
			editorPanel.processCommandID(CommandIDConstants.COPYASMATHML);
		} else
		if (command.startsWith("Copy As HTML Image")) {
			editorPanel.processCommandID(CommandIDConstants.COPYIMAGETAG);
		} else
		if (command.startsWith("Copy As HTML Applet")) {
			editorPanel.processCommandID(CommandIDConstants.COPYAPPLETTAG);
		} else
		if (command.startsWith("Copy MathPlayer Declaration")) {
			editorPanel.processCommandID(CommandIDConstants.COPYMATHPLAYER);
		} else
		if (command.startsWith("Copy Math Stylesheet Declaration")) {
			editorPanel.processCommandID(CommandIDConstants.COPYSTYLESHEET);
		} else
		if (command.startsWith("Copy Firefox Declaration")) {
			editorPanel.processCommandID(CommandIDConstants.COPYMOZILLA);
		} else
				
		// Preferences menu stuff
		if (command.startsWith("Image Export")) {
			editorPanel.processCommandID(CommandIDConstants.SHOWIMAGEOPTIONS);
		} else if (command.startsWith("MathML Export")) {
			editorPanel.processCommandID(CommandIDConstants.SHOWMATHMLOPTIONS);
		} else if (command.startsWith("Applet Export")) {
			editorPanel.processCommandID(CommandIDConstants.SHOWAPPLETOPTIONS);
		} else
		
		// All others
		{
			super.actionPerformed(e);
		}
	}

	protected boolean isMenuEnabled() {
		if (editorFrame.isAboutBoxShowing())
			return false;
		
		return true;
	}
	
	/**
	 * Relabels Save as "Save " followed by the name. An empty name leaves the label "Save " and
	 * disables the item.
	 */
	public void updateSaveMenu(String name) {
		fileMenu.getItem(SAVE_MENU).setLabel("Save "+name);
		if (name.length()>0) {
			enableSaveMenu();
		} else {
			disableSaveMenu();
		}
	}
	
	private void disableSaveMenu() {
		fileMenu.getItem(SAVE_MENU).setEnabled(false);
	}
	private void enableSaveMenu() {
		fileMenu.getItem(SAVE_MENU).setEnabled(true);
	}	
}
