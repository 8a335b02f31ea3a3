package welmefen.editor;

import welmefen.app.EditorPanel;

/**
 * A caret blinker; implementations are loaded by name and need a public
 * no-argument constructor.
 */
public interface BlinkAdaptor
{
    /**
     * Set the editor panel whose cursor blinks.
     */
    public void setOwner(EditorPanel panel);

    /**
     * Stop blinking.
     */
    public void destroy();
}
