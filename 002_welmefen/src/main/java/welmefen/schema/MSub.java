package welmefen.schema;

import welmefen.util.OutputHandler;

/**
 * Implementation of the MathML <b>msub</b> element. Laid out as an msubsup whose superscript slot
 * (index 2) holds an empty box.
 */
public class MSub extends MSubsup
{
   public MSub() { super(); type = 8; }
   public MSub(Box p) { super(p); type = 8; }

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
