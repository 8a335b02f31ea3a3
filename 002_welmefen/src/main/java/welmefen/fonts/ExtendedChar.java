package welmefen.fonts;

import java.awt.Font;
import java.awt.Image;

/**
 * This class extends characters to include font information.
 *
 * This object encapsulates a char with font information such as
 * ascent, descent, width, height etc.
 */
public class ExtendedChar
{
    private char charCode = '\u0000';
    private Font fn         = null;
    private Image charImage = null;
    private int fontBlock;
    private CharInfo fontInfo   = new CharInfo();
    private boolean isSystem    = true;

    public ExtendedChar(char ch, int fb)
    {
        charCode = ch;
        fontBlock = fb;
        if (fontBlock != 0)
            isSystem = false;
    }

    public final Font getFont()
    {
        return fn;
    }

    public final void setFont(Font fn)
    {
        this.fn = fn;

        FontBroker.register(this);
        // set font size from font handle
        fontInfo.p = this.fn.getSize();
    }

    public final void setFont(Font fn, int tfp)
    {
        setFont(fn, tfp, false);        
    }

    public final void setFont(Font fn, int tfp, boolean useFallback)
    {
        boolean done = false;

        if (useFallback)
        {
            // the integral sign never switches to a fallback font
            if (getChar() != '\u222B')
            {
            	String fallbackFontFamily = FontBroker.getFontFamily( charCode );
                if (fallbackFontFamily != null && fallbackFontFamily.length() > 0 )
                {
                	StringBuffer sb = new StringBuffer( fallbackFontFamily );
                	sb.append( "-p" );
                	sb.append( fn.getSize() );
                	sb.append( "-s" );
                	sb.append( fn.getStyle() );
                    Font finalFont = FontBroker.getFontByKey(sb.toString());
                    if (FontBroker.isCharDisplayable(finalFont, charCode))
                    {
                        this.fn = finalFont;
                        setFontBlock( 0 );
                        tfp = 3;
                        done = true;
                    }           
                }
                                        
                if (!done)
                {
                    tfp = 1;
                }                
            }
        }
        
        if (!done)
            this.fn = fn;

        FontBroker.register(this, tfp);

        // set font size from font handle
        fontInfo.p = this.fn.getSize();
    }

    public final char getChar()
    {
        return charCode;
    }

    public final int getSize()
    {
        return fontInfo.p;
    }

    public final int getAdvance()
    {
        return fontInfo.aw;
    }

    public final int getLSB()
    {
        return fontInfo.lsb;
    }

    public final Image getCharImage()
    {
        return charImage;
    }

    public final void setCharImage(Image charImage)
    {
        this.charImage = charImage;
    }

    public final int getFontBlock()
    {
        return fontBlock;
    }

    public final void setFontBlock(int fontBlock)
    {
        this.fontBlock = fontBlock;
        if (fontBlock != 0)
            isSystem = false;
        else
            isSystem = true;
    }

    public final CharInfo getCharInfo()
    {
        return fontInfo;
    }

    public final void setCharInfo(CharInfo fontInfo)
    {
        this.fontInfo = fontInfo;
    }

    public final int getWidth()
    {
        return fontInfo.w;
    }

    public final void setWidth(int w)
    {
        fontInfo.w = w;
    }

    public final int getHeight()
    {
        return fontInfo.h;
    }

    public final void setHeight(int h)
    {
        fontInfo.h = h;
    }

    public final int getAscent()
    {
        return fontInfo.ascent;
    }
    public final void setAscent(int ascent)
    {
        fontInfo.ascent = ascent;
    }
    public final int getDescent()
    {
        return fontInfo.descent;
    }
    public final void setDescent(int descent)
    {
        fontInfo.descent = descent;
    }
    
    public final boolean isSystemFont()
    {
        return isSystem;
    }

    public String toString()
    {
        return charCode + " val = " + (int) charCode + " fb = " + fontBlock + " fn=" + fn;
    }
}
