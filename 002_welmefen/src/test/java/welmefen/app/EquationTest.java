/*
 * Lays out and paints equations built by DEquationFactory, then checks their sizes, padding, line
 * breaks, vertical alignment, selection and formatted MathML; it also checks an EEquation wired by
 * hand and the viewer applet's equation parameters. make() builds each equation at size 16, black
 * on white, with observer() as its component. Tests that collect MathML or load an applet need a
 * display and are skipped through Assume when there is none. hasInk, make and MATHML are shared
 * with ImageWritersTest.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

import appletrunner.AppletRunner;
import welmefen.ViewerControl;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;

public class EquationTest {

  /**
   * Five children in one row, including the two entities &le; and &alpha;; the formatting test
   * writes these three ways, and the selection test picks the third child, b.
   */
  static final String MATHML =
    "<math><mrow><mi>a</mi><mo>+</mo><mi>b</mi><mo>&le;</mo><mi>&alpha;</mi></mrow></math>";

  /** images are made for a displayable frame when there is a display, for nothing when headless */
  static Frame observer() {
    // Creating a Frame throws when headless, so null is given there instead.
    if (GraphicsEnvironment.isHeadless())
      return null;
    Frame f = new Frame();
    // addNotify makes the frame's peer, so the frame is displayable without being shown.
    f.addNotify();
    return f;
  }

  static DEquation make(String mathml) throws Exception {
    return (DEquation)DEquationFactory.instantiateEquationProvider(mathml, 16, Color.black,
                                                                   Color.white, observer());
  }

  @Test
  public void paintsIntoImageOfPreferredSize() throws Exception {
    DEquation eq = make(MATHML);
    eq.setPadding(4);
    eq.redraw();
    Image im = eq.instantiateImage();

    assertTrue(eq.root.getWidth() > 0);
    // Padding applies on every side, so it adds twice 4: a root 50 wide gives a preferred width of
    // 58, and the ascent includes the top padding.
    assertEquals(eq.root.getWidth() + 8, eq.getPreferredWidth());
    assertEquals(eq.root.getHeight() + 8, eq.getPreferredHeight());
    assertEquals(eq.getPreferredWidth(), im.getWidth(null));
    assertEquals(eq.getPreferredHeight(), im.getHeight(null));
    assertEquals(4 + eq.root.getAscent(), eq.getEquationAscent());
    assertTrue("something is drawn", hasInk((BufferedImage)im));
  }

  @Test
  public void greekLettersKeepTheirDescenders() throws Exception {
    DEquation eq = make("<math><mi>&gamma;</mi><mi>&mu;</mi></math>");
    // Gamma and mu reach below the baseline, so a root descent of 0 would mean their descenders
    // had been cut off.
    assertTrue(eq.root.getDescent() > 0);
  }

  @Test
  public void narrowWidthBreaksIntoLines() throws Exception {
    DEquation eq = make(MATHML);
    int oneLine = eq.root.getWidth();
    eq.setLinebreak(true);
    // Half the one-line width forces at least one break.
    eq.setSize(oneLine / 2, 100);
    eq.redraw();

    int lines = eq.breaks.size() + 1;
    assertTrue(lines > 1);
    // Each line after the first adds the root's height plus a gap of 5, so with two lines and a
    // root 20 high, offsety is 25 and the preferred height is 45.
    assertEquals((lines - 1) * (eq.root.getHeight() + 5), eq.offsety);
    assertEquals(eq.root.getHeight() + eq.offsety, eq.getPreferredHeight());
    assertTrue(eq.getPreferredWidth() < oneLine);

    // a point on the second line maps back to the one-line layout after the first break
    int b = Math.abs(((Integer)eq.breaks.elementAt(0)).intValue());
    // y = root height + 6 lies one pixel into the second line, which starts at height + 5; vc[2]
    // is the 0-based line number and vc[0] the one-line x, here one past the break.
    int[] vc = eq.normalVirtualCoords(eq.indent + 1, eq.root.getHeight() + 6);
    assertEquals(1, vc[2]);
    assertEquals(b + 1, vc[0]);
  }

  @Test
  public void baselineValignPutsTheBaselineOnTheCenterline() throws Exception {
    // x² has an ascent that differs from its descent, which the assert on the next lines needs in
    // order to tell centring apart from plain stacking.
    DEquation eq = make("<math><msup><mi>x</mi><mn>2</mn></msup></math>");
    eq.setPadding(2);
    eq.setVAlign("baseline");
    int a = eq.root.getAscent();
    int d = eq.root.getHeight() - a;

    assertTrue(a != d);
    // Centring the baseline makes the height twice the larger half plus the padding: with ascent
    // 14 and descent 4, it is 2 × 14 + 4 = 32, and the ascent is 16.
    assertEquals(2 * Math.max(a, d) + 4, eq.getPreferredHeight());
    assertEquals(eq.getPreferredHeight() / 2, eq.getPreferredAscent());
  }

  @Test
  public void breakWidthOfOptionsBreaksMathWithoutRow() throws Exception {
    EquationOptions opts = new EquationOptions();
    String mathml = "<math><mi>a</mi><mo>+</mo><mi>b</mi><mo>+</mo><mi>c</mi><mo>+</mo><mi>d</mi></math>";
    int oneLine = ((DEquation)DEquationFactory.instantiateEquationProvider(mathml, opts, observer()))
      .getPreferredWidth();
    // Half the width of the unbroken layout, so the option alone has to break a math element that
    // holds no mrow.
    opts.setBreakWidth(oneLine / 2);
    DEquation eq = (DEquation)DEquationFactory.instantiateEquationProvider(mathml, opts, observer());

    assertTrue(eq.breaks.size() > 0);
    assertTrue(eq.getEquationSize().width < oneLine);
  }

  @Test
  public void formattedMathMLWritesCharactersAsAsked() throws Exception {
    // MathML is collected through OutputHandler, a Frame: it needs a display
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    DEquation eq = make(MATHML);

    // As the asserts show, the fifth argument selects entity names (0), hexadecimal character
    // references (1) or raw characters (2), and true with "m" adds the prefix and its namespace
    // declaration.
    assertEquals("<math><mrow><mi>a</mi><mo>+</mo><mi>b</mi><mo>&le;</mo><mi>&alpha;</mi></mrow></math>",
                 eq.getFormattedMathML(1, 1, false, "", 0, false));
    assertEquals("<m:math xmlns:m='http://www.w3.org/1998/Math/MathML'><m:mrow><m:mi>a</m:mi>"
                 + "<m:mo>+</m:mo><m:mi>b</m:mi><m:mo>&#x2264;</m:mo><m:mi>&#x03b1;</m:mi></m:mrow></m:math>",
                 eq.getFormattedMathML(1, 1, true, "m", 1, false));
    assertEquals("<math><mrow><mi>a</mi><mo>+</mo><mi>b</mi><mo>\u2264</mo><mi>\u03b1</mi></mrow></math>",
                 eq.getFormattedMathML(1, 1, false, "", 2, false));
    // not stripped: one element per line, children indented
    assertTrue(eq.getFormattedMathML(1, 0, false, "", 0, false).startsWith("<math>\n   <mrow>\n      <mi>a</mi>\n"));
  }

  @Test
  public void selectionOnlyWritesSelectedBoxesInMath() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    DEquation eq = make(MATHML);

    // With nothing selected, selection-only output is empty.
    assertEquals("", eq.getFormattedMathML(1, 1, false, "", 0, true));

    Box row = eq.root.getChild(0);
    Box b = row.getChild(2);
    // The rectangle spans b horizontally and the whole row vertically, so only b is selected, and
    // it is written inside its own math element.
    eq.highlightRect(b.absleft, b.absleft + b.getWidth(), row.abstop, row.abstop + row.getHeight());
    assertTrue(eq.haveSelection);
    assertEquals("<math><mi>b</mi></math>", eq.getFormattedMathML(1, 1, false, "", 0, true));

    eq.highlightAll();
    // Selecting everything selects the root, so selection-only output equals the full output.
    assertEquals(eq.root, eq.rightmostSelection);
    assertEquals(eq.getFormattedMathML(1, 1, false, "", 0, false),
                 eq.getFormattedMathML(1, 1, false, "", 0, true));
  }

  @Test
  public void selectAllFindsNothingInAnEmptyRow() throws Exception {
    // else deleting the selection of a new editor equation replaces its row, and what is typed
    // next goes into the slot left in its place
    DEquation eq = make("<math><mrow></mrow></math>");
    eq.highlightAll();
    assertFalse(eq.haveSelection);
  }

  @Test
  public void editorWritesItsBoxesAsEditedNotAsLoaded() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    FontBroker.initialize(true);
    // The handler, the equation, its root boxes and the MathML parser, loaded by class name, are
    // wired by hand, and the parser writes into markupRoot.
    Handler h = new Handler();
    EEquation eq = new EEquation(h);
    h.setParameters(eq, null);
    eq.setRoot(new Box(eq), new ContentBox(eq));
    Parser parser = (Parser) Class.forName("welmefen.parser.mathml.mathml").newInstance();
    parser.init(h);
    parser.parse("<math><mrow><mi>x</mi><mo>+</mo><mn>1</mn></mrow></math>", null, eq.markupRoot, null);

    // a digit typed after the loaded number
    eq.root.getChild(0).getChild(2).addData("2");
    assertEquals("<math><mrow><mi>x</mi><mo>+</mo><mn>12</mn></mrow></math>",
                 eq.getFormattedMathML(0, 1, false, "", 0, false));
  }

  @Test
  public void viewerShowsItsUrlEncodedEquation() throws Exception {
    // The value holds %XX URL escapes and a %u escape for alpha, which is written back as &alpha;.
    ViewerControl viewer = viewer("url_encoded_eq", "%3Cmath%3E%3Cmo%3E+%3C/mo%3E%3Cmi%3E%u03b1%3C/mi%3E%3C/math%3E");
    assertEquals("<math><mo>+</mo><mi>&alpha;</mi></math>", viewer.getMathML().replaceAll("\\s", ""));
  }

  @Test
  public void viewerTakesMathMLAfterAnXmlDeclaration() throws Exception {
    ViewerControl viewer = viewer("eq", "<?xml version='1.0'?><math><mi>x</mi></math>");
    // The XML declaration is kept at the front of the MathML that comes back.
    assertTrue(viewer.getMathML(), viewer.getMathML().replaceAll("\\s", "").endsWith("?><math><mi>x</mi></math>"));
  }

  /** The viewer applet of a page whose applet tag gives it this one parameter. */
  static ViewerControl viewer(String param, String value) throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    File page = File.createTempFile("viewer", ".html");
    page.deleteOnExit();
    // The page holds only the applet tag with this single parameter; the file is deleted when the
    // JVM exits.
    Files.write(page.toPath(), ("<applet code=\"welmefen.ViewerControl\"><param name=\"" + param + "\""
        + " value=\"" + value + "\"></applet>").getBytes());
    return (ViewerControl)new AppletRunner(page.toURI().toURL()).start();
  }

  static boolean hasInk(BufferedImage im) {
    // The top-left pixel is taken as the background; with padding that corner lies in the padding.
    // The loop returns at the first pixel that differs.
    int bg = im.getRGB(0, 0);
    for (int x = 0; x < im.getWidth(); x++)
      for (int y = 0; y < im.getHeight(); y++)
        if (im.getRGB(x, y) != bg)
          return true;
    return false;
  }
}
