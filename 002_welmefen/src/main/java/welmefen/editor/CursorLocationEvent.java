package welmefen.editor;

import java.awt.Rectangle;
import java.util.EventObject;

/**
 * Sent by the cursor when it moved; carries the caret rectangle in
 * equation coordinates.
 */
public class CursorLocationEvent extends EventObject
{
    private Rectangle location;

    /**
     * Constructor.
     *
     * @param source the cursor that moved
     * @param location the caret rectangle
     */
    public CursorLocationEvent(Cursor source, Rectangle location)
    {
        super(source);
        this.location = location;
    }

    /**
     * The caret rectangle in equation coordinates.
     */
    public Rectangle getCursorLocation()
    {
        return location;
    }
}
