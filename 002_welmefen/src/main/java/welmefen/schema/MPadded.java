package welmefen.schema;

import welmefen.util.BoxUtilities;

/**
 * Implementation of the MathML <b>mpadded</b> element. The content is laid out as a row; width,
 * height, depth and lspace then set ("2em"), increase ("+0.5ex") or decrease ("-10%") the box
 * size, a percentage or pseudo-unit taken of the content size.
 */
public class MPadded extends Box
{
  private int lspace = 0;

  public MPadded(Box p) { super(p); type = 68; }
  public MPadded() { super(); type = 68; }

  public void size()
  {
    setFontDepth(depth);
    atomic = false;

    super.size();

    is_spacelike = BoxUtilities.resolveRowProperties(this)[0];

    // all four are evaluated against the content size before any is assigned
    int w = pad((short) 14, width);
    int a = pad((short) 15, ascent);
    int d = pad((short) 16, descent);
    lspace = pad((short) 5, 0);

    width = w;
    ascent = a;
    descent = d;
    height = ascent + descent;
  }

  /**
   * New value of a dimension from its explicit attribute, in pixels.
   */
  private int pad(short key, int current)
  {
    String attr = getExplicitAttribute(key);
    if (attr == null) return current;
    attr = attr.trim();
    if (attr.length() == 0) return current;
    int sign = 0;
    if (attr.charAt(0) == '+') { sign = 1; attr = attr.substring(1).trim(); }
    else if (attr.charAt(0) == '-') { sign = -1; attr = attr.substring(1).trim(); }
    int px;
    try {
      float em = Float.valueOf(processUnits(attr, TO_EM, key)).floatValue();
      px = Math.round(em * my_view.standardPointsize(depth));
    }
    catch (NumberFormatException e) {
      return current;
    }
    if (sign == 0) return px;
    return current + sign * px;
  }

  public void position()
  {
    int x = lspace;
    for (int i = 0; i < children.size(); i++) {
      Box child = getChild(i);
      child.setLeft(x);
      child.setTop(ascent - child.getAscent());
      x += child.getWidth();
    }
  }

  public boolean isEmbellishedOp()
  {
    embellished_op = BoxUtilities.resolveRowProperties(this)[1];
    return embellished_op;
  }
}
