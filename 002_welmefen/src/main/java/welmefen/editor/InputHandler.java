package welmefen.editor;

/**
 * Base of the keystroke handlers of an equation. The equation tells its
 * handler when an undo state is stored, restored or changed.
 */
public abstract class InputHandler
{
    /**
     * Called after the equation stored undo information.
     */
    public abstract void saveState();

    /**
     * Called after the equation restored its last undo information.
     */
    public abstract void restoreState();

    /**
     * Called when the state of the equation changed.
     */
    public abstract void stateChanged();
}
