package welmefen.schema;

import welmefen.app.Equation;
import welmefen.parser.mathml.MathMLDictionary;
import welmefen.util.OutputHandler;

/**
 * Base class for MathML elements that are identified by their element
 * name and a content type.
 */
public class ContentBox extends Box
{
    /**
     * This field holds the MathML element name of the actual MathMLTag.
     */
    public String name = null;
    /**
     * Keyword value determined from the MathML tag
     */
    public int type = 0;

		/**
		 * Set only from the constructor argument and carried over by getCopy; nothing else in this
		 * class reads it.
		 */
		public int content_type = 0;
    /**
     * "empty" value determined from the MathML tag
     */
    public boolean empty = true;

    /**
     * For deserialization.
     */
    public ContentBox()
    {
    }

    /**
     * Constructor.
     * @param eq the associated view instance
     */
    public ContentBox(Equation eq)
    {
			super(eq);
    }

    /**
     * Constructor.
     * @param boxA the parent box
     * @param keyword representative integer as defined by the constants
     * @param i the content type
     */
    public ContentBox(Box boxA, short keyword, int i)
    {
			super(boxA);
			type = keyword;

			name = MathMLDictionary.getElementName(type);

			content_type = i;
    }

    /**
     * Constructor.
     * @param boxA the parent box
     * @param name the MathML name of the mathml element
     * @param i the content type
     */
    public ContentBox(Box boxA, String name, int i)
    {
			super(boxA);
			this.type = MathMLDictionary.getKeyword(name);
			this.name = name;

			this.content_type = i;
    }

    /**
     * Return a copy of this box, including copies of its children.
     */
    public Box getCopy()
    {
			Box aBox = null;
			ContentBox b = null;

			try
				{
					// Copies are built through the public no-argument constructor, so every
					// subclass must keep one for getCopy to work.
					b = (ContentBox)getClass().newInstance();
				}
			catch (Exception expt)
				{
					expt.printStackTrace();
				}

			b.parent = parent;
			b.my_view = my_view;
			b.ppeer = ppeer;
			b.cpeer = cpeer;
			b.setAttributeList(attributeList);
			b.udata = udata;
			b.adata = adata;
			// Children are deep-copied and re-parented to the copy, while the parent, view, peers,
			// attribute list and data are assigned as the same references.
			for(int i = 0; i < getNumChildren(); i++)
				{
					aBox = getChild(i).getCopy();
					aBox.setParent(b);
					b.addChild(aBox);
				}

			b.type = type;
			b.content_type = content_type;
			b.name = name;
			b.empty = empty;

			return b;
    }

    /**
     * Produce and return the string of the mathml element tag of this element.
     */
    public String makeHead(boolean has_ns, String ns)
    {
			String head_string = "<" + makeTag(ns);

			// A null name stands for the root math element, which alone gets the namespace
			// declaration, prefixed when ns is non-empty.
			if(name == null && has_ns)
				{
					if(!"".equals(ns))
							head_string += (" xmlns:" + ns + "='http://www.w3.org/1998/Math/MathML'");
					else
							head_string += " xmlns='http://www.w3.org/1998/Math/MathML'";
				}

			String [][] attrs = attributeList.getAttributeInfos();
			for(int i = 0; i < attributeList.size(); i++)
				{
					// Null-valued attributes are omitted, and the two processing-instruction keys
					// are stored as attributes but never written as XML attributes.
					if(attrs[1][i] != null
						 && !attrs[0][i].equals("piBeforeStart")
						 && !attrs[0][i].equals("piBeforeEnd"))
							{
								head_string += (" "
																+ attrs[0][i]
																+ "='"
																+ attrs[1][i]
																+ "'");
							}
				}

			// Self-closing only when the element is marked empty and has no children.
			if(empty && getNumChildren() == 0)
					head_string += "/>";
			else
					head_string += ">";

			// The stored processing instruction goes directly before the opening tag.
			String pi_data = attributeList.getAttribute("piBeforeStart");
			if(pi_data != null)
					head_string = pi_data + head_string;

			return head_string;
    }

    /**
     * Produce and return the (possibly prefixed) tag name of this element.
     */
    public String makeTag(String ns)
    {
			if(ns == null)
					ns = "";
			// For example "m" becomes "m:", "m:" stays as is, and null or "" gives no prefix.
			if(!"".equals(ns) && ns.charAt(ns.length() - 1) != ':')
					ns += ":";

			if(name == null)
					return ns + "math";
			else
					return ns + name;
    }

    /**
     * Print this element and its children as MathML.
     */
    public void printSelected(String header, OutputHandler handler,
															boolean impossible,
															boolean has_ns, String ns,
															boolean doNotFollowPeer,
															int encoding)
    {
			// A childless non-empty element prints its data and closing tag on the same line; each
			// child level is indented two more spaces.
			if(children.size() == 0)
				{
					if(empty)
							handler.println(header + makeHead(has_ns, ns));
					else
							handler.println(header + makeHead(has_ns, ns)
															+ unicodeData(encoding) + makeTail(ns));
				}
			else
				{
					handler.println(header + makeHead(has_ns, ns));

					String sub = header + "  ";
					for(int i = 0; i < children.size(); i++)
						{
							getChild(i).printSelected(sub, handler, false, has_ns, ns,
																				doNotFollowPeer, encoding);
						}

					handler.println(header + makeTail(ns));
				}
    }
}
