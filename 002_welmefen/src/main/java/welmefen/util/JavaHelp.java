package welmefen.util;

import java.awt.Component;
import java.awt.Window;
import java.net.URL;

import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;

import welmefen.app.EditorPanel;

/**
 * Help through the JavaHelp library, from the help set HelpInfo.DEFAULT_JAVAHELP on the class
 * path.
 */
public class JavaHelp
{
  private EditorPanel panel;
  private HelpBroker broker;

  /**
   * Loads the help set.
   *
   * @param panel the editor, whose window gets the help back when a dialog is done with it
   */
  public JavaHelp(EditorPanel panel) throws HelpSetException
  {
    this.panel = panel;
    ClassLoader loader = getClass().getClassLoader();
    URL url = loader.getResource(HelpInfo.DEFAULT_JAVAHELP);
    HelpSet hs = new HelpSet(loader, url);
    broker = hs.createHelpBroker();
  }

  /**
   * Shows the topic id in the given presentation, e.g. ("O408", "javax.help.MainWindow",
   * "Main_Window", dialog). The help window works with owner, even when owner is modal.
   */
  public void showID(String id, String presentation, String presentationName, Window owner)
  {
    if (owner != null && broker instanceof DefaultHelpBroker)
      ((DefaultHelpBroker) broker).setActivationWindow(owner);
    broker.showID(id, presentation, presentationName);
  }

  /**
   * Gives the help back to the editor's window, after a dialog that used it is done.
   */
  public void resetActivationWindow()
  {
    Component c = panel;
    while (c != null && !(c instanceof Window))
      c = c.getParent();
    if (c != null && broker instanceof DefaultHelpBroker)
      ((DefaultHelpBroker) broker).setActivationWindow((Window) c);
  }
}
