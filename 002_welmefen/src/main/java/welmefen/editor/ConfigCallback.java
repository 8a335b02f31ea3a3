package welmefen.editor;

import welmefen.schema.Box;

/**
 * Receiver of the toolbar actions: inserts what a button builds and shows
 * the button cues.
 */
public interface ConfigCallback
{
    public void insertBoxFromToolbar(Box b);

    public void insertBoxFromToolbar(Box b, boolean isGroupMode);

    public boolean insertCombining(String s);

    public void insertMathMLAtCursor(String mathml, boolean replace);

    public void processCommandID(int commandID, String arg);

    public void setPromptString(String s);
}
