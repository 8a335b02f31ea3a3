package welmefen.schema;

import welmefen.app.Equation;

/**
 * Parent of the boxes that switch to a linear form (e.g. "(a)/(b)") when line breaking is on and
 * they are too wide for the display. The subclass builds the rewrite once in lb_rewrite and lays
 * out, positions and paints it while useLinearForm is set.
 */
public abstract class LineBreakRewriter extends Box
{
   protected boolean useLinearForm = false;
   protected Box lb_rewrite = null;

   public LineBreakRewriter() { super(); }
   public LineBreakRewriter(Box p) { super(p); }
   public LineBreakRewriter(Equation e) { super(e); }
}
