/*
 * Converts character names into single UTF-16 char values and chars back into names, using two
 * static Hashtables that map a name String to a Character and that the static initializer fills
 * once. get tries tab, then tab2, then lets a one-character string stand for itself, then parses
 * '#' followed by decimal digits, or by 'x' or '0x' and hex digits, and returns 65533 for anything
 * left unresolved. getEntityName scans only tab, so a name held only in tab2 can be resolved but
 * is never produced in reverse. Both tables are written only during class initialization and only
 * read afterwards, so the two methods impose no call order on callers.
 */
package welmefen.constants;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Has only static members and no instance state: the two private tables are filled by the static
 * initializer below and only read afterwards, and the JVM runs that initializer to completion
 * before get or getEntityName can be called from another thread, so no lookup sees a partly filled
 * table.
 */
public class EntityNames implements CharConstants {
    /**
     * Primary name table, consulted first by get and the only one enumerated by getEntityName. The
     * initial capacity of 994 only sets the starting bucket count; Hashtable rehashes as entries
     * pass its load factor, so adding names never requires changing this number and never changes
     * lookup results.
     */
    private static final Hashtable tab = new Hashtable(994);
    /**
     * Secondary table, reached by get only when tab has no entry for the name, so a name present
     * in both resolves to tab's value: And is 8743 here but 10835 in tab, and get("And") returns
     * 10835. It starts at Hashtable's default capacity and grows as the initializer adds entries.
     */
    private static final Hashtable tab2 = new Hashtable();

    /**
     * Resolves a name in a fixed order, and the first step that succeeds decides the result: tab,
     * tab2, the single-character rule, then the '#' numeric forms. Keys are compared with
     * String.equals, so matching is exact and case-sensitive: get("Hat") gives '^' from tab while
     * get("hat") gives 770 from tab2. Nothing is trimmed or normalised, so a name with a
     * surrounding space such as " lt" misses both tables and ends at the 65533 fallback.
     */
    public static char get(String string) {
        // Hashtable.get throws NullPointerException for a null key, so a null name fails here
        // before any fallback is tried; callers must pass a non-null string.
        Character character = (Character) tab.get(string);
        // tab2 is consulted only on a tab miss, which is what gives tab precedence for duplicated
        // names: tab2 maps Not to 172 and tab maps it to 10988, so get("Not") returns 10988.
        if (character == null)
            character = (Character) tab2.get(string);
        // A table hit is auto-unboxed to char and returned at once; the single-character and
        // numeric rules below apply only to names that neither table holds.
        if (character != null)
            return character;
        else {
            // A one-character string that is not a key stands for itself, so get("+") returns '+'.
            // Because this runs after the table lookups, one-character keys put into tab2 win over
            // it: get("|") returns 8214, get(",") returns 8201 and get("!") returns 61225 rather
            // than the character itself.
            if (string.length() == 1)
                return string.charAt(0);
            // Numeric forms need '#' plus at least two more characters. "#5" has length 2 and ends
            // at the final fallback, while "#05" passes and parses to 5; the length test is made
            // before the "#0x" rewrite below.
            if (string.length() > 2 && string.charAt(0) == '#') {
                // Rewrites the "#0x" spelling to "#x" so both share the hex branch:
                // "#0x41".substring(2) is "x41", which gives "#x41". A bare "#0x" becomes "#x",
                // whose empty digit string then makes parseInt throw and yields 65533.
                if (string.startsWith("#0x"))
                    string = '#' + string.substring(2);
                // Only a lower-case 'x' selects hexadecimal. Every path inside this branch
                // returns, so the decimal parse below is reached only when the second character is
                // not 'x'; "#X41" therefore goes to the decimal branch, where parseInt("X41")
                // throws and 65533 is returned.
                if (string.charAt(1) == 'x')
                    try {
                        // A length over 7 means more than five characters after "#x", which is
                        // rejected without parsing; this also rejects zero-padded forms such as
                        // "#x000041" (8 chars). Otherwise the digits are parsed in base 16, so
                        // "#x41" gives 65, while "#x10000" (exactly 7 chars) parses to 65536 and
                        // is turned into 65533 by toChar. A sign is accepted by parseInt, so
                        // "#x-1" parses to -1, which toChar also rejects.
                        if (string.length() > 7)
                            return 65533;
                        else
                            return toChar(Integer.parseInt(string.substring(2).toLowerCase(), 16));
                    }
                    catch (NumberFormatException e) {
                        // Text after "#x" that is not a valid base-16 integer, such as "#xg" or
                        // the empty digits left from "#0x", makes parseInt throw; it maps to the
                        // same fallback as out-of-range values.
                        return 65533;
                    }
                // Decimal branch: everything after '#' is parsed in base 10, so "#65" gives 65.
                // There is no length cap here; "#70000" parses and is rejected by toChar, and
                // "#99999999999" exceeds int range, which makes parseInt throw.
                try {
                    return toChar(Integer.parseInt(string.substring(1)));
                }
                catch (NumberFormatException e) {
                    // Non-numeric text after '#', as in "#abc", lands here because charAt(1) is
                    // 'a', not 'x', and parseInt("abc") throws.
                    return 65533;
                }
            }
            // Reached by any unknown name of two or more characters that does not start with '#',
            // by two-character '#' strings, and by the empty string. Since "#65533" or a table
            // value of 65533 returns the same char, the result alone does not tell a caller
            // whether resolution failed.
            return 65533;
        }
    }

    /**
     * Returns the value as a char, or 65533 when it does not fit in one UTF-16 char.
     */
    private static char toChar(int value) {
        // A char holds 0 through 0xFFFF, so negative or larger parsed values return the fallback;
        // without this check the cast would wrap, and (char) 65601 would silently become 65.
        if (value < 0 || value > 0xFFFF)
            return 65533;
        // The cast is lossless because the range was checked. Values in 0xD800 through 0xDFFF are
        // inside that range and are returned unchanged as single chars.
        return (char) value;
    }

    /**
     * Reverse lookup by a linear scan over every key of tab, so each call costs time proportional
     * to tab's size. tab2 is never scanned: getEntityName(8730) returns radic, but
     * getEntityName(913) returns null, because 913 is stored only under tab2 names such as Alpha.
     */
    public static String getEntityName(char ch) {
        // Holds the key under test; it stays non-null after the loop only when the loop left
        // through the break on a match.
        String k = null;
        // Hashtable.keys() enumerates in an unspecified order, not insertion order, so when
        // several tab keys share a char the returned name is not fixed by the order of the puts:
        // ThickSpace and Tab both store 61188 in tab, and either may come back.
        for (Enumeration e = tab.keys(); e.hasMoreElements();) {
            k = (String) e.nextElement();
            Character character = (Character) tab.get(k);
            // The match is on the exact char value, so getEntityName('<') returns lt, the one tab
            // key holding '<'; the first match found ends the scan.
            if (character != null && character.charValue() == ch)
                break;
            // Clearing the key after each miss is what makes an exhausted loop return null;
            // without it the last key enumerated would be returned for a char that has no name in
            // tab.
            k = null;
        }
        // Null for any char absent from tab's values, including chars that get can only produce
        // through tab2, the single-character rule or a numeric form.
        return k;
    }

    static {
        // tab is looked up first and is the only table used by getEntityName;
        // tab2 holds further alias names.
        tab2.put("sqrt", new Character((char) 8730));
        // One value under several names: get resolves sqrt, radic, surd and Sqrt alike to 8730,
        // but getEntityName(8730) can only return radic, the one tab key among them. Hashtable.put
        // replaces an earlier value for the same key, so within either table the last put of a
        // name decides its mapping.
        tab.put("radic", new Character((char) 8730));
        tab2.put("surd", new Character((char) 8730));
        tab2.put("Sqrt", new Character((char) 8730));

        tab2.put("bar", new Character((char) 175));
        // macr is the tab key for 175, so getEntityName(175) returns macr, while bar, OverBar,
        // OverLine and strns still resolve to 175 through get's fallback to tab2.
        tab.put("macr", new Character((char) 175));
        tab2.put("OverBar", new Character((char) 175));
        tab2.put("OverLine", new Character((char) 175));
        tab2.put("strns", new Character((char) 175));

        // Keys are case-sensitive: tilde gives 732 from tab, while Tilde, put into tab2 in the
        // relations group, gives 8764.
        tab.put("tilde", new Character((char) 732));
        tab2.put("DiacriticalTilde", new Character((char) 732));

        // Hat and hat are distinct keys with unrelated values, '^' from tab and 770 from tab2, and
        // circ adds a third value, 710. getEntityName('^') therefore returns Hat.
        tab.put("Hat", new Character('^'));
        tab2.put("hat", new Character((char) 770));
        tab.put("circ", new Character((char) 710));

        // getEntityName(10003) returns check, because the two other names carrying 10003, hacek
        // and Hacek, are put into tab2.
        tab.put("check", new Character((char) 10003));

        tab2.put("hacek", new Character((char) 10003));
        tab2.put("Hacek", new Character((char) 10003));

        // Both names for 57792 are tab2-only, so get resolves them while getEntityName(57792)
        // returns null. 57792 lies in 0xE000 through 0xF8FF, the range Unicode sets aside for
        // private use, as do many later values such as 57744 and 61188.
        tab2.put("vec", new Character((char) 57792));
        tab2.put("DiacriticalRightVector", new Character((char) 57792));

        tab.put("dot", new Character((char) 729));

        tab2.put("ddot", new Character((char) 168));
        tab2.put("die", new Character((char) 168));
        tab2.put("DoubleDot", new Character((char) 168));
        // Dot is the tab key for 168 and ddot, die and DoubleDot are its tab2 aliases, so
        // getEntityName(168) returns Dot, while the lower-case key dot is separate and returns
        // 729.
        tab.put("Dot", new Character((char) 168));

        tab.put("deg", new Character((char) 176));

        tab2.put("cub", new Character((char) 65079));
        // In each brace and bracket pair from here the tab entry (OverBrace, UnderBrace,
        // OverBracket, UnderBracket) is the name getEntityName returns; cub, ovrcub, clb, udrcub,
        // tbrk and bbrk are aliases that only get can resolve.
        tab.put("OverBrace", new Character((char) 65079));
        tab2.put("ovrcub", new Character((char) 65079));

        tab2.put("clb", new Character((char) 65080));
        tab.put("UnderBrace", new Character((char) 65080));
        tab2.put("udrcub", new Character((char) 65080));

        tab.put("OverBracket", new Character((char) 9140));
        tab2.put("tbrk", new Character((char) 9140));

        tab.put("UnderBracket", new Character((char) 9141));
        tab2.put("bbrk", new Character((char) 9141));

        // UnderBar has no alias in either table, so get("UnderBar") and getEntityName(818) are
        // exact inverses of each other.
        tab.put("UnderBar", new Character((char) 818));

        tab2.put("langle", new Character((char) 9001));
        // lang and rang are the tab keys for 9001 and 9002, while langle, rangle and the two
        // AngleBracket names resolve through tab2, so getEntityName(9001) returns lang.
        tab.put("lang", new Character((char) 9001));
        tab2.put("LeftAngleBracket", new Character((char) 9001));

        tab2.put("rangle", new Character((char) 9002));
        tab.put("rang", new Character((char) 9002));
        tab2.put("RightAngleBracket", new Character((char) 9002));

        // In the four floor and ceiling groups the lfloor, rfloor, lceil and rceil spellings are
        // in tab and the floorl, ceilr and LeftFloor-style spellings in tab2, so reverse lookup of
        // 8968 through 8971 returns the first form.
        tab.put("lfloor", new Character((char) 8970));
        tab2.put("floorl", new Character((char) 8970));
        tab2.put("LeftFloor", new Character((char) 8970));

        tab.put("rfloor", new Character((char) 8971));
        tab2.put("floorr", new Character((char) 8971));
        tab2.put("RightFloor", new Character((char) 8971));

        tab.put("lceil", new Character((char) 8968));
        tab2.put("ceill", new Character((char) 8968));
        tab2.put("LeftCeiling", new Character((char) 8968));

        tab.put("rceil", new Character((char) 8969));
        tab2.put("ceilr", new Character((char) 8969));
        tab2.put("RightCeiling", new Character((char) 8969));

        tab2.put("{", new Character('{'));
        tab2.put("}", new Character('}'));

        tab2.put("lparen", new Character('('));
        // lpar and rpar are the tab keys for '(' and ')', and lcub and rcub further down for '{'
        // and '}', so getEntityName('(') returns lpar; lparen, rparen, lbrace and rbrace resolve
        // only forwards.
        tab.put("lpar", new Character('('));
        tab2.put("rparen", new Character(')'));
        tab.put("rpar", new Character(')'));

        tab2.put("lbrace", new Character('{'));
        tab.put("lcub", new Character('{'));

        tab2.put("rbrace", new Character('}'));
        tab.put("rcub", new Character('}'));

        tab2.put("lbrak", new Character('['));
        tab.put("lsqb", new Character('['));
        tab2.put("lbrack", new Character('['));
        tab2.put("rbrak", new Character(']'));
        tab.put("rsqb", new Character(']'));
        // rsqb and rbrack both map to ']' in tab, so getEntityName(']') may return either,
        // depending on Hashtable's key order; for '[' the one tab key is lsqb, since lbrak and
        // lbrack are tab2 aliases.
        tab.put("rbrack", new Character(']'));

        // A one-character key found before get's single-character rule, so get("|") returns 8214
        // rather than '|'. Verbar gives the same 8214 from tab, while lower-case verbar, further
        // down, gives '|'.
        tab2.put("|", new Character((char) 8214));
        tab.put("Verbar", new Character((char) 8214));
        tab2.put("Vert", new Character((char) 8214));


        // longleftarrow and longrightarrow are in tab and so have reverse names, whereas xuarr,
        // xdarr, xharr and xvarr are tab2-only and getEntityName returns null for 57745, 57747,
        // 57748 and 57749.
        tab.put("longleftarrow", new Character((char) 57744));
        tab2.put("llarrow", new Character((char) 57744));
        tab2.put("xlarr", new Character((char) 57744));

        tab.put("longrightarrow", new Character((char) 57746));
        tab2.put("lrarrow", new Character((char) 57746));
        tab2.put("xrarr", new Character((char) 57746));
        tab2.put("xuarr", new Character((char) 57745));
        tab2.put("xdarr", new Character((char) 57747));
        tab2.put("xharr", new Character((char) 57748));
        tab2.put("xvarr", new Character((char) 57749));

        // getEntityName(160) returns nbsp, the tab key, and Space and NonBreakingSpace resolve to
        // the same 160 through tab2.
        tab.put("nbsp", new Character((char) 160));

        tab2.put("Space", new Character((char) 160));
        tab2.put("NonBreakingSpace", new Character((char) 160));


        // spaces

        tab.put("ZeroWidthSpace", new Character((char) 8203));
        // In the spaces group the tab keys hairsp, thinsp, MediumSpace, ThickSpace and emsp are
        // what reverse lookup yields for 8202, 8201, 8287, 61188 and 8195; VeryThinSpace,
        // ThinSpace, medsp, thicksp and quad are forward-only aliases.
        tab.put("hairsp", new Character((char) 8202));
        tab2.put("VeryThinSpace", new Character((char) 8202));
        tab.put("thinsp", new Character((char) 8201));
        // Another one-character key: get(",") returns 8201 from tab2 instead of the comma itself,
        // because table lookup precedes the single-character rule.
        tab2.put(",", new Character((char) 8201));
        tab2.put("ThinSpace", new Character((char) 8201));
        tab2.put("medsp", new Character((char) 8287));
        tab.put("MediumSpace", new Character((char) 8287));
        tab2.put("thicksp", new Character((char) 61188));
        tab2.put("quad", new Character((char) 61188));
        // ThickSpace shares 61188 with the Tab key put at the very end of this initializer, and
        // both are in tab, so getEntityName(61188) may return either name.
        tab.put("ThickSpace", new Character((char) 61188));

        // The four Negative names are the tab keys for 61225, 61218, 61219 and 61220; the short
        // neg aliases below reach the same values only through get.
        tab.put("NegativeVeryThinSpace", new Character((char) 61225));
        tab.put("NegativeThinSpace", new Character((char) 61218));

        tab.put("NegativeMediumSpace", new Character((char) 61219));
        tab.put("NegativeThickSpace", new Character((char) 61220));
        tab.put("emsp", new Character((char) 8195));

        // The short names map by value: negsp shares 61218 with NegativeThinSpace, negthinsp
        // shares 61225 with NegativeVeryThinSpace, negemsp shares 61219 with NegativeMediumSpace
        // and negquadsp shares 61220 with NegativeThickSpace.
        tab2.put("negsp", new Character((char) 61218));

        tab2.put("negthinsp", new Character((char) 61225));

        tab2.put("negemsp", new Character((char) 61219));
        tab2.put("negquadsp", new Character((char) 61220));
        // get("!") returns 61225, the NegativeVeryThinSpace value, because this tab2 key is
        // checked before a lone character can stand for itself.
        tab2.put("!", new Character((char) 61225));

        // invisibles

        tab.put("InvisibleTimes", new Character((char) 8290));
        // InvisibleTimes is the tab key for 8290 and it is its tab2 alias; ApplyFunction and af
        // pair the same way for 8289.
        tab2.put("it", new Character((char) 8290));

        tab.put("ApplyFunction", new Character((char) 8289));
        tab2.put("af", new Character((char) 8289));

        // AlignmentMarker, InvisibleComma, ic and MissingTerm all share 8203 with the tab key
        // ZeroWidthSpace from the spaces group, so each resolves through get but reverse lookup of
        // 8203 yields ZeroWidthSpace.
        tab2.put("AlignmentMarker", new Character((char) 8203));
        tab2.put("InvisibleComma", new Character((char) 8203));
        tab2.put("ic", new Character((char) 8203));

        tab2.put("MissingTerm", new Character((char) 8203));

        // NewLine stores '\n' in tab, so getEntityName('\n') returns NewLine; the one-character
        // string "\n" would resolve to the same char by the single-character rule even without
        // this entry.
        tab.put("NewLine", new Character('\n'));

        // IndentingNewLine, NoBreak, GoodBreak and BadBreak are tab2-only, so their values 62342,
        // 8288, 62344 and 62345 have no reverse name and getEntityName returns null for each.
        tab2.put("IndentingNewLine", new Character((char) 62342));

        tab2.put("NoBreak", new Character((char) 8288));

        tab2.put("GoodBreak", new Character((char) 62344));

        tab2.put("BadBreak", new Character((char) 62345));


        // templates

        tab2.put("shorttemplate", new Character((char) 61434));
        // The template names are tab2-only as well: get("graytemplate") gives 61435 but
        // getEntityName(61435) gives null.
        tab2.put("graytemplate", new Character((char) 61435));

        tab2.put("shortgraytemplate", new Character((char) 61436));


        // ast and colon are tab2-only, so get("ast") gives '*' while getEntityName('*') gives
        // null; get("*") still yields '*' by the single-character rule. colon also differs from
        // the tab key Colon, which maps to 8759.
        tab2.put("ast", new Character((char) 42));
        tab2.put("colon", new Character((char) 58));

        // Greek

        tab.put("alpha", new Character((char) 945));

        // In the lower-case Greek group the plain names such as alpha are in tab and the names
        // ending in gr are tab2 aliases, so getEntityName(945) returns alpha while get("agr") also
        // returns 945.
        tab2.put("agr", new Character((char) 945));

        tab.put("beta", new Character((char) 946));

        tab2.put("bgr", new Character((char) 946));

        tab.put("gamma", new Character((char) 947));

        tab2.put("ggr", new Character((char) 947));

        tab.put("delta", new Character((char) 948));

        tab2.put("dgr", new Character((char) 948));

        // epsi maps to 1013, while epsilon, put with epsiv below, maps to 949, so similar-looking
        // names give different chars; reverse lookup returns epsi for 1013 and epsiv for 949.
        tab.put("epsi", new Character((char) 1013));

        tab2.put("egr", new Character((char) 1013));
        tab2.put("straightepsilon", new Character((char) 1013));

        tab.put("zeta", new Character((char) 950));

        tab2.put("zgr", new Character((char) 950));

        tab.put("eta", new Character((char) 951));

        tab2.put("eegr", new Character((char) 951));

        tab.put("theta", new Character((char) 952));

        tab2.put("thgr", new Character((char) 952));

        tab.put("iota", new Character((char) 953));

        tab2.put("igr", new Character((char) 953));

        tab.put("kappa", new Character((char) 954));

        tab2.put("kgr", new Character((char) 954));

        tab.put("lambda", new Character((char) 955));

        tab2.put("lgr", new Character((char) 955));

        tab.put("mu", new Character((char) 956));

        tab2.put("mgr", new Character((char) 956));

        tab.put("nu", new Character((char) 957));
        tab2.put("ngr", new Character((char) 957));

        tab.put("xi", new Character((char) 958));
        tab2.put("xgr", new Character((char) 958));

        tab.put("omicron", new Character((char) 959));

        tab2.put("ogr", new Character((char) 959));

        tab.put("pi", new Character((char) 960));

        tab2.put("pgr", new Character((char) 960));

        tab.put("rho", new Character((char) 961));

        tab2.put("rgr", new Character((char) 961));

        tab.put("sigma", new Character((char) 963));

        tab2.put("sgr", new Character((char) 963));

        tab.put("tau", new Character((char) 964));

        tab2.put("tgr", new Character((char) 964));

        tab.put("upsi", new Character((char) 965));
        tab2.put("ugr", new Character((char) 965));
        // upsi and upsilon both put 965 into tab, so getEntityName(965) may return either,
        // depending on Hashtable's unordered key enumeration.
        tab.put("upsilon", new Character((char) 965));

        // phi gives 981 and phiv gives 966; the tab2 aliases phgr, fgr and straightphi follow phi,
        // while varphi follows phiv.
        tab.put("phi", new Character((char) 981));

        tab2.put("phgr", new Character((char) 981));
        tab2.put("fgr", new Character((char) 981));
        tab2.put("straightphi", new Character((char) 981));

        tab.put("chi", new Character((char) 967));

        tab2.put("khgr", new Character((char) 967));

        tab.put("psi", new Character((char) 968));

        tab2.put("psgr", new Character((char) 968));

        tab.put("omega", new Character((char) 969));
        tab2.put("ohgr", new Character((char) 969));

        // The variant forms epsiv, kappav, thetav, sigmav, phiv, piv and rhov are the tab keys,
        // each with a var spelling in tab2, so get("varsigma") returns 962 and getEntityName(962)
        // returns sigmav.
        tab.put("epsiv", new Character((char) 949));
        tab2.put("epsilon", new Character((char) 949));
        tab2.put("varepsilon", new Character((char) 949));
        tab2.put("CurlyEpsilon", new Character((char) 949));


        tab.put("kappav", new Character((char) 1008));
        tab2.put("varkappa", new Character((char) 1008));

        tab.put("thetav", new Character((char) 977));
        tab2.put("vartheta", new Character((char) 977));

        tab.put("sigmav", new Character((char) 962));
        tab2.put("varsigma", new Character((char) 962));

        tab.put("phiv", new Character((char) 966));
        tab2.put("varphi", new Character((char) 966));

        tab.put("piv", new Character((char) 982));
        tab2.put("varpi", new Character((char) 982));

        tab.put("rhov", new Character((char) 1009));
        tab2.put("varrho", new Character((char) 1009));

        // Several capital Greek names are tab2-only: Alpha, Beta, Epsilon, Zeta, Eta, Iota, Kappa,
        // Mu, Nu, Omicron, Rho, Tau and Chi resolve through get, yet getEntityName returns null
        // for their values, 913 here among them.
        tab2.put("Alpha", new Character((char) 913));
        tab2.put("Agr", new Character((char) 913));
        tab2.put("CapitalAlpha", new Character((char) 913));


        tab2.put("Beta", new Character((char) 914));
        tab2.put("Bgr", new Character((char) 914));
        tab2.put("CapitalBeta", new Character((char) 914));


        // Gamma, Delta, Lambda, Xi, Pi, Sigma, Upsilon, Phi, Theta, Psi and Omega are put into
        // tab, so their values do have reverse names; getEntityName(915) returns Gamma.
        tab.put("Gamma", new Character((char) 915));
        tab2.put("Ggr", new Character((char) 915));
        tab2.put("CapitalGamma", new Character((char) 915));


        tab.put("Delta", new Character((char) 916));

        tab2.put("Dgr", new Character((char) 916));
        tab2.put("CapitalDelta", new Character((char) 916));


        tab2.put("Epsi", new Character((char) 917));
        tab2.put("Epsilon", new Character((char) 917));
        tab2.put("Egr", new Character((char) 917));
        tab2.put("CapitalEpsilon", new Character((char) 917));

        tab2.put("Zeta", new Character((char) 918));
        tab2.put("Zgr", new Character((char) 918));
        tab2.put("CapitalZeta", new Character((char) 918));

        tab2.put("Eta", new Character((char) 919));
        tab2.put("EEgr", new Character((char) 919));
        tab2.put("CapitalEta", new Character((char) 919));

        tab2.put("Iota", new Character((char) 921));
        tab2.put("CapitalIota", new Character((char) 921));

        tab2.put("Kappa", new Character((char) 922));
        tab2.put("Kgr", new Character((char) 922));
        tab2.put("CapitalKappa", new Character((char) 922));

        tab.put("Lambda", new Character((char) 923));

        tab2.put("Lgr", new Character((char) 923));
        tab2.put("CapitalLambda", new Character((char) 923));

        tab2.put("Mu", new Character((char) 924));
        tab2.put("Mgr", new Character((char) 924));
        tab2.put("CapitalMu", new Character((char) 924));

        tab2.put("Nu", new Character((char) 925));
        tab2.put("Ngr", new Character((char) 925));
        tab2.put("CapitalNu", new Character((char) 925));

        tab.put("Xi", new Character((char) 926));

        tab2.put("Ygr", new Character((char) 926));
        tab2.put("CapitalXi", new Character((char) 926));

        tab2.put("CapitalOmicron", new Character((char) 927));

        tab2.put("Ogr", new Character((char) 927));
        tab2.put("Omicron", new Character((char) 927));

        tab.put("Pi", new Character((char) 928));

        tab2.put("Pgr", new Character((char) 928));
        tab2.put("CapitalPi", new Character((char) 928));

        tab2.put("Rho", new Character((char) 929));
        tab2.put("Rgr", new Character((char) 929));
        tab2.put("CapitalRho", new Character((char) 929));

        tab.put("Sigma", new Character((char) 931));

        tab2.put("Sgr", new Character((char) 931));
        tab2.put("CapitalSigma", new Character((char) 931));

        tab2.put("Tau", new Character((char) 932));
        tab2.put("Tgr", new Character((char) 932));
        tab2.put("CapitalTau", new Character((char) 932));

        // Upsilon maps to 978, while lower-case upsilon maps to 965; Upsi, Ugr and CapitalUpsilon
        // follow the capital form.
        tab.put("Upsilon", new Character((char) 978));

        tab2.put("Upsi", new Character((char) 978));
        tab2.put("Ugr", new Character((char) 978));
        tab2.put("CapitalUpsilon", new Character((char) 978));

        tab.put("Phi", new Character((char) 934));

        tab2.put("Fgr", new Character((char) 934));
        tab2.put("CapitalPhi", new Character((char) 934));

        tab2.put("Chi", new Character((char) 935));
        tab2.put("KHgr", new Character((char) 935));
        tab2.put("CapitalChi", new Character((char) 935));

        tab.put("Theta", new Character((char) 920));
        tab2.put("THgr", new Character((char) 920));
        tab2.put("CapitalTheta", new Character((char) 920));

        tab.put("Psi", new Character((char) 936));
        tab2.put("PSgr", new Character((char) 936));
        tab2.put("CapitalPsi", new Character((char) 936));

        tab.put("Omega", new Character((char) 937));
        tab2.put("OHgr", new Character((char) 937));
        tab2.put("CapitalOmega", new Character((char) 937));


        // arrows

        tab.put("larr", new Character((char) 8592));
        // The arrow groups split the same way: the short names larr, uarr, rarr, darr, rArr, hArr,
        // rarrhk and map are in tab and the long or camel-case names in tab2, so
        // getEntityName(8592) returns larr.
        tab2.put("leftarrow", new Character((char) 8592));
        tab2.put("LeftArrow", new Character((char) 8592));

        tab.put("uarr", new Character((char) 8593));
        tab2.put("uparrow", new Character((char) 8593));
        tab2.put("UpArrow", new Character((char) 8593));

        tab.put("rarr", new Character((char) 8594));
        tab2.put("rightarrow", new Character((char) 8594));
        tab2.put("RightArrow", new Character((char) 8594));

        // to is one more tab2 alias of 8594, so get("to") equals get("rarr"), while reverse lookup
        // of 8594 still gives rarr.
        tab2.put("to", new Character((char) 8594));

        tab.put("darr", new Character((char) 8595));
        tab2.put("downarrow", new Character((char) 8595));
        tab2.put("DownArrow", new Character((char) 8595));

        // Case separates arrow names with different values: rarr gives 8594 and rArr gives 8658.
        tab.put("rArr", new Character((char) 8658));
        tab2.put("Rightarrow", new Character((char) 8658));
        tab2.put("implies", new Character((char) 8658));
        tab2.put("DoubleRightArrow", new Character((char) 8658));

        tab.put("hArr", new Character((char) 8660));
        tab2.put("Leftrightarrow", new Character((char) 8660));
        tab2.put("iff", new Character((char) 8660));
        tab2.put("DoubleLeftRightArrow", new Character((char) 8660));

        tab.put("rarrhk", new Character((char) 8618));
        tab2.put("hookrightarrow", new Character((char) 8618));
        tab2.put("hkarrow", new Character((char) 8618));

        tab.put("map", new Character((char) 8614));
        tab2.put("mapsto", new Character((char) 8614));
        tab2.put("mapr", new Character((char) 8614));
        tab2.put("RightTeeArrow", new Character((char) 8614));


        // basic operators

        tab.put("empty", new Character((char) 8709));
        // empty is the tab key for 8709 and five tab2 aliases share it, so getEntityName(8709)
        // returns empty.
        tab2.put("emptyset", new Character((char) 8709));
        tab2.put("varnothing", new Character((char) 8709));

        tab2.put("Empty", new Character((char) 8709));
        tab2.put("nullset", new Character((char) 8709));
        tab2.put("EmptySet", new Character((char) 8709));

        tab.put("cap", new Character((char) 8745));

        tab.put("cup", new Character((char) 8746));

        tab.put("sub", new Character((char) 8834));
        tab2.put("subset", new Character((char) 8834));
        tab2.put("Subset", new Character((char) 8834));

        tab.put("sube", new Character((char) 8838));
        tab2.put("subseteq", new Character((char) 8838));
        tab2.put("subuline", new Character((char) 8838));
        tab2.put("SubsetEqual", new Character((char) 8838));

        // isin is the tab key for 8712, and in, isinv and Element resolve to the same value
        // through tab2.
        tab.put("isin", new Character((char) 8712));
        tab2.put("in", new Character((char) 8712));
        tab2.put("isinv", new Character((char) 8712));
        tab2.put("Element", new Character((char) 8712));

        tab.put("sup", new Character((char) 8835));
        tab2.put("supset", new Character((char) 8835));
        tab2.put("Superset", new Character((char) 8835));

        tab.put("supe", new Character((char) 8839));
        tab2.put("supseteq", new Character((char) 8839));
        tab2.put("supuline", new Character((char) 8839));
        tab2.put("SupersetEqual", new Character((char) 8839));

        tab.put("notin", new Character((char) 8713));
        tab2.put("nonit", new Character((char) 8713));
        tab2.put("NotElement", new Character((char) 8713));

        tab.put("infin", new Character((char) 8734));
        tab2.put("infty", new Character((char) 8734));
        tab2.put("Infinity", new Character((char) 8734));

        tab.put("sum", new Character((char) 8721));
        tab2.put("Sum", new Character((char) 8721));

        tab.put("prod", new Character((char) 8719));
        tab2.put("Product", new Character((char) 8719));

        // int and Int are separate tab keys giving 8747 and 8748; the later tint gives 8749, with
        // iiint as its tab2 alias, and Int has iint as its alias.
        tab.put("int", new Character((char) 8747));
        tab2.put("Integral", new Character((char) 8747));

        tab.put("conint", new Character((char) 8750));
        tab2.put("oint", new Character((char) 8750));
        tab2.put("ContourIntegral", new Character((char) 8750));

        tab.put("oplus", new Character((char) 8853));
        tab2.put("CirclePlus", new Character((char) 8853));

        tab.put("otimes", new Character((char) 8855));
        tab2.put("CircleTimes", new Character((char) 8855));

        tab.put("and", new Character((char) 8743));
        tab2.put("And", new Character((char) 8743));
        tab2.put("wedge", new Character((char) 8743));

        tab.put("part", new Character((char) 8706));
        tab2.put("partial", new Character((char) 8706));
        tab2.put("PartialD", new Character((char) 8706));

        tab.put("Int", new Character((char) 8748));
        tab2.put("iint", new Character((char) 8748));


        tab.put("tint", new Character((char) 8749));
        tab2.put("iiint", new Character((char) 8749));


        // minus maps to 8722, and ndash, endash and Dash are tab2 aliases of that same value, so
        // get("ndash") returns 8722.
        tab.put("minus", new Character((char) 8722));
        tab2.put("ndash", new Character((char) 8722));
        tab2.put("endash", new Character((char) 8722));
        tab2.put("Dash", new Character((char) 8722));

        tab.put("times", new Character((char) 215));
        tab2.put("Times", new Character((char) 215));

        // times and Cross are different tab keys with different values, 215 and 10799, while Times
        // with a capital is a tab2 alias of times.
        tab.put("Cross", new Character((char) 10799));

        // plus and equals store the ASCII '+' and '=' in tab, which gives getEntityName('+') the
        // result plus; get("+") reaches the same char by the single-character rule without needing
        // a table hit.
        tab.put("plus", new Character((char) 43));

        tab.put("equals", new Character((char) 61));


        // miscellaneous symbols and punctuation

        tab.put("middot", new Character((char) 183));
        tab2.put("centerdot", new Character((char) 183));
        tab2.put("CenterDot", new Character((char) 183));

        // hellip is the tab key for 8230 with five tab2 aliases; the vellip, ctdot and dtdot
        // groups after it split the same way, so reverse lookup always yields the first name of
        // each group.
        tab.put("hellip", new Character((char) 8230));
        tab2.put("ldots", new Character((char) 8230));
        tab2.put("dots", new Character((char) 8230));
        tab2.put("ellip", new Character((char) 8230));
        tab2.put("Ellipsis", new Character((char) 8230));
        tab2.put("mldr", new Character((char) 8230));

        tab.put("vellip", new Character((char) 8942));
        tab2.put("vdots", new Character((char) 8942));
        tab2.put("elipd", new Character((char) 8942));
        tab2.put("VerticalEllipsis", new Character((char) 8942));

        tab.put("ctdot", new Character((char) 8943));
        tab2.put("cdots", new Character((char) 8943));
        tab2.put("cellip", new Character((char) 8943));
        tab2.put("CenterEllipsis", new Character((char) 8943));

        tab.put("dtdot", new Character((char) 8945));
        tab2.put("ddots", new Character((char) 8945));
        tab2.put("soldotr", new Character((char) 8945));
        tab2.put("Continuation", new Character((char) 8945));

        tab.put("plusmn", new Character((char) 177));
        tab2.put("pm", new Character((char) 177));
        tab2.put("PlusMinus", new Character((char) 177));

        tab2.put("MinusPlus", new Character((char) 8723));
        // mnplus is the tab key for 8723 although MinusPlus is put first; the order of puts across
        // the two tables has no effect, only which table a name is in.
        tab.put("mnplus", new Character((char) 8723));

        tab.put("divide", new Character((char) 247));
        tab2.put("div", new Character((char) 247));
        tab2.put("Divide", new Character((char) 247));

        tab.put("compfn", new Character((char) 8728));
        tab2.put("SmallCircle", new Character((char) 8728));
        tab2.put("bulop", new Character((char) 8728));
        tab2.put("convolu", new Character((char) 8728));

        // setmn and setminus give 8726, and backslash and Backslash below give the same value;
        // getEntityName(8726) returns setmn because the other three are in tab2. ssetmn and its
        // aliases use the separate value 57878.
        tab.put("setmn", new Character((char) 8726));
        tab2.put("setminus", new Character((char) 8726));

        tab.put("ssetmn", new Character((char) 57878));
        tab2.put("ssetminus", new Character((char) 57878));
        tab2.put("shortsetminus", new Character((char) 57878));
        tab2.put("smallsetminus", new Character((char) 57878));

        tab2.put("backslash", new Character((char) 8726));
        tab2.put("Backslash", new Character((char) 8726));

        tab.put("perp", new Character((char) 8869));
        tab2.put("bot", new Character((char) 8869));
        tab2.put("bottom", new Character((char) 8869));
        tab2.put("UpTee", new Character((char) 8869));

        tab.put("ang", new Character((char) 8736));
        tab2.put("angle", new Character((char) 8736));
        tab2.put("angupr", new Character((char) 8736));
        tab2.put("Angle", new Character((char) 8736));

        tab.put("nabla", new Character((char) 8711));
        tab2.put("Del", new Character((char) 8711));

        tab.put("sdot", new Character((char) 8901));
        // cdot resolves to 8901 through tab2 while centerdot resolves to 183, so the two dot names
        // are not interchangeable.
        tab2.put("cdot", new Character((char) 8901));


        // relations

        tab.put("lt", new Character('<'));
        // lt and gt put '<' and '>' into tab and less and greater are tab2 aliases, so
        // getEntityName('<') returns lt.
        tab2.put("less", new Character('<'));

        tab.put("gt", new Character('>'));
        tab2.put("greater", new Character('>'));

        tab.put("le", new Character((char) 8804));
        tab2.put("leq", new Character((char) 8804));
        tab2.put("LessEqual", new Character((char) 8804));

        tab.put("ge", new Character((char) 8805));
        tab2.put("geq", new Character((char) 8805));
        tab2.put("GreaterEqual", new Character((char) 8805));

        tab.put("equiv", new Character((char) 8801));
        tab2.put("Congruent", new Character((char) 8801));

        tab.put("sim", new Character((char) 8764));
        // Tilde maps to 8764 through tab2 and tilde maps to 732 through tab, one of several pairs
        // that differ only by case.
        tab2.put("Tilde", new Character((char) 8764));

        tab.put("ap", new Character((char) 8776));
        tab2.put("approx", new Character((char) 8776));
        tab2.put("TildeTilde", new Character((char) 8776));

        tab.put("cong", new Character((char) 8773));
        tab2.put("TildeFullEqual", new Character((char) 8773));

        tab.put("prop", new Character((char) 8733));
        tab2.put("propto", new Character((char) 8733));
        tab2.put("Proportional", new Character((char) 8733));

        tab.put("Lt", new Character((char) 8810));
        tab2.put("ll", new Character((char) 8810));
        // get("LessLess") returns 10913, not 8810, because LessLess is also put into tab further
        // down and tab is consulted first; ll still gives 8810. In the same way GreaterGreater
        // resolves to 10914 while gg gives 8811.
        tab2.put("LessLess", new Character((char) 8810));

        tab.put("Gt", new Character((char) 8811));
        tab2.put("gg", new Character((char) 8811));
        tab2.put("GreaterGreater", new Character((char) 8811));

        tab.put("forall", new Character((char) 8704));
        tab2.put("ForAll", new Character((char) 8704));

        tab.put("exist", new Character((char) 8707));
        tab2.put("exists", new Character((char) 8707));
        tab2.put("Exists", new Character((char) 8707));

        tab.put("not", new Character((char) 172));
        tab2.put("neg", new Character((char) 172));
        // get("Not") returns 10988, because Not is also put into tab near the end and tab is
        // consulted first; not and neg give 172, and getEntityName(172) returns not.
        tab2.put("Not", new Character((char) 172));


        tab.put("urcorn", new Character((char) 8989));
        tab.put("nexist", new Character((char) 8708));
        tab2.put("nexists", new Character((char) 8708));
        tab2.put("NotExists", new Character((char) 8708));

        // squf is the tab key for 9642, and squarf, qed, blacksquare and FilledRectangle are tab2
        // aliases of it.
        tab.put("squf", new Character((char) 9642));
        tab2.put("squarf", new Character((char) 9642));
        tab2.put("qed", new Character((char) 9642));
        tab2.put("blacksquare", new Character((char) 9642));
        tab2.put("FilledRectangle", new Character((char) 9642));

        tab.put("top", new Character((char) 8868));
        tab2.put("DownTee", new Character((char) 8868));


        // real shares 8476 with Rfr from the Fraktur group; both are tab keys, so
        // getEntityName(8476) may return either, and frak_R reaches the same value through tab2.
        tab.put("real", new Character((char) 8476));
        tab2.put("Re", new Character((char) 8476));

        // image and Ifr share 8465 in tab, so reverse lookup of 8465 is likewise order-dependent;
        // Im is a tab2 alias.
        tab.put("image", new Character((char) 8465));
        tab2.put("Im", new Character((char) 8465));

        tab.put("plankv", new Character((char) 8463));
        tab2.put("hslash", new Character((char) 8463));


        tab.put("aleph", new Character((char) 8501));

        tab.put("gammad", new Character((char) 988));
        tab2.put("Gammad", new Character((char) 988));
        tab2.put("digamma", new Character((char) 988));

        tab.put("prime", new Character((char) 8242));
        tab2.put("Prime", new Character((char) 8242));

        tab.put("imath", new Character((char) 305));
        // imath maps to 305 and jmath to 60674, a value in the private-use range; neither has an
        // alias.
        tab.put("jmath", new Character((char) 60674));


        tab.put("par", new Character((char) 8741));

        tab2.put("parallel", new Character((char) 8741));
        tab2.put("DoubleVerticalBar", new Character((char) 8741));

        tab.put("mid", new Character((char) 8739));
        tab2.put("VerticalBar", new Character((char) 8739));

        // vert, vrul and the two BracketingBar names resolve to '|' through tab2 and verbar puts
        // '|' into tab, so getEntityName('|') returns verbar; Vert and Verbar, with capitals, give
        // 8214 instead.
        tab2.put("vert", new Character('|'));

        tab.put("verbar", new Character('|'));

        tab2.put("vrul", new Character('|'));

        tab2.put("LeftBracketingBar", new Character('|'));
        tab2.put("RightBracketingBar", new Character('|'));

        tab.put("ni", new Character((char) 8715));
        tab2.put("niv", new Character((char) 8715));
        tab2.put("ReverseElement", new Character((char) 8715));
        tab2.put("SuchThat", new Character((char) 8715));

        tab.put("ltimes", new Character((char) 8905));
        tab.put("rtimes", new Character((char) 8906));
        tab.put("sime", new Character((char) 8771));
        tab2.put("simeq", new Character((char) 8771));
        tab2.put("TildeEqual", new Character((char) 8771));

        // ne is the tab key for 8800 and neq and NotEqual are tab2 aliases, so getEntityName(8800)
        // returns ne.
        tab.put("ne", new Character((char) 8800));

        tab2.put("neq", new Character((char) 8800));
        tab2.put("NotEqual", new Character((char) 8800));

        tab.put("nlt", new Character((char) 8814));
        tab2.put("nless", new Character((char) 8814));
        tab2.put("NotLess", new Character((char) 8814));

        tab.put("ngt", new Character((char) 8815));
        tab2.put("ngtr", new Character((char) 8815));
        tab2.put("NotGreater", new Character((char) 8815));

        // nle and nlE differ only in case and map to different values, 57968 and 8816; nge and ngE
        // below split the same way into 57969 and 8817.
        tab.put("nle", new Character((char) 57968));
        tab2.put("nleq", new Character((char) 57968));
        tab2.put("NotLessEqual", new Character((char) 57968));


        tab.put("nlE", new Character((char) 8816));
        tab2.put("nles", new Character((char) 8816));
        tab2.put("nleqslant", new Character((char) 8816));
        tab2.put("NotLessSlantEqual", new Character((char) 8816));


        tab.put("nge", new Character((char) 57969));
        tab2.put("NotGreaterEqual", new Character((char) 57969));
        tab2.put("ngeq", new Character((char) 57969));


        tab.put("ngE", new Character((char) 8817));
        tab2.put("nges", new Character((char) 8817));
        tab2.put("ngeqslant", new Character((char) 8817));
        tab2.put("NotGreaterSlantEqual", new Character((char) 8817));

        tab.put("nsube", new Character((char) 8840));
        tab2.put("nsubE", new Character((char) 8840));
        tab2.put("nsubseteq", new Character((char) 8840));
        tab2.put("NotSubsetEqual", new Character((char) 8840));


        tab.put("nsupe", new Character((char) 8841));
        tab2.put("nsupE", new Character((char) 8841));
        tab2.put("nsupseteq", new Character((char) 8841));
        tab2.put("NotSupersetEqual", new Character((char) 8841));

        // nsub is the tab key for 8836 with vnsub, nsubset, sublineh and NotSubset as tab2
        // aliases, and nsup follows the same pattern for 8837.
        tab.put("nsub", new Character((char) 8836));

        tab2.put("vnsub", new Character((char) 8836));

        tab2.put("nsubset", new Character((char) 8836));

        tab2.put("sublineh", new Character((char) 8836));
        tab2.put("NotSubset", new Character((char) 8836));

        tab.put("nsup", new Character((char) 8837));

        tab2.put("vnsup", new Character((char) 8837));

        tab2.put("nsupset", new Character((char) 8837));

        tab2.put("suplineh", new Character((char) 8837));
        tab2.put("NotSuperset", new Character((char) 8837));

        tab.put("npar", new Character((char) 8742));
        tab2.put("nparallel", new Character((char) 8742));
        tab2.put("NotDoubleVerticalBar", new Character((char) 8742));

        tab.put("ncong", new Character((char) 8775));
        tab2.put("NotTildeFullEqual", new Character((char) 8775));

        tab.put("nmid", new Character((char) 8740));
        tab2.put("NotVerticalBar", new Character((char) 8740));

        // large operators

        tab2.put("xsum", new Character((char) 57873));
        tab2.put("bigsum", new Character((char) 57873));

        tab2.put("xprod", new Character((char) 57871));

        tab2.put("bigprod", new Character((char) 57871));

        tab2.put("xint", new Character((char) 57899));
        tab2.put("bigint", new Character((char) 57899));

        tab2.put("xconint", new Character((char) 57902));
        tab2.put("bigconint", new Character((char) 57902));
        tab2.put("bigoint", new Character((char) 57902));

        // xotime, xoplus, xcap, xcup and xwedge are tab keys, so unlike the xsum group their
        // values reverse to these x-prefixed names; getEntityName(8898) returns xcap.
        tab.put("xotime", new Character((char) 10754));
        tab2.put("bigotimes", new Character((char) 10754));

        tab.put("xoplus", new Character((char) 10753));
        tab2.put("bigoplus", new Character((char) 10753));

        tab.put("xcap", new Character((char) 8898));
        tab2.put("bigcap", new Character((char) 8898));
        tab2.put("Intersection", new Character((char) 8898));

        tab.put("xcup", new Character((char) 8899));
        tab2.put("bigcup", new Character((char) 8899));
        tab2.put("Union", new Character((char) 8899));

        tab.put("xwedge", new Character((char) 8896));
        tab2.put("Wedge", new Character((char) 8896));

        tab2.put("bigwedge", new Character((char) 8896));

        tab2.put("xcoprod", new Character((char) 57872));
        tab2.put("bigcoprod", new Character((char) 57872));

        tab2.put("bigiint", new Character((char) 57900));

        tab2.put("xInt", new Character((char) 57900));

        tab2.put("bigiiint", new Character((char) 57901));

        tab2.put("xtint", new Character((char) 57901));


        // Negated single and double arrows are told apart by case: nlarr gives 8602 and nlArr
        // gives 8653, and each has a long n-prefixed spelling in tab2.
        tab.put("nlarr", new Character((char) 8602));
        tab2.put("nleftarrow", new Character((char) 8602));

        tab.put("nrarr", new Character((char) 8603));
        tab2.put("nrightarrow", new Character((char) 8603));

        tab.put("nharr", new Character((char) 8622));
        tab2.put("nleftrightarrow", new Character((char) 8622));


        tab.put("nlArr", new Character((char) 8653));
        tab2.put("nLeftarrow", new Character((char) 8653));

        tab.put("nrArr", new Character((char) 8655));
        tab2.put("nRightarrow", new Character((char) 8655));

        tab.put("nhArr", new Character((char) 8654));
        tab2.put("nLeftrightarrow", new Character((char) 8654));

        tab.put("rharu", new Character((char) 8640));
        tab2.put("rightharpoonup", new Character((char) 8640));
        tab2.put("RightVector", new Character((char) 8640));

        tab.put("lharu", new Character((char) 8636));
        tab2.put("leftharpoonup", new Character((char) 8636));
        tab2.put("LeftVector", new Character((char) 8636));


        tab.put("mumap", new Character((char) 8888));
        tab2.put("multimap", new Character((char) 8888));


        tab.put("zigrarr", new Character((char) 8669));
        tab2.put("dzigrarr", new Character((char) 8669));


        tab.put("harrw", new Character((char) 8621));
        tab2.put("leftrightsquigarrow", new Character((char) 8621));


        // operators

        tab.put("lrarr", new Character((char) 8646));
        tab.put("rlarr", new Character((char) 8644));

        tab.put("ominus", new Character((char) 8854));
        tab2.put("CircleMinus", new Character((char) 8854));

        tab.put("odot", new Character((char) 8857));
        tab2.put("CircleDot", new Character((char) 8857));

        tab.put("osol", new Character((char) 8856));


        tab.put("plusb", new Character((char) 8862));
        tab2.put("boxplus", new Character((char) 8862));
        tab.put("minusb", new Character((char) 8863));
        tab2.put("boxminus", new Character((char) 8863));
        tab.put("timesb", new Character((char) 8864));
        tab2.put("boxtimes", new Character((char) 8864));
        tab.put("sdotb", new Character((char) 8865));
        tab2.put("dotsquare", new Character((char) 8865));


        tab.put("plusdo", new Character((char) 8724));

        tab.put("wreath", new Character((char) 8768));
        tab2.put("wr", new Character((char) 8768));
        tab2.put("VerticalTilde", new Character((char) 8768));

        tab2.put("xodot", new Character((char) 10752));
        // Here the x-prefixed name is the tab2 alias and bigodot the tab key, so
        // getEntityName(10752) returns bigodot, the reverse of the xcap arrangement.
        tab.put("bigodot", new Character((char) 10752));


        tab.put("xvee", new Character((char) 8897));
        tab2.put("bigvee", new Character((char) 8897));
        // Vee maps to 8897 alongside xvee and bigvee, while lower-case vee, put later, maps to
        // 8744 alongside or.
        tab2.put("Vee", new Character((char) 8897));



        // double-struck letters

        tab2.put("Bbb_A", new Character((char) 61568));
        // In the double-struck group each Bbb_ name is in tab2, and the matching Xopf name is in
        // tab except for Hopf, Qopf, Ropf and Zopf, whose tab keys are quaternions, rationals,
        // reals and integers; getEntityName(61568) returns Aopf.
        tab.put("Aopf", new Character((char) 61568));

        tab2.put("Bbb_B", new Character((char) 61569));
        tab.put("Bopf", new Character((char) 61569));

        tab2.put("Bbb_C", new Character((char) 8450));
        tab.put("Copf", new Character((char) 8450));

        tab2.put("Bbb_D", new Character((char) 61571));
        tab.put("Dopf", new Character((char) 61571));

        tab2.put("Bbb_E", new Character((char) 61572));
        tab.put("Eopf", new Character((char) 61572));

        tab2.put("Bbb_F", new Character((char) 61573));
        tab.put("Fopf", new Character((char) 61573));

        tab2.put("Bbb_G", new Character((char) 61574));
        tab.put("Gopf", new Character((char) 61574));

        tab2.put("Bbb_H", new Character((char) 8461));
        // getEntityName(8461) returns quaternions, the tab key, while Bbb_H, quaterions and Hopf
        // resolve to 8461 through tab2.
        tab.put("quaternions", new Character((char) 8461));
        tab2.put("quaterions", new Character((char) 8461));
        tab2.put("Hopf", new Character((char) 8461));

        tab2.put("Bbb_I", new Character((char) 61576));
        tab.put("Iopf", new Character((char) 61576));

        tab2.put("Bbb_J", new Character((char) 61577));
        tab.put("Jopf", new Character((char) 61577));

        tab2.put("Bbb_K", new Character((char) 61578));
        tab.put("Kopf", new Character((char) 61578));

        tab2.put("Bbb_L", new Character((char) 61579));
        tab.put("Lopf", new Character((char) 61579));

        tab2.put("Bbb_M", new Character((char) 61580));
        tab.put("Mopf", new Character((char) 61580));

        tab2.put("Bbb_N", new Character((char) 8469));
        tab.put("Nopf", new Character((char) 8469));

        tab2.put("Bbb_O", new Character((char) 61582));
        tab.put("Oopf", new Character((char) 61582));

        tab2.put("Bbb_P", new Character((char) 8473));
        tab.put("Popf", new Character((char) 8473));

        tab2.put("Bbb_Q", new Character((char) 8474));
        tab2.put("Qopf", new Character((char) 8474));
        // rationals, reals and integers are the tab keys for 8474, 8477 and 8484, so reverse
        // lookup gives them rather than Qopf, Ropf or Zopf.
        tab.put("rationals", new Character((char) 8474));
        tab2.put("Bbb_R", new Character((char) 8477));
        tab2.put("Ropf", new Character((char) 8477));
        tab.put("reals", new Character((char) 8477));
        tab2.put("Bbb_S", new Character((char) 61586));
        tab.put("Sopf", new Character((char) 61586));
        tab2.put("Bbb_T", new Character((char) 61587));
        tab.put("Topf", new Character((char) 61587));
        tab2.put("Bbb_U", new Character((char) 61588));
        tab.put("Uopf", new Character((char) 61588));
        tab2.put("Bbb_V", new Character((char) 61589));
        tab.put("Vopf", new Character((char) 61589));
        tab2.put("Bbb_W", new Character((char) 61590));
        tab.put("Wopf", new Character((char) 61590));
        tab2.put("Bbb_X", new Character((char) 61591));
        tab.put("Xopf", new Character((char) 61591));
        tab2.put("Bbb_Y", new Character((char) 61592));
        tab.put("Yopf", new Character((char) 61592));
        tab2.put("Bbb_Z", new Character((char) 8484));
        tab2.put("Zopf", new Character((char) 8484));
        tab.put("integers", new Character((char) 8484));


        tab.put("asymp", new Character((char) 8781));

        // asymp holds 8781 in tab with CupCap as its alias, whereas for 8813 the arrangement is
        // reversed: nasymp is the alias and NotCupCap the tab key.
        tab2.put("CupCap", new Character((char) 8781));
        tab.put("cire", new Character((char) 8791));
        tab2.put("circeq", new Character((char) 8791));
        tab.put("wedgeq", new Character((char) 8793));
        tab.put("veeeq", new Character((char) 8794));
        tab.put("easter", new Character((char) 10862));
        tab.put("trie", new Character((char) 8796));
        tab2.put("triangleq", new Character((char) 8796));
        tab.put("equest", new Character((char) 8799));
        tab.put("fork", new Character((char) 8916));
        tab2.put("pitchfork", new Character((char) 8916));
        tab.put("ltdot", new Character((char) 8918));
        tab2.put("lessdot", new Character((char) 8918));
        tab.put("gtdot", new Character((char) 8919));
        tab.put("Ll", new Character((char) 8920));
        tab2.put("lll", new Character((char) 8920));
        tab.put("Gg", new Character((char) 8921));
        tab2.put("ggg", new Character((char) 8921));
        tab.put("lthree", new Character((char) 8907));
        tab2.put("leftthreetimes", new Character((char) 8907));
        tab.put("rthree", new Character((char) 8908));
        tab2.put("rightfthreetimes", new Character((char) 8908));
        tab.put("ltrie", new Character((char) 8884));
        tab2.put("trianglelefteq", new Character((char) 8884));
        tab2.put("LeftTriangleEqual", new Character((char) 8884));
        tab.put("rtrie", new Character((char) 8885));
        tab2.put("trianglerighteq", new Character((char) 8885));
        tab2.put("RightTriangleEqual", new Character((char) 8885));
        tab.put("dashv", new Character((char) 8867));
        tab2.put("LeftTee", new Character((char) 8867));


        tab.put("vdash", new Character((char) 8866));

        tab2.put("RightTee", new Character((char) 8866));
        tab.put("vDash", new Character((char) 8872));

        tab2.put("DoubleRightTee", new Character((char) 8872));
        tab.put("Vdash", new Character((char) 8873));

        tab2.put("nasymp", new Character((char) 8813));

        tab.put("NotCupCap", new Character((char) 8813));

        // lne and lnE are separate keys: lne gives 10887 and lnE, below, gives 8808; gne and gnE
        // split the same way into 10888 and 8809.
        tab.put("lne", new Character((char) 10887));
        tab2.put("lneq", new Character((char) 10887));
        tab.put("gne", new Character((char) 10888));
        tab2.put("gneq", new Character((char) 10888));

        tab.put("nsim", new Character((char) 8769));
        tab2.put("NotTilde", new Character((char) 8769));

        tab.put("nsime", new Character((char) 8772));
        tab2.put("nsimeq", new Character((char) 8772));
        tab2.put("NotTildeEqual", new Character((char) 8772));


        tab.put("simne", new Character((char) 8774));
        tab.put("nap", new Character((char) 8777));
        tab2.put("napprox", new Character((char) 8777));
        tab2.put("NotTildeTilde", new Character((char) 8777));
        tab.put("nequiv", new Character((char) 8802));
        tab2.put("NotCongruent", new Character((char) 8802));
        tab.put("nltri", new Character((char) 8938));
        tab2.put("ntriangleleft", new Character((char) 8938));
        tab2.put("NotLeftTriangle", new Character((char) 8938));
        tab.put("nrtri", new Character((char) 8939));
        tab2.put("ntriangleright", new Character((char) 8939));
        tab2.put("NotRightTriangle", new Character((char) 8939));
        tab.put("nltrie", new Character((char) 8940));
        tab2.put("ntrianglelefteq", new Character((char) 8940));
        tab2.put("NotLeftTriangleEqual", new Character((char) 8940));
        tab.put("nrtrie", new Character((char) 8941));
        tab2.put("ntrianglerighteq", new Character((char) 8941));
        tab2.put("NotRightTriangleEqual", new Character((char) 8941));

        tab.put("notni", new Character((char) 8716));
        tab2.put("NotReverseElement", new Character((char) 8716));
        // subne is the tab key for 8842. subnE is a tab2 name here, but it is also put into tab
        // with 10955 further down and tab is consulted first, so get("subnE") returns 10955; supnE
        // likewise resolves to 10956.
        tab.put("subne", new Character((char) 8842));
        tab2.put("subnE", new Character((char) 8842));
        tab2.put("subsetneq", new Character((char) 8842));
        tab2.put("subsetneqq", new Character((char) 8842));
        tab.put("supne", new Character((char) 8843));
        tab2.put("supnE", new Character((char) 8843));
        tab2.put("supsetneq", new Character((char) 8843));
        tab2.put("supsetneqq", new Character((char) 8843));
        // nvdash, nvDash, nVdash and nVDash are four case variants in tab with the consecutive
        // values 8876 through 8879.
        tab.put("nvdash", new Character((char) 8876));
        tab.put("nvDash", new Character((char) 8877));
        tab.put("nVdash", new Character((char) 8878));
        tab.put("nVDash", new Character((char) 8879));
        tab.put("lnE", new Character((char) 8808));
        tab2.put("lneqq", new Character((char) 8808));
        tab.put("gnE", new Character((char) 8809));
        tab2.put("gneqq", new Character((char) 8809));




        // Fraktur letters

        tab2.put("frak_A", new Character((char) 61440));
        // Fraktur letters pair a frak_ name in tab2 with an Xfr name in tab, so
        // getEntityName(61440) returns Afr and get("frak_A") returns the same 61440.
        tab.put("Afr", new Character((char) 61440));

        tab2.put("frak_B", new Character((char) 61441));
        tab.put("Bfr", new Character((char) 61441));

        tab2.put("frak_C", new Character((char) 8493));
        tab.put("Cfr", new Character((char) 8493));

        tab2.put("frak_D", new Character((char) 61443));
        tab.put("Dfr", new Character((char) 61443));

        tab2.put("frak_E", new Character((char) 61444));
        tab.put("Efr", new Character((char) 61444));

        tab2.put("frak_F", new Character((char) 61445));
        tab.put("Ffr", new Character((char) 61445));

        tab2.put("frak_G", new Character((char) 61446));
        tab.put("Gfr", new Character((char) 61446));

        tab2.put("frak_H", new Character((char) 8460));
        tab.put("Hfr", new Character((char) 8460));

        tab2.put("frak_I", new Character((char) 8465));
        // Ifr shares 8465 with image, and both are tab keys, so getEntityName(8465) may return
        // either.
        tab.put("Ifr", new Character((char) 8465));

        tab2.put("frak_J", new Character((char) 61449));
        tab.put("Jfr", new Character((char) 61449));

        tab2.put("frak_K", new Character((char) 61450));
        tab.put("Kfr", new Character((char) 61450));

        tab2.put("frak_L", new Character((char) 61451));
        tab.put("Lfr", new Character((char) 61451));

        tab2.put("frak_M", new Character((char) 61452));
        tab.put("Mfr", new Character((char) 61452));

        tab2.put("frak_N", new Character((char) 61453));
        tab.put("Nfr", new Character((char) 61453));

        tab2.put("frak_O", new Character((char) 61454));
        tab.put("Ofr", new Character((char) 61454));

        tab2.put("frak_P", new Character((char) 61455));
        tab.put("Pfr", new Character((char) 61455));

        tab2.put("frak_Q", new Character((char) 61456));
        tab.put("Qfr", new Character((char) 61456));

        tab2.put("frak_R", new Character((char) 8476));
        // Rfr and real both store 8476 in tab, so this is the second candidate for
        // getEntityName(8476).
        tab.put("Rfr", new Character((char) 8476));

        tab2.put("frak_S", new Character((char) 61458));
        tab.put("Sfr", new Character((char) 61458));

        tab2.put("frak_T", new Character((char) 61459));
        tab.put("Tfr", new Character((char) 61459));

        tab2.put("frak_U", new Character((char) 61460));
        tab.put("Ufr", new Character((char) 61460));

        tab2.put("frak_V", new Character((char) 61461));
        tab.put("Vfr", new Character((char) 61461));

        tab2.put("frak_W", new Character((char) 61462));
        tab.put("Wfr", new Character((char) 61462));

        tab2.put("frak_X", new Character((char) 61463));
        tab.put("Xfr", new Character((char) 61463));

        tab2.put("frak_Y", new Character((char) 61464));
        tab.put("Yfr", new Character((char) 61464));

        tab2.put("frak_Z", new Character((char) 8488));
        tab.put("Zfr", new Character((char) 8488));

        tab2.put("frak_a", new Character((char) 61466));
        tab.put("afr", new Character((char) 61466));

        tab2.put("frak_b", new Character((char) 61467));
        tab.put("bfr", new Character((char) 61467));

        tab2.put("frak_c", new Character((char) 61468));
        tab.put("cfr", new Character((char) 61468));

        tab2.put("frak_d", new Character((char) 61469));
        tab.put("dfr", new Character((char) 61469));

        tab2.put("frak_e", new Character((char) 61470));
        tab.put("efr", new Character((char) 61470));

        tab2.put("frak_f", new Character((char) 61471));
        tab.put("ffr", new Character((char) 61471));

        tab2.put("frak_g", new Character((char) 61472));
        tab.put("gfr", new Character((char) 61472));

        tab2.put("frak_h", new Character((char) 61473));
        tab.put("hfr", new Character((char) 61473));

        tab2.put("frak_i", new Character((char) 61474));
        tab.put("ifr", new Character((char) 61474));

        tab2.put("frak_j", new Character((char) 61475));
        tab.put("jfr", new Character((char) 61475));

        tab2.put("frak_k", new Character((char) 61476));
        tab.put("kfr", new Character((char) 61476));

        tab2.put("frak_l", new Character((char) 61477));
        tab.put("lfr", new Character((char) 61477));

        tab2.put("frak_m", new Character((char) 61478));
        tab.put("mfr", new Character((char) 61478));

        tab2.put("frak_n", new Character((char) 61479));
        tab.put("nfr", new Character((char) 61479));

        tab2.put("frak_o", new Character((char) 61480));
        tab.put("ofr", new Character((char) 61480));

        tab2.put("frak_p", new Character((char) 61481));
        tab.put("pfr", new Character((char) 61481));

        tab2.put("frak_q", new Character((char) 61482));
        tab.put("qfr", new Character((char) 61482));

        tab2.put("frak_r", new Character((char) 61483));
        tab.put("rfr", new Character((char) 61483));

        tab2.put("frak_s", new Character((char) 61484));
        tab.put("sfr", new Character((char) 61484));

        tab2.put("frak_t", new Character((char) 61485));
        tab.put("tfr", new Character((char) 61485));

        tab2.put("frak_u", new Character((char) 61486));
        tab.put("ufr", new Character((char) 61486));

        tab2.put("frak_v", new Character((char) 61487));
        tab.put("vfr", new Character((char) 61487));

        tab2.put("frak_w", new Character((char) 61488));
        tab.put("wfr", new Character((char) 61488));

        tab2.put("frak_x", new Character((char) 61489));
        tab.put("xfr", new Character((char) 61489));

        tab2.put("frak_y", new Character((char) 61490));
        tab.put("yfr", new Character((char) 61490));

        tab2.put("frak_z", new Character((char) 61491));
        tab.put("zfr", new Character((char) 61491));


        // calligraphic letters

        tab2.put("cal_A", new Character((char) 61696));
        // Calligraphic letters pair cal_ names in tab2 with Xscr names in tab, except that for B,
        // H and M the Xscr name is in tab2 and bernou, hamilt and phmmat are the tab keys.
        tab.put("Ascr", new Character((char) 61696));

        tab2.put("cal_B", new Character((char) 8492));
        tab2.put("Bscr", new Character((char) 8492));
        // getEntityName(8492) returns bernou, not Bscr, because Bscr is only a tab2 alias.
        tab.put("bernou", new Character((char) 8492));

        tab2.put("cal_C", new Character((char) 61698));
        tab.put("Cscr", new Character((char) 61698));

        tab2.put("cal_D", new Character((char) 61699));
        tab.put("Dscr", new Character((char) 61699));

        tab2.put("cal_E", new Character((char) 8496));
        tab.put("Escr", new Character((char) 8496));

        tab2.put("cal_F", new Character((char) 8497));
        tab.put("Fscr", new Character((char) 8497));

        tab2.put("cal_G", new Character((char) 61702));
        tab.put("Gscr", new Character((char) 61702));

        tab2.put("cal_H", new Character((char) 8459));
        tab2.put("Hscr", new Character((char) 8459));
        tab.put("hamilt", new Character((char) 8459));

        tab2.put("cal_I", new Character((char) 8464));
        tab.put("Iscr", new Character((char) 8464));

        tab2.put("cal_J", new Character((char) 61705));
        tab.put("Jscr", new Character((char) 61705));

        tab2.put("cal_K", new Character((char) 61706));
        tab.put("Kscr", new Character((char) 61706));

        tab2.put("cal_L", new Character((char) 8466));
        tab.put("Lscr", new Character((char) 8466));

        tab2.put("cal_M", new Character((char) 8499));
        tab2.put("Mscr", new Character((char) 8499));
        tab.put("phmmat", new Character((char) 8499));

        tab2.put("cal_N", new Character((char) 61709));
        tab.put("Nscr", new Character((char) 61709));

        tab2.put("cal_O", new Character((char) 61710));
        tab.put("Oscr", new Character((char) 61710));

        tab2.put("cal_P", new Character((char) 61711));
        tab.put("Pscr", new Character((char) 61711));

        tab2.put("cal_Q", new Character((char) 61712));
        tab.put("Qscr", new Character((char) 61712));

        tab2.put("cal_R", new Character((char) 8475));
        tab.put("Rscr", new Character((char) 8475));

        tab2.put("cal_S", new Character((char) 61714));
        tab.put("Sscr", new Character((char) 61714));

        tab2.put("cal_T", new Character((char) 61715));
        tab.put("Tscr", new Character((char) 61715));

        tab2.put("cal_U", new Character((char) 61716));
        tab.put("Uscr", new Character((char) 61716));


        tab2.put("cal_V", new Character((char) 61717));
        tab.put("Vscr", new Character((char) 61717));


        tab2.put("cal_W", new Character((char) 61718));
        tab.put("Wscr", new Character((char) 61718));


        tab2.put("cal_X", new Character((char) 61719));
        tab.put("Xscr", new Character((char) 61719));


        tab2.put("cal_Y", new Character((char) 61720));
        tab.put("Yscr", new Character((char) 61720));


        tab2.put("cal_Z", new Character((char) 61721));
        tab.put("Zscr", new Character((char) 61721));


        tab.put("larrhk", new Character((char) 8617));
        tab2.put("hookleftarrow", new Character((char) 8617));

        // harr gives 8596 while hArr, in the arrows group, gives 8660; leftrightarrow and
        // LeftRightArrow are tab2 aliases of harr.
        tab.put("harr", new Character((char) 8596));
        tab2.put("leftrightarrow", new Character((char) 8596));
        tab2.put("LeftRightArrow", new Character((char) 8596));

        tab.put("varr", new Character((char) 8597));
        tab2.put("updownarrow", new Character((char) 8597));
        tab2.put("UpDownArrow", new Character((char) 8597));

        tab.put("nearr", new Character((char) 8599));
        tab2.put("nearrow", new Character((char) 8599));
        tab2.put("UpperRightArrow", new Character((char) 8599));

        tab.put("searr", new Character((char) 8600));
        tab2.put("searrow", new Character((char) 8600));
        tab2.put("LowerRightArrow", new Character((char) 8600));
        // searr has four tab2 aliases, searrow, LowerRightArrow, drarr and rarrd, all resolving to
        // 8600.
        tab2.put("drarr", new Character((char) 8600));
        tab2.put("rarrd", new Character((char) 8600));

        tab.put("swarr", new Character((char) 8601));
        tab2.put("swarrow", new Character((char) 8601));
        tab2.put("dlarr", new Character((char) 8601));
        tab2.put("LowerLeftArrow", new Character((char) 8601));

        tab.put("nwarr", new Character((char) 8598));
        tab2.put("nwarrow", new Character((char) 8598));
        tab2.put("UpperLeftArrow", new Character((char) 8598));


        tab.put("amalg", new Character((char) 10815));
        tab.put("coprod", new Character((char) 8720));
        tab2.put("Coproduct", new Character((char) 8720));

        // xutri is the tab key for 9653 with bigtriangleup, utri and EmptyUpTriangle as tab2
        // aliases, and xdtri follows the same pattern for 9663.
        tab.put("xutri", new Character((char) 9653));

        tab2.put("bigtriangleup", new Character((char) 9653));

        tab2.put("utri", new Character((char) 9653));
        tab2.put("EmptyUpTriangle", new Character((char) 9653));

        tab.put("xdtri", new Character((char) 9663));
        tab2.put("bigtriangledown", new Character((char) 9663));
        tab2.put("dtri", new Character((char) 9663));
        tab2.put("EmptyDownTriangle", new Character((char) 9663));

        // or holds 8744 in tab, and its alias vee differs from the tab2 key Vee, which maps to
        // 8897.
        tab.put("or", new Character((char) 8744));
        tab2.put("vee", new Character((char) 8744));

        tab.put("bull", new Character((char) 8226));
        tab2.put("bullet", new Character((char) 8226));
        tab2.put("bbull", new Character((char) 8226));
        tab2.put("Bullet", new Character((char) 8226));

        // squ maps to 9633, distinct from squf's 9642, with square and Box as its tab2 aliases.
        tab.put("squ", new Character((char) 9633));
        tab2.put("square", new Character((char) 9633));
        tab2.put("Box", new Character((char) 9633));

        // The double arrows lArr, uArr, dArr and vArr are tab keys, each with a capitalised arrow
        // spelling and a Double name in tab2.
        tab.put("lArr", new Character((char) 8656));
        tab2.put("Leftarrow", new Character((char) 8656));
        tab2.put("DoubleLeftArrow", new Character((char) 8656));

        tab.put("uArr", new Character((char) 8657));
        tab2.put("Uparrow", new Character((char) 8657));
        tab2.put("DoubleUpArrow", new Character((char) 8657));

        tab.put("dArr", new Character((char) 8659));
        tab2.put("Downarrow", new Character((char) 8659));
        tab2.put("DoubleDownArrow", new Character((char) 8659));

        tab.put("vArr", new Character((char) 8661));
        tab2.put("Updownarrow", new Character((char) 8661));
        tab2.put("DoubleUpDownArrow", new Character((char) 8661));


        tab.put("weierp", new Character((char) 8472));
        tab2.put("wp", new Character((char) 8472));



        // flat, sharp and natur are tab keys for 9837, 9839 and 9838, and natural is a tab2 alias
        // of natur.
        tab.put("flat", new Character((char) 9837));
        tab.put("sharp", new Character((char) 9839));
        tab.put("natur", new Character((char) 9838));
        tab2.put("natural", new Character((char) 9838));


        tab.put("ell", new Character((char) 8467));

        tab.put("there4", new Character((char) 8756));
        tab2.put("therefore", new Character((char) 8756));
        tab2.put("Therefore", new Character((char) 8756));

        tab.put("becaus", new Character((char) 8757));
        tab2.put("because", new Character((char) 8757));


        // double-struck italic letters

        tab.put("CapitalDifferentialD", new Character((char) 8517));
        // CapitalDifferentialD and DifferentialD are separate tab keys, and their aliases DD and
        // dd differ only in case: get("DD") gives 8517 and get("dd") gives 8518.
        tab2.put("DD", new Character((char) 8517));

        tab.put("DifferentialD", new Character((char) 8518));
        tab2.put("dd", new Character((char) 8518));

        tab.put("ExponentialE", new Character((char) 8519));
        tab2.put("ee", new Character((char) 8519));

        tab.put("ImaginaryI", new Character((char) 8520));
        tab2.put("ii", new Character((char) 8520));

        tab.put("ImaginaryJ", new Character((char) 8521));
        tab2.put("jj", new Character((char) 8521));



        // pr, sc, pre, sce, npr, nsc, npre and nsce are the tab keys of this block, and the prec,
        // succ, Precedes and Succeeds names are tab2 aliases.
        tab.put("pr", new Character((char) 8826));
        tab2.put("prec", new Character((char) 8826));
        tab.put("sc", new Character((char) 8827));
        tab2.put("succ", new Character((char) 8827));
        tab.put("pre", new Character((char) 10927));
        tab2.put("preceq", new Character((char) 10927));
        tab2.put("PrecedesEqual", new Character((char) 10927));
        tab.put("sce", new Character((char) 10928));
        tab2.put("succeq", new Character((char) 10928));
        tab2.put("SucceedsEqual", new Character((char) 10928));
        tab.put("npr", new Character((char) 8832));
        tab2.put("nprec", new Character((char) 8832));
        tab.put("nsc", new Character((char) 8833));
        tab2.put("nsucc", new Character((char) 8833));
        // npre and nsce map to the private-use values 60079 and 60080, unlike npr and nsc, which
        // map to 8832 and 8833.
        tab.put("npre", new Character((char) 60079));
        tab2.put("npreceq", new Character((char) 60079));
        tab.put("nsce", new Character((char) 60080));
        tab2.put("nsucceq", new Character((char) 60080));

        tab.put("ltri", new Character((char) 9667));
        tab2.put("triangleleft", new Character((char) 9667));
        tab.put("rtri", new Character((char) 9657));
        tab2.put("triangleright", new Character((char) 9657));
        tab.put("prcue", new Character((char) 8828));
        tab2.put("preccurlyeq", new Character((char) 8828));
        tab2.put("PrecedesSlantEqual", new Character((char) 8828));
        tab.put("sccue", new Character((char) 8829));
        tab2.put("succcurlyeq", new Character((char) 8829));
        tab2.put("SucceedsSlantEqual", new Character((char) 8829));
        tab.put("angsph", new Character((char) 8738));
        tab2.put("sphericalangle", new Character((char) 8738));
        tab.put("angmsd", new Character((char) 8737));
        tab2.put("measuredangle", new Character((char) 8737));
        tab.put("comp", new Character((char) 8705));
        tab2.put("complement", new Character((char) 8705));
        tab.put("ltrif", new Character((char) 9666));
        tab2.put("blacktriangleleft", new Character((char) 9666));
        tab.put("rtrif", new Character((char) 9656));
        tab2.put("blacktriangleright", new Character((char) 9656));

        tab.put("utrif", new Character((char) 9652));
        tab2.put("blacktriangle", new Character((char) 9652));

        tab.put("dtrif", new Character((char) 9662));
        tab2.put("blacktriangledown", new Character((char) 9662));

        tab.put("ulcorn", new Character((char) 8988));
        tab2.put("ulcorner", new Character((char) 8988));

        tab.put("urcorn", new Character((char) 8989));
        tab2.put("urcorner", new Character((char) 8989));

        tab.put("dlcorn", new Character((char) 8990));
        tab2.put("llcorner", new Character((char) 8990));

        tab.put("drcorn", new Character((char) 8991));
        tab2.put("lrcorner", new Character((char) 8991));

        tab.put("rarrw", new Character((char) 8605));
        tab2.put("rightsquigarrow", new Character((char) 8605));

        // Larr, larr and lArr are three case variants with three values: 8606, 8592 and 8656. Of
        // Uarr, Rarr and Darr below, only Rarr has an alias, twoheadrightarrow.
        tab.put("Larr", new Character((char) 8606));
        tab2.put("twoheadleftarrow", new Character((char) 8606));

        tab.put("Uarr", new Character((char) 8607));

        tab.put("Rarr", new Character((char) 8608));

        tab2.put("twoheadrightarrow", new Character((char) 8608));

        tab.put("Darr", new Character((char) 8609));

        tab.put("larrtl", new Character((char) 8610));
        tab2.put("leftarrowtail", new Character((char) 8610));

        tab.put("rarrtl", new Character((char) 8611));
        tab2.put("rightarrowtail", new Character((char) 8611));

        tab.put("LeftTeeArrow", new Character((char) 8612));
        tab2.put("mapstoleft", new Character((char) 8612));

        tab.put("UpTeeArrow", new Character((char) 8613));
        tab2.put("mapstoup", new Character((char) 8613));

        tab.put("DownTeeArrow", new Character((char) 8615));
        tab2.put("mapstodown", new Character((char) 8615));

        tab.put("larrlp", new Character((char) 8619));
        tab2.put("looparrowleft", new Character((char) 8619));

        tab.put("rarrlp", new Character((char) 8620));
        tab2.put("looparrowright", new Character((char) 8620));


        // lsh and Lsh both map to 8624, lsh in tab and Lsh in tab2, so here case does not change
        // the result of get; rsh and Rsh do the same for 8625.
        tab.put("lsh", new Character((char) 8624));
        tab2.put("Lsh", new Character((char) 8624));

        tab.put("rsh", new Character((char) 8625));
        tab2.put("Rsh", new Character((char) 8625));


        tab.put("ldsh", new Character((char) 8626));
        tab.put("rdsh", new Character((char) 8627));

        tab.put("cularr", new Character((char) 8630));
        tab2.put("curvearrowleft", new Character((char) 8630));

        tab.put("curarr", new Character((char) 8631));
        tab2.put("curvearrowright", new Character((char) 8631));

        tab.put("olarr", new Character((char) 8634));
        tab2.put("circlearrowleft", new Character((char) 8634));

        tab.put("orarr", new Character((char) 8635));
        tab2.put("circlearrowright", new Character((char) 8635));

        tab.put("lhard", new Character((char) 8637));
        tab2.put("leftharpoondown", new Character((char) 8637));
        tab2.put("DownLeftVector", new Character((char) 8637));

        tab.put("uharr", new Character((char) 8638));
        tab2.put("upharpoonright", new Character((char) 8638));
        tab2.put("RightUpVector", new Character((char) 8638));

        tab.put("uharl", new Character((char) 8639));
        tab2.put("upharpoonleft", new Character((char) 8639));
        tab2.put("LeftUpVector", new Character((char) 8639));

        tab.put("rhard", new Character((char) 8641));
        tab2.put("rightharpoondown", new Character((char) 8641));
        tab2.put("DownRightVector", new Character((char) 8641));

        tab.put("dharr", new Character((char) 8642));
        tab2.put("RightDownVector", new Character((char) 8642));
        tab2.put("downharpoonright", new Character((char) 8642));

        tab.put("dharl", new Character((char) 8643));
        tab2.put("LeftDownVector", new Character((char) 8643));
        tab2.put("downharpoonleft", new Character((char) 8643));

        tab.put("udarr", new Character((char) 8645));
        tab2.put("UpArrowDownArrow", new Character((char) 8645));

        tab.put("llarr", new Character((char) 8647));
        tab2.put("leftleftarrows", new Character((char) 8647));

        tab.put("uuarr", new Character((char) 8648));
        tab2.put("upuparrows", new Character((char) 8648));

        tab.put("rrarr", new Character((char) 8649));
        tab2.put("rightrightarrows", new Character((char) 8649));

        tab.put("ddarr", new Character((char) 8650));
        tab2.put("downdownarrows", new Character((char) 8650));

        tab.put("lrhar", new Character((char) 8651));
        tab2.put("ReverseEquilibrium", new Character((char) 8651));
        tab2.put("leftrightharpoons", new Character((char) 8651));

        tab.put("rlhar", new Character((char) 8652));
        tab2.put("rightleftharpoons", new Character((char) 8652));
        tab2.put("Equilibrium", new Character((char) 8652));



        tab.put("nwArr", new Character((char) 8662));
        tab.put("neArr", new Character((char) 8663));
        tab.put("seArr", new Character((char) 8664));
        tab.put("swArr", new Character((char) 8665));
        tab.put("lAarr", new Character((char) 8666));
        tab2.put("Lleftarrow", new Character((char) 8666));
        tab.put("rAarr", new Character((char) 8667));
        tab2.put("Rrightarrow", new Character((char) 8667));

        tab.put("larrb", new Character((char) 8676));
        tab2.put("LeftArrowBar", new Character((char) 8676));

        tab.put("rarrb", new Character((char) 8677));
        tab2.put("RightArrowBar", new Character((char) 8677));

        tab.put("duarr", new Character((char) 8693));
        tab2.put("DownArrowUpArrow", new Character((char) 8693));

        tab.put("loarr", new Character((char) 8701));
        tab.put("roarr", new Character((char) 8702));
        tab.put("hoarr", new Character((char) 8703));


        tab.put("lowast", new Character((char) 8727));
        tab.put("angrt", new Character((char) 8735));

        tab.put("Conint", new Character((char) 8751));
        tab2.put("DoubleContourIntegral", new Character((char) 8751));

        tab.put("Cconint", new Character((char) 8752));
        tab.put("cwint", new Character((char) 8753));
        tab.put("cwconint", new Character((char) 8754));
        tab2.put("ClockwiseContourIntegral", new Character((char) 8754));
        tab.put("awconint", new Character((char) 8755));
        tab2.put("CounterClockwiseContourIntegral", new Character((char) 8755));

        tab.put("ratio", new Character((char) 8758));
        // Colon with a capital gives 8759 from tab, with Proportion as its alias, while lower-case
        // colon gives 58 from tab2.
        tab.put("Colon", new Character((char) 8759));
        tab2.put("Proportion", new Character((char) 8759));

        tab.put("minusd", new Character((char) 8760));
        tab2.put("dotminus", new Character((char) 8760));
        tab.put("mDDot", new Character((char) 8762));
        tab.put("homtht", new Character((char) 8763));
        tab.put("bsim", new Character((char) 8765));
        tab2.put("backsim", new Character((char) 8765));
        // ac gives 8766 and acd 8767. A two-letter name never reaches the single-character rule,
        // so without these entries get("ac") would fall through to 65533.
        tab.put("ac", new Character((char) 8766));
        tab2.put("mstpos", new Character((char) 8766));
        tab.put("acd", new Character((char) 8767));

        tab.put("esim", new Character((char) 8770));
        tab2.put("EqualTilde", new Character((char) 8770));
        tab2.put("eqsim", new Character((char) 8770));

        tab.put("ape", new Character((char) 8778));
        tab2.put("approxeq", new Character((char) 8778));
        tab.put("apid", new Character((char) 8779));
        tab.put("bcong", new Character((char) 8780));
        tab2.put("backcong", new Character((char) 8780));
        tab.put("bump", new Character((char) 8782));
        tab2.put("HumpDownHump", new Character((char) 8782));
        tab2.put("Bumpeq", new Character((char) 8782));
        tab.put("bumpe", new Character((char) 8783));
        tab2.put("HumpEqual", new Character((char) 8783));
        tab2.put("bumpeq", new Character((char) 8783));
        tab.put("esdot", new Character((char) 8784));
        tab2.put("DotEqual", new Character((char) 8784));
        tab2.put("doteq", new Character((char) 8784));
        tab.put("eDot", new Character((char) 8785));
        tab2.put("doteqdot", new Character((char) 8785));


        tab.put("efDot", new Character((char) 8786));
        tab2.put("fallingdotseq", new Character((char) 8786));
        tab.put("erDot", new Character((char) 8787));
        tab2.put("risingdotseq", new Character((char) 8787));
        tab.put("colone", new Character((char) 8788));
        tab2.put("coloneq", new Character((char) 8788));
        tab2.put("Assign", new Character((char) 8788));
        tab.put("ecolon", new Character((char) 8789));
        tab2.put("eqcolon", new Character((char) 8789));
        tab.put("ecir", new Character((char) 8790));
        tab2.put("eqcirc", new Character((char) 8790));
        // lE and gE give 8806 and 8807, different from le and ge, which give 8804 and 8805.
        tab.put("lE", new Character((char) 8806));
        tab2.put("LessFullEqual", new Character((char) 8806));
        tab2.put("leqq", new Character((char) 8806));
        tab.put("gE", new Character((char) 8807));
        tab2.put("GreaterFullEqual", new Character((char) 8807));
        tab2.put("geqq", new Character((char) 8807));


        tab.put("twixt", new Character((char) 8812));
        tab2.put("between", new Character((char) 8812));

        tab.put("lsim", new Character((char) 8818));
        tab2.put("LessTilde", new Character((char) 8818));
        tab2.put("lesssim", new Character((char) 8818));

        tab.put("gsim", new Character((char) 8819));
        tab2.put("gtrsim", new Character((char) 8819));
        tab2.put("GreaterTilde", new Character((char) 8819));

        tab.put("nlsim", new Character((char) 8820));
        tab2.put("NotLessTilde", new Character((char) 8820));

        tab.put("ngsim", new Character((char) 8821));
        tab2.put("NotGreaterTilde", new Character((char) 8821));

        // lg and gl are tab keys for 8822 and 8823, with lessgtr, LessGreater, gtrless and
        // GreaterLess as tab2 aliases.
        tab.put("lg", new Character((char) 8822));
        tab2.put("lessgtr", new Character((char) 8822));

        tab2.put("LessGreater", new Character((char) 8822));

        tab.put("gl", new Character((char) 8823));

        tab2.put("gtrless", new Character((char) 8823));

        tab2.put("GreaterLess", new Character((char) 8823));

        tab.put("ntlg", new Character((char) 8824));
        tab2.put("NotLessGreater", new Character((char) 8824));

        tab.put("ntgl", new Character((char) 8825));
        tab2.put("NotGreaterLess", new Character((char) 8825));


        tab.put("prsim", new Character((char) 8830));
        tab2.put("precsim", new Character((char) 8830));
        tab2.put("PrecedesTilde", new Character((char) 8830));

        tab.put("scsim", new Character((char) 8831));

        tab2.put("succsim", new Character((char) 8831));
        tab2.put("SucceedsTilde", new Character((char) 8831));


        tab.put("cupdot", new Character((char) 8845));
        tab.put("uplus", new Character((char) 8846));
        tab2.put("UnionPlus", new Character((char) 8846));

        tab.put("sqsub", new Character((char) 8847));
        tab2.put("SquareSubset", new Character((char) 8847));
        tab2.put("sqsubset", new Character((char) 8847));

        tab.put("sqsup", new Character((char) 8848));
        tab2.put("SquareSuperset", new Character((char) 8848));
        tab2.put("sqsupset", new Character((char) 8848));

        tab.put("sqsube", new Character((char) 8849));
        tab2.put("SquareSubsetEqual", new Character((char) 8849));
        tab2.put("sqsubseteq", new Character((char) 8849));

        tab.put("sqsupe", new Character((char) 8850));
        tab2.put("SquareSupersetEqual", new Character((char) 8850));
        tab2.put("sqsupseteq", new Character((char) 8850));

        tab.put("sqcap", new Character((char) 8851));
        tab2.put("SquareIntersection", new Character((char) 8851));

        tab.put("sqcup", new Character((char) 8852));
        tab2.put("SquareUnion", new Character((char) 8852));

        tab.put("ocir", new Character((char) 8858));
        tab2.put("circledcirc", new Character((char) 8858));
        tab.put("oast", new Character((char) 8859));

        tab2.put("circledast", new Character((char) 8859));

        tab.put("odash", new Character((char) 8861));
        tab2.put("circleddash", new Character((char) 8861));

        tab.put("models", new Character((char) 8871));
        tab.put("Vvdash", new Character((char) 8874));
        tab.put("VDash", new Character((char) 8875));
        tab.put("prurel", new Character((char) 8880));
        tab.put("vltri", new Character((char) 8882));
        tab2.put("vartriangleleft", new Character((char) 8882));
        tab2.put("LeftTriangle", new Character((char) 8882));
        tab.put("vrtri", new Character((char) 8883));
        tab2.put("vartriangleright", new Character((char) 8883));
        tab2.put("RightTriangle", new Character((char) 8883));
        tab.put("origof", new Character((char) 8886));
        tab.put("imof", new Character((char) 8887));
        tab.put("hercon", new Character((char) 8889));
        tab.put("intcal", new Character((char) 8890));
        tab2.put("intercal", new Character((char) 8890));

        tab.put("veebar", new Character((char) 8891));
        tab.put("barvee", new Character((char) 8893));

        tab.put("angrtvb", new Character((char) 8894));
        tab.put("lrtri", new Character((char) 8895));

        tab.put("diam", new Character((char) 8900));
        tab2.put("diamond", new Character((char) 8900));
        tab2.put("Diamond", new Character((char) 8900));

        tab.put("sstarf", new Character((char) 8902));
        tab2.put("Star", new Character((char) 8902));
        tab.put("divonx", new Character((char) 8903));
        tab2.put("divideontimes", new Character((char) 8903));

        tab.put("bowtie", new Character((char) 8904));

        tab.put("bsime", new Character((char) 8909));
        tab2.put("backsimeq", new Character((char) 8909));

        tab.put("cuvee", new Character((char) 8910));
        tab2.put("curlyvee", new Character((char) 8910));
        tab.put("cuwed", new Character((char) 8911));
        tab2.put("curlywedge", new Character((char) 8911));

        // Sub gives 8912 from tab, so getEntityName(8912) returns Sub; Sup and its alias Supset
        // follow for 8913.
        tab.put("Sub", new Character((char) 8912));
        tab2.put("Subset", new Character((char) 8912));


        tab.put("Sup", new Character((char) 8913));
        tab2.put("Supset", new Character((char) 8913));

        // Cap and Cup give 8914 and 8915, distinct from the lower-case cap and cup, which give
        // 8745 and 8746.
        tab.put("Cap", new Character((char) 8914));
        tab.put("Cup", new Character((char) 8915));

        tab.put("epar", new Character((char) 8917));

        tab.put("leg", new Character((char) 8922));
        tab2.put("LessEqualGreater", new Character((char) 8922));
        tab2.put("lesseqgtr", new Character((char) 8922));

        tab.put("gel", new Character((char) 8923));
        tab2.put("gtreqless", new Character((char) 8923));
        tab2.put("GreaterEqualLess", new Character((char) 8923));


        tab.put("cuepr", new Character((char) 8926));
        tab2.put("curlyeqprec", new Character((char) 8926));

        tab.put("cuesc", new Character((char) 8927));
        tab2.put("curlyeqsucc", new Character((char) 8927));

        tab.put("nprcue", new Character((char) 8928));
        tab2.put("NotPrecedesSlantEqual", new Character((char) 8928));

        tab.put("nsccue", new Character((char) 8929));
        tab2.put("NotSucceedsSlantEqual", new Character((char) 8929));

        tab.put("nsqsube", new Character((char) 8930));
        tab2.put("NotSquareSubsetEqual", new Character((char) 8930));


        tab.put("nsqsupe", new Character((char) 8931));
        tab2.put("NotSquareSupersetEqual", new Character((char) 8931));

        tab.put("lnsim", new Character((char) 8934));
        tab.put("gnsim", new Character((char) 8935));

        tab.put("prnsim", new Character((char) 8936));
        tab2.put("precnsim", new Character((char) 8936));

        tab.put("scnsim", new Character((char) 8937));
        tab2.put("succnsim", new Character((char) 8937));


        tab.put("utdot", new Character((char) 8944));
        tab.put("disin", new Character((char) 8946));
        tab.put("isinsv", new Character((char) 8947));
        tab.put("isins", new Character((char) 8948));
        tab.put("isindot", new Character((char) 8949));

        tab.put("notinvc", new Character((char) 8950));
        tab.put("notinvb", new Character((char) 8951));

        tab.put("isinE", new Character((char) 8953));
        tab.put("nisd", new Character((char) 8954));
        tab.put("xnis", new Character((char) 8955));
        tab.put("nis", new Character((char) 8956));
        tab.put("notnivc", new Character((char) 8957));
        tab.put("notnivb", new Character((char) 8958));


        tab.put("nvlArr", new Character((char) 10498));
        tab.put("nvrArr", new Character((char) 10499));
        tab.put("nvHarr", new Character((char) 10500));
        // Map gives 10501 while lower-case map gives 8614.
        tab.put("Map", new Character((char) 10501));

        // lbarr, rbarr, lBarr, rBarr and RBarr are five case variants in tab with the values 10508
        // through 10512, and bkarow, dbkarow and drbkarow are tab2 aliases of rbarr, rBarr and
        // RBarr.
        tab.put("lbarr", new Character((char) 10508));
        tab.put("rbarr", new Character((char) 10509));
        tab2.put("bkarow", new Character((char) 10509));


        tab.put("lBarr", new Character((char) 10510));
        tab.put("rBarr", new Character((char) 10511));
        tab2.put("dbkarow", new Character((char) 10511));

        tab.put("RBarr", new Character((char) 10512));
        tab2.put("drbkarow", new Character((char) 10512));


        tab.put("DDotrahd", new Character((char) 10513));

        tab.put("UpArrowBar", new Character((char) 10514));

        tab.put("DownArrowBar", new Character((char) 10515));

        tab.put("Rarrtl", new Character((char) 10518));
        tab.put("latail", new Character((char) 10521));

        tab.put("ratail", new Character((char) 10522));
        tab.put("lAtail", new Character((char) 10523));
        tab.put("rAtail", new Character((char) 10524));

        tab.put("larrfs", new Character((char) 10525));
        tab.put("rarrfs", new Character((char) 10526));
        tab.put("larrbfs", new Character((char) 10527));
        tab.put("rarrbfs", new Character((char) 10528));
        tab.put("nwarhk", new Character((char) 10531));
        tab.put("nearhk", new Character((char) 10532));
        tab.put("searhk", new Character((char) 10533));
        tab2.put("hksearow", new Character((char) 10533));


        tab.put("swarhk", new Character((char) 10534));
        tab2.put("hkswarow", new Character((char) 10534));

        tab.put("nwnear", new Character((char) 10535));
        tab.put("nesear", new Character((char) 10536));
        tab2.put("toea", new Character((char) 10536));


        tab.put("seswar", new Character((char) 10537));
        tab2.put("tosa", new Character((char) 10537));


        tab.put("swnwar", new Character((char) 10538));
        tab.put("rarrc", new Character((char) 10547));

        tab.put("cudarrr", new Character((char) 10549));
        tab.put("ldca", new Character((char) 10550));
        tab.put("rdca", new Character((char) 10551));
        tab.put("cudarrl", new Character((char) 10552));
        tab.put("larrpl", new Character((char) 10553));
        tab.put("curarrm", new Character((char) 10556));
        tab.put("cularrp", new Character((char) 10557));
        tab.put("rarrpl", new Character((char) 10565));
        tab.put("harrcir", new Character((char) 10568));
        tab.put("Uarrocir", new Character((char) 10569));
        tab.put("lurdshar", new Character((char) 10570));
        tab.put("ldrushar", new Character((char) 10571));


        // harpoons

        tab.put("LeftRightVector", new Character((char) 10574));


        tab.put("RightUpDownVector", new Character((char) 10575));


        tab.put("DownLeftRightVector", new Character((char) 10576));

        tab.put("LeftUpDownVector", new Character((char) 10577));




        tab.put("LeftVectorBar", new Character((char) 10578));

        tab.put("RightVectorBar", new Character((char) 10579));


        tab.put("RightUpVectorBar", new Character((char) 10580));

        tab.put("RightDownVectorBar", new Character((char) 10581));

        tab.put("DownLeftVectorBar", new Character((char) 10582));

        tab.put("DownRightVectorBar", new Character((char) 10583));

        tab.put("LeftUpVectorBar", new Character((char) 10584));

        tab.put("LeftDownVectorBar", new Character((char) 10585));


        tab.put("LeftTeeVector", new Character((char) 10586));
        tab.put("RightTeeVector", new Character((char) 10587));
        tab.put("RightUpTeeVector", new Character((char) 10588));

        tab.put("RightDownTeeVector", new Character((char) 10589));

        tab.put("DownLeftTeeVector", new Character((char) 10590));

        tab.put("DownRightTeeVector", new Character((char) 10591));

        tab.put("LeftUpTeeVector", new Character((char) 10592));

        tab.put("LeftDownTeeVector", new Character((char) 10593));

        tab.put("lHar", new Character((char) 10594));
        tab.put("uHar", new Character((char) 10595));
        tab.put("rHar", new Character((char) 10596));

        tab.put("dHar", new Character((char) 10597));

        tab.put("luruhar", new Character((char) 10598));
        tab.put("ldrdhar", new Character((char) 10599));
        tab.put("ruluhar", new Character((char) 10600));
        tab.put("rdldhar", new Character((char) 10601));
        tab.put("lharul", new Character((char) 10602));
        tab.put("llhard", new Character((char) 10603));
        tab.put("rharul", new Character((char) 10604));
        tab.put("lrhard", new Character((char) 10605));
        tab.put("udhar", new Character((char) 10606));
        // udhar and duhar are the tab keys for 10606 and 10607 with UpEquilibrium and
        // ReverseUpEquilibrium as aliases, whereas Equilibrium and ReverseEquilibrium, put
        // earlier, map to 8652 and 8651.
        tab2.put("UpEquilibrium", new Character((char) 10606));
        tab.put("duhar", new Character((char) 10607));
        tab2.put("ReverseUpEquilibrium", new Character((char) 10607));
        tab.put("RoundImplies", new Character((char) 10608));

        tab.put("erarr", new Character((char) 10609));
        tab.put("simrarr", new Character((char) 10610));
        tab.put("larrsim", new Character((char) 10611));
        tab.put("rarrsim", new Character((char) 10612));
        tab.put("rarrap", new Character((char) 10613));
        tab.put("ltlarr", new Character((char) 10614));

        tab.put("gtrarr", new Character((char) 10616));
        tab.put("subrarr", new Character((char) 10617));

        tab.put("suplarr", new Character((char) 10619));
        tab.put("lfisht", new Character((char) 10620));
        tab.put("rfisht", new Character((char) 10621));
        tab.put("ufisht", new Character((char) 10622));
        tab.put("dfisht", new Character((char) 10623));
        tab.put("lopar", new Character((char) 10629));
        tab.put("ropar", new Character((char) 10630));
        tab.put("lbrke", new Character((char) 10635));
        tab.put("rbrke", new Character((char) 10636));
        tab.put("lbrkslu", new Character((char) 10637));
        tab.put("rbrksld", new Character((char) 10638));
        tab.put("lbrksld", new Character((char) 10639));
        tab.put("rbrkslu", new Character((char) 10640));
        tab.put("langd", new Character((char) 10641));
        tab.put("rangd", new Character((char) 10642));
        tab.put("lparlt", new Character((char) 10643));
        tab.put("rpargt", new Character((char) 10644));
        tab.put("gtlPar", new Character((char) 10645));
        tab.put("ltrPar", new Character((char) 10646));
        tab.put("vzigzag", new Character((char) 10650));


        tab.put("vangrt", new Character((char) 10652));
        tab.put("angrtvbd", new Character((char) 10653));
        tab.put("ange", new Character((char) 10660));
        tab.put("range", new Character((char) 10661));
        tab.put("dwangle", new Character((char) 10662));
        tab.put("uwangle", new Character((char) 10663));
        tab.put("angmsdaa", new Character((char) 10664));
        tab.put("angmsdab", new Character((char) 10665));
        tab.put("angmsdac", new Character((char) 10666));
        tab.put("angmsdad", new Character((char) 10667));
        tab.put("angmsdae", new Character((char) 10668));
        tab.put("angmsdaf", new Character((char) 10669));
        tab.put("angmsdag", new Character((char) 10670));
        tab.put("angmsdah", new Character((char) 10671));
        tab.put("bemptyv", new Character((char) 10672));
        tab.put("demptyv", new Character((char) 10673));
        tab.put("cemptyv", new Character((char) 10674));
        tab.put("raemptyv", new Character((char) 10675));
        tab.put("laemptyv", new Character((char) 10676));
        tab.put("ohbar", new Character((char) 10677));
        tab.put("omid", new Character((char) 10678));
        tab.put("opar", new Character((char) 10679));
        tab.put("operp", new Character((char) 10681));
        tab.put("olcross", new Character((char) 10683));
        tab.put("odsold", new Character((char) 10684));
        tab.put("olcir", new Character((char) 10686));
        tab.put("ofcir", new Character((char) 10687));
        tab.put("olt", new Character((char) 10688));
        tab.put("ogt", new Character((char) 10689));
        tab.put("cirscir", new Character((char) 10690));
        tab.put("cirE", new Character((char) 10691));
        tab.put("solb", new Character((char) 10692));
        tab.put("bsolb", new Character((char) 10693));
        tab.put("boxbox", new Character((char) 10697));
        tab.put("trisb", new Character((char) 10701));
        tab.put("rtriltri", new Character((char) 10702));
        tab.put("LeftTriangleBar", new Character((char) 10703));
        tab.put("RightTriangleBar", new Character((char) 10704));
        tab.put("race", new Character((char) 10714));
        tab.put("iinfin", new Character((char) 10716));
        tab.put("infintie", new Character((char) 10717));
        tab.put("nvinfin", new Character((char) 10718));
        tab.put("eparsl", new Character((char) 10723));
        tab.put("smeparsl", new Character((char) 10724));
        tab.put("eqvparsl", new Character((char) 10725));
        tab.put("lozf", new Character((char) 10731));

        // blacklozenge is the tab2 alias of lozf, so getEntityName(10731) returns lozf.
        tab2.put("blacklozenge", new Character((char) 10731));

        tab.put("RuleDelayed", new Character((char) 10740));
        tab.put("dsol", new Character((char) 10742));


        tab.put("xuplus", new Character((char) 10756));
        tab2.put("biguplus", new Character((char) 10756));

        tab.put("xsqcup", new Character((char) 10758));
        tab2.put("bigsqcup", new Character((char) 10758));


        // qint is the tab key for 10764 with iiiint as its alias, following the pattern of iint
        // and iiint, which alias Int and tint.
        tab.put("qint", new Character((char) 10764));
        tab2.put("iiiint", new Character((char) 10764));

        tab.put("fpartint", new Character((char) 10765));
        tab.put("cirfnint", new Character((char) 10768));
        tab.put("awint", new Character((char) 10769));
        tab.put("rppolint", new Character((char) 10770));
        tab.put("scpolint", new Character((char) 10771));
        tab.put("npolint", new Character((char) 10772));
        tab.put("pointint", new Character((char) 10773));
        tab.put("quatint", new Character((char) 10774));
        tab.put("intlarhk", new Character((char) 10775));


        tab.put("pluscir", new Character((char) 10786));
        tab.put("plusacir", new Character((char) 10787));
        tab.put("simplus", new Character((char) 10788));
        tab.put("plusdu", new Character((char) 10789));
        tab.put("plussim", new Character((char) 10790));
        tab.put("plustwo", new Character((char) 10791));
        tab.put("mcomma", new Character((char) 10793));
        tab.put("minusdu", new Character((char) 10794));
        tab.put("loplus", new Character((char) 10797));
        tab.put("roplus", new Character((char) 10798));

        tab.put("timesd", new Character((char) 10800));
        tab.put("timesbar", new Character((char) 10801));


        tab.put("smashp", new Character((char) 10803));

        tab.put("lotimes", new Character((char) 10804));

        tab.put("rotimes", new Character((char) 10805));

        tab.put("otimesas", new Character((char) 10806));
        tab.put("Otimes", new Character((char) 10807));
        tab.put("odiv", new Character((char) 10808));
        tab.put("triplus", new Character((char) 10809));
        tab.put("triminus", new Character((char) 10810));
        tab.put("tritime", new Character((char) 10811));
        tab.put("iprod", new Character((char) 10812));
        tab2.put("intprod", new Character((char) 10812));

        tab.put("capdot", new Character((char) 10816));
        tab.put("ncup", new Character((char) 10818));
        tab.put("ncap", new Character((char) 10819));

        tab.put("capand", new Character((char) 10820));
        tab.put("cupor", new Character((char) 10821));
        tab.put("cupcap", new Character((char) 10822));
        tab.put("capcup", new Character((char) 10823));
        tab.put("cupbrcap", new Character((char) 10824));
        tab.put("capbrcup", new Character((char) 10825));
        tab.put("cupcup", new Character((char) 10826));
        tab.put("capcap", new Character((char) 10827));
        tab.put("ccups", new Character((char) 10828));
        tab.put("ccaps", new Character((char) 10829));
        tab.put("ccupssm", new Character((char) 10832));
        // And is also a tab2 key holding 8743, but tab is consulted first, so get("And") returns
        // 10835 from this entry, while the lower-case and, and wedge, keep 8743.
        tab.put("And", new Character((char) 10835));
        // Or gives 10836 from tab, while lower-case or gives 8744.
        tab.put("Or", new Character((char) 10836));
        tab.put("andand", new Character((char) 10837));
        tab.put("oror", new Character((char) 10838));
        tab.put("orslope", new Character((char) 10839));
        tab.put("andslope", new Character((char) 10840));
        tab.put("andv", new Character((char) 10842));
        tab.put("orv", new Character((char) 10843));
        tab.put("andd", new Character((char) 10844));
        tab.put("ord", new Character((char) 10845));
        tab.put("wedbar", new Character((char) 10847));
        tab.put("sdote", new Character((char) 10854));
        tab.put("simdot", new Character((char) 10858));
        tab.put("congdot", new Character((char) 10861));
        tab.put("apacir", new Character((char) 10863));
        tab.put("apE", new Character((char) 10864));
        tab.put("eplus", new Character((char) 10865));
        tab.put("pluse", new Character((char) 10866));
        tab.put("Esim", new Character((char) 10867));
        tab.put("Colone", new Character((char) 10868));

        // Equal gives 10869 while equals gives '=', so the two names differ by one letter and map
        // to unrelated chars.
        tab.put("Equal", new Character((char) 10869));

        tab.put("eDDot", new Character((char) 10871));
        tab2.put("ddotseq", new Character((char) 10871));
        tab.put("equivDD", new Character((char) 10872));
        tab.put("ltcir", new Character((char) 10873));
        tab.put("gtcir", new Character((char) 10874));
        tab.put("ltquest", new Character((char) 10875));
        tab.put("gtquest", new Character((char) 10876));
        tab.put("les", new Character((char) 10877));
        tab2.put("LessSlantEqual", new Character((char) 10877));
        tab2.put("leqslant", new Character((char) 10877));
        tab.put("ges", new Character((char) 10878));
        tab2.put("GreaterSlantEqual", new Character((char) 10878));
        tab2.put("geqslant", new Character((char) 10878));
        tab.put("lesdot", new Character((char) 10879));
        tab.put("gesdot", new Character((char) 10880));
        tab.put("lesdoto", new Character((char) 10881));
        tab.put("gesdoto", new Character((char) 10882));
        tab.put("lesdotor", new Character((char) 10883));
        tab.put("gesdotol", new Character((char) 10884));
        tab.put("lap", new Character((char) 10885));
        tab2.put("lessapprox", new Character((char) 10885));
        tab.put("gap", new Character((char) 10886));
        tab2.put("gtrapprox", new Character((char) 10886));
        tab.put("lnap", new Character((char) 10889));
        tab2.put("lnapprox", new Character((char) 10889));
        tab.put("gnap", new Character((char) 10890));
        tab2.put("gnapprox", new Character((char) 10890));
        tab.put("lEg", new Character((char) 10891));
        tab2.put("lesseqqgtr", new Character((char) 10891));
        tab.put("gEl", new Character((char) 10892));
        tab2.put("gtreqqless", new Character((char) 10892));
        tab.put("lsime", new Character((char) 10893));
        tab.put("gsime", new Character((char) 10894));
        tab.put("lsimg", new Character((char) 10895));
        tab.put("gsiml", new Character((char) 10896));
        tab.put("lgE", new Character((char) 10897));
        tab.put("glE", new Character((char) 10898));
        tab.put("lesges", new Character((char) 10899));
        tab.put("gesles", new Character((char) 10900));
        tab.put("els", new Character((char) 10901));
        tab2.put("eqslantless", new Character((char) 10901));
        tab.put("egs", new Character((char) 10902));
        tab2.put("eqslantgtr", new Character((char) 10902));
        tab.put("elsdot", new Character((char) 10903));
        tab.put("egsdot", new Character((char) 10904));
        tab.put("el", new Character((char) 10905));
        tab.put("eg", new Character((char) 10906));
        tab.put("siml", new Character((char) 10909));
        tab.put("simg", new Character((char) 10910));
        tab.put("simlE", new Character((char) 10911));
        tab.put("simgE", new Character((char) 10912));
        // These tab entries take precedence over the tab2 entries of the same names, so
        // get("LessLess") and get("GreaterGreater") return 10913 and 10914; ll and gg still give
        // 8810 and 8811.
        tab.put("LessLess", new Character((char) 10913));
        tab.put("GreaterGreater", new Character((char) 10914));
        tab.put("glj", new Character((char) 10916));
        tab.put("gla", new Character((char) 10917));
        tab.put("ltcc", new Character((char) 10918));
        tab.put("gtcc", new Character((char) 10919));
        tab.put("lescc", new Character((char) 10920));
        tab.put("gescc", new Character((char) 10921));
        tab.put("smt", new Character((char) 10922));
        tab.put("lat", new Character((char) 10923));
        tab.put("smte", new Character((char) 10924));
        tab.put("late", new Character((char) 10925));
        tab.put("bumpE", new Character((char) 10926));
        tab.put("prE", new Character((char) 10931));
        tab.put("scE", new Character((char) 10932));
        tab.put("prnE", new Character((char) 10933));
        tab2.put("precneqq", new Character((char) 10933));
        tab.put("scnE", new Character((char) 10934));
        tab2.put("succneqq", new Character((char) 10934));
        tab.put("prap", new Character((char) 10935));
        tab2.put("precapprox", new Character((char) 10935));
        tab.put("scap", new Character((char) 10936));
        tab2.put("succapprox", new Character((char) 10936));
        tab.put("prnap", new Character((char) 10937));
        tab2.put("precnapprox", new Character((char) 10937));
        tab.put("scnap", new Character((char) 10938));
        tab2.put("succnapprox", new Character((char) 10938));
        tab.put("Pr", new Character((char) 10939));
        tab.put("Sc", new Character((char) 10940));
        tab.put("subdot", new Character((char) 10941));
        tab.put("supdot", new Character((char) 10942));
        tab.put("subplus", new Character((char) 10943));
        tab.put("supplus", new Character((char) 10944));
        tab.put("submult", new Character((char) 10945));
        tab.put("supmult", new Character((char) 10946));
        tab.put("subedot", new Character((char) 10947));
        tab.put("supedot", new Character((char) 10948));
        tab.put("subE", new Character((char) 10949));
        tab2.put("subseteqq", new Character((char) 10949));
        tab.put("supE", new Character((char) 10950));
        tab2.put("supseteqq", new Character((char) 10950));
        tab.put("subsim", new Character((char) 10951));
        tab.put("supsim", new Character((char) 10952));
        // Since getEntityName scans tab, getEntityName(10955) returns subnE and
        // getEntityName(8842) returns subne.
        tab.put("subnE", new Character((char) 10955));
        tab2.put("subsetneqq", new Character((char) 10955));
        tab.put("supnE", new Character((char) 10956));
        tab2.put("supsetneqq", new Character((char) 10956));
        tab.put("csub", new Character((char) 10959));
        tab.put("csup", new Character((char) 10960));
        tab.put("csube", new Character((char) 10961));
        tab.put("csupe", new Character((char) 10962));
        tab.put("subsup", new Character((char) 10963));
        tab.put("supsub", new Character((char) 10964));
        tab.put("subsub", new Character((char) 10965));
        tab.put("supsup", new Character((char) 10966));
        tab.put("suphsub", new Character((char) 10967));
        tab.put("supdsub", new Character((char) 10968));
        tab.put("forkv", new Character((char) 10969));

        tab.put("topfork", new Character((char) 10970));
        tab.put("mlcp", new Character((char) 10971));
        tab.put("Dashv", new Character((char) 10980));
        tab2.put("DoubleLeftTee", new Character((char) 10980));
        tab.put("Vdashl", new Character((char) 10982));
        tab.put("Barv", new Character((char) 10983));
        tab.put("vBar", new Character((char) 10984));

        tab.put("vBarv", new Character((char) 10985));
        tab.put("Vbar", new Character((char) 10987));
        // This tab entry is why get("Not") returns 10988; getEntityName(10988) returns Not and
        // getEntityName(172) still returns not.
        tab.put("Not", new Character((char) 10988));
        tab.put("bNot", new Character((char) 10989));
        tab.put("rnmid", new Character((char) 10990));

        tab.put("cirmid", new Character((char) 10991));
        tab.put("midcir", new Character((char) 10992));
        tab.put("topcir", new Character((char) 10993));
        tab.put("nhpar", new Character((char) 10994));


        tab.put("parsim", new Character((char) 10995));

        tab.put("parsl", new Character((char) 11005));

        // DownBreve gives 785 and has no alias in either table.
        tab.put("DownBreve", new Character((char) 785));

        // tdot gives 8411 with TripleDot as its tab2 alias; DotDot below gives 8412 with no alias,
        // distinct from Dot (168) and dot (729).
        tab.put("tdot", new Character((char) 8411));
        tab2.put("TripleDot", new Character((char) 8411));

        tab.put("DotDot", new Character((char) 8412));

        // LeftDoubleBracket and RightDoubleBracket are tab2-only, so getEntityName(12314) and
        // getEntityName(12315) return null.
        tab2.put("LeftDoubleBracket", new Character((char) 12314));
        tab2.put("RightDoubleBracket", new Character((char) 12315));


        // Tab shares 61188 with ThickSpace, also a tab key, so get("Tab") returns 61188 and the
        // reverse lookup of 61188 depends on key enumeration order.
        tab.put("Tab", new Character((char) 61188));


        // amp stores '&' in tab, so getEntityName('&') returns amp, while get("&") yields the same
        // char through the single-character rule.
        tab.put("amp", new Character('&'));
    }
}
