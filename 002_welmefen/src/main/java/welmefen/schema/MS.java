/*
 * Measures and paints a quoted string made of three runs: left quote characters, the string's own
 * characters and right quote characters. The quote characters come from attributes, mapped through
 * FontMapper. size sets the font, builds the quote arrays and accumulates extents through
 * size_helper. paint draws the three runs in order and wraps long strings across lines by
 * recording break positions in the view and shifting its offsets. printSelected writes the node as
 * one line of head, content and tail.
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

public class MS extends Box
{
  ExtendedChar lchars[] = null, rchars[] = null;

  public MS(Box p) { super(p); type = 2; }
  public MS() { type = 2; }
  public MS(Equation e) { super(e); type = 2; }

  public void size() {
    lchars = null;
    rchars = null;

    setData();

    String attr = getDeprecatedAttributePair((short)0, (short)82);
    // Named sizes become percentages before unit processing. A value that does not parse as an
    // integer leaves the font unchanged, and an empty value falls back to the depth-based font.
    if("small".equals(attr)) { attr="80%"; }
    else if("normal".equals(attr)) { attr="100%"; }
    else if("big".equals(attr)) { attr="125%"; }
    
    if(!"".equals(attr))
    {
      try
      {
        setRawFont(Integer.parseInt(processUnits(attr, (short)2, (short)0, true)));
      }
      catch(NumberFormatException e){}
    }
    else
    {
      setFontDepth(depth);
    }

    fgcolor=resolveColor((short)4);
    bgcolor=resolveColor((short)17);

    String lattr = getAttributeByKey((short)18); 
    String rattr = getAttributeByKey((short)19);
    // Each attribute character becomes one ExtendedChar, so an empty attribute gives an empty
    // array and no quote is drawn.
    lchars = new ExtendedChar[lattr.length()];
    rchars = new ExtendedChar[rattr.length()];
    for(int i=0; i<lattr.length(); i++)
      lchars[i] = FontMapper.get(lattr.charAt(i));
    for(int i=0; i<rattr.length(); i++)
      rchars[i] = FontMapper.get(rattr.charAt(i));

    // Width accumulates across all three runs, while ascent and descent take the maximum over
    // every character.
    size_helper(lchars); size_helper(data); size_helper(rchars);
    height = ascent + descent;
  }

  public void paint(Graphics g, int x, int y) {
    int curr;
    int offset=0;
    int width_lq=0, width_rq=0;
 
    int displayWidth = 0;
    int offset_x = 0;

    int bgleft = 0;

    curr = x + left + my_view.offsetx; offset_x=curr;
    displayWidth = my_view.getDisplayWidth();
    ExtendedChar slash = FontMapper.get('\\');
    slash.setFont(fn,font_prec);

    paintBackground(g,x,y);
    // Quote widths are needed only for break decisions, so they stay 0 when line breaking is off.
    for(int i=0; my_view.linebreak && i<lchars.length; i++)
      width_lq += BoxUtilities.getAdvance(lchars, i);
    for(int i=0; my_view.linebreak && i<rchars.length; i++)
      width_rq += BoxUtilities.getAdvance(rchars, i);

    // avoid processing easy strings
    if(my_view.linebreak && data.length > 10) {
	// Wraps before the first character when the left quotes plus that character would overflow.
	// The break position is recorded and offsetx is shifted so drawing resumes at the indent.
	// offsety then moves down one line, the root height plus 5, and the rest of the background is
	// repainted there.
	if(curr + width_lq + BoxUtilities.getAdvance(data, 0) > displayWidth) {
	   Integer breakpoint = new Integer(curr-my_view.offsetx);
	   my_view.breaks.addElement(breakpoint);
	   // offset collects the width already drawn on earlier lines, so width minus offset is what
	   // remains for the background.
	   offset+=curr-offset_x;           // For backgrounds
	   my_view.offsetx = my_view.indent - offset - x - left;
	   my_view.offsety += 5 + my_view.root.getHeight();
	   curr = offset_x = my_view.indent;
	   bgleft=x+left+my_view.offsetx+offset;              // For backgrounds
	   rvPaint(g,bgleft,y+top+my_view.offsety, width-offset, height); // For reverse video
	   }
    }

    for(int i=0; i<lchars.length; i++)
    {
	// With overflowMarkers on, a 3-pixel red bar at the right edge flags a character that runs
	// past the display.
	if(curr + BoxUtilities.getAdvance(lchars, i) > displayWidth && my_view.overflowMarkers)
	{ 
	    g.setColor(Color.red);
	    g.fillRect(displayWidth-2, y+top+my_view.offsety+1, 3, height+2); 
	}

	ExtendedChar lchar = lchars[i];
	if(reverse_video) CharRender.paint(g,lchar,curr,y+top+my_view.offsety+ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());
	else CharRender.paint(g,lchar,curr,y+top+my_view.offsety+ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());
	curr += BoxUtilities.getAdvance(lchars, i);
    }

    for(int i=0; i<data.length; i++)
    {
      // break the string with a '\' when the rest would overflow the line
	if(my_view.linebreak && data.length > 10 &&
	   (breakLookAhead > 0 && width-offset-(curr-offset_x) < breakLookAhead &&
	    curr+slash.getWidth()+BoxUtilities.getAdvance(data, i)+width_rq+breakLookAhead>displayWidth ||
	    curr+slash.getWidth()+BoxUtilities.getAdvance(data, i)+width_rq>displayWidth) &&
	    (curr+width_rq+BoxUtilities.getAdvance(data, i)+breakLookAhead>displayWidth || i!=data.length-1) ) { 
		// The slash is drawn at the current position before wrapping. The test needs room for the
		// slash, the next character and the right quotes. With display width 400, curr 380, slash
		// 8, advance 10 and right quotes 6, the total is 404, which exceeds 400, so the string
		// wraps. The last character is exempt when it still fits with the right quotes and
		// breakLookAhead: here 396 with no lookahead.
		if(reverse_video)
		    CharRender.paint(g,slash,curr,y+top+my_view.offsety+ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());
		else 
		    CharRender.paint(g,slash,curr,y+top+my_view.offsety+ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());
		Integer breakpoint = new Integer(curr-my_view.offsetx);
		my_view.breaks.addElement(breakpoint);
		offset+=curr-offset_x;           // For backgrounds
		my_view.offsetx = my_view.indent - offset - x - left; 
		my_view.offsety += 5 + my_view.root.getHeight();
		curr = offset_x = my_view.indent;
		bgleft=x+left+my_view.offsetx+offset;              // For backgrounds
		rvPaint(g,bgleft,y+top+my_view.offsety, width-offset, height); // For reverse video
		}

	if(curr + BoxUtilities.getAdvance(data, i) > displayWidth && my_view.overflowMarkers) {
		g.setColor(Color.red);
		g.fillRect(displayWidth-2, y+top+my_view.offsety+1, 3, height+2); }

	if(reverse_video) CharRender.paint(g,data[i],curr,y+top+my_view.offsety+ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());
	else CharRender.paint(g,data[i],curr,y+top+my_view.offsety+ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());
	curr += BoxUtilities.getAdvance(data, i);
	}

    for(int i=0; i<rchars.length; i++)
    {
	if(curr + BoxUtilities.getAdvance(rchars, i) > displayWidth && my_view.overflowMarkers) { 
	    g.setColor(Color.red);
	    g.fillRect(displayWidth-2, y+top+my_view.offsety+1, 3, height+2); }

	ExtendedChar rchar = rchars[i];
	if(reverse_video) CharRender.paint(g,rchar,curr,y+top+my_view.offsety+ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());
	else CharRender.paint(g,rchar,curr,y+top+my_view.offsety+ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());
	curr += BoxUtilities.getAdvance(rchars, i);
    }

    absleft = x+left;
    abstop = y+top;
  }

   private void size_helper(ExtendedChar[] qchars) {
      for(int i=0; i<qchars.length; i++)
      {
         ExtendedChar qchar = qchars[i];
         qchar.setFont(fn,font_prec);
         int a = qchar.getAscent(), d = qchar.getDescent();
         if(a > ascent) ascent = a;
         if(d > descent) descent = d;
         width += BoxUtilities.getAdvance(qchars, i);
      }
   }

   public void printSelected(String indent, OutputHandler OUT, boolean selectedScope, 
			     boolean selStart, String prefix, boolean useOriginal, int lastContentId)
   {
       // Inside a selected scope only a reverse-video string is written. The cpeer copy is printed
       // instead when useOriginal is set and a cpeer exists.
       if (!selectedScope || reverse_video) {
	   if(useOriginal && cpeer!=null) 
	       cpeer.printSelected(indent, OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
	   else
	       OUT.println(indent+makeHead(false,prefix)+unicodeData(lastContentId)+makeTail(prefix));
       }
   }

}
