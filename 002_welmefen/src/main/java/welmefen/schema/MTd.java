package welmefen.schema;

import welmefen.app.Equation;
import welmefen.array.ArrayDims;
import welmefen.util.BoxUtilities;

/**
 * Implementation of the MathML <b>mtd</b> element, a table cell. Its children are laid out as a
 * row; rowspan and columnspan say how many grid slots it covers.
 */
public class MTd extends Box
{
  public MTd(Box p) { super(p); }
  public MTd() { super(); }
  public MTd(Equation e) { super(e); }

  public int getRowIndex()
  {
    return (getParent() == null) ? 0 : getParent().getBoxID();
  }

  /**
   * Grid column of the first slot of this cell; -1 for a row label or a cell outside a table.
   */
  public int getColumnIndex()
  {
    Box row = getParent();
    if (row == null || !(row.getParent() instanceof MTable))
      return -1;
    ArrayDims dims = ((MTable)row.getParent()).getArrayDims();
    int r = row.getBoxID();
    for (int c = 0; c < dims.getNumColumns(); c++)
      if (dims.getCell(r, c) == this)
        return c;
    return -1;
  }

  public int getCellRspan()
  {
    return span((short) 40);
  }

  public int getCellCspan()
  {
    return span((short) 41);
  }

  private int span(short key)
  {
    String s = getExplicitAttribute(key);
    if (s == null) return 1;
    try {
      int n = Integer.parseInt(s.trim());
      return (n < 1) ? 1 : n;
    }
    catch (NumberFormatException e) {
      return 1;
    }
  }

  public void size()
  {
    fgcolor = resolveColor((short) 4);
    bgcolor = resolveColor((short) 17);
    setFontDepth(depth);

    int length = children.size();
    int stretch_ascent = 0;
    int stretch_descent = (length > 0) ? -10000 : 0;
    if (length > 0) descent = -10000;

    for (int i = 0; i < length; i++) {
      Box child = getChild(i);
      child.depth = depth;
      child.layout();

      Box core = child;
      if (child.isEmbellishedOp())
        core = BoxUtilities.getCoreOperator(child);
      if (stretch_ascent < core.getAscent()) stretch_ascent = core.getAscent();
      if (stretch_descent < core.getDescent()) stretch_descent = core.getDescent();

      if (ascent < child.getAscent()) ascent = child.getAscent();
      if (descent < child.getDescent()) descent = child.getDescent();
      width += child.getWidth();
    }
    height = ascent + descent;
    is_spacelike = BoxUtilities.resolveRowProperties(this)[0];

    stretchTo(stretch_ascent, stretch_descent);
  }
}
