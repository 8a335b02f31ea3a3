/*
 * Builds an AWT dialog for the viewer applet's options: a codebase URL field, a linebreaking
 * checkbox with a wrap width, and size-control and cut-and-paste checkboxes, stacked in panels
 * above the inherited button row. setDefaults fills the widgets from named defaults, saveState and
 * restoreState copy widget values to and from the last_* fields, and getFields writes the current
 * values into a ScannerOptions. Every checkbox change or text edit enables the apply button.
 * validateTextInput checks the wrap width that getFields later passes to parseInt.
 */
package welmefen.wizard;

import java.awt.Checkbox;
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

import welmefen.constants.UIConstants;
import welmefen.util.HelpFrame;

public class AppletOptionsDialog extends OptionsDialog
                        implements ItemListener, TextListener {

  private Checkbox cb_linebreaking, cb_sizecontrol, cb_cutnpaste;
  private Label l_wrap_width;
  private TextField t_wrap_width, t_codebase_url;

  /**
   * Snapshot written by saveState and put back by restoreState; the wrap width and the URL are
   * kept as raw text, not parsed.
   */
  String last_wrap_width, last_codebase_url;
  boolean last_sizecontrol, last_linebreaking, last_cutnpaste;

  public AppletOptionsDialog(Frame parent, Publisher publisher) {
    super(parent, publisher);

    setTitle("Viewer Control Options");
  }

  /**
   * One GridBagConstraints object is reused for every component, so each section resets only the
   * fields it cares about; any setting left over from an earlier add carries into the next one.
   */
  protected void initUI() {
    setLayout(new GridBagLayout());

    GridBagConstraints gc = new GridBagConstraints();

    // linebreaking options
    Panel p_linebreaking = new Panel();
    p_linebreaking.setLayout(new GridBagLayout());
    p_linebreaking.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);

    gc.insets = new Insets(4, 4, 2, 4);
    gc.weightx = 1; gc.weighty = 1;

    gc.gridwidth = 1; gc.anchor = GridBagConstraints.WEST;
    cb_linebreaking = new Checkbox("Enable automatic linebreaking");
    p_linebreaking.add(cb_linebreaking, gc);

    gc.weightx = 0;
    l_wrap_width = new Label("Wrap lines to width:");
    p_linebreaking.add(l_wrap_width, gc);

    // REMAINDER ends the row, so the checkbox, the label and the wrap field share one line.
    gc.gridwidth = GridBagConstraints.REMAINDER;
    t_wrap_width = new TextField(5);
    t_wrap_width.addTextListener(this);
    p_linebreaking.add(t_wrap_width, gc);


    // UI options
    Panel p_viewer_options = new Panel();
    p_viewer_options.setLayout(new GridBagLayout());
    p_viewer_options.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);

    gc.insets = new Insets(2, 4, 2, 4);
    gc.weightx = 1; gc.weighty = 1;
    gc.gridwidth = 2;

    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.anchor = GridBagConstraints.WEST;
    cb_sizecontrol = new Checkbox("Enable size control (overrides base font size)");
    p_viewer_options.add(cb_sizecontrol, gc);

    gc.weightx = 0; gc.weighty = 0;
    gc.gridwidth = 1; gc.anchor = GridBagConstraints.WEST;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    cb_cutnpaste = new Checkbox("Enable Cut and Paste");
    p_viewer_options.add(cb_cutnpaste, gc);


    // codebase and archive options
    Panel p_archive = new Panel();
    p_archive.setLayout(new GridBagLayout());
    p_archive.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);

    gc.weightx = 1; gc.weighty = 1;
    gc.gridwidth = 1;

    gc.gridwidth = 1;
    gc.insets = new Insets(4, 4, 4, 4);
    p_archive.add(new Label("Codebase URL"), gc);

    gc.weightx = 0; gc.weighty = 0;
    gc.gridwidth = 2;
    t_codebase_url = new TextField(40);
    t_codebase_url.addTextListener(this);
    p_archive.add(t_codebase_url, gc);


    // buttonPanel and the four buttons come from OptionsDialog and only get a layout here; help is
    // pushed to the right edge by its weightx of 1 and EAST anchor.
    buttonPanel.setLayout(new GridBagLayout());
    buttonPanel.setBackground(UIConstants.BUTTON_PANEL_BACKGROUND);

    gc.insets = new Insets(3, 4, 3, 2);
    gc.weightx = 0; gc.weighty = 0; gc.gridwidth = 1;
    gc.anchor = GridBagConstraints.CENTER;
    buttonPanel.add(ok_button, gc);
        gc.insets = new Insets(3, 2, 3, 2);
    buttonPanel.add(apply_button, gc);
    buttonPanel.add(cancel_button, gc);

    gc.anchor = GridBagConstraints.EAST;
    gc.weightx = 1; gc.weighty = 1; gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.insets = new Insets(3, 2, 3, 4);
    buttonPanel.add(help_button, gc);


    // combine all panels
    gc.insets = new Insets(2, 2, 1, 2); 
    gc.weightx = 0; gc.weighty = 0;
    gc.anchor = GridBagConstraints.WEST;
    gc.gridwidth = GridBagConstraints.REMAINDER; gc.fill = GridBagConstraints.HORIZONTAL;
    add(p_archive, gc);

    gc.insets = new Insets(0, 2, 0, 2);

    add(p_linebreaking, gc);
    add(p_viewer_options, gc);

    gc.weightx = 1; gc.weighty = 1;
    gc.insets = new Insets(0, 2, 2, 2);
    add(buttonPanel, gc);


    // Listeners are added only after all widgets exist, because itemStateChanged touches
    // cb_linebreaking, the wrap label and field, and apply_button.
    cb_linebreaking.addItemListener(this);
    cb_sizecontrol.addItemListener(this);
    cb_cutnpaste.addItemListener(this);
  }

  /**
   * The second argument names the option each widget's default is looked up by, and the third is
   * the fallback text; the wrap label and field then start enabled only when linebreaking is on.
   */
  protected void setDefaults() {
    setDefault(cb_linebreaking, "linebreak", "false");
    setDefault(t_wrap_width, "breakwidth", "400");
    l_wrap_width.setEnabled(cb_linebreaking.getState());
    t_wrap_width.setEnabled(cb_linebreaking.getState());

    setDefault(cb_sizecontrol, "controls", "false");
    setDefault(cb_cutnpaste, "allowcut", "true");

    setDefault(t_codebase_url, "codebase", "./");
  }

  /**
   * The first parameter is never read. The archive and cab names are fixed; of the location
   * settings only the codebase comes from the UI.
   */
  public void getFields(UIOptions dummy, ScannerOptions so) {
    String codebase_url = t_codebase_url.getText();

    String archivename = "WebEQApplet.jar";

    so.setArchive(archivename);
    so.setCodebase(codebase_url);
    so.setCabbase("WebEQApplet.cab");

    so.setLinebreak(cb_linebreaking.getState());
    // With linebreaking off the width is stored as 0 whatever the field holds; with it on, text
    // such as "abc" would make parseInt throw NumberFormatException, which is what
    // validateTextInput tests for.
    if (so.getLinebreak())
      so.setBreakWidth(Integer.parseInt(t_wrap_width.getText()));
    else
      so.setBreakWidth(0);

    so.setControls(cb_sizecontrol.getState());
    so.setAllowCut(cb_cutnpaste.getState());
  }


  /**
   * Any checkbox change marks the dialog as having changes to apply; only the linebreaking box
   * also changes which widgets are enabled.
   */
  public void itemStateChanged(ItemEvent event) {
    if (event.getSource() == cb_linebreaking) 
      updateLinebreak();

    apply_button.setEnabled(true);
  }

  /**
   * Registered on both the wrap width and the codebase fields, so either edit enables apply.
   */
  public void textValueChanged(TextEvent event) {
    apply_button.setEnabled(true);
  }

  private void updateLinebreak() {
    l_wrap_width.setEnabled(cb_linebreaking.getState());
    t_wrap_width.setEnabled(cb_linebreaking.getState());
  }



  protected void saveState() {
    last_linebreaking = cb_linebreaking.getState();
    last_wrap_width = t_wrap_width.getText();
    last_sizecontrol = cb_sizecontrol.getState();
    last_cutnpaste = cb_cutnpaste.getState();
    last_codebase_url = t_codebase_url.getText();
  }
  protected void restoreState() {
    cb_linebreaking.setState(last_linebreaking);
    t_wrap_width.setText(last_wrap_width);
    cb_sizecontrol.setState(last_sizecontrol);
    cb_cutnpaste.setState(last_cutnpaste);
    t_codebase_url.setText(last_codebase_url);
    // AWT's setState does not fire item events, so the wrap widgets' enabled state has to be
    // refreshed by hand after the checkbox is restored.
    updateLinebreak();
  }


  protected void helpButtonClicked() {
    new HelpFrame(null, this, "PublisherAppletOptions");
  }

  /**
   * Checks only the wrap width, and does so even when linebreaking is off: "400" passes, while ""
   * or "4.5" fails, which selects the field text, records the field in invalidInput and shows an
   * alert naming it.
   */
  protected boolean validateTextInput() {
    String text;
    boolean ok;

    ok = true;

    text = t_wrap_width.getText();
    try {
      Integer.parseInt(text);
    } catch (NumberFormatException e) {
      ok = false;
      t_wrap_width.selectAll();
      invalidInput = t_wrap_width;
    }

    if (!ok) {
      showAlert("linewrapping width");
      return(false);
    }

    return(true);
  }
}
