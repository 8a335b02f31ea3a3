/*
 * Converts between colour text and java.awt.Color in both directions. The static block fills the
 * two name tables once, when the class loads. resolveColor turns "#rrggbb", "#rgb" or a name into
 * a Color by looking up the name tables. getKeyword goes the other way: findName scans the tables
 * by value, so a Color is named from the same data. No method here reads or writes attribTable.
 */
package welmefen.constants;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The colour names. ColorTable holds the 16 HTML colour keywords, AdditionalColorTable the other
 * CSS colour keywords, both as lower case name to "rrggbb". attribTable is a cache of resolved
 * attribute colours (name to Color) that boxes fill.
 */
public class ColorDictionary
{
  /**
   * Being a public static Hashtable, it is one shared map for the whole program, and each
   * Hashtable call is synchronized on the table.
   */
  public static Hashtable attribTable = new Hashtable();
  /**
   * Keys must be lower case, because resolveColor lowercases the name before the lookup. Values
   * must be six lower-case hex digits without "#", because getKeyword compares them by equals with
   * the lower-case output of Integer.toHexString.
   */
  public static Hashtable ColorTable = new Hashtable();
  public static Hashtable AdditionalColorTable = new Hashtable();

  static {
    // The order of the puts does not matter for resolveColor. getKeyword, though, follows the
    // Hashtable enumeration order, which is not the insertion order.
    ColorTable.put("aqua", "00ffff");
    ColorTable.put("black", "000000");
    ColorTable.put("blue", "0000ff");
    ColorTable.put("fuchsia", "ff00ff");
    ColorTable.put("gray", "808080");
    ColorTable.put("green", "008000");
    ColorTable.put("lime", "00ff00");
    ColorTable.put("maroon", "800000");
    ColorTable.put("navy", "000080");
    ColorTable.put("olive", "808000");
    ColorTable.put("purple", "800080");
    ColorTable.put("red", "ff0000");
    ColorTable.put("silver", "c0c0c0");
    ColorTable.put("teal", "008080");
    ColorTable.put("white", "ffffff");
    ColorTable.put("yellow", "ffff00");

    AdditionalColorTable.put("aliceblue", "f0f8ff");
    AdditionalColorTable.put("antiquewhite", "faebd7");
    AdditionalColorTable.put("aquamarine", "7fffd4");
    AdditionalColorTable.put("azure", "f0ffff");
    AdditionalColorTable.put("beige", "f5f5dc");
    AdditionalColorTable.put("bisque", "ffe4c4");
    AdditionalColorTable.put("blanchedalmond", "ffebcd");
    AdditionalColorTable.put("blueviolet", "8a2be2");
    AdditionalColorTable.put("brown", "a52a2a");
    AdditionalColorTable.put("burlywood", "deb887");
    AdditionalColorTable.put("cadetblue", "5f9ea0");
    AdditionalColorTable.put("chartreuse", "7fff00");
    AdditionalColorTable.put("chocolate", "d2691e");
    AdditionalColorTable.put("coral", "ff7f50");
    AdditionalColorTable.put("cornflowerblue", "6495ed");
    AdditionalColorTable.put("cornsilk", "fff8dc");
    AdditionalColorTable.put("crimson", "dc143c");
    // Same value as "aqua" in ColorTable. getKeyword searches ColorTable first, so a Color of
    // 00ffff is named "aqua", never "cyan".
    AdditionalColorTable.put("cyan", "00ffff");
    AdditionalColorTable.put("darkblue", "00008b");
    AdditionalColorTable.put("darkcyan", "008b8b");
    AdditionalColorTable.put("darkgoldenrod", "b8860b");
    AdditionalColorTable.put("darkgray", "a9a9a9");
    AdditionalColorTable.put("darkgreen", "006400");
    // Duplicates the value of "darkgray" in the same table. Which of the two getKeyword returns
    // depends on the Hashtable enumeration order; the same holds for the other gray/grey pairs
    // here.
    AdditionalColorTable.put("darkgrey", "a9a9a9");
    AdditionalColorTable.put("darkkhaki", "bdb76b");
    AdditionalColorTable.put("darkmagenta", "8b008b");
    AdditionalColorTable.put("darkolivegreen", "556b2f");
    AdditionalColorTable.put("darkorange", "ff8c00");
    AdditionalColorTable.put("darkorchid", "9932cc");
    AdditionalColorTable.put("darkred", "8b0000");
    AdditionalColorTable.put("darksalmon", "e9967a");
    AdditionalColorTable.put("darkseagreen", "8fbc8f");
    AdditionalColorTable.put("darkslateblue", "483d8b");
    AdditionalColorTable.put("darkslategray", "2f4f4f");
    AdditionalColorTable.put("darkslategrey", "2f4f4f");
    AdditionalColorTable.put("darkturquoise", "00ced1");
    AdditionalColorTable.put("darkviolet", "9400d3");
    AdditionalColorTable.put("deeppink", "ff1493");
    AdditionalColorTable.put("deepskyblue", "00bfff");
    AdditionalColorTable.put("dimgray", "696969");
    AdditionalColorTable.put("dimgrey", "696969");
    AdditionalColorTable.put("dodgerblue", "1e90ff");
    AdditionalColorTable.put("firebrick", "b22222");
    AdditionalColorTable.put("floralwhite", "fffaf0");
    AdditionalColorTable.put("forestgreen", "228b22");
    AdditionalColorTable.put("gainsboro", "dcdcdc");
    AdditionalColorTable.put("ghostwhite", "f8f8ff");
    AdditionalColorTable.put("gold", "ffd700");
    AdditionalColorTable.put("goldenrod", "daa520");
    AdditionalColorTable.put("greenyellow", "adff2f");
    // Same value as "gray" in ColorTable, so getKeyword gives "gray" for 808080.
    AdditionalColorTable.put("grey", "808080");
    AdditionalColorTable.put("honeydew", "f0fff0");
    AdditionalColorTable.put("hotpink", "ff69b4");
    AdditionalColorTable.put("indianred", "cd5c5c");
    AdditionalColorTable.put("indigo", "4b0082");
    AdditionalColorTable.put("ivory", "fffff0");
    AdditionalColorTable.put("khaki", "f0e68c");
    AdditionalColorTable.put("lavender", "e6e6fa");
    AdditionalColorTable.put("lavenderblush", "fff0f5");
    AdditionalColorTable.put("lawngreen", "7cfc00");
    AdditionalColorTable.put("lemonchiffon", "fffacd");
    AdditionalColorTable.put("lightblue", "add8e6");
    AdditionalColorTable.put("lightcoral", "f08080");
    AdditionalColorTable.put("lightcyan", "e0ffff");
    AdditionalColorTable.put("lightgoldenrodyellow", "fafad2");
    AdditionalColorTable.put("lightgray", "d3d3d3");
    AdditionalColorTable.put("lightgreen", "90ee90");
    AdditionalColorTable.put("lightgrey", "d3d3d3");
    AdditionalColorTable.put("lightpink", "ffb6c1");
    AdditionalColorTable.put("lightsalmon", "ffa07a");
    AdditionalColorTable.put("lightseagreen", "20b2aa");
    AdditionalColorTable.put("lightskyblue", "87cefa");
    AdditionalColorTable.put("lightslategray", "778899");
    AdditionalColorTable.put("lightslategrey", "778899");
    AdditionalColorTable.put("lightsteelblue", "b0c4de");
    AdditionalColorTable.put("lightyellow", "ffffe0");
    AdditionalColorTable.put("limegreen", "32cd32");
    AdditionalColorTable.put("linen", "faf0e6");
    AdditionalColorTable.put("magenta", "ff00ff");
    AdditionalColorTable.put("mediumaquamarine", "66cdaa");
    AdditionalColorTable.put("mediumblue", "0000cd");
    AdditionalColorTable.put("mediumorchid", "ba55d3");
    AdditionalColorTable.put("mediumpurple", "9370db");
    AdditionalColorTable.put("mediumseagreen", "3cb371");
    AdditionalColorTable.put("mediumslateblue", "7b68ee");
    AdditionalColorTable.put("mediumspringgreen", "00fa9a");
    AdditionalColorTable.put("mediumturquoise", "48d1cc");
    AdditionalColorTable.put("mediumvioletred", "c71585");
    AdditionalColorTable.put("midnightblue", "191970");
    AdditionalColorTable.put("mintcream", "f5fffa");
    AdditionalColorTable.put("mistyrose", "ffe4e1");
    AdditionalColorTable.put("moccasin", "ffe4b5");
    AdditionalColorTable.put("navajowhite", "ffdead");
    AdditionalColorTable.put("oldlace", "fdf5e6");
    AdditionalColorTable.put("olivedrab", "6b8e23");
    AdditionalColorTable.put("orange", "ffa500");
    AdditionalColorTable.put("orangered", "ff4500");
    AdditionalColorTable.put("orchid", "da70d6");
    AdditionalColorTable.put("palegoldenrod", "eee8aa");
    AdditionalColorTable.put("palegreen", "98fb98");
    AdditionalColorTable.put("paleturquoise", "afeeee");
    AdditionalColorTable.put("palevioletred", "db7093");
    AdditionalColorTable.put("papayawhip", "ffefd5");
    AdditionalColorTable.put("peachpuff", "ffdab9");
    AdditionalColorTable.put("peru", "cd853f");
    AdditionalColorTable.put("pink", "ffc0cb");
    AdditionalColorTable.put("plum", "dda0dd");
    AdditionalColorTable.put("powderblue", "b0e0e6");
    AdditionalColorTable.put("rosybrown", "bc8f8f");
    AdditionalColorTable.put("royalblue", "4169e1");
    AdditionalColorTable.put("saddlebrown", "8b4513");
    AdditionalColorTable.put("salmon", "fa8072");
    AdditionalColorTable.put("sandybrown", "f4a460");
    AdditionalColorTable.put("seagreen", "2e8b57");
    AdditionalColorTable.put("seashell", "fff5ee");
    AdditionalColorTable.put("sienna", "a0522d");
    AdditionalColorTable.put("skyblue", "87ceeb");
    AdditionalColorTable.put("slateblue", "6a5acd");
    AdditionalColorTable.put("slategray", "708090");
    AdditionalColorTable.put("slategrey", "708090");
    AdditionalColorTable.put("snow", "fffafa");
    AdditionalColorTable.put("springgreen", "00ff7f");
    AdditionalColorTable.put("steelblue", "4682b4");
    AdditionalColorTable.put("tan", "d2b48c");
    AdditionalColorTable.put("thistle", "d8bfd8");
    AdditionalColorTable.put("tomato", "ff6347");
    AdditionalColorTable.put("turquoise", "40e0d0");
    AdditionalColorTable.put("violet", "ee82ee");
    AdditionalColorTable.put("wheat", "f5deb3");
    AdditionalColorTable.put("whitesmoke", "f5f5f5");
    AdditionalColorTable.put("yellowgreen", "9acd32");
  }

  /**
   * Resolves "#rrggbb", "#rgb" or a colour name (in any case) to a Color. Returns null for null,
   * for an unknown name and for malformed hex digits.
   */
  public static Color resolveColor(String name)
  {
    // A null name gives null rather than an exception, so callers can pass an absent attribute
    // straight in.
    if (name == null)
      return null;
    String hex = null;
    // The length and the '#' are checked first; a string like "#12" matches neither hex case and
    // falls through to the name lookup, where it finds nothing and yields null.
    if (name.length() == 7 && name.startsWith("#")) {
      hex = name.substring(1);
    }
    else if (name.length() == 4 && name.startsWith("#")) {
      // "#1af" stands for "11aaff"
      hex = "" + name.charAt(1) + name.charAt(1) + name.charAt(2) + name.charAt(2)
        + name.charAt(3) + name.charAt(3);
    }
    else {
      // Lowercasing lets "Red", "RED" and "red" all resolve. For example, "Navy" becomes "navy",
      // which maps to "000080" and gives Color(0, 0, 128).
      String key = name.toLowerCase();
      hex = (String) ColorTable.get(key);
      // A name missing from the HTML table is tried in the CSS table. If both miss, null is
      // returned without reaching the parse.
      if (hex == null)
        hex = (String) AdditionalColorTable.get(key);
      if (hex == null)
        return null;
    }
    // All three branches meet here with six characters of supposed hex. For example, "#1af" was
    // widened to "11aaff", which parses to 0x11aaff = Color(17, 170, 255).
    try {
      // Color(int) takes the low 24 bits as red, green and blue, with the alpha always opaque.
      return new Color(Integer.parseInt(hex, 16));
    }
    catch (NumberFormatException e) {
      // Non-hex characters, as in "#zzzzzz", make parseInt throw; they end here as null, like an
      // unknown name.
      return null;
    }
  }

  /**
   * The name of a colour when one of the tables has its RGB value (the HTML names first),
   * otherwise its "#rrggbb" form.
   */
  public static String getKeyword(Color c)
  {
    // c must not be null, since getRGB is called on it. The mask drops the alpha byte, so a
    // translucent colour gets the same name as its opaque form. For example, Color(0, 0, 255)
    // gives 0xff0000ff & 0xffffff = 0xff, so the string is "ff".
    String hex = Integer.toHexString(c.getRGB() & 0xffffff);
    // toHexString drops leading zeros, so the string is padded to six digits to match the table
    // values: "ff" becomes "0000ff", which findName maps to "blue".
    while (hex.length() < 6)
      hex = "0" + hex;
    // The HTML names win over the CSS names for equal values, such as "fuchsia" over "magenta".
    String name = findName(ColorTable, hex);
    if (name == null)
      name = findName(AdditionalColorTable, hex);
    // A colour in neither table, such as (10, 11, 12), comes back as "#0a0b0c", which resolveColor
    // accepts again.
    if (name == null)
      name = "#" + hex;
    return name;
  }

  /**
   * A linear scan over all keys, since the tables map name to value and have no reverse index. It
   * returns the first key whose value equals hex, or null.
   */
  private static String findName(Hashtable table, String hex)
  {
    for (Enumeration e = table.keys(); e.hasMoreElements(); ) {
      String name = (String) e.nextElement();
      // The comparison is with hex.equals, so a table value of different case or length never
      // matches.
      if (hex.equals(table.get(name)))
        return name;
    }
    return null;
  }
}
