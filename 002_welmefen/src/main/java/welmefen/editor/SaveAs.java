/*
 * Builds a dialog that confirms exporting the equation as an applet, MathML or image, either to a
 * file or to the clipboard. The constructor picks one of three export kinds from the title text.
 * It then shows a read-only summary of the current export settings, read from the owning editor
 * window, above a row of Copy/Save, Cancel and Edit buttons. Save hands the export to the editor
 * window through the matching exporter interface and closes the dialog. Edit runs the matching
 * preferences command, and refresh rebuilds the summary so it shows settings changed there.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.UIConstants;
import welmefen.util.AlertBox;
import welmefen.util.FixedSizeButton;

/**
 * This class is the dialog box window that is launched when one of the
 * items under the File or Edit menu that saves the equation to a file
 * or copies it to the clipboard.
 *
 */
public class SaveAs extends Dialog implements ActionListener {
	
	// Instance variables
	private EditTopWindow editorWindow; // reference to calling editor window
	/**
	 * Summary panel for the current export kind; refresh replaces it as a whole rather than
	 * updating label by label.
	 */
	private Panel options; // panel to contain actual options
	private Button save, cancel, edit;
	/**
	 * One of APPLET, MATHML or IMAGE, set once in initUI and read again by makeOptions,
	 * saveButtonClicked and editButtonClicked.
	 */
	private int file_type; // which configuration of panels to use
	/**
	 * When true, the buttons use clipboard wording, and for images the summary shows tag settings
	 * instead of file settings.
	 */
	private boolean isCopy; // copy operation vs. save operation
	
	// Constants for determining what sort of window the caller is.
	private static final int APPLET = 0;
	private static final int MATHML = 1;
	private static final int IMAGE  = 2;
	
	// Access to these data items should be as low level as possible.
	private Label app_pt_size_label;
	private Label codebase_url_label;
	private Label backcolor_label;
	private Label forecolor_label;
	private Label markup_type_label;
	private Label char_encoding_label;
	private Label strip_whitespace_label;
	private Label use_declaration_label;
	private Label use_prefix_label;
	private Label namespace_label;

	/**
	 * These labels are reassigned each time makeOptions runs; it fills only the fields for the
	 * current kind.
	 */
	private Label image_type_label;
	private Label image_base_label;
	private Label image_width_label;
	private Label image_height_label;
	private Label image_url_label;
	private Label image_name_label;

	/**
	 * Filled only for an image save, not for a copy.
	 */
	private Label preserve_scr_label;

	public SaveAs(Frame parent, String object, boolean is_copy) {
		super(parent);
		// The owner must also be an EditTopWindow, or this cast throws ClassCastException before
		// any UI is built.
		editorWindow = (EditTopWindow)parent;
		isCopy = is_copy;
		initUI(object);
	}

	/**
	 * Same setup as the Frame constructor, for a dialog owned by another dialog; that owner must
	 * likewise be an EditTopWindow.
	 */
	public SaveAs(Dialog parent, String object, boolean is_copy) {
		super(parent);
		editorWindow = (EditTopWindow)parent;
		isCopy = is_copy;
		initUI(object);
	}

	private void initUI(String object) {
		// Set background color and font.
		setBackground(editorWindow.getSchemeColor());
    	setFont(UIConstants.DIALOG_FONT);
    	if (isCopy) {
    		setTitle("Copy As "+object);
    	} else {
    		setTitle("Save As "+object);
    	}
		
		// The kind comes from the prefix of object, which also forms the title. "Applet Tag" gives
		// APPLET, "MathML" gives MATHML, and any other text, such as "Image", falls through to
		// IMAGE.
		if (object.startsWith("Applet")) {
			file_type = APPLET;
		} else if (object.startsWith("MathML")) {
			file_type = MATHML;
		} else {
			file_type = IMAGE;
		}
		
		
		Panel button_panel = new Panel();
		button_panel.setBackground(editorWindow.getSchemeColorDark());
		button_panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc2 = new GridBagConstraints();
		if (isCopy) save = new FixedSizeButton("Copy");
		else        save = new FixedSizeButton("Save...");
		save.addKeyListener(new KeyAdapter() {
	    	public void keyPressed(KeyEvent ke) {
	    		if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
	    			// Enter on the Save button goes through actionPerformed with save as the
	    			// source, so it takes the same path as a mouse click, including the alert on
	    			// ClassCastException.
	    			actionPerformed(new ActionEvent(save, ActionEvent.ACTION_PERFORMED, ""));
	    		} else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
	    			dispose();
	    			ke.consume();
	    		}
	    		// Every key press on this button is consumed, whichever key it is.
	    		ke.consume();
	        }
	    });

		cancel = new FixedSizeButton("Cancel");
		cancel.addKeyListener(new KeyAdapter() {
	    	public void keyPressed(KeyEvent ke) {
	    		if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
	    			// Enter on Cancel closes the dialog without exporting, just like Escape.
	    			dispose();
	    		} else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
	    			dispose();
	    			ke.consume();
	    		}
	    		ke.consume();
	        }
	    });

		edit = new FixedSizeButton("Edit Export Preferences...");
		edit.addKeyListener(new KeyAdapter() {
	    	public void keyPressed(KeyEvent ke) {
	    		if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
	    			// Enter on Edit opens the preferences directly and leaves this dialog open.
	    			editButtonClicked();
	    		} else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
	    			dispose();
	    			ke.consume();
	    		}
	    		ke.consume();
	        }
	    });

	    // make the button panel
		gbc2.insets = new Insets(3, 3, 3, 3);
		// Zero weights keep the three buttons at their preferred size, centered in one row.
		gbc2.weightx = 0;
		gbc2.weighty = 0;
		gbc2.gridwidth = 1;
		gbc2.anchor = GridBagConstraints.CENTER;
		button_panel.add(save,   gbc2);
		button_panel.add(cancel, gbc2);
		button_panel.add(edit,   gbc2);
		
		
		// make options
		options = makeOptions(file_type);
		// The summary sits in the center and the buttons in the south. The pack below sizes the
		// dialog to fit both, and setResizable(false) then fixes that size.
		add(options, BorderLayout.CENTER);
		
		add(button_panel, BorderLayout.SOUTH);
		
		
		// create the window, now
		pack();
		
		// disallow resizing
		setResizable(false);
		
		// Create a window listener to close the window when the user
		// selects the window Exit menu item.
		addWindowListener(new WindowAdapter() {
			// Closing from the title bar disposes the dialog without exporting, the same as
			// Cancel.
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
        
		// add action listeners
		save.addActionListener(this);
		cancel.addActionListener(this);
		edit.addActionListener(this);
	}
	
	public void actionPerformed(ActionEvent ae) {
		// Routes by source button. A ClassCastException from the exporter casts in
		// saveButtonClicked is caught here, so the user gets an alert and the dialog stays open,
		// because dispose is skipped.
		try {
			// Operations for calling window
			if (ae.getSource() == cancel) {
				dispose();
			} else if (ae.getSource() == save) {
				saveButtonClicked();
			} else if (ae.getSource() == edit) {
				editButtonClicked();
			}
		} catch (ClassCastException cce) {
			System.err.println("Operation not supported: "+cce.toString());
			new AlertBox(this, "Operation not performed",
        					   "The operation requested is not supported").show();
		}
	}
	
	/**
	 * Rebuilds the summary from the current exporter values, for example after preferences were
	 * changed through Edit. validate lays out the new panel within the current bounds; because
	 * pack is not called again, the dialog keeps its size.
	 */
	public void refresh() {
		remove(options);
		options = makeOptions(file_type);
		add(options, BorderLayout.CENTER);
		validate();
		repaint();
	}
	
	private Panel makeOptions(int object) {
		Panel options = new Panel();
		// Zero rows with one column puts each label on its own row, however many are added.
		options.setLayout(new GridLayout(0, 1));

		try {
			switch (object) {
			case APPLET:
				// Each case casts before adding any label. If the editor window lacks the exporter
				// for this kind, the catch below shows an alert and the panel comes back empty.
				EditAppletExporter ea = (EditAppletExporter) editorWindow;
				// create options for applet
				app_pt_size_label  = new Label("Default point size:           " + 
										ea.getAppletPtSize(false));
				codebase_url_label = new Label("Codebase URL:                 " + 
										ea.getCodebaseURL(false));
				backcolor_label    = new Label("Background color:             " + 
										ea.getBackgroundColor(false));
				forecolor_label    = new Label("Foreground color:             " +
										ea.getForegroundColor(false));
				options.add(app_pt_size_label);
				options.add(codebase_url_label);
				options.add(backcolor_label);
				options.add(forecolor_label);
				break;
			case MATHML:
				EditMathMLExporter em = (EditMathMLExporter)editorWindow;
				switch (em.getMarkupType(false)) {
				case 1:
					markup_type_label = new Label("Markup type: presentation");
					break;
				case 2:
					markup_type_label = new Label("Markup type: content");
					break;
				case 3:
					markup_type_label = new Label("Markup type: normalized presentation");
					break;
				}
				
				switch (em.getCharEncoding(false)) {
				case 0:
					char_encoding_label = new Label("Character encoding:  entity names");
					break;
				case 1:
					char_encoding_label = new Label("Character encoding:  numerical references");
					break;
				case 2:
					char_encoding_label = new Label("Character encoding:  UTF8");
					break;
				}
				
				if (em.getStripWhitespace(false)) {
					strip_whitespace_label = new Label("Strip extra whitespace:  true");
				} else {
					strip_whitespace_label = new Label("Strip extra whitespace:  false");
				}
				
				if (em.getUseNSDeclaration(false)) {
					use_declaration_label = new Label("Include namespace declaration:  true");
				} else {
					use_declaration_label = new Label("Include namespace declaration:  false");
				}
				
				if (em.getUseNSPrefix(false)) {
					use_prefix_label = new Label("Use namespace prefix:  true");
					// The prefix row shows a value only when a prefix is used. Otherwise an empty
					// label still takes the row, so the grid keeps six rows.
					namespace_label = new Label("Namespace prefix:  "+em.getNamespacePrefix(false));
				} else {
					use_prefix_label = new Label("Use namespace prefix:  false");
					namespace_label = new Label("");
				}
				
				options.add(markup_type_label);
				options.add(char_encoding_label);
				options.add(strip_whitespace_label);
				options.add(use_declaration_label);
				options.add(use_prefix_label);
				options.add(namespace_label);
				break;
			case IMAGE:
				EditImageExporter ei = (EditImageExporter)editorWindow;
				// A copy shows tag attributes (width, height, URL, name); a save shows file
				// settings (type, base name, screen magnification).
				if (isCopy) {
					image_width_label  = new Label("Image width:    " + ei.getImageWidth(false));
					image_height_label = new Label("Image height:    " + ei.getImageHeight(false));
					image_url_label    = new Label("Image URL:    " + ei.getImageURL(false));
					image_name_label   = new Label("Image name:    " + ei.getImageName());
					options.add(image_width_label);
					options.add(image_height_label);
					options.add(image_url_label);
					options.add(image_name_label);
				} else {
					image_type_label    = new Label("Type of image:        " + ei.getImageType(false));
					image_base_label    = new Label("Image base name:      " + ei.getImageBase(false));
					preserve_scr_label  = new Label("Preserve screen magnification:        " + ei.getScreenPreserved(false));
					options.add(image_type_label);
					options.add(image_base_label);
					options.add(preserve_scr_label);
				}
				break;
			}
		} catch (ClassCastException cce) {
			System.err.println("Operation not supported: "+cce.toString());
			new AlertBox(this, "Operation not performed",
        					   "The operation requested is not supported").show();
		}
		return options;
	}
	
	// Routine that responds to the save or copy action
	void saveButtonClicked() {
		// The kind and isCopy together pick one of six export calls on the editor window. dispose
		// runs only after that call returns normally; a ClassCastException skips it.
		if (isCopy) {
			switch (file_type) {
			case APPLET:
				((EditAppletExporter)editorWindow).eqCopyAsApplet();
				break;
			case MATHML:
				((EditMathMLExporter)editorWindow).eqCopyAsMathML();
				break;
			case IMAGE:
				((EditImageExporter)editorWindow).eqCopyAsImage();
				break;
			}
		} else {
			switch (file_type) {
			case APPLET:
				((EditAppletExporter)editorWindow).eqSaveAsApplet();
				break;
			case MATHML:
				((EditMathMLExporter)editorWindow).eqSaveAsMathML();
				break;
			case IMAGE:
				((EditImageExporter)editorWindow).eqSaveAsImage();
				break;
			}
		}
		dispose();
	}
	
	// Routine that responds to the edit option action
	void editButtonClicked() { 
		// Option dialogs are reached through command IDs on the EditorPanel. This dialog is not
		// closed, so refresh can later show the changed values.
		EditorPanel ee = editorWindow.getEditorPanel();
		switch (file_type) {
		case APPLET:
			ee.processCommandID(CommandIDConstants.SHOWAPPLETOPTIONS);
			break;
		case MATHML:
			ee.processCommandID(CommandIDConstants.SHOWMATHMLOPTIONS);
			break;
		case IMAGE:
			// An image copy opens the tag options, which match the width, height, URL and name in
			// the summary; an image save opens the file image options.
			if (isCopy) {
				ee.processCommandID(CommandIDConstants.SHOWIMAGETAGOPTIONS);
			} else {
				ee.processCommandID(CommandIDConstants.SHOWIMAGEOPTIONS);
			}
			break;
		}
	}
}
