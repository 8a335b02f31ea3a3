package welmefen.app;

/**
 * Marks a component that edits an equation.
 */
public interface EditorComponent
{
}
