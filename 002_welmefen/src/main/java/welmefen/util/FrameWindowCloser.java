package welmefen.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Close the OutputHandler frame when the window is closed.
 */
class FrameWindowCloser extends WindowAdapter
{
  private final OutputHandler owner;


  /**
   * Constructor.
   * @param owner The owner of this window closer.
   */
  FrameWindowCloser(OutputHandler owner)
  {
    super();
    this.owner = owner;
  }

  /**
   * Processing when window closed.
   * @param ev The event.
   */
  public void windowClosing(WindowEvent ev)
  {
    // Closing the window clears the collected output first, the same as the Close button.
    owner.reset();
    owner.dispose();
  }
}
