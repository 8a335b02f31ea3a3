package welmefen.dom;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A list of nodes, as returned by the DOM child and tag-name queries of a box.
 */
public class MathMLDOMNodeList implements NodeList
{
  private Vector nodes = new Vector();

  public MathMLDOMNodeList()
  {
  }

  public void addNode(Node n)
  {
    nodes.addElement(n);
  }

  public Node item(int i)
  {
    if (i < 0 || i >= nodes.size())
      return null;
    return (Node)nodes.elementAt(i);
  }

  public int getLength()
  {
    return nodes.size();
  }
}
