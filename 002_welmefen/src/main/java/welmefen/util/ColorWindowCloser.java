package welmefen.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Close the OutputHandler frame when the window is closed.
 */
class ColorWindowCloser extends WindowAdapter
{
  private final OutputHandler owner;

  /**
   * Constructor.
   * @param owner Owner of this window closer.
   */
  ColorWindowCloser(OutputHandler owner)
  {
    super();
    this.owner = owner;
  }

  /**
   * Process when window closing.
   * @param ev The event
   */
  public void windowClosing(WindowEvent ev)
  {
    // Closing the window clears the collected output first, the same as the Close button.
    owner.reset();
    owner.dispose();
  }
}
