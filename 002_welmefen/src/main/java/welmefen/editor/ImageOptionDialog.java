/*
 * Edits the owner's image export settings: image type (PNG, JPEG or GIF), base name and whether
 * screen magnification is kept. The owner, Frame or Dialog, is cast to EditImageExporter, which
 * supplies colours, the current values (flag false) and the defaults (flag true), and receives the
 * result through setImageOptions. OK stores the fields and hides the dialog, Cancel and closing
 * the window reload the stored values and hide it, and Restore Defaults only refills the fields.
 * Pressing Enter on a focused button acts like clicking it.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpFrame;

public class ImageOptionDialog
    extends Dialog
    implements ActionListener {
  private Panel choices = new Panel();
  private Label image_type_label = new Label("Type of image:      ");
  private Choice image_type_choice = new Choice();
  private Label image_base_label = new Label("Image base name:    ");
  private TextField image_base_field = new TextField(20);
  private Checkbox preserve_screen_checkbox = new Checkbox(
      "  Preserve screen magnification");
  private Panel button_panel = new Panel();
  private Button ok = new FixedSizeButton("OK");
  private Button cancel = new FixedSizeButton("Cancel");
  private Button defaults = new FixedSizeButton("Restore Defaults");
  private Button help = new FixedSizeButton("Help");

  private EditImageExporter editorWindow;
  /**
   * Gets focus each time the window is activated, through renewFocus.
   */
  private Component firstFocusable = image_type_choice;

  // For use when parent is a Frame

  public ImageOptionDialog(Frame owner) {
    super(owner, "Image Export Preferences");
    // An owner that is not an EditImageExporter throws ClassCastException here, before any UI is
    // built.
    editorWindow = (EditImageExporter) owner;
    initUI();
  }

  // For use when parent is a Dialog

  public ImageOptionDialog(Dialog owner) {
    super(owner, "Image Export Preferences");
    editorWindow = (EditImageExporter) owner;
    initUI();
  }

  private void initUI() {
    setBackground(editorWindow.getSchemeColor());
    setFont(UIConstants.DIALOG_FONT);

    choices.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(3, 3, 3, 3);
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.WEST;
    // RELATIVE on the label and REMAINDER on its component make each setting a two-column row;
    // only the first row carries weight 1, so it takes any spare space.
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(image_type_label, c);
    image_type_choice.addItem("PNG");
    image_type_choice.addItem("JPEG");
    image_type_choice.addItem("GIF");
    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(image_type_choice, c);
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(image_base_label, c);
    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(image_base_field, c);
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    // The checkbox has REMAINDER alone and spans a whole row.
    choices.add(preserve_screen_checkbox, c);

    button_panel.setBackground(editorWindow.getSchemeColorDark());
    button_panel.setLayout(new GridBagLayout());
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    button_panel.add(ok, c);
    button_panel.add(cancel, c);
    button_panel.add(defaults, c);
    // OK, Cancel and Restore Defaults sit side by side; Help ends the row with weight 1 and an
    // east anchor, which pushes it to the right edge.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.EAST;
    c.weightx = 1.0;
    c.weighty = 1.0;
    button_panel.add(help, c);
    ok.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
          okButtonClicked();
        }
      }
    }
    );
    cancel.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
          cancelButtonClicked();
        }
      }
    }
    );
    defaults.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
          defaultsButtonClicked();
        }
      }
    }
    );
    help.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
          helpButtonClicked();
        }
      }
    }
    );
    ok.addActionListener(this);
    cancel.addActionListener(this);
    defaults.addActionListener(this);
    help.addActionListener(this);

    // c still has gridwidth REMAINDER from the Help button, so the option panel and button panel
    // stack on separate rows, both stretched horizontally.
    setLayout(new GridBagLayout());
    c.insets = new Insets(0, 0, 0, 0);
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(choices, c);
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.WEST;
    add(button_panel, c);
    // pack sizes the dialog to its components before resizing is locked.
    pack();
    setResizable(false);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        cancelButtonClicked();
      }

      public void windowActivated(WindowEvent e) {
        renewFocus();
      }
    }
    );

    // set the settings

    setValues(editorWindow.getImageType(false),
              editorWindow.getImageBase(false),
              editorWindow.getScreenPreserved(false));
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == ok) {
      okButtonClicked();
    }
    else if (e.getSource() == cancel) {
      cancelButtonClicked();
    }
    else if (e.getSource() == help) {
      helpButtonClicked();
    }
    else if (e.getSource() == defaults) {
      defaultsButtonClicked();
    }
  }

  /**
   * The indexes must follow the addItem order in initUI: "PNG" is 0, "JPEG" 1, and any other
   * string, "GIF" included, selects 2; a null type throws.
   */
  private void setValues(String type, String base, boolean preserve) {
    if (type.equals("PNG")) {
      image_type_choice.select(0);
    }
    else if (type.equals("JPEG")) {
      image_type_choice.select(1);
    }
    else {
      image_type_choice.select(2);
    }
    image_base_field.setText(base);
    preserve_screen_checkbox.setState(preserve);
  }

  /**
   * Passes the selected item, which is one of the three choice strings, and the base name exactly
   * as typed.
   */
  void okButtonClicked() {
    String type = image_type_choice.getSelectedItem();
    String base = image_base_field.getText();
    boolean preserve = preserve_screen_checkbox.getState();

    editorWindow.setImageOptions(type, base, preserve);

    this.hide();
  }

  /**
   * Reloading the stored values discards edits, so the next showing starts from what was saved.
   */
  void cancelButtonClicked() {
    setValues(editorWindow.getImageType(false),
              editorWindow.getImageBase(false),
              editorWindow.getScreenPreserved(false));

    this.hide();
  }

  /**
   * Only the fields change; the defaults are stored only if OK is pressed afterwards.
   */
  void defaultsButtonClicked() {
    setValues(editorWindow.getImageType(true),
              editorWindow.getImageBase(true),
              editorWindow.getScreenPreserved(true));
  }

  /**
   * Opens a new help window on each press, keyed by "ImageOption".
   */
  void helpButtonClicked() {
    new HelpFrame(editorWindow.getEditorPanel(), this, "ImageOption");
  }

  final void renewFocus() {
    firstFocusable.requestFocus();
  }
}
