/*
 * Sizes and paints number tokens through two static helpers that take any Box. sizeToken fills
 * width, ascent and descent from the token's characters. paintToken draws them, and with line
 * breaking on it may split a long token across lines by drawing a backslash. When it splits, it
 * advances the shared view offsets and appends to the view's break list, so boxes painted
 * afterwards continue on the new line.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

/**
 * Implementation of the MathML <b>mn</b> token.
 */
public class MN extends Box
{
    /**
     * Only stored and returned here. Nothing in this class reads it.
     */
    private String numberType;

    public MN(Box doc)
    {
        super(doc);
        type = 2;
        kind = 2;
    }

    public MN()
    {
        super();
        type = 2;
        kind = 2;
    }

    /**
	 * Sizes the <b>MN</b> element.
	 */
    public void size()
    {
        sizeToken(this);
    }

    /**
     * Sizes a number or text token: its characters at the token's font size, mathsize or the
     * scriptlevel depth.
     */
    static void sizeToken(Box b)
    {
        // Reset because the loops below only take maxima and add widths.
        b.width = 0;
        b.ascent = 0;
        b.descent = 0;

        // Called before the data array is read by the loops below.
        b.setData();

        // mathsize keywords map to percentages: small 80%, normal 100%, big 125%.
        String mathSize = b.getDeprecatedAttributePair((short) 0, (short) 82);

        if ("small".equals(mathSize))
            mathSize = "80%";
        else if ("normal".equals(mathSize))
            mathSize = "100%";
        else if ("big".equals(mathSize))
            mathSize = "125%";

        // An explicit size is used instead of the scriptlevel depth. If the converted value fails
        // to parse, neither font call runs.
        if (!"".equals(mathSize)) {
            try {
                int fontSize = Integer.parseInt(b.processUnits(mathSize, (short) 2, (short) 0, true));
                b.setRawFont(fontSize);
            }
            catch (NumberFormatException nfe) {
            }
        }
        else
            b.setFontDepth(b.depth);

        b.fgcolor = b.resolveColor((short) 4);
        b.bgcolor = b.resolveColor((short) 17);

        // Fonts are set on every character before any is measured, so the metrics below reflect
        // the chosen size.
        for (int i = 0; i < b.data.length; i++)
            b.data[i].setFont(b.fn, b.font_prec, b.useNewFontSystem);

        // Ascent and descent are the largest over all characters. Width is the sum of charWidth
        // over every index.
        for (int i = 0; i < b.data.length; i++) {
            ExtendedChar theChar = b.data[i];
            if (theChar.getAscent() > b.ascent) b.ascent = theChar.getAscent();
            if (theChar.getDescent() > b.descent) b.descent = theChar.getDescent();
            b.width += b.charWidth(i);
        }

        b.height = b.ascent + b.descent;
    }

    /**
	 * Paints the <b>MN</b> element; long numbers break with a '\' when line breaking is on.
	 */
    public void paint(Graphics g, int absx, int absy)
    {
        paintToken(this, g, absx, absy);
    }

    /**
     * Paints a number or text token; with line breaking on, a long token breaks with a '\'.
     */
    static void paintToken(Box b, Graphics g, int absx, int absy)
    {
        b.paintBackground(g, absx, absy);
        // x includes the view's horizontal offset, which a previous break may have shifted.
        int x = absx + b.left + b.my_view.offsetx;
        int ds_width = b.my_view.getDisplayWidth();
        int buffx = x;
        int initx = 0; // b.width already painted on previous lines

        ExtendedChar longBar = null;
        // The backslash glyph exists only with line breaking on. The break test below evaluates it
        // only under that same flag.
        if (b.my_view.linebreak) {
            longBar = FontMapper.get('\\');
            longBar.setFont(b.fn, b.font_prec);
        }

        for (int i = 0; i < b.data.length; i++) {
            ExtendedChar theChar = b.data[i];
            int lsb = 0;
            if (i == 0) lsb = BoxUtilities.getLSB(b.data, 0);
            // Breaks only tokens longer than 10 characters. A break happens when the bar plus the
            // next character would pass the display width, or when the rest of the token is
            // shorter than breakLookAhead and adding breakLookAhead would pass it. The last
            // character breaks only if it plus breakLookAhead overflows. Example: width 300, x
            // 290, bar 6, advance 8 gives 304 > 300, so a break.
            if (b.my_view.linebreak && b.data.length > 10 &&
                    ((b.breakLookAhead > 0 && b.width-initx-(x-buffx)<b.breakLookAhead
                      && x+longBar.getWidth()+BoxUtilities.getAdvance(b.data,i)+b.breakLookAhead > ds_width)
                     || (x + longBar.getWidth()+BoxUtilities.getAdvance(b.data,i) > ds_width))
                    && (x + BoxUtilities.getAdvance(b.data,i) + b.breakLookAhead > ds_width
                        || i != b.data.length - 1))
            {
                if (b.reverse_video)
                    CharRender.paint(g,longBar,x,absy+b.top+b.my_view.offsety+b.ascent,
                                     b.bgcolor,b.fgcolor,b.my_view.getHandler().getComponent());
                else
                    CharRender.paint(g,longBar,x,absy+b.top+b.my_view.offsety+b.ascent,
                                     b.fgcolor,b.bgcolor,b.my_view.getHandler().getComponent());

                // The break position is recorded without the view's horizontal offset.
                Integer xoffset = new Integer(x-b.my_view.offsetx);
                b.my_view.breaks.addElement(xoffset);

                initx += x - buffx;
                // Chosen so the rest of the token, and the boxes painted after it, start at the
                // view indent. offsety moves down by the root height plus 5.
                b.my_view.offsetx = b.my_view.indent - initx - absx - b.left;
                b.my_view.offsety += 5 + b.my_view.root.getHeight();
                x = b.my_view.indent;
                buffx = x;

                // Receives the part of the token not yet painted, as width b.width - initx, at the
                // start of the new line.
                b.rvPaint(g,absx+b.left+b.my_view.offsetx+initx,absy+b.top+b.my_view.offsety,
                        b.width-initx,b.height);
            }

            // This checks overflow independently of line breaking and marks it with a red bar 3
            // pixels wide at the right edge.
            if (x + BoxUtilities.getAdvance(b.data,i) > ds_width && b.my_view.overflowMarkers) {
                // draw a red marker to show that we would have overflowed
                g.setColor(Color.red);
                g.fillRect(ds_width-2,absy + b.top + b.my_view.offsety+1,3,b.height+2);
            }

            // Reverse video swaps the foreground and background colors.
            if (b.reverse_video)
                CharRender.paint(g,theChar,x+lsb,absy+b.top+b.my_view.offsety+b.ascent,
                                 b.bgcolor,b.fgcolor,b.my_view.getHandler().getComponent());
            else
                CharRender.paint(g,theChar,x+lsb,absy+b.top+b.my_view.offsety+b.ascent,
                                 b.fgcolor,b.bgcolor,b.my_view.getHandler().getComponent());

            // lsb is nonzero only for the first character, so only the first step includes the
            // left side bearing.
            x += BoxUtilities.getAdvance(b.data,i) + lsb;
        }

        // Records the unbroken position, even if the token was split.
        b.absleft = absx + b.left;
        b.abstop = absy + b.top;
    }

    public void printSelected(String save_info, OutputHandler writer,
                              boolean selected, boolean is_null, String style,
                              boolean char_type, int cti)
    {
        // Inside a selected scope, the token prints only when it is in reverse video. With
        // char_type set and a cpeer present, the peer prints instead.
        if(!selected || reverse_video) {
            if(char_type && cpeer != null)
                cpeer.printSelected(save_info,writer,selected,is_null,style,char_type,cti);
            else
                writer.println(save_info + makeHead(false,style) + unicodeData(cti)
                               + makeTail(style));
        }
    }

    public void setTokenType(String s) {
        numberType = s;
    }
    public String getTokenType() {
        return numberType;
    }
}
