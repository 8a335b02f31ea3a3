/*
 * Shows a dialog for the MathML export options of the EditMathMLExporter that owns it: markup
 * type, character encoding, whitespace stripping, namespace declaration and prefix, and the
 * clipboard-default flag. setValues turns the owner's option codes into control states.
 * okButtonClicked turns control states back into codes and passes all of them in one
 * setMathMLOptions call. Cancel and closing the window re-read the owner's stored values, so
 * unsaved edits are dropped. The buttons respond to clicks through actionPerformed and to Enter
 * through key listeners.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpFrame;

public class MathMLExportOptionDialog extends Dialog implements ActionListener
{

    // MathMLExportOptionDialog Components
    private Panel         main_panel = new Panel();
    private Label         type_label = new Label("Markup type: ");
    private Choice        type_choice = new Choice();
    private Label         encoding_label = new Label("Character encoding: ");
    private Choice        encoding_choice = new Choice();
    private Checkbox      stripWS_box = new Checkbox("Strip extra whitespace");
    private Checkbox      declaration_box = new Checkbox("Include namespace declaration");
    /**
     * Its item listener enables or disables the prefix label and field to match the box.
     */
    Checkbox              prefix_box = new Checkbox("Use namespace prefix");
    private Panel         prefix_panel = new Panel();
    private Label         prefix_label = new Label("prefix:");
    private TextField     prefix_field = new TextField(10);
    private Checkbox      setdefault_box = new Checkbox("Set as default clipboard format");
    private Panel         button_panel = new Panel();
    private Button        ok = new FixedSizeButton("OK");
    private Button        cancel = new FixedSizeButton("Cancel");
    private Button        defaults = new FixedSizeButton("Restore Defaults");
    private Button        help = new FixedSizeButton("Help");

    /**
     * The parent window cast to EditMathMLExporter. A parent of any other type makes the
     * constructor throw ClassCastException.
     */
    private EditMathMLExporter  editorWindow = null;
    /**
     * Focus returns here after a button is activated with Enter, and whenever renewFocus is
     * called.
     */
    private Component           firstFocusable = type_choice;

    /**
     *  MathMLExportOptionDialog constructor
     */
    public MathMLExportOptionDialog(Frame f)
    {
        super(f, "MathML Export Preferences");
        editorWindow = (EditMathMLExporter)f;
        initUI();
    }
    
    public MathMLExportOptionDialog(Dialog d)
    {
        super(d, "MathML Export Preferences");
        editorWindow = (EditMathMLExporter)d;
        initUI();
    }

    /**
     *  Helper function to initialize the UI
     */
    private void initUI()
    {
        setBackground(editorWindow.getSchemeColor());
        setFont(UIConstants.DIALOG_FONT);
        main_panel.setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.weightx = 1.0; gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        main_panel.add(type_label, gbc);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // The item order fixes the indices: 0 content, 1 presentation, 2 normalized. These differ
        // from the owner's codes, so setValues and okButtonClicked translate between them.
        type_choice.addItem("Content markup");
        type_choice.addItem("Presentation markup");
        type_choice.addItem("Normalized presentation markup");
        main_panel.add(type_choice, gbc);
                
        // Only the markup-type row was given weight, so it takes any extra space in main_panel.
        // Later rows use zero weight.
        gbc.weightx = 0.0; gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        main_panel.add(encoding_label, gbc);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        encoding_choice.addItem("Entity names");
        encoding_choice.addItem("Numerical references");
        encoding_choice.addItem("UTF-8");
        main_panel.add(encoding_choice, gbc);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        main_panel.add(stripWS_box, gbc);
        
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        main_panel.add(declaration_box, gbc);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        // RELATIVE leaves the last cell of this row for prefix_panel, so the checkbox and the
        // prefix field share one line.
        main_panel.add(prefix_box, gbc);
        prefix_box.addItemListener(new ItemListener()
                        { public void itemStateChanged(ItemEvent i) { enablePrefix(prefix_box.getState()); } } );

        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // FlowLayout.LEFT with a 1-pixel horizontal gap and no vertical gap keeps the prefix label
        // right next to its field.
        prefix_panel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
        prefix_panel.add(prefix_label);
        prefix_panel.add(prefix_field);
        main_panel.add(prefix_panel, gbc);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        main_panel.add(setdefault_box, gbc);

        // Buttons
        button_panel.setBackground(editorWindow.getSchemeColorDark());
        button_panel.setLayout(new GridBagLayout());
        
        gbc.weightx = 0.0; gbc.weighty = 0.0;
        gbc.gridwidth = 1; gbc.anchor = GridBagConstraints.CENTER;
        button_panel.add(ok, gbc);
        button_panel.add(cancel, gbc);
        button_panel.add(defaults, gbc);
        
        gbc.gridwidth = GridBagConstraints.REMAINDER; gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0; gbc.weighty = 1.0;
        button_panel.add(help, gbc);
        
        // Pressing Enter on a focused button runs the same callback as a click. Focus then moves
        // back to the markup-type choice.
        ok.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                                okButtonClicked();
                                firstFocusable.requestFocus();
                        } } } );
        cancel.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                                cancelButtonClicked();
                                firstFocusable.requestFocus();
                        } } } );
        defaults.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                                defaultsButtonClicked();
                                firstFocusable.requestFocus();
                        } } } );
        help.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                                helpButtonClicked();
                                firstFocusable.requestFocus();
                        } } } );
    
        ok.addActionListener(this);
        cancel.addActionListener(this);
        defaults.addActionListener(this);
        help.addActionListener(this);
        
        // These insets apply only to the outer layout of the two panels. The button panel then
        // resets them to zero.
        gbc.insets = new Insets(5, 3, 5, 3);
        
        setLayout(new GridBagLayout());
        gbc.weightx = 1.0; gbc.weighty = 1.0; gbc.fill = GridBagConstraints.HORIZONTAL;
        add(main_panel, gbc);
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 0.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.WEST;
        add(button_panel, gbc);
        
        // pack() sets the preferred size before resizing is disabled, which fixes the dialog at
        // that size.
        pack();
        setResizable(false);
        // Closing the window behaves exactly like Cancel.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e) { cancelButtonClicked(); }
        });

        // read options from editorWindow
        setValues(editorWindow.getMarkupType(false), editorWindow.getCharEncoding(false),
            editorWindow.getStripWhitespace(false), editorWindow.getUseNSDeclaration(false), 
            editorWindow.getUseNSPrefix(false), editorWindow.getNamespacePrefix(false), editorWindow.getSetClipboardFormat(false));
    }

    public void actionPerformed(ActionEvent evt)
    {
        // Callbacks are chosen by comparing the event source with each button reference.
        if (evt.getSource() == ok) okButtonClicked();
        else if (evt.getSource() == cancel) cancelButtonClicked();
        else if (evt.getSource() == help) helpButtonClicked();
        else if (evt.getSource() == defaults) defaultsButtonClicked();
    }
    
    /**
     * Enables or disables the prefix label and field together. It is called from the checkbox
     * listener and from setValues, so the field's enabled state always follows the prefix
     * checkbox.
     */
    void enablePrefix(boolean flag)
    {
        prefix_label.setEnabled(flag);
        prefix_field.setEnabled(flag);
    }
    
    private void setValues(int markup_type, int encoding_type, boolean stripWhitespace,
                            boolean use_declaration, boolean use_prefix, String prefix, boolean set_clip)
    {
        // Translates the owner's code into a choice index. For example, code 2 selects index 0,
        // "Content markup", and code 3 selects index 2. An unknown code leaves the current
        // selection unchanged.
        switch (markup_type)
        {
            case 1:     // presentation
                type_choice.select(1);
                break;
            case 2:     // content
                type_choice.select(0);
                break;
            case 3:     // normalized presentation
                type_choice.select(2);
                break;
            default:
                // ignore invalid value
                break;
        }

        // Encoding codes equal the choice indices, so 0–2 select directly. Other values leave the
        // selection as it was.
        switch (encoding_type)
        {
            case 0:     // entity names
                encoding_choice.select(0);
                break;
            case 1:     // numerical references
                encoding_choice.select(1);
                break;
            case 2:     // UTF-8
                encoding_choice.select(2);
                break;
            default:
                // ignore invalid value
                break;
        }

        stripWS_box.setState(stripWhitespace);
        
        declaration_box.setState(use_declaration);
        prefix_box.setState(use_prefix);
        // The prefix text is filled in even when prefixing is off, so it is still there if the box
        // is ticked later.
        prefix_field.setText(prefix);
        enablePrefix(use_prefix);
        setdefault_box.setState(set_clip);
    }

    void okButtonClicked()        // callback for Ok button
    {
        // Both codes stay 0 if the selected index is outside 0–2.
        int markup_type = 0;
        int encoding_type = 0;
        // This is the inverse of setValues' mapping. For example, index 1, "Presentation markup",
        // gives code 1, and index 2 gives code 3.
        switch (type_choice.getSelectedIndex())
        {
            case 0:
                markup_type = 2;    // content
                break;
            case 1:
                markup_type = 1;    // presentation
                break;
            case 2:
                markup_type = 3;    // normalized presentation
                break;
            default:
                // no other values
        }
        switch (encoding_choice.getSelectedIndex())
        {
            case 0:
                encoding_type = 0;  // entity names
                break;
            case 1:
                encoding_type = 1;  // numerical references
                break;
            case 2:
                encoding_type = 2;  // UTF-8
                break;
            default:
                // no other values
        }
        boolean stripWhitespace = stripWS_box.getState();
        boolean use_declaration = declaration_box.getState();
        boolean use_prefix = prefix_box.getState();
        // The prefix text is passed as typed, whatever the state of use_prefix.
        String prefix = prefix_field.getText();
        boolean set_clip = setdefault_box.getState();

        // The owner receives all seven values in one call, and only then is the dialog hidden.
        editorWindow.setMathMLOptions(markup_type, encoding_type, stripWhitespace,
            use_declaration, use_prefix, prefix, set_clip);
        hide();
    }

    void cancelButtonClicked()    // callback for Cancel button
    {
        // re-read options from editorWindow to undo any changes made
        setValues(editorWindow.getMarkupType(false), editorWindow.getCharEncoding(false),
            editorWindow.getStripWhitespace(false), editorWindow.getUseNSDeclaration(false), 
            editorWindow.getUseNSPrefix(false), editorWindow.getNamespacePrefix(false), editorWindow.getSetClipboardFormat(false));
        hide();
    }

    void defaultsButtonClicked() // callback for Defaults button
    { // read default options from editorWindow
        // Only the controls are filled with defaults. Nothing reaches the owner until OK is
        // pressed, and Cancel reverts to the stored options.
        setValues(editorWindow.getMarkupType(true), editorWindow.getCharEncoding(true),
            editorWindow.getStripWhitespace(true), editorWindow.getUseNSDeclaration(true), 
            editorWindow.getUseNSPrefix(true), editorWindow.getNamespacePrefix(true), editorWindow.getSetClipboardFormat(true));
    }

    void helpButtonClicked() // callback for Help button
    {
        // Opens help under the "MathMLExportOption" key, with the owner's editor panel and this
        // dialog as arguments. No reference to the frame is kept.
        new HelpFrame(editorWindow.getEditorPanel(), this, "MathMLExportOption");
    }
    
    final void renewFocus()
    {
        // Lets callers put focus back on the markup-type choice.
        firstFocusable.requestFocus();
    }
}
