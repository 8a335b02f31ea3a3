/*
 * Provides the common modal options dialog behind the wizard dialogs: OK, Apply, Cancel and Help
 * buttons, plus the steps for loading, validating, applying and undoing values. The constructor
 * calls the subclass hooks in a fixed order (initUI, setDefaults, then saveState) before packing.
 * OK and Apply run validateTextInput and then apply, which pushes values into the publisher's
 * options through getFields and takes a new snapshot. Cancel or closing the window hides the
 * dialog and restores that snapshot.
 */
package welmefen.wizard;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.constants.UIConstants;
import welmefen.util.AlertBox;
import welmefen.util.FixedSizeButton;

public abstract class OptionsDialog extends Dialog implements ActionListener, KeyListener {

		protected Publisher publisher;

		protected Frame parentFrame;

		protected Panel buttonPanel = new Panel();

		protected Button ok_button = new FixedSizeButton("OK");
		protected Button apply_button = new FixedSizeButton("Apply");
		protected Button cancel_button = new FixedSizeButton("Cancel");
		protected Button help_button = new FixedSizeButton("Help");

		protected boolean isValid = false;

		/**
		 * A subclass's validateTextInput sets this whenever it returns false, because the OK and
		 * Apply handlers call requestFocus on it.
		 */
		protected TextField invalidInput; // for invalid input

		/*
		 * constructor
		 */
		public OptionsDialog(Frame parent, Publisher pub) {
			super(parent, true);
			parentFrame = parent;
			publisher = pub;

			setBackground(UIConstants.BUTTON_PANEL_BACKGROUND);
			setFont(UIConstants.DIALOG_FONT);

			// initUI runs inside this super constructor, before the subclass's own field
			// initializers; a subclass field with an explicit initializer would be overwritten
			// after initUI assigns it.
			initUI();
			setDefaults();
			// Takes the first snapshot, so a Cancel before any Apply restores the defaults just
			// loaded.
			saveState();

			pack();

			setResizable(false);

			addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent ev) {
						// hide the dialog and restore old state
						cancelButtonClicked();
					}
				}
			);

			registerButtonListeners();
		}

		// abstract functions
		protected abstract void initUI();
		protected abstract boolean validateTextInput();
		protected abstract void setDefaults();
		protected abstract void saveState();
		protected abstract void restoreState();
		protected abstract void helpButtonClicked();
		public abstract void getFields(UIOptions uiop, ScannerOptions scanop);

		// protected funcs
		protected void apply() {
			ScannerOptions scanop = publisher.getScannerOptions();
			getFields(publisher.getUIOptions(), scanop);
			// Taking a new snapshot after applying means a later Cancel returns to the applied
			// values, not the ones the dialog opened with.
			saveState();
		}

		protected FileDialog openFileDialog(String title, int style) {
			FileDialog fd = new FileDialog(parentFrame, title, style);
			fd.setFile("");
			fd.setDirectory(PublisherFrame.basepath);
			return fd;
		}

		protected void setDefault(TextField tf, String key, String deflt) {
			String val = (String)(PublisherFrame.options.get(key));
			if (val == null) val = deflt;
			tf.setText(val);
		}

		protected void setDefault(Choice cc, String key, String deflt) {
			String val = (String)(PublisherFrame.options.get(key));
			if (val == null) val = deflt;
			cc.select(val);
		}

		/**
		 * The stored value is a list index; a missing key, or one that doesn't parse as an
		 * integer, keeps the given default index.
		 */
		protected void setDefault(Choice cc, String key, int deflt) {
			int val = deflt;
			String sval = (String)(PublisherFrame.options.get(key));
			if (sval != null) {
				try {
					val = Integer.parseInt(sval);
				} catch (Exception ex) {
					// ignore
				}
			}
			cc.select(val);
		}

		protected void setDefault(Checkbox chk, String key, String deflt) {
			String val = (String)(PublisherFrame.options.get(key));
			if (val == null) val = deflt;
			// Only the exact string false unchecks the box; any other stored value, including
			// False, checks it.
			if (val.equals("false")) chk.setState(false);
			else chk.setState(true);
		}

		protected void setDefault (FileDialog fd, String key) {
			String val = (String)(PublisherFrame.options.get(key));
			if (val!=null)
				fd.setDirectory(val);
		}

		protected void showAlert(String message) {
			String msg = "The input value for " + message + " is invalid, please check again.";
	        // Without a parent frame no alert appears, though validation still fails and focus
	        // still moves to the bad field.
	        if (parentFrame != null) {
				AlertBox box = new AlertBox(parentFrame, "Error", msg);
				box.show();
			}
		}

		protected void registerButtonListeners()
		{
			ok_button.addActionListener(this);
			apply_button.addActionListener(this);
			cancel_button.addActionListener(this);
			help_button.addActionListener(this);
			ok_button.addKeyListener(this);
			apply_button.addKeyListener(this);
			cancel_button.addKeyListener(this);
			help_button.addKeyListener(this);
		}

		/*
		 * public funcs
		 */
		public void actionPerformed(ActionEvent ae) {
			Object src = ae.getSource();
			if (src == ok_button) {
				okButtonClicked();
			} else if (src == help_button){
				helpButtonClicked();
			} else if (src == apply_button) {
				applyButtonClicked();
			} else if (src == cancel_button) {
				cancelButtonClicked();
			}
		}

		public void keyPressed(KeyEvent ke) {
			// Enter on a focused button acts like clicking it and goes to the same handlers as
			// actionPerformed.
			if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
				if (ke.getSource() == ok_button) {
					okButtonClicked();
				} else if (ke.getSource() == apply_button) {
					applyButtonClicked();
				} else if (ke.getSource() == cancel_button) {
					cancelButtonClicked();
				} else if ( ke.getSource() == help_button){
					helpButtonClicked();
				}
			}
		}

		public void keyReleased(KeyEvent ke) {}

		public void keyTyped(KeyEvent ke) {}

		protected void okButtonClicked() {
			isValid = validateTextInput();
			if (isValid) {
				apply();
				hide();
			} else {
				invalidInput.requestFocus();
			}
		}

		protected void cancelButtonClicked() {
			// Hides first, then puts back the last applied or loaded values so the next showing
			// starts from them.
			hide();
			restoreState();
		}

		protected void applyButtonClicked() {
			isValid = validateTextInput();
			if (isValid) {
				apply();
				// Apply stays disabled until a subclass listener sees another edit, and focus
				// moves to OK.
				apply_button.setEnabled(false);
				ok_button.requestFocus();
			} else {
				invalidInput.requestFocus();
			}
		}

		public void disableApplyButton() {
			apply_button.setEnabled(false);
		}

	}
