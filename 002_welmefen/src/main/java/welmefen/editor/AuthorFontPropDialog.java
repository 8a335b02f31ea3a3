/*
 * Shows and edits the font settings of the equation editor's current selection through AWT
 * controls. The font choice can be a logical variant or an installed system family, and the size,
 * color and background are entered as text. updateProperties copies explicit attribute values from
 * the selection into the controls. Item, key and action events then enable Apply, and apply()
 * validates the fields and writes the attributes. They are written either onto one MStyle that
 * holds the whole selection or onto each text and operator token. sAttribs must be set by
 * updateProperties before apply() does anything, and the flags mathVarAuto and checkboxClicked
 * carry state from one call to the next.
 */
package welmefen.editor;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import welmefen.app.AuthorConfigurationInfo;
import welmefen.app.AuthorEditorPanel;
import welmefen.constants.ColorDictionary;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MStyle;
import welmefen.util.BoxUtilities;

/**
 * A class implementing the font properties dialog when WebEQ is operating in
 * author mode.
 *  
 */
public class AuthorFontPropDialog extends PropertiesDialog {

	/**
	 * Read from the owner before initUI runs; when it is null or includeFontFamily() is true, the
	 * system-font controls are built and filled.
	 */
	private AuthorConfigurationInfo configInfo;
	
	/**
	 * Inner panel holding the bordered font group, the size, color and background rows, and the
	 * two scope radio buttons.
	 */
	private Panel choicesPanel;

	/**
	 * Group whose border is drawn by BorderedPanel; it holds the logical and system font controls.
	 */
	private Panel fontPanel = new BorderedPanel(this);

	/**
	 * Makes usePredefined and useSystem mutually exclusive, with usePredefined selected at start.
	 */
	private CheckboxGroup fontcbg = new CheckboxGroup();

	private Checkbox usePredefined = new Checkbox("Logical Font", fontcbg, true);
	
	/**
	 * Holds the thirteen variant names added in initUI, plus a temporary blank item that
	 * updateProperties adds when tokens disagree.
	 */
	Choice fontvariant = new Choice(); 
	
	private Checkbox useSystem = new Checkbox(
			"System Font (deprecated)", fontcbg, false);

	private Label fontfamilylabel = new Label("Font");
	
	/**
	 * Filled by addSystemFonts and setNewFontStyle, and disabled until the system font radio is
	 * chosen.
	 */
	private Choice fontfamily = new Choice();

	private Label fontweightlabel = new Label("Weight");
	
	/**
	 * Offers automatic, normal and bold, and is read in apply() only when a family is written
	 * instead of a variant.
	 */
	private Choice fontweight = new Choice();

	private Label fontstylelabel = new Label("Slant");
	
	/**
	 * Offers automatic, normal and italic, used in the same way as fontweight.
	 */
	private Choice fontstyle = new Choice();

	private Label fontsizelabel = new Label("Font Size");

	/**
	 * In apply(), an empty size, color or background field is replaced by "inherited" before
	 * validation.
	 */
	private TextField fontsize = new TextField(8);

	private Label fontcolorlabel = new Label("Font Color");

	private TextField fontcolor = new TextField(8);

	private Label backgroundlabel = new Label("Font Background");

	private TextField background = new TextField(8);

	/**
	 * Groups the two scope choices, so exactly one of writing to a shared style box or to each
	 * token is selected.
	 */
	private CheckboxGroup cbg = new CheckboxGroup();

	private Checkbox usedefaults = new Checkbox(
			"Set as defaults for selected expression", cbg, false);

	private Checkbox eachtoken = new Checkbox(
			"Apply to each token element in selection", cbg, true);

	protected static final String SEPARATOR = "------------------";

	/**
	 * One-shot flag set when the user changes the scope radio with nothing pending, so the next
	 * updateProperties keeps the user's choice and then clears it.
	 */
	private boolean checkboxClicked = false;

	/**
	 * Becomes true when apply() writes the "automatic" variant and false when it takes the family
	 * from the system list. updateProperties reads it to keep the logical radio selected even when
	 * key 3 is present.
	 */
	private boolean mathVarAuto = false;

	/**
	 * Created at most once so that repeated updateProperties calls do not stack mouse listeners on
	 * fontvariant.
	 */
	private MouseAdapter blankItemListener = null;

	/**
	 * configInfo must be assigned before initUI, because initUI tests it to decide whether to
	 * build the system-font section.
	 */
	public AuthorFontPropDialog(AuthorEditorPanel owner, Frame frame) {
		super(owner, frame);
		configInfo = owner.getAuthorConfigInfo();
		initUI();
	}

	/**
	 * Same as the Frame constructor but owned by a Dialog; configInfo is again read before initUI.
	 */
	public AuthorFontPropDialog(AuthorEditorPanel owner, Dialog dialog) {
		super(owner, dialog);
		configInfo = owner.getAuthorConfigInfo();
		initUI();
	}

	/**
	 * Builds every control with one shared GridBagConstraints, so each block sets again the fields
	 * it relies on before calling add.
	 */
	private void initUI() {
		setTitle("Font Properties");
		setBackground(editorPanel.myColorDark);
		setFont(UIConstants.DIALOG_FONT);

		// Create the layout manager
		choicesPanel = new Panel();
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

        try {
            // The display names here are the ones apply() maps to attribute values, and
            // updateProperties maps those values back to these names.
            fontvariant.addItem("automatic");
            fontvariant.addItem("normal");
            fontvariant.addItem("bold");
            fontvariant.addItem("italic");
            fontvariant.addItem("bold italic");
            fontvariant.addItem("fraktur");
            fontvariant.addItem("script");            
            fontvariant.addItem("double struck");
            fontvariant.addItem("sans serif");
            fontvariant.addItem("sans serif bold");
            fontvariant.addItem("sans serif italic");
            fontvariant.addItem("sans serif bold italic");
            fontvariant.addItem("monospace");
        } catch (NullPointerException e) {
        }
		
		// Font control items
		choicesPanel.setLayout(new GridBagLayout());
		choicesPanel.setBackground(editorPanel.myColor);
		
		fontPanel.setLayout(new GridBagLayout());
		fontPanel.setBackground(editorPanel.myColor);		
		
		// First row: the radio sits at the left and the variant choice fills the rest of the row
		// through REMAINDER.
		c.insets = new Insets(6, 4, 2, 10);
		c.anchor = GridBagConstraints.WEST;
		fontPanel.add(usePredefined, c);

		c.insets = new Insets(6, 10, 2, 4);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		fontPanel.add(fontvariant, c);

		// Without this section, the family, weight and slant choices are never added to the dialog
		// and stay empty.
		if (configInfo == null || configInfo.includeFontFamily()) {
			addSystemFonts();

			// useSystem gets its own one-cell panel anchored north so it lines up with the top of
			// the family rows beside it.
			Panel panel = new Panel();
			panel.setLayout(new GridBagLayout());
			panel.setBackground(editorPanel.myColor);

			c.insets = new Insets(2, 0, 2, 0);
			c.weightx = 0.0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			panel.add(useSystem, c);

			c.insets = new Insets(2, 4, 2, 0);
			c.weightx = 0.0;
			c.anchor = GridBagConstraints.NORTH;
			c.fill = GridBagConstraints.VERTICAL;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			fontPanel.add(panel, c);

			// Two-column grid where each label takes one cell and its choice ends the row. All
			// start disabled because usePredefined is selected at start.
			Panel panel1 = new Panel();
			panel1.setLayout(new GridBagLayout());
			panel1.setBackground(editorPanel.myColor);

			c.insets = new Insets(2, 0, 2, 0);
			c.weightx = 0.0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			fontfamilylabel.setEnabled(false);
			panel1.add(fontfamilylabel, c);

			c.insets = new Insets(2, 10, 0, 0);
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			fontfamily.setEnabled(false);
			panel1.add(fontfamily, c);

			c.insets = new Insets(2, 0, 2, 0);
			c.weightx = 0.0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			fontweightlabel.setEnabled(false);
			panel1.add(fontweightlabel, c);

			fontweight.addItem("automatic");
			fontweight.addItem("normal");
			fontweight.addItem("bold");

			c.insets = new Insets(2, 10, 0, 0);
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			fontweight.setEnabled(false);
			panel1.add(fontweight, c);

			c.insets = new Insets(2, 0, 2, 0);
			c.weightx = 0.0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			fontstylelabel.setEnabled(false);
			panel1.add(fontstylelabel, c);

			fontstyle.addItem("automatic");
			fontstyle.addItem("normal");
			fontstyle.addItem("italic");

			c.insets = new Insets(2, 10, 0, 0);
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			fontstyle.setEnabled(false);

			panel1.add(fontstyle, c);

			c.insets = new Insets(2, 6, 4, 4);
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			fontPanel.add(panel1, c);
		}
		
		// Create the fontPanel
		c.insets = new Insets(6, 0, 2, 0);
		// The font group spans the full width of choicesPanel above the text-field rows.
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add(fontPanel, c);			
		
		c.insets = new Insets(6, 0, 2, 10);
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		// Label at RELATIVE and field at REMAINDER make each size, color and background pair one
		// row of two columns.
		c.gridwidth = GridBagConstraints.RELATIVE;
		choicesPanel.add(fontsizelabel, c);

		c.insets = new Insets(6, 10, 2, 0);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add(fontsize, c);

		c.insets = new Insets(2, 0, 2, 10);
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choicesPanel.add(fontcolorlabel, c);

		c.insets = new Insets(2, 10, 2, 0);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add(fontcolor, c);

		c.insets = new Insets(2, 0, 2, 10);
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choicesPanel.add(backgroundlabel, c);

		c.insets = new Insets(2, 10, 6, 0);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add(background, c);

		// Each scope radio takes a full row, with eachtoken above usedefaults.
		c.insets = new Insets(6, 0, 1, 10);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.REMAINDER;

		choicesPanel.add(eachtoken, c);

		c.insets = new Insets(1, 0, 6, 10);
		choicesPanel.add(usedefaults, c);

		c.insets = new Insets(0, 6, 0, 6);
		c.weightx = 1.0;
		// weighty 1 lets choicesPanel take extra vertical space, while the button panel below is
		// added with zero weights.
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(choicesPanel, c);

		// Create the buttonPanel
		buttonPanel.setBackground(editorPanel.myColorDark);
		buttonPanel.setLayout(new GridBagLayout());
		c.insets = new Insets(3, 0, 6, 3);
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		buttonPanel.add(okButton, c);
		c.insets = new Insets(3, 3, 6, 3);
		buttonPanel.add(applyButton, c);
		buttonPanel.add(cancelButton, c);
		c.insets = new Insets(3, 3, 6, 0);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		buttonPanel.add(helpButton, c);
		c.insets = new Insets(0, 6, 0, 6);
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		add(buttonPanel, c);

		// All item events reach itemStateChanged below; the text fields' key and action events go
		// to the handlers this dialog inherits.
		usedefaults.addItemListener(this);
		eachtoken.addItemListener(this);
		usePredefined.addItemListener(this);
		fontvariant.addItemListener(this);
		useSystem.addItemListener(this);
		fontfamily.addItemListener(this);
		fontstyle.addItemListener(this);
		fontweight.addItemListener(this);
		fontsize.addKeyListener(this);
		fontcolor.addKeyListener(this);
		background.addKeyListener(this);
		fontsize.addActionListener(this);
		fontcolor.addActionListener(this);
		background.addActionListener(this);

		// The variant choice is the control that gets focus first.
		firstFocusable = fontvariant;

		// pack sizes the dialog to its preferred layout before resizing is turned off, which fixes
		// that size.
		pack();
		setResizable(false);
	}

	/**
	 * Always true for this dialog.
	 */
	protected boolean isCustomStylesAvailable() {
		return true;
	}

	// add system-provided fonts to font family dropdown
	protected void addSystemFonts() {
		// Adds every family name the local graphics environment reports, in the order the array
		// returns them.
		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAvailableFontFamilyNames();
		for (int i = 0; i < families.length; i++) {
			addFontFamily(families[i]);
		}
	}

	/**
	 * Applies the font properties currently set in the dialog to the selected
	 * Box
	 */
	protected void apply() {
		// With nothing selected the method returns at once and the Apply button keeps its state.
		if (sAttribs.top == null) {
			return;
		}

		// Evaluate the data in the dialog box.
		boolean defaults = (usedefaults.isEnabled() && usedefaults.getState());

		/* font family representation:
		   		useMathVar:
		   			try to map mathvariant to predefined mathvariant
		   			if not in predefined list, try to code as family		   		
		   		not useMathVar:
		   			try to code as family
		 */
		boolean useMathVar = (usePredefined.getState() || useSystem.getState());
		// Stays false only when the logical radio is on and the chosen item is not one of the
		// known names, such as the blank item. The name is then written as a family with slant and
		// weight.
		boolean isMathVariant = false;
		String family;
		String style = fontstyle.getSelectedItem();
		String weight = fontweight.getSelectedItem();		
		
		// Because the two font radios share a group, this branch runs when the logical radio is
		// selected.
		if (useMathVar && !useSystem.getState() ) {
			family = fontvariant.getSelectedItem();
			// Recording "automatic" lets updateProperties keep showing the logical radio after
			// this apply.
			if ( family.equals("automatic")) {
				isMathVariant = true;
				mathVarAuto = true;
			} else if ( family.equals("automatic") || family.equals("normal") || family.equals("bold") ||
					    family.equals("italic") || family.equals("fraktur") || family.equals("script") ||
					    family.equals("monospace") )
				isMathVariant = true;
			else if ( family.equals("bold italic") ) {
				// Names with spaces become hyphenated values, for example "sans serif bold"
				// becomes "bold-sans-serif". updateProperties maps "bold-sans-serif" and
				// "sans-serif-bold" back to the same display name.
				isMathVariant = true;
				family = "bold-italic";
            } else if (family.equals("double struck")) {
                isMathVariant = true;
                family = "double-struck";
			} else if ( family.equals("sans serif") ) {
				isMathVariant = true;
				family = "sans-serif";
			} else if ( family.equals("sans serif bold")) {
				isMathVariant = true;
				family = "bold-sans-serif";
			} else if ( family.equals("sans serif italic")) {
				isMathVariant = true;
				family = "sans-serif-italic";
			} else if ( family.equals("sans serif bold italic")) {
				isMathVariant = true;
				family = "sans-serif-bold-italic";
			} 
		} else {
			// Taking the family from the system list clears mathVarAuto, so a later
			// updateProperties can choose the system radio from key 3.
			family = fontfamily.getSelectedItem();
			mathVarAuto = false;
		}

		// Blank fields become "inherited" so that validation accepts them, and the caret is moved
		// to the end of the new text.
		if (fontsize.getText().length() == 0) {
			fontsize.setText("inherited");
			fontsize.setCaretPosition("inherited".length());
		}

		if (fontcolor.getText().length() == 0) {
			fontcolor.setText("inherited");
			fontcolor.setCaretPosition("inherited".length());
		}

		if (background.getText().length() == 0) {
			background.setText("inherited");
			background.setCaretPosition("inherited".length());
		}

		// Validate the data.
		valid = validateProperties();
		if (!valid) {
			return;
		}

		// Change the Box properties.
		if (defaults) {
			// Finds or creates one MStyle holding the selection: top itself, a parent MStyle whose
			// only child is top, or a new MStyle wrapped around top.
			MStyle style1 = null;
			Box box = null;

			box = sAttribs.top;

			// The test compares the exact class name, so a subclass of MStyle does not match and
			// gets wrapped.
			if (box.getClass().getName().equals("welmefen.schema.MStyle")) {
				style1 = (MStyle) box;
			} else if (box.getParent().getClass().getName().equals(
					"welmefen.schema.MStyle")
					&& box.getParent().getNumChildren() == 1) {
				style1 = (MStyle) box.getParent();
			} else {
				// The index and the parent are read before the wrap so the new style box can be
				// placed in top's old slot.
				int index = box.getBoxID();
				Box parent = box.getParent();

				style1 = new MStyle(parent);
				style1.addChild(box);
				parent.setChild(style1, index);
				editorPanel.updateAncestry();
			}

			if (style1 != null) {
				// Underlying data is rebuilt for the whole subtree under the style box, not only
				// for the box itself.
				resetAllUdata(style1);

				// When the logical radio is on, the variant goes to key 83 alone. When the system
				// radio is on, useMathVar is still true and isMathVariant false, so the family,
				// slant and weight go to keys 3, 2 and 1. The key 64 branch runs only when neither
				// radio is checked.
				if (useMathVar) {
					if ( isMathVariant ) {
						style1.removeAttributeByKey((short) 3);
						style1.removeAttributeByKey((short) 2);
						style1.removeAttributeByKey((short) 1);
						style1.removeAttributeByKey((short) 64); 
						checkUpdate(style1, (short) 83, family);
					} else {
						style1.removeAttributeByKey((short) 83);
						style1.removeAttributeByKey((short) 64); 
						checkUpdate(style1, (short) 3, family);
						checkUpdate(style1, (short) 2, style);
						checkUpdate(style1, (short) 1, weight);
					}
				} else {
					style1.removeAttributeByKey((short) 83);
					style1.removeAttributeByKey((short) 3);
					style1.removeAttributeByKey((short) 2);
					style1.removeAttributeByKey((short) 1);					
					checkUpdate(style1, (short) 64, family);
				};
				
				// Size, color and background are written in every case, with "inherited" standing
				// for fields that were blank.
				checkUpdate(style1, (short) 82, fontsize.getText());
				checkUpdate(style1, (short) 80, fontcolor.getText());
				checkUpdate(style1, (short) 81, background
						.getText());
			}
			// Pointing top at the style box lets the next apply find it directly through the
			// MStyle check above.
			sAttribs.top = style1;
		} else {
			// Per-token branch: each text box gets its underlying data reset, then the same
			// attribute rules as above.
			Enumeration e = sAttribs.getText();

			// The text objects to apply the changes.
			while (e.hasMoreElements()) {
				Box text = (Box) e.nextElement();

				// if there have been changes to the lineage or a new box has
				// been wrapped around
				// the modifying box, reset the underlying data as appropriate.
				resetUdata(text);

				if (useMathVar) {
					if ( isMathVariant ) {
						text.removeAttributeByKey((short) 3);
						text.removeAttributeByKey((short) 2);
						text.removeAttributeByKey((short) 1);
						text.removeAttributeByKey((short) 64); 				
						checkUpdate(text, (short) 83, family);
					} else {
						text.removeAttributeByKey((short) 83);
						text.removeAttributeByKey((short) 64); 
						checkUpdate(text, (short) 3, family);
						checkUpdate(text, (short) 2, style);
						checkUpdate(text, (short) 1, weight);				
					}
				} else {
					text.removeAttributeByKey((short) 83);
					checkUpdate(text, (short) 64, family);				
				};
				
				checkUpdate(text, (short) 82, fontsize.getText());
				checkUpdate(text, (short) 80, fontcolor.getText());
				checkUpdate(text, (short) 81, background
						.getText());
			}

			// Operator boxes get the same attribute rules, without the underlying data reset.
			e = sAttribs.getOp();

			// The operators to apply the changes.
			while (e.hasMoreElements()) {
				Box op = (Box) e.nextElement();

				if (useMathVar) {
					if ( isMathVariant ) {
						op.removeAttributeByKey((short) 3);
						op.removeAttributeByKey((short) 2);
						op.removeAttributeByKey((short) 1);
						op.removeAttributeByKey((short) 64); 				
						checkUpdate(op, (short) 83, family);
					} else {
						op.removeAttributeByKey((short) 83);
						op.removeAttributeByKey((short) 64); 
						checkUpdate(op, (short) 3, family);
						checkUpdate(op, (short) 2, style);
						checkUpdate(op, (short) 1, weight);				
					}
				} else {
					op.removeAttributeByKey((short) 83);
					op.removeAttributeByKey((short) 3);
					op.removeAttributeByKey((short) 2);
					op.removeAttributeByKey((short) 1);					
					checkUpdate(op, (short) 64, family);				
				};
				checkUpdate(op, (short) 82, fontsize.getText());
				checkUpdate(op, (short) 80, fontcolor.getText());
				checkUpdate(op, (short) 81, background
						.getText());
			}
		}
		// After either branch the selection is cleared and Apply is disabled until another edit.
		editorPanel.clearSelection();
		editorPanel.repaintEquation();
		applyButton.setEnabled(false);
	}

	/**
	 * Updates the current font properties being displayed.
	 */
	public void updateProperties(SelectionAttributes attribs) {
		// The attributes are stored before the null check, so apply() sees the new selection even
		// when it is empty.
		sAttribs = attribs;
		Box top = sAttribs.top;

		if (top == null)
			return;

		editorPanel.highlightAncestry();

		// The shared-style option is enabled only when the selection has a single top box.
		if (sAttribs.hasSingleTop())
			// Display the option set as defaults
			usedefaults.setEnabled(true);
		else {
			// The single element option should not be enabled.
			usedefaults.setEnabled(false);
		}

		// Unless the user just picked the scope, it defaults to shared style for a top of kind 6
		// and to each token otherwise.
		if (checkboxClicked)
			// keep the checkbox value as it was set by the user
			checkboxClicked = false;
		else
			// set the checkbox value on the basis of the token value
			if (top.kind == 6)
				usedefaults.setState(true);
			else
				eachtoken.setState(true);

		// Update the field if it is the single token option.
		if ((top.kind == 6 && usedefaults.getState())
				|| (top.type == 2 && sAttribs.getNumTokens() == 1)) {

			// Single-element path, taken for a kind-6 top with shared style checked or a type-2
			// top with exactly one token; values come from top alone.
			String mathvariant;
			String fontFamily;

			String tmpFontSize;
			String tmpFontColor;
			String tmpBackground;
			boolean useMathVar = false;
			boolean usefontVariant = false;
			
			// Get properties
			mathvariant = top.getExplicitAttribute((short) 83);
			fontFamily = top.getExplicitAttribute((short) 3);     
			if ( mathvariant != null ) {
				useMathVar = true;
				if ( mathvariant != null && !mathvariant.equals("")) {
					if (mathvariant.equals("bold-italic")) mathvariant = "bold italic";
					else if (mathvariant.equals("double-struck")) mathvariant = "double struck";
					else if (mathvariant.equals("sans-serif")) mathvariant = "sans serif"; 
					else if (mathvariant.equals("sans-serif-bold") || mathvariant.equals("bold-sans-serif")) 
							                       mathvariant = "sans serif bold";
					else if (mathvariant.equals("sans-serif-italic")) mathvariant = "sans serif italic";
					else if (mathvariant.equals("sans-serif-bold-italic")) mathvariant = "sans serif bold italic";
				} else mathvariant = "automatic";
			}
			
			if ( fontFamily != null ) {
				usefontVariant = true;                 
			}

			/*
			 *  Choose the font family option if a family is set, unless the
			 *  math variant was last set to automatic. Otherwise choose the
			 *  FontVariant option.
			 */    
			if ( mathVarAuto ) {
				useMathVar = true;
			} else {
				if ( usefontVariant ) useMathVar = false;
				else useMathVar = true;
			};

			if ( useMathVar ) fontvariant.select(mathvariant != null ? mathvariant : "automatic");
			else if ( usefontVariant ) fontfamily.select(fontFamily);
        
			toggleFontChoices(useMathVar);

			// A missing or empty value shows as "inherited", the same word apply() writes for a
			// blank field.
			tmpFontSize = top.getExplicitAttribute((short) 82);
			if (tmpFontSize == null || "".equals(tmpFontSize))
				tmpFontSize = "inherited";
			fontsize.setText(tmpFontSize);

			tmpFontColor = top.getExplicitAttribute((short) 80);
			if (tmpFontColor == null || "".equals(tmpFontColor))
				tmpFontColor = "inherited";
			fontcolor.setText(tmpFontColor);

			tmpBackground = top.getExplicitAttribute((short) 81);
			if (tmpBackground == null || "".equals(tmpBackground))
				tmpBackground = "inherited";
			background.setText(tmpBackground);
		}
		// Update the field if it is when there are multiple token elements.
		else {
			// Merge across tokens: each value starts as null, takes the first token's value, and
			// becomes "" at the first conflict, after which it is no longer checked. For example
			// sizes 12pt, 12pt, 14pt end as "".
			String mathvariant = null;
			String fontFamily = null;

			String fontSize = null;
			String fontColor = null;
			String background1 = null;
			String tmpFontSize;
			String tmpFontColor;
			String tmpBackground;

			boolean useMathVar = true;
			boolean useFamily = true;
			    	

			// The selection's tokens come as an array of enumerations, and each is drained in
			// turn.
			Enumeration[] tokens = sAttribs.getTokens();
			for (int i = 0; i < tokens.length; i++)
				while (tokens[i].hasMoreElements()) {
					Box token = (Box) tokens[i].nextElement();

					// if there has already been a conflict for mathvariant,
					// no need to check again
					if (mathvariant == null || mathvariant.length() > 0) {
						// Without key 83, key 64 is used instead, and with neither the value is
						// "automatic". A key 64 value selects the system radio unless mathVarAuto
						// is set.
						String tmpMathVariant = token.getExplicitAttribute((short) 83);
						if (tmpMathVariant == null || tmpMathVariant.length() == 0) {
							String tmpAsciiFont = token.getExplicitAttribute((short) 64);
							if (tmpAsciiFont != null && !tmpAsciiFont.equals("")) {
								tmpMathVariant = tmpAsciiFont;
								if ( mathVarAuto ) {
									useMathVar = true;
								} else {
									useMathVar = false;
								}
							} else {
								tmpMathVariant = "automatic";
								useMathVar = false;
							}
						}

						if (mathvariant == null) {
							mathvariant = tmpMathVariant;
						} else if (!mathvariant.equals(tmpMathVariant)) {
							useMathVar = true;
							mathvariant = "";
						}
					}

					// Key 3 is merged the same way, falling back to key 64 and then to
					// "automatic".
					if (fontFamily == null || fontFamily.length() > 0) {
						String tmpFontFamily = token.getExplicitAttribute((short) 3);
						if (tmpFontFamily == null || tmpFontFamily.length() == 0) {
							String tmpAsciiFont = token.getExplicitAttribute((short) 64);
							if (tmpAsciiFont != null && !tmpAsciiFont.equals("")) {
								tmpFontFamily = tmpAsciiFont;
								useFamily = false;
							} else {
								tmpFontFamily = "automatic";
								useFamily = false;
							}
						}

						if (fontFamily == null) {
							fontFamily = tmpFontFamily;
						} else if (!fontFamily.equals(tmpFontFamily)) {
							useFamily = true;
							fontFamily = "";
						}
					}

					// When neither radio has been chosen for this token, the logical radio is
					// used.
					if (!useMathVar && !useFamily) {
						useMathVar = true;
					}

					if (fontSize == null || fontSize.length() > 0) {
						// get fontset or font sizes
						tmpFontSize = token.getExplicitAttribute((short) 82);
						if (tmpFontSize == null || tmpFontSize.length() == 0) {
							tmpFontSize = "inherited";
						}

						if (fontSize == null) {
							fontSize = tmpFontSize;
						} else if (!fontSize.equals(tmpFontSize)) {
							fontSize = "";
						}
					}

					if (fontColor == null || fontColor.length() > 0) {
						// get font colors
						tmpFontColor = token.getExplicitAttribute((short) 80);
						if (tmpFontColor == null || tmpFontColor.length() == 0) {
							tmpFontColor = "inherited";
						}

						if (fontColor == null) {
							fontColor = tmpFontColor;
						} else if (!fontColor.equals(tmpFontColor)) {
							fontColor = "";
						}
					}

					if (background1 == null || background1.length() > 0) {
						// get background colors
						tmpBackground = token.getExplicitAttribute((short) 81);
						if (tmpBackground == null || tmpBackground.length() == 0) {
							tmpBackground = "inherited";
						}

						if (background1 == null) {
							background1 = tmpBackground;
						} else if (!background1.equals(tmpBackground)) {
							background1 = "";
						}
					}

					// Stops scanning once size, color, background and variant all conflict. break
					// leaves only the current enumeration, so the outer loop still goes on to the
					// next one.
					if (mathvariant.length() == 0 && fontSize.length() == 0 && fontColor.length() == 0 && background1.length() == 0)
						// no more data to compare, quit looking
						break;
				}
			    	
			if ( useMathVar ) {
				// On a variant conflict a blank item is appended and selected, unless the last
				// item is already blank. For example, tokens with "bold" and "italic" show an
				// empty variant.
				if (mathvariant.length() == 0 && fontvariant.getItem(fontvariant.getItemCount() - 1).length() > 0) {
					fontvariant.addItem(mathvariant);
					fontvariant.select(mathvariant);
					// use mouse as indicator that user has decided to accept
					// revised list
					if (blankItemListener == null) {
					// Any mouse press on the choice removes the blank item while it is still last,
					// so the user can only pick real variants. The listener stays attached and is
					// reused.
					blankItemListener = new MouseAdapter() {
						public void mousePressed(MouseEvent e) {
							if (fontvariant.getItem(fontvariant.getItemCount() - 1).length() == 0) {
								fontvariant.remove("");
							}
						}
					};
					fontvariant.addMouseListener(blankItemListener);
					}
				} 
				fontvariant.select(mathvariant);
			} else {
				fontfamily.select(fontFamily);
			}
			toggleFontChoices(useMathVar);
			
			// Conflicting fields show blank, and apply() turns a blank field into "inherited".
			fontsize.setText(fontSize);
			fontcolor.setText(fontColor);
			background.setText(background1);
		}
		// Showing a freshly loaded selection leaves nothing pending to apply.
		applyButton.setEnabled(false);
	}

	
	/**
	 * The adata value is read before both fields are cleared and then added back, so the
	 * underlying data is rebuilt from it.
	 */
	private void resetUdata(Box box) {
		String adata = box.getAData();
		box.setAData("");
		box.setUData("");
		box.addData(adata);
	}

	/**
	 * Recreates the udata values for a subtree.
	 * 
	 * @param top
	 *            The Box at which to begin resetting the underlying data.
	 */
	private void resetAllUdata(Box top) {
		// Resets top first, then recurses into each child in order, so recursion depth equals the
		// subtree's depth.
		resetUdata(top);

		for (int i = 0; i < top.getNumChildren(); i++)
			resetAllUdata(top.getChild(i));
	}

	/**
	 * true selects the logical radio and its choice; false selects the system radio and enables
	 * family, weight and slant. The labels are not changed here.
	 */
	public void toggleFontChoices(boolean isTokenGroup) {
		usePredefined.setState(isTokenGroup);
		fontvariant.setEnabled(isTokenGroup);
		useSystem.setState(!isTokenGroup);
		fontfamily.setEnabled(!isTokenGroup);
		fontweight.setEnabled(!isTokenGroup);
		fontstyle.setEnabled(!isTokenGroup);
	}

	/**
	 * isInChoice prevents duplicate entries. The name is always added, but it is selected, and
	 * Apply enabled, only while the dialog is showing.
	 */
	public void setNewFontStyle(String newStyle) {

		if (!isInChoice(newStyle, fontfamily)) {
			fontfamily.addItem(newStyle);
		}

		if (isShowing()) {
			fontfamily.select(newStyle);
			applyButton.setEnabled(true);
		}
	}

	/**
	 * The method implements the ItemListener interface. When a checkbox is
	 * clicked, it enables/disables the necessary controls and the "Apply" button.
	 */
	public void itemStateChanged(ItemEvent e) {
		// The two font radios enable opposite sets of controls and labels, and either click marks
		// the dialog as having a pending change.
		if (e.getSource().equals(usePredefined)) {
			fontvariant.setEnabled(usePredefined.getState());
			fontfamilylabel.setEnabled(!usePredefined.getState());
			fontfamily.setEnabled(!usePredefined.getState());
			fontweightlabel.setEnabled(!usePredefined.getState());
			fontweight.setEnabled(!usePredefined.getState());
			fontstylelabel.setEnabled(!usePredefined.getState());
			fontstyle.setEnabled(!usePredefined.getState());
			applyButton.setEnabled(true);
			
		} else if (e.getSource().equals(useSystem)) {
			fontvariant.setEnabled(!useSystem.getState());
			fontfamilylabel.setEnabled(useSystem.getState());
			fontfamily.setEnabled(useSystem.getState());
			fontweightlabel.setEnabled(useSystem.getState());
			fontweight.setEnabled(useSystem.getState());
			fontstylelabel.setEnabled(useSystem.getState());
			fontstyle.setEnabled(useSystem.getState());
			applyButton.setEnabled(true);
		} else if (e.getSource() instanceof Checkbox) {
			// implicitly one of 'usedefaults' or 'eachtoken'
			if (!applyButton.isEnabled()) {
				// A scope click with no pending edit reloads the fields for the new scope; with a
				// pending edit the typed values are kept.
				checkboxClicked = true;
				updateProperties(sAttribs);
			}
		} else {			
			// Any Choice change marks a pending edit and highlights the selection's ancestry.
			applyButton.setEnabled(true);
			editorPanel.highlightAncestry();
		}
	}

	/**
	 * Validates the properties in the dialog.
	 * 
	 * @return True if the properties are all valid; false otherwise.
	 */
	protected boolean validateProperties() {
		// Checks size, then color, then background, and stops at the first failure. A failure
		// selects the field's text, records it in invalidInput and shows an alert.
		String nums;

		// The lower-cased size is normalized and written back before it is checked. It must then
		// be small, normal, big, inherited or a number with a unit.
		nums = BoxUtilities.fixNumbersWithUnitList(fontsize.getText()
				.toLowerCase(), (short) 0);
		fontsize.setText(nums);
		if (!nums.equals("small") && !nums.equals("normal")
				&& !nums.equals("big") && !nums.equals("inherited")
				&& !BoxUtilities.isNumberWithUnit(nums)) {
			fontsize.selectAll();
			invalidInput = fontsize;
			showAlert("font size");
			return false;
		}

		// Colors are lower-cased only for the check, so the field keeps the user's case and
		// apply() writes it unchanged.
		String color = fontcolor.getText().toLowerCase();
		if (!color.equals("inherited")
				&& ColorDictionary.resolveColor(color) == null) {
			fontcolor.selectAll();
			invalidInput = fontcolor;
			showAlert("font color");
			return false;
		}

		color = background.getText().toLowerCase();
		if (!color.equals("inherited")
				&& ColorDictionary.resolveColor(color) == null) {
			background.selectAll();
			invalidInput = background;
			showAlert("font background");
			return false;
		}

		return true;
	}

	protected void addFontVariant(String fontVariant) {
		fontvariant.addItem(fontVariant);
	}

	protected void addFontFamily(String fontFamily) {
		fontfamily.addItem(fontFamily);
	}

	protected boolean hasFontFamily(String fontFamily) {
		// Uses an exact, case-sensitive match against every family item.
		return isInChoice(fontFamily, fontfamily);
	}

	protected void removeFontFamily(String fontFamily) {
		// Choice.remove(String) throws IllegalArgumentException when no item has that name.
		fontfamily.remove(fontFamily);
	}

	// test identity of string against all items in list
	private boolean isInChoice(String checkval, Choice listcheck) {
		// Linear scan comparing each item with equals, so the match is exact and case-sensitive.
		int size = listcheck.getItemCount();

		for (int i = 0; i < size; i++) {
			if (listcheck.getItem(i).equals(checkval)) {
				return true;
			}
		}
		return false;
	}

	// customized panel that draws borders
	private static class BorderedPanel extends Panel {
		private final AuthorFontPropDialog editDialog;

		/**
		 * The dialog is kept in a field but not used by the painting below.
		 */
		private BorderedPanel(AuthorFontPropDialog tabdialog) {
			editDialog = tabdialog;
		}

		/**
		 * Draws a one-pixel etched frame from brighter and darker shades of the background, then
		 * paints the children over it. For example, with w 200 and h 100 the bottom line is drawn
		 * at y 98 and the right line at x 199.
		 */
		public void paint(Graphics g) {
			int w = getSize().width;
			int h = getSize().height;
			int b = 1;

			g.setColor(getBackground().brighter());
			g.drawLine(0, 0, w, 0);

			g.setColor(getBackground().darker());
			g.drawLine(0, b, w, b);

			g.setColor(getBackground().brighter());
			g.drawLine(b, h-b-1, w-b, h-b-1);

			g.setColor(getBackground().brighter());
			g.drawLine(0, b, 0, h - b - 1);

			g.setColor(getBackground().darker());
			g.drawLine(b, b, b, h - b - 1);

			g.setColor(getBackground().brighter());
			g.drawLine(w - 1, b, w - 1, h - b);

			super.paint(g);

			return;
		}
	}
}
