/*
 * Converts presentation boxes such as rows, tokens, fractions, scripts and tables into a tree of
 * ContentBox nodes by pattern rules. getRuleMatch runs the is* predicates in a fixed priority
 * order and returns a numeric rule ID. applyRule sends that ID to the matching process* builder,
 * which appends content boxes under the given parent and hands sub-expressions to
 * P2CConverter.processExpression. The predicates only read structure, MathMLDictionary keywords
 * and content hints from P2CConverter; the builders create the content boxes and often link
 * presentation and content boxes both ways through the cpeer and ppeer fields. Small wrappers such
 * as processBVar, processCondition, processLowLimit, processUpLimit and processRootDegree each put
 * one converted sub-expression inside a typed container, and the sum, limit, integral, derivative,
 * set and logic builders share them.
 */
package welmefen.parser.mathml;

import java.util.Enumeration;

import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSqrt;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MText;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;
import welmefen.schema.Normalizer;

/**
 * Every member is static, so the class keeps no per-instance state. The rule table is encoded in
 * the branch order of getRuleMatch and the case list of applyRule, and the two must agree on every
 * ID.
 */
public class PrimaryRuleSet extends P2CRuleSet
{
	/**
	 * Returns the first rule whose predicate fits, so the order of the tests is the priority: for
	 * a row, fenced forms such as abs-like and interval come before sums, integrals and lists, and
	 * generic operator rows come last. Rows and numbers are recognised by exact class name, so a
	 * subclass of MRow or MN skips those branches and reaches the instanceof tests below. The
	 * result is -1 when nothing fits, including an operator row that passes isOperator but none of
	 * its inner tests. Predicates that read content hints or call convertError can throw
	 * P2CConverterException.
	 */
	public static int getRuleMatch(Box box) throws P2CConverterException
	{
		short ruleID=-1;
		if (box.getClass().getName().equals("welmefen.schema.MRow")) {
			// isQuotient is only tried inside the abs-like branch: floor fences around a single
			// fraction give rule 34, and any other matched fence pair gives rule 1.
			if (isAbslike(box))
				if (isQuotient(box))
					ruleID=34;
				else
					ruleID=1;
			else if (isInterval(box))
				ruleID=28;
			else if (isPiecewise(box))
				ruleID=27;
			else if (isLambdaConstruct(box))
				ruleID=29;
			else if (isSumProduct(box))
				ruleID=12;
			else if (isIntegral(box))
				ruleID=14;
			else if (isDerivative(box))
				ruleID=19;
			else if (isLimit(box))
				ruleID=13;
			else if (isLogicConstruct(box))
				ruleID=21;
			else if (isList(box))
				ruleID=22;
			else if (isSet(box))
				ruleID=23;
			else if (isMeanOrMoment(box)) {
				// The angle-bracket shape serves two rules; the mean-moment-rule hint decides, and
				// any value other than mean selects the moment rule 30.
				if(P2CConverter.getContentHint("mean-moment-rule",box).equals("mean"))
					ruleID=24;
				else
					ruleID=30;
			}
			else if (isVector(box))
				ruleID=16;
			else if (isMatrix(box))
				ruleID=17;
			else if (isFactorOf(box))
				ruleID=31;
                        else if (isMixedNumberSymbol(box)) {
                                ruleID = 36;
                        }
                        else if (isRepeatingDecimal(box))
                                ruleID = 37;
			else if (isOperator (box)) {
				// Inside an operator row the special forms are tested first. Four different prefix
				// shapes all map to rule 8, processFunction, which branches again on the head
				// keyword.
				if (isComplexPolar(box))
					ruleID=6;
				else if (isComplexCartesian(box))
					ruleID=35;
				else if (isTrigPower(box))
					ruleID=26;
				else if (isPreMinus(box))
					ruleID=8;
				else if (isPreTilde(box))
					ruleID=8;
				else if (isLog(box))
					ruleID=8;
				else if (isPrefixFunction(box))
					ruleID=8;
				else if (isRepeatingInfixOp(box))
					ruleID=10;
				else if (isBinaryOrMixedInfixOp(box))
					ruleID=9;
				else if (isUnaryPostfixOp(box))
					ruleID=11;
			}
		}
		else if ((box instanceof MI) && MathMLDictionary.getFunctionKeyword
				(box.getAData())!=-1)
			ruleID=25;
		else if (box instanceof MI)
			ruleID=2;
		else if (box instanceof MO)
			ruleID=25;
		else if (box.getClass().getName().equals("welmefen.schema.MN"))
			ruleID=3;
		else if (box instanceof MFrac) {
			// A fraction is tested for Leibniz derivative notation before it falls back to plain
			// division.
			if (isDerivative(box))
				ruleID=19;
			else
				ruleID=4;
		}
		else if ((box instanceof MSqrt) || (box instanceof MRoot))
			ruleID=5;
		else if (isHatted(box))
			ruleID=20;
		else if ((box instanceof MSup) && isTrigPower(box))
			ruleID=26;
		else if ((box instanceof MSub) && isMomentAbout(box))
			ruleID=30;
		else if ((box instanceof MSub) && isSelector(box))
			ruleID=32;
		else if (isTranspose (box))
			ruleID=18;
		else if (isExponential(box))
			ruleID=33;
		else if (isPower(box))
			ruleID=7;
		else if (isVector(box))
			ruleID=16;
		else if (isList(box))
			ruleID=22;
		else if (isMatrix(box))
			ruleID=17;
		return ruleID;
	}

	/**
	 * Maps a rule ID from getRuleMatch to its builder; ppeer is the presentation box and cpeer the
	 * content parent that receives the result. IDs without a case, such as -1 or 15, leave cpeer
	 * untouched.
	 */
	public static void applyRule(int ruleID, Box ppeer, ContentBox cpeer)
			throws P2CConverterException
	{
		switch (ruleID) {
		case 1:
			processAbslike(ppeer, cpeer);
			break;
		case 2:
			processIdentifier(ppeer, cpeer);
			break;
		case 3:
			processNumber(ppeer, cpeer);
			break;
		case 4:
			processFraction(ppeer, cpeer);
			break;
		case 5:
			processRoot(ppeer, cpeer);
			break;
		case 6:
			processComplexPolar(ppeer, cpeer);
			break;
		case 7:
			processPower(ppeer, cpeer);
			break;
		case 8:
			processFunction(ppeer, cpeer);
			break;
		case 9:
			processBinaryOrMixedInfixOp(ppeer, cpeer);
			break;
		case 10:
			processRepeatingInfixOp(ppeer, cpeer);
			break;
		case 11:
			processUnaryPostfixOp(ppeer, cpeer);
			break;
		case 12:
			processSumProduct(ppeer, cpeer);
			break;
		case 13:
			processLimit(ppeer, cpeer);
			break;
		case 14:
			processIntegral(ppeer, cpeer);
			break;
		case 16:
			processVector(ppeer, cpeer);
			break;
		case 17:
			processMatrix(ppeer, cpeer);
			break;
		case 18:
			processTranspose(ppeer, cpeer);
			break;
		case 19:
			processDerivative(ppeer, cpeer);
			break;
		case 20:
			processHatted(ppeer, cpeer);
			break;
		case 21:
			processLogicConstruct(ppeer, cpeer);
			break;
		case 22:
			processList(ppeer, cpeer);
			break;
		case 23:
			processSet(ppeer, cpeer);
			break;
		case 24:
			processMeanStruct(ppeer, cpeer);
			break;
		case 25:
			processOperator(ppeer, cpeer);
			break;
		case 26:
			processTrigPower(ppeer, cpeer);
			break;
		case 27:
			processPiecewise(ppeer, cpeer);
			break;
		case 28:
			processInterval(ppeer, cpeer);
			break;
		case 29:
			processLambda(ppeer,cpeer);
			break;
		case 30:
			processMomentAbout(ppeer,cpeer);
			break;
		case 31:
			processFactorOf(ppeer,cpeer);
			break;
		case 32:
			processSelector(ppeer,cpeer);
			break;
		case 33:
			processExponential(ppeer,cpeer);
			break;
		case 34:
			processQuotient(ppeer,cpeer);
			break;
		case 35:
			processComplexCartesian(ppeer,cpeer);
			break;
                case 36:
                        processMixedNumber(ppeer,cpeer);
                        break;
                case 37:
                        processRepeatingDecimal(ppeer,cpeer);
                        break;
		}
	}

	/**
	 * Returns the dictionary keyword of the operator that makes the box a binary or mixed infix
	 * expression, or -1. A bare MO qualifies only with operator type 2. In a row the leftmost MO
	 * child decides alone: type 2 or 3 yields its keyword, while any other MO type (0, 1 or 4)
	 * yields -1 at once without looking further. Non-MO children report -1 from getOperatorType
	 * and are passed over, so a row without any MO child gives -1.
	 */
	private static int getBinaryOrInfixOp(Box ppeermrow)
	{
		short type=-1;
		Box box;
		int t;
		if (ppeermrow instanceof MO && getOperatorType(ppeermrow)==2) {
			type=MathMLDictionary.getAnyKeyword(ppeermrow.getUData());
			return type;
		}
		else if (ppeermrow.getNumChildren()>1) {
			// the first operator found decides
			for (int i=0;i<ppeermrow.getNumChildren();i++) {
				box=ppeermrow.getChild(i);
				t=getOperatorType(box);
				// getOperatorType gives 0, not -1, for an MO missing from its lists, so an unknown
				// operator still stops the scan here.
				if (t!=-1)
					if (t==2 || t == 3) {
						if (type==-1)
							type=MathMLDictionary.getAnyKeyword(box.getUData());
						return type;
					}
					else
						return -1;
			}
		}
		return type;
	}

	/**
	 * Returns the shared keyword when every MO child of the row is a type-3 operator with one and
	 * the same keyword, else -1. Example: [a, op, b, op, c] with both ops type 3 and equal
	 * keywords returns that keyword; if the second op had another keyword, repeat turns false and
	 * -1 comes back. A row without MO children keeps type at -1.
	 */
	private static int getRepeatingInfixOp(Box ppeermrow)
	{
		short type=-1,t=-1;
		Box box;
		int tp;
		boolean repeat=true;
		if (ppeermrow instanceof MO && getOperatorType(ppeermrow)==3) {
			type=MathMLDictionary.getAnyKeyword(ppeermrow.getUData());
		} else if (ppeermrow.getNumChildren()>1) {
			// e.g. 2 + 3 + x
			for (int i=0;i<ppeermrow.getNumChildren();i++) {
				box=ppeermrow.getChild(i); 
				tp=getOperatorType(box);
				if (tp!=-1)
					if (tp == 3) {
						// t keeps the previous operator's keyword so that a change of keyword
						// after the first operator can be seen.
						t=type;
						type=MathMLDictionary.getAnyKeyword(box.getUData());
						if (type != t && t != -1)
							repeat=false;
					}
					else {
						// Any operator of another kind disqualifies the whole row, so the scan
						// stops here.
						repeat=false;
						break;
					}
			}
		}
		if (repeat)
			return type;
		return -1;
	}

	/**
	 * Looks up the dictionary keyword of an MO or MI token; every other box kind, and a token
	 * whose UData is null, gives -1.
	 */
	private static short getFunction(Box box) 
	{
		if (!(box instanceof MO) && !(box instanceof MI))
			return -1;
        if (box.getUData()!=null) {
            return MathMLDictionary.getAnyKeyword(box.getUData());
        }
		return -1;
	}

	
	/**
	 * Classifies an operator token by its dictionary keyword into the groups the predicates rely
	 * on: 3 for operators that may repeat in a chain, 2 for binary infix, 4 for postfix and 1 for
	 * one further listed group. An MO whose keyword is in none of the lists gets 0, which callers
	 * still count as an operator because it is not -1, and every non-MO box gets -1.
	 */
	public static int getOperatorType(Box box)
	{
		int ptype=0;
		if (box instanceof MO) {
			switch (MathMLDictionary.getAnyKeyword(box.getUData())) {
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 110:
			case 111:
			case 122:
			case 123:
			case 163:
			case 164:
			case 165:
			case 167:
			case 168:
			case 191:
			case 302:
			case 326:
			case 339:
			    ptype=3;
			    break;
			case 106:
			case 107:
			case 108:
			case 109:
			case 112:
			case 118:
			case 119:
			case 121:
			case 162:
			case 166:
			case 198:
			case 199:
			case 266:
			case 267:
			case 277:
			case 278:
			case 279:
			case 301:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
			case 320:
			case 321:
			case 322:
			case 323:
			case 324:
			case 325:
			case 327:
			case 328:
			case 330:
			case 331:
			case 332:
			case 349:
				ptype=2;
				break;
			case 116:
			case 345:
				ptype=4;
				break;
			case 124:
			case 125:
			case 126:
			case 128:
			case 137:
			case 138:
			case 139:
			case 140:
			case 141:
			case 142:
			case 143:
			case 144:
			case 145:
			case 146:
			case 147:
			case 148:
			case 149:
			case 150:
			case 151:
			case 161:
			case 273:
			case 275:
			case 276:
			case 290:
			case 291:
			case 292:
			case 293:
			case 294:
			case 295:
			case 296:
			case 297:
			case 298:
			case 346:
			case 347:
			case 348:
				ptype=1;
				break;
			}
		}
		else
			ptype=-1;
		return ptype;
	}

	/**
	 * Detects a function name raised to a power, either as the MSup itself or as the first child
	 * of a row. A row whose second child is an MO is refused before the scripts are inspected. The
	 * script box must be an MSubsup that is not an MSub, and its leftmost terminal must carry one
	 * of the listed keywords, the same set that processTrigPower swaps on a negative power.
	 */
	public static boolean isTrigPower(Box ppeer)
	{
		Box next;
		Box box=ppeer.getChild(0);
		if (ppeer instanceof MSup)
			box=ppeer;
		next=ppeer.getChild(1);
		if (ppeer instanceof MRow && next instanceof MO) {
			return false;
		}
		if (box instanceof MSubsup && !(box instanceof MSub)) {
			Box child = P2CRuleSet.findLeftMostTerminal(box);
			if (child instanceof MI || child instanceof MO)
				switch (MathMLDictionary.getAnyKeyword(child.getUData())) {
				case 137:
				case 138:
				case 139:
				case 140:
				case 141:
				case 142:
				case 143:
				case 144:
				case 145:
				case 146:
				case 147:
				case 148:
				case 149:
				case 150:
				case 151:
				case 290:
				case 291:
				case 292:
				case 293:
				case 294:
				case 295:
				case 296:
				case 297:
				case 298:
					return true;
				default:
				}
		}
		return false;
	}

	/**
	 * Matches the row [number, '+', product] where the product, possibly wrapped in a one-child
	 * row, is exactly a number and a token accepted by isImaginaryI joined by invisible times, in
	 * either order. Example: [3, +, [2, invisible times, imaginary unit]] matches; [3, +,
	 * [imaginary unit]] does not, because the product needs three children.
	 */
	public static boolean isComplexCartesian(Box ppeer)
	{
		Box box, child0, child1, child2;
		if (ppeer instanceof MRow && ppeer.getNumChildren()==3) {
			child0=ppeer.getChild(0);
			child1=ppeer.getChild(1);
			child2=ppeer.getChild(2);
			if (child0 instanceof MN && child1.getUData().equals("+") && child2 instanceof MRow) {
				box=ppeer.getChild(2);
				if (box instanceof MRow && box.getNumChildren()==1)
					box=box.getChild(0);
				if (box instanceof MRow && box.getNumChildren()==3) {
					if (isInvisibleTimes(box.getChild(1))) {
						if ((box.getChild(0) instanceof MN) && isImaginaryI(box.getChild(2)))
							return true;
						else if ((box.getChild(2) instanceof MN) && isImaginaryI(box.getChild(0)))
							return true;
					}
				}
			}
		}
		return false;
    }

	/**
	 * Matches [number, invisible times, MSup] where the MSup base, unwrapped from a one-child row,
	 * passes isExponentialE and its exponent, read from child index 2, is a number times the
	 * imaginary-unit token in either order. processComplexPolar relies on exactly these positions
	 * when it extracts the two parts.
	 */
	public static boolean isComplexPolar(Box ppeer)
	{
		Box box, child0, child1, child2;

		// x e^iy
		if (ppeer instanceof MRow && ppeer.getNumChildren()==3) {
			child0=ppeer.getChild(0);
			child1=ppeer.getChild(1);
			child2=ppeer.getChild(2);

			if (child0 instanceof MN && isInvisibleTimes(child1) && (child2 instanceof MSup)) {
				box=child2.getChild(0);
				if (box instanceof MRow && box.getNumChildren()==1)
					box=box.getChild(0);
				if (isExponentialE(box)) {
					box=child2.getChild(2);
					if (box instanceof MRow && box.getNumChildren()==3) {
						if (isInvisibleTimes(box.getChild(1))) {
							if ((box.getChild(0) instanceof MN) && isImaginaryI(box.getChild(2)))
								return true;
							else if ((box.getChild(2) instanceof MN) && isImaginaryI(box.getChild(0)))
								return true;
						}
					}
				}
			}
		}
		return false;
    }


	/**
	 * Accepts a three-child row whose outer children form a matching fence pair: two vertical bars
	 * of either tested kind, a ceiling pair or a floor pair. A middle child that is a table,
	 * directly or inside a one-child row, is refused here, which leaves bar-fenced tables for the
	 * matrix test later in getRuleMatch.
	 */
	public static boolean isAbslike(Box ppeermrow)
	{
		Box child0;
		Box child1;
		Box child2;
		if (ppeermrow instanceof MRow && ppeermrow.getNumChildren()==3) {
			child1=ppeermrow.getChild(1);
			if (child1 instanceof MRow && child1.getNumChildren()==1)
				child1=child1.getChild(0);
			if (child1 instanceof MTable)
				return false;
			child0=ppeermrow.getChild(0);
			child2=ppeermrow.getChild(2);
			if ((child0 instanceof MO) && (child2 instanceof MO) && (
			    ((child0.getUData().equals(String.valueOf('|')) && 
			       child2.getUData().equals(String.valueOf('|'))) ||
			     (child0.getUData().equals(String.valueOf('\u2223')) && 
			       child2.getUData().equals(String.valueOf('\u2223'))) ||		       
			     (child0.getUData().equals(String.valueOf((char)0x2308)) && 
			      child2.getUData().equals(String.valueOf((char)0x2309)))  ||//ceil
			     (child0.getUData().equals(String.valueOf((char)0x230a))  && 
			      child2.getUData().equals(String.valueOf((char)0x230b))))))//floor
			    {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the rightmost terminal is inspected, so a box counts as postfix when it ends in a
	 * type-4 operator, whatever precedes it.
	 */
	private static short getUnaryPostfixOp(Box ppeermrow)
	{
		short ptype=-1;
		Box box=P2CRuleSet.findRightMostTerminal(ppeermrow);
		if (getOperatorType(box)==4)
			ptype=MathMLDictionary.getAnyKeyword(box.getUData());
		return ptype;
	}

	/**
	 * True when a row starts with an MO holding either tested minus character; getRuleMatch sends
	 * such rows to processFunction.
	 */
	private static boolean isPreMinus(Box ppeermrow)
	{
		if (ppeermrow instanceof MRow) {
			Box child=ppeermrow.getChild(0);
			if (child!=null && 
			((child instanceof MO) && (child.getUData().equals("-") || child.getUData().equals(String.valueOf('\u2212')))))
				return true;
		}
		return false;
    }

	/**
	 * Same test as isPreMinus for the two tilde characters listed.
	 */
	private static boolean isPreTilde(Box ppeermrow)
	{
		if (ppeermrow instanceof MRow) {
			Box child=ppeermrow.getChild(0);
			if (child!=null && ((child instanceof MO) && 
				    (child.getUData().equals("~") || child.getUData().equals(String.valueOf('\u223c')))))
				return true;
		}
		return false;		
    }

	private static boolean isBinaryOrMixedInfixOp(Box ppeertree)
	{
		return (getBinaryOrInfixOp(ppeertree)!=-1);
    }

	/**
	 * Any MOver with at least two children counts; processHatted then uses the accent character to
	 * choose the meaning.
	 */
	private static boolean isHatted(Box ppeertree)
	{
		boolean is=false;
		if ((ppeertree instanceof MOver) && ppeertree.getNumChildren()>1)
			is=true;
		return is;
	}

	/**
	 * Only the first child is inspected: it must be an MUnder whose leftmost terminal has keyword
	 * 136, the head that processLimit emits.
	 */
	private static boolean isLimit(Box ppeertree)
	{
		boolean is=false;
		Box box;
		box=ppeertree.getChild(0);
		if (box!=null && (box instanceof MUnder)) {
			box=P2CRuleSet.findLeftMostTerminal(box);
			if (MathMLDictionary.getAnyKeyword(box.getUData())==136)
				is=true;
		}
		return is;
	}

	/**
	 * The row must start with an MO keyed 196, 197 or 329; processLogicConstruct treats 329 as a
	 * negated form of 197.
	 */
	public static boolean isLogicConstruct(Box ppeermrow)
	{
		int code;
		boolean is=false;
		Box box=ppeermrow.getChild(0);
		if (box!=null && (box instanceof MO)) {
			code=MathMLDictionary.getAnyKeyword(box.getUData());
			if (code==197 || code==196 || code==329)
				is=true;
		}
		return is;
	}

	/**
	 * Keyword 129 on the first child, or on the leftmost terminal of a scripted first child,
	 * qualifies; processFunction gives a subscripted head with this keyword a base through
	 * processLogBase.
	 */
	public static boolean isLog(Box ppeermrow)
	{
		short type=-1;
		Box box=ppeermrow.getChild(0);
		if (box instanceof MO)
			type=MathMLDictionary.getAnyKeyword(box.getUData());
		else if (box instanceof MSubsup)
			type=MathMLDictionary.getAnyKeyword(P2CRuleSet.findLeftMostTerminal(box).getUData());
		if (type==129)
			return true;
		return false;
	}

	/**
	 * Iterates the children field and stops at the first child that is an embellished operator
	 * whose leftmost terminal is an MO with a dictionary keyword.
	 */
	public static boolean isOperator(Box ppeertree)
	{
		boolean is=false;
		Enumeration e = ppeertree.children.elements();
		Box box;
                while (e.hasMoreElements() && !is) {
                        box = (Box)e.nextElement();
			if (box.isEmbellishedOp()) {
			    box=P2CRuleSet.findLeftMostTerminal(box);
			    if (box instanceof MO)
				is=(MathMLDictionary.getAnyKeyword(box.getUData())!=-1);
			}
		}
		return is;
	}

	/**
	 * Requires an MSup whose rightmost terminal has keyword 160 and whose base passes isVector or
	 * isMatrix; those can read content hints or report a row-size error, hence the checked
	 * exception.
	 */
	public static boolean isTranspose(Box ppeermtree) throws P2CConverterException
	{
		boolean is=false;
		if (ppeermtree instanceof MSup && MathMLDictionary.getAnyKeyword(P2CRuleSet.findRightMostTerminal(ppeermtree).getUData()) == 160) {
			boolean ptype, ptyper;
			Box box=ppeermtree.getChild(0);
			ptype=isVector(box);
			ptyper=isMatrix(box);
			if (ptype || ptyper)
			    is=true;
		}
		return is;
	}

	/**
	 * Strips any chain of one-child rows from the base before comparing, so a wrapped e to a power
	 * still counts. Unlike isExponentialE, which tests only one special character, this also
	 * accepts a plain MI e.
	 */
	public static boolean isExponential(Box ppeer) 
	{
		if (!(ppeer instanceof MSup))
			return false;		
		Box box = ppeer.getChild(0);
		while (box!=null && (box instanceof MRow) && box.getNumChildren()==1) 
			box = box.getChild(0);
		if (box == null)
			return false;
		if (box instanceof MI && 
				    (box.getUData().equals("e") || box.getUData().equals(String.valueOf('\u2147'))))
			return true;
		else
			return false;
	}

	/**
	 * Any MSubsup instance qualifies; getRuleMatch tries it only after the trig-power, moment,
	 * selector, transpose and exponential tests, so it is the fallback for scripted boxes.
	 */
	public static boolean isPower(Box ppeermrow)
	{
		boolean is=false;
		if (ppeermrow instanceof MSubsup) {
			is=true;
		}
		return is;
	}

	/**
	 * True when the first child is itself an operator, or when the sibling right after the first
	 * child, found through its parent and box ID, holds the same character isApplyFunction tests.
	 * The empty-box guard keeps getChild(0) from being read on a box with no children.
	 */
	public static boolean isPrefixFunction(Box ppeer)
	{
		int base;
		if (ppeer.getNumChildren()==0)
			return false;
		Box child=ppeer.getChild(0);
		if (child.isOperator())
			return true;
		base = child.getBoxID();
		Box parent = child.getParent();
		Box second = parent.getChild(base+1);
		if (second.getUData().equals(String.valueOf('\u2061')))
			return true;
		return false;
	}

	public static boolean isRepeatingInfixOp(Box ppeermrow)
	{
		short ptype = (short)getRepeatingInfixOp(ppeermrow);
		return (ptype != -1);
	}

	/**
	 * Keywords 134 and 135 are accepted as heads; the operator may be a bare MO or carry limits as
	 * MSubsup or MUnderover, in which case its leftmost terminal is read.
	 */
	public static boolean isSumProduct(Box ppeer)
	{
		boolean is=false;
		Box box=ppeer.getChild(0);
		if (box==null)
			return false;
		short type = -1;
		if (box instanceof MO)
			type=MathMLDictionary.getAnyKeyword(box.getUData());
		else if (box instanceof MSubsup || box instanceof MUnderover)
			type=MathMLDictionary.getAnyKeyword(P2CRuleSet.findLeftMostTerminal(box).getUData());
		if (type==134 || type==135)
			is=true;
		return is;
	}

	/**
	 * Only the first child may carry the integral sign; a null first child is refused before
	 * isIntegralOperator reads it.
	 */
	public static boolean isIntegral(Box ppeer)
	{	
		Box box = ppeer.getChild(0);
		if (box == null)
			return false;
		return isIntegralOperator(box);
	}

	/**
	 * Same lookup as isSumProduct, for keyword 130, which both integral builders emit as the head.
	 */
	public static boolean isIntegralOperator(Box box)
	{	
		short type=-1;
		if (box instanceof MO)
		    type=MathMLDictionary.getAnyKeyword(box.getUData());
		else if (box instanceof MSubsup || box instanceof MUnderover)
			type=MathMLDictionary.getAnyKeyword(P2CRuleSet.findLeftMostTerminal(box).getUData());
		return (type == 130);
	}

	/**
	 * Recognises two notations. The first has two children: an MSub with one particular character
	 * as base and a subscript row that alternates MI or MN entries with commas; processDerivative
	 * turns that subscript into a variable list. The second is a Leibniz fraction, the box itself
	 * or a row's first child, whose leftmost terminal is d (forced to keyword 131) or keyword 132,
	 * with the denominator starting with the same differential.
	 */
	public static boolean isDerivative(Box ppeermrow)
	{	
		boolean is=false;
		if (ppeermrow.getNumChildren()==2 && ppeermrow.getChild(0) instanceof MSub)
		{
			if (!ppeermrow.getChild(0).getChild(0).getUData().equals(String.valueOf((char)0x2145)))
				return false;
			
			Box box = ppeermrow.getChild(0).getChild(1);
			if (!(box instanceof MRow))
				return false;
			// Even positions must be names or numbers and odd positions commas, e.g. [x, ',', y];
			// a non-row subscript was already refused.
			for (int i=0; i<box.getNumChildren(); i++) {
				Box t = box.getChild(i);
				if (i%2==0) {
					if (!(t instanceof MI) && !(t instanceof MN))
						return false;
				} else
					if (!(t instanceof MO) || !(t.getUData().equals(",")))
						return false;
			}
			return true;
		}

		// From here only fraction forms are left.
		if (!(ppeermrow instanceof MFrac) && !(ppeermrow.getChild(0) instanceof MFrac))
			return false;

		short type;
		Box dtype=findLeftMostTerminal(ppeermrow);
		
		type=MathMLDictionary.getAnyKeyword(dtype.getUData());

		if (dtype.getUData().equals("d"))
		    type=131;

		// found turns true when the differential is the numerator itself or the base of an MSup
		// numerator, so the differentiated expression must come after the fraction; when d sits in
		// a row with more, as in [d, y] over [d, x], the numerator carries the operand and found
		// stays false.
		if (type==131 || type==132) { // d or partialdiff
			boolean found=false;
			Box box=dtype.getParent();		
			if (box instanceof MFrac)
				found=true; // <d> <f> <x> </f> </d>
			else if (box!=null) { // <f> <N> <d>
				box=box.getParent();
				if (box instanceof MFrac) {
					if (box.getChild(0) instanceof MSup && dtype == box.getChild(0).getChild(0))
						found=true;
				}
				else if (box!=null) // <f> <N> <r> <d>
					box=box.getParent();
			}
			// box is now the enclosing fraction when one was reached within three levels; the
			// denominator's leftmost terminal must be the same kind of differential.
			if (box instanceof MFrac) { // <f> <d> <Y>
				Box denomtype=findLeftMostTerminal(box.getChild(1));
				
				short type2=MathMLDictionary.getAnyKeyword(denomtype.getUData());
				if (denomtype.getUData().equals("d"))
				    type2=131;
				
				if (type2==type) {
					// With only the differential in the numerator, a fraction that opens a longer
					// row is a derivative when the next child has semantic type 5, directly after
					// an embellished fraction or after an invisible-times otherwise; a fraction
					// tested alone, or alone in its row, is not.
					if (found) {
						if (box==ppeermrow.getChild(0) && ppeermrow.getNumChildren()>1) {
							if (box.isEmbellishedOp() && ppeermrow.getChild(1).getSemanticType()==5)		
								is=true;
							else if (!box.isEmbellishedOp() && isInvisibleTimes(ppeermrow.getChild(1)) && ppeermrow.getChild(2).getSemanticType()==5)
								is=true;
							else
								is=false;
						} else if (box==ppeermrow || ppeermrow.getNumChildren()==1)
							is=false;
						else
							is=true;
					} 
					else if (box==ppeermrow.getChild(0) && ppeermrow.getNumChildren()>1) {
					      // Without found, the numerator already holds the operand, so a fraction
					      // that opens a longer row is refused, while any other position is
					      // accepted.
					      is=false;
					} else
						is=true;
				}
			}
		}
		return is;
	}

	public static boolean isUnaryPostfixOp(Box ppeermrow)
	{
		short ptype = getUnaryPostfixOp(ppeermrow);
		return (ptype != -1);
	}
//======================================================================
// Can be interval  open  closed-open  open-closed or (depending on hint) vector or list
	public static boolean isInterval(Box ppeermrow) throws P2CConverterException
	{	
		Box box, box2;
		// A match needs exactly [opener, [a, ',', b], closer]. Parentheses on both sides or
		// brackets on both sides clash with a vector or list and are accepted only when the
		// vector-interval-rule or list-interval-rule hint says interval; a mixed pair such as (
		// with ] is always an interval. getRuleMatch calls this before isList and isVector.
		int i2  = ppeermrow.getNumChildren();
		if (i2 != 3)
			return false;
		box = ppeermrow.getChild(0);
		if (!isLeftParen(box) && !isLeftBracket(box))
			return false;
		box2 = ppeermrow.getChild(--i2);
		if (!isRightParen(box2) && !isRightBracket(box2))
			return false;
		Box ppeermrow1 = ppeermrow.getChild(1);
		if (!(ppeermrow1 instanceof MRow))
			return false;
		i2 = ppeermrow1.getNumChildren();
		if (i2 != 3)
			return false;
		box = ppeermrow1.getChild(1);
		if (!(box instanceof MO) || !(box.getUData().equals(",")))
			return false;
		if (isLeftParen(ppeermrow.getChild(0)) && isRightParen(box2)) {
			if (P2CConverter.getContentHint("vector-interval-rule",ppeermrow).equals("interval"))
				return true;
			else
				return false;
		} else if (isLeftBracket(ppeermrow.getChild(0)) && isRightBracket(box2)) {
			if (P2CConverter.getContentHint("list-interval-rule",ppeermrow).equals("interval"))
				return true;
			else
				return false;
		} else
			return true;
	}

	/**
	 * Accepts [ ] with nothing inside, or brackets around one row that is empty, a set-builder
	 * form with a divides, bar or colon separator before a row, or an odd-length comma-separated
	 * sequence. A one-child row wrapping a table is refused so the matrix rule can take it. A
	 * two-element sequence such as [a, b] clashes with a closed interval and is a list only when
	 * the list-interval-rule hint says list; [a, b, c] needs no hint.
	 */
	public static boolean isList(Box ppeermrow) throws P2CConverterException
	{
		int i2;
		Box ppeermrowleft, box, box2;
		i2  = ppeermrow.getNumChildren();
		box = ppeermrow.getChild(0);
		if (!isLeftBracket(box))
			return false;
		box2 = ppeermrow.getChild(i2-1);
		if (!isRightBracket(box2))
			return false;
		switch (i2) {
		case 2: // empty list []
			return true;
		case 3: // check MROW condition
			ppeermrowleft = ppeermrow.getChild(1);
			if (!(ppeermrowleft instanceof MRow))
				return false;
			if (ppeermrowleft.getNumChildren()==1 && ppeermrowleft.getChild(0) instanceof MTable)
				return false;
			i2 = ppeermrowleft.getNumChildren();
                        if(i2 == 0)
                            return true;
			if (i2%2 != 1)
				return false;
			if (i2 == 3) {
				if ((ppeermrowleft.getChild(1) instanceof MO) && (
				    		    ppeermrowleft.getChild(1).getUData().equals(
				    	    (String.valueOf((char)0x2223)))|| // divides
                                               ppeermrowleft.getChild(1).getUData().equals("|") ||
				    		(ppeermrowleft.getChild(1).getUData().equals(String.valueOf(':'))) ||
				    		 (ppeermrowleft.getChild(1).getUData().equals(":"))) && // colon
				    (ppeermrowleft.getChild(2) instanceof MRow)) // separator not comma
					return true;
			}
			i2 = ppeermrowleft.getNumChildren();
			// Odd positions must be commas; the even positions may hold anything.
			for (int j2=1; j2<i2; j2+=2) {
				if (!(ppeermrowleft.getChild(j2).getUData().equals(","))) 
					return false;
			}
			if (i2 == 3) { // difference between list or interval
				if (P2CConverter.getContentHint("list-interval-rule",ppeermrow).equals("list"))
					return true;
				else
					return false;
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * Same shape rules as isList with braces instead of brackets, but no hint is read: { } and {a,
	 * b} are always sets. A row with any child count other than two or three is refused.
	 */
	public static boolean isSet(Box ppeermrow) throws P2CConverterException
	{
		int i2;
		Box box, box2, ppeermrowleft;
		
		i2  = ppeermrow.getNumChildren();
		box = ppeermrow.getChild(0);
		if (!((box instanceof MO) && box.getUData().equals("{")))
			return false;
		else {

			box2 = ppeermrow.getChild(i2-1);
			if (!((box2 instanceof MO) && box2.getUData().equals("}")))
				return false;
			else if (i2 == 2)
				return true;
			else if (i2 == 3) {
				ppeermrowleft = ppeermrow.getChild(1);
				// Check MROW
				if (!(ppeermrowleft instanceof MRow))
					return false;
				i2=ppeermrowleft.getNumChildren();
                                if(i2 == 0)
                                    return true;
				if (i2%2!=1)
					return false;
				if (i2 == 3) {
					if ((ppeermrowleft.getChild(1) instanceof MO) && 
					    ((ppeermrowleft.getChild(1).getUData().equals(String.valueOf((char)0x2223)) || // divides
					       ppeermrowleft.getChild(1).getUData().equals("|") ||
					         ppeermrowleft.getChild(1).getUData().equals(String.valueOf(':')) ||
				                   ppeermrowleft.getChild(1).getUData().equals(":"))) && //colon
					    (ppeermrowleft.getChild(2) instanceof MRow))
						return true;
				}
				i2=ppeermrowleft.getNumChildren();
				for (int j2=1; j2<i2; j2+=2) {
					if (!(ppeermrowleft.getChild(j2).getUData().equals(",")))
						return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Angle brackets around a row, matched by exact class name, holding one item or an odd-length
	 * comma-separated sequence; getRuleMatch reads a hint to choose between the mean and moment
	 * builders.
	 */
	public static boolean isMeanOrMoment(Box ppeermrow) throws P2CConverterException
	{
		int i2;
		Box ppeermrowleft, box;
		if (!(ppeermrow instanceof MRow))
			return false;
		if (!(ppeermrow.getNumChildren()==3)) //<a,b>
			return false;
		box = ppeermrow.getChild(0);
		if (!isLAngleBracket(box))
			return false;
		box = ppeermrow.getChild(2);
		if (!isRAngleBracket(box))
			return false;
		ppeermrowleft = ppeermrow.getChild(1);
		if (!ppeermrowleft.getClass().getName().equals("welmefen.schema.MRow"))
			return false;
		i2=ppeermrowleft.getNumChildren();
		if (i2%2!=1) // 1,3,5, etc
			return false;
		for (int j2=1; j2<i2; j2+=2) {
			if (!((ppeermrowleft.getChild(j2) instanceof MO) &&
			       ppeermrowleft.getChild(j2).getUData().equals(",")))
			    return false;
		}
		return true;
	}

	/**
	 * Accepts two shapes. A fenced table accepted by isMatrix counts as a vector when its first
	 * row has one entry or the table has one row. Otherwise the box must be (a, b, ...) with at
	 * least two comma-separated entries and must not follow an apply-function operator in its
	 * parent, so the argument list of f(a, b) is not taken for a vector. Two entries clash with an
	 * open interval and need the vector-interval-rule hint set to vector.
	 */
	public static boolean isVector(Box ppeermrow) throws P2CConverterException
	{
		Box ppeermrowin;
		int j;
		if (isMatrix(ppeermrow))
			{
                Box child = ppeermrow.getChild(1).getChild(0);
                if (child.getChild(0).getNumChildren() == 1)
                    return true;
                if (child.getNumChildren() == 1)
                    return true;
                return false;                
                        }
		// box_id is the position within the parent; position 0 has no left neighbour to check.
		if (ppeermrow.box_id  !=  0) {
			Box parent = ppeermrow.getParent();
			Box boxi = parent.getChild(ppeermrow.box_id - 1);
			if (boxi == null || isApplyFunction(boxi))
				return false;
		}
		j = ppeermrow.getNumChildren();
		if (j != 3)
			return false;
		if (!isLeftParen(ppeermrow.getChild(0)))
			return false;
		if (!isRightParen(ppeermrow.getChild(2)))
			return false;
		ppeermrowin = ppeermrow.getChild(1);
		if (!(ppeermrowin instanceof MRow))
			return false;
		j = ppeermrowin.getNumChildren();
		// j <= 1 refuses (x), a single parenthesised value; an even count cannot alternate entries
		// and commas.
		if (j <= 1 || j%2 != 1)
			return false;

		for (int i2=1; i2<j; i2+=2) {
		    if (!(ppeermrowin.getChild(i2).getUData().equals(","))) 
			    return false;
		}
		if (j==3) { // difference between vector or interval
			if (P2CConverter.getContentHint("vector-interval-rule", ppeermrow).equals("vector"))
				return true;
			else
				return false;
		} 
		return true;
	}

	/**
	 * Requires [opener, one-child row holding a non-empty table, closer], where opener and closer
	 * each come from parenthesis, bracket or bar and need not match each other. The first row must
	 * be non-empty.
	 */
	public static boolean isMatrix(Box ppeermrow) throws P2CConverterException
	{
		int j;
		Box box, box1, table, row;

		j= ppeermrow.getNumChildren();
		if (j != 3) // open mrow, mtable, close mrow
			return false;
		box = ppeermrow.getChild(0);
		if (!(box instanceof MO) || !(box.getUData().equals("(")||box.getUData().equals("[")||box.getUData().equals("|")))
			return false;
		box1 = ppeermrow.getChild(2);
		if (!(box1 instanceof MO) || !(box1.getUData().equals(")")||box1.getUData().equals("]") || box1.getUData().equals("|")))
			return false;
		box = ppeermrow.getChild(1);
		if (!(box instanceof MRow) || box.getNumChildren()!=1)
			return false;
		table = box.getChild(0);
		if (!(table instanceof MTable)|| table.getNumChildren()==0)
			return false;

		int firstRowCount = table.getChild(0).getNumChildren();

		if (firstRowCount == 0) return false;
                
                // Every row is compared with the first row's entry count, and a mismatch is
                // reported through convertError with the table as the location.
                for(int i2=0; i2<table.getNumChildren(); i2++) {
                     row = table.getChild(i2);
                     if (row.getNumChildren() != firstRowCount)
                         P2CRuleSet.convertError("Matrix with different sized rows", table);
                 }

                 return true;
	}

	/**
	 * A two-child row of an opening brace MO followed by content that Normalizer.isPiecewiseLike
	 * accepts; no closing brace is looked for.
	 */
	public static boolean isPiecewise(Box ppeermrow)
	{
		Box box, box2;

		if (!(ppeermrow instanceof MRow))
			return false;
		
		if (ppeermrow.getNumChildren()!=2)
			return false;
		
		box = ppeermrow.getChild(0);
		
		box2= ppeermrow.getChild(1);
		
		if (!((box instanceof MO) && box.getUData().equals("{")))
			return false;
	        return Normalizer.isPiecewiseLike(box2);
	}

	/**
	 * Expects [variables, arrow, body] with the arrow character tested at child 1. The variables
	 * are a single MI or a row alternating MI names and commas with an odd count; an empty row
	 * also passes. Example: [[x, ',', y], arrow, body].
	 */
	public static boolean isLambdaConstruct(Box ppeermrow)
	{
		int i;
		i = ppeermrow.getNumChildren();
		if (i!=3) // children vars  mapto expr
			return false;
		
		Box box = ppeermrow.getChild(0);
		if (!(box instanceof MRow) && !(box instanceof MI))
			return false;
		i = box.getNumChildren();
		if (i!=0 && i%2!=1)
			return false;
		for (int i2=0; i2<i; i2++) {
			if (i2%2==0 ) {
				if (!(box.getChild(i2) instanceof MI))
					return false;
			}
			else if (!box.getChild(i2).getUData().equals(","))
				return false;
		}
		box = ppeermrow.getChild(1);
		if (box instanceof MO && box.getUData().equals((String.valueOf((char)0x21a6))))
			return true;
		return false;
        }

	/**
	 * Used for an MSub: its base must be angle brackets around a row, matched by exact class name,
	 * holding an odd-length comma-separated sequence; the subscript, the point processMomentAbout
	 * records, is not checked here.
	 */
	public static boolean isMomentAbout(Box ppeer)
	{
		int j;
		Box ppeermrowright, box;

		box = ppeer.getChild(0);

		if(box instanceof MRow && box.getNumChildren() == 3) {

			if (!isLAngleBracket(box.getChild(0)))
				return false;
	    
			if (!isRAngleBracket(box.getChild(2)))
				return false;
	    
			ppeermrowright = box.getChild(1);
	    
			if (!ppeermrowright.getClass().getName().equals("welmefen.schema.MRow"))
				return false;
	 
			j = ppeermrowright.getNumChildren();
	 
			if (j%2 != 1) // 1,3,5, etc
				return false;
	    
			for (int j2=1; j2<j; j2+=2) {
				if (!((ppeermrowright.getChild(j2) instanceof MO) &&
				    ppeermrowright.getChild(j2).getUData().equals(",")))
					return false;
			}
			return true;
		}
	    
	    return false;

    }

	public static boolean isSelector(Box ppeer)
	{
		Box box = ppeer.getChild(0); // list, vector, or matrix
		// Any exception from the container tests, such as a hint lookup or convertError failure,
		// counts as no match instead of propagating.
		try {
			if (!(isList (box) || isVector(box) || isMatrix(box)))
				return false;
		}
		catch(Exception e) {
			return false;
		}
		// The index part, unwrapped from a one-child row, must have commas at odd positions; a box
		// with no children passes.
		Box box2 = ppeer.getChild(1);
		if (box2 instanceof MRow && box2.getNumChildren()==1)
			box2=box2.getChild(0);
		for (int j2=1; j2<box2.getNumChildren(); j2+=2) {
			if (!((box2.getChild(j2) instanceof MO) &&
			       box2.getChild(j2).getUData().equals(",")))
				return false;
		}
		return true;
	}

    /**
     * Any three-child row whose middle is the divides MO counts, whatever the operands;
     * getRuleMatch tries it after the list, set and mean tests, which also accept that separator
     * inside their fences.
     */
    public static boolean isFactorOf(Box ppeermrow)
    {
		int j = ppeermrow.getNumChildren();
		if (j==3) 		
			if ((ppeermrow.getChild(1) instanceof MO) && 
			    (ppeermrow.getChild(1).getUData().equals(String.valueOf((char)0x2223))))
				return true;
		return false;
    }

    /**
     * Floor fences around a one-child row holding an MFrac; processQuotient reads the fraction's
     * two children as its operands in order.
     */
    public static boolean isQuotient(Box ppeermrow)
    {
		Box box;
		int i;
		i = ppeermrow.getNumChildren();
		if (i != 3)
			return false;
		box = ppeermrow.getChild(0);
		if (!(box instanceof MO) || !box.getUData().equals(String.valueOf((char)0x230a) )) //left floor
			return false;
		box = ppeermrow.getChild(2);
		if (!(box instanceof MO) || !box.getUData().equals(String.valueOf((char)0x230b) )) //right floor
			return false;
		box = ppeermrow.getChild(1);
		if (!(box instanceof MRow))
			return false;
		if (box.getNumChildren()!=1 || !(box.getChild(0) instanceof MFrac))
			return false;
	    return true;
    }

    /**
     * Only two-child rows are candidates; Normalizer judges the two children.
     */
    private static boolean isMixedNumberSymbol(Box ppeer)
    {
        if ((ppeer instanceof MRow) && (ppeer.getNumChildren()==2))
            return Normalizer.isMixedNumberSymbol(ppeer.getChild(0),ppeer.getChild(1));
        return false;
    }

    /**
     * Same delegation as isMixedNumberSymbol, to Normalizer.isRepeatingDecimal.
     */
    private static boolean isRepeatingDecimal(Box ppeer)
    {
        if ((ppeer instanceof MRow) && (ppeer.getNumChildren()==2))
            return Normalizer.isRepeatingDecimal(ppeer.getChild(0),ppeer.getChild(1));            
        return false;
    }

//======================================================================
// Rules processing
//======================================================================

	private static void processComplexCartesian(Box ppeermrow, ContentBox cpeer)
	{
		// Builds one 170 box, the type processNumber uses for numbers, whose data is the real
		// part's text and the imaginary coefficient's text joined by <sep/>, marked with attribute
		// 50 complex-cartesian. The coefficient is whichever side of the product is the MN,
		// matching the two orders isComplexCartesian accepts. Example: [3, +, [2, invisible times,
		// imaginary unit]] gives the data 3<sep/>2.
		Box box1;
		Box box2;
		Box box3;
		ContentBox capply;
		
		box1 = ppeermrow.getChild(0);
		box2 = ppeermrow.getChild(2); // imaginary part
		if (box2 instanceof MRow && box2.getNumChildren()==1)
			box2 = box2.getChild(0);
		if(box2.getChild(0) instanceof MN) {
			box3 = box2.getChild(0);
		} else {
			box3 = box2.getChild(2);
		}
		(capply=new ContentBox(cpeer,(short)170,0)).ppeer=ppeermrow;
		ppeermrow.cpeer=capply;
		capply.empty=false;
		capply.addData(box1.getAData()+"<sep/>"+box3.getAData());
		capply.setAttributeByKey((short)50,"complex-cartesian");
		cpeer.addChild(capply);    	
    }

	/**
	 * Same output as processComplexCartesian, marked complex-polar, with the magnitude from child
	 * 0 and the coefficient from the exponent row at child 2 of the MSup; magnitude 2 with
	 * exponent 3 times the imaginary unit gives 2<sep/>3.
	 */
	private static void processComplexPolar(Box ppeermrow, ContentBox cpeer)
	{
		Box box1;
		Box box2;
		Box box3;
		ContentBox capply;
		
		box1 = ppeermrow.getChild(0);
		box3 = ppeermrow.getChild(2).getChild(2); // iy
		if(box3.getChild(0) instanceof MN) {
			box2 = box3.getChild(0);
		} else {
			box2 = box3.getChild(2);
		}
		(capply=new ContentBox(cpeer,(short)170,0)).ppeer=ppeermrow;
		ppeermrow.cpeer=capply;
		capply.empty=false;
		capply.addData(box1.getAData()+"<sep/>"+box2.getAData());
		capply.setAttributeByKey((short)50,"complex-polar");
		cpeer.addChild(capply);    	
    }


	/**
	 * The opening fence is the row's leftmost terminal, and its first character selects the head:
	 * either bar gives 192, the ceiling fence 299 and the floor fence 300. Only non-MO children
	 * are converted afterwards, which drops both fences and leaves the enclosed expression as the
	 * single argument.
	 */
	private static void processAbslike(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox csym = null, capply;
		Box box;
		int i=0;
		box = P2CRuleSet.findLeftMostTerminal(ppeermrow);
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
		
		switch (box.getUData().charAt(0)) {
		case '|':
		case 0x2223:
			csym=new ContentBox(capply,(short)192,-1);
			break;
		case (char)0x2308: // ceil
			csym=new ContentBox(capply,(short)299,-1);
			break;
		case (char)0x230a: // floor
			csym=new ContentBox(capply,(short)300,-1);
			break;
		default:
			P2CRuleSet.convertError("Fences in abslike expression are not | nor ceil nor floor",ppeermrow);
		}
		box.cpeer=csym;
		csym.ppeer=box;
		capply.addChild(csym);
		i = ppeermrow.getNumChildren();

        for(int i2=0; i2<i; i2++) {
			box = ppeermrow.getChild(i2);
			if (!(box instanceof MO)) {
				P2CConverter.processExpression(box,capply);
			}
		}
	}

	/**
	 * Head 190 is marked empty, then the fraction's first and second children become the two
	 * arguments in that order.
	 */
	private static void processQuotient(Box ppeermrow, ContentBox cpeer) throws P2CConverterException 
	{
		Box box;
		ContentBox csym, capply;
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
		cpeer=capply;
		
		csym=new ContentBox(cpeer,(short)190,-1);
		csym.empty=true;
		cpeer.addChild(csym);
		
        box = ppeermrow.getChild(1);
        box = box.getChild(0);

		P2CConverter.processExpression(box.getChild(0),cpeer);
		P2CConverter.processExpression(box.getChild(1),cpeer);
	}

	/**
	 * Starts addMixedTerms with the last child index as the right end, so the whole row fills one
	 * apply box.
	 */
	private static void processBinaryOrMixedInfixOp(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		Box box;
		ContentBox capply;

		capply=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
		box=ppeermrow;
		addMixedTerms(box,box.getNumChildren()-1,capply);
	}	

	/**
	 * Converts children 0..endbox of an infix row into cpeer, grouping to the left. It scans
	 * leftward from endbox-1 for the operator that splits the row: the rightmost operator,
	 * extended leftward over earlier equal keywords when it is type 3. That operator becomes the
	 * head, operands right of the split are added, and everything left of it goes through a
	 * recursive call into a nested apply placed as first argument. Example: [a, op1, b, op2, c]
	 * with op2 type 3 and op1 a different keyword gives (op2 (op1 a b) c); with op1 equal to op2
	 * it gives (op2 a b c).
	 */
	private static void addMixedTerms(Box ppeermrow,
					   int endbox,
					   ContentBox cpeer) throws P2CConverterException
	{
		int start,oid;
		boolean rep,match;
		Box box;
		ContentBox capply;
		oid=-1;
		start=0;
		rep=false;
		match=true;
		// intop holds the keyword of the run of type-3 operators being extended leftward.
		short intop=-1;
		
		//	find last of repeating ops
		for (int i=endbox-1;i>0;i--) {
			box=ppeermrow.getChild(i);
			start=getOperatorType(box);
			if (start!=-1) {
				// Inside a run, each further equal keyword moves the split left; the first
				// different operator ends the run.
				if (rep) {
					if (MathMLDictionary.getAnyKeyword(box.getUData())==intop) {
						oid=i;
						continue;
					}
					else {
						rep=false;
						match=false;
						// Setting i to 0 ends the scan; index 0 is never inspected because an
						// infix operator needs an operand on its left.
						i=0;
					}
				}
				else if (match) {
					// A rightmost operator that is not type 3 splits the row on its own.
					if (start==3) {
						rep=true;
						intop=MathMLDictionary.getAnyKeyword(box.getUData());
						oid=i;
					}
					else {
						oid=i;
						match=false;
						i=0;
					}
				}
			}			
		}
		// oid stays -1 only when no MO lies between index 1 and endbox-1.
		if (oid<0)
			P2CRuleSet.convertError("Infix operator missing",ppeermrow);
		else if (oid>=endbox)
			P2CRuleSet.convertError(
					"Infix operator appears to be missing an operand on the right",
					ppeermrow);
		
		// The head goes in first so that the later insertChildAt(..., 1) calls put the left part
		// directly after it.
		cpeer.addChild(makeOpBox(ppeermrow.getChild(oid),cpeer));
		
		int i,end;
		// Operators inside the run are skipped; only operand boxes from the split to endbox are
		// converted.
		for (i=oid,end=endbox;i<=end;i++) {
			box=ppeermrow.getChild(i);
			if (getOperatorType(box)==-1)
					P2CConverter.processExpression(box,cpeer);			
		}
		
		// More than one box on the left means a sub-expression, which gets its own nested 171 box
		// and the same treatment with endbox oid-1.
		if ((end=oid-1)>0) {
			capply=new ContentBox(cpeer,(short)171,0);
			capply.empty=false;
			cpeer.insertChildAt(capply,1);
			addMixedTerms(ppeermrow,end,capply);
		}
		else if (end<0)
			P2CRuleSet.convertError(
					"Infix operator appears to be missing an operand on the right",
					ppeermrow);
		else {
			// A single left operand is converted, then the child returned by removeChild is
			// reinserted at index 1 so it precedes the right operands.
			P2CConverter.processExpression(ppeermrow.getChild(0),cpeer);
			cpeer.insertChildAt(cpeer.removeChild(),1);
		}
		return;
	}

	/**
	 * Creates the head box for an operator from its dictionary keyword and links it to the
	 * operator both ways. Keywords in the first list are used as they are; keyword 112 also gets
	 * attribute 50 above or below from the token's first character; any other keyword is replaced
	 * by a 250 box wrapping a copy of the operator, linked to it again.
	 */
	private static ContentBox makeOpBox(Box op, ContentBox apply)
	{
		short type;
		ContentBox c;
		type=MathMLDictionary.getAnyKeyword(op.getUData());
		c=new ContentBox(apply,type,0);
		op.cpeer=c;
		c.ppeer=op;
		switch (type) {
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
		case 108:
		case 109:
		case 110:
		case 111:
		case 118:
		case 119:
		case 121:
		case 122:
		case 123:
		case 162:
		case 163:
		case 164:
		case 165:
		case 166:
		case 167:
		case 168:
		case 191:
		case 198:
		case 266:
		case 267:
		case 277:
		case 278: 
		case 279:
		case 339:
			break;
		case 112:
			// check for a limit from above or below
			switch (op.getUData().charAt(0)) {
			case (char)0x2198:
			case 0x2193:
				c.setAttributeByKey((short)50,"above");
				break;
			case (char)0x2197:
			case 0x2191:
				c.setAttributeByKey((short)50,"below");
				break;
			}
			break;
			
		default:
			c=wrapInCsymbol(op.getCopy(),apply);
			op.cpeer=c;
			c.ppeer=op;
			break;
		}
		return c;
	}

	/**
	 * Wraps the converted box in a new non-empty 185 container appended to cpeer; sums, limits,
	 * logic quantifiers, set and list builders, lambdas and max/min call it once per variable.
	 */
	private static void processBVar(Box box, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox cpeermrow;
		
		cpeermrow=new ContentBox(cpeer,(short)185,-1);
		cpeermrow.empty=false;
		cpeermrow.ppeer=box;
		box.cpeer=cpeermrow;
		
		cpeer.addChild(cpeermrow);
		
		P2CConverter.processExpression(box,cpeermrow);
	}

	/**
	 * Same pattern as processBVar with a 180 container; the container is linked to its
	 * presentation box before the conversion fills it.
	 */
	private static void processCondition(Box box, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox cpeermrow;
		
		cpeermrow=new ContentBox(cpeer,(short)180,-1);
		cpeermrow.empty=false;
		cpeermrow.ppeer=box;
		box.cpeer=cpeermrow;
		
		cpeer.addChild(cpeermrow);
		
		P2CConverter.processExpression(box,cpeermrow);
	}
	
	/**
	 * The accent is the rightmost terminal of the MOver and its character picks the builder: a
	 * caret makes an estimate, an overbar means mean or conjugate according to the
	 * conjugate-mean-rule hint, either dot character gives a derivative, and four more listed
	 * characters mark a vector. Any other accent keeps the base as one 169 box, the type
	 * processIdentifier gives plain names, holding a copy of the base.
	 */
	private static void processHatted(Box ppeertree, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox csym;
		Box op;
		String ch;

		op=P2CRuleSet.findRightMostTerminal(ppeertree);
		ch = (op.getUData());
		
		if (ch.equals((String.valueOf('^')))) // hat (estimate)
			processEstimate(ppeertree,cpeer);
		else if (ch.equals((String.valueOf((char)0x00AF)))) { // overbar (conjugate or mean)
			if(P2CConverter.getContentHint("conjugate-mean-rule",ppeertree).equals("mean"))
				processOverbarAverage(ppeertree,cpeer);
			else
				processConjugate(ppeertree,cpeer);
		}
		else if (ch.equals(String.valueOf((char)0x22C5)) || ch.equals(String.valueOf((char)0x00B7))) // cdot(prime/dot diff) or alternate cdot
			processPrimeDotDiff(ppeertree,cpeer);
		else if (ch.equals(String.valueOf((char)0xE1C0)) || ch.equals(String.valueOf((char)0X2192)) || ch.equals(String.valueOf((char)0xE192)) || ch.equals(String.valueOf((char)0X21C0)))
			processVectorHat(ppeertree,cpeer);
		else {	
			(csym=new ContentBox(cpeer,(short)169,0)).ppeer=ppeertree;
			ppeertree.cpeer=csym;
			csym.empty=false;
			csym.addChild(ppeertree.getChild(0).getCopy());
			cpeer.addChild(csym);
		}
		return;
	}
	
	/**
	 * Applies head 193 to the converted base, child 0 of the MOver.
	 */
	private static void processConjugate(Box ppeer, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox capply=P2CRuleSet.makeApplyBox(cpeer,ppeer);
		capply.addChild(new ContentBox(capply,(short)193,-1));
		P2CConverter.processExpression (ppeer.getChild(0),capply);	
	}

	/**
	 * Keeps the base unconverted as a single 169 box holding a copy, marked with attribute 50
	 * vector.
	 */
	private static void processVectorHat(Box ppeer, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox csym;
		(csym=new ContentBox(cpeer,(short)169,0)).empty=false;
		ppeer.cpeer=csym;
		csym.ppeer=ppeer;
		csym.setAttributeByKey((short)50,"vector");
		csym.addChild(ppeer.getChild(0).getCopy());
		cpeer.addChild(csym);
		return;
	}
			
	/**
	 * Applies head 131 with 206 as the third constructor argument, the pair processDerivative uses
	 * for a d derivative, to the converted base; processPower also reaches it for one particular
	 * superscript character.
	 */
	private static void processPrimeDotDiff(Box ppeer, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox capply=P2CRuleSet.makeApplyBox(cpeer,ppeer);
		capply.addChild(new ContentBox(capply,(short)131,206));
		P2CConverter.processExpression (ppeer.getChild(0),capply);	
	}

	/**
	 * Operands are taken from the first and last element of the children vector, so with exactly
	 * two children they are child 0 and child 1 under head 118.
	 */
	private static void processFraction(Box ppeer, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox capply;
		if (ppeer.getNumChildren()!=2)
			P2CRuleSet.convertError("Fraction needs two operands",ppeer);
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeer);
		capply.addChild(new ContentBox(capply,(short)118,-1));
		P2CConverter.processExpression ((Box)ppeer.children.firstElement(),capply);
		P2CConverter.processExpression ((Box)ppeer.children.lastElement(),capply);
	}

	/**
	 * Handles a function raised to a power, either as a bare MSup or as a row whose first child is
	 * that MSup followed by arguments. FunctionRuleSet.getPower supplies the exponent; a
	 * NumberFormatException leaves isNumber false, and then the exponent is converted as an
	 * expression. Numerically, a negative power swaps the keyword for its partner, zero gives
	 * keyword 195, one or minus one gives the function alone, and any other value gives head 120
	 * applied to the function part and the absolute exponent.
	 */
	private static void processTrigPower(Box ppeer, ContentBox cpeer) throws P2CConverterException
	{
		Box fun;
		ContentBox capply,c, cparent;
		short type;
		int i,space,h,n;
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeer);	
		
		fun=ppeer.getChild(0);
		if (ppeer instanceof MSup)
			fun=ppeer;
		boolean isNumber=true;
		
		try {
                    n = FunctionRuleSet.getPower(fun);
                } catch (NumberFormatException numE) {
                    isNumber = false;
                    n = 0;
                }
                // type comes from the leftmost terminal, the function name under the script.
                type = getFunction(findLeftMostTerminal(fun));
		if (!isNumber)
                {
                    // continue processing
                }
		else if (n<0)
		    // a negative power swaps a function with its inverse
		    switch (type) {
                    // Example: exponent -2 on keyword 137 turns it into 149, and 149 maps back to
                    // 137, so each pair swaps both ways.
                    case 137: type=149; break;
                    case 138: type=150; break;
                    case 139: type=151; break;
                    case 140: type=290; break;
                    case 141: type=291; break;
                    case 142: type=292; break;
                    case 143: type=293; break;
                    case 144: type=294; break;
                    case 145: type=295; break;
                    case 146: type=296; break;
                    case 147: type=297; break;
                    case 148: type=298; break;
                    case 149: type=137; break;
                    case 150: type=138; break;
                    case 151: type=139; break;
                    case 290: type=140; break;
                    case 291: type=141; break;
                    case 292: type=142; break;
                    case 293: type=143; break;
                    case 294: type=144; break;
                    case 295: type=145; break;
                    case 296: type=146; break;
                    case 297: type=147; break;
                    case 298: type=148; break;
		    }
		else if (n==0) // zero power
		{
		    // For a bare MSup, setChild puts a 195 box at the position given by the apply box's
		    // own ID, in place of that apply; the row form keeps the apply and fills it with 195
		    // and the arguments.
		    if (ppeer instanceof MSup) {
			c=new ContentBox(cpeer,(short)195,0);
			space=capply.getBoxID();
			cpeer.setChild(c,space);
		    } else {
			capply.addChild(new ContentBox(capply,(short)195,0));	
			processFunctionParameters(ppeer,capply);
		    }
		    return;
		}
		if (ppeer instanceof MSup) {
			if (isNumber) {
			    // Power one or minus one on a bare MSup reduces to the function symbol alone in
			    // the apply's position; minus one has already become the partner keyword above.
			    if (n==1 || n==-1) {
				space=capply.getBoxID();
				cpeer.setChild(new ContentBox(cpeer,type,0),space);
				return;
			    }
			    if (n<0)
				n=-n;
			    
			    // Other numeric powers give (120, function symbol, |n|) with |n| as a 170 number
			    // box; n = -2 gives the partner symbol and 2.
			    c=new ContentBox(capply,(short)120,0);
			    c.empty=true;
			    capply.addChild(c);
			    capply.addChild(new ContentBox(capply,type,0));
			    
			    cparent=new ContentBox(capply,(short)170,0);
			    cparent.empty=false;
			    cparent.addData(""+n);
			    capply.addChild(cparent);	
			}
			return;
		}
		else {
			// In the row form the function is first applied to its arguments in a separate 171
			// box. For one or minus one its children are moved into capply, which then is the
			// application itself; otherwise capply becomes (120, that application, exponent).
			cpeer=new ContentBox(capply,(short)171,0);
			cpeer.empty=false;
			cpeer.addChild(new ContentBox(cpeer,type,0));
			processFunctionParameters(ppeer,cpeer);
			if (isNumber && (n==1 || n==-1)) {
				h=cpeer.getNumChildren();
				for (i=0;i<h;i++)
					capply.addChild(cpeer.removeChildAt(0));
			}
			else {
				capply.addChild(new ContentBox(capply,(short)120,0));
				capply.addChild(cpeer);
				if (isNumber) {
					if (n<0)
						n=-n;
					
					cpeer=new ContentBox(capply,(short)170,0);
					cpeer.empty=false;
					cpeer.addData(""+n);
					capply.addChild(cpeer);
				}
				else {
					// A non-numeric exponent is read from child 2 of the MSup and converted as an
					// expression.
					P2CConverter.processExpression(fun.getChild(2),capply);
				}
				return;
			}
		}
	}

	/**
	 * Converts a row headed by a function or prefix operator. A one-child row becomes that child
	 * alone. Keyword 122 drops the head and converts every other child straight into cpeer;
	 * keyword 327 goes to processPreTilde. Known keywords become the head symbol; an unknown or
	 * scripted head is converted as an expression, with special cases for a squared head under
	 * keywords 269 and 154 and for a subscripted 129 or max/min head.
	 */
	private static void processFunction(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		Box op;
		ContentBox csym,capply;
		short type;
		
		if (ppeermrow.getNumChildren()==1) {
			P2CConverter.processExpression(ppeermrow.getChild(0),cpeer);
			return;
		}
		else {
			op=ppeermrow.getChild(0);
			type=getFunction(op);

			if (type==122) {
				for (int i=1;i<ppeermrow.getNumChildren();i++)
					P2CConverter.processExpression(ppeermrow.getChild(i),cpeer);
				return;
			}
			else if (type==327) {
				processPreTilde(ppeermrow,cpeer);
				return;
			}
			// These two letters are forced to -1 whatever the dictionary says, so they take the
			// generic path and are converted as ordinary expressions.
			if (op.getUData().equals("t") || op.getUData().equals("T"))
				type=-1;
		}
		csym=null;
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
		if (type!=-1) {
			csym=new ContentBox(capply,type,0);
			switch (type) {
			case 115:
			case 119:
			case 126:
			case 128:
			case 129:
			case 131:
			case 136:
			case 137:
			case 138:
			case 139:
			case 140:
			case 141:
			case 142:
			case 143:
			case 144:
			case 145:
			case 146:
			case 147:
			case 148:
			case 149:
			case 150:
			case 151:
			case 154:
			case 156:
			case 157:
			case 159:
			case 161:
			case 192:
			case 268:
			case 269:
			case 270:
			case 273:
			case 274:
			case 275:
			case 276:
			case 290:
			case 291:
			case 292:
			case 293:
			case 294:
			case 295:
			case 296:
			case 297:
			case 298:
			case 333:
			case 334:
			case 335:
				capply.addChild(csym);			
				break;
			// Keywords 346 to 348 are kept as a 250 box holding a copy of the operator token.
			case 346:
			case 347:
			case 348:
			{
				ContentBox cop=new ContentBox(capply,(short)250,0);
				cop.addChild(op.getCopy());
				capply.addChild(cop);	
				break;
			}
			// Max and min heads take their operand through processMaxMin and skip
			// processFunctionParameters.
			case 124:
			case 125:
				capply.addChild(csym);
				processMaxMin(ppeermrow,capply);
				return;
			default:
				P2CRuleSet.convertError("Unknown prefix operator",ppeermrow);
			}
		}
		else {
			if (ppeermrow.getNumChildren()<2)
				P2CRuleSet.convertError("Function needs at least a function name and argument list",ppeermrow);
			op=ppeermrow.getChild(0);
			Box child=findLeftMostTerminal(op);
			if (op instanceof MSup) {
				type=getFunction(child);
				op=op.getChild(2);
				// A head raised to the literal number 2 becomes one combined keyword, 269 to 271
				// and 154 to 155; any other power keeps the MSup and converts it with the extra
				// argument 1.
				if (type==269 && op instanceof MN && op.getUData().equals("2")) {
					capply.addChild(new ContentBox(capply,(short)271,0));	
				}
				else if (type==154 && op instanceof MN && op.getUData().equals("2")) {
					capply.addChild(new ContentBox(capply,(short)155,0));	
				}
				else {
					P2CConverter.processExpression(ppeermrow.getChild(0),capply,1);        
				}
			}
			else if (op instanceof MSub) {
				type=getFunction(child);
				// A subscripted head with keyword 129 keeps the keyword, and processLogBase turns
				// the subscript into a 194 box after it.
				if (type==129) {
					capply.addChild(new ContentBox(capply,type,0));
					processLogBase(ppeermrow.getChild(0), capply);
				}
				else if (type==124 || type==125) { // Max Min
					// For a subscripted max or min the subscript must be a single MI, which
					// processMaxMin then binds as the variable.
					if (!(op.getChild(1) instanceof MI))
						P2CRuleSet.convertError("Wrong format for MAX|MIN prefix operator",op);
					capply.addChild(new ContentBox(capply,type,0));
					processMaxMin(ppeermrow, capply);
					return;
				}
				else {
					P2CConverter.processExpression(ppeermrow.getChild(0),capply,1);        

				}
			}
			else {
				P2CConverter.processExpression(ppeermrow.getChild(0),capply);
				
			}
		}
		// Every child after the head becomes an argument.
		processFunctionParameters(ppeermrow,capply);
		return;
	}

	/**
	 * Converts children 1 onward as arguments and skips apply-function operators. A row of the
	 * form ( x ) contributes only x when the outer row has more than two children, as in [f,
	 * apply-function, (x)]; with two children the row is converted whole.
	 */
	private static void processFunctionParameters(Box ppeermrow,
				       ContentBox capply) throws P2CConverterException
	{
		int k;
		Box box;
		k=ppeermrow.getNumChildren();
		for (int i=1;i<k;i++) {
			box=ppeermrow.getChild(i);
			if (box instanceof MRow) { // 2 cases cause of funcs like sin2x
			  if (k>2 && box.getChild(0).isLFence() && "(".equals(box.getChild(0).getUData()) &&
			       box.getChild(2).isRFence() && ")".equals(box.getChild(2).getUData()))
				P2CConverter.processExpression(box.getChild(1),capply);
			  else
				P2CConverter.processExpression(box,capply);
			}
			else if (!isApplyFunction(box))
				P2CConverter.processExpression(box,capply);
		}
	}
	
	/**
	 * The operand is the child after the head, or the one after that when an apply-function
	 * operator sits between, and it must be a brace-delimited row. When the braced row is [expr,
	 * bar, condition] with either bar character, an MSub head's subscript becomes a bound
	 * variable, the part after the bar a condition and the part before it the expression, in that
	 * order; otherwise the braced row is converted whole. Example: max sub x of {f | x > 0} gives
	 * (head, bvar x, condition x > 0, f).
	 */
	private static void processMaxMin(Box ppeermrow,
				   ContentBox capply) throws P2CConverterException
	{
		Box op,fun,set,set_expr;
		op=ppeermrow.getChild(0);
		fun=ppeermrow.getChild(1);
		if(isApplyFunction(fun))
			fun = ppeermrow.getChild(2);
		if(fun == null || !fun.getClass().getName().equals("welmefen.schema.MRow")) {
			P2CRuleSet.convertError("Missing operand for the prefix operator", ppeermrow);
		}
		if(fun.getNumChildren()==3 && (fun.getChild(0) instanceof MO &&
			    fun.getChild(0).getUData().equals("{")) && (fun.getChild(2) instanceof MO  && 
			    fun.getChild(2).getUData().equals("}") &&
			    fun.getChild(1).getClass().getName().equals("welmefen.schema.MRow"))) {
			set=fun.getChild(1);
			if(set.getNumChildren()==3 && set.getChild(1) instanceof MO &&
				    (set.getChild(1).getUData().equals("|") || set.getChild(1).getUData().equals("\u2223")))	{
				if(op instanceof MSub) {
					set_expr=op.getChild(1);
					processBVar(set_expr,capply);
				}
				set_expr=set.getChild(2);
				processCondition(set_expr,capply);
				P2CConverter.processExpression(set.getChild(0),capply);
			}
			else {
				P2CConverter.processExpression(set,capply);
			}
		}
		else {
			P2CRuleSet.convertError("MAX|MIN prefix operator should use {} around the operand", ppeermrow);
		}
	}
	
	/**
	 * Maps an identifier to a constant keyword when its text is one of the listed characters or
	 * words, else to 169 with both data fields copied; only the 169 box is non-empty. NaN, true,
	 * false and id are compared on ADATA, the characters on UDATA. A plain e shares keyword 257
	 * with the other e character, so an MI e becomes that constant here. A non-empty token type is
	 * kept as attribute 50.
	 */
	private static void processIdentifier(Box ppeer, ContentBox cpeer)
	{
		ContentBox cpeermi;
		int type=-1;
		if (ppeer.getUData().equals(String.valueOf((char)0x2124)))
			type=251; // integers
		else if (ppeer.getUData().equals(String.valueOf((char)0x211d)))
			type=252; // reals
		else if (ppeer.getUData().equals(String.valueOf((char)0x211a)))
			type=253; // rationals
		else if (ppeer.getUData().equals(String.valueOf((char)0x2115)))
			type=254; // naturals
		else if (ppeer.getUData().equals(String.valueOf((char)0x2102)))
			type=255; // complexes
		else if (ppeer.getUData().equals(String.valueOf((char)0x2119)))
			type=256; // primes
		else if (ppeer.getAData().equals("NaN"))
			type=259;
		else if (ppeer.getAData().equals("true"))
			type=260;
		else if (ppeer.getAData().equals("false"))
			type=261;
		else if (ppeer.getUData().equals(String.valueOf((char)0x2205))) // empty set
			type=264;
		else if (ppeer.getUData().equals(String.valueOf((char)0x3c0))) // pi
			type=263;
		else if (ppeer.getUData().equals(String.valueOf((char)0x2147)) || ppeer.getUData().equals("e"))//dd
			type=257;
		else if (ppeer.getUData().equals(String.valueOf((char)0X2148)))//ii
			type=258;
		else if (ppeer.getUData().equals(String.valueOf((char)0X221E)))//infinity
			type=265;
		else if (ppeer.getAData().equals("id"))
			type=195;
		else
			type=169;
		(cpeermi=new ContentBox(cpeer,(short)type,0)).ppeer=ppeer;
		ppeer.cpeer=cpeermi;
		if (type!=169)
			cpeermi.empty=true;
		else {
			cpeermi.setAData(ppeer.getAData());
			cpeermi.setUData(ppeer.getUData());
			cpeermi.empty=false;
		}
		String ttype=ppeer.getTokenType();
		if (ttype!=null && !ttype.equals(""))
		        cpeermi.setAttributeByKey((short)50,ttype);
		
		cpeer.addChild(cpeermi);
	}
	
	/**
	 * Handles a lone function-name token outside any application and adds only its head box for
	 * the listed keywords; a keyword outside the list is reported as out of context, and a token
	 * without a keyword adds nothing.
	 */
	private static void processOperator(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		Box op;
		
		op=ppeermrow;
		short  type=getFunction(op);		
		if (type!=-1) {
			ContentBox csym=new ContentBox(cpeer,type,0);
			switch (type) {
			case 115:
			case 124:
			case 125:
			case 126:
			case 128:
			case 129:
			case 137:
			case 138:
			case 139:
			case 140:
			case 141:
			case 142:
			case 143:
			case 144:
			case 145:
			case 146:
			case 147:
			case 148:
			case 149:
			case 150:
			case 151:
			case 154:
			case 156:
			case 157:
			case 159:
			case 273:
			case 275:
			case 276:
			case 290:
			case 291:
			case 292:
			case 293:
			case 294:
			case 295:
			case 296:
			case 297:
			case 298:
				cpeer.addChild(csym);
				break;
			default:
				P2CRuleSet.convertError("Operator appears to be out of context",ppeermrow);
			}
		}
	}

	/**
	 * Builds (136, ...) from a row whose first child is the MUnder and whose last child is the
	 * limited expression. An under-script of the form [x, arrow, a] becomes a bound variable
	 * through processBVar and a low limit through processLowLimit; any other script becomes a
	 * condition. Example: limit with x arrow 0 of f gives (136, bvar x, lowlimit 0, f).
	 */
	private static void processLimit(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox capply;
		Box box;
		
		if (ppeermrow.getNumChildren()<2)
			P2CRuleSet.convertError("Limit needs a low limit and an expression",ppeermrow);
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
		capply.addChild(new ContentBox(capply,(short)136,0));
		box=ppeermrow.getChild(0);
                box=box.getChild(1);
		if (box!=null) {
                        if(box.getNumChildren()==3 && box.getChild(1) instanceof MO &&
                           box.getChild(1).getUData().equals(String.valueOf('\u2192'))) // right arrow 2192
	      {
			processBVar(box.getChild(0),capply);
			processLowLimit(box.getChild(2),capply);
		      }
		    else {
		      processCondition(box,capply);
		     }
		}
		P2CConverter.processExpression(ppeermrow.getChild(ppeermrow.getNumChildren()-1),capply);
	}

	/**
	 * Only an MSub with a subscript adds a base: the subscript is converted into a non-empty 194
	 * box appended after the head.
	 */
	private static void processLogBase(Box op, ContentBox capply) throws P2CConverterException
	{
		ContentBox cbase=null;
		if (op instanceof MSub && op.getNumChildren()>1) {
			(cbase=new ContentBox(capply,(short)194,0)).empty=false;
			P2CConverter.processExpression(op.getChild(1),cbase);
			capply.addChild(cbase);		
		}
	}
	
	/**
	 * The 183 container is added to cpeer first and then filled, so the limit value becomes its
	 * child.
	 */
	private static void processLowLimit(Box box, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox lowlimit=new ContentBox(cpeer,(short)183,-1);
		lowlimit.empty=false;
		cpeer.addChild(lowlimit);
		P2CConverter.processExpression(box, lowlimit);
	}
	
	/**
	 * Copies both data fields of the number token into a non-empty 170 box, carries a non-empty
	 * token type over as attribute 50 and links the two boxes both ways.
	 */
	private static void processNumber(Box ppeer, Box cpeer)
	{
		ContentBox cpeermn;

		(cpeermn=new ContentBox(cpeer,(short)170,0)).empty=false;
		ppeer.cpeer=cpeermn;
		cpeermn.ppeer=ppeer;
		cpeermn.setAData(ppeer.getAData());
		cpeermn.setUData(ppeer.getUData());
		String  ttype=ppeer.getTokenType();
		if (ttype!=null && !ttype.equals(""))
		        cpeermn.setAttributeByKey((short)50,ttype);
		cpeer.addChild(cpeermn);
	}
	
	/**
	 * Only the last child, the exponent, is converted under head 115.
	 */
	private static void processExponential(Box ppeer, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox capply;
		// skip the e

		capply=P2CRuleSet.makeApplyBox(cpeer,ppeer);
		capply.addChild(new ContentBox(capply,(short)115,-1));
		P2CConverter.processExpression((Box)ppeer.children.lastElement(),capply);
		return;
	}
	
	/**
	 * Handles MSub, MSup and MSubsup boxes. A superscript whose first leaf is the one character
	 * checked below is treated as a derivative instead. Otherwise boxes with a superscript build
	 * (120, base, exponent), while an MSub adds straight to cpeer. Subscripts are not converted:
	 * base and subscript are copied into a fresh MSub inside one 169 box, so x sub 1 becomes one
	 * name.
	 */
	private static void processPower(Box ppeer, ContentBox cpeer) throws P2CConverterException
	{
		Box box, pbox;
		ContentBox cborig, chpeer, capply;
		int i;
		
		if (ppeer.getNumChildren()<2)
			P2CRuleSet.convertError("Power expression needs a root and a power",ppeer);
		
		box=ppeer.getChild(2);

		// Descends by first child only; for a superscript row [a, b] the test sees a.
		while (box!=null && box.getClass().getName().equals("welmefen.schema.MRow")) {
			box=box.getChild(0);
		}
		if ((box instanceof MO) && box.getUData().equals(String.valueOf('\u2032'))) {
			processPrimeDotDiff(ppeer,cpeer);

			
			return;
		}
		if (!(ppeer instanceof MSub)) {
			capply=P2CRuleSet.makeApplyBox(cpeer,ppeer);
			capply.addChild(new ContentBox(capply,(short)120,-1));			
		}
		else {
			capply=cpeer;
		}
		if (!(ppeer instanceof MSup)) {
			Box base=ppeer.getChild(0);
			if (base instanceof MRow && base.getNumChildren()==1)
				base=base.getChild(0);
			Box pow=ppeer.getChild(1);
			if (pow instanceof MRow && pow.getNumChildren()==1)
				pow=pow.getChild(0);
			// A number with an integer subscript from 2 to 36 is a number in that base: 1011 with
			// subscript 2 gives a 170 box with data 1011 and attribute 51 set to 2, and the method
			// returns without converting any superscript.
			if ((base instanceof MN) && (pow instanceof MN)) {
				i=0;
				try {
					i=Integer.parseInt(pow.getAData()); // number 2-36 for radix						
				}
				catch(Exception e) {
					// Ignore
				}
				if (i>=2 && i<=36) {
					cborig=new ContentBox(cpeer,(short)170,0);
					ppeer.cpeer=cborig;
					cborig.ppeer=ppeer;
					cborig.empty=false;
					cborig.setAData(base.getAData());
					cborig.setUData(base.getUData());
					cborig.setAttributeByKey((short)51,pow.getAData());
					String  ttype=base.getTokenType();
					if (ttype!=null &&  !ttype.equals(""))
					        cborig.setAttributeByKey((short)50,ttype);
					capply.addChild(cborig);
					return;
				}
			}
			// Any other subscript stays as presentation: a new MSub holding copies of base and
			// subscript goes inside a 169 box.
			chpeer=new ContentBox(cpeer,(short)169,0);
			ppeer.cpeer=chpeer;
			chpeer.ppeer=ppeer;
			chpeer.empty=false;
			pbox=new MSub(ppeer.getParent());
			pbox.addChild(base.getCopy());
			pbox.addChild(pow.getCopy());
			chpeer.addChild(pbox);
			capply.addChild(chpeer);
		}
		else 			
			P2CConverter.processExpression((Box)ppeer.children.firstElement(),capply);
		
		// For MSup and MSubsup the exponent is the last child.
		if (!(ppeer instanceof MSub))
			P2CConverter.processExpression((Box)ppeer.children.lastElement(),capply);
		return;
	}
	
	/**
	 * Applies head 160 to the base, the first child of the MSup; the superscript itself is not
	 * converted.
	 */
	private static void processTranspose(Box ppeer, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox capply=P2CRuleSet.makeApplyBox(cpeer,ppeer);
		capply.addChild(new ContentBox(capply,(short)160,-1));
		P2CConverter.processExpression((Box)ppeer.children.firstElement(),capply);	
	}

	/**
	 * Turns a row of operands joined by one repeated operator into applies. Each pass of the outer
	 * loop finds the next operator after position i, starts an apply headed by it, takes the
	 * previous pass's apply or child i as first operand, then adds operands while the following
	 * operator has the same keyword. Keyword 119 never takes more than two operands per apply, so
	 * [a, op, b, op, c] with that keyword gives (op (op a b) c), while another keyword gives (op a
	 * b c).
	 */
	private static void processRepeatingInfixOp(Box ppeermrow, ContentBox cpeer) throws P2CConverterException 
	{
		Box op=null;
		Box inner=null;
		ContentBox capply=null;
		int start,i2,count,end;
		short type;
		
		count=ppeermrow.getNumChildren();
		end=count-1;

		for (int i=0;i<end; ) {
			start=i+1; // assumes operand operator sequence
			while (start<end && !ppeermrow.getChild(start).isOperator())
				start++;
			op=ppeermrow.getChild(start);
			type=MathMLDictionary.getAnyKeyword(op.getUData());
			capply=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
			ContentBox opbox=makeOpBox(op,capply);
			capply.addChild(opbox);
			switch (type) {
			// Keyword 123 becomes a vector product, keyword 277 named vectorproduct, only when
			// every operand joined by that keyword from position i on passes isVector; one
			// non-vector keeps the plain head.
			case 123: {
				// a product of vectors only becomes a vector product
				boolean vector;
				i2=i;
				do {
					vector=isVector(ppeermrow.getChild(i2));
					i2+=2;
				} while (vector && i2<=end && MathMLDictionary.getAnyKeyword(ppeermrow.getChild(i2-1).getUData())==type);
				if (vector) {
					opbox.name="vectorproduct";
					opbox.type=(short)277;
				}
				break;
			} 
			default:
			}
			// inner holds the apply built in the previous pass; it is re-parented under the new
			// apply so the chain nests to the left.
			if (inner!=null) {
				inner.setParent(capply);
				capply.addChild(inner);
			}
			else
				P2CConverter.processExpression(ppeermrow.getChild(i),capply);
			
			do {
				i++;
				// Steps over children that are not operands to reach the next operand.
				while (i<end && !ppeermrow.getChild(i).isOperand())
					i++;
				P2CConverter.processExpression(ppeermrow.getChild(i),capply);			
			}						
			while (type!=119 && i<end 
			       && MathMLDictionary.getAnyKeyword(ppeermrow.getChild(i+1).getUData())==type);
			// The finished apply is carried into the next pass as its first operand.
			if (i<count)
				inner=capply;
		}
	}
	
	/**
	 * An MSqrt converts all of its children as the radicand, while an MRoot must have exactly two:
	 * the degree, child 1, is wrapped by processRootDegree before the base, child 0, so the degree
	 * precedes the radicand under head 127.
	 */
	private static void processRoot(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox capply;
		if ((ppeermrow.getNumChildren()>2) || ((ppeermrow.getNumChildren()<2) && !(ppeermrow instanceof MSqrt)))
			P2CRuleSet.convertError("Root needs a degree and an expression (and nothing else)",ppeermrow);
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
		capply.addChild(new ContentBox(capply,(short)127,-1));
		if (ppeermrow instanceof MSqrt) {
			for (int i=0;i<ppeermrow.getNumChildren();i++)
				P2CConverter.processExpression(ppeermrow.getChild(i),capply);
		}
		else {
			processRootDegree(ppeermrow.getChild(1),capply);
			P2CConverter.processExpression(ppeermrow.getChild(0),capply);
		}
		
	}

	/**
	 * Wraps a converted expression in a non-empty 186 box; besides root degrees it carries
	 * derivative orders and the power on a differential variable.
	 */
	private static void processRootDegree(Box box, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox cdeg = new ContentBox(cpeer,(short)186,-1);
		cdeg.empty=false;
		cpeer.addChild(cdeg);
		P2CConverter.processExpression(box,cdeg);
	}
	
	/**
	 * The head keyword comes from the leftmost terminal. The scripted operator's child 1 supplies
	 * the lower part: [i, =, a] gives a bound variable i and low limit a, a lone MI only a bound
	 * variable, anything else a condition, and an MSup has no lower part read. Example: an
	 * operator with i=1 below and n above, before a_i, gives (head, bvar i, lowlimit 1, uplimit n,
	 * a_i).
	 */
	private static void processSumProduct(Box ppeer, ContentBox cpeer) throws P2CConverterException
	{
		Box oper, conv;
		Box optree;
		ContentBox capply;
		
		oper=P2CRuleSet.findLeftMostTerminal(ppeer);

		int type=MathMLDictionary.getAnyKeyword(oper.getUData());

		capply=P2CRuleSet.makeApplyBox(cpeer,ppeer);
		capply.addChild(new ContentBox(capply,(short)type,-1));
		optree=ppeer;
		// Descends through first children to the box carrying the scripts: an MUnderover, an
		// MSubsup or the bare operator.
		while (optree.getNumChildren()>0
		       && !((optree.getChild(0) instanceof MUnderover) || 
			    (optree.getChild(0) instanceof MSubsup) ||
			    (optree.getChild(0) instanceof MO)))
			optree=optree.getChild(0);
		oper=optree.getChild(0);
		conv=oper.getChild(1);
		if (conv!=null && !(oper instanceof MSup)) {
			if ((conv.getNumChildren()==3) && (conv.getChild(0) instanceof MI) && 
			    (conv.getChild(1) instanceof MO) &&
			    conv.getChild(1).getUData().equals("=")) {
				processBVar(conv.getChild(0),capply);
				processLowLimit(conv.getChild(2),capply);
			}			
			else if (conv instanceof MI) {
				processBVar(conv,capply);
			}
			else {
				processCondition(conv,capply);
			}	
		}
		// An under-only or subscript-only script has no upper limit. The summand is child 1 of the
		// box found above.
		if (!(oper instanceof MUnder) && !(oper instanceof MSub) &&
		     oper.getChild(2)!=null) 
			processUpLimit(oper.getChild(2),capply);
		if (optree.getChild(1)!=null) P2CConverter.processExpression(optree.getChild(1),capply);
	}

	/**
	 * Builds the derivative apply for both notations isDerivative accepts. For the subscript form
	 * the head is 132, followed by a 175 box of the subscript's variables with commas skipped and
	 * the converted second child. For a fraction, the denominator's differential picks head 131
	 * for d or 132, makeDifBvar adds the variables from the denominator, a power on the numerator
	 * adds a 186 order, and the operand is gathered from the numerator or from the boxes after the
	 * fraction.
	 */
	private static void processDerivative(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{		
		Box box, base, diff, frac, operand, expr;
		ContentBox capply, cdiff;
		short type;

		if (ppeermrow.getChild(0) instanceof MSub) {
			capply=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
			capply.addChild(new ContentBox(capply,(short)132,0));
			ContentBox cvars=new ContentBox(capply,(short)175,0);
			cvars.empty=false;
			box=ppeermrow.getChild(0).getChild(1);
			for (int i=0; i<box.getNumChildren(); i+=2)
				P2CConverter.processExpression(box.getChild(i),cvars);
			capply.addChild(cvars);
			P2CConverter.processExpression(ppeermrow.getChild(1),capply);
			return;
		}
		frac=ppeermrow;
		if (!(frac instanceof MFrac))
			frac=ppeermrow.getChild(0);
		if (!(frac instanceof MFrac))
			P2CRuleSet.convertError("Derivative operator is missing",ppeermrow);
		base=frac.getChild(0);
		diff=findLeftMostTerminal(frac.getChild(1));
		type=MathMLDictionary.getAnyKeyword(diff.getUData());
		if (diff.getUData().equals("d"))
			type=131;
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
		if (type==131)
			cdiff=new ContentBox(capply,(short)131,206);
		else {
			if (type!=132) {
				P2CRuleSet.convertError("Denominator does not start with diff or partialdiff",ppeermrow);
				return;
			}
			cdiff=new ContentBox(capply,(short)132,206);
		}
		capply.addChild(cdiff);
		makeDifBvar(diff,capply,type);
		// The order sits on the numerator MSup or on its first child; d squared y over d x squared
		// gives order 2.
		if (base instanceof MSup) {
			processRootDegree(base.getChild(2),capply);
		}
		else if (base.getChild(0) instanceof MSup) {
			processRootDegree(base.getChild(0).getChild(2),capply);
		}
		
		// the operand is either inside the numerator or follows the fraction
		if (!(base instanceof MSup) && base.getNumChildren()>1) {
			// When the numerator holds more than the differential, the operand starts at its
			// second child, such as y in [d, y] over [d, x]; invisible-times and apply-function
			// operators in between are passed over.
			operand=base.getChild(1);
			while (isInvisibleTimes(operand) || isApplyFunction(operand))
				operand=base.getChild(operand.getBoxID()+1);
			expr=new MRow(base);
		}
		else {
			// Otherwise the operand is the sibling after the fraction in its parent, again passing
			// over those invisible operators.
			Box parent=frac.getParent();
			operand=parent.getChild(frac.getBoxID()+1);
			while (isInvisibleTimes(operand) || isApplyFunction(operand))
				operand=parent.getChild(operand.getBoxID()+1);
			expr=new MRow(parent);
		}
		// Every box from the operand to the end of that parent is added to the new row, so an
		// operand spread over several boxes is converted as one expression.
		if (operand!=null) {
			for (int i=operand.getBoxID();i<expr.getParent().getNumChildren();i++)
				expr.addChild(expr.getParent().getChild(i));
			P2CConverter.processExpression(expr,capply);
		}
		else
			P2CRuleSet.convertError("Missing operand for derivative",ppeermrow);
	}

	/**
	 * Finds the bound variable from child 2: when that child is d itself the variable follows it,
	 * skipping invisible operators; otherwise child 2 must be a two-child row whose first child
	 * has keyword 131 and whose second is the variable. Child 1 is the integrand. Example:
	 * [integral sign, f, d, x] gives variable x and integrand f.
	 */
	private static void processIntegral(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		Box box, parenttwo, diffbox, integrand;
		int type;
		Box ppeermrow2=P2CRuleSet.removeNestedMRows(ppeermrow);
		if (ppeermrow.getNumChildren()<2)
			P2CRuleSet.convertError("Wrong number of children in integral",ppeermrow);
		box=ppeermrow.getChild(2);
		diffbox=null;
		if (box!=null) {
			type=MathMLDictionary.getAnyKeyword(box.getUData());
			if (box.getUData().equals("d"))
			    type=131;
			if (type==131) { // d
				diffbox=ppeermrow.getChild(3);
				while (isInvisibleTimes (diffbox) || isApplyFunction(diffbox))
					diffbox=ppeermrow.getChild(diffbox.getBoxID()+1);
			}
			else {
				// should be a DifferentialD character
				if (box.getNumChildren()!=2)
					P2CRuleSet.convertError("Wrong number of children in dx",ppeermrow);
				if (MathMLDictionary.getAnyKeyword(box.getChild(0).getUData())!=131)
					P2CRuleSet.convertError("Could not find <mo>&DifferentialD;</mo>",ppeermrow);
				diffbox=box.getChild(1);
			}
		}
		if (diffbox==null)
			P2CRuleSet.convertError("No bound variable after differential d",ppeermrow);
		
		integrand=ppeermrow.getChild(1);

		// The leftmost terminal of the copy with nested rows removed decides the kind: scripts
		// around the integral sign make it definite, a bare MO makes it indefinite.
		box=P2CRuleSet.findLeftMostTerminal(ppeermrow2);
		
		parenttwo = box.getParent();

		if (parenttwo instanceof MSubsup || parenttwo instanceof MUnderover)
			processDefiniteIntegral(ppeermrow,cpeer,diffbox,integrand);
		else if (box instanceof MO)
			processIndefiniteIntegral(ppeermrow,cpeer,diffbox,integrand);
		else
			P2CRuleSet.convertError("Integral missed the integral operator",ppeermrow);
	}
	
	/**
	 * Emits head 130 with 207, a 185 box holding the converted variable, then the integrand; a
	 * null variable throws instead of producing an integral with no variable.
	 */
	private static void processIndefiniteIntegral(Box ppeermrow, ContentBox cpeer,
						       Box diffbox, Box integrand) throws P2CConverterException
	{
		ContentBox capply, cbvar;
		
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
		capply.addChild(new ContentBox(capply,(short)130,207));
		
		cbvar=new ContentBox(capply,(short)185,0);
		cbvar.empty=false;
		if (diffbox == null)
		      throw new P2CConverterException("couldn't determine bound variable -- missing differential d?");
		P2CConverter.processExpression(diffbox,cbvar);
		capply.addChild(cbvar);
		P2CConverter.processExpression(integrand,capply);
	}

	/**
	 * The limits come from child 0 of the row, the scripted integral sign. An upper-only script
	 * gives just an upper limit. A lower-only script is a condition when it is a non-empty row, a
	 * low limit when it is a number, and otherwise a 336 box holding an identifier or a 169 copy.
	 * A script with both parts gives the low limit from child 1, then the upper limit from child
	 * 2.
	 */
	private static void processDefiniteIntegral(Box ppeermrow, ContentBox cpeer,
					     Box diffbox, Box integrand) throws P2CConverterException
	{
		Box op;
		ContentBox capply, csym, cbvar, c;
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
		capply.addChild(new ContentBox(capply,(short)130,207));
		if (diffbox!=null) {
			cbvar=new ContentBox(capply,(short)185,0);			
			cbvar.empty=false;
			P2CConverter.processExpression(diffbox,cbvar);
			capply.addChild(cbvar);		
		}
		op=ppeermrow.getChild(0);
		if (op.getNumChildren()>1) {
			if ((op instanceof MSup) || (op instanceof MOver)) {
				// null low limit
				processUpLimit(op.getChild(2),capply);
			}
			else if ((op instanceof MSub) || (op instanceof MUnder)) {
				// null upper limit
				op=op.getChild(1); // can be a interval/condition or bvar
				if (op instanceof MRow && op.getNumChildren()>0)
					processCondition(op,capply);
				else if (op instanceof MN)
					processLowLimit(op,capply);
				else {
					csym=new ContentBox(capply,(short)336,-1);
					csym.empty=false;
					if (op instanceof MI)
						processIdentifier(op,csym);
					else {
						c=new ContentBox(csym,(short)169,0);
						op.cpeer=c;
						c.ppeer=op;
						c.empty=false;
						c.addChild(op.getCopy());
						csym.addChild(c);
					}	
					capply.addChild(csym);
				}
			}
			else {
				op=op.getChild(1);
				processLowLimit(op, capply);
				op=ppeermrow.getChild(0);
				op=op.getChild(2);
				processUpLimit(op,capply);
			}
		}
		
		P2CConverter.processExpression(integrand,capply);
		
	}

	/**
	 * The head is the rightmost terminal: a plain head box when the dictionary has an element name
	 * for its keyword, otherwise a 250 box holding a copy of the token. Only child 0 is converted
	 * as the operand, so [n, op] gives (op n).
	 */
	private static void processUnaryPostfixOp(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		int ptype;
		Box box;
		ContentBox capply,c;
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
		{
			box=P2CRuleSet.findRightMostTerminal(ppeermrow);
			ptype=MathMLDictionary.getAnyKeyword(box.getUData());
			if (MathMLDictionary.getElementName(ptype)!=null) {
				c=new ContentBox(capply,(short)ptype,-1);
				box.cpeer=c;
				c.ppeer=box;
				capply.addChild(c);
			}
			else {
				c=new ContentBox(capply,(short)250,-1);
				box.cpeer=c;
				c.ppeer=box;
				c.addChild(box.getCopy());
				capply.addChild(c);	
			}
		}
		P2CConverter.processExpression(ppeermrow.getChild(0),capply);
	}

	/**
	 * Builds a quantifier apply from [quantifier, body row]. Keyword 329 is wrapped in an outer
	 * apply with head 161, and the inner head is renamed exists with keyword 197. Bound variables
	 * are the even-position children of the body row before its last two when it starts with an
	 * MI, or the even-position children of its first child when that is a row. The expression is
	 * the last child of the body row, or of the part after a divides separator.
	 */
	private static void processLogicConstruct(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox csym, capply1, capply2;
		int i=0, end=0;
		short type;
		Box box, logicstuff, cond, vars;
		
		box=P2CRuleSet.findLeftMostTerminal(ppeermrow);
		type=getFunction(box);
		if (type==329) { // wrapped in a negation
			capply1=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
			capply1.addChild(new ContentBox(capply1,(short)161,-1));
			cpeer=capply1;
		}
		capply2=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
		csym=new ContentBox(capply2,type,-1);
		box.cpeer=csym;
		csym.ppeer=box;
		if (type==329) {
			csym.name="exists";
			csym.type=(short)197;
		}
		capply2.addChild(csym);
		if (ppeermrow.getNumChildren()<2)
			throw new P2CConverterException("No content in logic expression after logic operator ",box);
		logicstuff=ppeermrow.getChild(1);
		if (logicstuff.getNumChildren()<1)
			throw new P2CConverterException("No content in logic expression after logic operator ",box);
		
		cond=null;
		// The divides separator must be an MO and the part after it must have children; its first
		// child then becomes the condition.
		if (logicstuff.getNumChildren()==3 && logicstuff.getChild(1) instanceof MO &&
		    logicstuff.getChild(1).getUData().equals(String.valueOf((char)0x2223)) &&
		    logicstuff.getChild(2).getNumChildren()>0)
			cond=logicstuff.getChild(2).getChild(0);
		
		vars=logicstuff.getChild(0);
		
		if (vars instanceof MI) {
			for (i=0,end=logicstuff.getNumChildren()-2;i<end;i+=2)
				processBVar(logicstuff.getChild(i),capply2);
		}
		else {
			for (i=0,end=vars.getNumChildren();i<end;i+=2) {
				processBVar(vars.getChild(i),capply2);
			}
		}
		
		if (cond!=null) {
			processCondition(cond,capply2);
			P2CConverter.processExpression((Box)logicstuff.getChild(2).children.lastElement(),capply2);
		}
		else
			P2CConverter.processExpression((Box)logicstuff.children.lastElement(),capply2);
	}
	
	/**
	 * Same pattern as processLowLimit with a 184 container.
	 */
	private static void processUpLimit(Box box, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox upperlimit; 
		upperlimit = new ContentBox(cpeer,(short)184,-1);
		upperlimit.empty=false;
		cpeer.addChild(upperlimit);
		P2CConverter.processExpression(box, upperlimit);
	}

	/**
	 * Converts the two endpoints of the middle row into a 174 box and records the fence kinds
	 * under attribute 47: ( ) open, ( ] open-closed, [ ) closed-open. Brackets on both sides set
	 * no attribute.
	 */
	public static void processInterval(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		Box ppeermrowin;
		ContentBox interval;

		ppeermrowin = ppeermrow.getChild(1);
		interval = new ContentBox(cpeer, (short)174, -1);
		interval.empty=false;
		cpeer.addChild(interval);
		P2CConverter.processExpression(ppeermrowin.getChild(0),interval);
		P2CConverter.processExpression(ppeermrowin.getChild(2),interval);
		if (isLeftParen(ppeermrow.getChild(0)) && isRightParen(ppeermrow.getChild(2)))
			interval.setAttributeByKey((short)47, "open");
		else if (isLeftParen(ppeermrow.getChild(0)) && isRightBracket(ppeermrow.getChild(2)))
			interval.setAttributeByKey((short)47, "open-closed");
		else if (isLeftBracket(ppeermrow.getChild(0)) && isRightParen(ppeermrow.getChild(2)))
			interval.setAttributeByKey((short)47, "closed-open");
	}

	/**
	 * Builds a 175 box. A three-element middle row whose separator is not a comma is set-builder
	 * notation: its first part yields bound variables, from an MI or the even-position children of
	 * a row, and its third part a condition. Otherwise every even-position child of the middle row
	 * is converted as an element.
	 */
	public static void processList(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		Box box, box1;
		ContentBox list;

		list = new ContentBox(cpeer, (short)175, -1);
		list.empty=false;
		cpeer.addChild(list);

		box = ppeermrow.getChild(1);
		if(box.getNumChildren()==3 && (!(box.getChild(1).getUData().equals(",")))) {
			box1 = box.getChild(0);
		    if(box1 instanceof MI) {             
			   processBVar(box1,list);
		    }
		    else if(box1 instanceof MRow) {
			   for(int i=0;i<box1.getNumChildren();i+=2) {
				processBVar(box1.getChild(i),list);
                            }
		    }
		    else
		       throw new P2CConverterException("Unknown variable specification in set", box1);
		    processCondition(box.getChild(2),list);
		}
		else
			for(int i=0;i<box.getNumChildren();i+=2)				
			   P2CConverter.processExpression(box.getChild(i),list);
	}

	/**
	 * Same as processList with a 178 box; {x | x > 0} gives bound variable x and condition x > 0.
	 */
	public static void processSet(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		Box box, box1;
		ContentBox set;

		set = new ContentBox(cpeer, (short)178, -1);
		set.empty=false;
		cpeer.addChild(set);
		box = ppeermrow.getChild(1);
		if(box.getNumChildren()==3 && (!(box.getChild(1).getUData().equals(",")))) {
			box1 = box.getChild(0);
			if(box1 instanceof MI)
			processBVar(box1,set);
			else if(box1 instanceof MRow)
			  for(int i=0; i<box1.getNumChildren(); i+=2) {
				processBVar(box1.getChild(i),set);
			   }
		   else           
		     throw new P2CConverterException("Unknown variable specification in set", box1);
		   processCondition(box.getChild(2),set);
		}
		else {
			for(int i=0;i<box.getNumChildren();i+=2)				
				P2CConverter.processExpression(box.getChild(i),set);
		}
	}

	/**
	 * Applies head 153 to every item of the angle-bracket list, skipping the commas at odd
	 * positions.
	 */
	public static void processMeanStruct(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox mean, capply;
		Box x;
		capply = P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
		mean = new ContentBox(capply, (short)153, -1);
		mean.empty=true;
		capply.addChild(mean);
		x = ppeermrow.getChild(1);
		for (int i=0; i<x.getNumChildren(); i+=2) 
			P2CConverter.processExpression(x.getChild(i),capply);
	}

	/**
	 * Builds a 179 box. A table-based vector converts each table row as one element; a
	 * parenthesised list converts every even-position child, so (1, 2, 3) gives three elements.
	 */
	private static void processVector(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox vector;
		Box box, mtable;
		vector= new ContentBox(cpeer, (short)179, -1);
		vector.empty=false;
		cpeer.addChild(vector);
		box=ppeermrow.getChild(1);
		if (box.getNumChildren() == 1 && box.getChild(0) instanceof MTable) {
			mtable = box.getChild(0);
			for(int i=0; i<mtable.getNumChildren(); i++) {
				P2CConverter.processExpression(mtable.getChild(i), vector);
			}
			return;
		}
		for(int i=0; i<box.getNumChildren(); i+=2)				
			P2CConverter.processExpression(box.getChild(i),vector);
	}

	/**
	 * Bar fences give a 171 box applying head 159 to the matrix; parentheses and brackets give the
	 * 176 matrix box alone. In both cases processRow converts each table row.
	 */
	private static void processMatrix(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		Box openbox, closebox, mtable, entry, mrow1;
		
		ContentBox matrix, abs, matrixhead;

		openbox=ppeermrow.getChild(0);
		closebox=ppeermrow.getChild(2);
		mrow1=ppeermrow.getChild(1);
		mtable=mrow1.getChild(0);
		if (openbox.getUData().equals(String.valueOf('|')) && closebox.getUData().equals(String.valueOf('|'))) {
			abs=new ContentBox(cpeer,(short)171,0);
			matrixhead=new ContentBox(abs,(short)159,0);
			matrixhead.empty=true;
			abs.addChild(matrixhead);
			matrix = new ContentBox(abs, (short)176, -1);
			matrix.empty=false;
			abs.addChild(matrix);
			for (int i=0; i<mtable.getNumChildren(); i++) {
				entry = mtable.getChild(i);
				processRow(entry,matrix);
			}
			cpeer.addChild(abs);
			return;
		}
		matrix = new ContentBox(cpeer, (short)176, -1);
		matrix.empty=false;
		cpeer.addChild(matrix);
		
		for(int i1=0; i1<mtable.getNumChildren(); i1++) {
		    entry = mtable.getChild(i1);
		    processRow(entry,matrix);
		}
		return;
	}

	/**
	 * Adds a 177 box and converts child 0 of each cell, so a cell contributes its first child
	 * only.
	 */
	private static void processRow(Box ppeer, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox row;
		Box box, entry;
		row = new ContentBox(cpeer, (short)177, -1);
		row.empty=false;
		cpeer.addChild(row);

		for(int i=0; i<ppeer.getNumChildren(); i++) { 
		     box = ppeer.getChild(i);
		     entry = box.getChild(0); // MROW
		     P2CConverter.processExpression(entry,row);
		}
	}

	/**
	 * Reads child 1 as rows of [value, condition], unwrapping a one-child condition row. Every
	 * ordinary row becomes a 341 box holding the value and then the condition.
	 */
	private static void processPiecewise(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox piecewise, piece, others;
		Box box, newmrow;
		// maybe use a flag or something to make sure we only have one otherwise element?
		others = null;
		piecewise = new ContentBox(cpeer, (short)340, -1);
		piecewise.empty=false;
		cpeer.addChild(piecewise);

		box = ppeermrow.getChild(1);
			for(int i=0; i<box.getNumChildren(); i++) {
				newmrow = box.getChild(i).getChild(0);
				Box condmrow = box.getChild(i).getChild(1);
				if (condmrow.getNumChildren() == 1 && condmrow instanceof MRow) {
					// switch from the MRow to its single child
					condmrow = condmrow.getChild(0);
				}				
				// a condition starting with "otherwise" text is the default piece
				if (condmrow.getNumChildren() == 1 && condmrow.getChild(0) instanceof MText &&  condmrow.getChild(0).getAData().startsWith("otherwise")) {					
					// A condition made only of text starting with otherwise becomes a 342 box
					// holding just the value; it is appended after the loop, so it follows all
					// other pieces.
					others = new ContentBox(piecewise, (short)342, -1);
					others.empty=false;
					P2CConverter.processExpression(newmrow, others);
				} else {
					piece = new ContentBox (piecewise, (short)341, -1);
					piece.empty=false;
					P2CConverter.processExpression(newmrow, piece);
					P2CConverter.processExpression(condmrow, piece);
					piecewise.addChild(piece);
				}
			}
		if (others != null)
			piecewise.addChild(others);
	}

	/**
	 * Builds a 173 box with a bound variable for the single MI or for each even-position child of
	 * the variable row, then converts child 2, the body.
	 */
	private static void processLambda(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox lambda;
		Box box, expr;

		lambda = new ContentBox(cpeer, (short)173, 0);
		lambda.empty=false;
		cpeer.addChild(lambda);

		box = ppeermrow.getChild(0);
		if(box instanceof MI)
		processBVar(box, lambda);
		else
		{
		   for (int i=0; i<box.getNumChildren(); i+=2)
		      processBVar(box.getChild(i),lambda);
		}
		// skip the mapsto arrow
		expr = ppeermrow.getChild(2);
		P2CConverter.processExpression(expr,lambda);
	}
	
	/**
	 * Takes the MSub form, whose subscript is the point the moment is taken about, or the bare
	 * angle-bracket row. Head 152 comes first; if the first item is an MSup its exponent becomes a
	 * 186 order, then the about point goes into a 337 box, and finally each item is converted,
	 * using the base of any MSup item. Example: angle brackets around x cubed with subscript c
	 * give (152, order 3, 337 c, x).
	 */
	private static void processMomentAbout(Box ppeer, ContentBox cpeer) throws P2CConverterException
	{
	    	ContentBox moment,moment_about, powerbase, capply;
	    	Box ppeermoment, power_order, about, momentexpr;
		int i;
		about = null;
		if(ppeer instanceof MSub) {
			ppeermoment = ppeer.getChild(0);
			about = ppeer.getChild(1);
		} else {
			ppeermoment = ppeer;
		}    
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeer);
		moment = new ContentBox(capply, (short)152, 0);
		moment.empty=true;
		capply.addChild(moment);
		power_order = ppeermoment.getChild(1);
		if(power_order.getChild(0) instanceof MSup) {                    
		    powerbase = new ContentBox(capply, (short)186, 0);
		    powerbase.empty=false;
		    capply.addChild(powerbase);
		    P2CConverter.processExpression(power_order.getChild(0).getChild(2),powerbase);
		}
		if(about!=null) {
			moment_about = new ContentBox(capply, (short)337, 0);
			moment_about.empty=false;
			capply.addChild(moment_about);
			P2CConverter.processExpression(about,moment_about);
		}
		for(i=0; i<power_order.getNumChildren(); i+=2) {
		         momentexpr = power_order.getChild(i);
		         Box cpeerOphi = null;
		         cpeerOphi = momentexpr;
		         if(momentexpr instanceof MSup)
			    cpeerOphi = momentexpr.getChild(0);

		          P2CConverter.processExpression(cpeerOphi,capply);
		}
	}

	/**
	 * Applies head 158 to the container and then the indices. The container is rebuilt in the
	 * list, vector, matrix order isSelector tested. An index part without children, after
	 * unwrapping a one-child row, is converted as one index; otherwise its even-position children
	 * are, so [1, ',', 2] gives indices 1 and 2.
	 */
	private static void processSelector(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox selector, capply;
		Box box2;
		int i;
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
		selector = new ContentBox(capply, (short)158, 0);
		selector.empty=true;
		capply.addChild(selector);
		Box box = ppeermrow.getChild(0);
		if(isList(box)) {
			processList(box, capply);
			
		}
		else if(isVector(box)) {
			processVector(box, capply);
			
		}
		else  {
			processMatrix(box, capply);
			
		}
		box2=ppeermrow.getChild(1);
		if(box2 instanceof MRow && box2.getNumChildren()==1)
			box2=box2.getChild(0);
		if(box2.getNumChildren()==0) {
		    P2CConverter.processExpression(box2,capply);
			
		}
		else {
		    for(i=0; i<box2.getNumChildren(); i+=2) {
			P2CConverter.processExpression(box2.getChild(i),capply);
			
		    }
		}
	}

	/**
	 * Applies head 338 to children 0 and 2; the divides operator between them is not converted.
	 */
	private static void processFactorOf(Box ppeermrow, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox factorof, capply;
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeermrow);
		factorof = new ContentBox(capply, (short)338, 0);
		factorof.empty=true;
		capply.addChild(factorof);
		P2CConverter.processExpression(ppeermrow.getChild(0), capply);
		P2CConverter.processExpression(ppeermrow.getChild(2), capply);
	}

       /**
        * Produces a 187 box holding two alternatives: a 171 box applying 122 to the whole number
        * and to the fraction as one 170 rational number, and a 189 box with attribute 55
        * MathML-Presentation holding a copy of the presentation. Example: 2 followed by 3 over 4
        * gives the numbers 2 and 3<sep/>4.
        */
       private static void processMixedNumber(Box ppeer,ContentBox cpeer)
            throws P2CConverterException
    {
            Box child, fraction, numer, denom;
            ContentBox mixed, wholeNo, rational, plus, plusop, complex;

            (mixed = new ContentBox(cpeer,(short)187,0)).empty=false;
            cpeer.addChild(mixed);
            mixed.ppeer = ppeer;
            ppeer.cpeer = mixed;
            
            plus = new ContentBox(mixed,(short)171,0);
            mixed.addChild(plus);
            (plusop=new ContentBox(plus,(short)122,0)).empty=true;
            plus.addChild(plusop);

            child = ppeer.getChild(0);
            fraction = ppeer.getChild(1);
            numer = fraction.getChild(0);
            denom = fraction.getChild(1);
            (wholeNo = new ContentBox(plus,(short)170,0)).empty=false;
            child.cpeer = wholeNo;
            wholeNo.ppeer = child;
            wholeNo.addData(child.getAData());
            plus.addChild(wholeNo);

            (rational = new ContentBox(plus,(short)170,0)).empty=false;
            fraction.cpeer = rational;
            rational.ppeer = fraction;
            rational.setAttributeByKey((short)50,"rational");
            rational.addData(numer.getAData()+"<sep/>"+denom.getAData());
            plus.addChild(rational);

            (complex = new ContentBox(mixed,(short)189,0)).setAttributeByKey((short)55,"MathML-Presentation");
            complex.addChild(ppeer.getCopy());
            mixed.addChild(complex);
            
            return;
    }

       /**
        * Same two-part 187 layout as processMixedNumber. The rational value comes from
        * covertRepeatingDecimalToFraction on the first child's text and on the text of the second
        * child's first child, the repeating digits; 0.5 with repeating 3 gives 8<sep/>15.
        */
       private static void processRepeatingDecimal(Box ppeer,ContentBox cpeer)
        throws P2CConverterException
    {
        ContentBox repeat, rational, complex;
        Box child, non_repeat, repeat_part;
        int []fraction;

        (repeat = new ContentBox(cpeer,(short)187,0)).empty=false;
        cpeer.addChild(repeat);
        repeat.ppeer = ppeer;
        ppeer.cpeer = repeat;

        (rational = new ContentBox(repeat,(short)170,0)).empty=false;
        rational.setAttributeByKey((short)50,"rational");
        repeat.addChild(rational);
        child = ppeer.getChild(0);
        non_repeat = child;
        child = ppeer.getChild(1);
        repeat_part = child.getChild(0);
        fraction = covertRepeatingDecimalToFraction(non_repeat.getUData(),repeat_part.getUData());
        rational.addData(fraction[0]+"<sep/>"+fraction[1]);

        (complex = new ContentBox(repeat,(short)189,0)).setAttributeByKey((short)55,"MathML-Presentation");
        complex.addChild(ppeer.getCopy());
        repeat.addChild(complex);

        return;
    }

	/**
	 * Applies a 250 box holding a newly made MO with the entity text &Hat; to the converted base.
	 */
	private static void processEstimate(Box ppeer, ContentBox cpeer) throws P2CConverterException
	{
		ContentBox capply;
		capply=P2CRuleSet.makeApplyBox(cpeer,ppeer);
		// Put hat before an estimate
		ContentBox op=new ContentBox(capply,(short)250,0);
		MO mo= new MO(op);
		mo.addData("&Hat;");
		op.addChild(mo);
		capply.addChild(op);
		P2CConverter.processExpression(ppeer.getChild(0),capply);
		return;
	}
	
	/**
	 * Same 187 layout with two alternatives: a 171 box applying 153 to the converted base, and a
	 * 189 presentation copy of the whole MOver.
	 */
	private static void processOverbarAverage(Box ppeertree, ContentBox cpeer) throws P2CConverterException
	{
            ContentBox mean, plus, comp, capply;

            (capply=new ContentBox(cpeer,(short)187,0)).empty=false;
            cpeer.addChild(capply);
            capply.ppeer = ppeertree;
            ppeertree.cpeer = capply;
            plus = new ContentBox(capply,(short)171,0);
            capply.addChild(plus);
            (mean = new ContentBox(plus,(short)153,0)).empty=true;
            plus.addChild(mean);

            P2CConverter.processExpression(ppeertree.getChild(0),plus);

            (comp = new ContentBox(capply,(short)189,0)).setAttributeByKey((short)55,"MathML-Presentation");
            comp.addChild(ppeertree.getCopy());
            capply.addChild(comp);

            return;
	}

	/**
	 * Same layout as processOverbarAverage, with head 161 applied to child 1, the operand after
	 * the tilde.
	 */
	private static void processPreTilde(Box ppeertree, ContentBox cpeer) throws P2CConverterException
	{
            ContentBox comp, op, plus, capply;

            (capply=new ContentBox(cpeer,(short)187,0)).empty=false;
            cpeer.addChild(capply);
            capply.ppeer = ppeertree;
            ppeertree.cpeer = capply;
            plus = new ContentBox(capply,(short)171,0);
            capply.addChild(plus);
            (op = new ContentBox(plus,(short)161,0)).empty=true;               
            plus.addChild(op);

            P2CConverter.processExpression(ppeertree.getChild(1),plus);

            (comp = new ContentBox(capply,(short)189,0)).setAttributeByKey((short)55,"MathML-Presentation");
            comp.addChild(ppeertree.getCopy());
            capply.addChild(comp);

            return;
	}

    /**
     * The node is added as given, not copied, so makeOpBox passes a copy of its operator.
     */
    private static ContentBox wrapInCsymbol(Box node, Box parent) {
        ContentBox csymbolBox;
        csymbolBox = new ContentBox(parent, (short)250, 0);
        csymbolBox.empty = false;
        csymbolBox.addChild(node);
        return csymbolBox;
    }

	/**
	 * Adds one 185 bound-variable box for the variable after the differential, passing over
	 * invisible-times and apply-function operators. A power on the variable gives its base as the
	 * variable and its exponent as a 186 order inside the box. Keyword 132 then looks exactly two
	 * positions further and recurses when another 132 sits there and at least one more box
	 * follows, so [d2, x, d2, y] with d2 keyed 132 gives variables x and y.
	 */
	private static void makeDifBvar(Box box, Box capply, int difftype) throws P2CConverterException
	{
		Box box2;
		ContentBox bvar;
				
		box2=box.getParent().getChild(box.getBoxID()+1);
		while (isInvisibleTimes(box2) || isApplyFunction(box2))
			box2=box.getParent().getChild(box2.getBoxID()+1);
		if (box2==null) {
			P2CRuleSet.convertError("Nothing next to the Diff symbol",box);
                        return;
                }

		bvar=new ContentBox(capply,(short)185,0);
		
		if (isPower(box2)) {
			P2CConverter.processExpression (box2.getChild(0),bvar);
			processRootDegree (box2.getChild(2), bvar);
		}
		else {
			P2CConverter.processExpression (box2,bvar);
		}
		capply.addChild(bvar);
		// Only keyword 132 chains; a 131 differential yields one variable.
		if (difftype==132) {
			if (box.getParent().getNumChildren() > box.box_id+3) {
				box2=box.getParent().getChild(box.box_id+2);
				difftype=MathMLDictionary.getAnyKeyword(box2.getUData());
				if (difftype==132) { // recurse if partialdiff next
					makeDifBvar(box2,capply,difftype);
				}
			}
		}
	}
	
	//======================================================================

	private static boolean isLeftParen(Box box)
	{
		if (box instanceof MO && box.getUData().equals("("))
			return true;
		return false;
	}

	private static boolean isRightParen(Box box)
	{
		if (box instanceof MO && box.getUData().equals(")"))
			return true;
		return false;
	}

	private static boolean isLeftBracket(Box box)
	{
		if (box instanceof MO && box.getUData().equals("["))
			return true;
		return false;
	}

	private static boolean isRightBracket(Box box)
	{
		if (box instanceof MO && box.getUData().equals("]"))
			return true;
		return false;
	}

	private static boolean isLAngleBracket(Box box)
	{
                if (box instanceof MO && box.getUData().equals(String.valueOf((char)0x2329)))
			return true;
		return false;
	}

	private static boolean isRAngleBracket(Box box)
	{
		if (box instanceof MO && box.getUData().equals(String.valueOf((char)0x232a)))
			return true;
		return false;
	}

	private static boolean isInvisibleTimes(Box box)
	{
		if (box instanceof MO && box.getUData().equals(String.valueOf((char)0x2062)))
			return true;
		return false;
	}

	private static boolean isApplyFunction(Box box)
	{
		if (box instanceof MO && box.getUData().equals(String.valueOf((char)0x2061)))
			return true;
		return false;
	}

	private static boolean isExponentialE(Box box)
	{
                if (((box instanceof MO) || (box instanceof MI)) && box.getUData().equals(String.valueOf((char)0x2147))) //dd
			return true;
		return false;
	}

	private static boolean isImaginaryI(Box box)
	{
                if (((box instanceof MO) || (box instanceof MI)) && box.getUData().equals(String.valueOf((char)0X2148))) //ii
			return true;
		return false;
	}

    /**
     * Turns a decimal prefix and a block of repeating digits into a reduced fraction. With j
     * digits after the point and r repeating digits, the denominator is (10^r - 1) * 10^j and the
     * numerator is prefix * 10^j * (10^r - 1) plus the repeating digits. Example: 0.5 with
     * repeating 3 gives j=1, i=9, scale=10, denominator 90 and numerator 45 + 3 = 48, which
     * divided by 6 gives 8/15. j is counted before a leading 0 is added, so .5 and 0.5 give the
     * same j.
     */
    private static int [] covertRepeatingDecimalToFraction(String non_repeat, String repeat) {
        int i, j, scale;
        int [] fraction = new int[2];
        j = non_repeat.length() - non_repeat.indexOf('.') - 1;
        i = ((int)(Math.pow(10,(double)repeat.length()))) - 1;
        scale = (int)(Math.pow(10,(double)j));
        fraction[1] = i * scale;
        if (non_repeat.startsWith(".")) {
            non_repeat = "0" + non_repeat;
        }
        fraction[0] = ((int)(Float.parseFloat(non_repeat) * scale * i)) + Integer.parseInt(repeat);
        int gcd = getCommonDivisor(fraction[0], fraction[1]);
        fraction[0] = fraction[0] / gcd;
        fraction[1] = fraction[1] / gcd;
        return fraction;
    }

    /**
     * Binary greatest-common-divisor on non-positive copies of the inputs. When either input is
     * zero the other's magnitude is returned. Shared factors of two are counted in k, the loop
     * halves differences until they reach zero, and the result is the remaining odd part times
     * 2^k. Example 48 and 90: one shared 2 gives k=1 with -24 and -45, the loop ends with a=-3,
     * and the result is 3*2 = 6.
     */
    private static int getCommonDivisor(int a, int b) {
        if (a*b == 0)
            return Math.abs(a) + Math.abs(b);
        if(a>0)
            a = -a;
        if(b>0)
            b = -b;
        int k = 0;
        while( (a & 1) == 0 && (b & 1) == 0 && k<31) {
            a>>=1;
            b>>=1;
            k++;
        }
        // 31 shared factors of two would mean a divisor of 2^31, which int cannot hold.
        if (k==31) {
            throw new ArithmeticException("overflow: gcd is 2^31");
        }
        // t starts as b when a is odd, otherwise as minus half of a; the inner loop strips its
        // factors of two before each step.
        int t = (a & 1) == 1 ? b : -(a/2);
        while(true) {
            while((t & 1) == 0) {
                t/=2;
            }
            if(t>0) {
                a = -t;
            }
            else {
                b = t;
            }
            t = (b-a)/2;
            if(t==0) {
                break;
            }
        }
        return -a * (1<<k);
    }
    
}
