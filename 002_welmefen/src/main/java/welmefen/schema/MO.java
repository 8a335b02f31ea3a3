package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.OperatorProperty;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

/**	
 <P>MO represents text data which contains characters within
 the operator dictionary (generally <I>operators</I>).
 </P>
 */
public class MO extends Box {
	OperatorProperty op = null;
	boolean opSet = false;
	boolean marginTweak = false;
	boolean stretched = false;
	boolean ddflag = false;
	boolean cancelItalics = false;
	
	/**	
     <P> Default constructor.
     </P>
	 */
	public MO() {
		super();
		type = 2;
		embellished_op = true;
	}
	
	/**
     <P> Constructor taking a parent Box.
     </P>
     @param parent the parent Box of this MO
	 */
	public MO(Box parent) {
		super(parent);
		type = 2;
		embellished_op = true;
	}
	
	/**	
     <P> Constructor with an explicit equation reference.
     </P>
     @param r   the equation that will contain this Box
	 */
	public MO(Equation r) {
		super(r);
		type = 2;
		embellished_op = true;
	}
	
	/**
     <P> Figure out which operator properties apply to this Box.
     </P>
	 */
	public void dictLookUp() {
		String udata = this.udata;
		// An empty udata is looked up as a zero-width space.
		if ("".equals(this.udata))
			udata = (new Character('\u200b')).toString();
		String form = getAttributeByKey((short) 13);
		// first simple cases: if attribute form is explicitly set, use that
		if (form != null && "prefix".equals(form)) {
			op = OperatorDictionary.lookUp("_pre_" + udata);
		} else if (form != null && "postfix".equals(form)) {
			op = OperatorDictionary.lookUp("_post_" + udata);
		} else if (form != null && "infix".equals(form)) {
			op = OperatorDictionary.lookUp(udata);
		} else {
			// otherwise, figure out from context
			Box p = this;
			// Script wrappers are skipped, so position is judged by the outermost wrapper's place
			// among its siblings.
			while (BoxUtilities.parentCheck(p, false)) {
				p = p.getParent(); // skip script wrappers
			}
			if (p.parent != null) {
				if (p.getParent().getNumChildren() == 1) {
					op = OperatorDictionary.lookUp(udata);
				} else {
					// Leading space-like siblings are skipped, so an operator preceded only by
					// spacing still counts as prefix.
					int leftind = 0;
					while (p.getParent().getChild(leftind).isSpaceLike())
						leftind++;
					// special check for postfix % cases like n% of 5
					if (p.getAData().equals("%")) {
						Box prev = (Box) p.getPreviousSibling(false);
						Box after = (Box) p.getNextSibling(false);
						op = OperatorDictionary.lookUp("_post_" + udata);
						// An operand on both sides turns "%" back into the infix entry; otherwise
						// it is postfix.
						if (prev != null
							&& (prev instanceof MI
								|| prev.getClass().getName().equals("welmefen.schema.MN"))
							&& after != null
							&& (after instanceof MI
								|| after.getClass().getName().equals("welmefen.schema.MN"))) {
							op = OperatorDictionary.lookUp(udata); // between operands, use the infix %
						}
					}
					// Last check if we need to process this MO
					else if (p.box_id == leftind) {
						op = OperatorDictionary.lookUp("_pre_" + udata); //prefix
					} else if (
						p.box_id == p.parent.getNumChildren() - 1) { // last child
						op = OperatorDictionary.lookUp("_post_" + udata); //postfix
					} else
						op = OperatorDictionary.lookUp(udata); //infix
				}
			} else {
				op = OperatorDictionary.lookUp(udata);
			}
		}
		// opSet lets getAttributeDefaultValue look up the entry lazily before size() has run.
		opSet = true;
	}
	
	/**
     Supplies default values which may vary by operator properties.
     @param attr the integer constant which identifies the attribute for
     which a value is wanted
     @return a String value for the given attribute, for the operator's
     properties
	 */
	protected String getAttributeDefaultValue(short attr) {
		String val = AttributeConstants.ATTRIBUTE_DEFAULT_VALUES[attr];
		if (attr == 28) {
			if (!opSet)
				dictLookUp();
			// The default becomes "true" when the dictionary entry says so, before any explicit
			// attribute is considered.
			if (op.accent)
				val = "true";
		}
		if (attr == 7) {
			// the following line is needed, in some cases (things like a
			// "->" with stretchy="true" will come up with the values of
			// infix MO's for "-" and ">", which are not stretchy
			if (!opSet)
				dictLookUp();
			if (op.stretchy)
				val = "true";
		}
		return val;
	}
	
	/**
     Returns a copy of this Box; note that the operator property in the copy
     may be changed without affecting this one.
	 */
	public Box getCopy() {
		MO ret = (MO)super.getCopy();
		// The copy gets its own OperatorProperty because size() mutates op in place.
		if (op != null)
			ret.op = op.copy();
		return ret;
	}
	
	/**
     Get the properties of this MO.
     @return the OperatorProperty object for this MO.
	 */
	public OperatorProperty getOperatorProperty() {
		return op;
	}
	
	/**
     Find whether this operator is considered binary.
     @return true if this operator is binary, false otherwise.
	 */
	public boolean isBinary() {
		if (op != null)
			return op.binaryop;
		else
			return false;
	}
	
	
	
	/** Find the space allowed at this operator's left
     @return the operator's left space.
	 */
	public int getLSpace() {
		if (op != null)
			return op.lspace;
		else
			return 0;
	}
	
	
	public void setFontDepth(int d) {
		super.setFontDepth(d);
		// Integral signs, including the large forms chosen in size(), are drawn italic. This
		// requires data[0] to exist.
		switch (data[0].getChar()) {
			case '\u222b' :
			case '\u222c' :
			case '\u222d' :
			case '\u222e' :
			case '\ue22b' :
			case '\ue22c' :
			case '\ue22d' :
			case '\ue22e' :
				italic = true;
				break;
			default :
				break;
		}
	}
	
	
	
	
	/**
     If there is an element which has padding and the MO follows, margintweak
     allows one to paint the element background under the operator space of
     the MO (governed by OperatorProperty.lspace), so that no gap space at the
     front of the element is presented.  The tweak causes the background to be
     painted under this space.  This does not do anything to adjust the width
     accounting; it merely handles the painting of the background.<p>
     @param fl sets the value of this MO's marginTweak boolean to the value of fl.
	 */
	void setMarginTweak(boolean fl) {
		marginTweak = fl;
	}
	
	/**
     Sets the properties of this MO.
     @param op the OperatorProperty for this operator.
	 */
	public void setProperty(OperatorProperty op) {
		this.op = op;
	}
	
	
	public void layout() {
		left = 0;
		top = 0;
		width = 0;
		ascent = 0;
		descent = 0;
		size();
	}
	
	
	/*
     Stretches the operator vertically towards the given ascent and descent.
	 */
	
	
	public boolean stretchTo(int target_ascent, int target_descent) {
		int offset = 0;
		if (op.stretchy) {
			//character is horizontal stretchy
			if (isHorizontalStretchyChar())
				return false;
			String symmetry = getAttributeByKey((short) 8);
			if ("".equals(symmetry))
				symmetry = op.symmetric ? "true" : "false";
			// Without symmetry the operator is recentred on the targets' midpoint: target 20/8
			// gives offset 6 and 14/14. With symmetry the offset is 0.4 xheight, so xheight 10
			// turns 20/8 into 16/12.
			if ("false".equals(symmetry))
				offset = (target_ascent - target_descent) / 2;
			else {
				offset = (int) (0.4 * xheight);
			}
			target_ascent = target_ascent - offset;
			target_descent = target_descent + offset;
			// Both halves take the larger value, so the stretched glyph is balanced about the
			// shifted axis.
			if (target_ascent > target_descent)
				target_descent = target_ascent;
			else
				target_ascent = target_descent;
			double minsize = 0.0;
			double maxsize = 10000.00;
			String str_minsize = getAttributeAsString((short) 10);
			String mins = getAttributeByKey((short) 10);
			// The value from getAttributeByKey is parsed first. If the raw string is not a plain
			// number it carried units, so the result is scaled by xheight/height. Any parse
			// failure falls back to the dictionary minsize.
			try {
				minsize = Double.valueOf(mins).doubleValue();
				try {
					//check if attribute
					Double.valueOf(str_minsize.trim()).doubleValue();
					//otherwise it's a number
				} catch (Exception e) {
					minsize = minsize * xheight / height;
				}
			} catch (Exception e1) {
				minsize = op.minsize;
			}
			String str_maxsize = getAttributeAsString((short) 9);
			String maxs = getAttributeByKey((short) 9);
			// "infinity" maps to the same 10000 cap as the default.
			if (maxs.equals("infinity"))
				maxs = "10000";
			try {
				maxsize = Double.valueOf(maxs).doubleValue();
				try {
					Double.valueOf(str_maxsize.trim()).doubleValue();
				} catch (Exception e) {
					maxsize = maxsize * xheight / height;
				}
			} catch (Exception e2) {
				maxsize = op.maxsize;
			}
			// A target below minsize * height is split evenly: minsize 1.5 and height 20 give
			// 15/15.
			if ((target_ascent + target_descent < minsize * height)) {
				target_ascent = (int) (minsize * height / 2.0);
				target_descent = (int) (minsize * height - target_ascent);
			}
			if ((target_ascent + target_descent) > maxsize * height) {
				target_ascent = (int) (maxsize * height / 2.0);
				target_descent = (int) (maxsize * height - target_ascent);
			}
			int ystretchTol = 1 + getXHeight() / 5;
			// The offset is undone so the comparison is made against the glyph's own ascent and
			// descent. Within a tolerance of 1 + xheight/5 (3 for xheight 12) the glyph is left
			// alone, and a stretch overshoots the target by 6%.
			if (Math.abs(descent - target_descent + offset) > ystretchTol) {
				descent = (int) (1.06 * (target_descent - offset));
				stretched = true;
			}
			if ((Math.abs(ascent - target_ascent - offset)) > ystretchTol) {
				ascent = (int) (1.06 * (target_ascent + offset));
				stretched = true;
			}
			// stretched is set only here and is never cleared in this class, so isStretched stays
			// true after the first stretch.
			if (stretched) {
				switch (data[0].getChar()) {
					case '\u2191' :
						data[0] = new ExtendedChar('\ue191', -1);
						break;
					case '\u2193' :
						data[0] = new ExtendedChar('\ue193', -1);
						break;
					case '\u2195' :
						data[0] = new ExtendedChar('\ue195', -1);
						break;
				}
			}
			height = ascent + descent;
			return true;
		}
		return false;
	}
	
	
	public boolean widthTo(int target_width) {
		double factor = 1.0;
		if (!isHorizontalStretchyChar())
			return false;
		// The scale factor is clamped to 0.8..1.3: width 20 with target 30 gives 1.5, which is
		// clamped to 1.3, so ascent 10 becomes 13. Only growth beyond 1 + xheight/6 changes the
		// width.
		factor = (double) target_width / (double) this.width;
		if (factor > 1.30)
			factor = 1.30;
		if (factor < .8)
			factor = .80;
		int xstretchTol = 1 + getXHeight() / 6;
		if ((target_width - width) > xstretchTol) {
			width = target_width;
			switch (data[0].getChar()) {
				case '\u2190' :
					data[0] = new ExtendedChar('\ue190', -1);
					break;
				case '\u2192' :
					data[0] = new ExtendedChar('\ue192', -1);
					break;
				case '\u2194' :
					data[0] = new ExtendedChar('\ue194', -1);
					break;
				case '~' :
					data[0] = new ExtendedChar('\u02dc', -1);
					break;
				case '\u21c0' :
					data[0] = new ExtendedChar('\ue1c0', -1);
					break;
			}
			ascent = (int) (ascent * factor + 0.5);
			descent = (int) (descent * factor + 0.5);
			height = ascent + descent;
		} else
			op.stretchy = false;
		return true;
	}
	
	
	public void size() {
		ExtendedChar ec;
		String hstretchy;
		boolean isDisplaystyle = false;
		this.ascent = 0;
		// Starting descent at -999 lets the first glyph's descent win even when it is negative.
		this.descent = -999;
		height = 0;
		width = 0;
		fgcolor = resolveColor((short) 4); //Foreground color
		bgcolor = resolveColor((short) 17);
		hstretchy = getAttributeByKey((short) 21);
		if (hstretchy != null && "true".equals(hstretchy))
			isDisplaystyle = true;
		setData(); //just in case
		atomic = true;
		marginTweak = false; //just for safety
		// The dictionary lookup runs on every size(), so position changes and explicit attributes
		// are re-applied each time.
		dictLookUp(); //sets op (OperatorProperty)
		hstretchy = getAttributeByKey((short) 11);
		// Only "true" and "false" override the dictionary; any other value is ignored.
		if (hstretchy.length() > 0) {
			if ("true".equals(hstretchy))
				op.large = true;
			if ("false".equals(hstretchy))
				op.large = false;
		}
		// Empty data is replaced by a single zero-width space, so data[0] is always present below.
		try {
			ec = data[0];
		} catch (ArrayIndexOutOfBoundsException e) {
			ec = new ExtendedChar('\u200b', -1);
			data = new ExtendedChar[1];
			data[0] = ec;
		}
		//for compound op like + and -, do positional replacement.
		switch (ec.getChar()) {
			case '+' :
				ec = new ExtendedChar('+', 5);
				break;
			case '-' :
				ec = new ExtendedChar('\u2212', 5);
				break;
			case '=' :
				ec = new ExtendedChar('=', 5);
				break;
		}
		// special cases per the mathml doc.
		if (udata.equals("\u2146") || udata.equals("\u2145"))
			ddflag = true;
		// case invisible times
		if (udata.equals("\u2062")) {
			ec = new ExtendedChar('\u2062', -1);
			if (syntax_info != null) { // then it's been inserted, give empty-box image
				ec = new ExtendedChar('*', 0);
			} // else if previous is number and next is a number (or mscripts with numbers inside), return multiplication dot
			else if (
				parent.getNumChildren() > box_id + 1
					&& box_id - 1 >= 0
					&& isTrueNumber(parent.getChild(box_id - 1))) {
				if (isTrueNumber(parent.getChild(box_id + 1)))
					ec = new ExtendedChar('\u22c5', 6);
				else if (parent.getChild(box_id + 1) instanceof MScripts) {
					Box tmp = parent.getChild(box_id + 1);
					while (tmp.getNumChildren() > 0)
						tmp = tmp.getChild(0);
					if (isTrueNumber(tmp))
						ec = new ExtendedChar('\u22c5', 6);
				}
			}
		}
		// case invisible applyfunction
		if (udata.equals("\u2061")) {
			if (spaceRequiredAfterApplyFunc(parent, box_id))
				ec = new ExtendedChar('\u00A0', -1);
			else
				ec = new ExtendedChar('\u2061', -1);
		}
		// for characters that have large and small versions, select
		// based on hint of displaystyle
		if (isDisplaystyle && op.large) {
			switch (ec.getChar()) {
				case '\u2227' :
					ec = new ExtendedChar('\u22c0', 11);
					break;
				case '\u2228' :
					ec = new ExtendedChar('\u22c1', 13);
					break;
				case '\u2229' :
					ec = new ExtendedChar('\u22c2', 11);
					break;
				case '\u222a' :
					ec = new ExtendedChar('\u22c3', 11);
					break;
				case '\u220f' :
					ec = new ExtendedChar('\ue20f', 11);
					break;
				case '\u2210' :
					ec = new ExtendedChar('\ue210', 11);
					break;
				case '\u2211' :
					ec = new ExtendedChar('\ue211', 11);
					break;
				case '\u222b' :
					ec = new ExtendedChar('\ue22b', 11);
					break;
				case '\u222c' :
					ec = new ExtendedChar('\ue22c', 11);
					break;
				case '\u222d' :
					ec = new ExtendedChar('\ue22d', 11);
					break;
				case '\u222e' :
					ec = new ExtendedChar('\ue22e', 11);
					break;
				case '\u2295' :
					ec = new ExtendedChar('\u2a01', 11);
					break;
				case '\u2297' :
					ec = new ExtendedChar('\u2a02', 11);
					break;
				case '\u2299' :
					ec = new ExtendedChar('\u2a00', 13);
					break;
			}
		} // opposite choosing, special case of smaller font with displaystyle=false
		else if (!isDisplaystyle || !op.large) {
			switch (ec.getChar()) {
				case '\u2a01' :
					ec = new ExtendedChar('\u2295', 5);
					break;
				case '\u2a02' :
					ec = new ExtendedChar('\u2297', 5);
					break;
				case '\u2a00' :
					ec = new ExtendedChar('\u2299', 13);
					break;
				case '\ue20f' :
					ec = new ExtendedChar('\u220f', 5);
					break;
				case '\ue210' :
					ec = new ExtendedChar('\u2210', 24);
					break;
				case '\ue211' :
					ec = new ExtendedChar('\u2211', 5);
					break;
				case '\ue22b' :
					ec = new ExtendedChar('\u222b', 5);
					break;
				case '\ue22c' :
					ec = new ExtendedChar('\u222c', 5);
					break;
				case '\ue22d' :
					ec = new ExtendedChar('\u222d', 5);
					break;
				case '\ue22e' :
					ec = new ExtendedChar('\u222e', 5);
					break;
				case '\u22c0' :
					ec = new ExtendedChar('\u2227', 5);
					break;
				case '\u22c1' :
					ec = new ExtendedChar('\u2228', 25);
					break;
				case '\u22c2' :
					ec = new ExtendedChar('\u2229', 4);
					break;
				case '\u22c3' :
					ec = new ExtendedChar('\u222a', 4);
					break;
			}
		}
		data[0] = ec;
		char tc = data[0].getChar();
		// These integrals take their prefix entry from the final glyph, whatever form dictLookUp
		// chose.
		switch (tc) { // these prefix ops are defined, but have no " " after
			case '\u222c' :
			case '\u222d' :
			case '\ue22c' :
			case '\ue22d' :
				op = OperatorDictionary.lookUp("_pre_" + String.valueOf(tc));
				break;
		}
		//now modify the op-dict entry with explicit attributes
		hstretchy = getAttributeByKey((short) 12);
		if (hstretchy.length() > 0) {
			if ("true".equals(hstretchy))
				op.movescripts = true;
			if ("false".equals(hstretchy))
				op.movescripts = false;
		}
		hstretchy = getAttributeByKey((short) 28);
		if (hstretchy.length() > 0) {
			if ("true".equals(hstretchy))
				op.accent = true;
			if ("false".equals(hstretchy))
				op.accent = false;
		}
		hstretchy = getAttributeByKey((short) 7);
		if (hstretchy.length() > 0) {
			if ("true".equals(hstretchy))
				op.stretchy = true;
			if ("false".equals(hstretchy))
				op.stretchy = false;
		}
		//Only the truly stretchy characters keep the stretchy flag
		switch (ec.getChar()) {
			case '\u2190' :
			case '\u2191' :
			case '\u2192' :
			case '\u2193' :
			case '\u2194' :
			case '\u2195' :
			case '\u23b4' :
			case '\u23b5' :
			case '\u00af' :
			case '\ufe38' :
			case '\ufe37' :
			case '(' :
			case '[' :
			case '{' :
			case '}' :
			case ']' :
			case ')' :
			case '|' :
			case '\u2016' :
			case '\u2308' :
			case '\u2309' :
			case '\u230a' :
			case '\u230b' :
			case '\u2329' :
			case '\u232a' :
			case '\u2713' :
			case '^' :
			case '\u02dc' :
			case '~' :
			case '\u21c0' :
			case '\ue190' :
			case '\ue191' :
			case '\ue192' :
			case '\ue193' :
			case '\ue194' :
			case '\ue195' :
			case '\ue1c0' :
				break;
			default :
				op.stretchy = false;
				break;
		}
		// special case
		if (ddflag && getExplicitAttribute((short) 83) == null) {
			setAttributeByKey((short) 83, "italic");
			cancelItalics = true; // keep track of what is going on
		}
		String mathsize;
		mathsize = getDeprecatedAttributePair((short) 0, (short) 82);
		//first translate the deprecated values
		if ("small".equals(mathsize))
			mathsize = "80%";
		else if ("normal".equals(mathsize))
			mathsize = "100%";
		else if ("big".equals(mathsize))
			mathsize = "125%";
		if (!"".equals(mathsize)) {
			try {
				setRawFont(
					Integer.parseInt(
						processUnits(mathsize, (short) 2, (short) 0, true)));
			} catch (NumberFormatException nfe) {
				//if this fails nothing changes!
			}
		} else setFontDepth(depth);
		hstretchy = getAttributeByKey((short) 5);
		if (hstretchy.length() > 0) {
			// An explicit lspace is a multiple of the M width: M width 12 and "0.5" give 6. A
			// non-numeric value throws NumberFormatException out of size(). The dictionary value
			// is in tenths of the M width: 3 * 12 / 10 = 3.
			op.lspace =
				(int) (FontBroker.getMWidth(fm)
					* Double.valueOf(hstretchy).doubleValue());
		} else
			op.lspace = (op.lspace * FontBroker.getMWidth(fm)) / 10; // default
		hstretchy = getAttributeByKey((short) 6);
		if (hstretchy.length() > 0)
			op.rspace =
				(int) (FontBroker.getMWidth(fm)
					* Double.valueOf(hstretchy).doubleValue());
		else
			op.rspace = (op.rspace * FontBroker.getMWidth(fm)) / 10;
		// Spacing is halved for any depth above 0.
		if (depth > 0) {
			op.lspace = op.lspace / 2;
			op.rspace = op.rspace / 2;
		}
		//set the fonts
		for (int i = 0; i < data.length; i++)
			data[i].setFont(fn, font_prec, useNewFontSystem);
		for (int i = 0; i < data.length; i++) {
			ec = data[i];
			// keep track of largest ascent and descent, for setting the
			// value for our ascent and descent
			int ec_ascent = ec.getAscent();
			int ec_descent = ec.getDescent();
			if (ec_ascent > this.ascent)
				this.ascent = ec_ascent;
			if (ec_descent > this.descent)
				this.descent = ec_descent;
			this.width += charWidth(i);
		}
		// reset if we changed this for ddstyle
		if (ddflag && cancelItalics) {
			removeAttributeByKey((short) 83);
			cancelItalics = false;
		}
		// add in lspace and rspace
		width += op.lspace + op.rspace;
		this.height = this.ascent + this.descent;
		// a special case here
		// give underbrace a minimum height, no matter
		// how high the content is
		if (data.length == 1
			&& data[0].getChar() == '\ufe37'
			&& this.height < 3) {
			this.ascent = 3;
			this.height = 3;
		}
	}
	
	private boolean isTrueNumber(Box mnb) {
		// A true number has kind 2 and at least one digit, with only digits, '.' or ',' in it:
		// "1,5" passes, but "." and "" do not.
		if (mnb.kind == 2 && mnb.udata != null) {
			boolean foundNumber = false;
			for (int i = 0; i < mnb.udata.length(); i++) {
				char curch = mnb.udata.charAt(i);
				if (curch != '.' && curch != ',') { // ok
					if ('0' <= curch && curch <= '9')
						foundNumber = true;
					else
						return false;
				}
			}
			if (foundNumber)
				return true;
		}
		return false;
	}
	
	
	public void paint(Graphics g, int x, int y) {
		// With marginTweak the background starts after lspace. Directly under an MRow or the root
		// it spans the parent's full height.
		if (!marginTweak)
			paintBackground(g, x, y);
		else {
			// this implements the margintweak, just do the background
			// on the lspace piece.
			int ntop = y + this.top + my_view.offsety;
			int nheight = height;
			if (this.getParent() instanceof MRow
				|| this.getParent() == my_view.root) {
				ntop = y + my_view.offsety;
				nheight = this.getParent().height;
			}
			rvPaint(
				g,
				x + left + my_view.offsetx + op.lspace,
				ntop,
				width - op.lspace,
				nheight);
		}
		int virtual_x = x + left + my_view.offsetx + op.lspace;
		int total_width = 0;
		ExtendedChar ec = data[0];
		//This mo needs to be stretched out
		if (data.length == 1 && op.stretchy == true) {
			total_width = width - op.lspace - op.rspace;
			if ((ec.getChar() != '\u2190')
				&& (ec.getChar() != '\u2192')
				&& (ec.getChar() != '\u2194')
				&& (ec.getChar() != '\u2191')
				&& (ec.getChar() != '\u2193')
				&& (ec.getChar() != '\u2195')
				&& (ec.getChar() != '~')
				&& (ec.getChar() != '\u21c0')) { //leave out arrows and tilde
				if ((ec.getChar() != '\ue190')
					&& (ec.getChar() != '\ue192')
					&& (ec.getChar() != '\ue194')
					&& (ec.getChar() != '\ue1c0')) {
					if ((ec.getAscent() != ascent)
						|| (ec.getDescent() != descent)
						|| (ec.getWidth() != total_width)) {
						// A glyph with a font block is replaced by a new one, so data[0] is left
						// untouched. A glyph with block -1 is resized in place.
						if (ec.getFontBlock() != -1)
							ec = new ExtendedChar(ec.getChar(), -1);
						ec.setFont(fn, font_prec);
						ec.setHeight(height);
						ec.setAscent(ascent);
						ec.setWidth(total_width);
					}
				} else if (ec.getWidth() != total_width) {
					ec.setFont(fn, font_prec);
					ec.setWidth(total_width);
				}
			}
		}
		//draw overflow
		int max_x_coord = my_view.getDisplayWidth();
		// Overflow is marked with a 3-pixel red bar at the display's right edge.
		if (virtual_x + ec.getWidth() > max_x_coord && my_view.overflowMarkers) {
			g.setColor(Color.red);
			g.fillRect(
				max_x_coord - 2,
				y + this.top + my_view.offsety + 1,
				3,
				this.height + 2);
		}
		// The left-side bearing shifts only the first glyph, and the later glyphs follow it.
		int lsbDelta = BoxUtilities.getLSB(data, 0);
		// Reverse video swaps foreground and background.
		if (reverse_video) {
			CharRender.paint(
				g,
				ec,
				virtual_x + lsbDelta,
				y + this.top + my_view.offsety + this.ascent,
				bgcolor,
				fgcolor,
				my_view.getHandler().getComponent());
		} else {
			CharRender.paint(
				g,
				ec,
				virtual_x + lsbDelta,
				y + this.top + my_view.offsety + this.ascent,
				fgcolor,
				bgcolor,
				my_view.getHandler().getComponent());
		}
		virtual_x += BoxUtilities.getAdvance(data, 0) + lsbDelta;
		for (int i = 1; i < data.length; i++) {
			ec = data[i];
			// start with an overflow check, but only at the beginning of
			// the glyph
			if (virtual_x + ec.getWidth() > max_x_coord
				&& my_view.overflowMarkers) { // draw marker
				g.setColor(Color.red);
				g.fillRect(
					max_x_coord - 2,
					y + this.top + my_view.offsety + 1,
					3,
					this.height + 2);
			}
			if (reverse_video)
				CharRender.paint(
					g,
					ec,
					virtual_x,
					y + this.top + my_view.offsety + this.ascent,
					bgcolor,
					fgcolor,
					my_view.getHandler().getComponent());
			else
				CharRender.paint(
					g,
					ec,
					virtual_x,
					y + this.top + my_view.offsety + this.ascent,
					fgcolor,
					bgcolor,
					my_view.getHandler().getComponent());
			virtual_x += BoxUtilities.getAdvance(data, i);
		}
		absleft = x + left;
		abstop = y + top;
	}
	
	public void printSelected(	String indent,
		OutputHandler out,
		boolean pre,
		boolean post,
		String pi,
		boolean detailed, int sellen) {
		// Pre output is written only for a selected operator.
		if ((!pre) || reverse_video) {
			if (detailed && cpeer != null)
				cpeer.printSelected(indent, out, pre, post, pi, detailed,sellen);
			else
				out.println(indent + makeHead(false, pi) + unicodeData(sellen) + makeTail(pi));
		}
	}
	public boolean isStretched() {
		return this.stretched;
	}
	
	//characters that stretch horizontally
	private boolean isHorizontalStretchyChar() {
		if (udata.length() == 1) {
			char a_char = udata.charAt(0);
			if ((a_char == '\ue190')
				|| (a_char == '\ue192')
				|| (a_char == '\ue194')
				|| (a_char == '\u2190')
				|| (a_char == '\u2192')
				|| (a_char == '\u2194')
				|| (a_char == '\u21c0')
				|| (a_char == '\u00af')
				|| (a_char == '\u0332')
				|| (a_char == '\ufe38')
				|| (a_char == '\ufe37')
				|| (a_char == '\u23b4')
				|| (a_char == '\u23b5')
				|| (a_char == '^')
				|| (a_char == '\u2713')
				|| (a_char == '\u02dc')
				|| (a_char == '~')
				|| (a_char == '\ue1c0'))
				return true;
		}
		return false;
	}
	
	private boolean spaceRequiredAfterApplyFunc(Box par, int id) {
		if (par.getNumChildren() == (box_id + 1))
			return false; // no, because there is nothing after it
		Box tmp = par.getChild(box_id + 1);
		// negate bounding embellishments until we reach MO or another construct
		if (tmp.isEmbellishedOp())
			tmp = BoxUtilities.getCoreOperator(tmp);
		else
			while (tmp instanceof MRow)
				tmp = tmp.getChild(0);
		if (tmp.udata.equals("("))
			return false;
		return true;
	}
}
