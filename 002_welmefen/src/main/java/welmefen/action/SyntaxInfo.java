package welmefen.action;

import java.awt.Color;

/**
 * What the syntax check (normalisation) found a box to be: 1 operator, 2 operand, 3 function
 * name, 4 other (space-like), 5 fence. A colour returned here overrides the box's own; the
 * check marks no colours, so none is set.
 */
public class SyntaxInfo
{
  public int type;
  private Color fg = null;
  private Color bg = null;

  public SyntaxInfo(int type)
  {
    this.type = type;
  }

  public Color getForegroundColor()
  {
    return fg;
  }

  public Color getBackgroundColor()
  {
    return bg;
  }
}
