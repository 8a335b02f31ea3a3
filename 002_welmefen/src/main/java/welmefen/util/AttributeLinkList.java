package welmefen.util;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Attr;

import welmefen.constants.AttributeConstants;
import welmefen.dom.MathMLDOMAttribute;
import welmefen.schema.Box;

/**
 * The attributes of one element, in the order they were set, as attribute nodes owned by the
 * element. An attribute can be reached by its name or by its key; keys are turned into names
 * through AttributeConstants.ATTRIBUTE_NAMES, and a name matches the table without regard to
 * case, so "linebreak" set by name is the attribute of key 73.
 */
public class AttributeLinkList
{
  /** Lower case attribute name to the name in ATTRIBUTE_NAMES. */
  private static Hashtable canonicalNames = new Hashtable();

  static {
    String[] names = AttributeConstants.ATTRIBUTE_NAMES;
    for (int i = 0; i < names.length; i++) {
      if (names[i] != null)
        canonicalNames.put(names[i].toLowerCase(), names[i]);
    }
  }

  private Box element;
  private Vector nodes = new Vector();

  public AttributeLinkList()
  {
  }

  public AttributeLinkList(Box element)
  {
    this.element = element;
  }

  /**
   * A copy with nodes of its own; setElement binds them to their new element.
   */
  public AttributeLinkList(AttributeLinkList other)
  {
    element = other.element;
    for (int i = 0; i < other.nodes.size(); i++) {
      Attr a = (Attr) other.nodes.elementAt(i);
      nodes.addElement(new MathMLDOMAttribute(element, a.getName(), a.getValue()));
    }
  }

  /**
   * Makes b the owner of the list and of its nodes.
   */
  public void setElement(Box b)
  {
    element = b;
    for (int i = 0; i < nodes.size(); i++)
      ((MathMLDOMAttribute) nodes.elementAt(i)).setOwnerElement(b);
  }

  public String getAttribute(short key)
  {
    return getAttribute(AttributeConstants.ATTRIBUTE_NAMES[key]);
  }

  public String getAttribute(String name)
  {
    Attr a = getAttributeNode(name);
    if (a == null)
      return null;
    return a.getValue();
  }

  public void setAttribute(short key, String value)
  {
    setAttribute(AttributeConstants.ATTRIBUTE_NAMES[key], value);
  }

  /**
   * Replaces the value of an attribute that is present, else adds it at the end. The value may
   * be null.
   */
  public void setAttribute(String name, String value)
  {
    int i = indexOf(name);
    if (i >= 0)
      ((MathMLDOMAttribute) nodes.elementAt(i)).setValueOnly(value);
    else
      nodes.addElement(new MathMLDOMAttribute(element, canonical(name), value));
  }

  public void removeAttribute(short key)
  {
    removeAttribute(AttributeConstants.ATTRIBUTE_NAMES[key]);
  }

  public void removeAttribute(String name)
  {
    int i = indexOf(name);
    if (i >= 0)
      nodes.removeElementAt(i);
  }

  public boolean hasAttribute(String name)
  {
    return indexOf(name) >= 0;
  }

  public boolean isEmpty()
  {
    return nodes.isEmpty();
  }

  /**
   * The number of attributes, those with a null value included.
   */
  public int size()
  {
    return nodes.size();
  }

  /**
   * [0][i] the name and [1][i] the value of the i-th attribute.
   */
  public String[][] getAttributeInfos()
  {
    String[][] infos = new String[2][nodes.size()];
    for (int i = 0; i < nodes.size(); i++) {
      Attr a = (Attr) nodes.elementAt(i);
      infos[0][i] = a.getName();
      infos[1][i] = a.getValue();
    }
    return infos;
  }

  public Attr getAttributeNode(String name)
  {
    int i = indexOf(name);
    if (i < 0)
      return null;
    return (Attr) nodes.elementAt(i);
  }

  public Attr getAttributeNode(int index)
  {
    return (Attr) nodes.elementAt(index);
  }

  /**
   * Puts the node in the place of the attribute of the same name, or at the end.
   * @return the node it replaced, or null
   */
  public Attr setAttributeNode(Attr a)
  {
    int i = indexOf(a.getName());
    if (i < 0) {
      nodes.addElement(a);
      return null;
    }
    Attr old = (Attr) nodes.elementAt(i);
    nodes.setElementAt(a, i);
    return old;
  }

  /**
   * @return the removed node, or null when there was none
   */
  public Attr removeAttributeNode(String name)
  {
    int i = indexOf(name);
    if (i < 0)
      return null;
    Attr old = (Attr) nodes.elementAt(i);
    nodes.removeElementAt(i);
    return old;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer("{");
    for (int i = 0; i < nodes.size(); i++) {
      Attr a = (Attr) nodes.elementAt(i);
      if (i > 0)
        sb.append(", ");
      sb.append(a.getName() + "=" + a.getValue());
    }
    sb.append("}");
    return sb.toString();
  }

  private int indexOf(String name)
  {
    String cname = canonical(name);
    for (int i = 0; i < nodes.size(); i++) {
      if (cname.equals(canonical(((Attr) nodes.elementAt(i)).getName())))
        return i;
    }
    return -1;
  }

  /**
   * The spelling of ATTRIBUTE_NAMES for a name it holds in any case, else the name itself.
   */
  private static String canonical(String name)
  {
    String c = (String) canonicalNames.get(name.toLowerCase());
    if (c == null)
      return name;
    return c;
  }
}
