/*
 * Builds, once when the class is initialized, a table from upper-case text aliases to the int
 * command IDs of CommandIDConstants, and offers getCommandID to turn an alias into its ID. The
 * static initializer fills CommandIDTable when the class is first initialized, so the table is
 * complete before any call to getCommandID can run. Most aliases match the constant name, some are
 * shorter forms, and many IDs have no alias at all. A lookup that finds nothing gives -1, the
 * value of MAKEZILCH.
 */
package welmefen.constants;

import java.util.Hashtable;

/**
 * This class manages the mapping between ascii aliases
 * and the integer command IDs.
 */
public class CommandIDDictionary implements CommandIDConstants
{

	/**
	 * A raw Hashtable keyed by alias String, with Integer values. getCommandID casts each value to
	 * Integer, so every entry put here must be an Integer, or looking it up throws
	 * ClassCastException. The field is final but the table is not: it is public, so any class can
	 * add or replace entries at run time, and Hashtable's methods are synchronized. 81 is only the
	 * initial capacity; the static block puts more entries than that, so with Hashtable's default
	 * 0.75 load factor the table rehashes as it fills.
	 */
	public static final Hashtable CommandIDTable = new Hashtable(81);

	/**
	 * Each put maps one alias to one ID. Putting the same alias twice would let the later put
	 * replace the earlier one, while two different aliases may share an ID.
	 */
	static
	{
		// Keys are compared with String.equals, so lookups are case-sensitive: CUT resolves to
		// 110, but cut does not.
		CommandIDTable.put("CUT",                        new Integer(CUT));
		CommandIDTable.put("COPY",                       new Integer(COPY));
		CommandIDTable.put("PASTE",                      new Integer(PASTE));
		CommandIDTable.put("UNDO",                       new Integer(UNDO));
		CommandIDTable.put("REDO",                       new Integer(REDO));
		CommandIDTable.put("BIGGER",                     new Integer(BIGGER));
		CommandIDTable.put("SMALLER",                    new Integer(SMALLER));
		// Uses the literal 666 instead of SHOWSYMBOLPALETTE. It equals that constant now, but
		// changing the constant would not change this entry.
		CommandIDTable.put("SHOWSYMBOLPALETTE",						new Integer(666));
		CommandIDTable.put("SHOWEDITORHELP",             new Integer(SHOWEDITORHELP));
		// SHOWABOUT returns 120, the same value as ICONIDS; ICONIDS itself has no alias.
		CommandIDTable.put("SHOWABOUT",                  new Integer(SHOWABOUT));
		CommandIDTable.put("SHOWAPPLETOPTIONS",          new Integer(SHOWAPPLETOPTIONS));
		CommandIDTable.put("SHOWADVANCEDPROPS",          new Integer(SHOWADVANCEDPROPS));
		CommandIDTable.put("SHOWIMAGEOPTIONS",           new Integer(SHOWIMAGEOPTIONS));
		CommandIDTable.put("SHOWMATHMLOPTIONS",          new Integer(SHOWMATHMLOPTIONS));
		CommandIDTable.put("COPYAPPLETTAG",              new Integer(COPYAPPLETTAG));
		CommandIDTable.put("COPYASMATHML",               new Integer(COPYASMATHML));
		CommandIDTable.put("COPYIMAGETAG",               new Integer(COPYIMAGETAG));
		CommandIDTable.put("SHOWCLIPBOARD",              new Integer(SHOWCLIPBOARD));
		CommandIDTable.put("SAVEASAPPLET",               new Integer(SAVEASAPPLET));
		CommandIDTable.put("SAVEASIMAGE",                new Integer(SAVEASIMAGE));
		CommandIDTable.put("SAVEASMATHML",               new Integer(SAVEASMATHML));
		CommandIDTable.put("SHOWFONTPROPS",              new Integer(SHOWFONTPROPS));
		CommandIDTable.put("SHOWOPPROPS",                new Integer(SHOWOPPROPS));
		CommandIDTable.put("SHOWMATRIXPROPS",            new Integer(SHOWMATRIXPROPS));
		CommandIDTable.put("SHOWLAYOUTPROPS",            new Integer(SHOWLAYOUTPROPS));
		CommandIDTable.put("SHOWACTIONPROPS",            new Integer(SHOWACTIONPROPS));
		CommandIDTable.put("SHOWGENERALPREFS",           new Integer(SHOWGENERALPREFS));
		CommandIDTable.put("SHOWINSERTSYMBOL",           new Integer(SHOWINSERTSYMBOL));
		CommandIDTable.put("SHOWINSERTMMULTI",           new Integer(SHOWINSERTMMULTI));
		CommandIDTable.put("CHECKSYNTAX",                new Integer(CHECKSYNTAX));
		CommandIDTable.put("LAYOUTPALETTE",              new Integer(LAYOUTPALETTE));
		// These layout aliases drop the MAKEM prefix: FRAC gives MAKEMFRACT, which is 7, SQRT
		// gives 8 and SUB gives 1. MAKEMSTYLE and MAKEMROW keep their full names.
		CommandIDTable.put("FRAC",                       new Integer(MAKEMFRACT));
		CommandIDTable.put("SQRT",                       new Integer(MAKEMSQRT));
		CommandIDTable.put("ROOT",                       new Integer(MAKEMROOT));
		CommandIDTable.put("SUB",                        new Integer(MAKEMSUB));
		CommandIDTable.put("SUP",                        new Integer(MAKEMSUP));
		CommandIDTable.put("SUBSUP",                     new Integer(MAKEMSUBSUP));
		CommandIDTable.put("UNDER",                      new Integer(MAKEMUNDER));
		CommandIDTable.put("OVER",                       new Integer(MAKEMOVER));
		CommandIDTable.put("UNDEROVER",                  new Integer(MAKEMUNDEROVER));
		CommandIDTable.put("MAKEMSTYLE",                 new Integer(MAKEMSTYLE));
		CommandIDTable.put("MAKEMROW",                   new Integer(MAKEMROW));
		// MAKETOGGLE through MAKEMO map to the second run, 202 to 207.
		CommandIDTable.put("MAKETOGGLE",									new Integer(MAKETOGGLE));
		CommandIDTable.put("MAKELINK",									new Integer(MAKELINK));
		CommandIDTable.put("MAKEMOUSEOVER",															new Integer(MAKEMOUSEOVER));
		CommandIDTable.put("MAKEMI",															new Integer(MAKEMI));
		CommandIDTable.put("MAKEMN",															new Integer(MAKEMN));
		CommandIDTable.put("MAKEMO",															new Integer(MAKEMO));
		CommandIDTable.put("MAKEMTEXT",                  new Integer(MAKEMTEXT));
		// PRESUP, PRESUB and PRESUBSUP drop the MAKE prefix and give 91, 92 and 93.
		CommandIDTable.put("PRESUP",                     new Integer(MAKEPRESUP));
		CommandIDTable.put("PRESUB",                     new Integer(MAKEPRESUB));
		CommandIDTable.put("PRESUBSUP",                  new Integer(MAKEPRESUBSUP));
		CommandIDTable.put("FENCEPALETTE",               new Integer(FENCEPALETTE));
		CommandIDTable.put("PARENS",                     new Integer(PARENS));
		CommandIDTable.put("BRACKETS",                   new Integer(BRACKETS));
		CommandIDTable.put("BRACES",                     new Integer(BRACES));
		CommandIDTable.put("ANGLES",                     new Integer(ANGLES));
		CommandIDTable.put("ABSBARS",                    new Integer(ABSBARS));
		CommandIDTable.put("CEILS",                      new Integer(CEILS));
		CommandIDTable.put("FLOORS",                     new Integer(FLOORS));
		CommandIDTable.put("NORMBARS",                   new Integer(NORMBARS));
		CommandIDTable.put("ACCENTPALETTE",              new Integer(ACCENTPALETTE));
		CommandIDTable.put("BAR",                        new Integer(BAR));
		CommandIDTable.put("RAY",                        new Integer(RAY));
		CommandIDTable.put("VEC",                        new Integer(VEC));
		CommandIDTable.put("PRIME",                      new Integer(PRIME));
		CommandIDTable.put("DOT",                        new Integer(DOT));
		CommandIDTable.put("DDOT",                       new Integer(DDOT));
		CommandIDTable.put("TILDE",                      new Integer(TILDE));
		CommandIDTable.put("HAT",                        new Integer(HAT));
		CommandIDTable.put("LINE",                       new Integer(LINE));
		// CUB, CLB, UBAR, TBRK and BBRK give IDs in the range 72 to 76. The put order here differs
		// from value order, and a Hashtable does not keep insertion order anyway.
		CommandIDTable.put("CUB",                        new Integer(CUB));
		CommandIDTable.put("CLB",                        new Integer(CLB));
		CommandIDTable.put("UBAR",                       new Integer(UBAR));
		CommandIDTable.put("TBRK",                       new Integer(TBRK));
		CommandIDTable.put("BBRK",                       new Integer(BBRK));
		CommandIDTable.put("TRIGPALETTE",                new Integer(TRIGPALETTE));
		CommandIDTable.put("SIN",                        new Integer(SIN));
		CommandIDTable.put("COS",                        new Integer(COS));
		CommandIDTable.put("TAN",                        new Integer(TAN));
		CommandIDTable.put("SEC",                        new Integer(SEC));
		CommandIDTable.put("CSC",                        new Integer(CSC));
		CommandIDTable.put("COT",                        new Integer(COT));
		CommandIDTable.put("ARCCOS",                     new Integer(ARCCOS));
		CommandIDTable.put("ARCSIN",                     new Integer(ARCSIN));
		CommandIDTable.put("ARCTAN",                     new Integer(ARCTAN));
		CommandIDTable.put("MATRIXPALETTE",              new Integer(MATRIXPALETTE));
		CommandIDTable.put("MATRIX1X2",                  new Integer(MATRIX1X2));
		CommandIDTable.put("MATRIX2X1",                  new Integer(MATRIX2X1));
		CommandIDTable.put("MATRIX2X2",                  new Integer(MATRIX2X2));
		CommandIDTable.put("MATRIX3X3",                  new Integer(MATRIX3X3));
		CommandIDTable.put("MATRIXNXM",                  new Integer(MATRIXNXM));
		CommandIDTable.put("CALCPALETTE",                new Integer(CALCPALETTE));
		CommandIDTable.put("DERIVATIVEPALETTE",          new Integer(DERIVATIVEPALETTE));
		CommandIDTable.put("INTEGRALPALETTE",            new Integer(INTEGRALPALETTE));
		CommandIDTable.put("VECTORCALCPALETTE",          new Integer(VECTORCALCPALETTE));
		CommandIDTable.put("DDX",                        new Integer(DDX));
		CommandIDTable.put("DELDELX",                    new Integer(DELDELX));
		CommandIDTable.put("INDEFINT",                   new Integer(INDEFINT));
		CommandIDTable.put("DEFINT",                     new Integer(DEFINT));
		CommandIDTable.put("SUM",                        new Integer(SUM));
		// SHORTSUM gives 208, the only ID from the 208 to 217 run that has an alias.
		CommandIDTable.put("SHORTSUM",                   new Integer(SHORTSUM));
		CommandIDTable.put("LOWSUM",                     new Integer(LOWSUM));
		CommandIDTable.put("PROD",                       new Integer(PROD));
		CommandIDTable.put("LOWPROD",                    new Integer(LOWPROD));
		CommandIDTable.put("LIMIT",                      new Integer(LIMIT));
		CommandIDTable.put("DIV",                        new Integer(DIV));
		CommandIDTable.put("GRAD",                       new Integer(GRAD));
		CommandIDTable.put("CURL",                       new Integer(CURL));
		CommandIDTable.put("LOGBASE",                    new Integer(LOGBASE));
		CommandIDTable.put("THINSPACE",                  new Integer(THINSPACE));
		CommandIDTable.put("THINNEGSPACE",               new Integer(THINNEGSPACE));
		CommandIDTable.put("INVISIBLETIMES",             new Integer(INVISIBLETIMES));
		CommandIDTable.put("APPLYFUNCTION",              new Integer(APPLYFUNCTION));
		CommandIDTable.put("SHORTSLASH",                 new Integer(SHORTSLASH));
		CommandIDTable.put("LONGSLASH",                  new Integer(LONGSLASH));
		CommandIDTable.put("SHORTVLINE",                 new Integer(SHORTVLINE));
		CommandIDTable.put("LONGVLINE",                  new Integer(LONGVLINE));
		CommandIDTable.put("SHORTSTROKE",                new Integer(SHORTSTROKE));
		CommandIDTable.put("LONGSTROKE",                 new Integer(LONGSTROKE));
		CommandIDTable.put("REVERSESLASH",               new Integer(REVERSESLASH));
		CommandIDTable.put("DOUBLEVLINE",                new Integer(DOUBLEVLINE));
		CommandIDTable.put("LOGICPALETTE",               new Integer(LOGICPALETTE));
		CommandIDTable.put("RELATIONPALETTE",            new Integer(RELATIONPALETTE));
		CommandIDTable.put("OPERATORPALETTE",            new Integer(OPERATORPALETTE));
		CommandIDTable.put("SYMBOLPALETTE",              new Integer(SYMBOLPALETTE));
		CommandIDTable.put("LCGREEKPALETTE",             new Integer(LCGREEKPALETTE));
		CommandIDTable.put("UCGREEKPALETTE",             new Integer(UCGREEKPALETTE));
		CommandIDTable.put("ARROWPALETTE",               new Integer(ARROWPALETTE));
		CommandIDTable.put("SETTHEORYPALETTE",           new Integer(SETTHEORYPALETTE));
		CommandIDTable.put("DOTPALETTE",                 new Integer(DOTPALETTE));
		CommandIDTable.put("VARIANTPALETTE",             new Integer(VARIANTPALETTE));
		CommandIDTable.put("EXARRPALETTE",               new Integer(EXARRPALETTE));
		CommandIDTable.put("EQUIVPALETTE",               new Integer(EQUIVPALETTE));
		CommandIDTable.put("EXRELPALETTE",               new Integer(EXRELPALETTE));
		CommandIDTable.put("EXOPPALETTE",                new Integer(EXOPPALETTE));
		CommandIDTable.put("TRIANGLEPALETTE",            new Integer(TRIANGLEPALETTE));
		CommandIDTable.put("BOXPALETTE",                 new Integer(BOXPALETTE));
		CommandIDTable.put("DASHPALETTE",                new Integer(DASHPALETTE));
		CommandIDTable.put("INVISIBLECHARSPALETTE",      new Integer(INVISIBLECHARSPALETTE));
		CommandIDTable.put("COMMONCOMBININGPALETTE",     new Integer(COMMONCOMBININGPALETTE));
		CommandIDTable.put("OTHERCOMBININGPALETTE",      new Integer(OTHERCOMBININGPALETTE));
		// INSERTCOMBINING gives 218; INSERTMATHML, at 219, and MANAGETOOLBAR, at 220, have no
		// alias.
		CommandIDTable.put("INSERTCOMBINING",            new Integer(INSERTCOMBINING));

		CommandIDTable.put("TOOLBOX",                    new Integer(TOOLBOX));
		// HELP is a second alias for SHOWEDITORHELP, so both HELP and SHOWEDITORHELP return 117.
		CommandIDTable.put("HELP",                       new Integer(SHOWEDITORHELP));
		// FORMAT gives FORMATSOURCE, which is 119. The name FORMATSOURCE itself is not a key, so
		// it returns -1.
		CommandIDTable.put("FORMAT",										new Integer(FORMATSOURCE));
		CommandIDTable.put("MIXEDNUMBER",                new Integer(MIXEDNUMBER));

		// The alias drops the underscores of OVERBAR_AS_MEAN, so OVERBARASMEAN returns 107 while
		// OVERBAR_AS_MEAN returns -1.
		CommandIDTable.put("OVERBARASMEAN",      new Integer(OVERBAR_AS_MEAN));

		// OVERBARASCONJUGATE returns 108 in the same way.
		CommandIDTable.put("OVERBARASCONJUGATE", new Integer(OVERBAR_AS_CONJUGATE));

	}

	/**
	 * Get the command ID from an ascii name
	 * @param alias A name for the command
	 * @return The integer ID of the command, if any, else -1
	 */
	public static int getCommandID(String alias)
	{
		// Hashtable.get returns null for an absent key and throws NullPointerException for a null
		// alias, so callers must not pass null.
		Object   i = CommandIDTable.get(alias);
		if (i == null)
		{
			// Every unknown alias becomes -1, which equals MAKEZILCH. For example,
			// getCommandID("frac") finds no key and returns -1, as does a constant name that has
			// no entry, such as SELECTALL.
			return -1;
		}
		else
		{
			// Unboxes the stored Integer: getCommandID("FRAC") finds Integer 7 and returns 7.
			return ((Integer) i).intValue();
		}

	}

}
