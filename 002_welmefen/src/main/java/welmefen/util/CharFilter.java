package welmefen.util;

/**
 * Cleans text that comes in from the user or the clipboard.
 */
public class CharFilter
{
  /**
   * MathML text before it is parsed or inserted: drops the NUL characters and byte order marks
   * that clipboard text may carry. Null stays null.
   */
  public static String filterIn(String s)
  {
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '\u0000' && c != '\ufeff')
        sb.append(c);
    }
    return sb.toString();
  }

  /**
   * What the user typed for a character, as a name for EntityNames.get: "&alpha;", " alpha " and
   * "alpha" give "alpha"; "#x2192", "&#x2192;" give "#x2192"; a single character stays.
   */
  public static String filterEntityIn(String s)
  {
    String t = s.trim();
    if (t.length() > 1 && t.startsWith("&"))
      t = t.substring(1);
    if (t.length() > 1 && t.endsWith(";"))
      t = t.substring(0, t.length() - 1);
    return t;
  }
}
