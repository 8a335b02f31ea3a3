/*
 * Makes the images shown on toolbar buttons and measures the metrics of template images. A static
 * initializer fills two arrays indexed by template ID with display MathML and cues, and two
 * Integer-keyed tables for higher IDs. getButtonImage picks a source by precedence: the button's
 * own MathML, then its extended chars, then the template table, then a drawn icon or extra MathML,
 * and finally the label as text. Each drawing routine writes {ascent, height, width} into a
 * caller's int[3], which getButtonImage copies into the TemplateImage. imgID fills the public
 * metric arrays lazily at the default font size, one ID at a time.
 */
package welmefen.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import welmefen.app.DEquation;
import welmefen.app.DEquationFactory;
import welmefen.constants.ColorDictionary;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.CommandIDDictionary;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;

/**
 * Makes the faces of the toolbar buttons. Template buttons (image IDs below
 * 109) are MathML drawn by the equation renderer with gray slots; tool
 * buttons (109 and above) are small icons drawn here; symbol buttons are
 * their glyphs; anything else is its label as text.
 */
public class TemplateImageFactory implements CommandIDConstants
{
    /** Number of template image IDs. */
    private static final int NUM_TEMPLATES = 109;

    /** Largest side of a tool icon in pixels. */
    private static final int ICON_SIZE = 20;

    /**
     * Ascent, total height and width of each template image at the toolbar
     * font, before scaling. An entry is filled when imgID first meets it.
     */
    public static int[] ascents = new int[NUM_TEMPLATES];
    /**
     * Also acts as the measured flag: measure skips any ID whose height is already above 0.
     */
    public static int[] heights = new int[NUM_TEMPLATES];
    public static int[] widths = new int[NUM_TEMPLATES];

    /** Display MathML (inside math) of each template image ID. */
    private static final String[] MATHML = new String[NUM_TEMPLATES];
    /** Default cue of each template image ID. */
    private static final String[] CUES = new String[NUM_TEMPLATES];
    /** Display MathML of the template commands with IDs of 109 and above. */
    private static final Hashtable EXTRA_MATHML = new Hashtable();
    /** Cues of the commands with IDs of 109 and above. */
    private static final Hashtable EXTRA_CUES = new Hashtable();

    /**
     * T is the full-size gray slot for the main operand, and S is the shorter slot used for
     * scripts, limits and matrix cells; the renderer resolves both entity names.
     */
    private static final String T = "<mi>&graytemplate;</mi>";
    private static final String S = "<mi>&shortgraytemplate;</mi>";

    /**
     * put writes MATHML[id] directly, so every constant passed to it must lie in 0..108, or class
     * initialization throws and the whole class fails to load. A second put for the same ID
     * overwrites the first. A palette's face reuses the markup of one of its members or shows a
     * single sample symbol.
     */
    static
    {
        put(LAYOUTPALETTE, "<msup>" + T + S + "</msup>", "Layout Palette");
        put(MAKEMSUB, "<msub>" + T + S + "</msub>", "Subscript");
        put(MAKEMSUP, "<msup>" + T + S + "</msup>", "Superscript");
        put(MAKEMSUBSUP, "<msubsup>" + T + S + S + "</msubsup>", "Subscript and Superscript");
        put(MAKEMUNDER, "<munder>" + T + S + "</munder>", "Underscript");
        put(MAKEMOVER, "<mover>" + T + S + "</mover>", "Overscript");
        put(MAKEMUNDEROVER, "<munderover>" + T + S + S + "</munderover>", "Underscript and Overscript");
        put(MAKEMFRACT, "<mfrac>" + T + T + "</mfrac>", "Fraction");
        put(MAKEMSQRT, "<msqrt>" + T + "</msqrt>", "Square Root");
        put(MAKEMROOT, "<mroot>" + T + S + "</mroot>", "Root");
        put(MAKEMROW, "<mrow>" + T + "</mrow>", "Row");
        put(MAKEMSTYLE, "<mstyle>" + T + "</mstyle>", "Style");
        put(MAKEMTEXT, "<mtext>Text</mtext>", "Text");
        put(FENCEPALETTE, fence("(", ")"), "Fences Palette");
        put(PARENS, fence("(", ")"), "Parentheses");
        put(BRACKETS, fence("[", "]"), "Brackets");
        put(BRACES, fence("{", "}"), "Braces");
        put(ANGLES, fence("&langle;", "&rangle;"), "Angle Brackets");
        put(ABSBARS, fence("|", "|"), "Absolute Value");
        put(CEILS, fence("&lceil;", "&rceil;"), "Ceiling");
        put(FLOORS, fence("&lfloor;", "&rfloor;"), "Floor");
        put(NORMBARS, fence("&Verbar;", "&Verbar;"), "Norm");
        put(ACCENTPALETTE, accent("&rarr;"), "Accents Palette");
        put(BAR, accent("&macr;"), "Bar");
        put(RAY, accent("&rarr;"), "Ray");
        put(VEC, accent("&rharu;"), "Vector");
        put(PRIME, "<msup>" + T + "<mo>&prime;</mo></msup>", "Prime");
        put(DOT, accent("&dot;"), "Dot");
        put(DDOT, accent("&ddot;"), "Double Dot");
        put(TILDE, accent("&tilde;"), "Tilde");
        put(HAT, accent("&Hat;"), "Hat");
        put(LINE, accent("&harr;"), "Line");
        put(TRIGPALETTE, "<mi>sin</mi>", "Trigonometry Palette");
        put(SIN, trig("sin"), "Sine");
        put(COS, trig("cos"), "Cosine");
        put(TAN, trig("tan"), "Tangent");
        put(SEC, trig("sec"), "Secant");
        put(CSC, trig("csc"), "Cosecant");
        put(COT, trig("cot"), "Cotangent");
        put(ARCCOS, inverseTrig("cos"), "Inverse Cosine");
        put(ARCSIN, inverseTrig("sin"), "Inverse Sine");
        put(ARCTAN, inverseTrig("tan"), "Inverse Tangent");
        put(MATRIXPALETTE, matrix(2, 2), "Matrix Palette");
        put(MATRIX1X2, matrix(1, 2), "1 x 2 Matrix");
        put(MATRIX2X1, matrix(2, 1), "2 x 1 Matrix");
        put(MATRIX2X2, matrix(2, 2), "2 x 2 Matrix");
        put(MATRIX3X3, matrix(3, 3), "3 x 3 Matrix");
        // Built inline rather than with matrix(), because its cells mix slots with ellipsis
        // operators and it has fences that matrix() does not add.
        put(MATRIXNXM, "<mrow><mo>(</mo><mtable><mtr><mtd>" + S + "</mtd><mtd><mo>&ctdot;</mo></mtd></mtr>"
                + "<mtr><mtd><mo>&vellip;</mo></mtd><mtd>" + S + "</mtd></mtr></mtable><mo>)</mo></mrow>",
                "n x m Matrix");
        put(CALCPALETTE, "<mrow><msubsup><mo>&int;</mo>" + S + S + "</msubsup>" + T + "</mrow>",
                "Calculus Palette");
        put(DDX, "<mrow><mfrac><mi>d</mi><mrow><mi>d</mi>" + S + "</mrow></mfrac>" + T + "</mrow>",
                "Derivative");
        put(DELDELX, "<mrow><mfrac><mo>&PartialD;</mo><mrow><mo>&PartialD;</mo>" + S + "</mrow></mfrac>"
                + T + "</mrow>", "Partial Derivative");
        put(INDEFINT, "<mrow><mo>&int;</mo>" + T + "<mo>&DifferentialD;</mo>" + S + "</mrow>",
                "Indefinite Integral");
        put(DEFINT, "<mrow><msubsup><mo>&int;</mo>" + S + S + "</msubsup>" + T
                + "<mo>&DifferentialD;</mo>" + S + "</mrow>", "Definite Integral");
        put(SUM, "<mrow><munderover><mo>&sum;</mo><mrow>" + S + "<mo>=</mo>" + S + "</mrow>" + S
                + "</munderover>" + T + "</mrow>", "Summation");
        put(LOWSUM, "<mrow><munder><mo>&sum;</mo>" + S + "</munder>" + T + "</mrow>",
                "Summation with Lower Limit");
        put(PROD, "<mrow><munderover><mo>&prod;</mo>" + S + S + "</munderover>" + T + "</mrow>",
                "Product");
        put(LOWPROD, "<mrow><munder><mo>&prod;</mo>" + S + "</munder>" + T + "</mrow>",
                "Product with Lower Limit");
        put(LIMIT, "<mrow><munder><mi>lim</mi><mrow>" + S + "<mo>&rarr;</mo>" + S + "</mrow></munder>"
                + T + "</mrow>", "Limit");
        put(DIV, "<mrow><mo>&nabla;</mo><mo>&sdot;</mo>" + T + "</mrow>", "Divergence");
        put(GRAD, "<mrow><mo>&nabla;</mo>" + T + "</mrow>", "Gradient");
        put(CURL, "<mrow><mo>&nabla;</mo><mo>&times;</mo>" + T + "</mrow>", "Curl");
        put(LOGICPALETTE, "<mo>&forall;</mo>", "Logic Palette");
        put(RELATIONPALETTE, "<mo>&le;</mo>", "Relations Palette");
        put(OPERATORPALETTE, "<mo>&plusmn;</mo>", "Operators Palette");
        put(SYMBOLPALETTE, "<mi>&infin;</mi>", "Symbols Palette");
        put(LCGREEKPALETTE, "<mi>&alpha;</mi>", "Lowercase Greek Palette");
        put(UCGREEKPALETTE, "<mi>&Gamma;</mi>", "Uppercase Greek Palette");
        put(ARROWPALETTE, "<mo>&rarr;</mo>", "Arrows Palette");
        put(SETTHEORYPALETTE, "<mo>&isin;</mo>", "Set Theory Palette");
        put(INTEGRALPALETTE, "<mo>&int;</mo>", "Integrals Palette");
        put(DERIVATIVEPALETTE, "<mfrac><mi>d</mi><mrow><mi>d</mi>" + S + "</mrow></mfrac>",
                "Derivatives Palette");
        put(VECTORCALCPALETTE, "<mo>&nabla;</mo>", "Vector Calculus Palette");
        put(CUB, accent("&OverBrace;"), "Over Brace");
        put(CLB, underAccent("&UnderBrace;"), "Under Brace");
        put(TBRK, accent("&tbrk;"), "Over Bracket");
        put(BBRK, underAccent("&bbrk;"), "Under Bracket");
        put(UBAR, underAccent("&UnderBar;"), "Under Bar");
        put(DOTPALETTE, "<mo>&hellip;</mo>", "Dots Palette");
        put(VARIANTPALETTE, "<mi>&ell;</mi>", "Variants Palette");
        put(EXARRPALETTE, "<mo>&zigrarr;</mo>", "Extra Arrows Palette");
        put(EQUIVPALETTE, "<mo>&simeq;</mo>", "Equivalence Palette");
        put(EXRELPALETTE, "<mo>&pr;</mo>", "Extra Relations Palette");
        put(EXOPPALETTE, "<mo>&prop;</mo>", "Extra Operators Palette");
        put(TRIANGLEPALETTE, "<mo>&ltrie;</mo>", "Triangles Palette");
        put(BOXPALETTE, "<mo>&plusb;</mo>", "Boxes Palette");
        put(DASHPALETTE, "<mo>&vdash;</mo>", "Dashes Palette");
        put(INVISIBLECHARSPALETTE, "<mtext>a b</mtext>", "Invisible Characters Palette");
        put(THINSPACE, "<mtext>sp</mtext>", "Thin Space");
        put(THINNEGSPACE, "<mtext>-sp</mtext>", "Negative Thin Space");
        put(INVISIBLETIMES, "<mtext>IT</mtext>", "Invisible Times");
        put(APPLYFUNCTION, "<mtext>AF</mtext>", "Function Application");
        put(MAKEPRESUP, "<mmultiscripts>" + T + "<mprescripts/><none/>" + S + "</mmultiscripts>",
                "Presuperscript");
        put(MAKEPRESUB, "<mmultiscripts>" + T + "<mprescripts/>" + S + "<none/></mmultiscripts>",
                "Presubscript");
        put(MAKEPRESUBSUP, "<mmultiscripts>" + T + "<mprescripts/>" + S + S + "</mmultiscripts>",
                "Presubscript and Presuperscript");
        put(LOGBASE, "<mrow><msub><mi>log</mi>" + S + "</msub>" + T + "</mrow>", "Logarithm to a Base");
        put(COMMONCOMBININGPALETTE, combining("&#x0338;"), "Common Combining Characters Palette");
        put(OTHERCOMBININGPALETTE, combining("&#x0301;"), "Other Combining Characters Palette");
        put(SHORTSLASH, combining("&#x0337;"), "Short Slash");
        put(LONGSLASH, combining("&#x0338;"), "Long Slash");
        put(SHORTVLINE, combining("&#x20D3;"), "Short Vertical Line");
        put(LONGVLINE, combining("&#x20D2;"), "Long Vertical Line");
        put(SHORTSTROKE, combining("&#x0335;"), "Short Stroke");
        put(LONGSTROKE, combining("&#x0336;"), "Long Stroke");
        put(REVERSESLASH, combining("&#x20E5;"), "Reverse Slash");
        put(DOUBLEVLINE, combining("&#x20E6;"), "Double Vertical Line");
        put(LONGDIVISION, "<mrow>" + T + "<menclose notation='longdiv'>" + T + "</menclose></mrow>",
                "Long Division");
        put(MIXEDNUMBER, "<mrow>" + T + "<mfrac>" + S + S + "</mfrac></mrow>", "Mixed Number");
        put(OVERBAR_AS_MEAN, "<mover><mi>x</mi><mo>&macr;</mo></mover>", "Mean");
        put(OVERBAR_AS_CONJUGATE, "<mover><mi>z</mi><mo>&macr;</mo></mover>", "Conjugate");

        // Keys are boxed Integers, and lookups build a new Integer with the same value; this works
        // because Integer equality and hashing go by value.
        EXTRA_MATHML.put(new Integer(SHORTSUM),
                "<mrow><munderover><mo>&sum;</mo>" + S + S + "</munderover>" + T + "</mrow>");
        EXTRA_MATHML.put(new Integer(MAKEMPHANTOM), "<mphantom>" + T + "</mphantom>");
        EXTRA_MATHML.put(new Integer(MAKETOGGLE), "<mtext>toggle</mtext>");
        EXTRA_MATHML.put(new Integer(MAKELINK), "<mtext>link</mtext>");

        // SHORTSUM, MAKEMPHANTOM, MAKETOGGLE and MAKELINK have both a cue here and markup above.
        // The other entries have only a cue, so their face comes from iconImage or, failing that,
        // from the label.
        EXTRA_CUES.put(new Integer(TOOLBOX), "Toolbox");
        EXTRA_CUES.put(new Integer(CUT), "Cut");
        EXTRA_CUES.put(new Integer(COPY), "Copy");
        EXTRA_CUES.put(new Integer(PASTE), "Paste");
        EXTRA_CUES.put(new Integer(UNDO), "Undo");
        EXTRA_CUES.put(new Integer(BIGGER), "Bigger");
        EXTRA_CUES.put(new Integer(SMALLER), "Smaller");
        EXTRA_CUES.put(new Integer(CHECKSYNTAX), "Check Syntax");
        EXTRA_CUES.put(new Integer(SHOWEDITORHELP), "Help");
        EXTRA_CUES.put(new Integer(REDO), "Redo");
        EXTRA_CUES.put(new Integer(FORMATSOURCE), "Format");
        EXTRA_CUES.put(new Integer(SHORTSUM), "Summation");
        EXTRA_CUES.put(new Integer(MAKEMPHANTOM), "Phantom");
        EXTRA_CUES.put(new Integer(MAKETOGGLE), "Toggle");
        EXTRA_CUES.put(new Integer(MAKELINK), "Link");
    }

    /**
     * Precondition: id is in 0..NUM_TEMPLATES-1, because both arrays are indexed directly.
     */
    private static void put(int id, String mathml, String cue)
    {
        MATHML[id] = mathml;
        CUES[id] = cue;
    }

    private static String fence(String open, String close)
    {
        // For example, fence("[", "]") gives "<mrow><mo>[</mo>" + T + "<mo>]</mo></mrow>": the
        // slot sits between the two fence operators.
        return "<mrow><mo>" + open + "</mo>" + T + "<mo>" + close + "</mo></mrow>";
    }

    private static String accent(String accent)
    {
        // accent='true' marks the mark as an accent over the slot, not as a separate overscript.
        return "<mover accent='true'>" + T + "<mo>" + accent + "</mo></mover>";
    }

    private static String underAccent(String accent)
    {
        return "<munder accentunder='true'>" + T + "<mo>" + accent + "</mo></munder>";
    }

    private static String trig(String fn)
    {
        // The ApplyFunction operator between the name and the slot tells the renderer that the
        // name applies to the slot, not that they are multiplied.
        return "<mrow><mi>" + fn + "</mi><mo>&ApplyFunction;</mo>" + T + "</mrow>";
    }

    private static String inverseTrig(String fn)
    {
        // The -1 is an msup script on the function name, so ARCSIN shows sin with a superscript -1
        // before the slot.
        return "<mrow><msup><mi>" + fn + "</mi><mrow><mo>-</mo><mn>1</mn></mrow></msup>"
                + "<mo>&ApplyFunction;</mo>" + T + "</mrow>";
    }

    /**
     * No fences are added. For example, matrix(2, 1) gives two mtr rows, each with one mtd cell
     * holding S. A rows or cols of 0 gives an empty mtable or empty rows.
     */
    private static String matrix(int rows, int cols)
    {
        StringBuffer sb = new StringBuffer("<mtable>");
        for (int i = 0; i < rows; i++) {
            sb.append("<mtr>");
            for (int j = 0; j < cols; j++)
                sb.append("<mtd>" + S + "</mtd>");
            sb.append("</mtr>");
        }
        sb.append("</mtable>");
        return sb.toString();
    }

    private static String combining(String mark)
    {
        // The mark follows an "=" base inside one mi, so the combining mark is drawn over that
        // base.
        return "<mi>=" + mark + "</mi>";
    }

    /**
     * The image ID of a command: the command ID itself. IDs below 109 are
     * template images; the metrics of such an image are measured here the
     * first time it is asked for, as the caller reads them next.
     *
     * @param commandID a command ID, not -1
     * @return the image ID
     */
    public static int imgID(int commandID)
    {
        // Negative IDs and IDs of 109 or more are returned unchanged without measuring, so for
        // them the metric arrays hold nothing to read.
        if (commandID >= 0 && commandID < NUM_TEMPLATES)
            measure(commandID);
        return commandID;
    }

    /**
     * Fills ascents, heights and widths for a template image ID when they are not yet known.
     */
    private static synchronized void measure(int id)
    {
        // The flag works because a finished measurement always has a height of at least 1: render
        // returns null for an image height of 0 or less, and textImage's image is at least 1 pixel
        // high. Being synchronized, concurrent first requests for one ID measure it once.
        if (heights[id] > 0)
            return;
        int[] dims = new int[3];
        // No component is given, since no button exists yet. When the markup cannot be rendered,
        // the cue is measured as text instead. With no cue the empty string gives a width of 1 and
        // the font's full height.
        if (render(MATHML[id], ConfigToolbar.DEFAULT_FONTSIZE, null, dims) == null)
            textImage(CUES[id] == null ? "" : CUES[id], ConfigToolbar.DEFAULT_FONTSIZE, dims);
        ascents[id] = dims[0];
        heights[id] = dims[1];
        widths[id] = dims[2];
    }

    /**
     * Ascent, height and width of the button's display MathML at the toolbar
     * font.
     *
     * @param b a button of type MATHML
     * @return {ascent, height, width}
     */
    public static int[] getImageDimension(ConfigButton b)
    {
        int[] dims = new int[3];
        // Measures the button's own markup with the button as image observer. On failure the
        // label's text metrics are returned instead, so the array is always filled.
        if (render(unwrap(b.getDisplayMathML()), ConfigToolbar.DEFAULT_FONTSIZE, b, dims) == null)
            textImage(b.label, ConfigToolbar.DEFAULT_FONTSIZE, dims);
        return dims;
    }

    /**
     * Makes the face of a button, scaled by its factor and drawn on the
     * button colour.
     *
     * @param b the button
     * @return the face; its image is never null
     */
    public static TemplateImage getButtonImage(ConfigButton b)
    {
        // If DEFAULT_FONTSIZE were 14 and factor 0.5, points would be 7. The lower bound keeps a
        // tiny or zero factor from asking for a 0-point font.
        int points = Math.max(1, Math.round(ConfigToolbar.DEFAULT_FONTSIZE * b.factor));
        // The label decides: a palette owner has lost its command ID by now.
        int id = CommandIDDictionary.getCommandID(b.label);
        TemplateImage ti = new TemplateImage();
        int[] dims = new int[3];

        // The branches are tried in order of precedence, and only the first that applies runs. A
        // null image from any of them is caught by the text fallback at the end.
        if ("MATHML".equals(b.getType())) {
            ti.image = render(unwrap(b.getDisplayMathML()), points, b, dims);
        }
        else if (b.getExtendedChar() != null) {
            ti.image = charImage(b.getExtendedChar(), points, b, dims);
        }
        else if (id >= 0 && id < NUM_TEMPLATES) {
            ti.image = render(MATHML[id], points, b, dims);
            ti.cue = CUES[id];
        }
        else if (id >= NUM_TEMPLATES) {
            Integer key = new Integer(id);
            ti.cue = (String) EXTRA_CUES.get(key);
            // The icon fits the button's inner area and is never larger than ICON_SIZE. For
            // rtWidth 24, rtHeight 22 and inset 2 this is min(20, min(20, 18)) = 18. iconImage
            // then raises any size below 8 to 8.
            int size = Math.min(ICON_SIZE,
                    Math.min(b.rtWidth - 2 * b.inset, b.rtHeight - 2 * b.inset));
            ti.image = iconImage(id, size, dims);
            // The MathML fallback is tried only when no icon is drawn. It overwrites dims, which
            // iconImage leaves untouched when it returns null.
            if (ti.image == null && EXTRA_MATHML.get(key) != null)
                ti.image = render((String) EXTRA_MATHML.get(key), points, b, dims);
        }

        // textImage never returns null, so this is why the face's image is never null. It also
        // covers a failed render in the MATHML and template branches.
        if (ti.image == null)
            ti.image = textImage(b.label, points, dims);

        // Every routine fills dims in the same order: ascent, then height, then width.
        ti.ascent = dims[0];
        ti.height = dims[1];
        ti.width = dims[2];
        return ti;
    }

    /**
     * Strips the math element from toolbar display markup.
     */
    private static String unwrap(String mathml)
    {
        // For "<math display='block'><mi>x</mi></math>", the first '>' ends the start tag and the
        // last '<' starts the end tag, giving "<mi>x</mi>". Input that does not start with
        // "<math", or has no end tag after the start tag, is returned trimmed as it is.
        String s = mathml.trim();
        int start = s.indexOf('>');
        int end = s.lastIndexOf('<');
        if (s.startsWith("<math") && start >= 0 && end > start)
            return s.substring(start + 1, end);
        return s;
    }

    /**
     * Renders MathML with the equation renderer.
     *
     * @param mathml the content of the math element
     * @param points the point size
     * @param comp the component observing the image, or null
     * @param dims receives {ascent, height, width} of the image
     * @return the image, or null when it cannot be rendered
     */
    private static Image render(String mathml, int points, Component comp, int[] dims)
    {
        // The equation is drawn on the button colour as a colour keyword, so the rendered face
        // blends into the button.
        String bg = ColorDictionary.getKeyword(ConfigButton.mycolor);
        // Any exception from creating, casting or drawing the equation is turned into a null
        // return, and each caller then falls back to text.
        try {
            DEquation deq = (DEquation) DEquationFactory.instantiateEquationProvider(
                    "<math>" + mathml + "</math>", String.valueOf(points), "black", bg, comp);
            Image img = deq.getEquationImage(points, 72, "black", bg, 0, false,
                    "left", "top", 0, 0, 0, 0);
            int iw = img.getWidth(null);
            int ih = img.getHeight(null);
            // An empty image counts as a failure, so the caller falls back to text instead of
            // showing nothing.
            if (iw <= 0 || ih <= 0)
                return null;
            // The baseline is taken in proportion, should the renderer have
            // laid the equation out at another size than the image.
            int ascent = deq.getPreferredAscent();
            int ph = deq.getPreferredHeight();
            if (ph > 0)
                ascent = ascent * ih / ph;
            dims[0] = ascent;
            dims[1] = ih;
            dims[2] = iw;
            return img;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws glyphs on the button colour at the given point size.
     */
    private static Image charImage(ExtendedChar[] chars, int points, Component comp, int[] dims)
    {
        // setFont is called on the ExtendedChar objects passed in, so the button's own chars are
        // left set to this font.
        Font font = new Font("TimesRoman", Font.PLAIN, points);
        int ascent = 0;
        int descent = 0;
        int width = 0;
        // The line's ascent and descent are the largest of any char, and its width is their sum.
        // Chars with ascents 10 and 12, descents 3 and 2 and widths 7 and 8 give a 15 by 15 image
        // with its baseline at 12.
        for (int i = 0; i < chars.length; i++) {
            chars[i].setFont(font);
            ascent = Math.max(ascent, chars[i].getAscent());
            descent = Math.max(descent, chars[i].getDescent());
            width += chars[i].getWidth();
        }
        BufferedImage img = newImage(width, ascent + descent);
        Graphics g = img.getGraphics();
        int x = 0;
        for (int i = 0; i < chars.length; i++) {
            // Each glyph is drawn on the common baseline y = ascent, and x advances by that
            // glyph's width.
            CharRender.paint(g, chars[i], x, ascent, Color.black, ConfigButton.mycolor, comp);
            x += chars[i].getWidth();
        }
        g.dispose();
        dims[0] = ascent;
        dims[1] = img.getHeight();
        dims[2] = img.getWidth();
        return img;
    }

    /**
     * Draws text on the button colour; an empty text gives a blank image.
     */
    private static Image textImage(String text, int points, int[] dims)
    {
        Font font = new Font("TimesRoman", Font.PLAIN, points);
        // A throwaway 1x1 image supplies a Graphics for the font metrics, because there may be no
        // component to ask.
        Graphics g = newImage(1, 1).getGraphics();
        FontMetrics fm = g.getFontMetrics(font);
        g.dispose();
        // Sized to the text itself. Empty text has a stringWidth of 0, which newImage raises to 1.
        BufferedImage img = newImage(fm.stringWidth(text), fm.getAscent() + fm.getDescent());
        g = img.getGraphics();
        g.setFont(font);
        g.setColor(Color.black);
        // Drawn at y = ascent, so the top of the tallest glyph meets the top of the image. dims[0]
        // matches that baseline.
        g.drawString(text, 0, fm.getAscent());
        g.dispose();
        dims[0] = fm.getAscent();
        dims[1] = img.getHeight();
        dims[2] = img.getWidth();
        return img;
    }

    private static BufferedImage newImage(int width, int height)
    {
        // Sizes below 1 are raised to 1, because BufferedImage rejects a zero side. The image has
        // no alpha, so it is pre-filled with the button colour, and every face is painted over
        // that colour.
        BufferedImage img = new BufferedImage(Math.max(1, width), Math.max(1, height),
                BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(ConfigButton.mycolor);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        return img;
    }

    /**
     * Draws the icon of a tool command, or returns null when the command has
     * no icon.
     */
    private static Image iconImage(int id, int size, int[] dims)
    {
        // IDs above FORMATSOURCE get no icon here. IDs at or below it that have no case fall to
        // the default branch and also get null.
        if (id > FORMATSOURCE)
            return null;
        // The minimum of 8 keeps the margin m = s/8 at least 1 pixel. For s = 16, m = 2 and c = 8,
        // and the stroke width is max(1, 16/14) ≈ 1.14, so lines thicken with the icon.
        int s = Math.max(8, size);
        BufferedImage img = newImage(s, s);
        Graphics2D g = (Graphics2D) img.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.black);
        g.setStroke(new BasicStroke(Math.max(1f, s / 14f)));
        int m = s / 8;          // margin
        int c = s / 2;          // centre
        switch (id) {
            case TOOLBOX:
                // The toolbox body starts a third of the way down, with a handle rectangle above
                // it and a lid line across the body.
                g.drawRect(m, s / 3, s - 2 * m - 1, s - s / 3 - m - 1);
                g.drawRect(s / 3, m + 1, s / 3, s / 3 - m - 1);
                g.drawLine(m, c + m, s - m - 1, c + m);
                break;
            case CUT:
                // Two rings sit at the bottom corners. Each blade runs from the top of one ring to
                // the opposite top corner, so the blades cross.
                g.drawOval(m, s - m - s / 4, s / 4, s / 4);
                g.drawOval(s - m - s / 4, s - m - s / 4, s / 4, s / 4);
                g.drawLine(m + s / 4, s - m - s / 4, s - m - s / 4, m);
                g.drawLine(s - m - s / 4, s - m - s / 4, m + s / 4, m);
                break;
            case COPY:
                // The back sheet is outlined first. The front sheet is filled with the button
                // colour to hide the back sheet's lines under it, then outlined. At s = 16 the
                // sheets are 8 by 10 at (2, 2) and (6, 4).
                g.drawRect(m, m, s / 2, s * 5 / 8);
                g.setColor(ConfigButton.mycolor);
                g.fillRect(s - m - s / 2, s - m - s * 5 / 8, s / 2, s * 5 / 8);
                g.setColor(Color.black);
                g.drawRect(s - m - s / 2, s - m - s * 5 / 8, s / 2, s * 5 / 8);
                break;
            case PASTE:
                // A clipboard outline is shown, with a solid clip centred on its top edge and two
                // text lines on the board.
                g.drawRect(m, m + 2, s - 2 * m - 1, s - 2 * m - 3);
                g.fillRect(c - s / 6, m, s / 3, s / 6);
                g.drawLine(m + 3, c, s - m - 4, c);
                g.drawLine(m + 3, c + s / 6, s - m - 4, c + s / 6);
                break;
            case UNDO:
            case REDO:
                // the upper half of an ellipse, with the arrow head at its left
                // (undo) or right (redo) end
                g.drawArc(m, s / 4, s - 2 * m - 1, s / 2, 0, 180);
                // At s = 20, m is 2: undo puts the head at x = 2 with arms reaching 4 pixels
                // right, and redo puts it at x = 17 with arms reaching 4 pixels left. In both, the
                // arms run up and inward from the arc's end at y = c.
                int ax = (id == UNDO) ? m : s - m - 1;
                int dx = (id == UNDO) ? s / 5 : -s / 5;
                g.drawLine(ax, c, ax, c - s / 5);
                g.drawLine(ax, c, ax + dx, c);
                break;
            case BIGGER:
            case SMALLER:
                // A lens of diameter s/2 has its handle running from its lower right to the corner
                // and a horizontal minus bar inside. BIGGER adds the vertical bar, turning the
                // minus into a plus.
                int r = s / 2;
                g.drawOval(m, m, r, r);
                g.drawLine(m + r - r / 6, m + r - r / 6, s - m - 1, s - m - 1);
                g.drawLine(m + r / 4, m + r / 2, m + r - r / 4, m + r / 2);
                if (id == BIGGER)
                    g.drawLine(m + r / 2, m + r / 4, m + r / 2, m + r - r / 4);
                break;
            case CHECKSYNTAX:
                // A check mark: a short stroke down to two fifths of the width, then a long stroke
                // up to the top right.
                g.drawLine(m, c, s * 2 / 5, s - m - 1);
                g.drawLine(s * 2 / 5, s - m - 1, s - m - 1, m);
                break;
            case SHOWEDITORHELP:
                // The question mark's font size is the icon minus both margins. It is centred
                // horizontally and raised by half the descent so it sits inside the margin.
                g.setFont(new Font("SansSerif", Font.BOLD, s - 2 * m));
                FontMetrics fm = g.getFontMetrics();
                g.drawString("?", (s - fm.stringWidth("?")) / 2, s - m - fm.getDescent() / 2);
                break;
            case FORMATSOURCE:
                // Four lines evenly spaced, with the middle two indented by s/4 as in indented
                // source. At s = 16 they lie at y = 2, 5, 8 and 11, starting at x = 2, 6, 6 and 2.
                for (int i = 0; i < 4; i++) {
                    int y = m + i * (s - 2 * m) / 4;
                    int x0 = (i == 1 || i == 2) ? m + s / 4 : m;
                    g.drawLine(x0, y, s - m - 1, y);
                }
                break;
            default:
                // The Graphics is released before returning null. dims is left unwritten, so a
                // caller's fallback fills it.
                g.dispose();
                return null;
        }
        g.dispose();
        // Icons are square, and the ascent equals the full height, so the baseline is at the
        // bottom and an icon sits on the line like text with no descent.
        dims[0] = s;
        dims[1] = s;
        dims[2] = s;
        return img;
    }
}
