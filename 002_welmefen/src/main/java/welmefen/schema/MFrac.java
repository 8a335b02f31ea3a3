/*
 * MFrac lays out child 0 as numerator and child 1 as denominator in one of three forms. The
 * stacked form has a horizontal bar at offset mid. The bevelled form has a diagonal line between
 * side-by-side parts. The linear form is a rewrite "(numer)/(denom)", used when line breaking is
 * on and the fraction is too wide. size() reads the attributes, works out the bar thickness, lays
 * out both children and sets the box metrics and the fields that position() and paint() use. So
 * size() must run before position() and paint(), and alignment changes take effect only on the
 * next size().
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharInfo;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;

/**
 * A display peer for fraction notation.
 * It will ignore any changes to the <b>numalign</b> or <b>denomalign</b> attributes until it is relayed out 
 * (i.e. its <b>size()</b> method is called).
 * 
 */

public class MFrac extends LineBreakRewriter
{

    /**
     * Offset from the top of the box to the top of the stacked bar, set by size() and used by
     * paint().
     */
    int mid;
    /**
     * x-height at the denominator's font depth, used for the vertical gaps around the bar.
     */
    int dxheight;
    /** thickness of the fraction bar in pixels */
    int linethickness;
    float defaultThickness;
    /**
     * Horizontal margin on each side of the bar, also used as the inset for left or right
     * alignment.
     */
    int spacing;
    boolean bevelled = false;
    /**
     * Horizontal extent of the bevelled diagonal, half the box height.
     */
    int bevelledLinewidth = 0;
    
    String numalign = "center", denomalign = "center";

    /**
     * Constructor.
     */
    public MFrac()
    {
        super();
        type = 4;
        mid = 0;
        dxheight = 0;
        defaultThickness = 1.0f;
        linethickness = 1;
        spacing = 0;
    }

    /**
     * Constructor.
     * @param doc The document that is creating this element.
     */
    public MFrac(Box doc)
    {
        super(doc);
        type = 4;
        mid = 0;
        dxheight = 0;
        defaultThickness = 1.0f;
        linethickness = 1;
        spacing = 0;
    }

    /**
     * Constructor.
     * @param theEquation The equation used by the element.
     */
    public MFrac(Equation theEquation)
    {
        super(theEquation);
        type = 4;
        mid = 0;
        dxheight = 0;
        defaultThickness = 1.0f;
        linethickness = 1;
        spacing = 0;
    }

    /**
     * Fractions ignore <b>stretchTo()</b>.
     * @param w Ignored.
     * @param h Ignored.
     */
    public boolean stretchTo(int w, int h)
    {
        return(false);
    }

    /**
     * Sets the dimensions and layout for a fraction and chooses 
     * a linear or non-linear representation depending on the
     * status of fraction and the linewrap setting.
     */
    public void size()
    {
        int numerWidth, denomWidth;
        useLinearForm = false;
        Box numer = getChild(0);
        Box denom = getChild(1);

        // Boolean.valueOf is true only for "true" in any case, so a missing value gives the
        // stacked or linear form.
        bevelled = Boolean.valueOf(getAttributeByKey((short) 86)).booleanValue();
        numalign = getAttributeByKey((short) 84);
        denomalign = getAttributeByKey((short) 85);
        setFontDepth(depth);
                 
        // The zoom factor is scaled by 0.01, so a zoom of 150 gives 1.5.
        float zoomFactor = 0.01f * my_view.getZoomFactor();
        String th_str = getAttributeAsString((short) 24);
        float thickness = 1.0f;
        try
          {
            // An integer thickness scales with zoom: "2" at zoom 150 gives 2 * 1.0 * 1.5 = 3.0.
            // Non-integers fall to the keyword and number cases below, and a string nothing can
            // parse leaves 1.0.
            thickness = Integer.parseInt(th_str) * defaultThickness * zoomFactor;
          }
        catch(NumberFormatException e)
          {
            if("thick".equals(th_str))
              thickness = defaultThickness * 2.0f * zoomFactor;
            else if("medium".equals(th_str))
              thickness = defaultThickness * zoomFactor;
            else if("thin".equals(th_str))
              thickness = defaultThickness * zoomFactor / 2.0f;                        
            else
              {
                String lt = getAttributeByKey((short) 24);
                try
                  {
                    if(lt.equals(th_str))
                      thickness = Float.valueOf(lt).floatValue() * defaultThickness * zoomFactor;
                    else
                      thickness = Float.valueOf(lt).floatValue() * (float) getXHeight();
                  }
                catch(NumberFormatException nfe){}                      
              }
          }
          
        // Truncation turns 0.5 into 0, so any thickness above 0.001 is raised to one pixel. A
        // thickness of 0 stays 0 and draws no bar.
        linethickness = (int)(thickness);
        if(thickness > 0.001 && linethickness == 0)          
          linethickness = 1;
       
        fgcolor = resolveColor((short) 4);
        bgcolor = resolveColor((short) 17);
        // Only depth 0 with this attribute "true" keeps the children at this depth; otherwise they
        // go one depth deeper.
        int xstyle = (this.depth == 0 && "true".equals(getAttributeByKey((short) 21))) ? 0 : 1;
        numer.depth = depth + xstyle;
        denom.depth = depth + xstyle;
                  
        // The attribute is set to "false" only while the two children lay out, then removed again.
        attributeEnvironment.setAttribute((short) 21,"false");
        
        numer.layout();
        denom.layout();
        
        attributeEnvironment.removeAttribute((short) 21);
        
        numerWidth = numer.getWidth();
        denomWidth = denom.getWidth();
        // The wider part gives the base width, and the extra space is 20% clamped to between 2 and
        // 10 pixels. Widths of 50, 100 and 5 become 60, 110 and 7. With a point size of 12,
        // spacing is round(0.96) = 1, so 60 becomes 62.
        width = (numerWidth > denomWidth) ? numerWidth : denomWidth;
        int newWidth = Math.round(width * 1.2f);
        if((newWidth - width) > 10)
          newWidth = width + 10;
        if((newWidth - width) < 2)
          newWidth = width + 2;
        spacing = Math.round(0.08f * my_view.standardPointsize(depth));
        width = newWidth + (2 * spacing);
                    
        int displayWidth = my_view.getDisplayWidth();
        // The linear form is chosen when its width passes 85% of the usable line: display 500 with
        // indent 20 gives a limit of 408.
        if(my_view.linebreak && (width > .85 * (displayWidth - my_view.indent)))
          {
            useLinearForm = true;
                            
            // The rewrite is built once and reused. The numerator and denominator are added to its
            // rows but get this fraction as parent again right after.
            if (lb_rewrite == null)
              {
                lb_rewrite = new MRow(parent);
                Box numRow = new MRow(lb_rewrite);
                lb_rewrite.addChild(numRow);
                Box paren1 = new MO(numRow);
                paren1.addData("(");
                numRow.addChild(paren1);
                numRow.addChild(numer);
                numer.setParent(this);
                Box paren2 = new MO(numRow);
                paren2.addData(")");
                numRow.addChild(paren2);
                Box doubleSlash = new MO(lb_rewrite);
                doubleSlash.addData("/");
                lb_rewrite.addChild(doubleSlash);
                Box denomRow = new MRow(lb_rewrite);
                lb_rewrite.addChild(denomRow);
                Box paren3 = new MO(denomRow);
                paren3.addData("(");
                denomRow.addChild(paren3);
                denomRow.addChild(denom);
                denom.setParent(this);
                Box paren4 = new MO(denomRow);
                paren4.addData(")");
                denomRow.addChild(paren4);
              }
            lb_rewrite.layout();
            
            width = lb_rewrite.getWidth();
            ascent = lb_rewrite.getAscent();
            descent = lb_rewrite.getDescent();
            height = ascent + descent;
           }
        else
          {
            // setFontDepth changes the font so xheight matches the denominator's depth; the second
            // call restores this box's font before fn is used below.
            setFontDepth(denom.depth);
            dxheight = xheight;
            setFontDepth(depth);
    
            /* find the axis height from the minus sign, so the
             * fraction bar goes through its middle.
             */
            ExtendedChar bigMinus = FontMapper.get('\u2212');
            bigMinus.setFont(fn,font_prec);       
            // The axis is 90% of the minus sign's ascent. If that is more than 0.9 times the
            // x-height, the midpoint of the glyph's bounding box is used instead.
            double axisHeight = 0.9d * bigMinus.getAscent();

            if (axisHeight > 0.9d * xheight)
              {
                CharInfo info = FontBroker.getBoundingBox(bigMinus,my_view.getHandler().getComponent());
                axisHeight = (info.ascent - info.descent) / 2;
               }
            if (bevelled)
              {
                // The bevelled numerator sits above the axis and the denominator below it, side by
                // side with the diagonal in between.
                ascent = numer.getAscent() + (int)(axisHeight+0.15*dxheight);
                descent = denom.getDescent() + (int)((1.2)*dxheight -axisHeight);
                height = ascent + descent;

                bevelledLinewidth = (int)(height*.5);

                width = numer.getWidth()+denom.getWidth() + bevelledLinewidth;
              }
            else
              {
                /* Now set  the ascents and descents to do that. */
                ascent = numer.getAscent() + (int)((axisHeight)+0.35*dxheight+(float) (linethickness/2));
                // linethickness/2 is integer division, so a thickness of 3 adds 1. When the gap
                // above the bar is smaller than the numerator's descent plus 3, the ascent grows
                // so that descent clears the bar by 3 pixels.
                if (0.35*dxheight-(linethickness/2) < numer.getDescent()+3)
                   ascent += (int)(numer.getDescent()-0.35*dxheight+(linethickness/2)+3.0);
                descent = denom.getDescent() + (int)((1.4)*dxheight -axisHeight);
                // A denominator taller than the space below the bar enlarges the descent so the
                // whole denominator fits.
                if (denom.getHeight() > descent + (int)((axisHeight-0.25*dxheight-(float) (linethickness/2))))
                  descent = denom.getHeight()-(int)((axisHeight-0.25*dxheight-(float) (linethickness/2)));
                height = ascent + descent;
    
                // mid places the bar's top half a thickness above the axis, with the axis term
                // rounded to the nearest pixel.
                mid = ascent - (int) (axisHeight +(float) (linethickness/2)+(float) 0.5);
              }
          }
    }

    /**
     * Positions the numerator and denominator, or the linear
     * rewrite when it is used.
     */
    public void position()
    {
        Box numer = getChild(0);
        Box denom = getChild(1);

        // The linear rewrite already carries its own layout, so it is only anchored at the box
        // origin.
        if(useLinearForm)
          {
            lb_rewrite.setLeft(0);
            lb_rewrite.setTop(0);
          }
        else
          {
            if( bevelled )
                  {
                numer.setLeft(0);
                denom.setLeft(numer.getWidth()+bevelledLinewidth);
                numer.setTop(0);
                // Both forms align the denominator's bottom with the bottom of the box.
                denom.setTop(height - denom.getHeight());
            
                  }
            else
                  {
              // Any value other than "left" or "right" centres: width 62 with a 50-wide numerator
              // gives left 6. The side cases keep the spacing inset.
              if(this.numalign.equals("left"))
                numer.setLeft(spacing);
              else if(this.numalign.equals("right"))
                  numer.setLeft(width - numer.getWidth() - spacing);
              else
                  numer.setLeft((width - numer.getWidth()) / 2);

              if(this.denomalign.equals("left"))
                denom.setLeft(spacing);
              else if(this.denomalign.equals("right"))
                denom.setLeft(width - denom.getWidth() - spacing);
              else
                denom.setLeft((width - denom.getWidth()) / 2);

              numer.setTop(0);
              denom.setTop(height - denom.getHeight());
                  }
          }
    }

    /**
     * Paints the fraction.
     * @param g The graphics context for painting
     * @param absx The absolute x coordinate of the fraction
     * @param absy The absolute y coordinate of the fraction
     */
    public void paint(Graphics g, int absx, int absy)
    {
        if(useLinearForm)
          lb_rewrite.paint(g, absx+left, absy+top);
        else if (bevelled)
          {
            paintBackground(g,absx,absy);
            getChild(0).paint(g, absx+left, absy+top);
            getChild(1).paint(g, absx+left, absy+top);
            if (reverse_video)
          g.setColor(bgcolor);
        else
          g.setColor(fgcolor);
                // The diagonal runs from the bottom at the numerator's right edge to the top
                // bevelledLinewidth further right. Above 18 points a second line one pixel to the
                // right thickens it.
                int w = getChild(0).getWidth();
         g.drawLine(absx+left+my_view.offsetx+ w,
                   absy+top+my_view.offsety +height ,
                    absx+left+my_view.offsetx+w+bevelledLinewidth,
                    absy+top+my_view.offsety);
         if (my_view.standardPointsize(depth) > 18){
        g.drawLine(absx+left+my_view.offsetx+ w+1,
                   absy+top+my_view.offsety +height ,
                    absx+left+my_view.offsetx+w+bevelledLinewidth+1,
                    absy+top+my_view.offsety);}
        g.setColor(Color.black);
          }
        else
          {
            paintBackground(g, absx, absy);
            getChild(0).paint(g, absx+left, absy+top);
            getChild(1).paint(g, absx+left, absy+top);
            if (reverse_video)
              g.setColor(bgcolor);
            else
              g.setColor(fgcolor);
            // The bar leaves spacing free at each end and is linethickness pixels tall at offset
            // mid.
            g.fillRect(absx+left+my_view.offsetx+spacing,absy+top+my_view.offsety+mid,
                       width-2*spacing,linethickness);
            g.setColor(Color.black);
          }
        // Stores the absolute position for later use, whichever form was painted.
        absleft = absx + left;
        abstop = absy + top;
    }

    /**
     * Returns true or false depending on if bevelled is true or false 
     */
    public boolean isBevelled()
      {
        return bevelled;
      }


    /**
     * Sets bevelled to the given value.
     */
    public void setBevelled(boolean  b)
      {
        bevelled = b;
      }

    /**
     * A fraction counts as an embellished operator exactly when its numerator does. With no first
     * child, the stored flag is returned unchanged.
     */
    public boolean isEmbellishedOp()
    {
      Box child = getChild(0);
      if(child != null)
        embellished_op = child.isEmbellishedOp();
      return(embellished_op);
    }
}
