/*
 * Builds a help window describing how the editor is used: templates, cursor movement, cut and
 * paste, and shortcut keys. All the text is joined into one string and placed in a read-only
 * scrolling text area that fills the frame. The window disposes itself when closed. The
 * constructor does not make it visible, so the caller must.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.util.VersionInfo;

/**
 * SimpleHelpframe class for use in editor
 */
public class SimpleHelpFrame extends Frame {

	/**
	 * Create a help window titled with the product name and "Help", 500 pixels
	 * wide, 450 pixels high, with the given background color, and with textbox
	 * to contain help text.
	 */
	public SimpleHelpFrame (Color bgcolor) {
		// Set up the title for the window.
		setTitle(VersionInfo.getProduct()+ " Help");

		// Set up the dimensions of the window.
		setSize(500, 450);
		
	 	// Set up the initial color for the background window.
	 	setBackground(bgcolor);
	 	// Courier is monospaced, so the space-padded shortcut table below lines up in columns.
	 	setFont(new Font("Courier", Font.PLAIN, 12));

	 	// Set the layout for the main panel.
	 	setLayout(new BorderLayout());

		// Four rows by 30 columns is only a preferred size; in the BorderLayout center the area
		// stretches to fill the 500 by 450 frame. With only a vertical scrollbar, AWT wraps long
		// lines, so each paragraph can be one long line of text.
		TextArea ta = new TextArea("", 4, 30,
					                    TextArea.SCROLLBARS_VERTICAL_ONLY);
	 	// White applies inside the text area only and overrides the caller's bgcolor there.
	 	ta.setBackground(Color.white);

		// Headings are underlined with equals signs or dashes, and "\n\n" separates paragraphs.
		// Each piece ends in a space so that joined sentences don't run together.
		String helptext = "Using the Editor\n==========\n\n";
		helptext += "Templates\n---------\n\n";
		helptext += "Equations are built up out of templates.  Create a new ";
		helptext += "template by clicking on its icon in the toolbar.\n\n";
		helptext += "Blank ";
		helptext += "templates have 'slots' represented by small squares that ";
		helptext += "can be filled in.  To select a slot, click on it with the ";
		helptext += "mouse, or use TAB to cycle between empty slots.\n\n";
		helptext += "If you highlight an expression, and then click on a template, ";
		helptext += "the highlighted expression will automatically be placed in the ";
		helptext += "main template slot.  For example, selecting an 'x' and hitting the ";
		helptext += "superscript template will fill the x in as the base of the superscript.\n\n";
		helptext += "When the cursor is in a slot, the parent template is faintly ";
		helptext += "outlined in gray.  Since many templates can be nested in a ";
		helptext += "single equation, this helps you keep track of where you are.\n\n";
		helptext += "Cursor Movement\n---------------\n\n";
		helptext += "Use the mouse or the arrow keys to move the cursor\n\n";
		helptext += "The left and right arrows move the cursor between characters ";
		helptext += "in a template slot.  When you get to the end of a slot, the ";
		helptext += "cursor will try to automatically jump to the next reasonable ";
		helptext += "spot.\n\n";
		helptext += "The up and down arrows move the cursor vertically in ";
		helptext += "templates where that is appropriate.\n\n";
		helptext += "Characters are automatically grouped together as you type. ";
		helptext += "When the cursor is on a group, an underline appears beneath the whole group.  ";
		helptext += "Use the space bar to separate characters you don't want grouped together.\n\n";
		helptext += "Cutting and Pasting\n-------------------\n\n";
		helptext += "Use the mouse to highlight text.  Then use the Cut, Copy and Paste ";
		helptext += "buttons on the toolbar in the normal way.  The Undo is also useful.\n\n";
		helptext += "Selection respects ";
		helptext += "the nested structure of your templates.  In other words, you can't ";
		helptext += "select part of one template and a part of another. \n\n";
		helptext += "Shortcut Keys\n-------------\n\n";
		helptext += "If you use the editor much, you will want to learn a few shortcut keys.  ";
		helptext += "The '^' character is a shortcut for creating a superscript template and ";
		helptext += "putting the last thing you typed in for the base.  Thus 'x^2' enters x ";
		helptext += "with a superscript 2.\n\n";
		helptext += "Other useful shortcut keys are:\n\n";
		// Each entry pads the key name with spaces to the same column, which lines up only in the
		// fixed-width font set above.
		helptext += "ctrl-,             decrease magnification\n";
		helptext += "ctrl-.             increase magnification\n\n";
		helptext += "ctrl-a             select all\n";
		helptext += "ctrl-c             copy\n";
		helptext += "ctrl-x             cut\n";
		helptext += "ctrl-v             paste\n";
		helptext += "ctrl-z             undo\n\n";
		helptext += "ctrl-f             fraction template\n";
		helptext += "ctrl-p             superscript template\n";
		helptext += "ctrl-b             subscript template\n\n";
		// Letter case tells entries apart: ctrl-p and ctrl-P list different templates.
		helptext += "ctrl-Q             square root template\n";
		helptext += "ctrl-R             general root template\n";
		helptext += "ctrl-P             parenthesis template\n\n\n";
		// The area was created with empty text, so after this append it holds exactly the help
		// text.
		ta.append(helptext);
		// The text is read-only once filled, but the user can still scroll and select it.
		ta.setEditable(false);
		this.add(ta, BorderLayout.CENTER);

		// Create a window listener to close the window when the user
		// selects the window Exit menu item.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing disposes the frame and releases its native window resources.
				dispose();
			}
		});
	}
}
