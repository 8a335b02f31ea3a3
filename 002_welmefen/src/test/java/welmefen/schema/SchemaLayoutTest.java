/*
 * Parses small MathML samples with the module's parser, lays them out, and compares box positions
 * and sizes. load() repeats the evaluator's order of steps: fonts, fresh roots, parse, background,
 * foreground, layout. It stores the result in eq, which find() and print() then read. Geometry is
 * checked through relations such as baselines (top plus ascent), doubled centres and edges, not
 * through fixed pixel values. The last test prints each sample back and needs a display.
 */
package welmefen.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import org.junit.Assume;
import org.junit.Test;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.fonts.FontBroker;
import welmefen.parser.mathml.mathml;
import welmefen.util.OutputHandler;

/**
 * Parses small MathML samples with the module's parser, lays them out and checks the geometry of
 * the element classes and that printing gives the markup back.
 */
public class SchemaLayoutTest
{
  /**
   * The printing test expects each of these samples back character for character, so they are
   * written with single-quoted attributes and no whitespace between tags.
   */
  private static final String SUBSUP = "<math><msubsup><mi>x</mi><mi>i</mi><mn>2</mn></msubsup></math>";
  private static final String SUP_SUB =
    "<math><mrow><msup><mi>x</mi><mn>2</mn></msup><msub><mi>y</mi><mn>1</mn></msub></mrow></math>";
  /**
   * bbbb is wider than X and a, so the overscript is the widest of the three.
   */
  private static final String UNDEROVER = "<math><munderover><mi>X</mi><mi>a</mi><mi>bbbb</mi></munderover></math>";
  private static final String UNDER = "<math><munder><mi>x</mi><mi>y</mi></munder></math>";
  /**
   * The labeled row holds three cells with the label first, and the plain row holds two.
   */
  private static final String TABLE = "<math><mtable>"
    + "<mlabeledtr><mtd><mtext>(1)</mtext></mtd><mtd><mi>a</mi></mtd><mtd><mi>b</mi></mtd></mlabeledtr>"
    + "<mtr><mtd><mi>c</mi></mtd><mtd><mn>1234</mn></mtd></mtr>"
    + "</mtable></math>";
  private static final String SQRT = "<math><msqrt><mi>x</mi></msqrt></math>";
  private static final String NEWLINES = "<math><mrow><mi>a</mi><mspace linebreak='newline'/><mi>b</mi>"
    + "<mspace linebreak='indentingnewline'/><mi>c</mi></mrow></math>";
  private static final String PADDED =
    "<math><mpadded width='+1em' lspace='0.5em' height='0'><mi>x</mi></mpadded></math>";
  /**
   * a is a postscript and b is a prescript; the none elements fill the empty script slots.
   */
  private static final String MULTI = "<math><mmultiscripts><mi>X</mi><mi>a</mi><none/><mprescripts/><none/>"
    + "<mi>b</mi></mmultiscripts></math>";

  /**
   * Set by each load() call and read by the tests and by print().
   */
  private Equation eq;

  /** Parses and lays out a sample the way the evaluator does. */
  private void load(String mml) throws Exception
  {
    Handler h = new Handler();
    eq = new Equation(h);
    FontBroker.initialize(true);
    eq.setRoot(new Box(eq), new ContentBox(eq));
    mathml parser = new mathml();
    parser.init(h);
    // The null arguments give no second source and no error handler.
    parser.parse(mml, null, eq.markupRoot, null);
    eq.initBG();
    eq.initFG();
    eq.root.layout();
  }

  /** The first box of exactly class c, depth first. */
  private static Box find(Box b, Class c)
  {
    // The class must match exactly, so a subclass of c is not returned. The search checks b before
    // its children, depth first in child order.
    if (b.getClass() == c) return b;
    for (int i = 0; i < b.getNumChildren(); i++) {
      Box r = find(b.getChild(i), c);
      if (r != null) return r;
    }
    return null;
  }

  /** Presentation markup of the whole equation, without the whitespace between tags. */
  private String print()
  {
    StringBuffer sb = new StringBuffer();
    eq.root.printSelected("", new OutputHandler(sb), false, false, "", false);
    // Removing whitespace between tags and trimming the ends makes the output comparable to the
    // one-line samples, whatever indentation printSelected writes.
    return sb.toString().replaceAll(">\\s+<", "><").trim();
  }

  private static int baseline(Box b)
  {
    // Rows grow downward, so a smaller baseline lies higher.
    return b.getTop() + b.getAscent();
  }

  @Test
  public void scriptsSitAboveAndBelowTheBaseline() throws Exception
  {
    load(SUBSUP);
    Box s = find(eq.root, MSubsup.class);
    Box base = s.getChild(0), sub = s.getChild(1), sup = s.getChild(2);
    // The superscript's baseline is above the base's, and the subscript's is below it.
    assertTrue(baseline(sup) < baseline(base));
    assertTrue(baseline(sub) > baseline(base));
    // the scripts do not overlap and start after the base
    assertTrue(sup.getTop() + sup.getHeight() <= sub.getTop());
    // The superscript starts no further left than the base's width, and the whole box is at least
    // the base plus the wider script.
    assertTrue(sup.getLeft() >= base.getWidth());
    assertTrue(s.getWidth() >= base.getWidth() + Math.max(sub.getWidth(), sup.getWidth()));

    // msup and msub are padded to three children, but print only their own
    load(SUP_SUB);
    Box p = find(eq.root, MSup.class);
    // The msup has three children although the markup gives two.
    assertEquals(3, p.getNumChildren());
    // Child 2 holds the superscript of msup and child 1 the subscript of msub, the same slots
    // msubsup uses.
    assertTrue(baseline(p.getChild(2)) < baseline(p.getChild(0)));
    Box b = find(eq.root, MSub.class);
    assertTrue(baseline(b.getChild(1)) > baseline(b.getChild(0)));
  }

  @Test
  public void underAndOverScriptsAreStackedAndCentred() throws Exception
  {
    load(UNDEROVER);
    Box u = find(eq.root, MUnderover.class);
    Box base = u.getChild(0), under = u.getChild(1), over = u.getChild(2);
    // Overscript above the base, underscript below it.
    assertTrue(over.getTop() + over.getHeight() <= base.getTop());
    assertTrue(under.getTop() >= base.getTop() + base.getHeight());
    // centred on each other
    assertTrue(Math.abs(2 * base.getLeft() + base.getWidth() - 2 * over.getLeft() - over.getWidth()) <= 1);
    assertTrue(Math.abs(2 * base.getLeft() + base.getWidth() - 2 * under.getLeft() - under.getWidth()) <= 1);
    // The overall width equals the overscript's, the widest part.
    assertEquals(over.getWidth(), u.getWidth());
  }

  @Test
  public void drawnAccentsHaveTheirRoomAboveTheBaseline() throws Exception
  {
    // CharRender draws the under brace and the vector arrow upward from the baseline
    load("<math><munder><mrow><mi>a</mi><mo>+</mo><mi>b</mi></mrow><mo>&UnderBrace;</mo></munder></math>");
    Box brace = find(eq.root, MUnder.class).getChild(1);
    // The under brace has a positive ascent even though it sits under its base.
    assertTrue(brace.getAscent() > 0);

    load("<math><mover accent='true'><mi>v</mi><mo>&#xE1C0;</mo></mover></math>");
    Box over = find(eq.root, MOver.class);
    // The accent is the third child of mover.
    Box base = over.getChild(0), vec = over.getChild(2);
    assertTrue(vec.getAscent() < base.getAscent());
  }

  @Test
  public void tableColumnsLineUpAndTheLabelGoesRight() throws Exception
  {
    load(TABLE);
    MTable t = (MTable)find(eq.root, MTable.class);
    // The label is not a column, so the three cells of the labeled row still count as two columns.
    assertEquals(2, t.getNumColumns());
    assertTrue(t.hasLabel());
    assertEquals(3, t.getArrayDims().getLabelSide());
    assertTrue(((MLabeledTr)t.getChild(0)).isLabelRightAligned());

    MTd label = (MTd)t.getChild(0).getChild(0);
    // getCellAt takes a row and a column and skips the label cell; d is row 1, column 1.
    MTd a = t.getCellAt(0, 0), b = t.getCellAt(0, 1), c = t.getCellAt(1, 0), d = t.getCellAt(1, 1);
    assertEquals("a", a.getChild(0).getUData());
    assertEquals("1234", d.getChild(0).getUData());
    // The label cell has column index -1.
    assertEquals(-1, label.getColumnIndex());
    assertEquals(1, d.getColumnIndex());
    assertEquals(1, d.getRowIndex());
    // There is no row 2, so the lookup gives null.
    assertNull(t.getCellAt(2, 0));

    // centred columns: same centre in both rows; the second column right of the first
    assertTrue(Math.abs(2 * a.getLeft() + a.getWidth() - 2 * c.getLeft() - c.getWidth()) <= 1);
    assertTrue(Math.abs(2 * b.getLeft() + b.getWidth() - 2 * d.getLeft() - d.getWidth()) <= 1);
    // Both rows share their column centres, the second column starts right of the first, and the
    // label lies right of the last cell.
    assertTrue(d.getLeft() > c.getLeft() + c.getWidth());
    // rows one under the other, the label right of every cell
    Box r0 = t.getChild(0), r1 = t.getChild(1);
    assertTrue(r1.getTop() >= r0.getTop() + r0.getHeight());
    assertTrue(label.getLeft() > d.getLeft() + d.getWidth());
  }

  @Test
  public void sqrtTakesItsContentAsOneRadicand() throws Exception
  {
    load(SQRT);
    Box s = find(eq.root, MSqrt.class);
    // msqrt holds two children although only one was given; the radicand is child 0.
    assertEquals(2, s.getNumChildren());
    Box rad = s.getChild(0);
    // The radicand is offset to the right and down to make room for the radical sign.
    assertTrue(rad.getLeft() > 0);
    assertTrue(rad.getTop() > 0);
    assertTrue(s.getWidth() > rad.getWidth());

    load("<math><msqrt><mi>x</mi><mo>+</mo><mn>1</mn></msqrt></math>");
    s = find(eq.root, MSqrt.class);
    assertTrue(s.getChild(0) instanceof MRow);
    // Several children are wrapped in one mrow that becomes the single radicand.
    assertEquals(3, s.getChild(0).getNumChildren());
  }

  @Test
  public void aRootLaidOutAgainAfterAnEditMatchesAFreshOne() throws Exception
  {
    load("<math><mroot><mi>x</mi><mn>3</mn></mroot></math>");
    MRoot fresh = (MRoot)find(eq.root, MRoot.class);
    // Positions from a fresh layout with degree 3, used as the expected values.
    int sqrLeft = fresh.sqr_left, radLeft = fresh.rad_left;

    // the degree grows past the sign and shrinks again
    load("<math><mroot><mi>x</mi><mn>12345</mn></mroot></math>");
    MRoot r = (MRoot)find(eq.root, MRoot.class);
    // The degree becomes 3 again and layout is redone; the sign and radicand must return to the
    // fresh positions rather than keep the offsets of the wide degree.
    r.getChild(1).setNodeValue("3");
    eq.root.layout();
    assertEquals(sqrLeft, r.sqr_left);
    assertEquals(radLeft, r.rad_left);
  }

  @Test
  public void mspaceTakesItsSizeAndAForcedNewlineRecordsABreak() throws Exception
  {
    load("<math><mspace width='2em' height='1ex' depth='0.5ex'/></math>");
    Box sp = find(eq.root, MSpace.class);
    // 2em is twice the M width, cut to an int; an M width of 12.4 gives 24.
    assertEquals((int)(2.0 * FontBroker.getMWidth(sp.fm)), sp.getWidth());
    // ex values come back through em, so allow a pixel of rounding
    assertTrue(Math.abs(sp.xheight - sp.getAscent()) <= 1);
    assertTrue(Math.abs(sp.xheight / 2 - sp.getDescent()) <= 1);

    load(NEWLINES);
    Box row = find(eq.root, MRow.class);
    // Breaks and offsets are reset because they are read only after painting below.
    eq.breaks.removeAllElements();
    eq.offsetx = 0;
    eq.offsety = 0;
    Graphics g = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB).getGraphics();
    eq.root.paint(g, 0, 0);
    // The row's children are a, a newline space, b, an indenting space and c. Each recorded break
    // is the absleft of the box after the space, at children 2 and 4.
    assertEquals(2, eq.breaks.size());
    // a newline is recorded negative (next line not indented), an indenting newline positive
    assertEquals(-row.getChild(2).absleft, ((Integer)eq.breaks.elementAt(0)).intValue());
    assertEquals(row.getChild(4).absleft, ((Integer)eq.breaks.elementAt(1)).intValue());
    // The y offset is positive after the breaks.
    assertTrue(eq.offsety > 0);
  }

  @Test
  public void anEmptyStringKeepsRoomForItsQuotes() throws Exception
  {
    load("<math><ms></ms></math>");
    // An empty ms still has positive width.
    assertTrue(find(eq.root, MS.class).getWidth() > 0);
  }

  @Test
  public void aMalformedHexColourIsGrayLikeAnUnknownName() throws Exception
  {
    // Neither #zz0000 nor #12g is a valid hex colour, and both end up gray.
    load("<math><mstyle mathbackground='#zz0000'><mi mathcolor='#12g'>x</mi></mstyle></math>");
    assertEquals(Color.gray, find(eq.root, MStyle.class).bgcolor);
    assertEquals(Color.gray, find(eq.root, MI.class).fgcolor);
  }

  @Test
  public void theDifferentialDIsItalicUnlessItsVariantIsGiven() throws Exception
  {
    load("<math><mo>&#x2146;</mo></math>");
    // By default the differential d is drawn in italic, and an explicit mathvariant of normal
    // turns that off and is kept as an explicit attribute.
    assertTrue(find(eq.root, MO.class).fn.isItalic());

    load("<math><mo mathvariant='normal'>&#x2146;</mo></math>");
    Box d = find(eq.root, MO.class);
    assertFalse(d.fn.isItalic());
    assertEquals("normal", d.getExplicitAttribute((short) 83));
  }

  @Test
  public void mpaddedChangesTheSizeOfItsContent() throws Exception
  {
    load(PADDED);
    Box p = find(eq.root, MPadded.class);
    Box x = p.getChild(0);
    // The em is the standard point size at the box's depth. Width +1em adds one em, and lspace
    // 0.5em shifts the content by the rounded half em: with an em of 13, Math.round(6.5f) gives 7.
    int em = eq.standardPointsize(p.getDepth());
    assertEquals(x.getWidth() + em, p.getWidth());
    assertEquals(Math.round(0.5f * em), x.getLeft());
    // height='0' sets the ascent to zero while the descent stays that of the content.
    assertEquals(0, p.getAscent());
    assertEquals(x.getDescent(), p.getDescent());
  }

  @Test
  public void multiscriptsPutPrescriptsLeftAndPostscriptsRight() throws Exception
  {
    load(MULTI);
    MMultiscripts m = (MMultiscripts)find(eq.root, MMultiscripts.class);
    assertEquals(3, m.getNumPostscripts());
    // Child 1 is the postscript a and child 4 the prescript b; the checks below place a right of
    // the base and lower, and b left of it and higher.
    Box base = m.getChild(0), post = m.getChild(1), pre = m.getChild(4);
    assertNotNull(pre);
    assertTrue(post.getLeft() >= base.getLeft() + base.getWidth());
    assertTrue(pre.getLeft() + pre.getWidth() <= base.getLeft());
    assertTrue(baseline(post) > baseline(base));
    assertTrue(baseline(pre) < baseline(base));
  }

  @Test
  public void aToggleWithOneChildInEditModeIsLaidOutAsThatChild() throws Exception
  {
    load("<math><maction actiontype='toggle'><mi>x</mi></maction></math>");
    MAction toggle = (MAction) find(eq.root, MAction.class);
    toggle.setEditMode(true);
    // Layout is redone after switching to edit mode, and a toggle with one child then takes that
    // child's width.
    eq.root.layout();
    assertEquals(toggle.getChild(0).getWidth(), toggle.getWidth());
  }

  @Test
  public void printingGivesTheMarkupBack() throws Exception
  {
    // OutputHandler is a Frame, which cannot be made on a headless JVM
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    // Every sample must print back exactly as it was written.
    String[] samples = {SUBSUP, SUP_SUB, UNDEROVER, UNDER, TABLE, SQRT, NEWLINES, PADDED, MULTI};
    for (int i = 0; i < samples.length; i++) {
      load(samples[i]);
      assertEquals(samples[i], print());
    }
    // several radicand children are written as one row
    load("<math><msqrt><mi>x</mi><mo>+</mo><mn>1</mn></msqrt></math>");
    // The row wrapped around several radicand children is printed as an mrow.
    assertEquals("<math><msqrt><mrow><mi>x</mi><mo>+</mo><mn>1</mn></mrow></msqrt></math>", print());
  }
}
