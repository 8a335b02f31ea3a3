package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;

/**
 * An equation made from markup outside an editor: its settings, its size and its image.
 */
public interface EquationProvider {

  /**
   * A copy with its own tree and the same settings.
   */
  public EquationProvider cloneEquation();

  public int getFontPointSize();

  public Color getForegroundColor();

  public Color getBackgroundColor();

  /**
   * Size of the image in pixels, padding included.
   */
  public Dimension getEquationSize();

  /**
   * Distance of the baseline from the top of the image.
   */
  public int getEquationAscent();

  public Image instantiateImage();
}
