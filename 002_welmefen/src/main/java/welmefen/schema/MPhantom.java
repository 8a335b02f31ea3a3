package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.EEquation;
import welmefen.app.Equation;
import welmefen.fonts.FontBroker;
import welmefen.util.BoxUtilities;

/**
 * Measured like a row. Without a single-character align it draws only backgrounds; with one, it
 * paints its children shifted by the align offsets.
 */
public class MPhantom extends Box 
{
  // Used if align is non-null
  private int currentx = 0;
  private int currenty = 0;
  private int em = 0;

  //Cleared when a single-character align attribute is present
  protected boolean phantom = true;
  //Set together with reverse video
  protected boolean editMode = false;

  protected boolean childrenPositionUpdated = false;

  public MPhantom(Box p) { super(p); type = 68; }
  public MPhantom() { type = 68; }
  public MPhantom(Equation e) { super(e); type = 68; }

  public void size()
  {
    // Reset measurements
    width = 0;
    ascent = 0;
    descent = 0;

    // set depth
    setFontDepth(depth);
    em =  FontBroker.getMWidth(fm);

    atomic = false;

    super.size();

    is_spacelike = BoxUtilities.resolveRowProperties(this)[0];

    //stores multiplication factors
    double widthfactor = 0;
    double ascentfactor = 0;
    double descentfactor = 0;

    // Attribute 14 scales the em width: "2" with em 10 gives width 20. An empty or non-numeric
    // value keeps the width from super.size().
    String attr = getAttributeByKey((short) 14);
    if(!"".equals(attr)){
      try{
    	widthfactor=Double.valueOf(attr).doubleValue();
        width = (int)(widthfactor * em);
      }
      catch(NumberFormatException e){}
    }
    attr = getAttributeByKey((short) 15);
    if(!"".equals(attr)){
      try{
    	ascentfactor = Double.valueOf(attr).doubleValue();
        // Ascent and descent scale by x-height, not by em.
        ascent = (int)(ascentfactor*xheight);
      }
      catch(NumberFormatException e){}
    }
    if(!"".equals(getAttributeByKey((short) 16))){
      try{
    	descentfactor = Double.valueOf(getAttributeByKey((short) 16)).doubleValue();
        descent = (int)(descentfactor*xheight);
      }
      catch(NumberFormatException e){}
    }

    height = ascent + descent;

    String align = getAttributeByKey((short) 48);

    // if align is present then mphantom behaves differently
    if(align!=null && align.length()==1){
      phantom = false;
      // we move the children up so that they lie along the same axis as the
      // baseline
      currenty = ascent;

      switch(align.charAt(0)){
        // move pointer to top left, decrease to 0 height/ascent/descent
        case 'u': currenty = -descent;
          ascent = 0;
          descent = 0;
          height = 0;
          break;
        // move pointer left by the width, set width to 0
        case 'l': currentx = -width;
          width = 0;
          break;
          // set width to 0
        case 'r': width = 0;
          break;
          // remove all vertical extent
        case 'd': ascent = 0;
          descent = 0;
          height = 0;
          break;
        default:
          break;
      }
    }else{
      // No usable align: render invisibly
      if(phantom){ attributeEnvironment.setAttribute((short) 80,"lightgrey");  }
    }
  }

  public void position(){
    // currentx and currenty carry the align offsets; both stay 0 without align.
    int x = currentx;

    for(int i=0; i<children.size(); x += getChild(i++).getWidth())
    {
      Box child = getChild(i);
      child.setLeft(x);
      child.setTop(ascent -  child.getAscent() +  currenty);
    }
  }

  public void paint(Graphics g, int x, int y){

    // with a usable align attribute, paint normally
    if(!phantom){
      super.paint(g,x,y);
    }else{
      //otherwise only account for line breaks, as mrow does
      if(my_view.linebreak){
        paintBackground(g,x,y);

        int xStart = x + left + my_view.offsetx;
        int displayWidth = my_view.getDisplayWidth() - breakLookAhead;

        // Example: xStart 50, width 300 and display width 200 give numlines 1 and end 150. The
        // loop adds breaks only for the second and later full lines.
        if (xStart + width > displayWidth) {
          int numlines = (xStart + width)/displayWidth;
          int  end = xStart + width - numlines * displayWidth, bgleft;
          Integer breakpoint = new Integer(displayWidth - my_view.offsetx);
          my_view.breaks.addElement(breakpoint);

          for (int i=1; i<numlines; i++)
          {
            breakpoint = new Integer(displayWidth - my_view.offsetx + i*(displayWidth - my_view.indent));
            my_view.breaks.addElement(breakpoint);
            bgleft = my_view.indent;
            rvPaint(g,bgleft,y+top+my_view.offsety+i*(5+my_view.root.getHeight()),
            width-(displayWidth-xStart)-(i-1)*(displayWidth-my_view.indent), height);
          }
          my_view.offsetx = my_view.indent - xStart - (width - end);
          my_view.offsety += numlines * (5 + my_view.root.getHeight());
          bgleft = my_view.indent;
          rvPaint(g, bgleft, y+top+my_view.offsety, end, height);
        }

      }else if(editMode){
        super.paint(g,x,y);
        // Marking positions as done keeps the one-time pass below from running after edit mode.
        childrenPositionUpdated = true;
      }else if(!childrenPositionUpdated && my_view instanceof EEquation){
        //position the children once, using the view's own graphics
        super.paint(my_view.getGraphics(),x,y);
        childrenPositionUpdated = true;
      }
    }

    // set absolute coordinates
    absleft = x + left;
    abstop = y + top;
  }

  public boolean isEmbellishedOp(){
    embellished_op = BoxUtilities.resolveRowProperties(this)[1];
    return embellished_op;
  }

  public void setEditMode(boolean b){
    editMode = b;
  }

  public boolean isEditMode(){ return editMode; }

  //same as in Super, except that setEditMode(boolean) is called
  public void setReverseVideo(boolean b){
    // Edit mode follows reverse video only when the value actually changes.
    if(this.reverse_video!=b){
      super.setReverseVideo(b);
      setEditMode(b);
    }
  }
}
