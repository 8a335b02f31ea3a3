package welmefen.schema;

/**
 * Implementation of the MathML <b>maligngroup</b> element: an alignment marker of no size. The
 * alignment itself is done by the table.
 */
public class MAlignGroup extends Box
{
  public MAlignGroup(Box p) { super(p); type = 2; }
  public MAlignGroup() { super(); type = 2; }
}
