package welmefen.constants;

import welmefen.fonts.ExtendedChar;

/**
 * Decides the font block of a character. Block 0 is the system font; block -1 is drawn by
 * CharRender with graphics commands (the template boxes, the unknown character, the stretchy
 * pieces and braces). The Greek letters and the other private-use characters (script, fraktur
 * and double-struck letters, large operators, spaces) go to the symbol font block PRIVATE_BLOCK,
 * which FontBroker loads as welmefen.symfonts.sym1; its metrics keep their descenders. Blocks 100 to 103 classify a character for the font mapping
 * file.
 */
public class FontMapper
{
  /** The symbol font block of the private-use characters. */
  private static final int PRIVATE_BLOCK = 1;

  /** Whether the differential d (U+2146, U+2145) is drawn double-struck. */
  private static boolean ddDoubleStruck;

  /**
   * A new ExtendedChar for c in its font block; callers change the result. Unless the
   * differential d is set double-struck, U+2146 and U+2145 give a plain 'd' and 'D'.
   */
  public static ExtendedChar get(char c)
  {
    if (!ddDoubleStruck) {
      if (c == '\u2146')
        c = 'd';
      else if (c == '\u2145')
        c = 'D';
    }
    return new ExtendedChar(c, getFontBlock(c));
  }

  /**
   * The font block a character is drawn from: -1 for the characters CharRender draws, the
   * private block for Greek, the other private-use characters and the under bar (a system font
   * draws the combining low line left of its zero-width box), else 0.
   */
  public static int getFontBlock(char c)
  {
    if ((c >= '\ue190' && c <= '\ue195') || c == '\ue1c0' || c == '\ue504' || c == '\ue505'
        || (c >= '\ueffa' && c <= '\ueffc') || c == '\ufe37' || c == '\ufe38' || c == '\ufffd')
      return -1;
    if ((c >= '\ue000' && c <= '\uf8ff') || (c >= '\u0391' && c <= '\u03f5') || c == '\u0332')
      return PRIVATE_BLOCK;
    return 0;
  }

  /**
   * With fallback, the font mapping class of c: 100 Latin letters and digits, 103 Greek, 101
   * symbols, 102 everything else. Without fallback, the same as getFontBlock(c).
   */
  public static int getFontBlock(char c, boolean fallback)
  {
    if (!fallback)
      return getFontBlock(c);
    if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
        || (c >= '\u00c0' && c <= '\u024f' && c != '\u00d7' && c != '\u00f7'))
      return 100;
    if (c >= '\u0370' && c <= '\u03ff')
      return 103;
    if (c < '\u00c0' || (c >= '\u2000' && c <= '\u2bff') || c == '\u00d7' || c == '\u00f7')
      return 101;
    return 102;
  }

  public static void setDifferentialDDoubleStruck(boolean b)
  {
    ddDoubleStruck = b;
  }

  public static boolean getDifferentialDDoubleStruck()
  {
    return ddDoubleStruck;
  }
}
