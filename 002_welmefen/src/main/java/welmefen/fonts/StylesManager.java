package welmefen.fonts;

import welmefen.util.ApplicationInfo;
import welmefen.util.OptionsInfo;

/**
 * Font styles named by class label. The styles are read from the styles file in the preferences
 * directory, one "label=family,weight,slant" line per style, e.g. "theorem=Serif,bold,italic".
 */
public class StylesManager
{
    private static OptionsInfo styles = null;
    private static String loadedFile = null;

    /**
     * Returns {family, weight, slant} for the label, or null if no style has that label. An empty
     * part means that the style leaves that part to the other attributes.
     */
    public static synchronized String[] getFontFromLabel(String label)
    {
        // Without a preferences directory there is no styles file.
        if (ApplicationInfo.getPrefDir() == null || ApplicationInfo.getPrefDir().length() == 0)
            return null;
        String file = ApplicationInfo.getPrefDir() + ApplicationInfo.getStylesFileName();
        // The file is read again only when the preferences directory has changed.
        if (!file.equals(loadedFile)) {
            styles = new OptionsInfo(file);
            styles.readOptions();
            loadedFile = file;
        }
        String spec = styles.getOption(label);
        if (spec == null)
            return null;

        String[] font = { "", "", "" };
        int part = 0;
        int start = 0;
        while (part < font.length) {
            int comma = spec.indexOf(',', start);
            if (comma < 0)
                comma = spec.length();
            font[part++] = spec.substring(start, comma).trim();
            if (comma == spec.length())
                break;
            start = comma + 1;
        }
        return font;
    }
}
