package welmefen.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Close the OutputHandler's frame when Enter is pushed.
 */
class ColorEnterKeyCloser extends KeyAdapter
{
  private final OutputHandler owner;

  /**
   * Constructor.
   * @param owner the owner of this key closer.
   */
  ColorEnterKeyCloser(OutputHandler owner)
  {
    super();
    this.owner = owner;
  }

  /**
   * Process when key pressed.
   * @param ev The event.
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
