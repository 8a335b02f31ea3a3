package welmefen.schema;

import java.awt.Graphics;

import welmefen.fonts.FontBroker;

/**
 * Implementation of the MathML <b>mspace</b> element: blank space of the given width, height and
 * depth. A linebreak attribute is taken by the enclosing row painter.
 */
public class MSpace extends Box
{
  public MSpace(Box p) { super(p); type = 2; kind = 8; }
  public MSpace() { super(); type = 2; kind = 8; }

  public void size()
  {
    setFontDepth(depth);
    fgcolor = resolveColor((short) 4);
    bgcolor = resolveColor((short) 17);
    is_spacelike = true;

    // width is in em, height and depth in ex; empty or non-numeric values give 0
    width = (int)(factor((short) 14) * FontBroker.getMWidth(fm));
    ascent = (int)(factor((short) 15) * xheight);
    descent = (int)(factor((short) 16) * xheight);
    height = ascent + descent;
  }

  private double factor(short key)
  {
    String attr = getAttributeByKey(key);
    if (attr != null && !"".equals(attr)) {
      try {
        return Double.valueOf(attr).doubleValue();
      }
      catch (NumberFormatException e) {}
    }
    return 0;
  }

  public void paint(Graphics g, int x, int y)
  {
    paintBackground(g, x, y);
    absleft = x + left;
    abstop = y + top;
  }
}
