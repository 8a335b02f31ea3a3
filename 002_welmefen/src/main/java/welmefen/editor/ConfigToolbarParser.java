/*
 * Turns toolbar definitions written in a small tag language (tb, btn, sub, sep and incl) into
 * button trees on a ConfigToolbar, and estimates a toolbar's pixel width from the same text.
 * Definitions and reusable button groups live in a shared static table keyed by names starting
 * with '#'. Both computeToolbarWidth and buildToolbar first replace each incl tag with the named
 * entry, repeating until the text stops changing. buildToolbar then drives parseToolbar, which
 * reads tokens, hands btn start tags to parseBtn and sub or tb start tags to parseSub, and closes
 * levels on their end tags. Two instance stacks carry state between these methods: one holds open
 * tag names for matching end tags, the other holds per-level size, inset and column settings that
 * parseBtn applies to each new button.
 */
package welmefen.editor;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.Token;
import welmefen.parser.mathml.Tokenizer;

/**
 * Parse state lives in the two instance stacks, while the dictionary and its accessors are static
 * and shared by every instance, so a change made through setDictionaryEntry is seen by all
 * parsers.
 */
public class ConfigToolbarParser {

    /**
     * Column count used when a cols attribute is not an integer, as in cols='x' or cols=''.
     * LevelInfo starts from its own literal 4, so changing this value does not change the columns
     * of a sub that has no cols attribute.
     */
    private static int DEFAULT_NUM_COLUMNS = 4;
    /**
     * Holds the base LevelInfo pushed by buildToolbar plus one entry per open tb or sub level;
     * parseBtn reads the top entry and parseToolbar pops it when that level's end tag arrives.
     */
    private Stack infoStack = new Stack();
    /**
     * Names of open btn, sub and tb tags, lowercased and pushed by parseToolbar; tags inside a
     * button label are never pushed, so MathML markup in a label takes no part in end-tag
     * matching.
     */
    private Stack startTagStack = new Stack();

    /**
     * The dictionary contains named Strings used in defining toolbars.
     */

    public static Hashtable dictionary = new Hashtable(180);

    static {
	// Complete toolbar that already carries its tb wrapper, so getToolbarDefinition returns it
	// unchanged. Its accent and Greek buttons open a sub whose own buttons open further subs,
	// giving a third level, and several of its subs list buttons inline instead of through incl.
	dictionary.put("#mathflow_standard", "<tb><btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub><btn cue='Accent and Combining Marks Palette'>ACCENTPALETTE</btn><sub><btn>ACCENTPALETTE</btn><sub size='s' cols='5'><incl name='#accents'/></sub><btn>COMMONCOMBININGPALETTE</btn><sub  size='s' cols='4'><incl name='#combiningCommon'/></sub><btn>OTHERCOMBININGPALETTE</btn><sub  size='s' cols='7'><incl name='#combiningOther'/></sub></sub><btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub><btn>TRIGPALETTE</btn><sub size='w' cols='3'><incl name='#trig'/></sub><btn>CALCPALETTE</btn><sub cols='3'><incl name='#calculus'/></sub><btn>MATRIXPALETTE</btn><sub><incl name='#matrix'/></sub><sep/><btn>ARROWPALETTE</btn><sub size='s' cols='5'><btn>rarr</btn><btn>larr</btn><btn>rArr</btn><btn>lArr</btn><btn>uarr</btn><btn>darr</btn><btn>harr</btn><btn>hArr</btn><btn>varr</btn><btn>searr</btn><btn>swarr</btn><btn>nwarr</btn><btn>nearr</btn><btn>rarrhk</btn><btn>larrhk</btn><btn>map</btn><btn>rharu</btn><btn>lharu</btn><btn>harrw</btn><btn>zigrarr</btn><btn>nlArr</btn><btn>nhArr</btn><btn>nrArr</btn><btn>uArr</btn><btn>dArr</btn><btn>vArr</btn><btn>hellip</btn><btn>vellip</btn><btn>ctdot</btn><btn>dtdot</btn></sub><btn>OPERATORPALETTE</btn><sub size='s' cols='6'><btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn><btn>sdot</btn><btn>plusmn</btn><btn>oplus</btn><btn>otimes</btn><btn>par</btn><btn>npar</btn><btn>compfn</btn><btn>perp</btn><btn>prop</btn><btn>nmid</btn><btn>wreath</btn><btn>fork</btn><btn>mumap</btn><btn>plusdo</btn><btn>flat</btn><btn>natur</btn><btn>sharp</btn><btn>utrif</btn><btn>utri</btn><btn>rtrif</btn><btn>rtri</btn><btn>dtrif</btn><btn>dtri</btn><btn>ltrif</btn><btn>ltri</btn><btn>squ</btn><btn>squf</btn><btn>plusb</btn><btn>minusb</btn><btn>timesb</btn><btn>sdotb</btn><btn>oplus</btn><btn>ominus</btn><btn>otimes</btn><btn>osol</btn><btn>odot</btn><btn>bull</btn><btn>sdot</btn></sub><btn>RELATIONPALETTE</btn><sub size='s' cols='6'><btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn><btn>nlt</btn><btn>ngt</btn><btn>nle</btn><btn>nge</btn><btn>lne</btn><btn>gne</btn><btn>equals</btn><btn>equiv</btn><btn>cong</btn><btn>ap</btn><btn>sim</btn><btn>neq</btn><btn>nequiv</btn><btn>ncong</btn><btn>nap</btn><btn>nsim</btn><btn>nlE</btn><btn>ngE</btn><btn>ltdot</btn><btn>gtdot</btn><btn>Lt</btn><btn>Gt</btn><btn>Ll</btn><btn>Gg</btn><btn>pr</btn><btn>sc</btn><btn>npr</btn><btn>nsc</btn><btn>npre</btn><btn>nsce</btn><btn>prE</btn><btn>sccue</btn><btn>simeq</btn><btn>nsimeq</btn><btn>simne</btn><btn>asymp</btn><btn>NotCupCap</btn><btn>cire</btn><btn>wedgeq</btn><btn>veeeq</btn><btn>trie</btn><btn>nrtrie</btn><btn>equest</btn><btn>ltrie</btn><btn>rtrie</btn><btn>ltimes</btn><btn>rtimes</btn><btn>nltri</btn><btn>nrtri</btn><btn>nltrie</btn></sub><btn>SETTHEORYPALETTE</btn><sub size='s'><incl name='#settheory'/></sub><btn>LOGICPALETTE</btn><sub size='s' cols='3'><incl name='#logic'/><incl name='#dashes'/><btn>there4</btn><btn>becaus</btn></sub><btn cue='Lowercase and Uppercase Greek Palette'>LCGREEKPALETTE</btn><sub><btn>LCGREEKPALETTE</btn><sub size='s'><incl name='#greek'/></sub><btn>UCGREEKPALETTE</btn><sub size='s' inset='6'><incl name='#Greek'/></sub></sub><btn>VARIANTPALETTE</btn><sub><incl name='#variants'/></sub><btn>INVISIBLECHARSPALETTE</btn><sub size='ws' cols='2'><incl name='#invisiblechars'/></sub><sep/><btn>TOOLBOX</btn><sub cols='3'><incl name='#toolbox'/></sub><btn>CHECKSYNTAX</btn><btn>HELP</btn></tb>");

	// Holds FORMAT and REDO; parseToolbar throws when determineCommandID rejects a button, with a
	// message naming these two as reserved for source view toolbars.
	dictionary.put("#sourceview_basic", "<tb><btn>CUT</btn><btn>COPY</btn><btn>PASTE</btn><btn>UNDO</btn><btn>REDO</btn><btn>FORMAT</btn><btn cue='Validate'>CHECKSYNTAX</btn><btn>HELP</btn></tb>");
	// Like #basic and #extrasymbols this entry has no tb wrapper; getToolbarDefinition adds one,
	// while an incl of it would splice the bare buttons into another definition.
	dictionary.put("#standard", "<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub><btn>ACCENTPALETTE</btn><sub cols='5'><incl name='#accents'/></sub><btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub><btn>TRIGPALETTE</btn><sub size='w' cols='3'><incl name='#trig'/></sub><btn>CALCPALETTE</btn><sub cols='3'><incl name='#calculus'/></sub><btn>MATRIXPALETTE</btn><sub><incl name='#matrix'/></sub><sep/><btn>ARROWPALETTE</btn><sub size='s' cols='3'><incl name='#arrows'/></sub><btn>OPERATORPALETTE</btn><sub size='s'><incl name='#operators'/></sub><btn>RELATIONPALETTE</btn><sub size='s'><incl name='#relations'/></sub><btn>SETTHEORYPALETTE</btn><sub size='s'><incl name='#settheory'/></sub><btn>LOGICPALETTE</btn><sub size='s' cols='3'><incl name='#logic'/></sub><btn>LCGREEKPALETTE</btn><sub size='s'><incl name='#greek'/></sub><btn>UCGREEKPALETTE</btn><sub size='s' inset='6'><incl name='#Greek'/></sub><btn>INVISIBLECHARSPALETTE</btn><sub size='ws' cols='2'><incl name='#invisiblechars'/></sub><sep/><btn>TOOLBOX</btn><sub cols='3'><incl name='#toolbox'/></sub><btn>CHECKSYNTAX</btn><btn>HELP</btn>");
	// Its subs give cols before size; parseSub accepts attributes in any order.
	dictionary.put("#basic", "<btn>FRAC</btn><btn>SQRT</btn><btn>SUB</btn><btn>SUP</btn><btn>SUBSUP</btn><sep/><btn>SYMBOLPALETTE</btn><sub size='s'><incl name='#mixedsym'/></sub><btn>RELATIONPALETTE</btn><sub cols='2' size='s'><incl name='#basicrelns'/></sub><btn>OPERATORPALETTE</btn><sub cols='3' size='s'><incl name='#basicops'/></sub><sep/><btn>TOOLBOX</btn><sub cols='3' size='s'><incl name='#toolbox'/></sub><btn>HELP</btn>");
	dictionary.put("#extrasymbols", "<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub><btn>ACCENTPALETTE</btn><sub cols='5'><incl name='#accents'/></sub><btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub><sep/><btn>DOTPALETTE</btn><sub><incl name='#dots'/></sub><btn>VARIANTPALETTE</btn><sub><incl name='#variants'/></sub><btn>EXARRPALETTE</btn><sub><incl name='#exarr'/></sub><btn>EQUIVPALETTE</btn><sub cols='5'><incl name='#equiv'/></sub><btn>EXRELPALETTE</btn><sub><incl name='#exrel'/></sub><btn>EXOPPALETTE</btn><sub cols='3'><incl name='#exop'/></sub><btn>TRIANGLEPALETTE</btn><sub><incl name='#triangles'/></sub><btn>BOXPALETTE</btn><sub><incl name='#boxes'/></sub><btn>DASHPALETTE</btn><sub><incl name='#dashes'/></sub><sep/><btn>TOOLBOX</btn><sub cols='3'><incl name='#toolbox'/></sub><btn>CHECKSYNTAX</btn><btn>HELP</btn>");
	// getToolbarDefinition wraps this entry in a tb with size='s', so parseSub gives every
	// top-level button the small size and computeToolbarWidth counts 28 pixels per button.
	dictionary.put("#websafe", "<btn>FRAC</btn><btn>SQRT</btn><btn>ROOT</btn><btn>SUB</btn><btn>SUP</btn><btn>SUM</btn><btn>PROD</btn><btn>DEFINT</btn><btn>MATRIX2X2</btn><btn>PARENS</btn><sep/><btn>CUT</btn><btn>COPY</btn><btn>PASTE</btn><btn>UNDO</btn><btn>BIGGER</btn><btn>SMALLER</btn><sep/><btn>LCGREEKPALETTE</btn><btn>HELP</btn>");

	/* info for the sub-palettes */

	dictionary.put("#dots", "<btn>hellip</btn><btn>vellip</btn><btn>ctdot</btn><btn>dtdot</btn><btn>bull</btn><btn>there4</btn><btn>becaus</btn><btn>sdot</btn>");
	// Entries from here on are bare btn lists without tb or sub, meant to be spliced inside a sub
	// through incl.
	dictionary.put("#variants", "<btn>imath</btn><btn>jmath</btn><btn>epsiv</btn><btn>sigmav</btn><btn>thetav</btn><btn>phi</btn><btn>piv</btn><btn>Gammad</btn><btn>kappav</btn><btn>rhov</btn><btn>plankv</btn><btn>image</btn><btn>real</btn><btn>ell</btn><btn>weierp</btn><btn>aleph</btn>");
	dictionary.put("#exarr", "<btn>harrw</btn><btn>zigrarr</btn><btn>nlArr</btn><btn>nhArr</btn><btn>nrArr</btn><btn>uArr</btn><btn>dArr</btn><btn>vArr</btn>");
	dictionary.put("#equiv", "<btn>simeq</btn><btn>nsimeq</btn><btn>simne</btn><btn>asymp</btn><btn>NotCupCap</btn><btn>cire</btn><btn>wedgeq</btn><btn>veeeq</btn><btn>trie</btn><btn>equest</btn>");
	dictionary.put("#exrel", "<btn>nlE</btn><btn>ngE</btn><btn>ltdot</btn><btn>gtdot</btn><btn>Lt</btn><btn>Gt</btn><btn>Ll</btn><btn>Gg</btn><btn>pr</btn><btn>sc</btn><btn>npr</btn><btn>nsc</btn><btn>npre</btn><btn>nsce</btn><btn>pre</btn><btn>sce</btn>");
	dictionary.put("#exop", "<btn>prop</btn><btn>nmid</btn><btn>wreath</btn><btn>fork</btn><btn>mumap</btn><btn>plusdo</btn><btn>flat</btn><btn>natur</btn><btn>sharp</btn>");
	dictionary.put("#triangles", "<btn>ltrie</btn><btn>rtrie</btn><btn>ltimes</btn><btn>rtimes</btn><btn>nltri</btn><btn>nrtri</btn><btn>nltrie</btn><btn>nrtrie</btn><btn>utrif</btn><btn>utri</btn><btn>rtrif</btn><btn>rtri</btn><btn>dtrif</btn><btn>dtri</btn><btn>ltrif</btn><btn>ltri</btn>");
	dictionary.put("#boxes", "<btn>squ</btn><btn>squf</btn><btn>plusb</btn><btn>minusb</btn><btn>timesb</btn><btn>sdotb</btn><btn>oplus</btn><btn>ominus</btn><btn>otimes</btn><btn>osol</btn><btn>odot</btn><btn>bull</btn>");
	dictionary.put("#dashes", "<btn>vdash</btn><btn>dashv</btn><btn>top</btn><btn>bottom</btn><btn>nvdash</btn><btn>lthree</btn><btn>rthree</btn><btn>vDash</btn><btn>Vdash</btn><btn>nvDash</btn><btn>nVdash</btn><btn>nVDash</btn><btn>ulcorn</btn><btn>urcorn</btn><btn>dlcorn</btn><btn>drcorn</btn>");
	// Only one button here has a cue; parseBtn passes cue values to setCue, and the #x label is
	// kept as plain label text.
	dictionary.put("#greek", "<btn>alpha</btn><btn>beta</btn><btn>gamma</btn><btn>delta</btn><btn>epsi</btn><btn>zeta</btn><btn>eta</btn><btn>theta</btn><btn>iota</btn><btn>kappa</btn><btn>lambda</btn><btn>mu</btn><btn>nu</btn><btn>xi</btn><btn cue='Greek small letter omicron'>#x03bf</btn><btn>pi</btn><btn>rho</btn><btn>sigma</btn><btn>tau</btn><btn>upsilon</btn><btn>phiv</btn><btn>chi</btn><btn>psi</btn><btn>omega</btn>");
	dictionary.put("#Greek", "<btn>Gamma</btn><btn>Delta</btn><btn>Theta</btn><btn>Lambda</btn><btn>Xi</btn><btn>Pi</btn><btn>amalg</btn><btn>Sigma</btn><btn>Upsilon</btn><btn>Phi</btn><btn>Psi</btn><btn>Omega</btn>");
	// The first eighteen arrows that #mathflow_standard lists inline in its arrow sub.
	dictionary.put("#arrows", "<btn>rarr</btn><btn>larr</btn><btn>rArr</btn><btn>lArr</btn><btn>uarr</btn><btn>darr</btn><btn>harr</btn><btn>hArr</btn><btn>varr</btn><btn>searr</btn><btn>swarr</btn><btn>nwarr</btn><btn>nearr</btn><btn>rarrhk</btn><btn>larrhk</btn><btn>map</btn><btn>rharu</btn><btn>lharu</btn>");
	dictionary.put("#mixedsym", "<btn>alpha</btn><btn>gamma</btn><btn>epsi</btn><btn>pi</btn><btn>phi</btn><btn>theta</btn><btn>emptyset</btn><btn>infin</btn>");

	dictionary.put("#operators", "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn><btn>sdot</btn><btn>plusmn</btn><btn>oplus</btn><btn>otimes</btn><btn>par</btn><btn>npar</btn><btn>compfn</btn><btn>perp</btn>");
	dictionary.put("#basicops", "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn><btn>plusmn</btn><btn>compfn</btn>");

	dictionary.put("#relations", "<btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn><btn>nlt</btn><btn>ngt</btn><btn>nle</btn><btn>nge</btn><btn>lne</btn><btn>gne</btn><btn>equals</btn><btn>equiv</btn><btn>cong</btn><btn>ap</btn><btn>sim</btn><btn>ne</btn><btn>nequiv</btn><btn>ncong</btn><btn>nap</btn><btn>nsim</btn>");
	dictionary.put("#basicrelns", "<btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn><btn>nlt</btn><btn>ngt</btn>");

	dictionary.put("#mixedops", "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn><btn>lt</btn><btn>gt</btn><btn>leq</btn><btn>geq</btn><btn>cup</btn><btn>cap</btn><btn>in</btn><btn>subset</btn><btn>compfn</btn><btn>plusmn</btn><btn>perp</btn><btn>ABSBARS</btn>");

	/* set theory */

	dictionary.put("#settheory", "<btn>cup</btn><btn>cap</btn><btn>sub</btn><btn>sube</btn><btn>nsub</btn><btn>nsube</btn><btn>isin</btn><btn>notin</btn><btn>nsupe</btn><btn>nsup</btn><btn>setmn</btn><btn>ssetmn</btn><btn>empty</btn><btn>Zopf</btn><btn>Ropf</btn><btn>Copf</btn>");

	/* logic stuff */

	dictionary.put("#logic", "<btn>forall</btn><btn>exist</btn><btn>nexists</btn><btn>not</btn><btn>or</btn><btn>and</btn>");

	/* Toolbox for cut/copy/paste/undo and zooming */

	dictionary.put("#toolbox", "<btn>CUT</btn><btn>COPY</btn><btn>PASTE</btn><btn>UNDO</btn><btn>BIGGER</btn><btn>SMALLER</btn>");

	/* Fences */

	dictionary.put("#fences", "<btn>PARENS</btn><btn>BRACKETS</btn><btn>BRACES</btn><btn>ANGLES</btn><btn>ABSBARS</btn><btn>CEILS</btn><btn>FLOORS</btn><btn>NORMBARS</btn>");

	/* accents */

	dictionary.put("#accents", "<btn>BAR</btn><btn>RAY</btn><btn>VEC</btn><btn>LINE</btn><btn>CUB</btn><btn>PRIME</btn><btn>DOT</btn><btn>DDOT</btn><btn>TILDE</btn><btn>HAT</btn>");

	/* trig */

	dictionary.put("#trig", "<btn>SIN</btn><btn>COS</btn><btn>TAN</btn><btn>SEC</btn><btn>CSC</btn><btn>COT</btn><btn>ARCSIN</btn><btn>ARCCOS</btn><btn>ARCTAN</btn><btn cue='Angle'>ang</btn><btn cue='Measured angle'>angmsd</btn><btn cue='Spherical angle'>angsph</btn>");

	/* matrices */

	dictionary.put("#matrix", "<btn>MATRIX1X2</btn><btn>MATRIX2X1</btn><btn>MATRIX2X2</btn><btn>MATRIX3X3</btn>");

	/* calculus stuff */

	dictionary.put("#calculus", "<btn>LIMIT</btn><btn>DDX</btn><btn>DELDELX</btn><btn>INDEFINT</btn><btn>DEFINT</btn><btn>SUM</btn><btn>LOWSUM</btn><btn>PROD</btn><btn>LOWPROD</btn><btn>DIV</btn><btn>GRAD</btn><btn>CURL</btn><btn cue='Contour integral'>conint</btn><btn cue='Double integral'>Int</btn><btn cue='Triple integral'>tint</btn><btn cue='Differential'>DifferentialD</btn><btn cue='Partial differential'>part</btn><btn cue='Infinity'>infin</btn>");

	dictionary.put("#intcalc", "<btn>INDEFINT</btn><btn>DEFINT</btn><btn>SUM</btn><btn>LOWSUM</btn><btn>PROD</btn><btn>LOWPROD</btn>");
	dictionary.put("#diffcalc", "<btn>DDX</btn><btn>DELDELX</btn><btn>LIMIT</btn><btn>PRIME</btn><btn>DOT</btn><btn>DDOT</btn>");
	dictionary.put("#veccalc", "<btn>VEC</btn><btn>times</btn><btn>sdot</btn><btn>DIV</btn><btn>GRAD</btn><btn>CURL</btn>");

	/* layout stuff */

	dictionary.put("#layout", "<btn>SUB</btn><btn>SUP</btn><btn>SUBSUP</btn><btn>PRESUB</btn><btn>PRESUP</btn><btn>PRESUBSUP</btn><btn>UNDER</btn><btn>OVER</btn><btn>UNDEROVER</btn><btn>FRAC</btn><btn>SQRT</btn><btn>ROOT</btn><btn cue='Long Division 1'><math><mi>&shorttemplate;</mi><menclose notation='longdiv'><mi>&shorttemplate;</mi></menclose></math><insertas><math><template/><menclose notation='longdiv'><template/></menclose></math></insertas></btn><btn cue='Long Division 2'><math><mrow><mi>&shorttemplate;</mi><mtable groupalign='{right}' align='baseline 2' rowspacing='0.0ex'><mtr><mtd><maligngroup/><mrow><mi>&shorttemplate;</mi></mrow><malignmark/></mtd></mtr><mtr><mtd><maligngroup/><menclose notation='longdiv'><mrow><mi>&shorttemplate;</mi></mrow><malignmark/></menclose></mtd></mtr></mtable></mrow></math><insertas><math><mrow><template/><mtable groupalign='{right}' align='baseline 2' rowspacing='0.0ex'><mtr><mtd><maligngroup/><mrow><template/></mrow><malignmark/></mtd></mtr><mtr><mtd><maligngroup/><menclose notation='longdiv'><mrow><template/></mrow><malignmark/></menclose></mtd></mtr></mtable></mrow></math></insertas></btn><btn cue='Long Division 3'><math><mrow><mn>123</mn><mtable columnalign='right' align='baseline 2' rowspacing='0.0ex'><mtr><mtd><mrow><mn>123</mn></mrow></mtd></mtr><mtr><mtd><menclose notation='longdiv'><mrow><mn>12345</mn></mrow></menclose></mtd></mtr><mtr><mtd><munder><mrow><mn>123</mn></mrow><mo>&UnderBar;</mo></munder><mphantom><mn>45</mn></mphantom></mtd></mtr><mtr><mtd><mrow><mn>123</mn></mrow></mtd></mtr></mtable></mrow></math></btn><btn>MAKEMROW</btn><btn>MAKEMSTYLE</btn><btn>MAKEMTEXT</btn>");

	/* invisible chars */

	dictionary.put("#invisiblechars", "<btn>THINSPACE</btn><btn>THINNEGSPACE</btn><btn>INVISIBLETIMES</btn><btn>APPLYFUNCTION</btn>");

	/* Combining Character Sequences */
        dictionary.put("#combiningCommon", "<btn>SHORTSLASH</btn><btn>LONGSLASH</btn><btn>SHORTVLINE</btn><btn>LONGVLINE</btn><btn>SHORTSTROKE</btn><btn>LONGSTROKE</btn><btn>REVERSESLASH</btn><btn>DOUBLEVLINE</btn>");
        // Every button here has a cue and a label of the form #x followed by hex digits;
        // parseToolbar passes such labels to setLabel unchanged because they do not start with
        // <math.
        dictionary.put("#combiningOther", "<btn cue='Combining grave accent'>#x0300</btn><btn cue='Combining acute accent'>#x0301</btn><btn cue='Combining tilde'>#x0303</btn><btn cue='Combining breve'>#x0306</btn><btn cue='Combining hook above'>#x0309</btn><btn cue='Combining ring above'>#x030A</btn><btn cue='Combining double acute accent'>#x030B</btn><btn cue='Combining caron'>#x030C</btn><btn cue='Combining vertical line above'>#x030D</btn><btn cue='Combining double vertical line above'>#x030E</btn><btn cue='Combining double grave accent'>#x030F</btn><btn cue='Combining candrabindu'>#x0310</btn><btn cue='Combining inverted breve'>#x0311</btn><btn cue='Combining turned comma above'>#x0312</btn><btn cue='Combining comma above'>#x0313</btn><btn cue='Combining reversed comma above'>#x0314</btn><btn cue='Combining grave accent below'>#x0316</btn><btn cue='Combining acute accent'>#x0317</btn><btn cue='Combining left tack below'>#x0318</btn><btn cue='Combining right tack below'>#x0319</btn><btn cue='Combining left angle above'>#x031A</btn><btn cue='Combining left half ring below'>#x031C</btn><btn cue='Combining up tack below'>#x031D</btn><btn cue='Combining down tack below'>#x031E</btn><btn cue='Combining plus sign below'>#x031F</btn><btn cue='Combining minus sign below'>#x0320</btn><btn cue='Combining palatalized hook below'>#x0321</btn><btn cue='Combining retroflex hook below'>#x0322</btn><btn cue='Combining dot below'>#x0323</btn><btn cue='Combining diaeresis below'>#x0324</btn><btn cue='Combining ring below'>#x0325</btn><btn cue='Combining comma below'>#x0326</btn><btn cue='Combining cedilla'>#x0327</btn><btn cue='Combining ogonek'>#x0328</btn><btn cue='Combining vertical line below'>#x0329</btn><btn cue='Combining bridge below'>#x032A</btn><btn cue='Combining inverted double arch below'>#x032B</btn><btn cue='Combining caron below'>#x032C</btn><btn cue='Combining circumflex accent below'>#x032D</btn><btn cue='Combining breve below'>#x032E</btn><btn cue='Combining inverted breve below'>#x032F</btn><btn cue='Combining tilde below'>#x0330</btn><btn cue='Combining macron below'>#x0331</btn><btn cue='Combining low line'>#x0332</btn><btn cue='Combining double low line'>#x0333</btn><btn cue='Combining tilde overlay'>#x0334</btn><btn cue='Combining right half ring below'>#x0339</btn><btn cue='Combining inverted bridge below'>#x033A</btn><btn cue='Combining square below'>#x033B</btn><btn cue='Combining seagull below'>#x033C</btn><btn cue='Combining x above'>#x033D</btn><btn cue='Combining vertical tilde'>#x033E</btn><btn cue='Combining double overline'>#x033F</btn><btn cue='Combining grave tone mark'>#x0340</btn><btn cue='Combining acute tone mark'>#x0341</btn><btn cue='Combining greek koronis'>#x0343</btn><btn cue='Combining greek dialytika tonos'>#x0344</btn><btn cue='Combining greek ypogegrammeni'>#x0345</btn><btn cue='Combining bridge above'>#x0346</btn><btn cue='Combining equals sign below'>#x0347</btn><btn cue='Combining double vertical line below'>#x0348</btn><btn cue='Combining left angle below'>#x0349</btn><btn cue='Combining not tilde above'>#x034A</btn><btn cue='Combining homothetic above'>#x034B</btn><btn cue='Combining almost equal to above'>#x034C</btn><btn cue='Combining left right arrow below'>#x034D</btn><btn cue='Combining upwards arrow below'>#x034E</btn><btn cue='Combining right arrowhead above'>#x0350</btn><btn cue='Combining left half ring above'>#x0351</btn><btn cue='Combining x below'>#x0353</btn><btn cue='Combining left arrowhead below'>#x0354</btn><btn cue='Combining right arrowhead below'>#x0355</btn><btn cue='Combining right half ring above'>#x0357</btn><btn cue='Combining double tilde'>#x0360</btn><btn cue='Combining double inverted breve'>#x0361</btn><btn cue='Combining doulbe rightwards arrow below'>#x0362</btn><btn cue='Combining latin small letter a'>#x0363</btn><btn cue='Combining latin small letter e'>#x0364</btn><btn cue='Combining latin small letter i'>#x0365</btn><btn cue='Combining latin small letter o'>#x0366</btn><btn cue='Combining latin small letter u'>#x0367</btn><btn cue='Combining latin small letter c'>#x0368</btn><btn cue='Combining latin small letter d'>#x0369</btn><btn cue='Combining latin small letter h'>#x036A</btn><btn cue='Combining latin small letter m'>#x036B</btn><btn cue='Combining latin small letter r'>#x036C</btn><btn cue='Combining latin small letter t'>#x036D</btn><btn cue='Combining latin small letter v'>#x036E</btn><btn cue='Combining latin small letter x'>#x036F</btn><btn cue='Combining left harpoon above'>#x20D0</btn><btn cue='Combining anticlockwise arrow above'>#x20D4</btn><btn cue='Combining clockwise arrow above'>#x20D5</btn><btn cue='Combining left arrow above'>#x20D6</btn><btn cue='Combining ring overlay'>#x20D8</btn><btn cue='Combining clockwise ring overlay'>#x20D9</btn><btn cue='Combining anticlockwise ring overlay'>#x20DA</btn><btn cue='Combining three dots above'>#x20DB</btn><btn cue='Combining four dots above'>#x20DC</btn><btn cue='Combining enclosing circle'>#x20DD</btn><btn cue='Combining enclosing square'>#x20DE</btn><btn cue='Combining enclosing diamond'>#x20DF</btn><btn cue='Combining enclosing circle backslash'>#x20E0</btn><btn cue='Combining enclosing screen'>#x20E2</btn><btn cue='Combining enclosing keycap'>#x20E3</btn><btn cue='Combining enclosing upward pointing triangle'>#x20E4</btn><btn cue='Combining annuity symbol'>#x20E7</btn><btn cue='Combining triple underdot'>#x20E8</btn><btn cue='Combining wide bridge above'>#x20E9</btn><btn cue='Combining leftwards arrow overlay'>#x20EA</btn>");
    }

    /**
     * Returns null for an unknown name, as Hashtable.get does.
     */
    public static String getDictionaryEntry(String name) {
	return (String)dictionary.get(name);
    }

    /**
     * Changes the table shared by every instance, so later include expansion and
     * getToolbarDefinition see the new text; Hashtable rejects a null name or value with
     * NullPointerException.
     */
    public static void setDictionaryEntry(String name, String value) {
        dictionary.put(name,value);
    }

    /**
     * Removing a name that other entries include makes those includes expand to empty text, since
     * getLabelString maps a missing name to the empty string.
     */
    public static void removeDictionaryEntry(String name) {
        dictionary.remove(name);
    }

    public static boolean hasDictionaryEntry(String name) {
        return dictionary.containsKey(name);
    }

    public static String getToolbarDefinition(String name) {
	String def = (String)dictionary.get(name);
	// Only #standard, #basic, #extrasymbols and #websafe are wrapped; any other name returns its
	// stored text, which for #mathflow_standard and #sourceview_basic already starts with tb. If
	// one of the four wrapped names was removed, string concatenation puts the text null between
	// the tags.
	if ((name.equals("#standard")) || 
	    (name.equals("#basic")) ||
	    (name.equals("#extrasymbols"))) {
	    def = "<tb>"+def+"</tb>";
	} 
	else if (name.equals("#websafe")) {
	    // A size on tb lets parseSub apply it to top-level buttons and lets computeToolbarWidth
	    // use 28 per button.
	    def = "<tb size='s'>"+def+"</tb>";
	}
        
        return def;
    }

    /**
     * Compute an estimated width for the toolbar.
     * I.e. simply calculate from the number of buttons and button size.
     */
    public int computeToolbarWidth(String def) {
	// deal with includes first
	String newdef = expandAllIncludes(def);

	// Splitting on '<' and '>' yields tag contents and the text between tags as tokens of the same
	// kind. Label text is therefore run through the same prefix tests as tag names, except the sub
	// test, and the tests are case-sensitive.
	StringTokenizer toks = new StringTokenizer(newdef, "<>");
	String tagName;
	// Width per top-level button; only a tb tag outside any sub changes it, to 28, 60 or 45 for s,
	// w and ws, matching the widths parseBtn sets. Any other size, including l, keeps 40.
	int btnSize = 40; // default size
	int subDepth = 0; // buttons inside a submenu are not counted
	// True between a btn start tag and its end tag, so label text such as the sub and sube entries
	// of #settheory is not taken for a sub start tag.
	boolean inLabel = false;
	// Accumulates pixels, not buttons: btnSize per top-level button, 4 per separator and 2 at the
	// end.
	int btnCount = 0;

	try {
	    while (toks.hasMoreTokens()) {
		tagName = toks.nextToken();
		// A token is a whole tag body with its attributes, so btn cue='Angle' also starts with
		// btn, while the closing token /btn does not.
		if (tagName.startsWith("btn"))
		    inLabel = true;
		else if (tagName.equals("/btn"))
		    inLabel = false;
		if (tagName.startsWith("tb") && subDepth == 0) {
		    // Only the text before the first '=' is checked for ending in size: tb size='s' gives
		    // the name tb size and the value s after stripQuotes, but in tb cols='3' size='s' the
		    // name is tb cols and the size is ignored.
		    int index = tagName.indexOf("=");
		    if (index>=0) {
			String name = tagName.substring(0, index);
			name = name.trim();
			if (name.endsWith("size")) {
			    String value = stripQuotes(tagName.substring(index+1));
			    if (value.trim().length() > 0) {
				if (value.equals("s"))
				    btnSize = 28;
				else if (value.equals("w"))
				    btnSize = 60;
				else if (value.equals("ws"))
				    btnSize = 45;
			    }
			}
		    }
		}
		else if (tagName.startsWith("btn") && subDepth == 0) { // button
		    btnCount += btnSize;
		}
		else if (tagName.startsWith("sub") && !inLabel) {
		    // Nesting depth is tracked, so only the outermost </sub> ends the uncounted region.
		    subDepth++;
		}
		else if (tagName.equals("/sub") && subDepth > 0)
		    subDepth--;
		else if (tagName.equals("sep/")) 
		    btnCount += 4;
	    }
	    // Separators count at any depth, buttons only at the top. For #websafe from
	    // getToolbarDefinition there are 18 top-level buttons at 28 and 2 separators, so the
	    // result is 18*28 + 2*4 + 2 = 514.
	    btnCount += 2;
	}
	catch (Exception exc) {
	    // Any exception thrown while scanning reports a width of 0 instead of propagating;
	    // expandAllIncludes runs before the try, so a failure there still reaches the caller.
	    btnCount = 0;
	}
	return btnCount;
    }

    /**
     * Build a toolbar from the given definition.
     */
    public boolean buildToolbar(String def, ConfigToolbar toolbar) 
	throws ParseException {

	boolean error = false;

	// deal with includes first
	String newdef = expandAllIncludes(def);

	// Base entry below any level pushed by parseSub, giving a definition without tb the default
	// size, inset and four columns. parseToolbar pops only levels opened by tb or sub, so this
	// entry stays on infoStack after the call.
	LevelInfo info = new LevelInfo();
	infoStack.push(info);

	// makeImages and pack run only after parseToolbar returns normally; a ParseException skips
	// them and is rethrown unchanged.
	try {
	    error = parseToolbar(newdef, toolbar);
	    toolbar.makeImages();
	    toolbar.pack();
	}
	catch (ParseException ex) {
	    throw ex;
	}
	catch (Exception ex) {
	    // Other exceptions, such as an EmptyStackException from an end tag with no open start tag,
	    // are printed and turned into a false result.
	    error = true;
	    ex.printStackTrace();
	}

	// parseToolbar returns false whenever it returns, so the result is true unless a non-parse
	// exception was caught.
	return !error;
    }

    /**
     * Parse the toolbar string.
     */
    private boolean parseToolbar(String def, ConfigToolbar toolbar) 
	throws ParseException {

	// btnLabel and insertMathML collect the text of the current button until its end tag; prevbtn
	// is the last button created and tells parseBtn where to attach the next one. Token type -1 is
	// end of input and -3 a word, as the checks below note.
	Tokenizer token = new Tokenizer(new StringReader(def));
	Token tk;
	ConfigButton prevbtn = null;
	ConfigButton newbtn;
	String btnLabel = "";
	String insertMathML = "";
	boolean eof = false;
	boolean inBtn = false;
	boolean inInsert = false;
	int tokenType;
	String tagName;

	while (!eof) {
	    tk = token.nextTokenOrSep();
	    tokenType = tk.ttype;
	    switch (tokenType) {
	    case (int)'<': { 
		tk = token.nextToken();
		// After '<', a '/' marks an end tag; any other token is taken as a start tag name.
		if (tk.ttype == (int)'/') {
		    // end tag
		    tk = token.nextToken();
		    String endTag = tk.sval.toLowerCase();
		    if (tk.ttype==-3) { // word token
			// Inside a button only </btn> is matched against the stack, because MathML start tags
			// in a label are never pushed; other end tags there are copied into the label or
			// insert text below.
			if (!inBtn || endTag.equals("btn")) {
			    String startTag = (String)startTagStack.pop();
			    // Start names were lowercased before being pushed and the end tag is lowercased
			    // here, so </BTN> closes <btn>; a mismatch reports the start tag that was popped.
			    if (!startTag.equals(tk.sval.toLowerCase())) {
				throw new ParseException("Toolbar config error: "+
							 "missing end tag for <"+startTag+">",
							 token);
			    }
			}
			tk = token.nextToken();
			if (tk.ttype==(int)'>') {
			    if (endTag.equals("btn")) {
				// end of a button
				if (btnLabel.length()==0) {
				    throw new ParseException("Toolbar config error: "+
							     "missing contents for <btn>",
							     token);
				}
				// Only one space is removed at each end, and only when the text is longer than one
				// character: ' alpha ' becomes 'alpha', while a lone ' ' stays and has already
				// passed the empty check.
				if (btnLabel.length()>1 && btnLabel.charAt(0)==' ') {
				    // strip leading space
				    btnLabel = btnLabel.substring(1);
				}
				if (btnLabel.length()>1 && btnLabel.charAt(btnLabel.length()-1)==' ') {
				    // strip trailing space
				    btnLabel = btnLabel.substring(0,btnLabel.length()-1);
				}
				if (insertMathML.length()>1 && insertMathML.charAt(0)==' ') {
				    // strip leading space
				    insertMathML = insertMathML.substring(1);
				}
				if (insertMathML.length()>1 && insertMathML.charAt(insertMathML.length()-1)==' ') {
				    // strip trailing space
				    insertMathML = insertMathML.substring(0, insertMathML.length()-1);
				}
				// A label starting with <math, in any case, becomes both the shown and the
				// inserted MathML; text from an insertas element replaces only the inserted part,
				// as in the long-division buttons of #layout, whose display holds placeholder mi
				// elements and whose insertas holds template elements.
				if (btnLabel.toLowerCase().startsWith("<math")) {
				    prevbtn.setDisplayMathML(btnLabel);
				    prevbtn.setInsertMathML(btnLabel);
				    if (insertMathML.length()>0)
					prevbtn.setInsertMathML(insertMathML);
				}
				else {
				    // set the label
				    prevbtn.setLabel(btnLabel);
				}
				// determine the command ID of the button
				if (!prevbtn.determineCommandID()) {
				    // We do not allow buttons defined for Format and Redo
				    throw new ParseException("FORMAT and REDO are reserved keywords for Source view toolbar buttons only.", token);
				}
				// Resetting here keeps one button's text out of the next; text between buttons is
				// dropped because inBtn is false.
				btnLabel = "";
				insertMathML = "";
				inBtn = false;
			    }
			    else if (endTag.equals("sub") ||
				     endTag.equals("tb")) {
				// end of a submenu
				if (prevbtn!=null) 
				    prevbtn = prevbtn.getParentButton();
				// Closing a level moves prevbtn up to the parent of the last button created, so
				// the next btn becomes a sibling of the button that opened the submenu, and
				// popping the LevelInfo lets parseBtn see the enclosing level's settings again.
				infoStack.pop();
				// </tb> ends parsing at once, so any text after it is never read.
				if (endTag.equals("tb")) {
				    eof = true;
				}
			    }
			    else if (inBtn) {
				// insertas tags only switch collection on and off; they are copied into neither
				// string.
				if(endTag.equals("insertas")) {
				    inInsert = false;
				}
				else if(inInsert) {
				    insertMathML = insertMathML + "</"+endTag+">";
				}
				else {
				    // append end tag
				    btnLabel = btnLabel+"</"+endTag+">";	
				}
			    }
			}
			else {
			    throw new ParseException("Toolbar config error: "+
						     "missing closing '>' for </"+endTag+">",
						     token);
			}
		    }
		    else {
			throw new ParseException("Toolbar config error: "+
						 "malformed end tag </"+endTag+">",
						 token);
		    }
		}
		else {
		    // Names are lowercased for comparison and for the stack, but tk.sval keeps its case
		    // when copied into label MathML below.
		    tagName = tk.sval.toLowerCase();
		    if (tagName.equals("btn")) {
			// parseBtn consumes the attributes through the closing '>' and attaches the new
			// button; it becomes prevbtn so that its end tag finalizes it.
			newbtn = parseBtn(token, prevbtn, toolbar);
			prevbtn = newbtn;
			inBtn = true;
			startTagStack.push(tagName);
		    }
		    else if (tagName.equals("sub") ||
			     tagName.equals("tb")) {
			// parseSub consumes the attributes and pushes the level's LevelInfo; tb goes through
			// the same path, so tb attributes such as size apply to top-level buttons.
			parseSub(token, tagName);
			startTagStack.push(tagName);
		    }
		    else if (tagName.equals("sep")) {
			// The slash is required; the '>' after it is read on the next pass and dropped by the
			// default branch outside a button. The separator goes to the toolbar directly,
			// whatever level is open.
			tk = token.nextToken();
			if (tk.ttype == (int)'/') {
			    // empty element tag
			    toolbar.addSeparator();
			}
			else {
			    throw new ParseException("Toolbar config error: "+
						     "malformed empty element for <sep>",
						     token);
			}
		    }
		    else {
			if (inBtn) {
			    // insertas takes no attributes, since the next token must be '>'; its contents go
			    // to insertMathML until </insertas>.
			    if (tagName.equals("insertas")) {
				inInsert = true;
				tk = token.nextToken();
				if (tk.ttype!=(int)'>') {
				    throw new ParseException("Toolbar config error: "+
							     "missing closing '>' for <insertas>",
							     token);
				}
			    } else if(inInsert) {
				// Only '<' and the name are appended here; attributes and the closing '>' arrive
				// as later tokens and are appended by the default branch.
				insertMathML = insertMathML + "<"+tk.sval;
			    } else {
				// append start tag without closing '>'
				btnLabel = btnLabel + "<"+tk.sval;
			    }
			}
			else {
			    // Outside a button only btn, sub, tb and sep are accepted, so an incl still
			    // present after expandAllIncludes stops here with this error.
			    throw new ParseException("Toolbar config error: "+
						     "unknown tag name <"+tagName+">",
						     token);
			}
		    }
		}
		break;
	    }
	    case -1: { // end of input
		// End of input without </tb> is accepted only when every start tag was closed, as for a
		// definition of bare buttons; otherwise the innermost open tag is reported.
		if (startTagStack.empty()) {
		    eof = true;
		} else {
		    String startTag = (String)startTagStack.peek();
		    throw new ParseException("Toolbar config error: "+
					     "missing end tag for <"+startTag+">",
					     token);
		}
		break;
	    }
	    default: {
		// Tokens between tags are kept only inside a button, in insertMathML while an insertas is
		// open and in btnLabel otherwise; elsewhere they are ignored.
		if (inBtn) {
		    if (inInsert) {
			insertMathML = insertMathML + tk.sval;
		    } else {
			btnLabel = btnLabel + tk.sval;
		    }
		}
		break;
	    }
	    }
	}
	// Errors leave by exception, so reaching this line means the definition parsed.
	return false;
    }

    /**
     * Parse the button definition.
     */
    public ConfigButton parseBtn(Tokenizer token, 
				 ConfigButton prevbtn, 
				 ConfigToolbar toolbar) 
 	throws ParseException {
	
	// Only type and cue are kept; other attribute names are parsed and dropped. Each pass of the
	// outer loop reads one name=value pair, and the loop ends when '>' appears where a name would
	// start.
	String type="";
	String cue="";
	Token tk;

	while (true) {
	    // eat the attributes but we're looking for
            // type and cue
	    String name="";
	    String value;
	    boolean endParam = false;
	    // The name is built from consecutive tokens up to '=', so it must begin with a word token;
	    // reaching '>' with a partial name, or end of input, is an error.
	    while (true) {
		tk = token.nextToken();
		if (tk.ttype == (int)'=') {
		    // end of name
		    if (name.length()<=0) {
			throw new ParseException("Toolbar config error: "+
						 "missing parameter name in <btn>",
						 token);
		    }
		    break;
		}
		else if (tk.ttype == -1) { // end of input
		    throw new ParseException("Toolbar config error: "+
					     "unexpected EOF (malformed <btn> tag?)",
					     token);
		}
		else if (tk.ttype == (int)'>') {
		    // end of attributes
		    endParam = true;
		    if (name.length()>0) {
			throw new ParseException("Toolbar config error: "+
						 "missing '=' in parameter of <btn>",
						 token);
		    }
		    break;
		}
		else {
		    if ((name.length()==0) &&
			(tk.ttype != -3)) { // not a word token
			throw new ParseException("Toolbar config error: "+
						 "parameter name of <btn> must start with words",
						 token);
		    }
		
		    name = name + tk.sval;
		}
	    }
	    if (endParam)
		break;  // out of while loop

	    // process values, handling multiple attributes

	    name = name.toLowerCase();
	    tk = token.nextToken();
	    value = "";
	    // A quoted value runs to the next token of the same quote type, so cue='Greek small letter
	    // omicron' yields its whole text.
	    if (tk.ttype==(int)'\'' || tk.ttype==(int)'"') {
		// quoted attribute value
		int query = tk.ttype;
		tk = token.nextTokenOrSep();
		while ((tk.ttype!=-1) &&
		       (tk.ttype!=query)) {
		    value = value + tk.sval;
		    tk = token.nextTokenOrSep();
		}
	    }
	    else {
		// unquoted attribute value, read up to the closing '>'
		while ((tk.ttype!=-1) &&
		       (tk.ttype!=-2)) {
		    if (tk.ttype==(int)'>') {
			if (value.equals(""))
			    throw new ParseException("Toolbar config error: "+
						     "missing parameter value for <btn>",
						     token);
			// Pushing the '>' back lets the next name loop read it and end the attribute list.
			token.pushBack();
			break;
		    } else {
			value = value + tk.sval;
			tk = token.nextTokenOrSep();
		    }
		}
	    }

	    // End of input inside a value, quoted or not, is reported here rather than by the name
	    // loop.
	    if (tk.ttype==-1) {
		throw new ParseException("Toolbar config error: "+
					 "run away parameter value for <btn>",
					 token);
	    }

	    if (name.equals("type")) {
		type = value;
	    }
	    else if (name.equals("cue")) {
		cue = value;
	    }
	}

	// get properties specified for this level
	LevelInfo info = (LevelInfo)infoStack.peek();

	// create the button
	ConfigButton btn;
	// Attachment depends on prevbtn and the top LevelInfo: with no previous button it goes
	// straight on the toolbar; the first button of a new level becomes a child of the previous
	// button, which also gets the level's columns; later buttons are siblings. For
	// <btn>A</btn><sub cols='3'><btn>B</btn><btn>C</btn></sub>, B is A's child, A gets 3 columns
	// and C is B's sibling.
	if (prevbtn==null) {
	    btn = toolbar.addButton("");
	}
	else {
	    if (info.newlevel) {
		// set the number of columns on the parent
		prevbtn.setNumberColumns(info.cols);
		// add a child to the previous button
		btn = prevbtn.addButton("");
	    }
	    else {
		// add a sibling to the previous button
		btn = prevbtn.addSibling("");
	    }
	}

	// set properties of the button
	if (info.size.equals("s")) {
	    // Widths for s, w and ws match the per-button widths computeToolbarWidth uses; an empty or
	    // unknown size leaves the button's own dimensions.
	    btn.setHeight(25); // small size
	    btn.setWidth(28);
	}
	else if (info.size.equals("w")) {
	    btn.setWidth(60); // wider size
	}
	else if (info.size.equals("ws")) {
	    btn.setHeight(25); // small but wider size
	    btn.setWidth(45);
	}
	else if (info.size.equals("l")) {
	    btn.setHeight(45); 
	    btn.setWidth(50);
	}

	// set the inset if specified
	if (!info.inset.equals("")) {
	    // The 2 is replaced before use whenever parsing succeeds; on NumberFormatException
	    // setInset is never called, so inset='x' has no effect.
	    int inset = 2;
	    try {
		inset = Integer.parseInt(info.inset);
		btn.setInset(inset);
	    }
	    catch (NumberFormatException nfe) {
		// ignore, the button keeps its inset
	    }
	}

	// set any optional attributes
	if (type!=null && type.length()>0) {
	    btn.setType(type);
	}
	if (cue!=null && cue.length()>0) {
	    btn.setCue(cue);
	}

	// Clearing newlevel makes every further button at this level a sibling; it is set again only
	// when parseSub pushes a fresh LevelInfo.
	info.newlevel = false;

	return btn;
    }

    /**
     * Reads the attributes of a sub or tb start tag with the same name=value rules as parseBtn and
     * pushes a new LevelInfo marked as a new level once '>' is reached. Recognized names are size,
     * inset and cols; others are read and dropped. Names are lowercased but values keep their
     * case, so size='S' matches none of the sizes parseBtn checks.
     */
    public void parseSub(Tokenizer token, String startTag) 
	throws ParseException {
	    
	Token tk;

	// push a new LevelInfo on the stack
	LevelInfo info = new LevelInfo();
	// Tells parseBtn to make the next button a child of the previous one instead of a sibling.
	info.newlevel = true;

	while (true) {
	    // eat the attributes
	    String name="";
	    String value;
	    boolean endParam = false;
	    while (true) {
		tk = token.nextToken();
		if (tk.ttype == (int)'=') {
		    // end of name
		    if (name.length()<=0) {
			throw new ParseException("Toolbar config error: "+
						 "missing parameter name in <"+startTag+">",
						 token);
		    }
		    break;
		}
		else if (tk.ttype == -1) { // end of input
		    throw new ParseException("Toolbar config error: "+
					     "unexpected EOF (malformed <"+startTag+"> tag?)",
					     token);
		}
		else if (tk.ttype == (int)'>') {
		    // end of attributes
		    endParam = true;
		    if (name.length()>0) {
			throw new ParseException("Toolbar config error: "+
						 "missing '=' in parameter of <"+startTag+">",
						 token);
		    }
		    break;
		}
		else {
		    if ((name.length()==0) &&
			(tk.ttype != -3)) { // not a word token
			throw new ParseException("Toolbar config error: "+
						 "parameter name of <"+startTag+"> must start with words",
						 token);
		    }
		
		    name = name + tk.sval;
		}
	    }
	    if (endParam) {
		// add the group information
		infoStack.push(info);
		break;
	    }

	    name = name.toLowerCase();
	    tk = token.nextToken();
	    value = "";
	    if (tk.ttype==(int)'\'' || tk.ttype==(int)'"') {
		// quoted attribute value
		int query = tk.ttype;
		tk = token.nextTokenOrSep();
		while ((tk.ttype!=-1) &&
		       (tk.ttype!=query)) {
		    value = value + tk.sval;
		    tk = token.nextTokenOrSep();
		}
	    }
	    else {
		// unquoted attribute value, read up to the closing '>'
		while ((tk.ttype!=-1) &&
		       (tk.ttype!=-2)) {
		    if (tk.ttype==(int)'>') {
			if (value.equals(""))
			    throw new ParseException("Toolbar config error: "+
						     "missing parameter value in <"+startTag+">",
						     token);
			token.pushBack();
			break;
		    } else {
			value = value + tk.sval;
			tk = token.nextTokenOrSep();
		    }
		}
	    }

	    if (tk.ttype==-1) {
		throw new ParseException("Toolbar config error: "+
					 "run away parameter value in <"+startTag+">",
					 token);
	    }

	    if (name.equals("size")) {
		info.size = value;
	    }
	    else if (name.equals("inset")) {
		info.inset = value;
	    }
	    else if (name.equals("cols")) {
		// cols='3' gives 3; a value that is not an integer falls back to DEFAULT_NUM_COLUMNS.
		info.cols = getNumberColumnsOption(value);
	    }
	}
    }

    /**
     * Integer.valueOf accepts a leading sign, so cols='-1' passes through as -1; empty or
     * non-numeric text gives the default.
     */
    private int getNumberColumnsOption(String option) {
	try {
	    return Integer.valueOf(option).intValue();
	}
	catch (NumberFormatException nfe) {
	    return DEFAULT_NUM_COLUMNS;
	}
    }

    /**
     * Repeats expandIncludes until a pass leaves the text unchanged or ten passes have run. A
     * group included inside an included group needs a second pass; an entry that includes itself
     * keeps growing until the tenth pass, and any incl left then reaches parseToolbar as an
     * unknown tag.
     */
    private String expandAllIncludes(String def) {
	String prevstr = "";
	String newdef = def;
	int count = 0;
	// includes may be nested, so expand repeatedly (at most 10 passes)
	while (!prevstr.equals(newdef) && count<10) {
	    prevstr = newdef;
	    newdef = expandIncludes(newdef);
	    count++;
	}
	return newdef;
    }

    /**
     * Copies def, replacing each incl tag with the dictionary text it names. The name lies between
     * the first '=' after '<incl' and the character before the next '>', then loses its quotes: in
     * <incl name='#fences'/> that slice is '#fences' without the slash, and stripQuotes gives
     * #fences.
     */
    private String expandIncludes(String def) {
	// deal with includes
	String retval = "";
	int begin = 0;
	int end = 0;
	begin = def.indexOf("<incl");
	if (begin!=-1) { 
	    retval = def.substring(0, begin);
	}
	else {
	    return def;
	}
	try {
	    int eq = def.indexOf("=",begin+1);
	    int close = def.indexOf(">",eq+1);
	    String name = stripQuotes(def.substring(eq+1, close-1));
	    retval += getLabelString(name);
	    end = close+1;
	}
	catch (StringIndexOutOfBoundsException e) {
	    // When substring rejects the found positions, the tag is left as text: end goes back to
	    // its start, so the next append copies it into the result.
	    end = begin;
	}
	// Searching from end+1 skips an include that starts exactly at end, as with the two adjacent
	// incl tags in the logic sub of #mathflow_standard; that tag is copied unchanged and expanded
	// by the next pass of expandAllIncludes.
	begin = def.indexOf("<incl", end+1);
	while (begin!=-1) {
	    retval += def.substring(end,begin);
	    try {
		int eq = def.indexOf("=",begin+1);
		int close = def.indexOf(">", eq+1);
		String name = stripQuotes(def.substring(eq+1,close-1));
		retval += getLabelString(name);	
		end = close+1;
	    }
	    catch (StringIndexOutOfBoundsException e) {
		end = begin;
	    }
	    begin = def.indexOf("<incl", end+1);
	}
	// Appends everything after the last include handled, or from its start when that include could
	// not be sliced.
	retval += def.substring(end);
	return retval;
    }

    /**
     * A missing name yields empty text, so an incl of an unknown group disappears without error.
     */
    private String getLabelString(String name) {
	String retval = (String)dictionary.get(name);
	if (retval == null) {
	    retval = "";
	}

	return retval;
    }

    /**
     * Trims, then removes at most one quote character from each end, each checked on its own:
     * 'abc' and "abc" give abc, and 'abc gives abc as well.
     */
    private String stripQuotes(String name) {
	if (name==null) return name;

	name = name.trim();

	if (name.length()>0) {
	    char ch = name.charAt(0);
	    if (ch=='"' || ch=='\'') {
		name = name.substring(1);
	    }
	    if (name.length()>0) {
		ch = name.charAt(name.length()-1);
		if (ch=='"' || ch=='\'') {
		    name = name.substring(0,name.length()-1);
		}
	    }
	}

	return name;
    }

    /**
     * Holds properties that describe a toolbar level.
     */
    class LevelInfo {
	/**
	 * Empty means no size attribute, and parseBtn then leaves button dimensions unchanged.
	 */
	String size = "";
	/**
	 * Kept as text and parsed by parseBtn for each button it creates at this level.
	 */
	String inset = "";
	/**
	 * Set from cols; parseBtn applies it to the parent of the level's first button.
	 */
	int cols = 4;  // default number columns
	/**
	 * True from parseSub until the first button of the level is created; the base entry from
	 * buildToolbar keeps it false.
	 */
	boolean newlevel = false;
    }

}
