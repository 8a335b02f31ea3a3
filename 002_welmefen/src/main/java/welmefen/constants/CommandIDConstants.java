/*
 * Assigns fixed int IDs to editor commands, palettes and dialogs, so a command can be passed
 * around as a plain int and dispatched on. Any class that implements the interface, such as
 * CommandIDDictionary, reads the constants without qualification. Interface fields are implicitly
 * public, static and final, and these are compile-time constants that get inlined into callers, so
 * changing a value means rebuilding every class that uses it. Values run without gaps from -1 to
 * 143, then from 202 to 220, plus 666. Every value is distinct except that ICONIDS and SHOWABOUT
 * share 120.
 */
package welmefen.constants;

/**
 * This interface is used to provide public access to all of the constant
 * declarations that WebEq uses for internal commands.  Other classes
 * that implement this interface can use the constants directly.
 */
public interface CommandIDConstants
{
	/**
	 * Equals the -1 that CommandIDDictionary.getCommandID returns for an unknown alias, so a
	 * failed lookup compares equal to this ID.
	 */
	public static final int MAKEZILCH    = -1;

	/**
	 * IDs 0 through 90 mix palette IDs (the PALETTE names) with the IDs listed after each one; for
	 * example, FENCEPALETTE is 13 and is followed by PARENS at 14 through NORMBARS at 21. That
	 * grouping exists here only as value order.
	 */
	public static final int LAYOUTPALETTE    = 0;
	public static final int MAKEMSUB         = 1;
	public static final int MAKEMSUP         = 2;
	public static final int MAKEMSUBSUP      = 3;
	public static final int MAKEMUNDER       = 4;
	public static final int MAKEMOVER        = 5;
	public static final int MAKEMUNDEROVER   = 6;
	public static final int MAKEMFRACT       = 7;
	public static final int MAKEMSQRT        = 8;
	public static final int MAKEMROOT        = 9;
	public static final int MAKEMROW         = 10;
	public static final int MAKEMSTYLE       = 11;
	public static final int MAKEMTEXT        = 12;
	public static final int FENCEPALETTE     = 13;
	public static final int PARENS           = 14;
	public static final int BRACKETS         = 15;
	public static final int BRACES           = 16;
	public static final int ANGLES           = 17;
	public static final int ABSBARS          = 18;
	public static final int CEILS            = 19;
	public static final int FLOORS           = 20;
	public static final int NORMBARS         = 21;
	public static final int ACCENTPALETTE    = 22;
	public static final int BAR              = 23;
	public static final int RAY              = 24;
	public static final int VEC              = 25;
	public static final int PRIME            = 26;
	public static final int DOT              = 27;
	public static final int DDOT             = 28;
	public static final int TILDE            = 29;
	public static final int HAT              = 30;
	public static final int LINE             = 31;
	public static final int TRIGPALETTE      = 32;
	public static final int SIN              = 33;
	public static final int COS              = 34;
	public static final int TAN              = 35;
	public static final int SEC              = 36;
	public static final int CSC              = 37;
	public static final int COT              = 38;
	public static final int ARCCOS           = 39;
	public static final int ARCSIN           = 40;
	public static final int ARCTAN           = 41;
	public static final int MATRIXPALETTE    = 42;
	public static final int MATRIX1X2        = 43;
	public static final int MATRIX2X1        = 44;
	public static final int MATRIX2X2        = 45;
	public static final int MATRIX3X3        = 46;
	public static final int MATRIXNXM        = 47;
	public static final int CALCPALETTE      = 48;
	public static final int DDX              = 49;
	public static final int DELDELX          = 50;
	public static final int INDEFINT         = 51;
	public static final int DEFINT           = 52;
	public static final int SUM              = 53;
	public static final int LOWSUM           = 54;
	public static final int PROD             = 55;
	public static final int LOWPROD          = 56;
	public static final int LIMIT            = 57;
	public static final int DIV              = 58;
	public static final int GRAD             = 59;
	public static final int CURL             = 60;
	public static final int LOGICPALETTE     = 61;
	public static final int RELATIONPALETTE  = 62;
	public static final int OPERATORPALETTE  = 63;
	public static final int SYMBOLPALETTE    = 64;
	public static final int LCGREEKPALETTE   = 65;
	public static final int UCGREEKPALETTE   = 66;
	public static final int ARROWPALETTE     = 67;
	public static final int SETTHEORYPALETTE = 68;
	public static final int INTEGRALPALETTE  = 69;
	public static final int DERIVATIVEPALETTE= 70;
	public static final int VECTORCALCPALETTE= 71;
	/**
	 * IDs 72 to 76 are numbered after the palette run 61 to 71, so a value range cannot separate
	 * palette IDs from the other IDs.
	 */
	public static final int CUB              = 72;
	public static final int CLB              = 73;
	public static final int TBRK             = 74;
	public static final int BBRK             = 75;
	public static final int UBAR             = 76;
	public static final int DOTPALETTE       = 77;
	public static final int VARIANTPALETTE   = 78;
	public static final int EXARRPALETTE     = 79;
	public static final int EQUIVPALETTE     = 80;
	public static final int EXRELPALETTE     = 81;
	public static final int EXOPPALETTE      = 82;
	public static final int TRIANGLEPALETTE  = 83;
	public static final int BOXPALETTE       = 84;
	public static final int DASHPALETTE      = 85;
	public static final int INVISIBLECHARSPALETTE = 86;
	/**
	 * IDs 87 to 90 directly follow INVISIBLECHARSPALETTE at 86, and each has a same-named alias in
	 * CommandIDDictionary.
	 */
	public static final int THINSPACE       = 87;
	public static final int THINNEGSPACE    = 88;
	public static final int INVISIBLETIMES  = 89;
	public static final int APPLYFUNCTION   = 90;

	/**
	 * IDs 91 to 94 continue straight on from 90. A new ID must not reuse a taken value, since the
	 * dictionary and its callers compare plain ints.
	 */
	public static final int MAKEPRESUP       = 91;
	public static final int MAKEPRESUB       = 92;
	public static final int MAKEPRESUBSUP    = 93;
	public static final int LOGBASE          = 94;

	public static final int COMMONCOMBININGPALETTE  = 95;

	public static final int OTHERCOMBININGPALETTE    = 96;



	/**
	 * IDs 97 to 106 continue the sequence. LONGDIVISION has no dictionary alias, so getCommandID
	 * cannot produce it from a name.
	 */
	public static final int SHORTSLASH       = 97;
	public static final int LONGSLASH        = 98;
	public static final int SHORTVLINE       = 99;
	public static final int LONGVLINE        = 100;
	public static final int SHORTSTROKE      = 101;
	public static final int LONGSTROKE       = 102;
	public static final int REVERSESLASH     = 103;
	public static final int DOUBLEVLINE      = 104;
	public static final int LONGDIVISION     = 105;
	public static final int MIXEDNUMBER      = 106;

	/**
	 * The dictionary exposes these two IDs as OVERBARASMEAN and OVERBARASCONJUGATE, without the
	 * underscores.
	 */
	public static final int OVERBAR_AS_MEAN  = 107;
	public static final int OVERBAR_AS_CONJUGATE  = 108;

	/**
	 * CUT, COPY, PASTE, UNDO, REDO, BIGGER and SMALLER all have aliases of the same name in
	 * CommandIDDictionary.
	 */
	public static final int TOOLBOX          = 109;
	public static final int CUT              = 110;
	public static final int COPY             = 111;
	public static final int PASTE            = 112;
	public static final int UNDO             = 113;
	public static final int BIGGER           = 114;
	public static final int SMALLER          = 115;
	public static final int CHECKSYNTAX      = 116;

	/**
	 * Shows the help window.
	 */
	public static final int SHOWEDITORHELP      = 117;

	/**
	 * Redo the last action.
	 */
	public static final int REDO      = 118;

	/**
	 * This ID is looked up by the alias FORMAT, not by its own name.
	 */
	public static final int FORMATSOURCE      = 119;

	/**
	 * ICONIDS has the same value as SHOWABOUT, so no int comparison can tell them apart, and a
	 * switch using both as case labels would not compile. ICONIDS has no dictionary alias.
	 */
	public static final int ICONIDS          = 120;

	/**
	 * The alias SHOWABOUT returns 120, which is also the value of ICONIDS.
	 */
	public static final int SHOWABOUT = 120;

	// property dialogs
	public static final int SHOWAPPLETOPTIONS      = 121;
	/**
	 * IDs 121 to 143 follow without gaps, and most of them have a same-named alias in
	 * CommandIDDictionary.
	 */
	public static final int SHOWADVANCEDPROPS      = 122;
	public static final int SHOWIMAGEOPTIONS       = 123;
	public static final int SHOWMATHMLOPTIONS      = 124;

	// advanced page
	public static final int COPYAPPLETTAG          = 125;
	public static final int COPYASMATHML           = 126;
	public static final int COPYIMAGETAG           = 127;
	public static final int SHOWCLIPBOARD          = 128;

	// save as page
	public static final int SAVEASAPPLET           = 129;
	public static final int SAVEASIMAGE            = 130;
	public static final int SAVEASMATHML           = 131;

	// edit element property dialogs
	public static final int SHOWFONTPROPS          = 132;
	public static final int SHOWOPPROPS            = 133;
	public static final int SHOWMATRIXPROPS        = 134;
	public static final int SHOWLAYOUTPROPS        = 135;
	public static final int SHOWACTIONPROPS        = 136;

	public static final int SHOWGENERALPREFS       = 137;

	public static final int SHOWINSERTSYMBOL       = 138;
	/**
	 * SHOWIMAGETAGOPTIONS has no dictionary alias, so it can only be passed as an int.
	 */
	public static final int SHOWIMAGETAGOPTIONS    = 139;

	public static final int SHOWINSERTMMULTI       = 140;
	/**
	 * Neither SHOWMSPACEPROPS nor SHOWCOMMONATTRSPROPS is a key in CommandIDDictionary.
	 */
	public static final int SHOWMSPACEPROPS        = 141;
	public static final int SHOWCOMMONATTRSPROPS   = 142;

       /**
        * 143 ends the dense run. Values 144 to 201 are unassigned, and IDs restart at 202.
        * SHOWMANAGEFONTS has no dictionary alias.
        */
       public static final int SHOWMANAGEFONTS    = 143;

	// *** Document editing commands
	// layout

	public static final int MAKETOGGLE             = 202;
	/**
	 * MAKETOGGLE through MAKEMO, 202 to 207, each have a same-named alias in CommandIDDictionary.
	 */
	public static final int MAKELINK               = 203;
	public static final int MAKEMOUSEOVER          = 204;
	public static final int MAKEMI                 = 205;
	public static final int MAKEMN                 = 206;
	public static final int MAKEMO                 = 207;


	// miscellaneous...
	public static final int SHORTSUM                = 208;
	/**
	 * Of the IDs 208 to 217, only SHORTSUM is in CommandIDDictionary; the rest, such as SELECTALL
	 * or MAKEMSPACE, can be passed only as ints.
	 */
	public static final int COPYMATHPLAYER          = 209;
	public static final int COPYSTYLESHEET          = 210;
	public static final int COPYMOZILLA             = 211;
	public static final int SELECTALL               = 212;
	public static final int MAKESTATUSLINE          = 213;
	public static final int MAKEHIGHLIGHT           = 214;
	public static final int MAKENESTEDACTION        = 215;
	public static final int MAKEMPHANTOM            = 216;
	public static final int MAKEMSPACE				= 217;

	/**
	 * INSERTCOMBINING has a dictionary alias, but INSERTMATHML does not.
	 */
	public static final int INSERTCOMBINING          = 218;
	public static final int INSERTMATHML          	 = 219;
	
	/**
	 * MANAGETOOLBAR, at 220, ends the second run and has no dictionary alias.
	 */
	public static final int MANAGETOOLBAR            = 220;

        /**
         * 666 stands apart from both runs. CommandIDDictionary stores the literal 666 for this
         * alias instead of the constant, so the two must be changed together.
         */
        public static final int SHOWSYMBOLPALETTE = 666;


}
