package welmefen.schema;

import java.awt.Graphics;
import java.util.Vector;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

/**
 * Implementation of the MathML <b>mstyle</b> element. Its explicit attributes are handed down to
 * the descendants through its attribute environment, scriptlevel changes the depth of the
 * children. Its paint is the row painter of every row: it takes forced line breaks and, with
 * line breaking on, automatic breaks before operators, and records them in the view's breaks.
 */
public class MStyle extends Box
{
   public static boolean allowForcedBreaks = true;

   // names this box put into its environment on the last size()
   private Vector propagated = new Vector();

   public MStyle() { super(); kind = 6; }
   public MStyle(Box p) { super(p); kind = 6; }
   public MStyle(Equation e) { super(e); kind = 6; }

   public void size()
   {
     propagate();

     fgcolor = resolveColor((short) 4);
     bgcolor = resolveColor((short) 17);
     setFontDepth(depth);

     // The root pushes its background unless its only child is an MStyle; then it is done here.
     if (getClass().getName().equals("welmefen.schema.MStyle") && parent == my_view.root
         && parent.getNumChildren() == 1 && !bgcolor.equals(my_view.getBackground()))
       my_view.setBackground(bgcolor);

     int childDepth = depth;
     String level = getExplicitAttribute((short) 20);
     if (level != null && level.trim().length() > 0) {
       level = level.trim();
       try {
         if (level.charAt(0) == '+')
           childDepth = depth + Integer.parseInt(level.substring(1));
         else if (level.charAt(0) == '-')
           childDepth = depth - Integer.parseInt(level.substring(1));
         else
           childDepth = Integer.parseInt(level);
       }
       catch (NumberFormatException e) {}
       if (childDepth < 0) childDepth = 0;
     }

     sizeRow(this, childDepth);

     switch (children.size()) {
     case 0: atomic = true; break;
     case 1:
       italic = getChild(0).isItalic();
       atomic = getChild(0).isAtomic();
       break;
     default: atomic = false; break;
     }
   }

   /**
    * Lays the children of b out side by side at the script depth childDepth, takes the row's
    * ascent, descent and width from them and stretches its stretchy operators to the row.
    */
   static void sizeRow(Box b, int childDepth)
   {
     int length = b.children.size();
     int stretch_ascent = 0;
     int stretch_descent = (length > 0) ? -10000 : 0;
     if (length > 0) b.descent = -10000;

     for (int i = 0; i < length; i++) {
       Box child = b.getChild(i);
       child.depth = childDepth;
       child.layout();

       Box core = child;
       if (child.isEmbellishedOp())
         core = BoxUtilities.getCoreOperator(child);
       if (stretch_ascent < core.getAscent()) stretch_ascent = core.getAscent();
       if (stretch_descent < core.getDescent()) stretch_descent = core.getDescent();

       if (b.ascent < child.getAscent()) b.ascent = child.getAscent();
       if (b.descent < child.getDescent()) b.descent = child.getDescent();
       b.width += child.getWidth();
     }

     b.height = b.ascent + b.descent;
     b.is_spacelike = BoxUtilities.resolveRowProperties(b)[0];

     b.stretchTo(stretch_ascent, stretch_descent);
   }

   /**
    * Copies the explicit attributes into the environment so that the descendants inherit them.
    * Entries put there earlier whose attribute is gone are removed; others are left alone.
    */
   private void propagate()
   {
     String[][] attr = attributeList.getAttributeInfos();
     Vector now = new Vector();
     for (int k = 0; k < attributeList.size(); k++) {
       String name = attr[0][k];
       if (attr[1][k] == null || name == null) continue;
       if (name.equals("scriptlevel") || name.equals("width") || name.equals("height")
           || name.equals("depth") || name.equals("id") || name.equals("xref")
           || name.equals("class") || name.equals("style") || name.equals("other")
           || name.equals("piBeforeStart") || name.equals("piInData"))
         continue;
       attributeEnvironment.setAttribute(name, attr[1][k]);
       now.addElement(name);
     }
     for (int k = 0; k < propagated.size(); k++) {
       if (!now.contains(propagated.elementAt(k)))
         attributeEnvironment.removeAttribute((String)propagated.elementAt(k));
     }
     propagated = now;
   }

   public boolean stretchTo(int a, int d)
   {
     boolean r = super.stretchTo(a, d);
     if (r) position();
     return r;
   }

   public void paint(Graphics g, int x, int y)
   {
     if (!allowForcedBreaks && !my_view.linebreak) {
       super.paint(g, x, y);
       return;
     }
     paintBackground(g, x, y);
     int y0 = needBGPaint() ? y + top + my_view.offsety : 0;
     int n = children.size();
     int start = 0;

     for (int i = 1; i <= n; i++) {
       Box prev = getChild(i - 1);
       Box b = getChild(i);
       // unbroken x of the break point
       int ux = x + left + ((b == null) ? width : b.left);
       boolean doBreak = false, indented = true;

       if (BoxUtilities.isForcedLinebreak(prev)) {
         doBreak = true;
         indented = BoxUtilities.getLinebreakChar(prev) != (char)0x000a;
       }
       else if (my_view.linebreak && b != null && i > start && b.isEmbellishedOp()
                && BoxUtilities.getLinebreakChar(b) != (char)0x2060) {
         // the run from this operator up to the next one must fit on the line
         int run = b.getWidth();
         for (int j = i + 1; j < n && !getChild(j).isEmbellishedOp(); j++)
           run += getChild(j).getWidth();
         if (ux + my_view.offsetx + run > my_view.getDisplayWidth())
           doBreak = true;
       }

       if (doBreak) {
         paintBreakingChildren(g, x, y, start, i, y0);
         start = i;
         my_view.breaks.addElement(new Integer(indented ? ux : -ux));
         my_view.offsetx = (indented ? my_view.indent : 0) - ux;
         my_view.offsety += my_view.root.getHeight() + 5;
       }
     }
     if (start < n)
       paintBreakingChildren(g, x, y, start, n, y0);

     absleft = x + left;
     abstop = y + top;
   }

   public boolean isEmbellishedOp()
   {
     embellished_op = BoxUtilities.resolveRowProperties(this)[1];
     return embellished_op;
   }
}
