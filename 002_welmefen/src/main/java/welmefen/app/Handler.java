package welmefen.app;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.ImageObserver;

/**
 * The host of an equation: the applet or frame it lives in, the status line and the editor
 * panel, if any.
 */
public class Handler {

  private Component component = null;
  private String defaultStatus = "";
  private EditorPanel editorPanel = null;

  public Handler() {
  }

  /**
   * Host is a frame or panel. The command line arguments (may be null) are not needed here.
   */
  public void setParameters(Component c, String[] args) {
    this.component = c;
  }

  /**
   * Host is an applet. The default status text set before is kept.
   */
  public void setParameters(Applet a) {
    this.component = a;
  }

  public Component getComponent() {
    return component;
  }

  public ImageObserver getImageObserver() {
    return component;
  }

  public Dimension getSize() {
    return component.getSize();
  }

  public void setDefaultStatus(String s) {
    defaultStatus = s;
  }

  /**
   * An applet shows the text in the browser status line, otherwise it goes to the status line of
   * the editor panel.
   */
  public void showStatus(String s) {
    if (component instanceof Applet)
      ((Applet)component).showStatus(s);
    else if (editorPanel != null)
      editorPanel.showStatusline(s);
  }

  public void showDefaultStatus() {
    showStatus(defaultStatus);
  }

  public void setEditorPanel(EditorPanel panel) {
    editorPanel = panel;
  }

  public EditorPanel getEditorPanel() {
    return editorPanel;
  }
}
