package welmefen.schema;

/**
 * Implementation of the MathML <b>mtr</b> element, a table row. The enclosing table lays out its
 * cells and sets its size and position.
 */
public class MTr extends Box
{
  public MTr(Box p) { super(p); }
  public MTr() { super(); }
}
