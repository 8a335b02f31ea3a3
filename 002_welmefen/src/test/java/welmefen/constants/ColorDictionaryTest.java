package welmefen.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import org.junit.Test;

/**
 * Colour entry: names in any case, both hex forms, null for what is unknown, and the name or
 * hex form of a colour.
 */
public class ColorDictionaryTest
{
    @Test
    public void resolvesNamesAndHexForms()
    {
        assertEquals(new Color(0x800080), ColorDictionary.resolveColor("Purple"));
        assertEquals(new Color(0xd3d3d3), ColorDictionary.resolveColor("lightgrey"));
        assertEquals(new Color(0x12ab34), ColorDictionary.resolveColor("#12ab34"));
        assertEquals(new Color(0x11aaff), ColorDictionary.resolveColor("#1af"));
    }

    @Test
    public void unknownOrMalformedColourIsNull()
    {
        assertNull(ColorDictionary.resolveColor("nocolour"));
        assertNull(ColorDictionary.resolveColor("#12zz34"));
        assertNull(ColorDictionary.resolveColor(null));
    }

    @Test
    public void keywordIsTheNameOrTheHexForm()
    {
        assertEquals("navy", ColorDictionary.getKeyword(new Color(0, 0, 128)));
        assertEquals("#0a0b0c", ColorDictionary.getKeyword(new Color(10, 11, 12)));
    }
}
