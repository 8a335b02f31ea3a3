package welmefen.constants;

import welmefen.schema.Box;

/**
 * Thrown when normalizing an equation finds a syntax problem. It carries the message and the
 * box where the problem was found, so that the box can be highlighted.
 */
public class TNormalizationException extends Exception
{
  private String message;
  private Box box;

  public TNormalizationException(String message, Box box)
  {
    super(message);
    this.message = message;
    this.box = box;
  }

  /**
   * The message.
   */
  public String getString()
  {
    return message;
  }

  /**
   * The box where the problem was found.
   */
  public Box getBox()
  {
    return box;
  }
}
