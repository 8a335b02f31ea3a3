/*
 * Interface through which caret moves, as CursorLocationEvent objects, reach their listeners.
 */
package welmefen.editor;

import java.util.EventListener;

/**
 * Listener for caret moves.
 */
public interface CursorLocationListener extends EventListener
{
    public void cursorLocationChanged(CursorLocationEvent evt);
}
