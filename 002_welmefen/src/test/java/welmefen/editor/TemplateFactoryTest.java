/*
 * Calls Template's static factories on a fresh EEquation made in setUp and checks each result in
 * three ways: the tree as print renders it, how many slots the equation registered, and which slot
 * is current. Each test uses one equation, so counts add up across its factory calls, for example
 * msqrt 1 plus mroot 2 gives 3. The current slot is the one set by the latest factory. The slot
 * and text tests also check layout size and text mode.
 */
package welmefen.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import welmefen.app.EEquation;
import welmefen.app.Handler;
import welmefen.fonts.FontBroker;
import welmefen.parser.mathml.P2CConverter;
import welmefen.schema.Box;
import welmefen.schema.MText;

/**
 * The Template factories build the structures their toolbar commands name, register every slot and
 * make the main slot current.
 */
public class TemplateFactoryTest
{
  private static final String SLOT = "<mrow><template/></mrow>";

  private EEquation eq;

  @Before
  public void setUp()
  {
    // Fonts are set up before the equation is constructed.
    FontBroker.initialize(true);
    eq = new EEquation(new Handler());
  }

  /**
   * The element structure under b: tags, token data, a slot as <template/> and a placeholder
   * (class exactly Box) as <none/>.
   */
  private static String print(Box b)
  {
    // The class is compared exactly, so subclasses of Box are not printed as placeholders.
    if (b.getClass() == Box.class)
      return "<none/>";
    if (b instanceof Template)
      return "<template/>";
    StringBuffer sb = new StringBuffer("<" + b.makeTag() + ">");
    // Only leaves print their token data, so <mi>x</mi> comes out with its text and containers do
    // not.
    if (b.getNumChildren() == 0)
      sb.append(b.getAData());
    for (int i = 0; i < b.getNumChildren(); i++)
      sb.append(print(b.getChild(i)));
    return sb.append("</" + b.makeTag() + ">").toString();
  }

  @Test
  public void fractionHasNumeratorAndDenominatorSlots()
  {
    // The fraction is built with the root as parent, but the root gets no child from it, as
    // checked below.
    Box frac = Template.makeMFrac(eq.root, eq);
    assertEquals("<mfrac>" + SLOT + SLOT + "</mfrac>", print(frac));
    assertEquals(2, eq.getNumTemplates());
    // The numerator mrow's slot is current.
    assertSame(frac.getChild(0).getChild(0), eq.getCurrentTemplate());
    // the factory builds under the parent but leaves the insertion to the caller
    assertSame(eq.root, frac.getParent());
    assertEquals(0, eq.root.getNumChildren());
  }

  @Test
  public void rootsKeepTheRadicandCurrent()
  {
    Box sqrt = Template.makeMSqrt(eq.root, eq);
    assertEquals("<msqrt>" + SLOT + "<none/></msqrt>", print(sqrt));
    Box root = Template.makeMRoot(eq.root, eq);
    assertEquals("<mroot>" + SLOT + SLOT + "</mroot>", print(root));
    assertEquals(3, eq.getNumTemplates());
    // The mroot's base slot is current, replacing the msqrt's slot as the latest one set.
    assertSame(root.getChild(0).getChild(0), eq.getCurrentTemplate());
  }

  @Test
  public void scriptsKeepAPlaceholderForTheUnusedScript()
  {
    Box sub = Template.makeMSub(eq.root, eq);
    assertEquals("<msub>" + SLOT + SLOT + "<none/></msub>", print(sub));
    Box sup = Template.makeMSup(eq.root, eq);
    assertEquals("<msup>" + SLOT + "<none/>" + SLOT + "</msup>", print(sup));
    Box subsup = Template.makeMSubsup(eq.root, eq);
    assertEquals("<msubsup>" + SLOT + SLOT + SLOT + "</msubsup>", print(subsup));
    // msub 2, msup 2 and msubsup 3 add up to 7 slots.
    assertEquals(7, eq.getNumTemplates());
    assertSame(subsup.getChild(0).getChild(0), eq.getCurrentTemplate());
  }

  @Test
  public void matrixHasABareSlotInEveryCell()
  {
    Box table = Template.makeMTable(eq.root, eq, 2, 3);
    String row = "<mtr><mtd><template/></mtd><mtd><template/></mtd><mtd><template/></mtd></mtr>";
    // Table cells hold their slot directly, with no mrow around it.
    assertEquals("<mtable>" + row + row + "</mtable>", print(table));
    assertEquals(6, eq.getNumTemplates());
    // With 2 rows and 3 columns, there are 6 slots, and the top-left cell's slot is current.
    assertSame(table.getChild(0).getChild(0).getChild(0), eq.getCurrentTemplate());
  }

  @Test
  public void fencesSurroundABareSlot()
  {
    Box parens = Template.makeParen(eq.root, eq);
    assertEquals("<mrow><mo>(</mo><template/><mo>)</mo></mrow>", print(parens));
    Box brackets = Template.makeParen(eq.root, eq, "[", "]");
    assertEquals("<mrow><mo>[</mo><template/><mo>]</mo></mrow>", print(brackets));
    // The slot sits between the two mo elements as child 1.
    assertSame(brackets.getChild(1), eq.getCurrentTemplate());
  }

  @Test
  public void mainSlotIsRegisteredFirstEvenWhenItComesLater()
  {
    // the integrand follows the two limits in the tree but is the slot a selection goes into
    Box integral = Template.makeDefiniteIntegral(eq.root, eq);
    // The integrand is child 1 in the tree, but it gets index 0 among the four slots, ahead of the
    // limits.
    assertEquals(4, eq.getNumTemplates());
    assertEquals(0, eq.getCurrentTemplateIndex());
    assertSame(integral.getChild(1).getChild(0), eq.getCurrentTemplate());
  }

  @Test
  public void overbarCarriesTheMeanOrConjugateHintForContentConversion()
  {
    Box mean = Template.makeOverbarAsMean(eq.root, eq);
    // The bar mo is the third child of the mover, after a placeholder.
    assertEquals("<mover>" + SLOT + "<none/><mo>&macr;</mo></mover>", print(mean));
    // The mean hint is read through P2CConverter from the mover's first child.
    assertEquals("mean", P2CConverter.getContentHint("conjugate-mean-rule", mean.getChild(0)));
    Box conj = Template.makeOverbarAsConjugate(eq.root, eq);
    // The conjugate hint is an attribute on the mover itself.
    assertEquals("conjugate", conj.getAttribute("dsi:conjugate-mean-rule"));
  }

  @Test
  public void typingGoesIntoATextBoxButNotIntoAThinSpace()
  {
    MText text = Template.makeMText(eq.root);
    assertTrue(text.isTextMode());
    MText space = Template.makeMText(eq.root, "&ThinSpace;");
    // the cursor turns text mode on when it stands after the only character of an mtext
    space.setTextMode(true);
    assertFalse(space.isTextMode());
  }

  @Test
  public void slotIsWrittenAsEmptyTemplateAndIsVisible()
  {
    Template t = new Template(eq.root);
    // The slot is written as an empty template element.
    assertEquals("<template/>", t.makeHead());
    eq.root.addChild(t);
    // Background, foreground and layout must all run before the slot has a size.
    eq.initBG();
    eq.initFG();
    eq.root.layout();
    assertTrue(t.getWidth() > 0);
    assertTrue(t.getHeight() > 0);
    // An empty slot still reports a data length of 1.
    assertEquals(1, t.getDataLength());
  }
}
