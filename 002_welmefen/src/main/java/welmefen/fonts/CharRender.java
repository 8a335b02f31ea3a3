/*
 * Renders an ExtendedChar either straight onto a Graphics or into a colored Image, by one of three
 * routes: a system font through drawChars, a stored character image that is scaled and recolored
 * by ScaleColorFilter, or lines and arcs drawn by hand and chosen by character code. paint and
 * getCharImage check the routes in the same order: system font first, then a positive font block
 * for the image route, otherwise hand drawing. Image-route results are cached in the static
 * imagePool, keyed by colors, character and size. Font and drawn images are rebuilt on every call
 * by drawing black on white and then filtering. filterImage blocks until the filtered image has
 * loaded.
 */
package welmefen.fonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.util.Hashtable;

import welmefen.constants.UIConstants;
import welmefen.util.GraphicsUtilities;
import welmefen.util.HeadlessMediaTracker;

/**
 *  An ExtendedChar can be rendered in several ways. First of all, it may be a standard piece of text
 * that uses the java.awt.Font class and specific font types (Arial, for example). That way is 
 * why the ExtendedChar object holds the exact font to be used. There are some cases though, where an
 * appropriate character is not available in any standard font, so we either use a Java graphics
 * (like drawing horizontal arrows) or, if neither is possible or appropriate, we just paint a 
 * character from an image.
 * 
 * This class tries to render an extended character in the best possible way, also performing any
 * scaling required.
 */

public final class CharRender {
	
	/**
	 *  Images used once will be remembered in an internal pool
	 */

	static final Hashtable imagePool = new Hashtable();
	
	/**
	 * Paints the extended character at a given pixel location, with given foreground and background
	 * color.
	 */
	 
	public static void paint(Graphics g, ExtendedChar ext, int x, int y, Color color, Color backg, Component parent) {
		// The hand-drawn routines draw in whatever color is current, so it is set first.
		// Afterwards the Graphics is left black, which also undoes the gray that drawGRAYTEMPLATE
		// sets.
		g.setColor(color);
		// y is the baseline for the font and drawn routes, but drawImage takes the top-left
		// corner, so the image route is moved up by the ascent.
		if(ext.isSystemFont()) font_paint(g,ext,x,y);
		else if(ext.getFontBlock() > 0) image_paint(g,ext,x,y - ext.getAscent(),color,backg,parent);
		else graphics_paint(g,ext,x,y);
		g.setColor(Color.black);
	}
	
	/**
	 * Computes an image that displays the ExtendedChar in a given color/background and with a
	 * specified size.
	 */
	 
	public static Image getCharImage(ExtendedChar ext, Color color, Color backg,
			Component parent){ 
		// With no explicit size, the width and height stored in the character's CharInfo are used.
		CharInfo ci = ext.getCharInfo();
		return getCharImage(ext,color,backg,parent,ci.w,ci.h);
	}
	
	public static Image getCharImage(ExtendedChar ext, Color color, Color backg,
			Component parent, int w, int h){
		
		// The dispatch order matches paint, so an image made here shows the same rendering route
		// as painting in place.
		if(ext.isSystemFont()) return getFontCharImage(ext,color,backg,parent,w,h);
		else if(ext.getFontBlock() > 0) return getImageCharImage(ext,color,backg,parent,w,h);
		else return getGraphicsCharImage(ext,color,backg,parent,w,h);
	}
	
	/**
	 *  Obtain an image for an ExtendedChar stored as an image, scaled to the correct pixel size.
	 * The image pool is checked to see if we might already have this image - if not, a new image is created.
	 */
	
	public synchronized static Image getImageCharImage(ExtendedChar ext, Color fg, Color bg, Component parent) {
		// Calls the synchronized sized overload on the same class lock; Java locks are reentrant,
		// so this does not deadlock.
		CharInfo ci = ext.getCharInfo();
		return getImageCharImage(ext,fg,bg,parent,ci.w,ci.h);
	}
	
	public static synchronized Image getImageCharImage(ExtendedChar ext, Color fg, Color bg, Component parent,
			int w, int h) {
		// The key joins foreground RGB, background RGB, the char, height and width with dashes;
		// for example white on black, 'A', h 12, w 8 gives "-1--16777216-A-12-8". Both methods are
		// synchronized, so the lookup and the put below cannot interleave between threads.
		String hash_key = new StringBuffer().append(fg.getRGB()).append("-").append(bg.getRGB()).toString();
		hash_key = new StringBuffer().append(hash_key).append("-").append(ext.getChar()).append("-").append(h).append("-").append(w).toString();
		Image im = (Image) imagePool.get(hash_key);
		// This class adds entries to the pool but does not remove any, so a repeated request
		// returns the same Image object.
		if(im != null) return im;
		
		Image blocks = null;
		blocks = ext.getCharImage();
		// Sizes are clamped to at least 1 after the key is built, so requests for size 0 and size
		// 1 are cached under different keys even though they give the same image.
		if(w <= 0) w = 1;
		if(h <= 0) h = 1;
		ImageFilter filter = new ScaleColorFilter(w,h, fg, bg);
		Image filtimg = filterImage(blocks, filter, parent);
		imagePool.put(hash_key,filtimg);
		return filtimg;
	}
	
	/**
	 *  Construct an image for an ExtendedChar requesting system fonts from some component.
	 */
	 
	public static Image getFontCharImage(ExtendedChar ext, Color fg, Color bg, Component comp) {
		CharInfo ci = ext.getCharInfo();
		return getFontCharImage(ext,fg,bg,comp,ci.w,ci.h);
	}
	
	public static Image getFontCharImage(ExtendedChar ext, Color fg, Color bg, Component comp, int w, int h) {
		if(w <= 0) w = 1;
		if(h <= 0) h = 1;
		// The glyph is drawn black on a white field with its baseline at y equal to the ascent, so
		// its top lines up with the image's top edge. The filter is then given fg and bg for the
		// final colors.
		Image image = GraphicsUtilities.createImage(w,h,comp);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0,0,w,h);
		g.setColor(Color.black);
		// The baseline comes from the character's own CharInfo, not from h, so a custom h larger
		// than the natural height leaves blank space below the glyph.
		font_paint(g, ext,0, ext.getCharInfo().ascent);
		return filterImage(image, new ScaleColorFilter(w,h, fg,bg), comp);
	}
	
	/**
	 *  Construct an image for a character that we draw with java graphics.
	 */
	 
	public static Image getGraphicsCharImage(ExtendedChar ext, Color fg, Color bg, Component parent) {
		CharInfo ci = ext.getCharInfo();
		return getGraphicsCharImage(ext,fg,bg,parent,ci.w,ci.h);
	}
	
	public static Image getGraphicsCharImage(ExtendedChar ext, Color fg, Color bg, Component parent,int w, int h) {
		if(w <= 0) w = 1;
		if(h <= 0) h = 1;
		// Same black-on-white-then-filter scheme as getFontCharImage, but the shape comes from the
		// drawing routines, at baseline y equal to the ascent.
		Image image = GraphicsUtilities.createImage(w,h,parent);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0,0,w,h);
		g.setColor(Color.black);
		graphics_paint(g, ext, 0, ext.getCharInfo().ascent);
		return filterImage(image, new ScaleColorFilter(w,h, fg,bg), parent);
	}
	
	/**
	 * Paints text via the drawChars call.
	 */
	 
	private static void font_paint(Graphics g, ExtendedChar character, int x, int y) {
		char[] c = new char[1];
		c[0] = character.getChar();
		// The font carried by the ExtendedChar is applied to g and left set after the call.
		g.setFont(character.getFont());
		g.drawChars(c,0,1,x,y);
	}
	
	/**
	 * Paint a character stored as an image.
	 */
	 

	private static void image_paint(Graphics g, ExtendedChar ext, int x, int y, Color color,
			Color backg, Component parent) {
		Image im = getImageCharImage(ext,color,backg,parent);
		g.drawImage(im,x,y,parent);
	}
	
	/**
	 * Paint a character by doing graphics commands.
	 */	 

	private static void graphics_paint(Graphics g, ExtendedChar ext, int x, int y) {
		// The position is written into the CharInfo returned by getCharInfo, which changes that
		// object's x and y. Every draw routine below reads its position from it.
		CharInfo c = ext.getCharInfo();
		c.x = x;
		c.y = y;
		// Codes not listed draw nothing. drawBRAK's where argument is a bit mask: bit 1 draws the
		// bottom bar and bit 2 the top bar. So the ceilings pass 2, the floors pass 1 and the
		// square brackets pass 3 for both bars.
		switch(ext.getChar()) {
			case 0xEFFA:		// font box
				drawTEMPLATE(c,g);
				break;
			case 0xEFFB:
			case 0xEFFC:
				drawGRAYTEMPLATE(c,g);
				break;
			case 0xFFFD:		// unknown character
				drawUNKNOWN(c,g);
				break;
			case 0xE190:		// left long arrow
				drawHARROW(c,g,0);
				break;
			case 0xE192:		// right long arrow
				drawHARROW(c,g,1);
				break;
			case 0xE194:		// double long arrow
				drawHARROW(c,g,2);
				break;
			case 0xE191:		// short vertical arrows
				drawVARROW(c,g,0);
				break;
			case 0xE193:
				drawVARROW(c,g,1);
				break;
			case 0xE195:
				drawVARROW(c,g,2);
				break;
			case 0xE1C0:		// vector arrow
				drawVEC(c,g);
				break;
			case 0x23B4:		// top square bracket
			case 0xE505:
				drawHBRAK(c,g,true);
				break;
			case 0x23B5:		// bottom square bracket
			case 0xE504:
				drawHBRAK(c,g,false);
				break;
			case 0x0000AF:		// over bar
				drawBAR(c,g);
				break;
			case 0x0002D9:		// dot
				drawDOT(c,g);
				break;
			case 0x0000A8:		// two dots
				drawDDOT(c,g);
				break;
			case 0x000005E:		// roof
				drawHAT(c,g,false);
				break;
			case 0x002016:		// math bar
				drawVRUL(c,g,true);
				break;
			case 0x0007C:		// vertical line
				drawVRUL(c,g,false);
				break;
			case 0x002329:		// mathematical <
				drawANGLE(c,0,g);
				break;
			case 0x002308:		// left ceiling
				drawBRAK(c,0,2,g);
				break;
			case 0x002309:		// right ceiling
				drawBRAK(c,1,2,g);
				break;
			case 0x00230A:		// left floor
				drawBRAK(c,0,1,g);
				break;
			case 0x00230B:
				drawBRAK(c,1,1,g);
				break;
			case 0x000007B:		// {
				drawBRACE(c,0,g);
				break;
			case 0x00007D:		// }
				drawBRACE(c,1,g);
				break;
			case 0x00005B:		// left
				drawBRAK(c,0,3,g);
				break;
			case 0x00005D:
				drawBRAK(c,1,3,g);
				break;
			case 0x00221A:		// root
				drawSQRT(c,g);
				break;
			case 0x0002DC:		// tilde
				drawTILDE(c,g);
				break;
			case 0x00232A:		// >
				drawANGLE(c,1,g);
				break;
			case 0x000028:		// (
				drawPAREN(c,0,g);
				break;
			case 0x000029:		// )
				drawPAREN(c,1,g);
				break;
			case 0XFE37:
				drawCUB(c,g,false);
				break;
			case 0XFE38:
				drawCUB(c,g,true);
				break;
			case 0X2713:
				drawHAT(c,g,true);
				break;									
		}
	}

	/**
	 * Applies an image filter and waits until the filtered image is loaded.
	 */
	 
	private static Image filterImage(Image blocks, ImageFilter filter, Component comp) {
		Image image = null;
		Toolkit kit = Toolkit.getDefaultToolkit();
		try {
			// When there is no display, HeadlessMediaTracker waits on the filtered image.
			// Otherwise a MediaTracker tied to comp waits under ID 0, so comp must not be null on
			// that path.
			if (GraphicsUtilities.isHeadless()) {
				image = kit.createImage(new FilteredImageSource(blocks.getSource(), filter));
				HeadlessMediaTracker t = new HeadlessMediaTracker(kit, image);
				t.waitForImage();
			} else {
				MediaTracker t = new MediaTracker(comp);
				image = comp.createImage(new FilteredImageSource(blocks.getSource(), filter));
				t.addImage(image,0);
				t.waitForID(0);
			}
		} 
		catch(Exception e) {
			System.out.println("Caught exception filtering image");
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Software draws the various extended characters to the required accuracy.
	 */
	 
	private static void drawSQRT(CharInfo c, Graphics g) {
		int x = c.x;
		int y = c.y;
		int w = c.w;
		int h = c.h;
		// xo is the left tip of the thick stroke at a tenth of the width. offset thickens that
		// stroke: 0 at c.p up to 12, 1 up to 24, 2 above 24.
		int xo = x + (int) (w*0.1);
		int p = c.p;
		int offset = 0;
		if(p > 24) offset = 2;
		else if(p > 12) offset = 1;
		// line1 is the bottom of the V at 40% of the width. For w 20 at x 0 this gives line1 8 and
		// xo 2, and the long stroke runs from (20, y-h) down to (8, y).
		int line1 = x + (int) (w*0.4);
		int xpoly[] = { line1, xo + offset, xo, line1 - offset, line1};
		int ypoly[] = { y, (int) (y - (double) h/2), (int) (y - (double) h/2), y, y};
		g.drawLine(x + w, y-h, line1, y);
		g.drawPolygon(xpoly, ypoly, 5);
		// Drawing and then filling the same quadrilateral makes a solid left stroke from half
		// height down to the baseline. The last line adds the short lead-in tick from xo back to
		// x.
		g.fillPolygon(xpoly, ypoly, 5);
		g.drawLine(xo,  (int) (y - (double) h/2),x, (int) (y - (double) h/2 + 2));
	}
	
	private static void drawVRUL(CharInfo c, Graphics g, boolean math) {
		int x = c.x;
		int y = c.y;
		int w = c.w;
		int h = c.h;
		int down = c.ascent;
		int offset[] = new int[2];
		// A math bar draws two lines at w/5 and 4w/5. If they would be less than 3 px apart they
		// move to the edges; for example w 3 gives 0 and 2, which becomes 0 and 3.
		if(math) {
			offset[0] = w/5;
			offset[1] = (4*w)/5;
			if((offset[1] - offset[0]) < 3) {
				offset[0] = 0;
				offset[1] = w;
			}
		} else {
			// A plain vertical line uses the same centre offset twice, so the loop draws one line
			// twice.
			offset[0] = w/2;
			offset[1] = offset[0];
		}			
		for(int i = 0; i<2; i++)
			{
				g.drawLine(x+offset[i], y+h-down,x + offset[i], y-down);
				// Above c.p 18 each line gains a second pixel column. For a math bar this happens
				// only when the two lines are more than 2 px apart.
				if(c.p > 18 && ((math && (offset[1] - offset[0]) > 2) || !math))
					g.drawLine(x+offset[i]+1,y+h-down,x+offset[i]+1,y-down);
			}
	}

	private static void drawBRAK(CharInfo c, int type, int where, Graphics g) {
		int h = c.h;
		int x = c.x;
		// y is the bottom row of the box. h and w are cut by one so that the bars and uprights
		// stay inside the w by h cell.
		int y = c.y+h-c.ascent-1;
		h--;
		int w= c.w-1;
		int xi = 0;
		// xi is 1 above c.p 18. It doubles every stroke inward so the bracket looks bolder; at 0
		// each stroke is drawn twice in the same place.
		if(c.p > 18) xi = 1;

		if(type == 0) {
			g.drawLine(x, y, x,y-h);
			g.drawLine(x+xi,y,x+xi,y-h);
		} else {
			g.drawLine(x+w, y, x+w, y-h);
			g.drawLine(x+w-xi, y, x+w-xi, y-h);		}
		
		if((where & 1) != 0) {
			g.drawLine(x,y,x+w,y);
			g.drawLine(x,y-xi,x+w,y-xi);
		}
		if((where & 2) != 0) {
			g.drawLine(x,y-h,x+w,y-h);
			g.drawLine(x,y-h+xi,x+w,y-h+xi);
		}
	}


	private static void drawANGLE(CharInfo c, int type, Graphics g) {
		int h = c.h;
		int x = c.x;
		int y = c.y+h-c.ascent;
		int w = c.w-1;
		int xi = 0;
		if(c.p > 18) xi = 1;

		// Type 0 puts the point on the left at (x, mid-height) and type 1 on the right. The xi
		// copy is shifted sideways for a bolder stroke.
		if(type == 0) {
			g.drawLine(x+w,y,x,y-(h/2));
			g.drawLine(x,y-(h/2),x+w,y-h);
			g.drawLine(x+w+xi,y,x+xi,y-(h/2));
			g.drawLine(x+xi,y-(h/2),x+w+xi,y-h);
		} else {
			g.drawLine(x,y,x+w,y-(h/2));
			g.drawLine(x+w,y-(h/2),x,y-h);
			g.drawLine(x-xi,y,x-xi+w,y-(h/2));
			g.drawLine(x-xi+w,y-(h/2),x-xi,y-h);
		}
	}

	private static void drawBRACE(CharInfo c, int where, Graphics g) {
		int h = c.h;
		int x = c.x;
		int y = c.y+h-c.ascent;
		int w = c.w;
		// GR is the height of each end hook, capped at h/10. DR1 is the height from an end to
		// where the slant toward the middle point begins. For example c.p 12 and h 40 give GAP 7,
		// GR 4 and DR1 16.
		int GAP = (c.p + 3)/2;
		int GR = (h/10 > GAP)?GAP:h/10;
		int DR1 = h/2 - GR;
		int X0 = 0, X1 = 0, X2 = w/2;
		// For where 0 the end tips sit at 3w/4+1 and the middle point at w/4-1, giving a brace
		// that opens to the right. where 1 mirrors this. X2 is the vertical spine at w/2.
		if(where == 0) {
			X0 = (3*w)/4+1;
			X1 = w/4-1;
		} else {
			X0 = w/4-1;
			X1 = (3*w)/4+1;
		}
		int INDEX = 1;
		if(c.p > 18) INDEX = 2;
		// Above c.p 18 the six segments are drawn a second time one pixel to the right.
		for(int i=0; i<INDEX; i++)
		{
			g.drawLine(x+X2+i,y - h + GR,x+X0+i,y - h);
			g.drawLine(x+X2+i,y-h+DR1,x+X2+i,y-h+GR);
			g.drawLine(x+X1+i,y - h/2,x+X2+i,y-h+DR1);
			g.drawLine(x+X2+i,y-DR1,x+X1+i,y - h/2);
			g.drawLine(x+X2+i,y-GR,x+X2+i,y-DR1);
			g.drawLine(x+X0+i,y,x+X2+i,y - GR);
		}
	}

	private static void drawPAREN(CharInfo c, int where, Graphics g) {
		int x = c.x;
		int y = c.y;
		int w = c.w;
		int h = c.h;
		int ch = c.ascent;
		// arc is the half sweep in degrees, atan(h/2w); for example h 20 and w 10 give 45, so the
		// left paren sweeps from 135 to 225 degrees. Its ellipse is twice the glyph width, so only
		// a sliver falls inside the cell.
		int arc = (int) ((Math.atan((double) h/(2*w))/Math.PI)*180);
		if(where == 0) {
			g.drawArc((int) (x+0.2*w+1), y-ch, 2*w, h, 180-arc, 2*arc);
			// Each higher c.p threshold adds a wider or shifted arc to thicken the stroke, up to
			// six arcs above 48.
			if(c.p > 18)g.drawArc((int) (x+0.2*w),y-ch, 2*w+2, h, 180-arc, 2*arc);
			if(c.p > 24) g.drawArc((int) (x+0.2*w)-1,y-ch, 2*w+4, h, 180-arc, 2*arc);
			if(c.p > 30) g.drawArc((int) (x+0.2*w),y-ch, 2*w, h, 180-arc, 2*arc);
			if(c.p > 36) {
				g.drawArc((int) (x+0.2*w)-2,y-ch, 2*w+6, h, 180-arc, 2*arc);
				g.drawArc((int) (x+0.2*w)-3,y-ch, 2*w+8, h, 180-arc, 2*arc);
			}
			if(c.p > 48) g.drawArc((int) (x+0.2*w)-4,y-ch, 2*w+10, h, 180-arc, 2*arc);
		} else {
			// The right paren uses the mirrored ellipse, shifted left by 1.2w, and sweeps
			// clockwise from +arc to -arc.
			g.drawArc((int) (x-1.2*w),y-ch, 2*w, h, arc, -2*arc);
			if(c.p > 18)g.drawArc((int) (x-1.2*w)-1,y-ch, 2*w+2, h, arc, -2*arc);
			if(c.p > 24) g.drawArc((int) (x-1.2*w)-2,y-ch, 2*w+4, h, arc, -2*arc);
			if(c.p > 30) g.drawArc((int) (x-1.2*w)+1,y-ch, 2*w, h, arc, -2*arc);
			if(c.p > 36) {
				g.drawArc((int) (x-1.2*w)-3,y-ch, 2*w+6, h, arc, -2*arc);
				g.drawArc((int) (x-1.2*w)-4,y-ch, 2*w+8, h, arc, -2*arc);
			}
			if(c.p > 48) g.drawArc((int) (x-1.2*w)-5,y-ch, 2*w+10, h, arc, -2*arc);
		} 

	}

	private static void drawHARROW(CharInfo c, Graphics g, int type) {
		int x = c.x;
		int y = c.y;
		int w = c.w;
		// h is half the ascent+descent sum and is used as the barb half-height. yi is the shaft
		// row, placed h+1 below the top of the cell.
		int h = (c.ascent + c.descent)/2;
		int yi = y-c.ascent+h+1;
		g.drawLine(x,yi,x+w,yi);
		if(c.p > 24) g.drawLine(x,yi+1,x+w,yi+1); 
		// Type 1 adds a head on the right, type 0 on the left and type 2 on both. Each barb is
		// 1.4h long; above c.p 24 the shaft and barbs get a second pixel row.
		if(type == 1 || type == 2) {
			g.drawLine(x+w-(int)(1.4*h),yi-h,x+w,yi);
			g.drawLine(x+w-(int)(1.4*h),yi+h,x+w,yi);
			if(c.p > 24) {
				g.drawLine(x+w-(int)(1.4*h)-1,yi-h,x+w-1,yi);
				g.drawLine(x+w-(int)(1.4*h),yi+h+1,x+w,yi+1);
			}
		}
		if(type == 0 || type == 2) {
			g.drawLine(x+(int)(1.4*h),yi-h,x,yi);
			g.drawLine(x+(int)(1.4*h),yi+h,x,yi);
			if(c.p > 24) {
				g.drawLine(x+(int)(1.4*h)+1,yi-h,x+1,yi);
				g.drawLine(x+(int)(1.4*h),yi+h+1,x,yi+1);
			}
		}
	}

	private static void drawVARROW(CharInfo c, Graphics g, int type) {
		int x = c.x;
		int y = c.y;
		int w = c.w;
		int ch = c.ascent;
		int d = c.h - c.ascent;
		// h is half the width, so the shaft xi runs down the centre from the descent line y+d up
		// to the top y-ch. Barbs rise 1.1h from the cell edges; type 0 points up, 1 down and 2
		// both.
		int h = w/2;
		int xi = x+h;
		g.drawLine(xi,y+d,xi,y-ch);
		if(c.p > 24) g.drawLine(xi+1,y+d,xi+1,y-ch); 
		if(type == 0 || type == 2) {
			g.drawLine(x,y-ch+(int)(1.1*h),xi,y-ch);
			g.drawLine(x+w,y-ch+(int)(1.1*h),xi,y-ch);
			if(c.p > 24) {
				g.drawLine(x+1,y-ch+(int)(1.1*h),xi+1,y-ch);
				g.drawLine(x+w-1,y-ch+(int)(1.1*h),xi,y-ch);
			}
		}
		if(type == 1 || type == 2) {
			g.drawLine(x,y+d-(int)(1.1*h),xi,y+d);
			g.drawLine(x+w,y+d-(int)(1.1*h),xi,y+d);
			if(c.p > 24) {
				g.drawLine(x+1,y+d-(int)(1.1*h),xi+1,y+d);
				g.drawLine(x+w-1,y+d-(int)(1.1*h),xi,y+d);
			}
		}
	}

	private static void drawUNKNOWN(CharInfo c, Graphics g) {
		int x = c.x;
		int y = c.y;
		int w = c.w;
		int h = c.h;
		int offset = 1;
		if(c.p > 18) offset = 2; 
		// The outline is inset by 1 px, or 2 above c.p 18, on every side, so it sits inside the
		// cell.
		g.drawRect(x+offset,y-c.ascent+offset,w-2*offset,h-2*offset);
	}
	
	private static void drawTEMPLATE(CharInfo c, Graphics g) {
		int x = c.x;
		int y = c.y;
		int w = c.w;
		int h = c.h;
		int offset = 1;
		if(c.p > 18) offset = 2; 
		g.drawRect(x+offset,y-c.ascent+offset,w-2*offset,h-2*offset);
	}
	
	private static void drawGRAYTEMPLATE(CharInfo c, Graphics g) {
		int x = c.x;
		int y = c.y;
		int w = c.w;
		int h = c.h;
		int offset = 1;
		if(c.p > 18) offset = 2; 
		// This color stays set until paint resets it, which does not happen on the
		// getGraphicsCharImage path.
		g.setColor(UIConstants.BUTTON_PANEL_BACKGROUND.darker());
		g.fillRect(x+offset,y-c.ascent+offset,w-2*offset,h-2*offset);
	}
	
	private static void drawBAR(CharInfo c, Graphics g) {
		
		int x = c.x;
		int y = c.y;
		int w = c.w;
		// The bar lies on the y row given, not at the top of the cell; above c.p 24 it is two rows
		// thick.
		g.drawLine(x,y,x+w,y);
		if(c.p > 24)  g.drawLine(x,y+1,x+w,y+1);
	}

	private static void drawDOT(CharInfo c, Graphics g) {
		int x = c.x;
		int y = c.y;
		int w = c.w;
		int h = c.ascent;
		if(h < 1) h = 1;
		// Dots under 3 px are filled squares and larger ones ovals. For example w 10 and h 4 place
		// the dot at x+4 and y-2, since (w-h)/2 uses integer division before 1.5 is added.
		if(h < 3) g.fillRect(x + (int) (1.5 + (w - h)/2),y - (int) (h/2 + 0.6), h, h);
		else g.fillOval(x + (int) (1.5 + (w - h)/2),y - (int) (h/2 + 0.6), h, h);
	}

	private static void drawDDOT(CharInfo c, Graphics g) {
		int x = c.x;
		int y = c.y;
		int w = c.w;
		int h = c.ascent;
		if(h < 1) h = 1;
		if(h < 3) {
			// The left dot ends at the centre line and the right one starts at (w+h)/2, which
			// leaves a gap of about h/2 between them.
			g.fillRect(x + w/2 - h, y - (int) (h/2 + 0.6), h, h);
			g.fillRect(x + (w + h) / 2, y - (int) (h/2 + 0.6), h, h);	
		} else {
			g.fillOval(x + w/2 - h, y - (int) (h/2 + 0.6), h, h);
			g.fillOval(x + (w + h) / 2, y - (int) (h/2 + 0.6), h, h);	
		}
	}

	private static void drawHAT(CharInfo c, Graphics g, boolean check) {
		int x = c.x;
		int y = c.y;
		int w= c.w;
		int xi = c.ascent -1;
		int C[] = { 0, xi};
		// Without check the ends sit at y and the apex ascent-1 above, forming a roof. check swaps
		// the heights, giving a V with its low point in the middle.
		if(check) {
			C[0] = xi; C[1] = 0;
		}
		g.drawLine(x,y-C[0],x+w/2,y-C[1]);
		g.drawLine(x+w-1,y-C[0],x+w/2,y-C[1]);
		if(c.p > 24) {
			g.drawLine(x,y+1-C[0],x+w/2,y+1-C[1]);
			g.drawLine(x+w/2,y+1-C[1],x+w-1,y+1-C[0]);
		}
	}

	private static void drawVEC(CharInfo c, Graphics g) {
		int x = c.x;
		int y = c.y;
		int w= c.w-1;
		int dy = c.ascent;
		g.drawLine(x,y,x+w,y);
		// A single upper barb runs back 1.3 times the ascent from the tip at x+w, which is one
		// pixel inside the cell.
		g.drawLine(x+w-(int)(1.3*dy),y-dy,x+w,y);
		if(c.p > 24) {
			g.drawLine(x,y+1,x+w,y+1);
			g.drawLine(x+w-(int)(1.3*dy)-1,y-dy,x+w-1,y);
		}
	}

	private static void drawTILDE(CharInfo c, Graphics g) {
		int x = c.x;
		int y = c.y;
		int w = c.w;
		// del is a fifth of the width, computed in integers, with a minimum of 1. ysc is the wave
		// amplitude, c.p/15 with a minimum of 1. The five segments rise, run flat, cross down, run
		// flat and rise to the end.
		double del = w/5, xi = 0;
		int ysc = c.p/15;
		if(del < 1) del = 1;
		if(ysc < 1) ysc = 1;
		int N = y+2;
		// Above c.p 24 the loop runs for rows y and y+1; otherwise only row y.
		if(!(c.p > 24)) N = y+1;
		for(int i=y; i<N; i++)
		{
			g.drawLine(x,i,(int) (x+del),i-ysc);
			g.drawLine((int) (x+del),i-ysc, (int) (x+2*del),i-ysc);
			g.drawLine((int) (x+2*del),i-ysc,(int) (x+w-2*del),i+ysc);
			g.drawLine((int) (x+w-2*del),i+ysc,(int) (x+w-del),i+ysc);
			g.drawLine((int) (x+w-del),i+ysc,x+w,i);
		}
	}

	private static void drawCUB(CharInfo c, Graphics g, boolean check) {
		int x = c.x;
		int y = c.y;
		int w= c.w-1;
		int dy = c.ascent;
		int xi = 0;
		// ysc, which is c.p/24+1, is the horizontal length of the end hooks. xi marks where the
		// flat runs meet the slants toward the centre peak.
		int ysc = c.p/24 + 1;
		if(ysc < 1) ysc = 1;
		xi = w/2 - ysc;
		if(dy < 3) dy = 3;
		int yi = (int) (dy*0.1);
		if(yi < 1) yi = 1;
		// The three heights above y are the ends (a tenth of the ascent, at least 1), the flat
		// runs (half) and the centre peak (85%). check swaps the end and peak heights, which flips
		// the shape vertically.
		int C[] = { yi, (int) (dy/2.0 + 0.5) , dy-(int)(dy*0.15)};
		if(check) {
			yi = C[0]; C[0] = C[2]; C[2] = yi;
		}
		int INDEX = 1;
		if(c.p > 24) INDEX = 2;
		for(int i=0; i<INDEX; i++)
		{
			g.drawLine(x+w,y-C[0]+i,x+w-ysc,y-C[1]+i);
			g.drawLine(x+w-xi,y-C[1]+i,x+w-ysc,y-C[1]+i);
			g.drawLine(x+w/2,y-C[2]+i,x+w-xi,y-C[1]+i);
			g.drawLine(x+xi,y-C[1]+i,x+w/2,y-C[2]+i);
			g.drawLine(x+ysc,y-C[1]+i,x+xi,y-C[1]+i);
			g.drawLine(x,y-C[0]+i,x+ysc,y-C[1]+i);
		}
	}

	private static void drawHBRAK(CharInfo c, Graphics g, boolean top) {
		int x = c.x;
		int y = c.y;
		int w = c.w;
		int h = c.ascent;
		int d = c.descent;
		// The ascent is at least 2, and a descent above 1 is cut by one. The bar sits at y-h when
		// top is true and at y+d otherwise; ix adds a second bar row inward above c.p 18.
		if(h < 2) h = 2;
		if(d > 1) d = d-1;
		int xi = 0;
		if(c.p > 24) xi = 1;
		int ix = 0;
		if(c.p > 18) ix = 1;
		int yi = top? h : -d;
		g.drawLine(x,y-yi,x+w,y-yi);
		if(ix != 0) {
			if(top) g.drawLine(x,y-yi+1,x+w,y-yi+1);
			else g.drawLine(x,y-yi-1,x+w,y-yi-1);
		}
		// The uprights always run from y-h to y+d-1 whichever way the bracket faces. xi doubles
		// them inward above c.p 24.
		for(int i=0; i<=xi; i++) {
			g.drawLine(x+i,y-h,x+i,y+d-1);
			g.drawLine(x+w-i,y-h,x+w-i,y+d-1);
		}
	}
}
