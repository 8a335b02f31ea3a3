/*
 * Represents one attribute of a box as a DOM Attr node, holding its name and value as plain
 * strings. The node has no parent or children: calls that change children throw DOMException, and
 * child queries return null or an empty list. setValue, and the DOM setters that route to it,
 * update the local value and then forward the change to the owner element, while setValueOnly
 * changes only the local copy. The owner document is either set explicitly or taken from the owner
 * element.
 */
package welmefen.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

import welmefen.schema.Box;

/**
 * A DOM attribute node of a box. It has no children; setValue goes through the owner element so
 * that the change is seen like any other attribute change.
 */
public class MathMLDOMAttribute implements Attr
{
  private String name;
  private String value;
  /**
   * Typed as Element; the constructor stores a Box here, while a clone keeps null, so setValue on
   * a clone changes only its own value.
   */
  private Element ownerElement;
  /**
   * Null means getOwnerDocument falls back to the owner element's document.
   */
  private Document ownerDocument = null;

  public MathMLDOMAttribute(Box owner, String name, String value)
  {
    this.ownerElement = owner;
    this.name = name;
    this.value = value;
  }

  /**
   * Sets the value without any side effect.
   */
  public void setValueOnly(String value)
  {
    this.value = value;
  }

  public void setOwnerDocument(Document doc)
  {
    ownerDocument = doc;
  }

  public void setOwnerElement(Element e)
  {
    ownerElement = e;
  }

  // Attr
  public String getName() { return name; }

  public boolean getSpecified() { return true; }

  public String getValue() { return value; }

  public void setValue(String value) throws DOMException
  {
    // The local value changes first, so it is set even when there is no owner element to forward
    // to.
    setValueOnly(value);
    if (ownerElement != null)
      ownerElement.setAttribute(name, value);
  }

  public Element getOwnerElement() { return ownerElement; }

  public TypeInfo getSchemaTypeInfo() { return null; }

  public boolean isId() { return false; }

  // Node
  public String getNodeName() { return name; }

  public String getNodeValue() throws DOMException { return value; }

  public void setNodeValue(String nodeValue) throws DOMException { setValue(nodeValue); }

  public short getNodeType() { return Node.ATTRIBUTE_NODE; }

  public Node getParentNode() { return null; }

  /**
   * A new empty list on each call, so callers get a usable list rather than null.
   */
  public NodeList getChildNodes() { return new MathMLDOMNodeList(); }

  public Node getFirstChild() { return null; }

  public Node getLastChild() { return null; }

  public Node getPreviousSibling() { return null; }

  public Node getNextSibling() { return null; }

  public NamedNodeMap getAttributes() { return null; }

  /**
   * An explicitly set document wins; otherwise the owner element's document is used, and a node
   * with neither gives null.
   */
  public Document getOwnerDocument()
  {
    if (ownerDocument != null)
      return ownerDocument;
    if (ownerElement != null)
      return ownerElement.getOwnerDocument();
    return null;
  }

  public Node insertBefore(Node newChild, Node refChild) throws DOMException
  {
    throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "An attribute has no children");
  }

  public Node replaceChild(Node newChild, Node oldChild) throws DOMException
  {
    throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "An attribute has no children");
  }

  public Node removeChild(Node oldChild) throws DOMException
  {
    // NOT_FOUND_ERR rather than HIERARCHY_REQUEST_ERR, since no child can ever match oldChild.
    throw new DOMException(DOMException.NOT_FOUND_ERR, "An attribute has no children");
  }

  public Node appendChild(Node newChild) throws DOMException
  {
    throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "An attribute has no children");
  }

  public boolean hasChildNodes() { return false; }

  /**
   * The deep flag makes no difference because there are no children; the copy drops the owner
   * element but keeps the owner document this node reports.
   */
  public Node cloneNode(boolean deep)
  {
    MathMLDOMAttribute a = new MathMLDOMAttribute(null, name, value);
    a.setOwnerDocument(getOwnerDocument());
    return a;
  }

  public void normalize() { }

  public boolean isSupported(String feature, String version) { return false; }

  public String getNamespaceURI() { return null; }

  public String getPrefix() { return null; }

  public void setPrefix(String prefix) throws DOMException { }

  public String getLocalName() { return name; }

  public boolean hasAttributes() { return false; }

  public String getBaseURI() { return null; }

  public short compareDocumentPosition(Node other) throws DOMException
  {
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "compareDocumentPosition");
  }

  public String getTextContent() throws DOMException { return value; }

  public void setTextContent(String textContent) throws DOMException { setValue(textContent); }

  public boolean isSameNode(Node other) { return this == other; }

  public String lookupPrefix(String namespaceURI) { return null; }

  public boolean isDefaultNamespace(String namespaceURI) { return false; }

  public String lookupNamespaceURI(String prefix) { return null; }

  public boolean isEqualNode(Node arg)
  {
    // Only name and value are compared, and a null value matches only another null value; for
    // example, name "mathcolor" with value "red" equals any Attr with that same pair, whatever its
    // owner.
    return arg instanceof Attr && name.equals(((Attr)arg).getName())
      && (value == null ? ((Attr)arg).getValue() == null : value.equals(((Attr)arg).getValue()));
  }

  public Object getFeature(String feature, String version) { return null; }

  public Object setUserData(String key, Object data, UserDataHandler handler)
  {
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "setUserData");
  }

  public Object getUserData(String key) { return null; }
}
