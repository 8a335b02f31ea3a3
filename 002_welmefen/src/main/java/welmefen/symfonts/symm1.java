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
            default:
                return super.getCharInfo(c, pointSize);
        }
    }
}
