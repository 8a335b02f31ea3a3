package welmefen.editor;

import java.awt.Graphics;
import java.util.Vector;

import welmefen.app.EEquation;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MPhantom;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSqrt;
import welmefen.schema.MStyle;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;

/**
 * The empty slot the user fills in, drawn as a small square and written as
 * <b>&lt;template/&gt;</b>. The static factories build the structures the
 * editor commands insert. Each builds its top box under the given parent
 * without adding it there, registers every slot with the equation (main slot
 * first, then the others in tab order) and makes the main slot current.
 * 
 */
public class Template extends Box
{
    /** The short template glyph. */
    private static final String TEMPLATE_CHAR = "\uEFFA";

    /**
	 * Constructor.
	 *
	 * @param parent The parent box of the slot.
	 */
    public Template(Box parent)
    {
        super(parent);
        init();
    }

    /**
	 * Constructor, used by getCopy.
	 */
    public Template()
    {
        super();
        init();
    }

    private void init()
    {
        kind = 4;
        udata = TEMPLATE_CHAR;
        adata = TEMPLATE_CHAR;
        setEmptyElement(true);
    }

    /**
	 * Sizes the slot from its glyph.
	 */
    public void size()
    {
        setData();
        setFontDepth(depth);
        fgcolor = resolveColor((short) 4);
        bgcolor = resolveColor((short) 17);

        ExtendedChar theChar = getData(0);
        theChar.setFont(fn, font_prec, useNewFontSystem);
        ascent = theChar.getAscent();
        descent = theChar.getDescent();
        width = theChar.getWidth();
        height = ascent + descent;
    }

    /**
	 * Paints the slot glyph.
	 *
	 * @param g The graphics context used for painting
	 * @param absx The absolute x coordinate of the element
	 * @param absy The absolute y coordinate of the element
	 */
    public void paint(Graphics g, int absx, int absy)
    {
        paintBackground(g, absx, absy);
        int x = absx + left + my_view.offsetx;
        int y = absy + top + my_view.offsety + ascent;
        if (reverse_video)
            CharRender.paint(g, getData(0), x, y, bgcolor, fgcolor,
                    my_view.getHandler().getComponent());
        else
            CharRender.paint(g, getData(0), x, y, fgcolor, bgcolor,
                    my_view.getHandler().getComponent());
        absleft = absx + left;
        abstop = absy + top;
    }

    // ---------------------------------------------------------------------
    // building blocks

    /**
     * Appends a slot wrapped in an MRow to parent and lists it in slots.
     */
    private static Template slot(Box parent, Vector slots)
    {
        MRow row = new MRow(parent);
        parent.addChild(row);
        return bareSlot(row, slots);
    }

    /**
     * Appends a bare slot to parent (used inside MRow and MTd).
     */
    private static Template bareSlot(Box parent, Vector slots)
    {
        Template t = new Template(parent);
        parent.addChild(t);
        slots.addElement(t);
        return t;
    }

    /**
     * Appends an empty placeholder (class exactly Box).
     */
    private static void placeholder(Box parent)
    {
        parent.addChild(new Box(parent));
    }

    private static MO mo(Box parent, String s)
    {
        MO b = new MO(parent);
        b.addData(s);
        parent.addChild(b);
        return b;
    }

    private static MI mi(Box parent, String s)
    {
        MI b = new MI(parent);
        b.addData(s);
        parent.addChild(b);
        return b;
    }

    /**
     * Registers main first, then the other slots in order, and makes main the
     * current template.
     */
    private static void register(EEquation eq, Vector slots, Template main)
    {
        eq.addTemplate(main);
        for (int i = 0; i < slots.size(); i++) {
            Template t = (Template) slots.elementAt(i);
            if (t != main)
                eq.addTemplate(t);
        }
        eq.setCurrentTemplate(main);
    }

    /**
     * Registers the slots with the first one as main.
     */
    private static void register(EEquation eq, Vector slots)
    {
        register(eq, slots, (Template) slots.elementAt(0));
    }

    // ---------------------------------------------------------------------
    // scripts and layout

    /** msub [T] [T] P */
    public static MSub makeMSub(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MSub b = new MSub(parent);
        slot(b, slots);
        slot(b, slots);
        placeholder(b);
        register(eq, slots);
        return b;
    }

    /** msup [T] P [T] */
    public static MSup makeMSup(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MSup b = new MSup(parent);
        slot(b, slots);
        placeholder(b);
        slot(b, slots);
        register(eq, slots);
        return b;
    }

    /** msubsup [T] [T] [T] */
    public static MSubsup makeMSubsup(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MSubsup b = new MSubsup(parent);
        slot(b, slots);
        slot(b, slots);
        slot(b, slots);
        register(eq, slots);
        return b;
    }

    /** munder [T] [T] P */
    public static MUnder makeMUnder(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MUnder b = new MUnder(parent);
        slot(b, slots);
        slot(b, slots);
        placeholder(b);
        register(eq, slots);
        return b;
    }

    /** mover [T] P [T] */
    public static MOver makeMOver(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MOver b = new MOver(parent);
        slot(b, slots);
        placeholder(b);
        slot(b, slots);
        register(eq, slots);
        return b;
    }

    /** munderover [T] [T] [T] */
    public static MUnderover makeMUnderover(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MUnderover b = new MUnderover(parent);
        slot(b, slots);
        slot(b, slots);
        slot(b, slots);
        register(eq, slots);
        return b;
    }

    /** mfrac [T] [T], numerator is main */
    public static MFrac makeMFrac(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MFrac b = new MFrac(parent);
        slot(b, slots);
        slot(b, slots);
        register(eq, slots);
        return b;
    }

    /** msqrt [T] P */
    public static MSqrt makeMSqrt(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MSqrt b = new MSqrt(parent);
        slot(b, slots);
        placeholder(b);
        register(eq, slots);
        return b;
    }

    /** mroot [T]=radicand [T]=index, radicand is main */
    public static MRoot makeMRoot(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MRoot b = new MRoot(parent);
        slot(b, slots);
        slot(b, slots);
        register(eq, slots);
        return b;
    }

    /** mrow T */
    public static MRow makeMRow(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MRow b = new MRow(parent);
        bareSlot(b, slots);
        register(eq, slots);
        return b;
    }

    /** mstyle [T] */
    public static MStyle makeMStyle(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MStyle b = new MStyle(parent);
        slot(b, slots);
        register(eq, slots);
        return b;
    }

    /** mphantom [T] */
    public static MPhantom makeMPhantom(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MPhantom b = new MPhantom(parent);
        slot(b, slots);
        register(eq, slots);
        return b;
    }

    // ---------------------------------------------------------------------
    // tokens

    /** An empty mtext, in text mode, so that what is typed next goes into it. */
    public static MText makeMText(Box parent)
    {
        MText b = new MText(parent);
        b.setTextMode(true);
        return b;
    }

    /** An mtext holding data. */
    public static MText makeMText(Box parent, String data)
    {
        MText b = new MText(parent);
        b.addData(data);
        return b;
    }

    /** An mo holding data. */
    public static MO makeMO(Box parent, String data)
    {
        MO b = new MO(parent);
        b.addData(data);
        return b;
    }

    /** An mn holding data. */
    public static MN makeMN(Box parent, String data)
    {
        MN b = new MN(parent);
        b.addData(data);
        return b;
    }

    /** An mi holding data. */
    public static MI makeMI(Box parent, String data)
    {
        MI b = new MI(parent);
        b.addData(data);
        return b;
    }

    // ---------------------------------------------------------------------
    // fences and accents

    /** mrow (T) */
    public static MRow makeParen(Box parent, EEquation eq)
    {
        return makeParen(parent, eq, "(", ")");
    }

    /** mrow open T close */
    public static MRow makeParen(Box parent, EEquation eq, String open, String close)
    {
        Vector slots = new Vector();
        MRow b = new MRow(parent);
        mo(b, open);
        bareSlot(b, slots);
        mo(b, close);
        register(eq, slots);
        return b;
    }

    /**
     * over: mover accent='true' [T] P mo(accent); otherwise (the prime) msup
     * [T] P mo(accent).
     */
    public static Box makeAccent(Box parent, EEquation eq, String accent, boolean over)
    {
        Vector slots = new Vector();
        Box b;
        if (over) {
            b = new MOver(parent);
            b.setAttributeByKey((short) 28, "true");
        }
        else
            b = new MSup(parent);
        slot(b, slots);
        placeholder(b);
        mo(b, accent);
        register(eq, slots);
        return b;
    }

    /** munder accentunder='true' [T] mo(accent) P */
    public static MUnder makeUnderAccent(Box parent, EEquation eq, String accent)
    {
        Vector slots = new Vector();
        MUnder b = new MUnder(parent);
        b.setAttributeByKey((short) 27, "true");
        slot(b, slots);
        mo(b, accent);
        placeholder(b);
        register(eq, slots);
        return b;
    }

    /** mover [T] P mo(&macr;) with the conjugate-mean content hint "mean". */
    public static MOver makeOverbarAsMean(Box parent, EEquation eq)
    {
        return makeOverbar(parent, eq, "mean");
    }

    /** mover [T] P mo(&macr;) with the conjugate-mean content hint "conjugate". */
    public static MOver makeOverbarAsConjugate(Box parent, EEquation eq)
    {
        return makeOverbar(parent, eq, "conjugate");
    }

    private static MOver makeOverbar(Box parent, EEquation eq, String hint)
    {
        Vector slots = new Vector();
        MOver b = new MOver(parent);
        b.attributeList.setAttribute("dsi:conjugate-mean-rule", hint);
        slot(b, slots);
        placeholder(b);
        mo(b, "&macr;");
        register(eq, slots);
        return b;
    }

    // ---------------------------------------------------------------------
    // functions

    /** mrow mi(fn) &ApplyFunction; [T] */
    public static MRow makeTrig(Box parent, EEquation eq, String fn)
    {
        Vector slots = new Vector();
        MRow b = new MRow(parent);
        mi(b, fn);
        mo(b, "&ApplyFunction;");
        slot(b, slots);
        register(eq, slots);
        return b;
    }

    /** mrow msup(mi(fn), P, mrow(- 1)) &ApplyFunction; [T] */
    public static MRow makeInverseTrig(Box parent, EEquation eq, String fn)
    {
        Vector slots = new Vector();
        MRow b = new MRow(parent);
        MSup sup = new MSup(b);
        b.addChild(sup);
        mi(sup, fn);
        placeholder(sup);
        MRow power = new MRow(sup);
        sup.addChild(power);
        mo(power, "-");
        MN one = new MN(power);
        one.addData("1");
        power.addChild(one);
        mo(b, "&ApplyFunction;");
        slot(b, slots);
        register(eq, slots);
        return b;
    }

    /**
     * With a base: mrow msub(mi(log), [T], P) &ApplyFunction; [T], the
     * argument is main. Without: a plain mi(log).
     */
    public static Box makeLog(Box parent, EEquation eq, boolean withBase)
    {
        if (!withBase)
            return makeMI(parent, "log");
        Vector slots = new Vector();
        MRow b = new MRow(parent);
        MSub sub = new MSub(b);
        b.addChild(sub);
        mi(sub, "log");
        slot(sub, slots);
        placeholder(sub);
        mo(b, "&ApplyFunction;");
        Template arg = slot(b, slots);
        register(eq, slots, arg);
        return b;
    }

    // ---------------------------------------------------------------------
    // matrices

    /** mtable with rows mtr of cols mtd, each holding a bare slot. */
    public static MTable makeMTable(Box parent, EEquation eq, int rows, int cols)
    {
        Vector slots = new Vector();
        MTable b = new MTable(parent);
        for (int i = 0; i < rows; i++) {
            MTr tr = new MTr(b);
            b.addChild(tr);
            for (int j = 0; j < cols; j++) {
                MTd td = new MTd(tr);
                tr.addChild(td);
                bareSlot(td, slots);
            }
        }
        register(eq, slots);
        return b;
    }

    // ---------------------------------------------------------------------
    // calculus

    /** mrow mfrac(d, mrow(d T)) [T], the operand is main. */
    public static MRow makeDerivative(Box parent, EEquation eq)
    {
        return makeDerivative(parent, eq, false);
    }

    /** As makeDerivative, with &PartialD; when partial. */
    public static MRow makeDerivative(Box parent, EEquation eq, boolean partial)
    {
        Vector slots = new Vector();
        MRow b = new MRow(parent);
        MFrac frac = new MFrac(b);
        b.addChild(frac);
        if (partial)
            mo(frac, "&PartialD;");
        else
            mi(frac, "d");
        MRow den = new MRow(frac);
        frac.addChild(den);
        if (partial)
            mo(den, "&PartialD;");
        else
            mi(den, "d");
        bareSlot(den, slots);
        Template operand = slot(b, slots);
        register(eq, slots, operand);
        return b;
    }

    /** mrow &int; [T] &DifferentialD; [T] */
    public static MRow makeIndefiniteIntegral(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MRow b = new MRow(parent);
        mo(b, "&int;");
        slot(b, slots);
        mo(b, "&DifferentialD;");
        slot(b, slots);
        register(eq, slots);
        return b;
    }

    /** mrow msubsup(&int;, [T], [T]) [T] &DifferentialD; [T], the integrand is main. */
    public static MRow makeDefiniteIntegral(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MRow b = new MRow(parent);
        MSubsup limits = new MSubsup(b);
        b.addChild(limits);
        mo(limits, "&int;");
        slot(limits, slots);
        slot(limits, slots);
        Template integrand = slot(b, slots);
        mo(b, "&DifferentialD;");
        slot(b, slots);
        register(eq, slots, integrand);
        return b;
    }

    /** mrow munderover(&sum;, mrow(T = T), [T]) [T], the summand is main. */
    public static MRow makeSummation(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MRow b = new MRow(parent);
        MUnderover limits = new MUnderover(b);
        b.addChild(limits);
        mo(limits, "&sum;");
        MRow lower = new MRow(limits);
        limits.addChild(lower);
        bareSlot(lower, slots);
        mo(lower, "=");
        bareSlot(lower, slots);
        slot(limits, slots);
        Template summand = slot(b, slots);
        register(eq, slots, summand);
        return b;
    }

    /** A sum with one slot per limit; the flag tells whether there is an upper limit. */
    public static MRow makeShortSum(Box parent, EEquation eq, boolean upper)
    {
        return makeBigOperator(parent, eq, "&sum;", upper);
    }

    /** A product with lower and upper limits. */
    public static MRow makeShortProduct(Box parent, EEquation eq)
    {
        return makeShortProduct(parent, eq, true);
    }

    /** A product with one slot per limit; the flag tells whether there is an upper limit. */
    public static MRow makeShortProduct(Box parent, EEquation eq, boolean upper)
    {
        return makeBigOperator(parent, eq, "&prod;", upper);
    }

    /**
     * mrow munderover(op, [T], [T]) [T], or mrow munder(op, [T], P) [T]
     * without the upper limit; the operand is main.
     */
    private static MRow makeBigOperator(Box parent, EEquation eq, String op, boolean upper)
    {
        Vector slots = new Vector();
        MRow b = new MRow(parent);
        Box limits;
        if (upper)
            limits = new MUnderover(b);
        else
            limits = new MUnder(b);
        b.addChild(limits);
        mo(limits, op);
        slot(limits, slots);
        if (upper)
            slot(limits, slots);
        else
            placeholder(limits);
        Template operand = slot(b, slots);
        register(eq, slots, operand);
        return b;
    }

    /** mrow munder(mi(lim), mrow(T &rarr; T), P) [T], the body is main. */
    public static MRow makeLimit(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MRow b = new MRow(parent);
        MUnder under = new MUnder(b);
        b.addChild(under);
        mi(under, "lim");
        MRow lower = new MRow(under);
        under.addChild(lower);
        bareSlot(lower, slots);
        mo(lower, "&rarr;");
        bareSlot(lower, slots);
        placeholder(under);
        Template body = slot(b, slots);
        register(eq, slots, body);
        return b;
    }

    /**
     * mrow &nabla; [T]; kind 1 adds &sdot; (divergence), kind 2 adds &times;
     * (curl), kind 0 nothing (gradient).
     */
    public static MRow makeVecDer(Box parent, EEquation eq, int kind)
    {
        Vector slots = new Vector();
        MRow b = new MRow(parent);
        mo(b, "&nabla;");
        if (kind == 1)
            mo(b, "&sdot;");
        else if (kind == 2)
            mo(b, "&times;");
        slot(b, slots);
        register(eq, slots);
        return b;
    }

    /** mrow T mfrac([T], [T]), the whole part is main. */
    public static MRow makeMixedNumber(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MRow b = new MRow(parent);
        bareSlot(b, slots);
        MFrac frac = new MFrac(b);
        b.addChild(frac);
        slot(frac, slots);
        slot(frac, slots);
        register(eq, slots);
        return b;
    }

    // ---------------------------------------------------------------------
    // prescripts

    /** mmultiscripts [T] mprescripts P [T] */
    public static MMultiscripts makePreSup(Box parent, EEquation eq)
    {
        return makePreScripts(parent, eq, false, true);
    }

    /** mmultiscripts [T] mprescripts [T] P */
    public static MMultiscripts makePreSub(Box parent, EEquation eq)
    {
        return makePreScripts(parent, eq, true, false);
    }

    /** mmultiscripts [T] mprescripts [T] [T] */
    public static MMultiscripts makePreSubSup(Box parent, EEquation eq)
    {
        return makePreScripts(parent, eq, true, true);
    }

    private static MMultiscripts makePreScripts(Box parent, EEquation eq, boolean sub, boolean sup)
    {
        Vector slots = new Vector();
        MMultiscripts b = new MMultiscripts(parent);
        slot(b, slots);
        b.postscripts_done();
        if (sub)
            slot(b, slots);
        else
            placeholder(b);
        if (sup)
            slot(b, slots);
        else
            placeholder(b);
        register(eq, slots);
        return b;
    }

    // ---------------------------------------------------------------------
    // actions

    /** maction toggle, selection 1, two [T] */
    public static MAction makeToggle(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MAction b = new MAction(parent);
        b.setAttributeByKey((short) 46, "toggle");
        b.setAttributeByKey((short) 63, "1");
        slot(b, slots);
        slot(b, slots);
        b.init();
        register(eq, slots);
        return b;
    }

    /** maction link with an empty href, one [T] */
    public static MAction makeLink(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MAction b = makeAction(parent, "link", slots);
        register(eq, slots);
        return b;
    }

    /** maction mouseover, one [T] */
    public static MAction makeMouseover(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MAction b = makeAction(parent, "mouseover", slots);
        register(eq, slots);
        return b;
    }

    /** maction statusline with an empty text, one [T] */
    public static MAction makeStatusline(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MAction b = makeAction(parent, "statusline", slots);
        register(eq, slots);
        return b;
    }

    /** maction highlight, one [T] */
    public static MAction makeHighlight(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MAction b = makeAction(parent, "highlight", slots);
        register(eq, slots);
        return b;
    }

    /** link containing statusline containing highlight containing [T] */
    public static MAction makeNestedAction(Box parent, EEquation eq)
    {
        Vector slots = new Vector();
        MAction link = new MAction(parent);
        setActionType(link, "link");
        MAction status = new MAction(link);
        link.addChild(status);
        setActionType(status, "statusline");
        MAction highlight = makeAction(status, "highlight", slots);
        status.addChild(highlight);
        status.init();
        link.init();
        register(eq, slots);
        return link;
    }

    /**
     * An maction of the given type holding one [T], not added to parent.
     */
    private static MAction makeAction(Box parent, String actionType, Vector slots)
    {
        MAction b = new MAction(parent);
        setActionType(b, actionType);
        slot(b, slots);
        b.init();
        return b;
    }

    /**
     * Sets the action type and the attribute that type is edited by: href for
     * link, text for statusline, color for highlight and mouseover.
     */
    private static void setActionType(MAction b, String actionType)
    {
        b.setAttributeByKey((short) 46, actionType);
        if ("link".equals(actionType))
            b.setAttributeByKey((short) 72, "");
        else if ("statusline".equals(actionType))
            b.setAttributeByKey((short) 70, "");
        else
            b.setAttributeByKey((short) 68, "red");
    }
}
