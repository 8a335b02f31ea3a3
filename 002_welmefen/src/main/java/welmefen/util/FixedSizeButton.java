package welmefen.util;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FontMetrics;

/**
 * A button of the same size on every platform: at least 75 pixels wide (wider for a long
 * label) and 24 pixels high.
 */
public class FixedSizeButton extends Button
{
  private static final int MIN_WIDTH = 75;
  private static final int HEIGHT = 24;
  private static final int PADDING = 20;

  public FixedSizeButton(String label)
  {
    super(label);
  }

  public Dimension getPreferredSize()
  {
    int w = MIN_WIDTH;
    if (getFont() != null) {
      FontMetrics fm = getFontMetrics(getFont());
      if (fm.stringWidth(getLabel()) + PADDING > w)
        w = fm.stringWidth(getLabel()) + PADDING;
    }
    return new Dimension(w, HEIGHT);
  }

  public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }
}
