/*
 * Shows a modal dialog for the directory where images are saved and the base filename given to
 * them, built on the shared OptionsDialog flow. A Browse button passes the directory file dialog
 * and the directory field to PublisherFrame.browseDirectory, and typing in either field enables
 * Apply. getFields copies only non-empty fields into ScannerOptions. validateTextInput accepts any
 * text, so OK and Apply never stop on bad input here.
 */
package welmefen.wizard;

import java.awt.Button;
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
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpFrame;

public class ImageOptionsDialog extends OptionsDialog implements TextListener {

	TextField t_image_dir;
	private TextField t_basename;

	/**
	 * Created at the end of initUI and reused for every Browse click.
	 */
	FileDialog fd_dir;
	// old values
	private String last_image_dir;
	private String last_basename;

	/*
	 * constructor
	 */
	public ImageOptionsDialog(Frame parent, Publisher pub) {
		super(parent, pub);
		setTitle("Image Options");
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

		gb.insets = new Insets(6, 4, 3, 4);
		gb.weightx = 1.0;
		gb.weighty = 1.0;
		gb.gridwidth = 1;
		gb.anchor = GridBagConstraints.WEST;
		mainPanel.add(new Label("Save images in directory:"), gb);
		gb.weightx = 1.0;
		gb.weighty = 1.0;
		gb.anchor = GridBagConstraints.WEST;
		t_image_dir = new TextField(30);
		mainPanel.add(t_image_dir, gb);
		gb.gridwidth = GridBagConstraints.REMAINDER;
		Button browseButton = new FixedSizeButton("Browse...");
		mainPanel.add(browseButton, gb);
		// fd_dir is read when the button is clicked, not now, so assigning it later in initUI is
		// enough.
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				PublisherFrame.browseDirectory(fd_dir, t_image_dir);
			}
		});
		gb.gridwidth = 1;
		gb.insets = new Insets(3, 4, 6, 4);
		gb.anchor = GridBagConstraints.WEST;
		mainPanel.add(new Label("Base filename for images:"), gb);
		gb.gridwidth = GridBagConstraints.REMAINDER;
		gb.anchor = GridBagConstraints.WEST;
		// Only the filename field stretches to the end of its row; fill is reset to NONE so the
		// button panel cells don't stretch.
		gb.fill = GridBagConstraints.HORIZONTAL;
		t_basename = new TextField(30);
		mainPanel.add(t_basename, gb);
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
		gb.insets = new Insets(3, 2, 3, 4);
		gb.weightx = 1.0;
		gb.weighty = 1.0;
		gb.anchor = GridBagConstraints.EAST;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		buttonPanel.add(help_button, gb);

		gb.insets = new Insets(0, 2, 2, 2);
		gb.anchor = GridBagConstraints.WEST;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		gb.fill = GridBagConstraints.HORIZONTAL;
		gb.weightx = 0.0;
		gb.weighty = 0.0;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		add(mainPanel, gb);

		gb.weightx = 1.0;
		gb.weighty = 1.0;
		add(buttonPanel, gb);

		// The file dialog opens in PublisherFrame.basepath with no file preselected, as set up by
		// openFileDialog.
		fd_dir = openFileDialog("Select directory:", FileDialog.LOAD);

		t_image_dir.addTextListener(this);
		t_basename.addTextListener(this);
	}

	public void textValueChanged(TextEvent e) {
		apply_button.setEnabled(true);
	}

	protected void setDefaults() {
		// Both fields fall back to an empty string when the key is missing from
		// PublisherFrame.options.
		setDefault(t_image_dir, "usersimgdir", "");
		setDefault(t_basename, "imgname", "");
	}

	public void getFields(UIOptions uiop, ScannerOptions scanop) {
		// An empty field leaves the scanner's current directory or basename as it was, so clearing
		// a field and pressing OK does not reset that value.
		if (t_image_dir.getText() != null && t_image_dir.getText().length() > 0) {
			scanop.setUserImgDir(t_image_dir.getText());
		}
		if (t_basename.getText() != null && t_basename.getText().length() > 0) {
			scanop.setUserImgBase(t_basename.getText());
		}
	}

	protected void saveState() {
		last_image_dir = t_image_dir.getText();
		last_basename = t_basename.getText();
	}

	protected void restoreState() {
		t_image_dir.setText(last_image_dir);
		t_basename.setText(last_basename);
	}

	protected void helpButtonClicked() {
		new HelpFrame(null, this, "PublisherImageOptions");
	}

	/**
	 * No input is rejected, so this dialog never needs invalidInput.
	 */
	protected boolean validateTextInput() {
		return true;
	}
}
