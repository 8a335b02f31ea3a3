package welmefen.action;

import java.awt.Color;

/**
 * What the syntax check (normalisation) found a box to be: 1 operator, 2 operand, 3 function
 * name, 4 other (space-like), 5 fence. A colour returned here would override the box's own; the
 * check marks no colours, so there is none.
 */
public class SyntaxInfo
{
  public int type;

  public SyntaxInfo(int type)
  {
    this.type = type;
  }

  public Color getForegroundColor()
  {
    return null;
  }

  public Color getBackgroundColor()
  {
    return null;
  }
}
