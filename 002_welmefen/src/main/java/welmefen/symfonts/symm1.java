package welmefen.symfonts;

import welmefen.fonts.CharInfo;

/**
 * Metrics for font block -1, the chars that CharRender draws with graphics calls: stretched
 * fences and arrows, accents, the radical, the template boxes and the unknown-char box. No
 * images are taken from this font.
 */
public class symm1 extends SymFont
{
    public CharInfo getCharInfo(char c, int pointSize)
    {
        CharInfo ci;
        switch (c) {
            case '\u200b':
            case '\u2061':
            case '\u2062':
                // invisible operators take no room
                ci = new CharInfo();
                ci.p = pointSize;
                return ci;
            case '\uEFFA':
            case '\uEFFB':
            case '\uEFFC':
            case '\uFFFD':
                // an empty box as tall as a digit, reaching a little below the baseline
                ci = super.getCharInfo('0', pointSize);
                ci.descent = Math.max(1, pointSize / 8);
                ci.h = ci.ascent + ci.descent;
                return ci;
            case '\uE1C0':
                // CharRender draws the vector arrow's shaft on the baseline and its barb as high
                // as the ascent: the harpoon's own height, not its height above the baseline
                ci = super.getCharInfo(c, pointSize);
                ci.ascent = getInkHeight(c, pointSize);
                ci.descent = 0;
                ci.h = ci.ascent;
                return ci;
            case '\uFE38':
                // CharRender draws the under brace above the baseline, as the over brace
                return super.getCharInfo('\uFE37', pointSize);
            default:
                return super.getCharInfo(c, pointSize);
        }
    }
}
