package welmefen.schema;

/**
 * Implementation of the MathML <b>malignmark</b> element: an alignment marker of no size. The
 * alignment itself is done by the table.
 */
public class MAlignMark extends Box
{
  public MAlignMark(Box p) { super(p); type = 2; }
  public MAlignMark() { super(); type = 2; }
}
