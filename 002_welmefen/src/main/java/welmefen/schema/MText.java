package welmefen.schema;

import java.awt.Graphics;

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

    /**
	 * Sizes the <b>MText</b> element.
	 */
    public void size()
    {
        MN.sizeToken(this);
        // text is space-like (MathML 3.2.7): the normalizer puts no invisible times next to it,
        // so "if" stays the first child of a piecewise condition
        is_spacelike = true;
    }

    /**
	 * Paints the <b>MText</b> element; long texts break with a '\' when line breaking is on.
	 */
    public void paint(Graphics g, int absx, int absy)
    {
        MN.paintToken(this, g, absx, absy);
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

    /**
     * A text made only of spacing characters, such as the thin space of the spacebar, does not
     * enter text mode, so what is typed after it makes a new token; a text already in text mode
     * stays in it.
     */
    public void setTextMode(boolean b) {
        textMode = b && (textMode || !isSpacingChar());
    }

    /**
     * True for a non-empty text made only of spacing characters.
     */
    public boolean isSpacingChar() {
        return udata.length() > 0 && BoxUtilities.isWhiteSpace(this);
    }
}
