/*
 * Builds an AWT options dialog for error output, the namespace header declaration, symbol export
 * and WebTeX translation, and copies its controls into UIOptions and ScannerOptions in getFields.
 * initUI lays out three setting panels and the inherited button panel, then registers this object
 * as text and item listener. setDefaults loads stored values, and itemStateChanged keeps the two
 * error checkboxes mutually exclusive and the namespace-dependent controls in step through
 * updateErrors and updateNamespace. saveState and restoreState copy the controls to and from the
 * last_* fields. The symbol export list drops its first item for namespace types 1 and 4, so its
 * indexes shift, and getFields offsets for that.
 */
package welmefen.wizard;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.FileDialog;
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
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpFrame;

/**
   Translation settings dialog box for publisher
 */
public class TranslationOptionsDialog extends OptionsDialog implements ItemListener, TextListener {
    // Controls
    private Checkbox cb_file_errors;
    TextField t_error_file;
    private Button b_browse_error;
    private Checkbox cb_HTML_errors;
    private Label l_prefix;
    private Choice c_use_namespace;
    private TextField t_prefix;
    private Choice c_unicode_export;
    TextField t_webtex_macro;
    private Checkbox cb_translate;

    // File dialogs
    FileDialog fd_errorfile;
    FileDialog fd_macrofile;

    // State storage
    boolean last_file_errors;
    boolean last_HTML_errors;
    boolean last_domathml;
    String last_error_file;
    /**
     * Besides restoreState, updateNamespace writes this into t_prefix for every type except 0 and
     * 3, so before the first saveState it still holds null.
     */
    String last_prefix;
    String last_webtex_macro;
    /**
     * Kept as a label rather than an index because the export list gains and loses its first item
     * as the namespace changes.
     */
    String last_unicode_export;
    /**
     * An index is enough here because the namespace item list never changes after initUI.
     */
    int last_use_namespace;
    
    public TranslationOptionsDialog(Frame parent, Publisher pub) {
	super(parent, pub);

	setTitle("Translation Options");
    }

    protected void initUI() {
	setLayout(new GridBagLayout());
	// One constraints object is reused for every add, so each setting carries over to later adds
	// until reassigned; the order of the assignments below decides each control's layout.
	GridBagConstraints gbc = new GridBagConstraints();

	// Error output
	Panel errorPanel = new Panel();
	errorPanel.setLayout(new GridBagLayout());
	errorPanel.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
	gbc.insets = new Insets(6, 4, 3, 4);

	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.anchor = GridBagConstraints.WEST;
	cb_HTML_errors = new Checkbox("Send error output to HTML");
	errorPanel.add(cb_HTML_errors, gbc);

	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.gridwidth = 1;
	gbc.anchor = GridBagConstraints.WEST;
	cb_file_errors = new Checkbox("Send error output to file:");
	errorPanel.add(cb_file_errors, gbc);
	
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridwidth = 2;
	t_error_file = new TextField(35);
	errorPanel.add(t_error_file, gbc);

	gbc.gridwidth = GridBagConstraints.REMAINDER;
	b_browse_error = new FixedSizeButton("Browse...");
	errorPanel.add(b_browse_error, gbc);
	// fd_errorfile is only assigned near the end of initUI; the listener reads the field when
	// clicked, so it gets the dialog created there.
	b_browse_error.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { PublisherFrame.browseFile(fd_errorfile, t_error_file); }});

	// Thin Panel
	Panel thin_panel = new Panel();
	thin_panel.setLayout(new GridBagLayout());
	thin_panel.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);

	// Namespace
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridwidth = 1;
	c_use_namespace = new Choice();
	thin_panel.add(c_use_namespace, gbc);
	// getNamespaceType maps these labels by lowercase prefix to types 0 to 4, and
	// validateTextInput treats any index above 0 as needing a prefix, so labels and order both
	// matter.
	c_use_namespace.addItem("No namespace prefix");
	c_use_namespace.addItem("Firefox namespace declaration");
	c_use_namespace.addItem("MathPlayer namespace declaration");
	c_use_namespace.addItem("Techexplorer namespace declaration");
	c_use_namespace.addItem("Math Stylesheet namespace declaration");

	gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	l_prefix = new Label("Use namespace prefix:", Label.RIGHT);
	thin_panel.add(l_prefix, gbc);
	
	gbc.weightx = 0.0;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.fill = GridBagConstraints.NONE;
	t_prefix = new TextField(3);
	thin_panel.add(t_prefix, gbc);

	// Unicode Export
	Container unicodePanel = new Panel();
	Label unicodeLabel = new Label("Export symbols as:");
	unicodePanel.setLayout(new GridBagLayout());
	gbc.insets = new Insets( 0, 0, 0, 0);
	gbc.weightx = 0.0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridwidth = 1;
	unicodePanel.add(unicodeLabel, gbc);

	gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	c_unicode_export = new Choice();
	// getFields assumes these three items in this order, and updateNamespace compares the first
	// label literally.
	c_unicode_export.addItem("MathML entity names");
	c_unicode_export.addItem("Numerical references");
	c_unicode_export.addItem("Unicode characters");
	unicodePanel.add(c_unicode_export, gbc);

	gbc.insets = new Insets( 6, 4, 3, 4);
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridwidth = 1;
	thin_panel.add(unicodePanel, gbc);

	// WebTeX Panel
	Panel webtexPanel = new Panel();
	webtexPanel.setLayout(new GridBagLayout());
	webtexPanel.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
	gbc.weightx = 0.0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.anchor = GridBagConstraints.WEST;
	cb_translate = new Checkbox("Translate WebTeX to MathML in applets");
	webtexPanel.add(cb_translate, gbc);

	gbc.gridwidth = 1;
	Label webtex_label = new Label("Local macro file for WebTeX:");
	webtexPanel.add(webtex_label, gbc);

	gbc.gridwidth = 2;
	t_webtex_macro = new TextField(35);
	webtexPanel.add(t_webtex_macro, gbc);

	gbc.gridwidth = GridBagConstraints.REMAINDER;
	Button b_browse_macro = new FixedSizeButton("Browse...");
	webtexPanel.add(b_browse_macro, gbc);
	b_browse_macro.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { PublisherFrame.browseFile(fd_macrofile, t_webtex_macro); }});

	// Buttons
	buttonPanel.setLayout(new GridBagLayout());
	buttonPanel.setBackground(UIConstants.BUTTON_PANEL_BACKGROUND);
	gbc.insets = new Insets( 3, 4, 3, 2 );
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.gridwidth = 1;
	gbc.anchor = GridBagConstraints.CENTER;
	buttonPanel.add(ok_button, gbc);
	gbc.insets = new Insets( 3, 2, 3, 2 );
	buttonPanel.add(apply_button, gbc);
	buttonPanel.add(cancel_button, gbc);
	gbc.insets = new Insets( 3, 2, 3, 4 );
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	buttonPanel.add(help_button, gbc);

	// add panels to main dialog
	gbc.insets = new Insets( 0, 2, 2, 2 );
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	add(errorPanel, gbc);
	add(thin_panel, gbc);
	add(webtexPanel, gbc);
	gbc.insets = new Insets( 2, 2, 2, 2 );
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	add(buttonPanel, gbc);

	// file dialogs
	fd_errorfile = openFileDialog("Save Errors in...", FileDialog.SAVE);
	fd_macrofile = openFileDialog("Select Local Macro file:", FileDialog.LOAD);

	// listening
	t_error_file.addTextListener(this);
	t_prefix.addTextListener(this);
	t_webtex_macro.addTextListener(this);
	cb_file_errors.addItemListener(this);
	cb_HTML_errors.addItemListener(this);
	c_use_namespace.addItemListener(this);
	c_unicode_export.addItemListener(this);
	cb_translate.addItemListener(this);
    }
    
    protected void setDefaults() {
	setDefault(t_error_file, "errors", "");
	setDefault(cb_HTML_errors, "htmlerrors", "true");
	// Runs right after the HTML checkbox is loaded, so the file checkbox, file field and browse
	// button match it.
	updateErrors();
	// Default 2 selects the MathPlayer declaration.
	setDefault(c_use_namespace, "namespace", 2);
	// The saved unicode value indexes the full item list, before updateNamespace shortens it.
	setDefault(c_unicode_export, "unicode", 0);
	updateNamespace();
	// Loaded after updateNamespace, so the stored prefix replaces whatever that call wrote,
	// including "mml:" for Techexplorer, although the field stays disabled then.
	setDefault(t_prefix, "prefix", "m:");
	setDefault(cb_translate, "domathml", "true");
	setDefault(t_webtex_macro, "lmacro", "");
    }

    public void getFields(UIOptions uioptions, ScannerOptions scanneroptions) {
	// Error output
	scanneroptions.setHtmlErrors(cb_HTML_errors.getState()); 
	// With HTML output chosen or no file name given, errorfile is null, so a file name is never
	// passed along together with HTML error output.
	if (cb_HTML_errors.getState() || 
	    t_error_file.getText() == null ||
	    t_error_file.getText().length() <= 0) {
	    uioptions.errorfile = null;
	} else {
	    uioptions.errorfile = t_error_file.getText();
	}
	// Header declaration
	int useSet = getNamespaceType(c_use_namespace.getSelectedItem());
	scanneroptions.setHeaderDeclaration(useSet);
	// Type 0 clears the prefix so no prefix is sent without a declaration.
	if (useSet != 0) {
	    scanneroptions.setPrefix(t_prefix.getText());
	} else {
	    scanneroptions.setPrefix("");
	}
	// Unicode Export: 0 entity names, 1 numerical references, 2 Unicode characters, also when
	// entity names are not offered
	scanneroptions.setUnicode(c_unicode_export.getSelectedIndex() + 3 - c_unicode_export.getItemCount());
	// Translate mathml?
	scanneroptions.setDoMathML(cb_translate.getState());
	// Local macro file?
	if (t_webtex_macro.getText() != null) {
	    if (t_webtex_macro.getText().length() > 0) {
		uioptions.macrofile = t_webtex_macro.getText();
	    } else {
		uioptions.macrofile = null;
	    }
	}
    }

    /**
       Called when a text event occurs
    */
    public void textValueChanged(TextEvent e) {
	apply_button.setEnabled(true);
    }

    /**
       Called when an item event occurs
    */
    public void itemStateChanged(ItemEvent e) {
	Object source = e.getSource();
	if (source == c_use_namespace) {
	    updateNamespace();
	} else if (source == cb_file_errors || source == cb_HTML_errors) { // Error output
	    if (source == cb_file_errors) {
		// Unchecking either box is undone at once, so the pair acts like radio buttons; the early
		// return leaves apply_button as it was, since nothing changed.
		if (!cb_file_errors.getState()) { // can't turn off - check other
		    cb_file_errors.setState(true);
		    return;
		} else cb_HTML_errors.setState(false);
	    } else {
		if (!cb_HTML_errors.getState()) {
		    cb_HTML_errors.setState(true);
		    return;
		} else cb_file_errors.setState(false);
	    }
	    // Called after either box changes, so the file field and browse button follow the new
	    // choice.
	    updateErrors();
	}
	apply_button.setEnabled(true);
    }

    /**
       Updates namespace stuff
    */
    private void updateNamespace() {
	int useSet = getNamespaceType(c_use_namespace.getSelectedItem());
	if (useSet != 0) {
	    l_prefix.setEnabled(true);
	    // Techexplorer (3) forces "mml:" and locks the field; the other types put back
	    // last_prefix, so a prefix typed since the last saveState is replaced when the namespace
	    // changes.
	    if (useSet == 3) {
		t_prefix.setText("mml:");
		t_prefix.setEnabled(false);
	    } else {
		t_prefix.setText(last_prefix);
		t_prefix.setEnabled(true);
	    }
	} else {
	    l_prefix.setEnabled(false);
	    t_prefix.setEnabled(false);
	}
	// Firefox (1) and Math Stylesheet (4) offer no entity-name export. The checks on item 0 keep
	// the remove and insert from repeating.
	if (useSet == 4 || useSet == 1) {
	    if (c_unicode_export.getItem(0).equals("MathML entity names")) 
		c_unicode_export.remove("MathML entity names");
	} else {
	    if (!c_unicode_export.getItem(0).equals("MathML entity names")) {
		// The current label is kept and reselected because inserting at 0 moves every item down by
		// one; for example, "Unicode characters" goes from index 1 to 2.
		String selected = c_unicode_export.getSelectedItem();
		c_unicode_export.insert("MathML entity names", 0);
		c_unicode_export.select(selected);
	    }
	}
    }

    /**
       Updates error fields
     */
    private void updateErrors() {
	// The HTML checkbox decides: the file checkbox is set to its opposite, and the file field and
	// browse button are enabled only when file output is chosen.
	if (cb_HTML_errors.getState()) {
	    t_error_file.setEnabled(false);
	    b_browse_error.setEnabled(false);
	    cb_file_errors.setState(false);
	} else {
	    t_error_file.setEnabled(true);
	    b_browse_error.setEnabled(true);
	    cb_file_errors.setState(true);
	}
    }
    
    /**
       Saves current state
     */
    protected void saveState() {
	// Snapshot for restoreState; it covers every control the dialog reads in getFields.
	last_file_errors = cb_file_errors.getState();
	last_error_file = t_error_file.getText();
	last_HTML_errors = cb_HTML_errors.getState();
	last_use_namespace = c_use_namespace.getSelectedIndex();
	last_prefix = t_prefix.getText();
	last_unicode_export = c_unicode_export.getSelectedItem();
	last_webtex_macro = t_webtex_macro.getText();
	last_domathml = cb_translate.getState();
    }

    /**
       Restores previous state
     */
    protected void restoreState() {
	cb_file_errors.setState(last_file_errors);
	t_error_file.setText(last_error_file);
	cb_HTML_errors.setState(last_HTML_errors);
	c_use_namespace.select(last_use_namespace);
	t_prefix.setText(last_prefix);
	t_webtex_macro.setText(last_webtex_macro);
	cb_translate.setState(last_domathml);
	// updateErrors then sets cb_file_errors from the HTML checkbox, overriding the value restored
	// from last_file_errors.
	updateErrors();
	// Resets t_prefix from last_prefix, or to "mml:" for Techexplorer, and rebuilds the export
	// list before the label is selected in it.
	updateNamespace();
	// This selects by label, in the item list of the restored namespace.
	c_unicode_export.select(last_unicode_export);
    }
    
    /**
       Called when help button is clicked
    */
    protected void helpButtonClicked() {
	// Opens help under the "PublisherTranslationOptions" topic with a null first argument.
	new HelpFrame(null, this, "PublisherTranslationOptions");
    }

    /**
       Checks text inputs, returning false if invalid
     */
    protected boolean validateTextInput() {
	// Namespace
	String prefix = t_prefix.getText();
	// The prefix is checked first, so when both inputs are invalid only the prefix is reported and
	// focused.
	if (c_use_namespace.getSelectedIndex() > 0 && prefix.length() == 0) {
	    t_prefix.selectAll();
	    invalidInput = t_prefix;
	    showAlert("namespace prefix");
	    return false;
	}
	// Error output
	else if (!cb_HTML_errors.getState() &&
		 (t_error_file.getText() == null || 
		  t_error_file.getText().length() == 0)) {
	    // When file output is chosen, an empty file name is rejected, and the field is selected
	    // for the user to edit.
	    t_error_file.selectAll();
	    invalidInput = t_error_file;
	    showAlert("error output filename");
	    return false;
	}
	return true;
    }

    /**
       Returns the namespace type of the given choice label
    */
    private int getNamespaceType(String selected) {
	// Matching is by lowercase prefix, and a label matching no branch returns 0, the same as no
	// namespace, which getFields and updateNamespace then treat as no prefix.
	String selStr = selected.toLowerCase();
	int ret = 0;
	if (selStr.startsWith("no namespace")) {
	    ret = 0;
	} else if (selStr.startsWith("mozilla") || selStr.startsWith("firefox")) {
	    ret = 1;
	} else if (selStr.startsWith("mathplayer")) {
	    ret = 2;
	} else if (selStr.startsWith("techexplorer")) {
	    ret = 3;
	} else if (selStr.startsWith("math stylesheet")) {
	    ret = 4;
	}
	return ret;
    }
}
