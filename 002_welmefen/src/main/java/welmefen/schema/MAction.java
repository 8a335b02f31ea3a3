/*
 * Lays out, positions and paints an <maction> element according to the action type that init reads
 * from the key 46 attribute: normally only the child at the zero-based index active_toggle is
 * shown. For a toggle, size lays out the children and clamps that index, then position and paint
 * rely on the width, height and ascent it computed, so size must run before the other two. Edit
 * mode stacks the first two children with a brace at the left, and a running wizard sizes the box
 * to fit the largest child. pushAttribute, popAttribute and toggle change shared attribute state
 * and then ask the view to redraw or mark it tainted.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.app.PEquation;
import welmefen.constants.ActionConstants;
import welmefen.constants.AttributeConstants;
import welmefen.util.AttributeLinkList;

/**
 * This class implements the <maction> MathML construct, which allows for
 * actions such as toggling, highlighting, status line cues and links
 * in an equation.
 */
public class MAction extends MRow implements ActionConstants, AttributeConstants
{
    /**
     * The currently active status text.
     */
    public String  active_text = "";
    /**
     * toggle/statusline/link
     */
    public int     type  = -1;
    /**
     * Zero-based index of the shown child; the selection attribute stores it plus one, so
     * selection "1" means index 0.
     */
    public int     active_toggle = 0;
    private int    num_toggle  = 0;
    /**
     * Set by size when a toggle has no children; toggle, position and paint then return at once.
     */
    private boolean toggleError = false;
    protected boolean  editMode = false; // Are we editing an equation?

    AttributeLinkList localList;

    public MAction()
    {
			localList = new AttributeLinkList();
    }

    public MAction(Box aBox)
    {
			super(aBox);
			localList = new AttributeLinkList();
    }
    
    public MAction(Equation eq)
    {
			super(eq);
			localList = new AttributeLinkList();
    }

    /**
     * Maps the action-type string to a type code ("toggle" gives 2, "link" gives 0); an unknown
     * string leaves type at -1, so size calls init again on every layout.
     */
    public void init()
    {
			String type_string = getAttributeByKey((short) 46);

			if(type_string.equals("link"))
					type = 0;
			else if(type_string.equals("statusline"))
					type = 1;
			else if(type_string.equals("highlight") || type_string.equals("mouseover"))
					type = 6;
			else if(type_string.equals("toggle"))
					type = 2;
			else if(type_string.equals("fghilight"))
					type = 4;
			else if(type_string.equals("bghilight"))
					type = 5;

			// The text under key 70 is used only when no cue text is set yet.
			if(active_text.equals(""))
					active_text = getAttributeByKey((short) 70);
			if(type == 2)
				{
					// A non-numeric selection leaves active_toggle at its previous value; a value
					// larger than the child count is clamped later in size.
					try
						{
							active_toggle =
								Integer.parseInt(getAttributeByKey((short) 63)) - 1;
						}
					catch(NumberFormatException n)
						{
							System.out.println("You can only specify positive integer for the selection attribute on <maction>");
						}
				}
    }

    /**
     * Leaving edit mode removes the gray key 80 attribute that size gives to whichever of the
     * first two children is not selected.
     */
    public void setEditMode(boolean wizard)
    {
			editMode = wizard;

			// Outside edit mode, drop the gray color from the first two children.
			if(!editMode)
				{
					Box child1 = getChild(0);
					if(child1 != null)
						child1.attributeEnvironment.removeAttribute((short) 80);

					Box child2 = getChild(1);
					if(child2 != null)
						child2.attributeEnvironment.removeAttribute((short) 80);
				}
    }

    /**
     * Public accessor.
     */
    public boolean getEditMode()
    {
			return editMode;
    }

    /**
     * Indicate that the value of an attribute must be temporarily
     * changed.  Update the screen accordingly.
     */
    public void pushAttribute(short key, String val)
    {
			attributeEnvironment.setAttribute(key, val);

			PEquation view = (PEquation)my_view;
			view.redraw();
			my_view.getHandler().getComponent().repaint();
    }

    /**
     * Indicate that an attribute must be restored to its former,
     * unmangled value.  Update the screen accordingly.
     */
    public void popAttribute(short key)
    {
			attributeEnvironment.removeAttribute(key);

			PEquation view = (PEquation)my_view;
			view.redraw();
			my_view.getHandler().getComponent().repaint();
    }

    /**
     * Advances cyclically: with 3 children and index 2, (2 + 1) % 3 gives 0, the selection
     * attribute becomes "1" and the cue comes from key 70; any other index takes it from key 71.
     */
    public void toggle()
    {
			if(toggleError)
					return;

			num_toggle = getNumChildren();
			active_toggle = (active_toggle + 1) % num_toggle;
			setAttributeByKey((short) 63, "" + (active_toggle + 1));
			if(active_toggle == 0)
					active_text = getAttributeByKey((short) 70);
			else
					active_text = getAttributeByKey((short) 71);

			// Marks the view as changed instead of redrawing, unlike pushAttribute and
			// popAttribute.
			my_view.setTainted(true);
    }

    public void size()
    {
			int gap = 0;
			int c_wd = 0;
			int rw_wd = 0;

			fgcolor = resolveColor((short) 4);
			bgcolor = resolveColor((short) 17);
			if(type == -1)
					init();

			if(type == 1)
			{
					// The cue text may be given as a second, MText child.
					if(getNumChildren() == 2)
					{
						Box child = getChild(1);
						// Copies the MText child's data into the key 70 attribute so init's cue
						// lookup finds it.
						if(child instanceof MText)
							this.attributeEnvironment.setAttribute
							((short) 70, child.getAData());
					}
			}
			else if(type == 2)
			{
					num_toggle = getNumChildren();
					if(num_toggle == 0)
					{
							System.out.println("The toggle <maction> must have at least one child");
							toggleError = true;
							return;
					}
					else if(active_toggle + 1 > num_toggle)
							active_toggle = num_toggle - 1;
			}

			// Edit mode stacks the first two children vertically and grays the one not selected;
			// a toggle with one child is laid out as that child.
			if(editMode && type==2 && num_toggle > 1)
			{
					if(active_toggle == 0)
					{
							Box child = getChild(0);
							child.attributeEnvironment.removeAttribute((short) 80);
							child = getChild(1);
							child.attributeEnvironment.setAttribute((short) 80, "gray");
					}
					else
					{
							Box child = getChild(1);
							child.attributeEnvironment.removeAttribute((short) 80);
							child = getChild(0);
							child.attributeEnvironment.setAttribute((short) 80, "gray");
					}

					// Worked example: pointsize 12 gives gap 6; children of height 20 and width 30
					// and of height 10 and width 40 give height 36, width 46, ascent 21 and
					// descent 15.
					gap = my_view.standardPointsize(this.depth)/2;

					Box child = getChild(0);
					child.depth = this.depth;
					child.layout();
					height  = child.getHeight();
					c_wd    = child.getWidth();

					child = getChild(1);
					child.depth = this.depth;
					child.layout();
					height += child.getHeight() + gap;
					rw_wd   = child.getWidth();

					width  = (c_wd > rw_wd) ? c_wd : rw_wd;
					width += gap;

					ascent  = (height + gap)/2;
					descent = height - ascent;
					return;
			}
			else if(my_view.wizardIsRunning && type==2)
			{
					int max_ascent  = 0;
					int max_descent = 0;
					int max_wd      = 0;
					for(int ii = 0; ii < num_toggle; ii++)
					{
							Box child = getChild(ii);
							child.depth = this.depth;
							child.layout();
							if(child.getAscent ()> max_ascent)
									max_ascent  = child.getAscent();
							if(child.getDescent() > max_descent)
									max_descent = child.getDescent();
							if(child.getWidth  ()> max_wd)
									max_wd      = child.getWidth();
					}
					width  = max_wd;
					ascent  = max_ascent;
					descent = max_descent;
					height = max_ascent + max_descent;
					return;
			}

			// Default path: only the selected child is laid out, and this box adopts its metrics
			// and space-like flag.
			Box child = getChild(active_toggle);
			child.depth = this.depth;
			child.layout();

			ascent  = child.getAscent();
			descent = child.getDescent();
			width   = child.getWidth();

			height = ascent + descent;
			is_spacelike = child.is_spacelike;
    }

    public void position()
    {
			if(toggleError)
					return;

			int gap = my_view.standardPointsize(this.depth)/2;
			Box child;

			// The two stacked children are shifted right by gap to leave room for the brace; the
			// second is aligned to the bottom.
			if(editMode && type==2 && num_toggle > 1)
				{
					child = getChild(0);
					child.setLeft(gap);
					child.setTop(0);

					child = getChild(1);
					child.setLeft(gap);
					child.setTop(height - child.getHeight());
				}
			else
				{
					child = getChild(active_toggle);
					child.setLeft(0);
					child.setTop(ascent - child.getAscent());
				}
    }

    public void paint(Graphics g, int x, int y)
    {
			if(toggleError)
					return;

			paintBackground(g, x, y);

			if(editMode && type==2 && num_toggle > 1)
				{
					Box child = getChild(0);
					child.paint(g, x + left, y + top);

					child = getChild(1);
					child.paint(g, x + left, y + top);

					// The brace is six line segments whose tip sits at the left edge, half-way
					// down, with size one sixth of the pointsize.
					int size = my_view.standardPointsize(depth)/6;

					int [] newloc = convertCoords(x + left, y + top);
					int new_x = newloc[0];
					int new_y = newloc[1];
					if(isReverseVideo()) g.setColor(bgcolor);
					else g.setColor(fgcolor);

					g.drawLine(new_x + size, new_y + size, new_x + 2 * size, new_y);
					g.drawLine(new_x + size, new_y + size,
							new_x + size, new_y + height/2 - size);
					g.drawLine(new_x,        new_y + height/2,
							new_x + size, new_y + height/2 - size);
					g.drawLine(new_x,        new_y + height/2,
							new_x + size, new_y + height/2 + size);
					g.drawLine(new_x + size, new_y + height/2 + size,
							new_x + size, new_y + height - size);
					g.drawLine(new_x + size, new_y + height - size,
							new_x + 2 * size, new_y + height);
				}
			else
					getChild(active_toggle).paint(g,  x + left, y + top);
			// The absolute origin is recorded after painting for later hit testing against this
			// element.
			absleft = x + left;
			abstop  = y + top;
    }

    /**
     * Helper function: map coordinates onto the line they fall on
     * after line breaking.
     */
    private int [] convertCoords(int x, int y)
    {
			// Scans breaks from the last one; the first whose magnitude is at most x moves the
			// point onto that line. Example: breaks 100 and 250 with x 300 give x 50 and y shifted
			// down by two root heights plus 10.
			int nb = my_view.breaks.size();
			for(int ii = nb - 1; ii >= 0; ii--)
				{
					int brk = Math.abs(((Integer) my_view.breaks.elementAt(ii)).intValue());
					if(x >= brk)
						{
							x = x - brk;
							y += (ii + 1) * (my_view.root.getHeight() + 5);
							break;
						}
				}

			int[] coords = new int[2];
			coords[0] = x;
			coords[1] = y;

			return coords;
    }

    /**
     * Return this element's attributes as a string.  Used for
     * debugging and dumping to the console.
     */
    protected String getOtherInfo()
    {
			String str = super.getOtherInfo();
			return str + " editmode=" + editMode;
    }

    /**
     * Returns the child at active_toggle even in edit mode, where both stacked children are
     * painted.
     */
    public Box getActiveChild()
    {
			return getChild(active_toggle);
    }

    public void setStatuslineCue(String s)
    {
			// Change the MText cue child if there is one, otherwise
			// the statusline attribute.

			if(type != 1)
					return;

			if(getNumChildren() == 2
				 &&
				 getChild(1) instanceof MText)
					getChild(1).setAData(s);
			else
					setAttributeByKey((short) 70, s);
    }

    public boolean isEmbellishedOp()
    {
			// In edit mode or during a wizard a toggle keeps its previous embellished_op, since
			// more than one child is on screen.
			if(type != 2 || (!editMode && !my_view.wizardIsRunning))
				{
					Box child = getChild(active_toggle);

					if(child != null)
							embellished_op = child.isEmbellishedOp();
				}
			return embellished_op;
    }
}
