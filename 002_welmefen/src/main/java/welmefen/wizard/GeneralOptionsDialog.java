/*
 * Shows a modal dialog for base font size, background and foreground colors, dimension padding and
 * vertical alignment. The shared OptionsDialog flow builds the widgets in initUI, fills them from
 * PublisherFrame.options in setDefaults and snapshots them with saveState, and any edit re-enables
 * Apply. When OK or Apply passes validateTextInput, getFields turns the widget values into
 * ScannerOptions settings and stores the padding label in UIOptions. Cancel puts the last snapshot
 * back through restoreState.
 */
package welmefen.wizard;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import welmefen.constants.ColorDictionary;
import welmefen.constants.UIConstants;
import welmefen.util.HelpFrame;

public class GeneralOptionsDialog extends OptionsDialog implements ItemListener, TextListener {

	TextField t_fontsize;
	TextField t_bgcolor;
	TextField t_fgcolor;
	Choice c_padsize;
	Choice c_valign;
	// old values
	String last_fontsize;
	String last_bgcolor;
	String last_fgcolor;
	String last_padsize;
	String last_valign;

	/*
	 * constructor
	 */
	public GeneralOptionsDialog(Frame parent, Publisher pub) {
		super(parent, pub);
		setTitle("Appearance Options");
	}

	/*
	 * protected funcs
	 */
	protected void initUI() {
		setLayout(new GridBagLayout());
		GridBagConstraints gb = new GridBagConstraints();
		Panel mainPanel = new Panel();
		mainPanel.setLayout(new GridBagLayout());
		mainPanel.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);


		gb.insets = new Insets(6, 4, 4, 4);
		gb.weightx = 1.0;
		gb.weighty = 1.0;
		gb.gridwidth = 1;
		gb.anchor = GridBagConstraints.WEST;
		mainPanel.add(new Label("Base font size:"), gb);
		gb.weightx = 0.0;
		gb.weighty = 0.0;
		t_fontsize = new TextField(3);
		mainPanel.add(t_fontsize, gb);
		mainPanel.add(new Label("Background color:"), gb);
		// REMAINDER ends the grid row here, so the fields sit as two label and field pairs per
		// row; gridwidth goes back to 1 right after for the next row's first cell.
		gb.gridwidth = GridBagConstraints.REMAINDER;
		t_bgcolor = new TextField(6);
		mainPanel.add(t_bgcolor, gb);
		gb.gridwidth = 1;
		mainPanel.add(new Label("Pad dimensions by:"), gb);
		c_padsize = new Choice();
		c_padsize.addItem("None");
		c_padsize.addItem("1%");
		c_padsize.addItem("5%");
		c_padsize.addItem("10%");
		c_padsize.addItem("15%");
		c_padsize.addItem("20%");
		c_padsize.addItem("25%");
		mainPanel.add(c_padsize, gb);
		mainPanel.add(new Label("Foreground color:"), gb);
		gb.gridwidth = GridBagConstraints.REMAINDER;
		t_fgcolor = new TextField(6);
		mainPanel.add(t_fgcolor, gb);
		gb.gridwidth = 1;
		mainPanel.add(new Label("Vertical alignment:"), gb);
		c_valign = new Choice();
		c_valign.addItem("baseline on centerline of bounding box ");
		c_valign.addItem("use true bounding box");
		// Only the alignment choice stretches across the rest of its row; fill goes back to NONE
		// afterwards so the button panel cells below don't inherit it.
		gb.fill = GridBagConstraints.HORIZONTAL;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(c_valign, gb);
		gb.fill = GridBagConstraints.NONE;

		buttonPanel.setLayout(new GridBagLayout());
		buttonPanel.setBackground(UIConstants.BUTTON_PANEL_BACKGROUND);
		gb.insets = new Insets(3, 4, 3, 2);
		gb.weightx = 0.0;
		gb.weighty = 0.0;
		gb.gridwidth = 1;
		gb.anchor = GridBagConstraints.CENTER;
		buttonPanel.add(ok_button, gb);
		gb.insets = new Insets(3, 2, 3, 2);
		buttonPanel.add(apply_button, gb);
		buttonPanel.add(cancel_button, gb);
		gb.anchor = GridBagConstraints.EAST;
		gb.weightx = 1.0;
		gb.weighty = 1.0;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		gb.insets = new Insets(3, 2, 3, 4);
		buttonPanel.add(help_button, gb);

		gb.insets = new Insets(0, 2, 2, 2);
		gb.weightx = 1.0;
		gb.weighty = 1.0;
		gb.anchor = GridBagConstraints.CENTER;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		add(mainPanel, gb);

		gb.weightx = 0.0;
		gb.weighty = 0.0;
		gb.fill = GridBagConstraints.HORIZONTAL;
		add(buttonPanel, gb);

		// Listeners are attached last, once every field exists; each change only re-enables Apply
		// and does not touch the scanner options.
		t_fontsize.addTextListener(this);
		t_bgcolor.addTextListener(this);
		t_fgcolor.addTextListener(this);
		c_padsize.addItemListener(this);
		c_valign.addItemListener(this);
	}

	public void itemStateChanged(ItemEvent e) {
		apply_button.setEnabled(true);
	}

	public void textValueChanged(TextEvent e) {
		apply_button.setEnabled(true);
	}

	protected void setDefaults() {
		setDefault(t_fontsize, "size", "18");
		setDefault(t_bgcolor, "bg", "white");
		setDefault(t_fgcolor, "fg", "black");
		setDefault(c_padsize, "padsize", "None");
		// The stored alignment is matched by prefix, so any value starting with baseline picks the
		// first item and anything else picks the true bounding box.
		String oldValue = (String)(PublisherFrame.options.get("valign"));
		if (oldValue == null) oldValue = "baseline";
		if (oldValue.startsWith("baseline")) c_valign.select(0);
		else c_valign.select(1);
	}

	public void getFields(UIOptions uiop, ScannerOptions scanop) {
		// Relies on validateTextInput having accepted the text first; a non-integer size would
		// throw NumberFormatException here.
		scanop.setPointSize(Integer.parseInt(t_fontsize.getText()));//save latest values
		scanop.setBackground(t_bgcolor.getText());//save latest values
		scanop.setForeground(t_fgcolor.getText());//save latest values
		// Padding comes from the item's position in the list, not from its label, so reordering
		// the items in initUI changes the scale.
		float padSize = c_padsize.getSelectedIndex();
		if (padSize < 2) {
			// "None" and "1%" map directly to 0% and 1% padding
			scanop.setXScale(1.f + padSize/100.f);
			scanop.setYScale(1.f + padSize/100.f);
		} else { //2-6 step by 5% each.
			// For example, index 3 (10%) gives 1 + 2 * 0.05 = 1.10, and index 6 (25%) gives 1.25.
			scanop.setXScale(1. + (padSize-1.f)*0.05);
			scanop.setYScale(1. + (padSize-1.f)*0.05);
		}
		// The label text, not the computed scale, goes to UIOptions.
		uiop.padsize = c_padsize.getSelectedItem();
		String valignString = c_valign.getSelectedItem();
		// The first item becomes baseline and the second becomes top; an item matching neither
		// prefix leaves the scanner's alignment unchanged.
		if (valignString.startsWith("baseline"))
			scanop.setValign("baseline");
		else if (valignString.startsWith("use true"))
			scanop.setValign("top");
	}

	protected void saveState() {
		last_fontsize = t_fontsize.getText();
		last_bgcolor = t_bgcolor.getText();
		last_fgcolor = t_fgcolor.getText();
		last_padsize = c_padsize.getSelectedItem();
		last_valign = c_valign.getSelectedItem();
	}

	protected void restoreState() {
		t_fontsize.setText(last_fontsize);
		t_bgcolor.setText(last_bgcolor);
		t_fgcolor.setText(last_fgcolor);
		// Choices are restored by label, so the saved strings must still match an item exactly.
		c_padsize.select(last_padsize);
		c_valign.select(last_valign);
	}

	protected void helpButtonClicked() {
		new HelpFrame(null, this, "PublisherGeneralOptions");
	}

	protected boolean validateTextInput() {
		// Fields are checked in order and only the first bad one is reported; it is selected and
		// stored in invalidInput so the caller can give it focus.
		String fontsize = t_fontsize.getText();
		try {
			Integer.parseInt(fontsize);
		} catch (NumberFormatException nfe) {
			t_fontsize.selectAll();
			invalidInput = t_fontsize;
			showAlert("font size");
			return false;
		}
		// Color names are lowercased before lookup, so White and WHITE are looked up as white; a
		// null result is treated as an invalid color.
		if (ColorDictionary.resolveColor(t_bgcolor.getText().toLowerCase()) == null) {
			t_bgcolor.selectAll();
			invalidInput = t_bgcolor;
			showAlert("background color");
			return false;
		}
		if (ColorDictionary.resolveColor(t_fgcolor.getText().toLowerCase()) == null) {
			t_fgcolor.selectAll();
			invalidInput = t_fgcolor;
			showAlert("foreground color");
			return false;
		}
		return true;
	}
}
