package welmefen.action;

import welmefen.schema.Box;

/**
 * A message attached to a box of the equation, e.g. a syntax error, shown when the mouse is over
 * the box.
 */
public class Message
{
  private Box box;
  private String text;

  public Message(Box box, String text)
  {
    this.box = box;
    this.text = text;
  }

  public String getMessage()
  {
    return text;
  }

  /**
   * True when the point lies on the box as last painted.
   */
  public boolean contains(int x, int y)
  {
    return box != null && x >= box.absleft && x < box.absleft + box.getWidth()
      && y >= box.abstop && y < box.abstop + box.getHeight();
  }
}
