package welmefen.util;

import java.awt.Toolkit;
import java.util.StringTokenizer;

import welmefen.constants.AttributeConstants;
import welmefen.editor.Template;
import welmefen.fonts.ExtendedChar;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MAlignGroup;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MPadded;
import welmefen.schema.MPhantom;
import welmefen.schema.MRow;
import welmefen.schema.MScripts;
import welmefen.schema.MSpace;
import welmefen.schema.MStyle;
import welmefen.schema.MTd;
import welmefen.schema.MText;

/** A container class for static
 *  utility methods.
 */
public class BoxUtilities {

    public static int screenToInternalDPI(int screenValue) {

        Toolkit tk = Toolkit.getDefaultToolkit();
        int dpi = 0;

	if (GraphicsUtilities.isHeadless()) {
	    dpi = 72;
	}
	else {
	    dpi = tk.getScreenResolution();
	}
        // Example at 96 dpi: 10 gives 96*10/72 = 13.33, which rounds to 13. In headless mode both
        // conversions leave values unchanged.
        return (int)((dpi * screenValue/72d)+0.5);
    }

    public static int internalToScreenDPI(int internalValue) {

        Toolkit tk = Toolkit.getDefaultToolkit();
        int dpi = 0;

	if (GraphicsUtilities.isHeadless()) {
	    dpi = 72;
	}
	else {
	    dpi = tk.getScreenResolution();
	}

        if (dpi == 0) {
            dpi = 72;
        }

        // The zero guard keeps the division safe. Example at 96 dpi: 13 gives 72*13/96 = 9.75,
        // which rounds to 10, so 10 survives a round trip through screenToInternalDPI.
        return (int)((72d * internalValue/dpi)+0.5);
    }

    /** Checks to see if the supplied Box is embedded in 
     * an embellished operator.  If it is, then 
     * it returns false, otherwise it returns true.
     * This is useful since embellished operators 
     * can introduce recursion into the tree.
     *
     * @param b the Box to check
     * @return whether the Box is "top-level" or not
     */
    public static boolean isTopLevelEmbellishedOp(Box b) {
        Box parent = b.getParent();
	if (parent == null) {
	    return true;
	}
        
        // The result is false only for the child that carries the core operator: child 0 of a
        // scripts or fraction parent, any child of MStyle, MPadded or MPhantom, or the active
        // child of MAction.
        boolean result = false;
        //if our parent is not embellished,
        //automatically true
        if (!parent.isEmbellishedOp()) {
            result = true;
        }
        //watch out for the special embellished operator containers
        else if (!((parent instanceof MStyle) ||
                   (parent instanceof MPadded) ||
                   (parent instanceof MPhantom) ||
                   (parent instanceof MAction)) &&
                 (b.box_id != 0)) {
            result = true;
        }
        else if ((parent instanceof MAction) && 
                 (((MAction)parent).active_toggle != b.box_id)) {
            result = true;
        }

        return result;
    }
    
    /** Returns the core operator for an (embellished) operator.
     * 
     * @param b the Box which is the skeleton for the embellished operator
     * @return the Box leaf which is the core operator
     */
    public static Box getCoreOperator(Box b) {
        Box op = b;
        // Descends one level per pass and stops at the first box that checkBase rejects; that box
        // is the core.
        while (checkBase(op)) {
            if ((op instanceof MStyle)||
                (op instanceof MPadded)||
                (op instanceof MPhantom)||
                (op instanceof MAction)) {
                if (op instanceof MAction) {
                    //use the selected child
                    op = op.getChild(((MAction)op).active_toggle);
                }
                else {
                    //find the first embellished operator in that row
                    int i = 0;
                    // Relies on checkBase having accepted this container as embellished, so an
                    // embellished child is expected.
                    while ((i < op.getNumChildren()) && 
                           !op.getChild(i).isEmbellishedOp())
                        i++;
                    op = op.getChild(i);
                }
            }
            else { //assume that they're all just EmbellishedOp's...
                op = op.getChild(0);
            }
        }
        
        return op;
    }

    public static  boolean checkBase(Box b) {
        return checkBase(b, false);
    }

    public static boolean checkBase(Box b, boolean checkCollapsed) {

        if (b == null) {
            return false;
        }

        if ((b instanceof MScripts) || (b instanceof MMultiscripts) 
            || (b instanceof MFrac)) {
            return true;
        }
        else if (b instanceof MAction) {
            return checkBase(b.getChild(((MAction)b).active_toggle), 
			     checkCollapsed);
        }
        else if ((b instanceof MStyle) || (b instanceof MPadded) ||
                 (b instanceof MPhantom)) {
            //look for collapsed embellished operator
            //ATM this only works if the embellished box has only 1 child!!!
            if (checkCollapsed == true) {
                // In collapsed mode a single child is enough, whether or not the box reports
                // itself as embellished.
                return b.getNumChildren() == 1;
            }
            return b.isEmbellishedOp();
        }
        else {
            return false;
        }
    }

    public static boolean parentCheck(Box b, boolean checkCollapsed) {

        if (b == null) {
            return false;
        }

        // Mirrors checkBase, but tests whether b sits in its parent's base position rather than
        // whether b itself is a base.
        if ((b.getParent() instanceof MScripts) || 
	    (b.getParent() instanceof MMultiscripts) || 
	    (b.getParent() instanceof MFrac)) {
            if (b.getBoxID() == 0) {
                return true;
            }
	    else {
		return false;
	    }
        }
        else if (b.getParent() instanceof MAction) {
            if (b.box_id == ((MAction)b.getParent()).active_toggle)
                return true;
            else
                return false;
        }
        else if ((b.getParent() instanceof MStyle) ||
                 (b.getParent() instanceof MPadded) ||
                 (b.getParent() instanceof MPhantom)) {
            //look for collapsed embellished operator
            //ATM this only works if the embellished box has only 1 child!!!
            if (checkCollapsed == true) {
                return b.getParent().getNumChildren() == 1;
            }
            return b.getParent().isEmbellishedOp();
        }
        else {
            return false;
        }
    }

    public static boolean [] resolveRowProperties(Box row_box) {
        boolean [] result = new boolean[2];
        int i,spacecount,embellishedcount;
        int j=row_box.getNumChildren();
        
        result[0] = false;
        result[1] = false;
        
        spacecount = 0;
        embellishedcount = 0;

        for (i=0;i<j;i++) {
            Box current_box = row_box.getChild(i);
            if (current_box.isSpaceLike())
                spacecount++;
            if (current_box.isEmbellishedOp())
                embellishedcount++;
        }
        
        // An empty row counts as all space-like, so result[0] is true when j is 0.
        if (spacecount == j) {
            result[0] = true;
        }
        
        // Example: three children, two space-like and one embellished, give {false, true}. A child
        // that is both space-like and embellished is counted in both tallies.
        if ((spacecount == (j-1)) && (embellishedcount == 1)) {
            result[1] = true;
        }

        return result;
    }

    /** Tries to find the related Box from the second tree
     * which is equivalent to the specified Box from the 
     * first tree.
     * @param t1root the root of the first tree
     * @param t2root the root of the second tree
     * @param in the Box which has the same relation to the first 
     *           tree as the return Box has to the second tree
     *           (domain: the subtree of the first tree which includes 
     *           the root)
     * @return a Box which is in the same relation to t2root 
     *         as in is to t1root (range: the subtree of 
     *         the second tree which includes t2root)
     */
    public static Box findPeerInTree(Box t1root, Box t2root, Box in) {

        if (in == t1root) {
            return t2root;
        }
        else {
            //must be using for loop since we're using two lists
            for (int i=0;i<t1root.getNumChildren();i++) {
		Box t2matchChild = null;
                Box t1child = t1root.getChild(i);

		//might return nullpointer exception, which means
		//t2matchChild isn't found.  this is ok, just pass null down.
		try {
		    // A null t2root makes this throw; the search then goes on through t1's subtree with
		    // null, so a peer with no counterpart comes back as null.
		    t2matchChild = t2root.getChild(i);
		} catch (NullPointerException e) { }

                Box result = findPeerInTree(t1child,t2matchChild,in);
                if (result != null) {
                    return result;
                }
            }
        }

        // Also null when in is not in t1root's subtree.
        return null;
    }

    public static Box findAncestor(Box child, String type) {
        Box parent = child.getParent();

        if (parent != null) {
	    // Compares the package-qualified class name exactly, so subclasses do not match; the
	    // search starts at the parent, never at child.
	    if (parent.getClass().getName().equals(type)) {
		return parent;
	    }
	    else {
		return findAncestor(parent, type);
	    }
        }
	else {
	    return null;
	}
    }

    public static boolean hasChildInTree(Box parent, Box child) {
	// Uses identity, and parent itself counts as being in its own tree.
	if (parent == child) {
            return true;
	}
	else {

	    if (parent.getNumChildren() > 0) {
		for (int i=0;i<parent.getNumChildren();i++) {
		    if (hasChildInTree(parent.getChild(i), child)) {
			return true;
		    }
		}
	    }
	    return false;
	}
    }

    public static char getLinebreakChar(Box b) {
	char result = (char)0;
	if (b instanceof MSpace) {
	    // Returns (char)0 when there is no break hint. The codes returned here must stay in step
	    // with isForcedLinebreak.
	    String value = b.getAttributeByKey((short) 73);
	    if ((value!=null)&&(value.length()>0)) {
		if (value.equals("newline")) {
		    result = (char)0x000a; //newline
		}
		else if (value.equals("indentingnewline")) {
		    result = (char)0xf386; //INDENTNEWLINE
		}
		else if (value.equals("nobreak")) {
		    result = (char)0x2060; //WORD_JOIN
		}
		else if (value.equals("goodbreak")) {
		    result = (char)0xf388; //GOODBREAK
		}
		else if (value.equals("badbreak")) {
		    result = (char)0xf389; //BADBREAK
		}
	    }
	}
	else if ((b instanceof MI) || (b instanceof MText)) {
	    // For MI and MText the first character of the data is returned, which lets a break
	    // character held in a token be detected.
	    result = ((b.getUData().length()>0)?b.getUData().charAt(0):(char)0);
	}
	return result;
    }

    public static boolean isForcedLinebreak(Box b) {
	char linebreak=BoxUtilities.getLinebreakChar(b);
	if ((linebreak == (char)0x000a) || 
	    (linebreak == (char)0xf386)) {
	    /* newline, indentingnewline */
	    return true;
	}
	else {
	    return false;
	}
    }

    public static void resetContentPeers(Box b) {
	b.cpeer = null;

	for(int i=0; i<b.getNumChildren(); i++) {
	    resetContentPeers(b.getChild(i));
	}
    }

    public static boolean hasTemplate(Box b) {
        boolean any_template = false;
        if (b instanceof Template)
            return true;
        for (int i=0;i<b.getNumChildren();i++) {
            // The box itself counts, and the loop continues after a match.
            any_template |= hasTemplate(b.getChild(i));
        }
        return any_template;
    }

    /** Sets the reverseVideo value to true for all children
     * of the specified box.
     * @param b the Box whose display children are highlighted
     */
    public static void highlightChildren(Box b) {

	Box c=null;

	// Walks display children, not logical children; b itself is left unchanged.
	for (int i=0; i<b.getNumDisplayChildren(); i++) {
	    c=b.getDisplayChild(i);
            c.setReverseVideo(true);
	    highlightChildren(c);
        }

        return;
    }

    /** Checks if the string parameter matches any of the 
     * predefined MathML named spaces.
     * @param s the String to check
     * @return true if the String matches a named space,
     * false otherwise
     */
    public static boolean isNamedSpace(String s) {
	if (s.equals("veryverythinmathspace") ||
	    s.equals("verythinmathspace") ||
	    s.equals("thinmathspace") ||
	    s.equals("mediummathspace") ||
	    s.equals("thickmathspace") ||
	    s.equals("verythickmathspace") ||
	    s.equals("veryverythickmathspace")) {
	    return true;
	}
	else {
	    return false;
	}
    }

    /**
     * Get the advance of the character at starting from the left.
     * @param glyphs ExtendedChar[]
     * @param start int
     * @return int
     */
    public static int getAdvance (ExtendedChar[] glyphs, int start) {

      // Out-of-range indexes give 0 rather than throwing; getLSB and getCombinedWidth do the same.
      if (start >= glyphs.length || start < 0) return 0;

      // Is this a combining char?
      if(isCombining(glyphs[start]) && start > 0) {
        if (!isAdvancing(glyphs[start])) {
          // A non-advancing mark is centred over the previous glyph. Example: previous width 10
          // and advance 12, mark width 4 and advance 4, gives 12 - round(3) = 9.
          return Math.max(glyphs[start-1].getAdvance(), glyphs[start].getAdvance()) -
                 Math.round((glyphs[start-1].getWidth() - glyphs[start].getWidth()) / 2f);
        } else {
          // An advancing mark follows the previous glyph's ink, so that glyph's trailing space is
          // dropped and replaced by the mark's width.
          return glyphs [start-1].getAdvance() - glyphs [start-1].getWidth() + glyphs [start].getWidth();
        }
      } else if (start != glyphs.length - 1 && isCombining(glyphs[start+1])) {
        if (isAdvancing(glyphs[start+1])) {
          return glyphs [start].getWidth ();
        } else {
          // Offset of a centred mark from the base's left edge. Example: base width 10, mark width
          // 4, gives 3.
          return Math.round((glyphs [start].getWidth() - glyphs[start+1].getWidth()) / 2f);
        }
      }

      return glyphs[start].getAdvance();
    }

    /**
     * Get the left side bearing of the character at the start.
     * @param glyphs ExtendedChar[]
     * @param start int
     * @return int
     */
    public static int getLSB (ExtendedChar[] glyphs, int start) {
      if (start >= glyphs.length || start < 0) return 0;

      if (start != glyphs.length - 1 && isCombining(glyphs[start+1]) && !isAdvancing(glyphs[start+1])) {
        // Moves the base right when a centred mark is wider. Example: base width 4, mark width 10,
        // gives at least 3.
        return Math.max(glyphs[start].getLSB(),
               Math.round((glyphs[start+1].getWidth() - glyphs[start].getWidth())/2f));
      }
      return glyphs[start].getLSB();
    }

    /**
     * Get the combined width from the starting glyph.
     * @param glyphs ExtendedChar[]
     * @param start int
     * @return int
     */
    public static int getCombinedWidth (ExtendedChar[] glyphs, int start) {
      if (start >= glyphs.length || start < 0) return 0;

      if (isCombining(glyphs[start]) && start > 0) {
        if (!isAdvancing(glyphs[start])) {
          return Math.max(glyphs[start].getWidth(), glyphs[start-1].getWidth());
        } else {
          return glyphs[start].getWidth()+glyphs[start-1].getWidth();
        }
      }

      return glyphs[start].getWidth();
    }

    /**
     * Is this character a combining character?
     * @param c char
     * @return boolean
     */
    public static boolean isCombining(char c) {
      // The first range is the Combining Diacritical Marks block; the second is part of the
      // Combining Diacritical Marks for Symbols block.
      return
          (c >= 0x0300 && c <= 0x036F) ||
          (c >= 0x20D0 && c <= 0x20EA)
          ;
    }
    public static boolean isCombining (ExtendedChar c) {
      if (c == null) return false;
      else return isCombining(c.getChar());
    }

    /**
     * Is this character an advancing character?
     * @param c char
     * @return boolean
     */
    public static boolean isAdvancing(char c) {
      switch(c) {
        case 0x0315:
        case 0x031B:
        case 0x0322:
        case 0x035D:
        case 0x035E:
        case 0x035F:
        case 0x0360:
        case 0x0361:
        case 0x0362:
          return true;
        default:
          return false;
      }
    }
    public static boolean isAdvancing (ExtendedChar c) {
      if (c == null) return false;
      else return isAdvancing(c.getChar());
    }

    /** Checks whether the value is a number followed by a unit.
     * A bare number is only accepted if it is zero.
     */
    public static boolean isNumberWithUnit(String value) {
	int letter_index;
	boolean certain = true;


	// value must not be null. Lowercasing lets "12PT" pass. Trailing letters and '%' are split off
	// as the unit.
	value=value.toLowerCase().trim();

	letter_index=value.length();
	while ((letter_index > 0) && 
	       (Character.isLetter(value.charAt(letter_index-1)) ||
		(value.charAt(letter_index-1) == '%'))) {
	    letter_index--;
	}
	// No suffix: only a bare number that parses as zero is accepted. "0" passes and "5" fails.
	if (letter_index == value.length()) {
            try {
		float f=Float.parseFloat(value);
                if (f != 0) {
                    //a bare nonzero number has no unit
                    certain = false;
                }
	    }
	    catch (NumberFormatException e) {
                certain = false;
	    }
	}
	else {
	    if (isUnit(value.substring(letter_index))) {
		try {
		    // A suffix with nothing before it, such as "em", fails here because "" does not parse.
		    Float.parseFloat(value.substring(0,letter_index));
		}
		catch (NumberFormatException e) {
		    certain = false;
		}
	    }
	    else {
		certain = false;
	    }
	}
        return certain;        
    }

    public static boolean isNumberWithOptionalUnit(String value) {
	int letter_index;


	value=value.toLowerCase().trim();	

	letter_index=value.length();
	while ((letter_index > 0) && 
	       (Character.isLetter(value.charAt(letter_index-1)) ||
		(value.charAt(letter_index-1) == '%'))) {
	    letter_index--;
	}
	// Same split as isNumberWithUnit, but any bare number is accepted.
	if (letter_index == value.length()) {
            try {
		Float.parseFloat(value);
		return true;
	    }
	    catch (NumberFormatException e) {
		return false;
	    }
	}
	else {
	    if (isUnit(value.substring(letter_index))) {
		try {
		    Float.parseFloat(value.substring(0,letter_index));
		    return true;
		}
		catch (NumberFormatException e) {
		    return false;
		}
	    }
	    else {
		return false;
	    }
	}
    }

    public static boolean isNumber(String value) {
	try {
	    // Float.parseFloat also accepts forms such as "1e3" and "NaN".
	    Float.parseFloat(value);
	    return true;
	}
	catch (NumberFormatException e) {
	    return false;
	}
    }

    public static boolean isInteger(String value) {
	try {
	    Integer.parseInt(value);
	    return true;
	}
	catch (NumberFormatException e) {
	    return false;
	}
    }

    public static boolean isDecimal(String value) {
	// Only checks for a '.', not whether the value is numeric.
	if (value.indexOf('.') > -1) {
	    return true;
	}
	else {
	    return false;
	}
    }

    public static String fixNumbersWithUnitList(String value, short attr_key) {
	StringBuffer new_value = new StringBuffer();
	StringTokenizer st = new StringTokenizer(value);
	String token = null;
	boolean lookahead = true;
	boolean horizontal=false;

	// A token read ahead and found not to be a unit is kept with lookahead false, so the loop runs
	// once more even when the tokenizer is empty. Example with a 'b' unit class: "1 pt 2" becomes
	// "1pt 2ex". Empty input gives "".
	while (!lookahead || st.hasMoreTokens()) {
	    // Flips once per list item (a number with or without its unit, or any other token), so
	    // items alternate horizontal, vertical, horizontal, and so on; only the 'b' unit class
	    // uses this.
	    horizontal = !horizontal; //starts out as false -- first one is horizontal
	    token = (lookahead) ? st.nextToken() : token;

	    if (isNumber(token)) {
		new_value.append(token);
		if (st.hasMoreTokens()) {
		    token = st.nextToken();
		    // isUnit matches lower case only and nothing here lowercases, so "1 PT" gets a default
		    // unit and then "PT" is copied as a separate token.
		    if (isUnit(token)) {
			new_value.append(token+" ");
			lookahead = true;
			continue;
		    }
		    else {
			//token is retained for next time around
			lookahead = false;
		    }
		}
		else {
		    lookahead = true;
		}
		// The default unit is joined to the number with no space, e.g. "2" becomes "2em".
		new_value.append(getDefaultUnit(attr_key,horizontal)+" ");
	    }
	    else {
		new_value.append(token+" ");
		lookahead = true;
	    }
	}

	return new_value.toString().trim();
    }

    private static boolean isUnit(String value) {
	if (value.equals("em") || value.equals("ex") || 
	    value.equals("px") || value.equals("in") || 
	    value.equals("cm") || value.equals("mm") || 
	    value.equals("pt") || value.equals("pc") || 
	    value.equals("%")) {
	    return true;
	}
	else {
	    return false;
	}
    }

    private static String getDefaultUnit(short attr_key, boolean horizontal) {
	if ((attr_key == 10) || 
	    (attr_key == 9) || 
	    (attr_key == 24)) {
	    return "";
	}
	// attr_key indexes ATTRIBUTE_UNITS directly, so it must be a valid index into that array.
	switch (AttributeConstants.ATTRIBUTE_UNITS[attr_key]) {
	case 'h':
	    return "em";
	case 'v':
	    return "ex";
	case 'p':
	    return "pt";
	case 'b':
	    return horizontal ? "em" : "ex";
	default:
	    return "";
	}
    }

    public static boolean isGreekCapitalLetter(String s) {
        boolean result=false;
        if (s.length() == 1) {
            char c = s.charAt(0);
        
            // U+03A2 is unassigned, which is why the capital range is split there.
            if ((c == (char)0x0386) || 
                ((c >= (char)0x0388)&&(c <= (char)0x038a)) ||
                (c == (char)0x038c) || 
                ((c >= (char)0x038e)&&(c <= (char)0x038f)) ||
                ((c >= (char)0x0391)&&(c <= (char)0x03a1)) ||
                ((c >= (char)0x03a3)&&(c <= (char)0x03ab)) ||
                ((c >= (char)0x03d2)&&(c <= (char)0x03d4)) ||
                (c == (char)0x03f4) || (c == (char)0x03f7) || 
                (c == (char)0x03f9) || (c == (char)0x03fa) ) {
                return true;
            }
        }
        return result;
    }

    public static boolean isValidInsertionPoint(Box b) {
	if (b.getParent() instanceof MRow) {
	    return true;
	}
	else if (b.getParent() instanceof MTd) {
	    // Only a cell's first child is excluded, and only when it is an MAlignGroup.
	    if ((b instanceof MAlignGroup) && (b.getBoxID()==0)) {
		//a leading maligngroup in a cell is not a valid insertion point
		return false;
	    }
	    else {
		return true;
	    }
	}
	else { //somehow this is something else
	    return false;
	}
    }

    public static boolean isWhiteSpace(Box b) {
	boolean result;
	String udata = b.getUData();
	
	// before doing the whitespace check we need to check for
	// these spaces.  this is because java does not recognize 
	// these as whitespace.
	if (udata.equals(String.valueOf((char)0x2009)) || // Thin space
	    udata.equals(String.valueOf((char)0x00A0)) || // Non-breaking space
	    udata.equals(String.valueOf((char)0x2003)) || // Em space
	    udata.equals(String.valueOf((char)0xEF04)) ||
	    udata.equals(String.valueOf((char)0xEF29)) ||
	    udata.equals(String.valueOf((char)0xEF22)) ||
	    udata.equals(String.valueOf((char)0xEF23)) ||
	    udata.equals(String.valueOf((char)0xEF24))) {
	    return true;
	}
	else {	
	    result=true;
	    // An empty string passes as whitespace because the loop never runs.
	    for (int i=0;i<udata.length();i++) {
		result &= Character.isWhitespace(udata.charAt(i));
		if (!result) {
		    break;
		}
	    }
	}

	return result;
    }

    public static boolean isAutoFunctionName(String fname) {
	boolean result = false;
	//Sorted
	String[] funcNameList =
	    { "Im", "Pr", "Re", "arccos", "arccosh", "arccot",
	      "arccoth", "arccsc", "arccsch", "arcsec", "arcsech",
	      "arcsin", "arcsinh", "arctan", "arctanh", "arg", "cos",
	      "cosh", "cot", "coth", "cov", "csc", "csch", "deg",
	      "det", "dim", "exp", "gcd", "glb", "hom", "inf", "int",
	      "ker", "lg", "lim", "lm", "ln", "log", "lub", "max", "min",
	      "mod", "sec", "sech", "sgn", "sin", "sinh", "sup",
	      "tan", "tanh", "var" };
	
	int lowEnd=0;
	int highEnd=funcNameList.length;
	int midValue=highEnd/2;

	while(lowEnd < highEnd) {
	    // The binary search needs funcNameList sorted in String.compareTo order, which puts
	    // capitals first ("Im", "Pr", "Re"); the match is case-sensitive, so "Sin" is not found.
	    int value=funcNameList[midValue].compareTo(fname);
	    if (value == 0) {
		result=true;
		break;
	    }
	    else if (value < 0) { //fname is bigger in the list
		lowEnd = midValue;
		midValue = (highEnd+lowEnd)/2;
		// lowEnd has already been compared, so when the midpoint falls back onto it both move up
		// one; otherwise a two-element span would pick the same index forever.
		if (midValue == lowEnd) { //ensure growth to avoid infinite loop
		    lowEnd++;
		    midValue++;
		}
	    }
	    else {
		highEnd = midValue;
		midValue = (highEnd+lowEnd)/2;
	    }
	}
 	return result;
    }

    //test code
    public static void main(String[] args) {
	// Expects one argument and prints the converted list for several attribute keys.
	System.out.println(args[0]);
	System.out.println("for columnspacing: ");
	System.out.println(BoxUtilities.fixNumbersWithUnitList(args[0],(short) 33));
	System.out.println("for rowspacing: ");
	System.out.println(BoxUtilities.fixNumbersWithUnitList(args[0],(short) 32));
	System.out.println("for framespacing: ");
	System.out.println(BoxUtilities.fixNumbersWithUnitList(args[0],(short) 37));
	System.out.println("for minsize: ");
	System.out.println(BoxUtilities.fixNumbersWithUnitList(args[0],(short) 10));
    }
}
