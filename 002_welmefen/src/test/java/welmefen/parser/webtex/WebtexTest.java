/*
 * Checks the webtex parser, which turns TeX-like source into MathML. translate() returns the
 * MathML text for a source string, and parse() fills an Equation's markup root and links it to
 * presentation boxes under eq.root. parse() also takes a second string of macro definitions and
 * reports errors both by throwing ParseException and by printing to the error handler. The handler
 * here is a proxy that records only println calls.
 */
package welmefen.parser.webtex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MFrac;
import welmefen.schema.MO;
import welmefen.schema.MSqrt;
import welmefen.schema.MSup;
import welmefen.util.ErrorHandlerInterface;

public class WebtexTest {

    private static String mml(String src) throws ParseException {
        // The result is a fragment with no math element around it, and a top-level sequence gets
        // no mrow unless the source braces it.
        return new webtex().translate(src);
    }

    /** an equation with fresh roots, as ViewerControl and Scanner set it up before parsing */
    private static Equation equation() {
        // Fresh roots are needed because parse writes into markupRoot, and the tests read both it
        // and eq.root afterwards.
        Equation eq = new Equation(new Handler());
        eq.setRoot(new Box(eq), new ContentBox(eq));
        return eq;
    }

    /** an error handler that keeps what is printed to it */
    private static ErrorHandlerInterface recorder(final StringBuffer printed) {
        return (ErrorHandlerInterface) Proxy.newProxyInstance(
            ErrorHandlerInterface.class.getClassLoader(),
            new Class[] { ErrorHandlerInterface.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    // Only println is recorded, and only its first argument; every call, recorded
                    // or not, returns null.
                    if (m.getName().equals("println")) {
                        printed.append(args[0]);
                    }
                    return null;
                }
            });
    }

    @Test
    public void tokensGroupsAndNames() throws Exception {
        // Braces become an mrow.
        assertEquals("<mrow><mi>a</mi><mo>+</mo><mi>b</mi></mrow>", mml("{a+b}"));
        // 3.14 stays a single mn, "-" becomes &minus;, and the &lt; written in the source comes
        // out as the same entity.
        assertEquals("<mn>3.14</mn><mo>&minus;</mo><mi>x</mi><mo>&lt;</mo><mn>2</mn>", mml("3.14 - x &lt; 2"));
        // \, becomes a thin space in an mtext, \{ becomes a brace mo, \| becomes a double bar, and
        // Greek and symbol names become entities.
        assertEquals("<mi>&alpha;</mi><mtext>&thinsp;</mtext><mo>{</mo><mo>&Verbar;</mo><mi>&infin;</mi>",
                     mml("\\alpha\\,\\{\\|\\infty"));
    }

    @Test
    public void scriptsGoUnderAndOverForLimitsAndDisplayedLargeOperators() throws Exception {
        assertEquals("<msubsup><mi>x</mi><mn>1</mn><mn>2</mn></msubsup>", mml("x_1^2"));
        String bounds = "<mo>&sum;</mo><mrow><mi>i</mi><mo>=</mo><mn>1</mn></mrow><mi>n</mi>";
        // In inline style the sum's limits stay an msubsup, while under \displaystyle the same
        // source gives munderover.
        assertEquals("<msubsup>" + bounds + "</msubsup><mi>i</mi>", mml("\\sum_{i=1}^n i"));
        assertEquals("<mstyle displaystyle='true'><munderover>" + bounds + "</munderover><mi>i</mi></mstyle>",
                     mml("\\displaystyle{\\sum_{i=1}^n i}"));
        // lim always puts its script underneath, and an application operator follows lim and also
        // sin^2.
        assertEquals("<munder><mi>lim</mi><mrow><mi>x</mi><mo>&rarr;</mo><mn>0</mn></mrow></munder>"
                     + "<mo>&ApplyFunction;</mo><msup><mi>sin</mi><mn>2</mn></msup>"
                     + "<mo>&ApplyFunction;</mo><mi>x</mi>",
                     mml("\\lim_{x\\to 0}\\sin^2 x"));
        // primes are a superscript, as the content conversion reads a derivative
        assertEquals("<msup><mi>f</mi><mo>&prime;</mo></msup><mo>(</mo><mi>x</mi><mo>)</mo>"
                     + "<msup><mi>y</mi><mrow><mo>&prime;</mo><mo>&prime;</mo></mrow></msup>",
                     mml("f'(x) y''"));
    }

    @Test
    public void fractionsRootsFencesAndAccents() throws Exception {
        // The source inside \sqrt becomes several children of msqrt with no mrow around them.
        assertEquals("<mfrac><mi>a</mi><mi>b</mi></mfrac><mo>+</mo><msqrt><msup><mi>x</mi><mn>2</mn></msup>"
                     + "<mo>+</mo><mn>1</mn></msqrt>", mml("\\frac{a}{b}+\\sqrt{x^2+1}"));
        // The optional [3] becomes the index, which is the second child of mroot.
        assertEquals("<mroot><mi>x</mi><mn>3</mn></mroot>", mml("\\sqrt[3]{x}"));
        // \right. closes the row without adding a fence.
        assertEquals("<mrow><mo>(</mo><mi>x</mi></mrow>", mml("\\left( x \\right."));
        assertEquals("<mover accent='true'><mi>x</mi><mo>^</mo></mover>"
                     + "<munder accentunder='true'><mi>y</mi><mo>&UnderBar;</mo></munder>",
                     mml("\\hat{x}\\underline{y}"));
    }

    @Test
    public void textArraysAndAlphabets() throws Exception {
        // Rows are split at \\ and cells at &, and the "<" inside \text comes out escaped within
        // the mtext.
        assertEquals("<mtable><mtr><mtd><mn>1</mn></mtd><mtd><mtext>a&lt;b</mtext></mtd></mtr>"
                     + "<mtr><mtd><mn>0</mn></mtd><mtd><mi>x</mi></mtd></mtr></mtable>",
                     mml("\\array{1 & \\text{a<b} \\\\ 0 & x}"));
        // \Bbb, \frak and \cal map letters to entities.
        assertEquals("<mi>&reals;</mi><mi>&gfr;</mi><mi>&Lscr;</mi>", mml("\\Bbb{R}\\frak{g}\\cal{L}"));
    }

    @Test
    public void parseBuildsTheLinkedTrees() throws Exception {
        Equation eq = equation();
        // The second argument is null because there are no macro definitions.
        new webtex().parse("\\frac{a}{b}+\\sqrt{x^2+1}", null, eq.markupRoot, recorder(new StringBuffer()));

        // Three top-level boxes: the fraction, the plus and the root.
        assertEquals(3, eq.root.getNumChildren());
        assertTrue(eq.root.getChild(0) instanceof MFrac);
        assertTrue(eq.root.getChild(1) instanceof MO);
        assertTrue(eq.root.getChild(2) instanceof MSqrt);
        // The markup node keeps the element name, and its ppeer is the very box that sits at the
        // same position under eq.root.
        assertEquals("mfrac", ((ContentBox) eq.markupRoot.getChild(0)).name);
        assertTrue(eq.markupRoot.getChild(0).ppeer == eq.root.getChild(0));
    }

    @Test
    public void macrosAreExpanded() throws Exception {
        Equation eq = equation();
        webtex parser = new webtex();
        // The second argument defines \sq with one parameter, written as #1.
        parser.parse("\\sq{a}", "\\newcommand{\\sq}[1]{#1^2}", eq.markupRoot, recorder(new StringBuffer()));

        // expandedSrc() returns the source after expansion, with #1 replaced by a.
        assertEquals("a^2", parser.expandedSrc());
        assertTrue(eq.root.getChild(0) instanceof MSup);
    }

    @Test
    public void errorsGoToTheErrorHandler() {
        // Each case pairs a source with the message it must produce.
        String[][] cases = { { "\\foo", "unknown command \\foo" }, { "\\frac{a}{b", "missing }" } };

        for (int i = 0; i < cases.length; i++) {
            StringBuffer printed = new StringBuffer();
            try {
                // Each case uses a new equation and a new buffer, so messages from different cases
                // cannot mix.
                new webtex().parse(cases[i][0], null, equation().markupRoot, recorder(printed));
                fail(cases[i][0]);
            } catch (ParseException e) {
                assertEquals(cases[i][1], e.getMessage());
                // The handler receives the message prefixed with "webtex error: ", while the
                // exception carries it bare.
                assertEquals("webtex error: " + cases[i][1], printed.toString());
            }
        }
    }
}
