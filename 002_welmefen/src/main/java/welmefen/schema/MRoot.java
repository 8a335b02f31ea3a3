/*
 * Sizes, places and paints a radical with an optional degree. In size it chooses between two
 * forms. Normally it uses the drawn radical sign. When line breaking is on and the radical is
 * wider than 85% of the display, it switches to a rewritten power with exponent 1/degree. position
 * and paint follow whichever form size chose, through useLinearForm.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;

public class MRoot extends LineBreakRewriter
{
   int pad = 0;                    
   int rad_ascent = 0;             
   int rad_left = 0;   
   int sqr_left = 2;
   ExtendedChar sqr = new ExtendedChar('\u221a', -1);

   public MRoot(Box p) { super(p); type = 4; }
   public MRoot() { }
   public MRoot(Equation e) { super(e); type = 4; }

   public Box getRadicand()
       {
       return getChild(0); // The radicand, if it exists
       }


   public void size() 
   {
      Box rad = getChild(0);
      Box deg = getChild(1); // The degree field, if it exists

      fgcolor=resolveColor((short) 4);
      bgcolor=resolveColor((short) 17);
      
      rad.depth = depth; rad.layout();
      deg.depth = depth + 2; deg.layout();
      setFontDepth(depth);
      sqr.setFont(fn,font_prec);
      pad = (int)(0.5 * xheight);
      width = sqr.getWidth() + pad + rad.getWidth();
      
      // The degree may overlap up to 70% of the sign's width. With a sign 20 wide the limit is 14.
      // A degree 20 wide pushes the sign right by 6 and widens the box by 6. A degree 10 wide is
      // indented by 4, so its right edge meets the limit.
      if(deg.getWidth() > (int)(0.7*sqr.getWidth())) 
      { 
	  sqr_left = deg.getWidth() - (int)(0.7*sqr.getWidth()); 
	  width += sqr_left;
	  rad_left = 0;
      }
      else 
      {
	  rad_left = (int)(0.7*sqr.getWidth()) - deg.getWidth();
	  sqr_left = 2;
      }	
      
      useLinearForm = false;
      if(my_view.linebreak && width > 0.85*my_view.getDisplayWidth()) { 
         useLinearForm = true;
	 // The rewrite is built once and reused on later calls. A degree that is a plain Box becomes
	 // the exponent 1/2; any other degree gives 1/degree.
	 if(lb_rewrite==null){
	   lb_rewrite = new MSup(parent);
	   Box o = new MRow(lb_rewrite);
	   lb_rewrite.addChild(o);
	   Box p = new MO(o);
	   p.addData("(");
	   o.addChild(p);
	   o.addChild(rad);
	   p = new MO(o);
	   p.addData(")");
	   o.addChild(p);
	   
	   o = new MFrac(lb_rewrite);
	   lb_rewrite.addChild(o);
	   p = new MN(o);
	   p.addData("1");
	   o.addChild(p);
	   if(deg.getClass().getName().equals("welmefen.schema.Box")){
	     p = new MN(o);
	     p.addData("2");
	   }
           else {p = deg;}
	   o.addChild(p);
	 }
	 lb_rewrite.layout();
	 this.width = lb_rewrite.width;
	 this.ascent = lb_rewrite.ascent;
	 this.descent = lb_rewrite.descent;
	 this.height = ascent + descent;
      }
      else {
      ascent = (int)(rad.getAscent() + 0.15 * xheight);
      if(ascent < sqr.getAscent()) ascent = sqr.getAscent();
      // rad_ascent keeps the overbar height from before the degree may raise the total ascent.
      // paint uses it to place the bar and size the sign.
      rad_ascent = ascent;
      if(deg.getHeight()+(int)(1.0 * xheight) > ascent) 
	 ascent += (deg.getHeight()+(int)(1.0 * xheight) - ascent);

      descent = (int)(rad.getDescent() + 0.2 * xheight);
      if(descent < 0.6*xheight) descent = (int)(0.6 * xheight);
      height = ascent + descent - 1;
      }
   }

   public void position()
   {
     if(useLinearForm){
       lb_rewrite.setTop(0);
       lb_rewrite.setLeft(0);
     }
     else{
       Box rad = getChild(0);
       Box deg = getChild(1); // The degree field, if it exists
      
       // Puts the bottom of the degree one x-height above the baseline, which matches the ascent
       // raise made in size.
       deg.setTop(ascent - deg.getHeight() - (int)(1.0 * xheight));
       deg.setLeft(rad_left);

       // Set top of radicand
       if(ascent - rad.getAscent() <= 1) 
	 rad.setTop(ascent - rad.getAscent() + 2);
       else
	 rad.setTop(ascent - rad.getAscent() + 1); 

       // Set left of radicand
       rad.setLeft(width - rad.getWidth() - pad/5);
     }
   }

   public void paint(Graphics g, int x, int y)
   {
     if(useLinearForm){
       lb_rewrite.paint(g, x+left, y+top);
     }
     else{
       int w = left+x+my_view.offsetx;	    
       int h = top+y+my_view.offsety;

       super.paint(g,x,y);
       // The sign is stretched from the overbar level to the box's bottom edge and drawn there.
       // Reverse video swaps the colours.
       sqr.setHeight(descent+rad_ascent-1);
       if (reverse_video) {
	 CharRender.paint(g,sqr,w+sqr_left,
			  h+height,bgcolor,fgcolor,my_view.getHandler().getComponent());

       }else{
	 CharRender.paint(g,sqr,w+sqr_left,
			  h+height,fgcolor,bgcolor,my_view.getHandler().getComponent());
       }
       
       if (reverse_video) g.setColor(bgcolor);
       else g.setColor(fgcolor);
       g.drawLine(w + sqr_left + sqr.getWidth(), h + ascent - rad_ascent,
		  w + width, h + ascent - rad_ascent);
       // Larger signs get a second line one pixel lower, which thickens the bar.
       if(sqr.getSize()>18)
	 g.drawLine(w + sqr_left + sqr.getWidth(), h + 1 + ascent - rad_ascent,
		    w + width, h + 1 + ascent - rad_ascent);


     }
     absleft=x+left;
     abstop=y+top;
   }

}
