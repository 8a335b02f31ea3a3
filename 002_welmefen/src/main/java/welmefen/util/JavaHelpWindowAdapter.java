package welmefen.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listens to a dialog that may show JavaHelp: once the dialog is left or closed, the help
 * belongs to the editor's window again. Does nothing when JavaHelp is not in use.
 */
public class JavaHelpWindowAdapter extends WindowAdapter
{
  public JavaHelpWindowAdapter()
  {
  }

  public void windowDeactivated(WindowEvent e)
  {
    reset();
  }

  public void windowClosed(WindowEvent e)
  {
    reset();
  }

  private void reset()
  {
    JavaHelp help = HelpInfo.getJavaHelpObject();
    if (help != null)
      help.resetActivationWindow();
  }
}
