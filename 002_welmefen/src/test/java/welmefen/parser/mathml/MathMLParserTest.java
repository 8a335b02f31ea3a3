/*
 * Parses MathML samples into an Equation with the parser loaded by class name, lays them out, and
 * then checks the box tree, the markup printed back, and the content markup derived from
 * presentation. parse() builds fresh roots each time and stores the Equation in the eq field, so
 * the tests read eq after each call. The error handler is a proxy that appends every print call to
 * the errors buffer. That buffer is not cleared by parse(), so a test that parses more than once
 * must reset it. Output comes from getFormattedMathML, which printed() calls with 0 as its first
 * argument and content() calls with 2.
 */
package welmefen.parser.mathml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.constants.TNormalizationException;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MRow;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.Normalizer;
import welmefen.util.ErrorHandlerInterface;

public class MathMLParserTest {

    /**
     * Replaced by each parse() call; the tests and helpers read the latest parse through it.
     */
    private Equation eq;
    /**
     * Grows across every parse in one test; JUnit makes a fresh instance for each test method, so
     * it starts empty in each test.
     */
    private StringBuffer errors = new StringBuffer();

    /** an error handler that keeps what is printed to it */
    private static ErrorHandlerInterface recorder(final StringBuffer printed) {
        // A dynamic proxy implements every method of the interface without naming any of them.
        return (ErrorHandlerInterface) Proxy.newProxyInstance(
            ErrorHandlerInterface.class.getClassLoader(),
            new Class[] { ErrorHandlerInterface.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    // Only methods whose names begin with "print" and that receive arguments are
                    // recorded, and only their first argument is kept.
                    if (m.getName().startsWith("print") && args != null) {
                        printed.append(args[0]);
                    }
                    Class r = m.getReturnType();
                    // A method returning boolean reports whether anything has been printed so far;
                    // every other method returns null.
                    return r == boolean.class ? (Object) Boolean.valueOf(printed.length() > 0) : null;
                }
            });
    }

    /** parses into fresh roots the way ViewerControl does, loading the parser by name */
    private void parse(String mml) throws Exception {
        Handler h = new Handler();
        eq = new Equation(h);
        h.setParameters(eq, null);   // the equation is its own host component
        FontBroker.initialize(true);
        // A presentation root and a markup root are made for each parse. The parser fills
        // markupRoot, and the tests then read the presentation boxes under eq.root.
        eq.setRoot(new Box(eq), new ContentBox(eq));
        Parser parser = (Parser) Class.forName("welmefen.parser.mathml.mathml").newInstance();
        parser.init(h);
        // There is no second source, and messages go to the recorder that appends to errors.
        parser.parse(mml, null, eq.markupRoot, recorder(errors));
        // Background, foreground and then layout all run before any box geometry or printed markup
        // is read.
        eq.initBG();
        eq.initFG();
        eq.root.layout();
    }

    /** the markup as parsed, on one line, characters as numeric references */
    private String printed() {
        return eq.getFormattedMathML(0, 1, false, "", 1, false);
    }

    /** the content markup of a presentation sample */
    private String content(String presentation) throws Exception {
        parse("<math>" + presentation + "</math>");
        return eq.getFormattedMathML(2, 1, false, "", 1, false);
    }

    @Test
    public void attributesEntitiesAndNestedElementsPrintBack() throws Exception {
        parse("<math>\n  <mrow><mi mathvariant='bold'>&alpha;</mi> <mo stretchy=false>+</mo>"
              + "<msup><mi>y</mi><mn>2</mn></msup></mrow>\n</math>");
        // The unquoted stretchy value comes back quoted, &alpha; comes back as a numeric
        // reference, and the whitespace between tags is dropped.
        assertEquals("<math><mrow><mi mathvariant='bold'>&#x03b1;</mi><mo stretchy='false'>+</mo>"
                     + "<msup><mi>y</mi><mn>2</mn></msup></mrow></math>", printed());
        assertEquals("", errors.toString());

        // The row's children are mi, mo and msup at indexes 0, 1 and 2, so the whitespace text in
        // the source made no boxes.
        Box row = eq.root.getChild(0);
        assertTrue(row instanceof MRow);
        assertEquals("\u03b1", row.getChild(0).getUData());
        assertTrue(row.getChild(2) instanceof MSup);
    }

    @Test
    public void parseErrorsReachTheErrorHandler() throws Exception {
        try {
            // The mismatched end tag must throw ParseException; fail is reached only if parsing
            // succeeds.
            parse("<math><mi>x</mo></math>");
            fail("mismatched end tag accepted");
        } catch (ParseException e) {
            assertTrue(errors.toString().indexOf("missing end tag for <mi>") >= 0);
        }

        // Cleared so that the second case checks only its own message.
        errors.setLength(0);
        try {
            parse("<math><foo/></math>");
            fail("unknown element accepted");
        } catch (ParseException e) {
            assertEquals("foo is not a valid MathML element", e.getMessage());
            // The handler receives the same text that the exception carries.
            assertTrue(errors.toString().indexOf("foo is not a valid MathML element") >= 0);
        }
    }

    @Test
    public void contentMarkupIsShownAsPresentation() throws Exception {
        // The fraction a / (x^2 + 1), written in content markup.
        String src = "<math><apply><divide/><ci>a</ci>"
                     + "<apply><plus/><apply><power/><ci>x</ci><cn>2</cn></apply><cn>1</cn></apply>"
                     + "</apply></math>";
        parse(src);

        Box frac = eq.root.getChild(0);
        assertTrue(frac instanceof MFrac);
        assertTrue(frac.getChild(0) instanceof MI);
        // The denominator is displayed as x^2, an mo "+" and an mn.
        Box sum = frac.getChild(1);
        assertTrue(sum.getChild(0) instanceof MSup);
        assertTrue(sum.getChild(1) instanceof MO);
        assertEquals("+", sum.getChild(1).getUData());
        assertTrue(sum.getChild(2) instanceof MN);
        // the content markup itself is kept for output
        assertEquals(src, printed());
    }

    @Test
    public void presentationConvertsToContent() throws Exception {
        // Each case pairs a presentation sample with the content it converts to: a sum, a
        // fraction, a power, and a function applied with the application operator.
        assertEquals("<math><apply><plus/><ci>x</ci><cn>1</cn></apply></math>",
                     content("<mrow><mi>x</mi><mo>+</mo><mn>1</mn></mrow>"));
        assertEquals("<math><apply><divide/><ci>a</ci><cn>2</cn></apply></math>",
                     content("<mfrac><mi>a</mi><mn>2</mn></mfrac>"));
        assertEquals("<math><apply><power/><ci>x</ci><cn>2</cn></apply></math>",
                     content("<msup><mi>x</mi><mn>2</mn></msup>"));
        assertEquals("<math><apply><sin/><ci>x</ci></apply></math>",
                     content("<mrow><mi>sin</mi><mo>&ApplyFunction;</mo><mi>x</mi></mrow>"));
        // the scripts of a sum sign are its bounds, and the operand after it is the summand
        assertEquals("<math><apply><sum/><bvar><ci>i</ci></bvar><lowlimit><cn>1</cn></lowlimit>"
                     + "<uplimit><ci>n</ci></uplimit><ci>i</ci></apply></math>",
                     content("<mrow><msubsup><mo>&sum;</mo><mrow><mi>i</mi><mo>=</mo><mn>1</mn></mrow>"
                             + "<mi>n</mi></msubsup><mi>i</mi></mrow>"));
        // With only a lower script, the sum gets a bvar and no limits.
        assertEquals("<math><apply><sum/><bvar><ci>i</ci></bvar><ci>a</ci></apply></math>",
                     content("<mrow><msub><mo>&sum;</mo><mi>i</mi></msub><mi>a</mi></mrow>"));
        // a vector times a number is no vector product
        assertEquals("<math><apply><times/><vector><cn>1</cn><cn>2</cn></vector><cn>3</cn></apply></math>",
                     content("<mrow><mrow><mo>(</mo><mrow><mn>1</mn><mo>,</mo><mn>2</mn></mrow><mo>)</mo></mrow>"
                             + "<mo>&times;</mo><mn>3</mn></mrow>"));

        // the standard functions stay functions with an empty list of the page's own names
        Normalizer.setFunctionNameList(new String[0]);
        // The finally block restores the function name list f and g. Normalizer holds the list
        // statically, so the change would otherwise reach later tests.
        try {
            // ln applied to a value between vertical bars becomes ln of abs.
            assertEquals("<math><apply><ln/><apply><abs/><ci>x</ci></apply></apply></math>",
                         content("<mrow><mi>ln</mi><mo>|</mo><mi>x</mi><mo>|</mo></mrow>"));
        } finally {
            Normalizer.setFunctionNameList(new String[] {"f", "g"});
        }
    }

    @Test
    public void piecewiseContentIsShownAsABracedTableAndConvertsBack() throws Exception {
        // The piecewise function 1 if x > 0, otherwise 0.
        String piecewise = "<piecewise><piece><cn>1</cn><apply><gt/><ci>x</ci><cn>0</cn></apply></piece>"
                           + "<otherwise><cn>0</cn></otherwise></piecewise>";
        parse("<math>" + piecewise + "</math>");
        Box row = eq.root.getChild(0);
        // It is displayed as a row with an opening brace followed by a table with one row per
        // piece, the otherwise row included.
        assertEquals("{", row.getChild(0).getUData());
        assertTrue(row.getChild(1) instanceof MTable);
        assertEquals(2, row.getChild(1).getNumChildren());

        // the presentation form, with its "if" text, converts to the same content
        String cases = "<mrow><mo>{</mo><mtable>"
                       + "<mtr><mtd><mn>1</mn></mtd><mtd><mtext>if</mtext><mi>x</mi><mo>&gt;</mo><mn>0</mn></mtd></mtr>"
                       + "<mtr><mtd><mn>0</mn></mtd><mtd><mtext>otherwise</mtext></mtd></mtr></mtable></mrow>";
        // The presentation form converts back to exactly the piecewise content above.
        assertEquals("<math>" + piecewise + "</math>", content(cases));
    }

    @Test
    public void aLeadingSignBindsBeforeTheSum() throws Exception {
        // -b + c: the minus applies to b alone before the plus is applied.
        assertEquals("<math><apply><plus/><apply><minus/><ci>b</ci></apply><ci>c</ci></apply></math>",
                     content("<mrow><mo>-</mo><mi>b</mi><mo>+</mo><mi>c</mi></mrow>"));
    }

    @Test
    public void aContentHintChoosesBetweenVectorAndInterval() throws Exception {
        String pair = "<mrow><mo>(</mo><mi>a</mi><mo>,</mo><mi>b</mi><mo>)</mo></mrow>";
        // Without hints, a parenthesised pair becomes a vector.
        assertEquals("<math><vector><ci>a</ci><ci>b</ci></vector></math>", content(pair));

        String interval = "<math><interval closure='open'><ci>a</ci><ci>b</ci></interval></math>";
        // Default hints on the equation make the same parse print as an open interval without
        // parsing again.
        eq.setDefaultContentHints("list-interval-rule=list; vector-interval-rule=interval");
        assertEquals(interval, eq.getFormattedMathML(2, 1, false, "", 1, false));

        eq.setDefaultContentHints(null);
        // With the defaults removed, the same rule given as an attribute on the root gives the
        // same interval.
        eq.root.setAttribute("dsi:vector-interval-rule", "interval");
        assertEquals(interval, eq.getFormattedMathML(2, 1, false, "", 1, false));
    }

    @Test
    public void validateSyntaxReportsAnIncompleteExpression() throws Exception {
        parse("<math><mrow><mi>x</mi><mo>+</mo></mrow></math>");
        try {
            // validateSyntax reports the missing operand as a TNormalizationException whose
            // getString() holds the text.
            P2CConverter.validateSyntax(eq);
            fail("x + accepted");
        } catch (TNormalizationException e) {
            assertTrue(e.getString().indexOf("missing its right operand") >= 0);
        }

        // a sum sign with nothing to sum is rejected by the conversion rules
        parse("<math><mrow><mo>&Sum;</mo></mrow></math>");
        try {
            P2CConverter.validateSyntax(eq);
            fail("a lone sum sign accepted");
        } catch (P2CConverterException e) {
            assertEquals("Operator appears to be out of context", e.getString());
            assertTrue(e.getBox() instanceof MO);
        }
    }
}
