package welmefen.constants;

/**
 * What the operator dictionary knows about the forms of an operator: how many of the forms
 * infix, prefix and postfix it has and, when it has only one, which form (1 infix, 2 prefix,
 * 3 postfix) and its entry.
 */
public class OperatorFormInfo
{
  public int nforms;
  public int form;
  public OperatorProperty op;

  public OperatorFormInfo(int nforms, OperatorProperty op)
  {
    this.nforms = nforms;
    this.op = op;
  }
}
