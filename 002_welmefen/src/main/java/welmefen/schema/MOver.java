/*
 * Lays out an over-script construct through the inherited under/over layout and prints it for the
 * selection. size pads a two-child list to three before delegating. printSelected then does one of
 * three things: it recurses into the children, wraps children 0 and 2 in head and tail lines, or
 * hands off to cpeer.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

public class MOver extends MUnderover
{
   double itc = 0;

   public MOver(Box p) { super(p); type = 8; }
   public MOver() { type = 8; }
   public MOver(Equation e) { super(e); type = 8; }

   public void size() {

      // With a missing argument, insert an empty box before the last child
      if (children.size()<3) {
	 // For [base, script], the last child comes off, an empty Box goes in and script returns,
	 // giving [base, empty, script].
	 Box b = removeChild();
	 addChild(new Box(this));
	 addChild(b);
      }
      
      super.size();
   }

   public void printSelected(String indent, OutputHandler OUT, boolean selectedScope, 
			     boolean selStart, String prefix, boolean useOriginal, int lastContentId) {
      if (selectedScope && !reverse_video) 
	for (int i=0; i<children.size(); i++)
	   getChild(i).printSelected(indent, OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
      else if (!(useOriginal && cpeer!=null)) {
      OUT.println(indent+makeHead(false, prefix));
      getChild(0).printSelected(indent+"  ", OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
      getChild(2).printSelected(indent+"  ", OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
      OUT.println(indent+makeTail(prefix));
      } else cpeer.printSelected(indent, OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
   }
}
