package welmefen.schema;

import welmefen.util.OutputHandler;

/**
 * Implementation of the MathML <b>msqrt</b> element: a root whose degree slot (index 1) holds an
 * empty box, so MRoot draws a plain radical sign.
 */
public class MSqrt extends MRoot
{
   public MSqrt(Box p) { super(p); type = 4; }
   public MSqrt() { super(); type = 4; }

   /**
    * Brings the children to the form [radicand, empty box]; several radicand children are put
    * into one row.
    */
   public void size()
   {
     int n = children.size();
     Box deg = null;
     if (n > 0 && isPlain(getChild(n - 1)))
       deg = removeChildAt(n - 1);
     if (children.size() == 1 && getChild(0) instanceof MRow) {
       Box row = getChild(0);
       int m = row.getNumChildren();
       if (m > 0 && isPlain(row.getChild(m - 1)))
         row.removeChildAt(m - 1);
     }
     if (children.size() != 1 || isPlain(getChild(0))) {
       Box row = new MRow(this);
       while (children.size() > 0) {
         Box b = removeChildAt(0);
         if (!isPlain(b)) row.addChild(b);
       }
       insertChildAt(row, 0);
     }
     addChild((deg != null) ? deg : new Box(this));
     super.size();
   }

   private static boolean isPlain(Box b)
   {
     return b.getClass().getName().equals("welmefen.schema.Box");
   }

   public void printSelected(String indent, OutputHandler OUT, boolean selectedScope,
                             boolean selStart, String prefix, boolean useOriginal, int lastContentId)
   {
     if (selectedScope && !reverse_video)
       for (int i = 0; i < children.size(); i++)
         getChild(i).printSelected(indent, OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
     else if (!(useOriginal && cpeer != null)) {
       OUT.println(indent + makeHead(false, prefix));
       for (int i = 0; i < children.size(); i++)
         if (!isPlain(getChild(i)))
           getChild(i).printSelected(indent + "   ", OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
       OUT.println(indent + makeTail(prefix));
     }
     else cpeer.printSelected(indent, OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
   }
}
