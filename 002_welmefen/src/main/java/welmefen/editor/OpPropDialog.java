/*
 * Builds and runs a dialog that edits operator attributes on the boxes in an editor selection.
 * updateProperties must run first: it stores the selection and fills the fields from the top box,
 * or resets them when that box is not an MO. apply reads the fields back and validates the text
 * fields. It then writes or removes one numeric attribute key per field on each box the
 * selection's getOp enumeration yields, clears the selection and repaints the equation. The dialog
 * registers itself as item, key and action listener on every field, so edits are handled by the
 * inherited listener methods.
 */
package welmefen.editor;

import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;

import welmefen.app.AuthorEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MO;
import welmefen.util.BoxUtilities;

public class OpPropDialog extends PropertiesDialog {

  /**
   * Holds the label and field rows in their own two-column grid, placed above buttonPanel in
   * initUI.
   */
  private Panel choicesPanel = new Panel();
  
  private Label    formlabel = new Label("Form");
  /**
   * Offers automatic, prefix, infix and postfix; automatic removes the attribute instead of
   * storing a value.
   */
  private Choice   form = new Choice();

  private Label    lspacelabel = new Label("Space to left of operator");
  /**
   * Accepts automatic, a named space or a number with a unit, as checked in validateProperties;
   * automatic removes the attribute.
   */
  private TextField lspace = new TextField(8);
  
  private Label    rspacelabel = new Label("Space to right of operator");
  private TextField rspace = new TextField(8);
  
  private Label    stretchylabel = new Label("Allow stretching");
  /**
   * This and the other automatic/true/false choices store true or false as text, and remove the
   * attribute on automatic.
   */
  private Choice   stretchy = new Choice();
  
  private Label    symmetriclabel = new Label("Stretch symmetrically");
  private Choice   symmetric = new Choice();
  
  private Label    maxsizelabel = new Label("Max Size");
  /**
   * The text infinity here means no attribute is written, matching the default updateProperties
   * shows.
   */
  private TextField maxsize = new TextField(8);
  
  private Label    minsizelabel = new Label("Min Size");
  /**
   * The text 1 here means no attribute is written, matching the default updateProperties shows.
   */
  private TextField minsize = new TextField(8);
  
  private Label    largeoplabel = new Label("Enlarge in display style");
  private Choice   largeop = new Choice();
  
  private Label    moveablelabel = new Label("Move limits to script positions in inline style");
  private Choice   moveablelimits = new Choice();
  
  private Label    accentlabel = new Label("Treat as an accent for positioning");
  private Choice   accent = new Choice();

/** Constructor.
 * Set title and initialize panel.  */
  public OpPropDialog(AuthorEditorPanel p, Frame parent) {
    // initUI runs after the superclass constructor because it uses the inherited editorPanel,
    // buttonPanel and buttons.
    super(p, parent);

    initUI();
  }
  /**
   * Same as the Frame constructor, for a dialog opened from another Dialog.
   */
  public OpPropDialog(AuthorEditorPanel p, Dialog parent) {
    super(p, parent);

    initUI();
  }

  private void initUI() {
    setTitle("Operator Properties");
    setFont(UIConstants.DIALOG_FONT);
    setBackground(editorPanel.myColor);

    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    // automatic is added first to each choice, so an AWT Choice starts with it selected.
    try {
      form.addItem("automatic");
      form.addItem("prefix");
      form.addItem("infix");
      form.addItem("postfix");

      stretchy.addItem("automatic");
      stretchy.addItem("true");
      stretchy.addItem("false");

      symmetric.addItem("automatic");
      symmetric.addItem("true");
      symmetric.addItem("false");
      
      largeop.addItem("automatic");
      largeop.addItem("true");
      largeop.addItem("false");
      
      moveablelimits.addItem("automatic");
      moveablelimits.addItem("true");
      moveablelimits.addItem("false");
      
      accent.addItem("automatic");
      accent.addItem("true");
      accent.addItem("false");
    } catch (NullPointerException e) {
    }

    choicesPanel.setLayout(new GridBagLayout());
    
    // Each row is a label that keeps its preferred width and sits to the west, with gridwidth
    // RELATIVE, then a field with REMAINDER that ends the row and takes all extra width. The
    // single constraints object is reused, so every property is reset before each add.
    gbc.insets = new Insets(4,4,4,4);
    gbc.weightx = 0.0D;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choicesPanel.add(formlabel,gbc);
    gbc.weightx = 1.0D;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choicesPanel.add(form,gbc);
    
    gbc.weightx = 0.0D;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choicesPanel.add(lspacelabel,gbc);
    gbc.weightx = 1.0D;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choicesPanel.add(lspace,gbc);
 
    gbc.weightx = 0.0D;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choicesPanel.add(rspacelabel,gbc);
    gbc.weightx = 1.0D;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choicesPanel.add(rspace,gbc);   
   
    gbc.weightx = 0.0D;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choicesPanel.add(maxsizelabel,gbc);
    gbc.weightx = 1.0D;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choicesPanel.add(maxsize,gbc);              
    
    gbc.weightx = 0.0D;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choicesPanel.add(minsizelabel,gbc);
    gbc.weightx = 1.0D;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choicesPanel.add(minsize,gbc);     
    
    gbc.weightx = 0.0D;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choicesPanel.add(stretchylabel,gbc);
    gbc.weightx = 1.0D;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choicesPanel.add(stretchy,gbc);
    
    gbc.weightx = 0.0D;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choicesPanel.add(symmetriclabel,gbc);
    gbc.weightx = 1.0D;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choicesPanel.add(symmetric,gbc);

    gbc.weightx = 0.0D;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choicesPanel.add(largeoplabel,gbc);
    gbc.weightx = 1.0D;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choicesPanel.add(largeop,gbc);

    gbc.weightx = 0.0D;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choicesPanel.add(moveablelabel,gbc);
    gbc.weightx = 1.0D;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choicesPanel.add(moveablelimits,gbc);

    gbc.weightx = 0.0D;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choicesPanel.add(accentlabel,gbc);
    gbc.weightx = 1.0D;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choicesPanel.add(accent,gbc);

    buttonPanel.setBackground(editorPanel.myColorDark);

    // Ok, apply and cancel take one cell each and are centred. Help ends the row with weight 1 and
    // an EAST anchor, which pushes it to the right edge.
    buttonPanel.setLayout(new GridBagLayout());
    gbc.weightx = 0.0D;
    gbc.weighty = 0.0D;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.CENTER;
    buttonPanel.add(okButton,gbc);
    buttonPanel.add(applyButton,gbc);
    buttonPanel.add(cancelButton,gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.weightx = 1.0D;
    gbc.weighty = 1.0D;
    buttonPanel.add(helpButton,gbc);
    
    // gridwidth is still REMAINDER from the help button, so choicesPanel and buttonPanel each fill
    // a whole row and stack vertically.
    gbc.insets = new Insets(6,4,2,4);
    gbc.weightx = 1.0D;
    gbc.weighty = 1.0D;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    add(choicesPanel,gbc);

    // fill is still HORIZONTAL, so the button panel stretches across the dialog width despite zero
    // weight.
    gbc.insets = new Insets(2,4,4,4);
    gbc.weightx = 0.0D;
    gbc.weighty = 0.0D;
    gbc.anchor = GridBagConstraints.WEST;
    add(buttonPanel,gbc);
    
    // Every editable field reports to this dialog; text fields report keystrokes and Enter,
    // choices report selection changes.
    form.addItemListener(this);
    stretchy.addItemListener(this);
    symmetric.addItemListener(this);
    largeop.addItemListener(this);
    moveablelimits.addItemListener(this);
    accent.addItemListener(this);
    lspace.addKeyListener(this);
    rspace.addKeyListener(this);
    maxsize.addKeyListener(this);
    minsize.addKeyListener(this);
    lspace.addActionListener(this);
    rspace.addActionListener(this);
    maxsize.addActionListener(this);
    minsize.addActionListener(this);
    
    firstFocusable = form;

    // pack sizes the dialog to its laid-out preferred size before resizing is turned off.
    pack();
    setResizable(false);
  }
  
  /**
   * Writes the dialog's values to every operator box of the selection, then refreshes the editor.
   */
  protected void apply() {
    // Nothing can be applied until updateProperties has supplied a selection.
    if (sAttribs == null) return;
    // emptied fields fall back to their defaults
    if (lspace.getText().length()==0) { 
      lspace.setText("automatic");
      // 9 is the length of automatic, so the caret lands after the restored text; 8 and 1 below do
      // the same for infinity and 1.
      lspace.setCaretPosition(9);
    }
    if (rspace.getText().length()==0) { 
      rspace.setText("automatic");
      rspace.setCaretPosition(9);
    }
    if (maxsize.getText().length()==0) { 
      maxsize.setText("infinity");
      maxsize.setCaretPosition(8);
    }
     if (minsize.getText().length()==0) {
      minsize.setText("1");
      minsize.setCaretPosition(1);
     }
    // On failure validateProperties has already selected the bad text and alerted, so no box is
    // changed.
    valid = validateProperties();
    if (!valid) return;
    // Every box gets the same values, although the fields were loaded from the top box alone.
    Enumeration e = sAttribs.getOp();
    Box box;
    while (e.hasMoreElements()) {
      box = (Box)e.nextElement();
    // Each block writes a non-default value and removes the key otherwise, so the box falls back
    // to its default. For example, stretchy set to true stores true under key 7, and automatic
    // removes key 7.
    if (!form.getSelectedItem().equals("automatic")) 
      box.setAttributeByKey((short) 13, form.getSelectedItem());
      else
      box.removeAttributeByKey((short) 13); 
    if (!lspace.getText().equals("automatic")) 
      box.setAttributeByKey((short) 5,lspace.getText());
      else
      box.removeAttributeByKey((short) 5);
    if (!rspace.getText().equals("automatic")) 
      box.setAttributeByKey((short) 6,rspace.getText());
      else
      box.removeAttributeByKey((short) 6);
 
    if (!stretchy.getSelectedItem().equals("automatic")) 
      box.setAttributeByKey((short) 7, stretchy.getSelectedItem());
      else
      box.removeAttributeByKey((short) 7); 
    if (!symmetric.getSelectedItem().equals("automatic")) 
      box.setAttributeByKey((short) 8, symmetric.getSelectedItem());
      else
      box.removeAttributeByKey((short) 8); 
    // Both automatic and infinity remove the key; a validated value such as 2em is stored as
    // typed.
    if (!maxsize.getText().equals("automatic")&&
        !maxsize.getText().equals("infinity")) 
      box.setAttributeByKey((short) 9, maxsize.getText());
      else
      box.removeAttributeByKey((short) 9); 
    // The default 1 removes the key rather than being stored.
    if (!minsize.getText().equals("automatic")&&
        !minsize.getText().equals("1")) 
      box.setAttributeByKey((short) 10, minsize.getText());
      else
      box.removeAttributeByKey((short) 10); 
    if (!largeop.getSelectedItem().equals("automatic")) 
      box.setAttributeByKey((short) 11, largeop.getSelectedItem());
      else
      box.removeAttributeByKey((short) 11); 
    if (!moveablelimits.getSelectedItem().equals("automatic")) 
      box.setAttributeByKey((short) 12, moveablelimits.getSelectedItem());
      else
      box.removeAttributeByKey((short) 12); 
    if (!accent.getSelectedItem().equals("automatic")) 
      box.setAttributeByKey((short) 28, accent.getSelectedItem());
      else
      box.removeAttributeByKey((short) 28); 
     }
    // Runs once after all boxes are updated; apply stays disabled until a field changes again.
    editorPanel.clearSelection();
    editorPanel.repaintEquation(); 
    applyButton.setEnabled(false);
  }

  /**
   * Loads the dialog from a new selection and keeps it for a later apply.
   */
  public void updateProperties(SelectionAttributes sAttribs) {
    editorPanel.highlightAncestry();
    this.sAttribs = sAttribs;
    Box top = this.sAttribs.top;
    // Values are read only from an MO top box; any other box resets every field to its default.
    if (top instanceof MO) {
      String f = top.getAttributeByKey((short) 13);
      // A missing or empty value is shown as the same default that apply treats as removing the
      // key, so reloading and applying leaves the box unchanged.
      if (f==null||f.equals("")) f = "automatic";
      form.select(f);
      String lspaceString = top.getAttributeAsString((short) 5);
      if (lspaceString==null||lspaceString.equals(""))
            lspaceString = "automatic";
      lspace.setText(lspaceString);
      String rspaceString = top.getAttributeAsString((short) 6);
      if (rspaceString==null||rspaceString.equals(""))
            rspaceString = "automatic";
      rspace.setText(rspaceString);
      String stretchyString = top.getExplicitAttribute((short) 7);
      if (stretchyString==null||stretchyString.equals(""))
            stretchyString = "automatic";
      stretchy.select(stretchyString);
      String symmetricString = top.getExplicitAttribute((short) 8);
      if (symmetricString==null||symmetricString.equals(""))
            symmetricString = "automatic";
      symmetric.select(symmetricString);
      String maxsizeString = top.getAttributeAsString((short) 9);
      if (maxsizeString==null||maxsizeString.equals(""))
            maxsizeString = "infinity";
      maxsize.setText(maxsizeString);
      String minsizeString = top.getAttributeAsString((short) 10);
      if (minsizeString==null||minsizeString.equals(""))
            minsizeString = "1";
      minsize.setText(minsizeString);
      String largeopString = top.getExplicitAttribute((short) 11);
      if (largeopString==null||largeopString.equals(""))
            largeopString = "automatic";
      largeop.select(largeopString);
      String movablelimitsString = top.getExplicitAttribute((short) 12);
      if (movablelimitsString==null||movablelimitsString.equals(""))
            movablelimitsString = "automatic";
      moveablelimits.select(movablelimitsString);
      String accentString = top.getExplicitAttribute((short) 28);
      if (accentString==null||accentString.equals(""))
            accentString = "automatic";
      accent.select(accentString);
      
    } else {
      form.select("automatic");
      lspace.setText("automatic");
      rspace.setText("automatic");
      stretchy.select("automatic");
      symmetric.select("automatic");
      maxsize.setText("infinity");
      minsize.setText("1");
      largeop.select("automatic");
      moveablelimits.select("automatic");
      accent.select("automatic");
    }
    // Fields now match the selection, so there is nothing to apply.
    applyButton.setEnabled(false);
  }
  
  /** Validates user selections.
   * Returns true iff all selections are correct */
  protected boolean validateProperties() {
    // Each text field is lowercased and normalized by fixNumbersWithUnitList under its own
    // attribute key. The normalized text is written back, so the user sees what will be stored.
    // The first failing field gets its text selected, is recorded in invalidInput and raises an
    // alert, and later fields are not checked.
    String s;

    s =BoxUtilities.fixNumbersWithUnitList(lspace.getText().toLowerCase(), 
         (short) 5);
    lspace.setText(s);
    // Left space accepts automatic, a named space or a number that carries a unit.
    if(s.equals("automatic") || BoxUtilities.isNamedSpace(s) ||
     BoxUtilities.isNumberWithUnit(s)) {
    } else {
        lspace.selectAll();
        invalidInput=lspace;
        showAlert("operator left space");
        return false;
    }
    
    s = BoxUtilities.fixNumbersWithUnitList(rspace.getText().toLowerCase(), 
         (short) 6);
    rspace.setText(s);
    if(s.equals("automatic") || BoxUtilities.isNamedSpace(s) ||
       BoxUtilities.isNumberWithUnit(s)) {
    } else {
        rspace.selectAll();
        invalidInput=rspace;
        showAlert("operator right space");
        return false;
    }
    
    s = BoxUtilities.fixNumbersWithUnitList(maxsize.getText().toLowerCase(), 
         (short) 9);
    maxsize.setText(s); 
    // Max size accepts infinity, a named space or a number whose unit is optional.
    if((s.equals("infinity")||BoxUtilities.isNamedSpace(s) ||
       BoxUtilities.isNumberWithOptionalUnit(s))) {
    } else {
        maxsize.selectAll();
        invalidInput=maxsize;
        showAlert("max size");
        return false;
    }
    
    s = BoxUtilities.fixNumbersWithUnitList(minsize.getText().toLowerCase(), 
        (short) 10);
    minsize.setText(s);
    // Min size accepts only a named space or a number with an optional unit.
    if((BoxUtilities.isNamedSpace(s)) ||
       (BoxUtilities.isNumberWithOptionalUnit(s))) {
    } else {
        minsize.selectAll();
        invalidInput=minsize;
        showAlert("min size");
        return false;
    }
    
    return true;
  }


}
