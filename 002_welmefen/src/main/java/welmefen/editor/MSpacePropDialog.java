/*
 * Runs a modal dialog that edits the width, height and depth attributes of an MSpace box in the
 * equation editor. One of the updateProperties overloads loads the fields from the box's explicit
 * attributes, falling back to "0.0em" or "0.0ex". apply() normalizes and checks every field,
 * writes each value back through checkUpdate, then clears the selection and repaints. The
 * doingInsert flag, set by whichever overload ran last, decides whether Cancel undoes the
 * document's last change before the dialog closes.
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
import welmefen.app.EEquation;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MSpace;
import welmefen.util.BoxUtilities;

public class MSpacePropDialog extends PropertiesDialog
{

        // Properties GUI components
        private MSpace myMSpace;
        /**
         * True puts the dialog in insert mode, where Cancel calls undo on the document.
         * updateProperties(MSpace) sets it to true. updateProperties(SelectionAttributes) resets
         * it to false after its nested call.
         */
        private boolean doingInsert = true;
        
        private Panel mainPanel = new Panel();
        private Label width_label = new Label("Width:");
        /**
         * Each field holds a number with a unit. Width starts at "0.0em", and height and depth
         * start at "0.0ex".
         */
        private TextField width_size = new TextField(6);
        private Label height_label = new Label("Height (ascent):");
        private TextField height_size = new TextField(6);
        private Label depth_label = new Label("Depth (descent):");
        private TextField depth_size = new TextField(6);

    // constructors:

    public MSpacePropDialog(AuthorEditorPanel editor_panel, Frame f)
    {
        super(editor_panel, f);
        // Both constructors differ only in the parent window passed to PropertiesDialog, so all
        // layout and listener setup is shared here.
        initUI();
    }
    
    public MSpacePropDialog(AuthorEditorPanel editor_panel, Dialog d)
    {
        super(editor_panel, d);
        initUI();
    }
    
    private void initUI()
    {
        setModal(true);
        setTitle("MSpace Properties");
        setBackground(editorPanel.myColor);
        setFont(UIConstants.DIALOG_FONT);

        setLayout(new GridBagLayout());

        // MSpace properties panel
        
        mainPanel.setBackground(editorPanel.myColor);
        mainPanel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.insets = new Insets(3, 3, 3, 6);
        gbc.weightx = 0.0; gbc.anchor = GridBagConstraints.WEST; gbc.fill = GridBagConstraints.NONE;
        // RELATIVE gives the label the next-to-last cell, and the field's REMAINDER closes the
        // row, so each label and its field form one row.
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(width_label, gbc);
        
        gbc.insets = new Insets(3, 6, 3, 3);
        gbc.fill = GridBagConstraints.HORIZONTAL; gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(width_size, gbc);
        width_size.setText("0.0em");
        
        gbc.insets = new Insets(3, 3, 3, 6);
        gbc.weightx = 0.0; gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(height_label, gbc);
        
        gbc.insets = new Insets(3, 6, 3, 3);
        gbc.weightx = 1.0; gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(height_size, gbc);
        height_size.setText("0.0ex");
        
        gbc.insets = new Insets(3, 3, 3, 6);
        gbc.weightx = 0.0; gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(depth_label, gbc);
        
        gbc.insets = new Insets(3, 6, 3, 3);
        gbc.weightx = 1.0; gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(depth_size, gbc);
        depth_size.setText("0.0ex");

        // Buttons
        
        buttonPanel.setBackground(editorPanel.myColorDark);
        buttonPanel.setLayout(new GridBagLayout());

        // OK, Apply and Cancel each take one cell with no weight. Help takes the rest of the row
        // with weight 1.0 and an EAST anchor, so it sits at the right edge.
        gbc.weightx = 0.0; gbc.weighty = 0.0;
        gbc.gridwidth = 1; gbc.anchor = GridBagConstraints.CENTER;
        buttonPanel.add(okButton, gbc);
        buttonPanel.add(applyButton, gbc);
        buttonPanel.add(cancelButton, gbc);
                
        gbc.gridwidth = GridBagConstraints.REMAINDER; gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0; gbc.weighty = 1.0;
        buttonPanel.add(helpButton, gbc);
        
        // Finish up
        
        gbc.insets = new Insets(5, 5, 2, 5);
        gbc.weightx = 1.0; gbc.weighty = 1.0; gbc.fill = GridBagConstraints.HORIZONTAL;
        add(mainPanel, gbc);
        
        gbc.insets = new Insets(5, 2, 5, 5);
        gbc.weightx = 0.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.WEST;
        add(buttonPanel, gbc);
        
        // Typing and Enter in any field go to the handlers that PropertiesDialog provides through
        // this.
        width_size.addKeyListener(this);
        height_size.addKeyListener(this);
        depth_size.addKeyListener(this);

        width_size.addActionListener(this);
        height_size.addActionListener(this);
        depth_size.addActionListener(this);

        firstFocusable = width_size;

        // pack() sizes the dialog to its preferred size before resizing is turned off, so the
        // layout stays at that size.
        pack();
        setResizable(false);
    }

    protected void apply()
    {
        // There is nothing to write to when no MSpace is bound and the selection has no top box.
        if (myMSpace==null && (sAttribs==null || sAttribs.top==null)) return;
        
        // An empty field is refilled before validation so it doesn't fail as missing. The caret
        // goes to 5, the end of "0.0em", so typing continues after it. All three fields use em
        // here, while the load defaults for height and depth use ex.
        if (width_size.getText().length()==0)
        { width_size.setText("0.0em"); width_size.setCaretPosition(5); }
        if (height_size.getText().length()==0)
        { height_size.setText("0.0em"); height_size.setCaretPosition(5); }
        if (depth_size.getText().length()==0)
        { depth_size.setText("0.0em"); depth_size.setCaretPosition(5); }

        // validateProperties rewrites each field with its normalized text, so checkUpdate below
        // receives the fixed values.
        valid = validateProperties();       // includes fixing values
        if (!valid) return;         // invalid input: showAlert is called when invalid value is detected
        
        if (myMSpace==null)
        {
            // descend through single-child rows to find the mspace
            Box b = sAttribs.top;
            // Unwraps MRow boxes that have exactly one child. For example, MRow → MRow → MSpace
            // reaches the MSpace, while an MRow with two children stops the loop and the method
            // returns. The exact class-name match means subclasses of MRow are not unwrapped.
            while (b.getClass().getName().equals("welmefen.schema.MRow") && b.getNumChildren()==1)
                b = b.getChild(0);
            if (!(b instanceof MSpace)) return;
            myMSpace = (MSpace)b;
        }
        
        // 14 = width, 15 = height, 16 = depth
        checkUpdate(myMSpace, (short)14, width_size.getText());
        checkUpdate(myMSpace, (short)15, height_size.getText());
        checkUpdate(myMSpace, (short)16, depth_size.getText());
        
        // Apply stays disabled until a field is edited again.
        editorPanel.clearSelection();
        editorPanel.repaintEquation();
        applyButton.setEnabled(false);
    }
    
    /**
     * Loads from the current selection using the same single-child MRow descent as apply(),
     * guarded against a null box here. If no MSpace is found, myMSpace stays null and the fields
     * keep their previous text. The title, button label and doingInsert set afterwards override
     * the insert-mode values set by the nested call.
     */
    public void updateProperties(SelectionAttributes sAttribs)
    {
        this.sAttribs = sAttribs;
        myMSpace = null;
        Box b = this.sAttribs.top;
        while (b != null && b.getClass().getName().equals("welmefen.schema.MRow") && b.getNumChildren()==1)
            b = b.getChild(0);
        if (b instanceof MSpace)
        {
            myMSpace = (MSpace)b;
            updateProperties(myMSpace);
        }
        setTitle("MSpace Properties");
        applyButton.setLabel("Apply");
        doingInsert = false;
    }
        
    /**
     * Binds the dialog to the given MSpace and fills the fields. Called directly, it leaves the
     * dialog in insert mode, with the "Insert MSpace" title and a "Preview" button.
     */
    public void updateProperties(MSpace ms)
    {
        myMSpace = ms;

        // show the selected item as we edit it
        if ( (sAttribs!=null) && (sAttribs.top==myMSpace) )
            editorPanel.highlightAncestry();
        
        String s = myMSpace.getExplicitAttribute((short)14);
        if (s != null) width_size.setText(s);
        else width_size.setText("0.0em");
        
        s = myMSpace.getExplicitAttribute((short)15);
        if (s != null) height_size.setText(s);
        else height_size.setText("0.0ex");
        
        s = myMSpace.getExplicitAttribute((short)16);
        if (s != null) depth_size.setText(s);
        else depth_size.setText("0.0ex");

        applyButton.setEnabled(false);  // no values have changed yet
        setTitle("Insert MSpace");
        applyButton.setLabel("Preview");
        doingInsert = true;
    }
    
    protected void applyButtonClicked()
    {
            // apply() sets valid. On failure, focus goes to invalidInput, the field that
            // validateProperties recorded.
            apply();
            if(valid)
                okButton.requestFocus();
            else invalidInput.requestFocus();
    }
    
    protected void cancelButtonClicked()
    {
        // In insert mode, Cancel reverts the document's last change through EEquation.undo before
        // the editor is repainted and refocused.
        if (doingInsert) ((EEquation)editorPanel.getMathMLDocument()).undo();
        hide();
        editorPanel.repaintEquation();
        editorPanel.updateProperties();
        editorPanel.highlightAncestry();
        editorPanel.renewFocus();
    }

    // check input values
    // If an invalid value is found, the function will return false
    protected boolean validateProperties()
    {
        // Checks width, then height, then depth. It stops at the first failure, names that
        // attribute in the alert and records the field so focus can return to it.
        if (!validateValue(width_size, (short)14)) { showAlert("width"); invalidInput=width_size; return false; }
        if (!validateValue(height_size, (short)15)) { showAlert("height"); invalidInput=height_size; return false; }
        if (!validateValue(depth_size, (short)16)) { showAlert("depth"); invalidInput=depth_size; return false; }
        
        // if we get here, we've succeeded
        return true;
    }
    
    private boolean validateValue(TextField tf, short attribID)
    {
        // Lowercasing comes first, so "2EM" becomes "2em" before BoxUtilities normalizes it. The
        // normalized text replaces the field's content.
        String s = tf.getText().toLowerCase();
        s = BoxUtilities.fixNumbersWithUnitList(s, attribID);        // may return ""
        tf.setText(s);
        // An empty result is shown as a single selected space, so the focused field shows a
        // selection to type over.
        if (s.equals(""))
        {
            // no values for this attribute
            tf.setText(" ");  tf.selectAll();  tf.requestFocus();
            return false;
        }
        else if (!BoxUtilities.isNumberWithUnit(s))
        {
            // invalid values for this attribute
            tf.selectAll();  tf.requestFocus();
            return false;
        }
        return true;
    }

}
