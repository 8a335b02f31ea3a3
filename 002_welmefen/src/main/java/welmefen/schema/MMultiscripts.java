/*
 * Lays out a base with any number of pre- and postscript columns, then places and serializes it.
 * size() lays out the children, computes one common superscript shift and one common subscript
 * shift, and fills lefts with every child's x. position() then reads lefts, ascent and the shifts,
 * so it depends on a prior size() over the same children. printSelected re-inserts the mprescripts
 * marker at getNumPostscripts() and turns placeholders back into none.
 */
package welmefen.schema;

import welmefen.util.OutputHandler;

/**
 * Implementation of the MathML <b>mmultiscripts</b> element. Children: the base, the
 * postscripts as (subscript, superscript) pairs, then from getNumPostscripts() on the prescripts
 * as pairs. An empty script (<none/>) is a plain Box. All superscripts share one shift up and all
 * subscripts one shift down; prescript columns are right aligned, postscript columns left aligned.
 */
public class MMultiscripts extends Box
{
   // index of the first prescript, -1 while no <mprescripts/> was seen
   public int num_postscripts = -1;

   /**
    * Computed by size() and read by position(): the superscript shift up and the subscript shift
    * down from the base line. lefts holds one x per child.
    */
   private int sup_shift = 0;
   private int sub_shift = 0;
   private int[] lefts = new int[0];

   public MMultiscripts() { super(); type = 8; }
   public MMultiscripts(Box p) { super(p); type = 8; }

   /**
    * Marks the end of the postscripts: the children added so far are the base and postscripts.
    */
   public void postscripts_done()
   {
     num_postscripts = getNumChildren();
   }

   public int getNumPostscripts()
   {
     // A recorded index past the current child count is ignored. In that case every child counts
     // as base or postscript.
     if (num_postscripts >= 0 && num_postscripts <= getNumChildren())
       return num_postscripts;
     return getNumChildren();
   }

   /**
    * An empty script is a box of exact class Box. Subclasses do not match.
    */
   private static boolean isPlaceholder(Box b)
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

   public void size()
   {
     int n = children.size();
     int np = getNumPostscripts();
     fgcolor = resolveColor((short) 4);
     bgcolor = resolveColor((short) 17);

     for (int i = 0; i < n; i++) {
       Box b = getChild(i);
       // Scripts get one more depth than this box. The base keeps the box's own depth.
       b.depth = (i == 0) ? depth : depth + 1;
       b.layout();
     }
     setFontDepth(depth);
     // With no children the sizes stay as they were and lefts is not rebuilt.
     if (n == 0) return;
     Box base = getChild(0);

     // common shifts over all scripts; sub at odd offsets within each part
     int u = 0, v = 0;
     int supDescent = 0, subAscent = 0;
     boolean hasSup = false, hasSub = false;
     for (int i = 1; i < n; i++) {
       Box b = getChild(i);
       if (isPlaceholder(b)) continue;
       if (isSub(i, np)) {
         hasSub = true;
         if (b.getAscent() > subAscent) subAscent = b.getAscent();
       }
       else {
         hasSup = true;
         if (b.getDescent() > supDescent) supDescent = b.getDescent();
       }
     }
     if (hasSup) {
       // Example with xheight 10, base ascent 12, descent 3, superscript descent 2, subscript
       // ascent 7. Then u = max(9, 8) = 9, and after the next line it stays max(9, 4) = 9. For the
       // subscript, v = max(3, 4) = 4, then max(4, -1) = 4.
       u = Math.max((int)(0.9 * xheight), base.getAscent() - (int)(0.4 * xheight));
       u = Math.max(u, supDescent + (int)(0.25 * xheight));
     }
     if (hasSub) {
       v = Math.max((int)(0.3 * xheight), base.getDescent() + (int)(0.1 * xheight));
       v = Math.max(v, subAscent - (int)(0.8 * xheight));
     }
     if (hasSub && hasSup) {
       // Continuing the example: gap = (9-2) - (7-4) = 4, which is at least min 2, so v is
       // unchanged. A smaller gap pushes only the subscripts down.
       int gap = (u - supDescent) - (subAscent - v);
       int min = (int)(0.2 * xheight);
       if (gap < min) v += min - gap;
     }
     sup_shift = u;
     sub_shift = v;

     // Starts from the base metrics. Scripts can only enlarge them, and placeholders are skipped.
     ascent = base.getAscent();
     descent = base.getDescent();
     for (int i = 1; i < n; i++) {
       Box b = getChild(i);
       if (isPlaceholder(b)) continue;
       if (isSub(i, np)) {
         if (v + b.getDescent() > descent) descent = v + b.getDescent();
       }
       else if (u + b.getAscent() > ascent) ascent = u + b.getAscent();
     }
     height = ascent + descent;

     // horizontal placement: prescript columns, base, postscript columns
     int space = (int)(0.2 * xheight);
     lefts = new int[n];
     int x = 0;
     // Prescript pairs come first, each right aligned in a column as wide as its wider
     // non-placeholder entry. Every column, including the last postscript column, is followed by a
     // gap of 0.2 x-height.
     for (int i = np; i < n; i += 2) {
       int w = colWidth(i);
       for (int k = i; k < i + 2 && k < n; k++)
         lefts[k] = x + w - getChild(k).getWidth();
       x += w + space;
     }
     lefts[0] = x;
     x += base.getWidth();
     for (int i = 1; i < np; i += 2) {
       int w = colWidth(i);
       // k < np keeps an odd postscript count from spilling into the first prescript.
       for (int k = i; k < i + 2 && k < np; k++)
         lefts[k] = x;
       x += w + space;
     }
     width = x;
   }

   private static boolean isSub(int i, int np)
   {
     // Subscripts sit at odd indices among the postscripts, and at even offsets from np among the
     // prescripts. Example with np 5: indices 1, 3 and 5 are subscripts; 2, 4 and 6 are
     // superscripts.
     return (i < np) ? (i % 2 == 1) : ((i - np) % 2 == 0);
   }

   private int colWidth(int i)
   {
     int w = isPlaceholder(getChild(i)) ? 0 : getChild(i).getWidth();
     Box b = getChild(i + 1);
     if (!isPlaceholder(b) && b.getWidth() > w) w = b.getWidth();
     return w;
   }

   public void position()
   {
     int n = children.size();
     int np = getNumPostscripts();
     // A stale lefts array, from before size() or after the children changed, leaves the children
     // where they are.
     if (lefts.length != n) return;
     for (int i = 0; i < n; i++) {
       Box b = getChild(i);
       b.setLeft(lefts[i]);
       if (i == 0)
         b.setTop(ascent - b.getAscent());
       else if (isSub(i, np))
         b.setTop(ascent + sub_shift - b.getAscent());
       else
         b.setTop(ascent - sup_shift - b.getAscent());
     }
   }

   public void printSelected(String indent, OutputHandler OUT, boolean selectedScope,
                             boolean selStart, String prefix, boolean useOriginal, int lastContentId)
   {
     if (selectedScope && !reverse_video) {
       for (int i = 0; i < children.size(); i++)
         getChild(i).printSelected(indent, OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
     }
     else if (!(useOriginal && cpeer != null)) {
       String p = prefix;
       // The colon is added only to the prefix used in the literal child tags. makeHead and
       // makeTail get the prefix as passed.
       if (!"".equals(p) && p.charAt(p.length() - 1) != ':')
         p += ":";
       int np = getNumPostscripts();
       OUT.println(indent + makeHead(false, prefix));
       for (int i = 0; i < children.size(); i++) {
         // Prescripts are written after the marker. When np equals the child count, the marker is
         // never written.
         if (i == np)
           OUT.println(indent + "   <" + p + "mprescripts/>");
         if (isPlaceholder(getChild(i)))
           OUT.println(indent + "   <" + p + "none/>");
         else
           getChild(i).printSelected(indent + "   ", OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
       }
       OUT.println(indent + makeTail(prefix));
     }
     else cpeer.printSelected(indent, OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
   }
}
