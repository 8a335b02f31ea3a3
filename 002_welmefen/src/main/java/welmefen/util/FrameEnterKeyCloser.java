package welmefen.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Close the OutputHandler frame when Enter is pressed.
 */
class FrameEnterKeyCloser extends KeyAdapter
{
  private final OutputHandler owner;
  /**
   * Constructor.
   * @param owner The owner of this key closer.
   */
  FrameEnterKeyCloser(OutputHandler owner)
  {
    super();
    this.owner = owner;
  }

  /**
   * Process when key pressed.
   * @param ev The event
   */
  public void keyPressed(KeyEvent ev)
  {
    int code = ev.getKeyCode();
    // Enter clears the owner's collected output before disposing the frame, the same as the Close
    // button.
    if (code == KeyEvent.VK_ENTER)
    {
      owner.reset();
      owner.dispose();
    }
    
  }
}
