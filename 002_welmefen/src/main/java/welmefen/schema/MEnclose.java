package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.fonts.FontBroker;
import welmefen.util.OutputHandler;

/**
 * This class implements a simple version of the MathML <menclose>
 * element.
 * Only the notations "longdiv", "actuarial" and "radical" are
 * supported; "longdiv" is used for any other value.
 */
public final class MEnclose extends Box
{
    /**
     * Value representing a long division sign.
     */
    private static final int LONGDIV = 1;

    /**
     * Value representing an actuarial sign.
     */
    private static final int ACTUARIAL = 2;

    /**
     * Value representing a radical sign.
     */
    private static final int RADICAL = 3;

    /**
     * The font size the M width is divided by when measuring symbols.
     */
    private static final int FONTMEASURE = 60;

    /**
     * The width of the radical symbol, in units of FONTMEASURE.
     */
    private static final int WIDTH = 30;

    /**
     * The fixed width (in pixels) of the symbols part drawn on the left
     * side of the equation.
     */
    private static final int LEFTSPACE = 2;

    /**
     * The extra width (in pixels) available after the right hand side
     * of the equation.
     */
    private static final int RIGHTSPACE = 4;

    /**
     * The type of symbols to be drawn.
     */
    private int notation;

    /**
     * The padding value between the symbol and the right hand side of
     * the form.
     */
    private int pad;

    /**
     * The font size used in the associated view instance.
     */
    private int fontSize;

    /**
     * The width of the symbol on the left hand side.
     */
    private int leftWidth = 0;

    /**
     * The width of the symbol at the right hand side.
     */
    private int rightWidth = 0;

    /**
     * The decorated MathML elements in this formula.
     */
    private Box base = null;


    /**
     * Constructor.
     */
    public MEnclose()
    {
			super();
			type = 4;
    }

    /**
     * Constructor.
     *
     * @param b The parent box
     */
    public MEnclose(Box b)
    {
			super(b);
			type = 4;
    }

    /**
     * Constructor.
     *
     * @param e The associated view
     */
    public MEnclose(Equation e)
    {
			super(e);
			type = 4;
    }

    /**
     * Perform the basic layout logic.
     */
    public void size()
    {
			// Zero or several children are moved into a new mrow, so after the first size there is
			// exactly one child, which the later calls reuse.
			if (children.size() == 1)
			{
					base = getChild(0);
			}
			else
			{
					// This implementation only works for a single MathML element
					// In other cases we wrap the contents in an <mrow>.
					base = new MRow(this);

					// Move the arguments
					while(children.size() > 0)
					{
							base.addChild(removeChildAt(0));
					}
					addChild(base);
			}

			fgcolor = resolveColor((short) 4);
			bgcolor = resolveColor((short) 17);

			// Set the marker's parameters
			base.depth = depth;
			base.layout();
			setFontDepth(depth);
			// Read after setFontDepth so it matches this depth.
			fontSize = fn.getSize();

			resolveNotation();

			// Compute the space reserved around the marker
			resolveSymbolWidth();

			// Example: leftWidth 10, xheight 8 (pad 4), base width 50 and rightWidth 0 give width
			// 10 + 4 + 50 + 0 + 4 = 68.
			pad = (int)(0.5 * xheight);
			width = leftWidth + pad + base.getWidth()
					+ rightWidth + RIGHTSPACE;

			// Add extra vertical space to the marker
			ascent = (int)(base.getAscent() + 0.15 * xheight);

			// Guarantees at least LEFTSPACE pixels above the base, e.g. xheight 8 adds only 1
			// (0.15 × 8 truncated), so ascent becomes base + 2.
			if(ascent - base.getAscent() <= 1)
					ascent = base.getAscent() + LEFTSPACE;

			descent = (int)(base.getDescent() + 0.3 * xheight);
			height = ascent + descent;
    }

    /**
     * Position the marker and its contents.
     */
    public void position()
    {
			base = getChild(0);
			base.setTop(ascent - base.getAscent());
			// The base is right-aligned, leaving pad/5 of the padding on its right.
			base.setLeft(width - base.getWidth() - pad/5);
    }

    /**
     * Paint the graphics element.
     * @param g the graphics object this element is to be rendered on.
     * @param box_x the x coordinate of parent box in the document context
     * @param box_y the y coordinate of parent box in the document context
     */
    public void paint(Graphics g, int box_x, int box_y)
    {
			int x0 = left + box_x + my_view.offsetx;
			int y0 = top + box_y + my_view.offsety;

			super.paint(g, box_x, box_y);

			// Paint the bars
	    if(reverse_video) g.setColor(bgcolor);
	    else g.setColor(fgcolor);

			// Paint markers
			switch(notation)
			{
					case LONGDIV:
							drawLongDiv(g,     x0 + LEFTSPACE - leftWidth,
													y0 - height, fontSize);
							break;
					case ACTUARIAL:
							drawActuarial(g, x0 + width - rightWidth + 1, y0,
														fontSize);
							break;
					case RADICAL:
							drawRadical(g, x0 + LEFTSPACE, y0, fontSize);
							break;
			}

			// The overbar runs from after the left symbol to the start of the right symbol.
			g.drawLine(x0 + 2 + leftWidth,  y0, x0 + width - rightWidth, y0);

			// Make a thicker line (in case the font size is large)
			if (fontSize > 18)
					g.drawLine(x0 + 2 + leftWidth, y0 + 1, x0 + width, y0 + 1);

			absleft = box_x + left;
			abstop  = box_y + top;
    }

    public void printSelected(String header, OutputHandler handler,
        boolean selected_only, boolean has_ns, String ns,
        boolean doNotFollowPeer, int encoding)
    {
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
					cpeer.printSelected(header, handler, selected_only, has_ns,
							ns, doNotFollowPeer, encoding);
			}
			else
			{
					if(children.size() == 0)
							handler.println(header + makeHead(false, ns) + makeTail(ns));
					else
					{
							handler.println(header + makeHead(false, ns));

							String sub = header + "  ";

							// Only the first child is written; size leaves exactly one child.
							getChild(0).printSelected(sub, handler, selected_only,
									has_ns, ns, doNotFollowPeer, encoding);

							handler.println(header + makeTail(ns));
					}
			}
    }

    /**
     * Evaluate the "notation" attribute.
     */
    private void resolveNotation()
    {
			String symbol = getAttributeByKey((short) 76);

			if (symbol.equals("actuarial"))
					notation = ACTUARIAL;
			else if (symbol.equals("radical"))
					notation = RADICAL;
			else
					notation = LONGDIV;
    }

    /**
     * Compute the width reserved for the symbol of the current notation.
     */
    private void resolveSymbolWidth()
    {
			// Get extra space width
			double mWidth = FontBroker.getMWidth(fm);
			// Example: an M width of 12 gives a factor of 0.2, so a radical reserves round(0.2 ×
			// 30) = 6 pixels on the left.
			double factor = mWidth/FONTMEASURE;

			switch(notation)
			{
				case LONGDIV:
							// Both widths are assigned for every notation; longdiv
							// reserves none on either side.
							leftWidth  = 0;
							rightWidth = 0;
							break;
					case ACTUARIAL:
							leftWidth  = 0;
							rightWidth = 2;
							break;
					case RADICAL:
							leftWidth  = (int)(Math.round(factor * WIDTH));
							rightWidth = 0;
							break;
				default:
							break;
			}
    }

	/**
	 * Helper function to paint the radical symbol
	 */
	private void drawRadical(Graphics g, int x, int y, int pointsize)
	{
		// The value of the offset depends on the font size
		int tmp=0;
		// Narrows the fork by 1 or 2 pixels at larger sizes, so it reads as a thicker stroke.
		if ( pointsize > 24) tmp = 2; else if ( pointsize > 12) tmp = 1;

		// Construct the vertices of the triangle representing the fork
		int[] xPoints = {x + (int)(leftWidth * 0.4), x + (int)(leftWidth * 0.1) + tmp,
				x + (int)(leftWidth * 0.1), x + (int)(leftWidth * 0.4) - tmp, x + (int)(leftWidth * 0.4)};

		int[] yPoints = {y + height, (int) (y + height/2.0), (int)(y + height/2.0),
				y + height, y + height};

		// Draw the stem of the radical
		g.drawLine(x + leftWidth, y, xPoints[0], yPoints[0]);

		// Draw the fork
		g.drawPolygon(xPoints, yPoints, xPoints.length);
		g.fillPolygon(xPoints, yPoints, xPoints.length);

		// Draw the long tail of the radical
		g.drawLine(xPoints[2], yPoints[2], x , (int) (y + height/2.0 + 2.0));
	}

    /**
     * Helper function to paint the long division sign
     */
    private void drawLongDiv(Graphics g, int x, int y, int pointsize)
    {
			// The arc size follows the point-size band; above 18 a second arc offset by one pixel
			// thickens the stroke.
			if (pointsize <= 18)
			{
					g.drawArc(x - 5, y + height, 6, height, 70, -140);
			}
			else if (pointsize <= 38)
			{
					g.drawArc(x - 9, y + height, 13, height, 72, -140);
					g.drawArc(x - 8, y + height, 13, height, 72, -140);
			}
			else if (pointsize <= 70)
			{
					g.drawArc(x - 12, y + height, 18, height, 75, -140);
					g.drawArc(x - 11, y + height, 18, height, 75, -140);
			}
			else
			{
					g.drawArc(x - 15, y + height, 25, height, 75, -140);
					g.drawArc(x - 14, y + height, 25, height, 75, -140);
			}
    }

    /**
     * Helper function to paint the actuarial sign
     */
    private void drawActuarial(Graphics g, int x, int y, int pointsize)
    {
			// A short top stub leads into a vertical bar at the right edge, spanning the full
			// height.
			g.drawLine(x, y, x + RIGHTSPACE - 1, y);
			g.drawLine(x + RIGHTSPACE, y, x + RIGHTSPACE, y + height);

			// Make a thicker line (in case it is a big font size)
			if (pointsize > 18)
			{
					g.drawLine(x, y + 1, x + RIGHTSPACE - 1, y + 1);
					g.drawLine(x + RIGHTSPACE + 1, y, x + RIGHTSPACE + 1, y + height);
			}
    }
}
