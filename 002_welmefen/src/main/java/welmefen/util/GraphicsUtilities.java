package welmefen.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Graphics helpers that also work without a display.
 */
public class GraphicsUtilities
{
  /** A small image whose graphics measure fonts. */
  private static Graphics measureGraphics;

  public static boolean isHeadless()
  {
    return GraphicsEnvironment.isHeadless();
  }

  /**
   * The metrics of a font, taken from an offscreen image, so no component is needed.
   */
  public static synchronized FontMetrics getFontMetrics(Font f)
  {
    if (measureGraphics == null)
      measureGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
    return measureGraphics.getFontMetrics(f);
  }

  public static boolean canDisplay(Font f, char c)
  {
    return f.canDisplay(c);
  }

  /**
   * An image of w by h to draw on: the component's own when it can make one, else an offscreen
   * image.
   */
  public static Image createImage(int w, int h, Component comp)
  {
    if (!isHeadless() && comp != null && comp.isDisplayable())
      return comp.createImage(w, h);
    return new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
  }
}
