/*
 * Lays out a base with a subscript and a superscript. size pads the children to three empty boxes,
 * lays out the base and the scripts, and then leaves the metrics and placement to the shared
 * scriptMetrics and scriptPositions helpers. printSelected writes all three children.
 */
package welmefen.schema;

import welmefen.util.OutputHandler;

/**
 * Implementation of the MathML <b>msubsup</b> element: children base, subscript, superscript.
 */
public class MSubsup extends MScripts
{
   public MSubsup() { super(); type = 8; }
   public MSubsup(Box p) { super(p); type = 8; }

   public void size()
   {
     while (children.size() < 3)
       addChild(new Box(this));
     Box base = getChild(0);
     Box sub = getChild(1);
     Box sup = getChild(2);

     fgcolor = resolveColor((short) 4);
     bgcolor = resolveColor((short) 17);

     base.depth = depth;
     base.layout();
     // Both scripts are laid out one depth below the base, so depth must be set before layout
     // runs; setFontDepth then sets the font back to this box's own depth.
     sub.depth = depth + 1;
     sub.layout();
     sup.depth = depth + 1;
     sup.layout();
     setFontDepth(depth);

     scriptMetrics(base, sub, sup);
   }

   public void position()
   {
     scriptPositions(getChild(0), getChild(1), getChild(2));
   }

   public void printSelected(String indent, OutputHandler OUT, boolean selectedScope,
                             boolean selStart, String prefix, boolean useOriginal, int lastContentId)
   {
     printScripts(new int[] {0, 1, 2}, indent, OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
   }
}
