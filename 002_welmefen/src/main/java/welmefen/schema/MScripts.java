package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

/**
 * Common parent of the script elements (msub, msup, msubsup, munder, mover, munderover). Child 0
 * is the base; an empty script slot holds a plain Box.
 */
public abstract class MScripts extends Box
{
   // shifts of the superscript (up) and subscript (down) from the base line
   protected int sup_shift = 0;
   protected int sub_shift = 0;
   // italic correction added before the superscript
   protected int itcorr = 0;

   public MScripts() { super(); }
   public MScripts(Box p) { super(p); }
   public MScripts(Equation e) { super(e); }

   /**
    * An empty script slot: a box of exact class Box.
    */
   protected static boolean isPlaceholder(Box b)
   {
     return b == null || b.getClass().getName().equals("welmefen.schema.Box");
   }

   public boolean isEmbellishedOp()
   {
     Box child = getChild(0);
     if (child != null)
       embellished_op = child.isEmbellishedOp();
     return embellished_op;
   }

   /**
    * Stretches the base when it is an embellished operator, then takes the new base size.
    */
   public boolean stretchTo(int a, int d)
   {
     Box base = getChild(0);
     boolean r = false;
     if (base != null && base.isEmbellishedOp())
       r = base.stretchTo(a, d);
     if (r) {
       remeasure();
       position();
     }
     return r;
   }

   /**
    * Recomputes the own size from the children as they are, without laying them out again.
    */
   protected void remeasure()
   {
     scriptMetrics(getChild(0), getChild(1), getChild(2));
   }

   /**
    * Sets sup_shift, sub_shift, itcorr, width, ascent, descent and height for a base with a
    * subscript and a superscript (either may be a placeholder), in x-heights of this box's font.
    */
   protected void scriptMetrics(Box base, Box sub, Box sup)
   {
     boolean hasSub = !isPlaceholder(sub), hasSup = !isPlaceholder(sup);
     int u = 0, v = 0;
     if (hasSup) {
       u = Math.max((int)(0.9 * xheight), base.getAscent() - (int)(0.4 * xheight));
       u = Math.max(u, sup.getDescent() + (int)(0.25 * xheight));
     }
     if (hasSub) {
       v = Math.max((int)(0.3 * xheight), base.getDescent() + (int)(0.1 * xheight));
       v = Math.max(v, sub.getAscent() - (int)(0.8 * xheight));
     }
     if (hasSub && hasSup) {
       // keep the bottom of the superscript and the top of the subscript apart
       int gap = (u - sup.getDescent()) - (sub.getAscent() - v);
       int min = (int)(0.2 * xheight);
       if (gap < min) v += min - gap;
     }
     sup_shift = u;
     sub_shift = v;
     itcorr = base.isItalic() ? (int)(0.15 * xheight) : 0;

     int sw = hasSub ? sub.getWidth() : 0;
     int pw = hasSup ? sup.getWidth() + itcorr : 0;
     width = base.getWidth() + Math.max(sw, pw);
     if (hasSub || hasSup) width += (int)(0.2 * xheight);
     ascent = base.getAscent();
     descent = base.getDescent();
     if (hasSup && u + sup.getAscent() > ascent) ascent = u + sup.getAscent();
     if (hasSub && v + sub.getDescent() > descent) descent = v + sub.getDescent();
     height = ascent + descent;
   }

   /**
    * Places base, subscript and superscript after scriptMetrics.
    */
   protected void scriptPositions(Box base, Box sub, Box sup)
   {
     base.setLeft(0);
     base.setTop(ascent - base.getAscent());
     if (sup != null) {
       sup.setLeft(base.getWidth() + itcorr);
       sup.setTop(ascent - sup_shift - sup.getAscent());
     }
     if (sub != null) {
       sub.setLeft(base.getWidth());
       sub.setTop(ascent + sub_shift - sub.getAscent());
     }
   }

   /**
    * Prints the given children; a placeholder is written as an empty mrow.
    */
   protected void printScripts(int[] which, String indent, OutputHandler OUT, boolean selectedScope,
                               boolean selStart, String prefix, boolean useOriginal, int lastContentId)
   {
     if (selectedScope && !reverse_video) {
       for (int i = 0; i < children.size(); i++)
         getChild(i).printSelected(indent, OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
     }
     else if (!(useOriginal && cpeer != null)) {
       OUT.println(indent + makeHead(false, prefix));
       for (int k = 0; k < which.length; k++) {
         Box b = getChild(which[k]);
         if (b == null) continue;
         if (isPlaceholder(b))
           b = new MRow(this);
         b.printSelected(indent + "   ", OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
       }
       OUT.println(indent + makeTail(prefix));
     }
     else cpeer.printSelected(indent, OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
   }
}
