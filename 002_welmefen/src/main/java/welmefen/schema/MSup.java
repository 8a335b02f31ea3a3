package welmefen.schema;

import welmefen.util.OutputHandler;

/**
 * Implementation of the MathML <b>msup</b> element. Laid out as an msubsup whose subscript slot
 * (index 1) holds an empty box.
 */
public class MSup extends MSubsup
{
   public MSup() { super(); type = 8; }
   public MSup(Box p) { super(p); type = 8; }

   public void size()
   {
     // With a missing argument, insert an empty box before the last child
     if (children.size() < 3) {
       Box b = removeChild();
       addChild(new Box(this));
       addChild(b);
     }
     super.size();
   }

   public void printSelected(String indent, OutputHandler OUT, boolean selectedScope,
                             boolean selStart, String prefix, boolean useOriginal, int lastContentId)
   {
     printScripts(new int[] {0, children.size() - 1}, indent, OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
   }
}
