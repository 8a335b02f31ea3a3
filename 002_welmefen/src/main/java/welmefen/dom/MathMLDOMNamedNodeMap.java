/*
 * Exposes a box's attribute list as a DOM NamedNodeMap, reading owner.attributeList on each call
 * so changes to the list show at once. The NS methods ignore the namespace and use the local name.
 */
package welmefen.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import welmefen.schema.Box;

/**
 * The DOM attribute map of a box: a live view of the box's explicit attribute list.
 */
public class MathMLDOMNamedNodeMap implements NamedNodeMap
{
  private Box owner;

  public MathMLDOMNamedNodeMap(Box owner)
  {
    this.owner = owner;
  }

  public Node getNamedItem(String name)
  {
    return owner.attributeList.getAttributeNode(name);
  }

  public Node setNamedItem(Node arg) throws DOMException
  {
    // Only Attr nodes can be stored; anything else gets HIERARCHY_REQUEST_ERR.
    if (!(arg instanceof Attr))
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Only attributes can be stored");
    return owner.attributeList.setAttributeNode((Attr)arg);
  }

  public Node removeNamedItem(String name) throws DOMException
  {
    Node n = owner.attributeList.removeAttributeNode(name);
    // A null from the list means there is no such attribute, which is reported as NOT_FOUND_ERR.
    if (n == null)
      throw new DOMException(DOMException.NOT_FOUND_ERR, "no such attribute");
    return n;
  }

  public Node item(int index)
  {
    // Out-of-range indexes, such as 3 on a two-attribute list, give null before the list is asked.
    if (index < 0 || index >= getLength())
      return null;
    return owner.attributeList.getAttributeNode(index);
  }

  public int getLength()
  {
    return owner.attributeList.size();
  }

  public Node getNamedItemNS(String namespaceURI, String localName)
  {
    return getNamedItem(localName);
  }

  public Node setNamedItemNS(Node arg) throws DOMException
  {
    return setNamedItem(arg);
  }

  public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException
  {
    return removeNamedItem(localName);
  }
}
