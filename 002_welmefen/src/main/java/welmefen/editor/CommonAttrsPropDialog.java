/*
 * Shows a dialog with five labelled text fields and copies attribute values between those fields
 * and one Box from the editor's current selection. updateProperties(SelectionAttributes) stores
 * the selection and picks the target box, which is the parent of the top box when the whole top
 * box is selected. It then fills each field from that box's explicit attribute, or with an empty
 * string. apply uses the same target rule and passes each field's trimmed text to checkUpdate with
 * a fixed short attribute code, so each field must keep the same code in both methods. Each
 * constructor runs initUI, which builds the layout and registers this dialog as key and action
 * listener before the dialog is used.
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

import welmefen.app.AuthorEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;

public class CommonAttrsPropDialog extends PropertiesDialog {

    
    /**
     * Holds the label and field grid; buttonPanel and the ok, cancel and help buttons it is
     * stacked with are inherited from PropertiesDialog.
     */
    private Panel mainPanel = new Panel();

    
    /**
     * Each label and field pair below becomes one grid row; the 10-column width is only a
     * preferred size, because the layout stretches fields across the row.
     */
    private Label id_label =       new Label     ("Id:");
    private TextField id_tf =       new TextField (10);

    private Label xref_label =       new Label     ("Xref:");
    private TextField xref_tf =       new TextField (10);

    private Label class_label =       new Label     ("Class:");
    private TextField class_tf =       new TextField (10);

    private Label style_label =       new Label     ("Style:");
    private TextField style_tf =       new TextField (10);

    private Label other_label =       new Label     ("Other:");
    private TextField other_tf =       new TextField (10);

    
    /**
     * The two constructors differ only in the owner type handed to the superclass; initUI reads
     * editorPanel and buttonPanel, so it must run after super.
     */
    public CommonAttrsPropDialog (AuthorEditorPanel parentPanel,
				  Frame parentFrame)
    {
	super (parentPanel, parentFrame);
	initUI ();
    }

    
    public CommonAttrsPropDialog (AuthorEditorPanel parentPanel,
				  Dialog parentDialog)
    {
	super (parentPanel, parentDialog);
	initUI ();
    }

    
    private void initUI ()
    {
	// Frame settings
	setTitle ("Common Attributes");
	setBackground (editorPanel.myColor);
	setFont (UIConstants.DIALOG_FONT);

	// Main panel
	mainPanel.setBackground (editorPanel.myColor);
	mainPanel.setLayout (new GridBagLayout ());
	GridBagConstraints c = new GridBagConstraints ();
	
	// RELATIVE makes the label the next-to-last cell of its row and the field's REMAINDER closes
	// the row; weightx 0 against 1 sends all spare width to the field, and the insets leave no gap
	// between label and field.
	c.insets = new Insets (3, 3, 3, 0);
	c.weightx = 0.0d;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;
	c.gridwidth = GridBagConstraints.RELATIVE;
	mainPanel.add (id_label, c);

	c.insets = new Insets (3, 0, 3, 3);
	c.weightx = 1.0d;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridwidth = GridBagConstraints.REMAINDER;
	mainPanel.add (id_tf, c);
	id_tf.setText ("");

	c.insets = new Insets (3, 3, 3, 0);
	c.weightx = 0.0d;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;
	c.gridwidth = GridBagConstraints.RELATIVE;
	mainPanel.add (xref_label, c);

	c.insets = new Insets (3, 0, 3, 3);
	c.weightx = 1.0d;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridwidth = GridBagConstraints.REMAINDER;
	mainPanel.add (xref_tf, c);
	xref_tf.setText ("");

	c.insets = new Insets (3, 3, 3, 0);
	c.weightx = 0.0d;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;
	c.gridwidth = GridBagConstraints.RELATIVE;
	mainPanel.add (class_label, c);

	c.insets = new Insets (3, 0, 3, 3);
	c.weightx = 1.0d;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridwidth = GridBagConstraints.REMAINDER;
	mainPanel.add (class_tf, c);
	class_tf.setText ("");

	c.insets = new Insets (3, 3, 3, 0);
	c.weightx = 0.0d;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;
	c.gridwidth = GridBagConstraints.RELATIVE;
	mainPanel.add (style_label, c);

	c.insets = new Insets (3, 0, 3, 3);
	c.weightx = 1.0d;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridwidth = GridBagConstraints.REMAINDER;
	mainPanel.add (style_tf, c);
	style_tf.setText ("");

	c.insets = new Insets (3, 3, 3, 0);
	c.weightx = 0.0d;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;
	c.gridwidth = GridBagConstraints.RELATIVE;
	mainPanel.add (other_label, c);

	c.insets = new Insets (3, 0, 3, 3);
	c.weightx = 1.0d;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridwidth = GridBagConstraints.REMAINDER;
	mainPanel.add (other_tf, c);
	other_tf.setText ("");

	// Button panel
	buttonPanel.setBackground (editorPanel.myColorDark);
	buttonPanel.setLayout (new GridBagLayout ());

	// fill is still HORIZONTAL from the last field; ok and cancel take one cell each on the west,
	// and help ends the row anchored east.
	c.insets = new Insets (3, 0, 6, 3);
	c.weightx = 0.0d;
	c.weighty = 0.0d;
	c.gridwidth = 1;
	c.anchor = GridBagConstraints.WEST;
	buttonPanel.add (okButton, c);

	c.insets = new Insets (3, 3, 6, 3);
	buttonPanel.add (cancelButton, c);

	c.insets = new Insets (3, 3, 6, 0);
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.anchor = GridBagConstraints.EAST;
	buttonPanel.add (helpButton, c);
	
	// Main window
	setLayout (new GridBagLayout ());

	// gridwidth is still REMAINDER from the help button, so mainPanel and buttonPanel each fill a
	// full row and stack vertically; only mainPanel gets weighty 1, so it takes any extra height.
	c.insets = new Insets (6, 6, 0, 6);
	c.weightx = 1.0d;
	c.weighty = 1.0d;
	c.fill = GridBagConstraints.HORIZONTAL;
	add (mainPanel, c);
	c.weightx = 0.0d;
	c.weighty = 0.0d;
	c.anchor = GridBagConstraints.WEST;
	add (buttonPanel, c);

	// Listeners and focus
	id_tf.addKeyListener (this);
	xref_tf.addKeyListener (this);
	class_tf.addKeyListener (this);
	style_tf.addKeyListener (this);
	other_tf.addKeyListener (this);

	id_tf.addActionListener (this);
	xref_tf.addActionListener (this);
	class_tf.addActionListener (this);
	style_tf.addActionListener (this);
	other_tf.addActionListener (this);

	firstFocusable = id_tf;

	// Size
	pack ();
	setResizable (false);
    }
    
    
    protected void apply ()
    {
	// With no recorded selection or no top box there is nothing to write to, so nothing is
	// changed.
	if (sAttribs == null || sAttribs.top == null) {
	    return;
	}
	Box top = sAttribs.top;
	// Same rule as updateProperties: a wholly selected top box redirects the edit to its parent,
	// so values are written back to the box they were read from.
	if (sAttribs.isWholeSelected ()) {
	    top = top.getParent ();
	}
 	// Trimming makes a field holding only spaces arrive as an empty string.
 	checkUpdate (top, (short) 66, id_tf.getText ().trim ());
	checkUpdate (top, (short) 67, xref_tf.getText ().trim ());
	checkUpdate (top, (short) 64, class_tf.getText ().trim ());
	checkUpdate (top, (short) 65, style_tf.getText ().trim ());
	checkUpdate (top, (short) 45, other_tf.getText ().trim ());
    }
    
    
    /**
     * When the selection has no top box, the selection is still stored but the fields keep their
     * previous text.
     */
    public void updateProperties (SelectionAttributes sAttribs)
    {
	this.sAttribs = sAttribs;
	if (this.sAttribs.top != null) {
	    if (this.sAttribs.isWholeSelected ()) {
		updateProperties (this.sAttribs.top.getParent ());
	    } else {
	        updateProperties (this.sAttribs.top);
	    }
	}
    }

    
    public void updateProperties (Box top)
    {
	// Every field is set on each call, with an empty string when the attribute is absent, so no
	// value from a previously shown box remains.
	editorPanel.highlightAncestry ();
	String strVal;
	
	strVal = top.getExplicitAttribute ((short) 66);
	if (strVal != null) {
	    id_tf.setText (strVal);
	} else {
	    id_tf.setText ("");
	}

	strVal = top.getExplicitAttribute ((short) 67);
	if (strVal != null) {
	    xref_tf.setText (strVal);
	} else {
	    xref_tf.setText ("");
	}

	strVal = top.getExplicitAttribute ((short) 64);
	if (strVal != null) {
	    class_tf.setText (strVal);
	} else {
	    class_tf.setText ("");
	}

	strVal = top.getExplicitAttribute ((short) 65);
	if (strVal != null) {
	    style_tf.setText (strVal);
	} else {
	    style_tf.setText ("");
	}

	strVal = top.getExplicitAttribute ((short) 45);
	if (strVal != null) {
	    other_tf.setText (strVal);
	} else {
	    other_tf.setText ("");
	}
    }
    
    
    /**
     * Hides the dialog without calling apply, then has the editor repaint and re-read its state,
     * which discards any edits still in the fields.
     */
    protected void cancelButtonClicked ()
    {
	hide ();
        editorPanel.repaintEquation ();
	editorPanel.updateProperties ();
	editorPanel.highlightAncestry ();
	editorPanel.renewFocus ();
    }
    
}
