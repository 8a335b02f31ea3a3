package welmefen.schema;

import welmefen.util.OutputHandler;

/**
 * Implementation of the MathML <b>munder</b> element. Laid out as a munderover whose overscript
 * slot (index 2) holds an empty box.
 */
public class MUnder extends MUnderover
{
   public MUnder() { super(); type = 8; }
   public MUnder(Box p) { super(p); type = 8; }

   public void size()
   {
     if (children.size() < 3)
       addChild(new Box(this));
     super.size();
   }

   public void printSelected(String indent, OutputHandler OUT, boolean selectedScope,
                             boolean selStart, String prefix, boolean useOriginal, int lastContentId)
   {
     printScripts(new int[] {0, 1}, indent, OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
   }
}
