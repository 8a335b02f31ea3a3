package welmefen.editor;

/**
 * A window that exports the equation as an HTML applet tag.
 */
public interface EditAppletExporter extends EditTopWindow
{
    public void eqCopyAsApplet();

    public void eqSaveAsApplet();

    public int getAppletPtSize(boolean defaults);

    public String getCodebaseURL(boolean defaults);

    public String getBackgroundColor(boolean defaults);

    public String getForegroundColor(boolean defaults);

    public void setAppletOptions(int ptSize, String codebase, String bg, String fg);
}
