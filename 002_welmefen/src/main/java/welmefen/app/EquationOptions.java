/*
 * Holds settings as plain fields with matching getters and setters; each setter stores its
 * argument without any check, so a field keeps its default until it is set.
 */
package welmefen.app;

import java.awt.Color;

/**
 * Settings for equations made by DEquationFactory: padding, size in points, line breaking width
 * (0 for none) and colours.
 */
public class EquationOptions {

  private int padding = 0;
  private int pointsize = 12;
  private int breakWidth = 0;
  /**
   * The colours default to black on white, and setFGColor and setBGColor store whatever they are
   * given, null included.
   */
  private Color fg = Color.black;
  private Color bg = Color.white;

  public EquationOptions() {
  }

  public void setPadding(int padding) {
    this.padding = padding;
  }

  public int getPadding() {
    return padding;
  }

  public void setPointsize(int points) {
    this.pointsize = points;
  }

  public int getPointsize() {
    return pointsize;
  }

  public void setBreakWidth(int width) {
    this.breakWidth = width;
  }

  public int getBreakWidth() {
    return breakWidth;
  }

  public void setFGColor(Color c) {
    this.fg = c;
  }

  public Color getFGColor() {
    return fg;
  }

  public void setBGColor(Color c) {
    this.bg = c;
  }

  public Color getBGColor() {
    return bg;
  }
}
