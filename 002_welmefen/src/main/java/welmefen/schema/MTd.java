package welmefen.schema;

import welmefen.array.ArrayDims;

/**
 * Implementation of the MathML <b>mtd</b> element, a table cell. Its children are laid out as a
 * row; rowspan and columnspan say how many grid slots it covers.
 */
public class MTd extends Box
{
  public MTd(Box p) { super(p); }
  public MTd() { super(); }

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

    MStyle.sizeRow(this, depth);
  }
}
