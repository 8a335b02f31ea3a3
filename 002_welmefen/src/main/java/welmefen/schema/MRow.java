/*
 * Lays out a horizontal row of boxes on a shared baseline and, when syntax_info is set, frames it
 * in grey. size lays out each child at the row's depth and sums their widths. position places the
 * children left to right, and paint adds the frame after the inherited paint.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

public class MRow extends MStyle
{
   private int stretch_ascent = 0, stretch_descent = 0;

   public MRow() { type=68; kind=3; } 
   public MRow(Box p) { super(p); type=68; kind=3; }
   public MRow(Equation e) { super(e); type=68; kind=3; }

   public void paint(Graphics g, int x, int y) {
        super.paint(g,x,y);

	int off_x=my_view.offsetx, off_y=my_view.offsety;
	boolean test=false;

	// The frame is left off for a row of exactly three children in "(" and ")" operators, and for
	// any row that a recorded line break falls inside.
	if(syntax_info != null && getNumChildren() > 1) {
		if(getNumChildren()==3 && getChild(0) instanceof MO
			&& "(".equals(getChild(0).udata)
			&& getChild(2) instanceof MO
			&& ")".equals(getChild(2).udata)) 
		    return;

		if(my_view.breaks.size() > 0) {
		   for(int i=0; i<my_view.breaks.size(); i++) {
		     int abs = Math.abs(((Integer)my_view.breaks.elementAt(i)).intValue());
		     // A break counts only when it lies inside the row. With absleft 100 and width 50, a
		     // break at 120 or 150 suppresses the frame, but one at 100 does not.
		     if(absleft<abs && (absleft+width)>=abs) {
			test=true; break;
			}
		     }
		   if(test) return;
		   }

	      g.setColor(Color.lightGray.darker());
	      g.drawRect(absleft+off_x, abstop+off_y, width-1, height-1);
	      }
	}

   public void position() 
   { 
       int x = 0, y = 0;
       int numKids = children.size();
       setFontDepth(depth);
       
       for(int i=0; i < numKids; i++) 
       {
           Box child = getChild(i);
           child.setLeft(x);
           child.setTop(ascent - child.getAscent() +  y);
           x += child.getWidth();
       }
   }

   public void size()
   {
     int length = children.size();
     fgcolor=resolveColor((short) 4);
     bgcolor=resolveColor((short) 17);
     stretch_ascent = 0;
     // Starting the descents at -10000 lets the first child's descent win the comparison, even
     // when it is negative.
     stretch_descent = (length>0) ? -10000 : 0;

     if(length>0) descent = -10000;

     for(int i=0; i < length; i++)
     {
       Box child = getChild(i);
       child.depth = depth;
       child.layout();

       // Stretch extents come from core operators, so an embellished operator counts by its core.
       // The row's own ascent and descent use the whole children.
       Box core = child;

       // If embellished operator, find core, else use child
       if(child.isEmbellishedOp())
	  core = BoxUtilities.getCoreOperator(child);
       
       if(stretch_ascent < core.getAscent()) stretch_ascent = core.getAscent();
       if(stretch_descent < core.getDescent()) stretch_descent = core.getDescent();

       if(ascent < child.getAscent()) ascent = child.getAscent();
       if(descent < child.getDescent()) descent = child.getDescent();

       width += child.getWidth();
     }

     // Adjust for border
     if(syntax_info != null) { descent++; width++; } 

     height = ascent + descent;
     is_spacelike = BoxUtilities.resolveRowProperties(this)[0];

     // Apply stretching
     stretchTo(stretch_ascent,stretch_descent);

     // If at most 1 child, properties are those of child
     switch(length)
     {
     case 0: atomic=true; break;
     case 1: 
       Box first = getChild(0);
       italic = first.isItalic();
       atomic = first.isAtomic();
       break;
     default: atomic=false; break;
     }
   }

   public boolean isEmbellishedOp()
   {
       embellished_op = BoxUtilities.resolveRowProperties(this)[1];
       return embellished_op;
   }



}
