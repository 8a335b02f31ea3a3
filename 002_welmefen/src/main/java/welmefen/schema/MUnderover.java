/*
 * Stacks a base with a script below and above it, or hands the scripts to the shared subscript and
 * superscript layout when asScripts is set. size lays out the base first, because its core
 * operator decides asScripts. It then decides the accents, lays out the scripts, widens stretchy
 * parts and calls remeasure, which sets the extent and the gaps that position reads. position
 * centres each part and stacks over, base and under from the top.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

/**
 * Implementation of the MathML <b>munderover</b> element: children base, underscript, overscript.
 * The scripts are stacked centred below and above the base; accents sit close to the base and keep
 * its size. A base operator with movable limits takes its scripts as sub- and superscript when not
 * in display style.
 */
public class MUnderover extends MScripts
{
   /**
    * Set by size; an accent script keeps the base's depth and sits 1 pixel from the base.
    */
   protected boolean accent = false;
   protected boolean accentunder = false;
   // scripts laid out as sub/sup (movable limits)
   protected boolean asScripts = false;
   /**
    * Pixel gaps between the base and its over- and underscript; remeasure sets them and position
    * reads them.
    */
   protected int gap_over = 0;
   protected int gap_under = 0;

   public MUnderover() { super(); type = 8; }
   public MUnderover(Box p) { super(p); type = 8; }
   public MUnderover(Equation e) { super(e); type = 8; }

   /**
    * Explicit attribute on this box, else the accent property of the script's core operator.
    */
   private boolean isAccent(short key, Box script)
   {
     // An explicit non-blank value decides first, true only for "true" in any letter case. A
     // placeholder script is never an accent. Otherwise the accent property of its core operator
     // decides, and a core that is not an MO gives false.
     String a = getExplicitAttribute(key);
     if (a != null && a.trim().length() > 0)
       return "true".equals(a.trim().toLowerCase());
     if (isPlaceholder(script))
       return false;
     Box core = BoxUtilities.getCoreOperator(script);
     if (core instanceof MO)
       return "true".equals(core.getAttributeByKey((short) 28));
     return false;
   }

   public void size()
   {
     while (children.size() < 3)
       addChild(new Box(this));
     Box base = getChild(0);
     Box under = getChild(1);
     Box over = getChild(2);

     fgcolor = resolveColor((short) 4);
     bgcolor = resolveColor((short) 17);

     base.depth = depth;
     base.layout();

     asScripts = false;
     // Reset on every size. It is set only when the base's core is an MO whose operator property
     // allows moving scripts and the key 21 attribute is not "true".
     Box core = BoxUtilities.getCoreOperator(base);
     if (core instanceof MO && ((MO)core).getOperatorProperty() != null
         && ((MO)core).getOperatorProperty().movescripts
         && !"true".equals(getAttributeByKey((short) 21)))
       asScripts = true;

     // Script layout never uses accents.
     accent = !asScripts && isAccent((short) 28, over);
     accentunder = !asScripts && isAccent((short) 27, under);

     // Scripts are laid out after the accent flags are known, because the flags choose their
     // depth.
     under.depth = accentunder ? depth : depth + 1;
     under.layout();
     over.depth = accent ? depth : depth + 1;
     over.layout();
     setFontDepth(depth);

     if (asScripts) {
       scriptMetrics(base, under, over);
       return;
     }

     // stretch horizontally stretchy parts to the widest part
     int w = Math.max(base.getWidth(), Math.max(under.getWidth(), over.getWidth()));
     for (int i = 0; i < 3; i++) {
       Box b = getChild(i);
       if (!isPlaceholder(b) && b.getWidth() < w && b.isEmbellishedOp())
         b.widthTo(w);
     }
     // Widening can change widths, so the extent is measured after it.
     remeasure();
   }

   protected void remeasure()
   {
     if (asScripts) {
       super.remeasure();
       return;
     }
     Box base = getChild(0);
     Box under = getChild(1);
     Box over = getChild(2);
     boolean hasUnder = !isPlaceholder(under), hasOver = !isPlaceholder(over);
     // The gap is 1 pixel for an accent and otherwise 0.2 xheight, truncated: an xheight of 9
     // gives 1 and an xheight of 10 gives 2.
     gap_over = accent ? 1 : (int)(0.2 * xheight);
     gap_under = accentunder ? 1 : (int)(0.2 * xheight);

     // Placeholder scripts add neither width nor height. Example: base ascent 10, an overscript of
     // height 6 and a gap of 2 give an ascent of 18.
     width = base.getWidth();
     if (hasUnder && under.getWidth() > width) width = under.getWidth();
     if (hasOver && over.getWidth() > width) width = over.getWidth();
     ascent = base.getAscent() + (hasOver ? gap_over + over.getHeight() : 0);
     descent = base.getDescent() + (hasUnder ? gap_under + under.getHeight() : 0);
     height = ascent + descent;
   }

   public void position()
   {
     Box base = getChild(0);
     Box under = getChild(1);
     Box over = getChild(2);
     if (asScripts) {
       scriptPositions(base, under, over);
       return;
     }
     // Every part is centred within the widest width. The base's baseline lies at ascent, and the
     // underscript starts gap_under below the base's descent.
     base.setLeft((width - base.getWidth()) / 2);
     base.setTop(ascent - base.getAscent());
     if (over != null) {
       over.setLeft((width - over.getWidth()) / 2);
       over.setTop(0);
     }
     if (under != null) {
       under.setLeft((width - under.getWidth()) / 2);
       under.setTop(ascent + base.getDescent() + gap_under);
     }
   }

   public void printSelected(String indent, OutputHandler OUT, boolean selectedScope,
                             boolean selStart, String prefix, boolean useOriginal, int lastContentId)
   {
     printScripts(new int[] {0, 1, 2}, indent, OUT, selectedScope, selStart, prefix, useOriginal, lastContentId);
   }
}
