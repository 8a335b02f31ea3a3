package welmefen.constants;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The operator dictionary. The infix entry of an operator is kept under the operator text, the
 * prefix entry under "_pre_" + text and the postfix entry under "_post_" + text. The data follow
 * the W3C MathML operator dictionary: the priority is the precedence, lspace and rspace are
 * converted from 1/18 em to tenths of the M width. Fences have one entry only, so that the
 * normalizer can mark them; "|" and the double bar open and close alike. Function names are
 * prefix entries. The signs bind a little tighter as prefix than as infix operators (the normalizer
 * groups only distinct precedences, so -a+b needs them apart) and looser than the prefix function
 * names and large operators.
 */
public class OperatorDictionary
{
  private static final String PRE = "_pre_";
  private static final String POST = "_post_";

  private static Hashtable table = new Hashtable();

  /**
   * One entry a line: operator, form, priority, lspace and rspace in 1/18 em, then the flags:
   * S stretchy, Y symmetric, A accent, G largeop, M movablelimits, N binary operator, and
   * Ln / Rn / Bn a left / right / two-sided fence of fence type n (1 parenthesis, 2 bracket).
   */
  private static final String[] DATA = {
    "( prefix 1 0 0 S Y L1",
    ") postfix 1 0 0 S Y R1",
    "[ prefix 1 0 0 S Y L2",
    "] postfix 1 0 0 S Y R2",
    "{ prefix 1 0 0 S Y L3",
    "} postfix 1 0 0 S Y R3",
    "\u2329 prefix 1 0 0 S Y L4",
    "\u232a postfix 1 0 0 S Y R4",
    "\u27e8 prefix 1 0 0 S Y L4",
    "\u27e9 postfix 1 0 0 S Y R4",
    "| infix 1 0 0 S Y B5",
    "\u2016 infix 1 0 0 S Y B6",
    "\u2308 prefix 1 0 0 S Y L7",
    "\u2309 postfix 1 0 0 S Y R7",
    "\u230a prefix 1 0 0 S Y L8",
    "\u230b postfix 1 0 0 S Y R8",
    ", infix 40 0 3",
    "; infix 30 0 3",
    "\u2063 infix 40 0 0",
    ": infix 100 1 2",
    "\u2026 infix 150 0 0",
    "\u22ee infix 150 5 5",
    "\u22ef infix 150 0 0",
    "\u22f0 infix 150 5 5",
    "\u22f1 infix 150 5 5",
    "\u2228 infix 190 4 4 N",
    "\u2227 infix 200 4 4 N",
    "\u22bb infix 200 4 4 N",
    "\u2200 prefix 230 2 1",
    "\u2203 prefix 230 2 1",
    "\u2204 prefix 230 2 1",
    "\u00ac prefix 280 2 1",
    "\u2234 prefix 200 3 3",
    "\u2235 prefix 200 3 3",
    "= infix 260 5 5",
    "< infix 260 5 5",
    "> infix 260 5 5",
    ":= infix 260 5 5",
    "!= infix 260 5 5",
    "== infix 260 5 5",
    "<= infix 260 5 5",
    ">= infix 260 5 5",
    "\u2254 infix 260 5 5",
    "\u2260 infix 260 5 5",
    "\u2264 infix 260 5 5",
    "\u2265 infix 260 5 5",
    "\u2266 infix 260 5 5",
    "\u2267 infix 260 5 5",
    "\u2a7d infix 260 5 5",
    "\u2a7e infix 260 5 5",
    "\u2a87 infix 260 5 5",
    "\u2a88 infix 260 5 5",
    "\u226e infix 260 5 5",
    "\u226f infix 260 5 5",
    "\u2270 infix 260 5 5",
    "\u2271 infix 260 5 5",
    "\u2261 infix 260 5 5",
    "\u2262 infix 260 5 5",
    "\u2248 infix 260 5 5",
    "\u2249 infix 260 5 5",
    "\u223c infix 260 5 5",
    "\u2241 infix 260 5 5",
    "\u2243 infix 260 5 5",
    "\u2244 infix 260 5 5",
    "\u2245 infix 260 5 5",
    "\u2247 infix 260 5 5",
    "\u2250 infix 260 5 5",
    "\u2252 infix 260 5 5",
    "\u225c infix 260 5 5",
    "\u221d infix 260 5 5",
    "\u2208 infix 260 5 5",
    "\u2209 infix 260 5 5",
    "\u220b infix 260 5 5",
    "\u220c infix 260 5 5",
    "\u2282 infix 260 5 5",
    "\u2283 infix 260 5 5",
    "\u2284 infix 260 5 5",
    "\u2285 infix 260 5 5",
    "\u2286 infix 260 5 5",
    "\u2287 infix 260 5 5",
    "\u2288 infix 260 5 5",
    "\u2289 infix 260 5 5",
    "\u226a infix 260 5 5",
    "\u226b infix 260 5 5",
    "\u227a infix 260 5 5",
    "\u227b infix 260 5 5",
    "\u227c infix 260 5 5",
    "\u227d infix 260 5 5",
    "\u2aaf infix 260 5 5",
    "\u2ab0 infix 260 5 5",
    "\u2223 infix 260 5 5",
    "\u2224 infix 260 5 5",
    "\u2225 infix 260 5 5",
    "\u2226 infix 260 5 5",
    "\u22a5 infix 260 5 5",
    "\u22a2 infix 260 5 5",
    "\u22a3 infix 260 5 5",
    "\u22a8 infix 260 5 5",
    "\u2190 infix 270 5 5 S",
    "\u2191 infix 270 5 5 S",
    "\u2192 infix 270 5 5 S",
    "\u2193 infix 270 5 5 S",
    "\u2194 infix 270 5 5 S",
    "\u2195 infix 270 5 5 S",
    "\u2196 infix 270 5 5",
    "\u2197 infix 270 5 5",
    "\u2198 infix 270 5 5",
    "\u2199 infix 270 5 5",
    "\u21a6 infix 270 5 5 S",
    "\u21bc infix 270 5 5 S",
    "\u21bd infix 270 5 5 S",
    "\u21c0 infix 270 5 5 S",
    "\u21c1 infix 270 5 5 S",
    "\u21cb infix 270 5 5 S",
    "\u21cc infix 270 5 5 S",
    "\u21d0 infix 270 5 5 S",
    "\u21d1 infix 270 5 5 S",
    "\u21d2 infix 270 5 5 S",
    "\u21d3 infix 270 5 5 S",
    "\u21d4 infix 270 5 5 S",
    "\u21d5 infix 270 5 5 S",
    "\u27f5 infix 270 5 5 S",
    "\u27f6 infix 270 5 5 S",
    "\u27f7 infix 270 5 5 S",
    "\u27f8 infix 270 5 5 S",
    "\u27f9 infix 270 5 5 S",
    "\u27fa infix 270 5 5 S",
    "\u27fc infix 270 5 5 S",
    "\ue190 infix 270 5 5 S",
    "\ue191 infix 270 5 5 S",
    "\ue192 infix 270 5 5 S",
    "\ue193 infix 270 5 5 S",
    "\ue194 infix 270 5 5 S",
    "\ue195 infix 270 5 5 S",
    "+ infix 275 4 4 N",
    "+ prefix 276 0 1",
    "- infix 275 4 4 N",
    "- prefix 276 0 1",
    "\u2212 infix 275 4 4 N",
    "\u2212 prefix 276 0 1",
    "\u00b1 infix 275 4 4 N",
    "\u00b1 prefix 276 0 1",
    "\u2213 infix 275 4 4 N",
    "\u2213 prefix 276 0 1",
    "\u2295 infix 300 4 4 N",
    "\u2296 infix 300 4 4 N",
    "\u2229 infix 350 4 4 N",
    "\u222a infix 350 4 4 N",
    "\u228e infix 350 4 4 N",
    "\u2293 infix 350 4 4 N",
    "\u2294 infix 350 4 4 N",
    "* infix 390 3 3 N",
    "\u00d7 infix 390 4 4 N",
    "\u00b7 infix 390 4 4 N",
    "\u22c5 infix 390 4 4 N",
    "\u2062 infix 390 0 0",
    "\u2297 infix 410 4 4 N",
    "\u2298 infix 410 4 4 N",
    "% infix 640 3 3",
    "mod infix 640 3 3",
    "% postfix 810 0 0",
    "\u2216 infix 650 4 4 N",
    "\ue216 infix 650 4 4 N",
    "\\ infix 650 0 0",
    "/ infix 660 1 1 N",
    "\u00f7 infix 660 4 4 N",
    "\u2044 infix 660 1 1",
    "\u2215 infix 660 4 4 N",
    "\u2218 infix 710 4 4 N",
    "\u2220 prefix 670 0 0",
    "\u2221 prefix 670 0 0",
    "\u2222 prefix 670 0 0",
    "\u2299 infix 710 4 4 N",
    "\u2202 prefix 740 2 1",
    "\u2207 prefix 740 2 1",
    "\u2146 prefix 740 2 0",
    "\u2145 prefix 845 2 1",
    "^ infix 780 1 1",
    "' postfix 800 0 2",
    "\u2032 postfix 800 0 2",
    "\u2033 postfix 800 0 2",
    "\u2034 postfix 800 0 2",
    "\u2057 postfix 800 0 2",
    "! postfix 810 1 0",
    "!! postfix 810 1 0",
    "\u221a prefix 845 1 1 S",
    "\u221b prefix 845 1 1",
    "\u221c prefix 845 1 1",
    "\u2061 infix 850 0 0",
    "\u2064 infix 880 0 0",
    "\u200b infix 880 0 0",
    "++ postfix 880 0 0",
    "-- postfix 880 0 0",
    ".. postfix 100 0 0",
    "... postfix 100 0 0",
    "_ infix 900 1 1 S",
    "^ postfix 880 0 0 A S",
    "~ postfix 880 0 0 A S",
    "\u00af postfix 880 0 0 A S",
    "\u02dc postfix 880 0 0 A S",
    "\u02c6 postfix 880 0 0 A S",
    "\u02c7 postfix 880 0 0 A S",
    "\u02d8 postfix 880 0 0 A",
    "\u02d9 postfix 880 0 0 A",
    "\u02da postfix 880 0 0 A",
    "\u00a8 postfix 880 0 0 A",
    "\u00b4 postfix 880 0 0 A",
    "` postfix 880 0 0 A",
    "\u203e postfix 880 0 0 A S",
    "\u0332 postfix 880 0 0 A S",
    "\u23b4 postfix 880 0 0 A S",
    "\u23b5 postfix 880 0 0 A S",
    "\u23de postfix 880 0 0 A S",
    "\u23df postfix 880 0 0 A S",
    "\ufe37 postfix 880 0 0 A S",
    "\ufe38 postfix 880 0 0 A S",
    "\ue1c0 postfix 880 0 0 A S",
    "\u2211 prefix 290 1 2 G M Y",
    "\ue211 prefix 290 1 2 G M Y",
    "\u220f prefix 350 1 2 G M Y",
    "\ue20f prefix 350 1 2 G M Y",
    "\u2210 prefix 350 1 2 G M Y",
    "\ue210 prefix 350 1 2 G M Y",
    "\u22c0 prefix 300 1 2 G M Y",
    "\u22c1 prefix 300 1 2 G M Y",
    "\u22c2 prefix 350 1 2 G M Y",
    "\u22c3 prefix 350 1 2 G M Y",
    "\u2a00 prefix 350 1 2 G M Y",
    "\u2a01 prefix 300 1 2 G M Y",
    "\u2a02 prefix 350 1 2 G M Y",
    "\u2a04 prefix 350 1 2 G M Y",
    "\u2a06 prefix 350 1 2 G M Y",
    "\u222b prefix 310 0 1 G Y",
    "\u222c prefix 310 0 1 G Y",
    "\u222d prefix 310 0 1 G Y",
    "\u222e prefix 310 0 1 G Y",
    "\u222f prefix 310 0 1 G Y",
    "\u2230 prefix 310 0 1 G Y",
    "\u2231 prefix 310 0 1 G Y",
    "\u2232 prefix 310 0 1 G Y",
    "\u2233 prefix 310 0 1 G Y",
    "\u2a0c prefix 310 0 1 G Y",
    "\ue22b prefix 310 0 1 G Y",
    "\ue22c prefix 310 0 1 G Y",
    "\ue22d prefix 310 0 1 G Y",
    "\ue22e prefix 310 0 1 G Y",
    "lim prefix 290 0 3 M",
    "max prefix 290 0 3 M",
    "min prefix 290 0 3 M",
    "sup prefix 290 0 3 M",
    "inf prefix 290 0 3 M",
    "liminf prefix 290 0 3 M",
    "limsup prefix 290 0 3 M",
    "det prefix 290 0 3 M",
    "gcd prefix 290 0 3 M",
    "lcm prefix 290 0 3",
    "Pr prefix 290 0 3 M",
    "sin prefix 290 0 3",
    "cos prefix 290 0 3",
    "tan prefix 290 0 3",
    "cot prefix 290 0 3",
    "sec prefix 290 0 3",
    "csc prefix 290 0 3",
    "sinh prefix 290 0 3",
    "cosh prefix 290 0 3",
    "tanh prefix 290 0 3",
    "coth prefix 290 0 3",
    "sech prefix 290 0 3",
    "csch prefix 290 0 3",
    "arcsin prefix 290 0 3",
    "arccos prefix 290 0 3",
    "arctan prefix 290 0 3",
    "arccot prefix 290 0 3",
    "arcsec prefix 290 0 3",
    "arccsc prefix 290 0 3",
    "log prefix 290 0 3",
    "ln prefix 290 0 3",
    "lg prefix 290 0 3",
    "exp prefix 290 0 3",
    "arg prefix 290 0 3",
    "deg prefix 290 0 3",
    "dim prefix 290 0 3",
    "hom prefix 290 0 3",
    "ker prefix 290 0 3",
    "sdev prefix 290 0 3",
    "median prefix 290 0 3",
    "mode prefix 290 0 3",
    "div prefix 290 0 3",
    "grad prefix 290 0 3",
    "curl prefix 290 0 3",
    "Re prefix 290 0 3",
    "Im prefix 290 0 3",
    "arcsinh prefix 290 0 3",
    "arccosh prefix 290 0 3",
    "arctanh prefix 290 0 3",
    "arcsech prefix 290 0 3",
    "arccsch prefix 290 0 3",
    "arccoth prefix 290 0 3"
  };

  static {
    for (int i = 0; i < DATA.length; i++) {
      StringTokenizer st = new StringTokenizer(DATA[i], " ");
      String op = st.nextToken();
      String form = st.nextToken();
      int precedence = Integer.parseInt(st.nextToken());
      int lspace = Math.round(Integer.parseInt(st.nextToken()) * 10 / 18.0f);
      int rspace = Math.round(Integer.parseInt(st.nextToken()) * 10 / 18.0f);
      int flags = 0;
      int fencetype = 0;
      while (st.hasMoreTokens()) {
        String f = st.nextToken();
        switch (f.charAt(0)) {
          case 'S': flags |= OperatorProperty.STRETCHY; break;
          case 'Y': flags |= OperatorProperty.SYMMETRIC; break;
          case 'A': flags |= OperatorProperty.ACCENT; break;
          case 'G': flags |= OperatorProperty.LARGEOP; break;
          case 'M': flags |= OperatorProperty.MOVABLELIMITS; break;
          case 'N': flags |= OperatorProperty.BINARYOP; break;
          case 'L': flags |= OperatorProperty.LFENCE; break;
          case 'R': flags |= OperatorProperty.RFENCE; break;
          case 'B': flags |= OperatorProperty.LFENCE | OperatorProperty.RFENCE; break;
        }
        if (f.length() > 1)
          fencetype = Integer.parseInt(f.substring(1));
      }
      OperatorProperty p = new OperatorProperty(flags, lspace, rspace, precedence);
      p.fencetype = fencetype;
      if (form.equals("prefix"))
        op = PRE + op;
      else if (form.equals("postfix"))
        op = POST + op;
      table.put(op, p);
    }
  }

  /**
   * A copy of the entry for key ("op", "_pre_op" or "_post_op"). When the operator lacks that
   * form, the infix, then the postfix, then the prefix entry is used, and for an unknown
   * operator a default entry. Never null.
   */
  public static OperatorProperty lookUp(String key)
  {
    OperatorProperty p = (OperatorProperty) table.get(key);
    if (p == null) {
      String op = stripForm(key);
      p = (OperatorProperty) table.get(op);
      if (p == null)
        p = (OperatorProperty) table.get(POST + op);
      if (p == null)
        p = (OperatorProperty) table.get(PRE + op);
      if (p == null)
        return new OperatorProperty(0, 3, 3, 1);
    }
    return p.copy();
  }

  /**
   * A copy of the entry stored under exactly this key, or null.
   */
  public static OperatorProperty simpleLookUp(String key)
  {
    OperatorProperty p = (OperatorProperty) table.get(key);
    if (p == null)
      return null;
    return p.copy();
  }

  /**
   * The infix entry of a one-character operator, or null.
   */
  public static OperatorProperty simpleLookUp(char c)
  {
    return simpleLookUp(String.valueOf(c));
  }

  /**
   * The forms of op, or null when it has none. With one form, form and op tell which and its
   * entry; with more, op is the first of infix, prefix, postfix.
   */
  public static OperatorFormInfo formLookUp(String op)
  {
    OperatorProperty in = (OperatorProperty) table.get(op);
    OperatorProperty pre = (OperatorProperty) table.get(PRE + op);
    OperatorProperty post = (OperatorProperty) table.get(POST + op);
    int n = 0;
    int form = 0;
    OperatorProperty first = null;
    if (post != null) {
      n++;
      form = 3;
      first = post;
    }
    if (pre != null) {
      n++;
      form = 2;
      first = pre;
    }
    if (in != null) {
      n++;
      form = 1;
      first = in;
    }
    if (n == 0)
      return null;
    OperatorFormInfo info = new OperatorFormInfo(n, first.copy());
    info.form = form;
    return info;
  }

  /** Whether op has more than one form. */
  public static boolean isMultiForm(String op)
  {
    return countForms(op) > 1;
  }

  /** Whether op is in the dictionary in any form. */
  public static boolean isOperator(String s)
  {
    return countForms(s) > 0;
  }

  private static int countForms(String op)
  {
    int n = 0;
    if (table.containsKey(op))
      n++;
    if (table.containsKey(PRE + op))
      n++;
    if (table.containsKey(POST + op))
      n++;
    return n;
  }

  private static String stripForm(String key)
  {
    if (key.startsWith(PRE))
      return key.substring(PRE.length());
    if (key.startsWith(POST))
      return key.substring(POST.length());
    return key;
  }
}
