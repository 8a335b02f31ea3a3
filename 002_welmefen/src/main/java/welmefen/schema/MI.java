/*
 * MI sizes and paints an mi token character by character and writes it back as markup. size()
 * picks the font from the size attribute or the depth, then adds up character widths and the
 * largest ascent and descent. When primeCheck holds, the ascent and the painted baseline are both
 * raised by the x-height. With line breaking on, paint() can split an identifier longer than 10
 * characters across lines: it draws a backslash, records the break in the view and moves the view
 * offsets to the next line.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

/**
 * Implementation of the MathML <b>mi</b> token.  Also includes logic for
 * raising a prime that is not already inside a superscript.
 * 
 */



public class MI extends Box
{
	/**
	 * Only stored and returned by the token type accessors; layout and painting never read it.
	 */
	private String identifierType;
	
    /**
	 * Constructor.
	 *
	 * @param doc The document that is creating this element.
	 */
    public MI(Box doc)
    {
        super(doc);
        type = 2;
        kind = 1;
    }

    /**
	 * Constructor.
	 */
    public MI()
    {
        super();
        type = 2;
        kind = 1;
    }

    /**
	 * Constructor.
	 *
	 * @param theEquation The equation used by the element.
	 */
    public MI(Equation theEquation)
    {
        super(theEquation);
        type = 2;
        kind = 1;
    }

    /**
	 * Sizes the <b>MI</b> element.
	 */
    public void size()
    {
        width = 0;
        ascent = 0;
        descent = 0;

	    // setData runs before data is read below.
	    setData();

	String mathSize = getDeprecatedAttributePair(
							 	(short) 0,
		          				(short) 82);

	// The three keywords map to percentages before unit processing: "big" becomes "125%".
	if ("small".equals(mathSize))
	    mathSize = "80%";
	else if ("normal".equals(mathSize))
	    mathSize = "100%";
	else if ("big".equals(mathSize))
	    mathSize = "125%";

	// An explicit size sets the raw font and skips the depth-based font entirely. Without one, the
	// font goes one depth deeper when primeCheck holds.
	if (!"".equals(mathSize)) {
	    try {
		int fontSize = Integer.parseInt(
			processUnits(mathSize,
			     (short) 2,
			     (short) 0, true));
					 
				setRawFont(fontSize);
	    }
	    catch (NumberFormatException nfe) {
	    }
	}

	else if (primeCheck()) 
		setFontDepth(depth + 1);
	else
		setFontDepth(depth);

            fgcolor = resolveColor((short) 4);
            bgcolor = resolveColor((short) 17);

            for (int i = 0; i < data.length; i++)
            data[i].setFont(fn, font_prec, useNewFontSystem);

        for (int i = 0; i < data.length; i++) {
            ExtendedChar theChar = data[i];

            int tx, ty ;
            // A raised character reaches higher by the x-height: ascent 8 with x-height 5 gives
            // 13.
            if (primeCheck()){ 
                tx = theChar.getAscent()+getXHeight();
            }
            else 
            	tx = theChar.getAscent();

            ty = theChar.getDescent();
            if (tx > ascent) ascent = tx;
            if (ty > descent) descent = ty;
            width += charWidth(i);
        }

        height = ascent + descent;
    }

    /**
	 * Paints the <b>MI</b> element.
     *
     * @param g The graphics context used for painting
     * @param absx The absolute x coordinate of the element
     * @param absy The absolute y coordinate of the element
	 */
	public void paint(Graphics g, int absx, int absy)
	{
		paintBackground(g, absx, absy);
		int x = absx + left + my_view.offsetx;
		int ds_width = my_view.getDisplayWidth();
		int buffx = x;
		int initx = 0; // width already painted on previous lines

		ExtendedChar longBar = null;
		if (my_view.linebreak) {
			longBar = FontMapper.get('\\');
			longBar.setFont(fn, font_prec);
		}

		for (int i = 0; i < data.length; i++) {
			ExtendedChar theChar = data[i];
			int lsb = 0;
			// Only the first character gets a left side bearing offset; it is also added to x
			// after painting.
			if (i == 0) lsb = BoxUtilities.getLSB(data, 0);
			// Breaking needs line breaking on and more than 10 characters. It happens when this
			// character plus the backslash would pass the display width, or it would within the
			// look-ahead near the token's end. The last character breaks only if it overflows even
			// without the backslash.
			if (my_view.linebreak && data.length > 10 && 
					((breakLookAhead > 0 && width-initx-(x-buffx)<breakLookAhead
				             && x+longBar.getWidth()+BoxUtilities.getAdvance(data,i)+breakLookAhead > ds_width)
			|| (x + longBar.getWidth()+BoxUtilities.getAdvance(data,i) > ds_width)) 
			 && (x + BoxUtilities.getAdvance(data,i) + breakLookAhead > ds_width 
			     || i != data.length - 1))
			{
				if (reverse_video)
				CharRender.paint(g,longBar,x,absy+top+my_view.offsety+ascent,
							bgcolor,fgcolor,my_view.getHandler().getComponent());
				else					
				CharRender.paint(g,longBar,x,absy+top+my_view.offsety+ascent,
							fgcolor,bgcolor,my_view.getHandler().getComponent());
					
				// Each break records its x position in the view, the backslash is drawn, and
				// offsety moves down by the root's height plus 5. offsetx is reset so x restarts
				// at the indent.
				Integer xoffset = new Integer(x-my_view.offsetx);
				my_view.breaks.addElement(xoffset);
				
				initx += x - buffx; // add length to previous lines
				my_view.offsetx = my_view.indent - initx - absx - left;
				my_view.offsety += 5 + my_view.root.getHeight();
				x = my_view.indent;
				buffx = x;

				// Repaints the rest of the token's area on the new line, its width shortened by
				// what is already painted.
				rvPaint(g,absx+left+my_view.offsetx+initx,absy+top+my_view.offsety,
						width-initx,height);

			}

			// Overflow only gets a 3-pixel red marker at the right edge, and only when the view
			// enables overflow markers.
			if (x + BoxUtilities.getAdvance(data,i) > ds_width && my_view.overflowMarkers) {
				// draw a red marker to show that we would have overflowed
				g.setColor(Color.red);
				g.fillRect(ds_width-2,absy + top + my_view.offsety+1,3,height+2);
			}
			
				//if operator is prime, make it sup
				int tempoffsety;
				// The baseline moves up by the x-height, matching the raised ascent from size().
				if (primeCheck()) {
	     			tempoffsety = ascent - getXHeight();
			    }
				else
				tempoffsety=ascent;
				if (reverse_video)
				CharRender.paint(g,theChar,x+lsb,absy+top+my_view.offsety+tempoffsety,
							bgcolor,fgcolor,my_view.getHandler().getComponent());
							else
				CharRender.paint(g,theChar,x+lsb,absy+top+my_view.offsety+tempoffsety,
							fgcolor,bgcolor,my_view.getHandler().getComponent());
							

			x += BoxUtilities.getAdvance(data,i) + lsb;
		}

		absleft = absx + left;
		abstop = absy + top;
	}

	public void printSelected(String save_info, OutputHandler writer,
		boolean selected, boolean is_null, String style,
                          			boolean char_type, int cti)
    {
        // A selected, non-reverse-video token prints nothing. Otherwise it delegates to the peer
        // when char_type is set and a peer exists, or writes head, data and tail as one line.
        if(!selected || reverse_video) {
            if(char_type && cpeer != null) 
                cpeer.printSelected(save_info,writer,selected,is_null,style,char_type,cti);
            else
                writer.println(save_info + makeHead(false,style) + unicodeData(cti) 
                                   + makeTail(style));
        }
    }

    private boolean primeCheck() {
    	try {	
    		// Empty data or any failure reading it counts as no match.
    		if (data[0].getChar() != 8242) return false;
    	} catch (Exception e) { return false; }
	// check for sup and subsup elements
	Box element = getParent();
	// The walk passes only through MStyle ancestors with exactly one child. Any other ancestor, or
	// reaching the root, means raise. Reaching an MSup or MSubsup means no raise, so mi in mstyle
	// in msup returns false, while mi in an mrow returns true.
	while (element != null && ! (element instanceof MSup || element instanceof MSubsup)) {
		if (element instanceof MStyle) {
		    if (element.getNumChildren() != 1) return true;
		}
		else return true;
		element = element.getParent();
	}
	if (element != null) return false;
	
	return true;
    }

	public void setTokenType(String s) {
		identifierType = s;
	}
	public String getTokenType() {
		return identifierType;
	}
}
