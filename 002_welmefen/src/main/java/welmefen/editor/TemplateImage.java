package welmefen.editor;

import java.awt.Image;

/**
 * The face of one toolbar button, as made by TemplateImageFactory. The sizes
 * are those of the image as drawn, already scaled to the button.
 */
public class TemplateImage
{
    /** The button face; never null. */
    public Image image;
    /** Default cue of the button, or null. */
    public String cue;
    public int width;
    public int height;
    /** Distance from the top of the image to its baseline. */
    public int ascent;
}
