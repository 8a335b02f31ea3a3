package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MRow;

/**
 * A display-only equation made off-screen from a MathML string, with a fixed size, colours,
 * padding and line breaking width. Made by DEquationFactory.
 */
public class DEquation extends Equation implements EquationProvider {

  private int fontPointSize;
  private Color fg;
  private Color bg;
  private int breakWidth;

  /**
   * @param pointSize size in internal units
   * @param breakWidth width at which lines are broken, 0 for none
   */
  public DEquation(Handler h, int pointSize, Color fg, Color bg, int padding, int breakWidth) {
    super(h);
    this.fontPointSize = pointSize;
    this.fg = fg;
    this.bg = bg;
    this.breakWidth = breakWidth;
    setRoot(new Box(this), new ContentBox(this));
    setPointSize(pointSize);
    setPadding(padding);
    setAlign("left");
    setVAlign("top");
    if (breakWidth > 0) {
      setLinebreak(true);
      setSize(breakWidth, 1);
    }
    initFG(fg);
    initBG(bg);
  }

  /**
   * Parses the markup into the equation and lays it out.
   */
  public void parse(String markup) throws EquationException {
    mathml parser = new mathml();
    parser.init(handler);
    try {
      parser.parse(markup, null, markupRoot, null);
    } catch (Exception e) {
      throw new EquationException("cannot parse the equation: " + e);
    }
    redraw();
  }

  /**
   * With line breaking the children of the root go into one mrow, the box that breaks lines, as
   * PEquation does.
   */
  public void redraw() {
    if (linebreak && root != null && root.getNumChildren() > 0 &&
        !(root.getNumChildren() == 1 && root.getChild(0).getClass() == MRow.class)) {
      Box row = new MRow(root);
      while (root.getNumChildren() > 0)
        row.addChild(root.removeChildAt(0));
      root.addChild(row);
    }
    super.redraw();
  }

  public EquationProvider cloneEquation() {
    DEquation d = new DEquation(handler, fontPointSize, fg, bg, padding, breakWidth);
    Box r = root.getCopy();
    r.setAllOwner(d);
    d.setRoot(r, new ContentBox(d));
    d.initFG(fg);
    d.initBG(bg);
    d.redraw();
    return d;
  }

  public int getFontPointSize() {
    return fontPointSize;
  }

  public Color getForegroundColor() {
    return fg;
  }

  public Color getBackgroundColor() {
    return bg;
  }

  public Dimension getEquationSize() {
    return new Dimension(getPreferredWidth(), getPreferredHeight());
  }

  public int getEquationAscent() {
    return getPreferredAscent();
  }

  public Image instantiateImage() {
    Dimension d = getEquationSize();
    int w = Math.max(1, d.width);
    int h = Math.max(1, d.height);
    Image image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(getBackground());
    g.fillRect(0, 0, w, h);
    g.drawImage(getFace(), padding, padding, null);
    g.dispose();
    return image;
  }
}
