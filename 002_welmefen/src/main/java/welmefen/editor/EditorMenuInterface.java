/*
 * Lets the editor enable or disable undo, cut, copy and paste items, every menu at once, or the
 * properties view, and refresh that view from SelectionAttributes.
 */
package welmefen.editor;

/**
 * Interface through which the editor can enable / disable menu items
 */
public interface EditorMenuInterface{
    public void disableUndoMenu();
    public void enableUndoMenu();
    public void disablePasteMenu();
    public void enablePasteMenu();
    public void disableCutMenu();
    public void enableCutMenu();
     public void disableCopyMenu();
    public void enableCopyMenu();
    public void disableAllMenus();
    public void enableAllMenus();
    public void disableProperties();
    public void updateProperties(SelectionAttributes sa);
    public void update(String x, String tag);
}
