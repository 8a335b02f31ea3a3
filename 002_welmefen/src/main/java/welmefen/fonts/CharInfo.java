package welmefen.fonts;

/**
 * The class stores font information about each character in font.
 */
public class CharInfo
{
    /**
     * The advance width of the character.
     */
    public int aw;

    /**
     * The left side bearing of the character.
     */
    public int lsb;

    /**
     * The point size.
     */
    public int p;

    /**
     * The ascent of the character.
     */
    public int ascent;

    /**
     * The descent of the character.
     */
    public int descent;

    /**
     * The width of the character.
     */
    public int w;

    /**
     * The height of the character.
     */
    public int h;

    /**
     * The x position of the character.
     */
    public int x;

    /**
     * The y position of the character.
     */
    public int y;

    /**
     * Returns an independent copy of all nine fields, so later edits through one object leave the
     * other unchanged; this matters because ExtendedChar.setCharInfo keeps the instance it
     * receives and its setters write into it.
     */
    public CharInfo copy()
    {
        CharInfo ci = new CharInfo();
        ci.w = w;
        ci.aw = aw;
        ci.lsb = lsb;
        ci.h = h;
        ci.ascent = ascent;
        ci.descent = descent;
        ci.x = x;
        ci.y = y;
        ci.p = p;
        return ci;
    }

    public String toString()
    {
        // The ascent and descent are shortened to "a" and "d" in this output.
        String s = "CharInfo[" + "x=" + x + ", y=" + y + ", a=" + ascent + ", d=" + descent;
        s += ", h=" + h + ", w=" + w + ", aw=" + aw + ", lsb=" + lsb + ", p=" + p + "]";
        return s;
    }
 }
