package welmefen.schema;

/**
 * Implementation of the MathML <b>mlabeledtr</b> element: a table row whose first child is the
 * row label.
 */
public class MLabeledTr extends MTr
{
  public MLabeledTr(Box p) { super(p); }
  public MLabeledTr() { super(); }

  /**
   * True when the table puts its labels on the right (right or rightoverlap).
   */
  public boolean isLabelRightAligned()
  {
    if (!(getParent() instanceof MTable))
      return true;
    int side = ((MTable)getParent()).getArrayDims().getLabelSide();
    return side == 3 || side == 16;
  }
}
