package welmefen.fonts;

import java.util.Hashtable;

import welmefen.symfonts.SymFont;

/**
 * The metrics of one symbol font at one point size. The metrics of a char are measured by its
 * SymFont the first time they are asked for and kept here.
 */
public class ExtendedFontMetrics
{
    private SymFont font;
    private int pointSize;
    private Hashtable infoTable = new Hashtable();

    public ExtendedFontMetrics(SymFont font, int pointSize)
    {
        this.font = font;
        this.pointSize = pointSize;
    }

    /**
     * Returns a new CharInfo for the char of ec at this point size. It is a copy, because
     * ExtendedChar keeps the object it is given and its setters write into it.
     */
    public synchronized CharInfo getInfo(ExtendedChar ec)
    {
        Character key = new Character(ec.getChar());
        CharInfo ci = (CharInfo) infoTable.get(key);
        if (ci == null) {
            ci = font.getCharInfo(ec.getChar(), pointSize);
            ci.p = pointSize;
            infoTable.put(key, ci);
        }
        return ci.copy();
    }
}
