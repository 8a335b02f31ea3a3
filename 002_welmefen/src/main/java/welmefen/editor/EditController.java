package welmefen.editor;

/**
 * The controller that an input handler reports edits to.
 */
public interface EditController
{
    public void enableUndoMenu();

    public void disableUndoMenu();

    public void updateAll();

    public void repaintAll();

    public boolean isEquationEmpty();
}
