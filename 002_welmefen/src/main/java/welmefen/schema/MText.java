package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

/**
 * Implementation of the MathML <b>mtext</b> token. In the editor it can be in text mode, where typing
 * goes on as text.
 */
public class MText extends Box
{
    private boolean textMode = false;

    public MText(Box doc)
    {
        super(doc);
        type = 2;
        kind = 7;
    }

    public MText()
    {
        super();
        type = 2;
        kind = 7;
    }

    public MText(Equation theEquation)
    {
        super(theEquation);
        type = 2;
        kind = 7;
    }

    /**
	 * Sizes the <b>MText</b> element.
	 */
    public void size()
    {
        width = 0;
        ascent = 0;
        descent = 0;

        setData();

        // mathsize keywords map to percentages: small 80%, normal 100%, big 125%.
        String mathSize = getDeprecatedAttributePair((short) 0, (short) 82);

        if ("small".equals(mathSize))
            mathSize = "80%";
        else if ("normal".equals(mathSize))
            mathSize = "100%";
        else if ("big".equals(mathSize))
            mathSize = "125%";

        if (!"".equals(mathSize)) {
            try {
                int fontSize = Integer.parseInt(processUnits(mathSize, (short) 2, (short) 0, true));
                setRawFont(fontSize);
            }
            catch (NumberFormatException nfe) {
            }
        }
        else
            setFontDepth(depth);

        fgcolor = resolveColor((short) 4);
        bgcolor = resolveColor((short) 17);

        for (int i = 0; i < data.length; i++)
            data[i].setFont(fn, font_prec, useNewFontSystem);

        for (int i = 0; i < data.length; i++) {
            ExtendedChar theChar = data[i];
            if (theChar.getAscent() > ascent) ascent = theChar.getAscent();
            if (theChar.getDescent() > descent) descent = theChar.getDescent();
            width += charWidth(i);
        }

        height = ascent + descent;
        is_spacelike = isSpacingChar();
    }

    /**
	 * Paints the <b>MText</b> element; long texts break with a '\' when line breaking is on.
	 */
    public void paint(Graphics g, int absx, int absy)
    {
        paintBackground(g, absx, absy);
        int x = absx + left + my_view.offsetx;
        int ds_width = my_view.getDisplayWidth();
        int buffx = x;
        int initx = 0; // width already painted on previous lines

        ExtendedChar longBar = null;
        if (my_view.linebreak) {
            longBar = FontMapper.get('\\');
            longBar.setFont(fn, font_prec);
        }

        for (int i = 0; i < data.length; i++) {
            ExtendedChar theChar = data[i];
            int lsb = 0;
            if (i == 0) lsb = BoxUtilities.getLSB(data, 0);
            if (my_view.linebreak && data.length > 10 &&
                    ((breakLookAhead > 0 && width-initx-(x-buffx)<breakLookAhead
                      && x+longBar.getWidth()+BoxUtilities.getAdvance(data,i)+breakLookAhead > ds_width)
                     || (x + longBar.getWidth()+BoxUtilities.getAdvance(data,i) > ds_width))
                    && (x + BoxUtilities.getAdvance(data,i) + breakLookAhead > ds_width
                        || i != data.length - 1))
            {
                if (reverse_video)
                    CharRender.paint(g,longBar,x,absy+top+my_view.offsety+ascent,
                                     bgcolor,fgcolor,my_view.getHandler().getComponent());
                else
                    CharRender.paint(g,longBar,x,absy+top+my_view.offsety+ascent,
                                     fgcolor,bgcolor,my_view.getHandler().getComponent());

                Integer xoffset = new Integer(x-my_view.offsetx);
                my_view.breaks.addElement(xoffset);

                initx += x - buffx;
                my_view.offsetx = my_view.indent - initx - absx - left;
                my_view.offsety += 5 + my_view.root.getHeight();
                x = my_view.indent;
                buffx = x;

                rvPaint(g,absx+left+my_view.offsetx+initx,absy+top+my_view.offsety,
                        width-initx,height);
            }

            if (x + BoxUtilities.getAdvance(data,i) > ds_width && my_view.overflowMarkers) {
                // draw a red marker to show that we would have overflowed
                g.setColor(Color.red);
                g.fillRect(ds_width-2,absy + top + my_view.offsety+1,3,height+2);
            }

            if (reverse_video)
                CharRender.paint(g,theChar,x+lsb,absy+top+my_view.offsety+ascent,
                                 bgcolor,fgcolor,my_view.getHandler().getComponent());
            else
                CharRender.paint(g,theChar,x+lsb,absy+top+my_view.offsety+ascent,
                                 fgcolor,bgcolor,my_view.getHandler().getComponent());

            x += BoxUtilities.getAdvance(data,i) + lsb;
        }

        absleft = absx + left;
        abstop = absy + top;
    }

    public void printSelected(String save_info, OutputHandler writer,
                              boolean selected, boolean is_null, String style,
                              boolean char_type, int cti)
    {
        if(!selected || reverse_video) {
            if(char_type && cpeer != null)
                cpeer.printSelected(save_info,writer,selected,is_null,style,char_type,cti);
            else
                writer.println(save_info + makeHead(false,style) + unicodeData(cti)
                               + makeTail(style));
        }
    }

    public boolean isTextMode() {
        return textMode;
    }

    public void setTextMode(boolean b) {
        textMode = b;
    }

    /**
     * True for a non-empty text made only of spacing characters.
     */
    public boolean isSpacingChar() {
        return udata.length() > 0 && BoxUtilities.isWhiteSpace(this);
    }
}
