/*
 * Edits the owner's image tag export settings: image width, image height and image directory URL,
 * all kept as text. The owner, Frame or Dialog, is cast to EditImageExporter, which supplies
 * colours, the current values (flag false) and the defaults (flag true), and takes the result
 * through setImageTagOptions. OK stores the fields and hides, Cancel or closing reloads the stored
 * values and hides, and Restore Defaults only refills the fields. Keyboard and window events go
 * through small static nested listener classes that each hold the dialog and call its
 * package-private handlers.
 */
package welmefen.editor;

import java.awt.Button;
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

public class ImageTagOptionDialog
    extends Dialog
    implements ActionListener {
  private Panel choices = new Panel();
  private Label image_width_label = new Label("Image width:  ");
  private TextField image_width_field = new TextField(8);
  private Label image_height_label = new Label("Image height:  ");
  private TextField image_height_field = new TextField(8);
  private Label image_url_label = new Label("Image directory URL:  ");
  private TextField image_url_field = new TextField(20);
  private Panel button_panel = new Panel();
  private Button ok = new FixedSizeButton("OK");
  private Button cancel = new FixedSizeButton("Cancel");
  private Button defaults = new FixedSizeButton("Restore Defaults");
  private Button help = new FixedSizeButton("Help");

  private EditImageExporter editorWindow;
  /**
   * The width field is focused whenever the window is activated, through CloseListener and
   * renewFocus.
   */
  private Component firstFocusable = image_width_field;

  // For use when parent is a Frame

  public ImageTagOptionDialog(Frame owner) {
    super(owner, "Image Tag Export Options");
    // An owner that is not an EditImageExporter throws ClassCastException here, before the UI is
    // built.
    editorWindow = (EditImageExporter) owner;
    initUI();
  }

  // For use when parent is a Dialog

  public ImageTagOptionDialog(Dialog owner) {
    super(owner, "Image Tag Export Options");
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
    // Each label gets RELATIVE and its field REMAINDER, giving three two-column rows; only the
    // width row has weight 1 and takes any spare space.
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(image_width_label, c);
    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(image_width_field, c);
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(image_height_label, c);
    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(image_height_field, c);
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(image_url_label, c);
    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(image_url_field, c);

    button_panel.setBackground(editorWindow.getSchemeColorDark());
    button_panel.setLayout(new GridBagLayout());
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    button_panel.add(ok, c);
    button_panel.add(cancel, c);
    button_panel.add(defaults, c);
    // Help closes the button row with weight 1 and an east anchor, pushing it to the right of OK,
    // Cancel and Restore Defaults.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.EAST;
    c.weightx = 1.0;
    c.weighty = 1.0;
    button_panel.add(help, c);
    // Enter on a focused button runs the same handler as clicking it.
    ok.addKeyListener(new OkKeyListener(this));
    cancel.addKeyListener(new CancelKeyListener(this));
    defaults.addKeyListener(new DefaultsKeyListener(this));
    help.addKeyListener(new HelpKeyListener(this));
    ok.addActionListener(this);
    cancel.addActionListener(this);
    defaults.addActionListener(this);
    help.addActionListener(this);

    // c keeps gridwidth REMAINDER from the Help button, so the two panels stack on separate rows,
    // stretched horizontally.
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
    pack();
    setResizable(false);
    // Closing the window counts as Cancel, and activation moves focus to the width field.
    addWindowListener(new CloseListener(this));

    // set the settings

    setValues(editorWindow.getImageWidth(false),
              editorWindow.getImageHeight(false),
              editorWindow.getImageURL(false));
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
   * Texts are set as given, with no parsing of width or height.
   */
  private void setValues(String width, String height, String url) {
    image_width_field.setText(width);
    image_height_field.setText(height);
    image_url_field.setText(url);
  }

  /**
   * Width and height go to the owner as typed, unparsed and possibly empty.
   */
  void okButtonClicked() {
    String width = image_width_field.getText();
    String height = image_height_field.getText();
    String url = image_url_field.getText();

    // make sure that last character in url is a "/" unless it's empty
    if (url.length() > 0 && !url.endsWith("/")) {
      url = new StringBuffer().append(url).append("/").toString();
    }

    editorWindow.setImageTagOptions(width, height, url);

    this.hide();
  }

  /**
   * Reloading the stored values throws away edits, so the next showing starts from them.
   */
  void cancelButtonClicked() {
    setValues(editorWindow.getImageWidth(false),
              editorWindow.getImageHeight(false),
              editorWindow.getImageURL(false));

    this.hide();
  }

  /**
   * Changes only the fields; OK must follow for the defaults to be stored.
   */
  void defaultsButtonClicked() {
    setValues(editorWindow.getImageWidth(true),
              editorWindow.getImageHeight(true),
              editorWindow.getImageURL(true));
  }

  /**
   * Each press opens a new help window keyed by "ImageTagOption".
   */
  void helpButtonClicked() {
    new HelpFrame(editorWindow.getEditorPanel(), this, "ImageTagOption");
  }

  final void renewFocus() {
   firstFocusable.requestFocus();
  }

  /**
   * Each key listener reacts only to Enter and ignores other keys; holding the dialog in a final
   * field lets these static classes call its package-private handlers.
   */
  static class OkKeyListener extends KeyAdapter {
    private final ImageTagOptionDialog dialog;

    OkKeyListener(ImageTagOptionDialog dialog) {
      this.dialog = dialog;
    }

    public void keyPressed(KeyEvent ke) {
      if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
        dialog.okButtonClicked();
      }
    }
  }

  static class CancelKeyListener extends KeyAdapter {
    private final ImageTagOptionDialog dialog;

    CancelKeyListener(ImageTagOptionDialog dialog) {
      this.dialog = dialog;
    }

    public void keyPressed(KeyEvent ke) {
      if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
        dialog.cancelButtonClicked();
      }
    }
  }

  static class DefaultsKeyListener extends KeyAdapter {
    private final ImageTagOptionDialog dialog;

    DefaultsKeyListener(ImageTagOptionDialog dialog) {
      this.dialog = dialog;
    }

    public void keyPressed(KeyEvent ke) {
      if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
        dialog.defaultsButtonClicked();
      }
    }
  }

  static class HelpKeyListener extends KeyAdapter {
    private final ImageTagOptionDialog dialog;

    HelpKeyListener(ImageTagOptionDialog dialog) {
      this.dialog = dialog;
    }

    public void keyPressed(KeyEvent ke) {
      if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
        dialog.helpButtonClicked();
      }
    }
  }

  /**
   * Closing the window goes through cancelButtonClicked, so unsaved edits are dropped and the
   * dialog hides; activation calls renewFocus.
   */
  static class CloseListener extends WindowAdapter {
    private final ImageTagOptionDialog dialog;

    CloseListener(ImageTagOptionDialog dialog) {
      this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
      dialog.cancelButtonClicked();
    }

    public void windowActivated(WindowEvent e) {
      dialog.renewFocus();
    }
  }
}
