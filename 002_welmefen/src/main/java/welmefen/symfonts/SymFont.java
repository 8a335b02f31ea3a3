package welmefen.symfonts;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import welmefen.fonts.CharInfo;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.ExtendedFontMetrics;

/**
 * Base of the symbol fonts that FontBroker loads by class name: sym<block> for font block
 * numbers above 0, symm1 for block -1. No glyph data ships with the product, so the metrics and
 * the glyph images are taken from the installed serif font. Private-use codes are drawn with the
 * Unicode char they stand for, and the display-size large operators are drawn larger and centred
 * where the text-size operator is.
 */
public abstract class SymFont
{
    private static final String FAMILY = "Serif";
    private static final double LARGE_SCALE = 1.4;
    // the text integral is short beside the other operators: its display form grows more
    private static final double INTEGRAL_SCALE = 2.0;
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    // glyph images already drawn, by char and point size
    private Hashtable imageTable = new Hashtable();

    public ExtendedFontMetrics getFontMetric(int pointSize)
    {
        return new ExtendedFontMetrics(this, pointSize);
    }

    /**
     * Returns the metrics of c at the point size: a box from the top of the glyph to its bottom,
     * taking in the baseline, as wide as the glyph's advance and ink together.
     */
    public CharInfo getCharInfo(char c, int pointSize)
    {
        GlyphVector gv = getGlyphVector(c, pointSize);
        Rectangle2D vb = gv.getVisualBounds();
        int shift = getShift(c, pointSize);
        double advance = gv.getGlyphMetrics(0).getAdvance();

        CharInfo ci = new CharInfo();
        ci.w = (int) Math.ceil(Math.max(advance, vb.getMaxX())) - getLeft(vb);
        ci.aw = ci.w;
        ci.ascent = Math.max(0, (int) Math.ceil(-(vb.getY() + shift)));
        ci.descent = Math.max(0, (int) Math.ceil(vb.getMaxY() + shift));
        ci.h = ci.ascent + ci.descent;
        ci.p = pointSize;
        return ci;
    }

    /**
     * Returns the glyph of ec drawn black on white in its metrics box, the baseline at row ascent.
     */
    public synchronized Image getCharImage(ExtendedChar ec)
    {
        char c = ec.getChar();
        int p = ec.getFont().getSize();
        String key = (int) c + "-" + p;
        Image image = (Image) imageTable.get(key);
        if (image != null)
            return image;

        CharInfo ci = getCharInfo(c, p);
        GlyphVector gv = getGlyphVector(c, p);
        BufferedImage bi = new BufferedImage(Math.max(1, ci.w), Math.max(1, ci.h),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        g.setColor(Color.black);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.drawGlyphVector(gv, -getLeft(gv.getVisualBounds()), ci.ascent + getShift(c, p));
        g.dispose();
        imageTable.put(key, bi);
        return bi;
    }

    /**
     * The text drawn for c. The private-use large operators, arrows, brackets, negated relations
     * and letters stand for these Unicode chars (the Fraktur, double-struck and script capitals,
     * and the Fraktur small letters, for the mathematical alphanumeric symbols); the private-use
     * spaces and line-break marks draw nothing, and the quad is an em space.
     */
    protected static String getGlyph(char c)
    {
        if (c >= '\uf000' && c <= '\uf019')
            return getAlphanumeric(0x1d504 + c - 0xf000);
        if (c >= '\uf01a' && c <= '\uf033')
            return new String(Character.toChars(0x1d51e + c - 0xf01a));
        if (c >= '\uf080' && c <= '\uf099')
            return getAlphanumeric(0x1d538 + c - 0xf080);
        if (c >= '\uf100' && c <= '\uf119')
            return getAlphanumeric(0x1d49c + c - 0xf100);
        switch (c) {
            case '\ue20f': return "\u220f";
            case '\ue210': return "\u2210";
            case '\ue211': return "\u2211";
            case '\ue22b': return "\u222b";
            case '\ue22c': return "\u222c";
            case '\ue22d': return "\u222d";
            case '\ue22e': return "\u222e";
            case '\ue190': return "\u2190";
            case '\ue191': return "\u2191";
            case '\ue192': return "\u2192";
            case '\ue193': return "\u2193";
            case '\ue194': return "\u2194";
            case '\ue195': return "\u2195";
            case '\ue1c0': return "\u21c0";
            case '\ue504': return "\u23b5";
            case '\ue505': return "\u23b4";
            case '\ufe37': return "\u23de";
            case '\ufe38': return "\u23df";
            case '\ue216': return "\u2216";
            case '\ue270': return "\u2270";
            case '\ue271': return "\u2271";
            case '\ueaaf': return "\u22e0";
            case '\ueab0': return "\u22e1";
            case '\ued02': return "\u0237";
            case '\uef04': return "\u2003";
            case '\uef22':
            case '\uef23':
            case '\uef24':
            case '\uef29':
            case '\uf386':
            case '\uf388':
            case '\uf389': return "\u200b";
            default: return String.valueOf(c);
        }
    }

    /**
     * True for the display-size forms of the large operators that MO selects.
     */
    protected static boolean isLargeOperator(char c)
    {
        return (c >= '\u22c0' && c <= '\u22c3') || (c >= '\u2a00' && c <= '\u2a02')
                || (c >= '\ue20f' && c <= '\ue211') || (c >= '\ue22b' && c <= '\ue22e');
    }

    private static GlyphVector getGlyphVector(char c, int pointSize)
    {
        float size = pointSize;
        if (isLargeOperator(c))
            size = (float) (pointSize * ((c >= '\ue22b' && c <= '\ue22e') ? INTEGRAL_SCALE : LARGE_SCALE));
        Font f = new Font(FAMILY, Font.PLAIN, pointSize).deriveFont(size);
        return f.createGlyphVector(FRC, getGlyph(c));
    }

    /**
     * How far down a large operator is moved so that its middle lies where the middle of the
     * text-size glyph lies; 0 for other chars.
     */
    private static int getShift(char c, int pointSize)
    {
        if (!isLargeOperator(c))
            return 0;
        Font f = new Font(FAMILY, Font.PLAIN, pointSize);
        Rectangle2D small = f.createGlyphVector(FRC, getGlyph(c)).getVisualBounds();
        Rectangle2D large = getGlyphVector(c, pointSize).getVisualBounds();
        return (int) Math.round(small.getCenterY() - large.getCenterY());
    }

    /**
     * The height of the ink of c at the point size, rounded up.
     */
    protected static int getInkHeight(char c, int pointSize)
    {
        return (int) Math.ceil(getGlyphVector(c, pointSize).getVisualBounds().getHeight());
    }

    // left edge of the box: the origin, or the ink when it reaches further left
    private static int getLeft(Rectangle2D vb)
    {
        return (int) Math.floor(Math.min(0, vb.getX()));
    }

    // the mathematical alphanumeric capital at cp, or the letterlike symbol that fills its hole
    private static String getAlphanumeric(int cp)
    {
        switch (cp) {
            case 0x1d506: return "\u212d";
            case 0x1d50b: return "\u210c";
            case 0x1d50c: return "\u2111";
            case 0x1d515: return "\u211c";
            case 0x1d51d: return "\u2128";
            case 0x1d53a: return "\u2102";
            case 0x1d53f: return "\u210d";
            case 0x1d545: return "\u2115";
            case 0x1d547: return "\u2119";
            case 0x1d548: return "\u211a";
            case 0x1d549: return "\u211d";
            case 0x1d551: return "\u2124";
            case 0x1d49d: return "\u212c";
            case 0x1d4a0: return "\u2130";
            case 0x1d4a1: return "\u2131";
            case 0x1d4a3: return "\u210b";
            case 0x1d4a4: return "\u2110";
            case 0x1d4a7: return "\u2112";
            case 0x1d4a8: return "\u2133";
            case 0x1d4ad: return "\u211b";
            default: return new String(Character.toChars(cp));
        }
    }
}
