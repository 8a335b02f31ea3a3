package welmefen.editor;

/**
 * A window that exports the equation as an image or an HTML image tag.
 */
public interface EditImageExporter extends EditTopWindow
{
    public void eqCopyAsImage();

    public void eqSaveAsImage();

    public String getImageType(boolean defaults);

    public String getImageBase(boolean defaults);

    public boolean getScreenPreserved(boolean defaults);

    public String getImageWidth(boolean defaults);

    public String getImageHeight(boolean defaults);

    public String getImageURL(boolean defaults);

    public String getImageName();

    public void setImageOptions(String type, String base, boolean preserve);

    public void setImageTagOptions(String width, String height, String url);
}
