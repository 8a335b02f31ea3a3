/*
 * Renders its content the way MStyle does, but sets the key 80 attribute to "red" for the length
 * of layout and removes it afterwards. When printing in selected-only mode it passes straight
 * through to its children unless it is itself reverse-video; otherwise it prints its peer or its
 * own tags around indented children.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

/**
 * this class implements the MathML <merror> error element
 */
public class MError extends MStyle
{

    /**
     * Constructor.
     */
    public MError()
    {
			super();
			type = 68;
    }

    /**
     * Constructor.
     * @param b the parent box
     */
    public MError(Box b)
    {
			super(b);
			type = 68;
    }

    /**
     * Constructor.
     * @param equation the associated view instance
     */
    public MError(Equation equation)
    {
			super(equation);
			type = 68;
    }

    public void layout()
    {
			attributeEnvironment.setAttribute((short) 80,
							new String("red"));
			super.layout();
			// Removing the attribute after layout keeps it from leaking into later layouts of
			// other elements.
			attributeEnvironment.removeAttribute((short) 80);
    }

    public void printSelected(String header, OutputHandler handler,
        boolean selected_only, boolean has_ns, String ns,
        boolean doNotFollowPeer, int encoding)
    {
			// An unselected element prints only its children, at the same indent, without its own
			// tags.
			if(selected_only && !reverse_video)
			{
					for(int i = 0; i < children.size(); i++)
					{
							getChild(i).printSelected(header, handler,
								selected_only, has_ns, ns, doNotFollowPeer, encoding);
					}
			}
			else if(doNotFollowPeer && cpeer != null)
				{
					cpeer.printSelected(header, handler, selected_only,
						has_ns, ns, doNotFollowPeer, encoding);
				}
			else
			{
					if(children.size() == 0)
							handler.println(header + makeHead(false, ns) + makeTail(ns));
					else
					{
							handler.println(header + makeHead(false, ns));

							String sub = header + "  ";
							for(int i = 0; i < children.size(); i++)
							{
									getChild(i).printSelected(sub, handler,
											selected_only, has_ns, ns, doNotFollowPeer, encoding);
							}

							handler.println(header + makeTail(ns));
					}
			}
    }

}
