package welmefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Names and keys meet through AttributeConstants.ATTRIBUTE_NAMES: an attribute set by name is
 * read by its key and the other way round, in one entry; copies are independent.
 */
public class AttributeLinkListTest
{
    @Test
    public void nameAndKeyReachTheSameAttribute()
    {
        AttributeLinkList list = new AttributeLinkList();
        list.setAttribute("linebreak", "newline");
        assertEquals("newline", list.getAttribute((short) 73));
        list.setAttribute((short) 3, "Serif");
        assertEquals("Serif", list.getAttribute("fontfamily"));
        list.setAttribute((short) 73, "nobreak");
        assertEquals(2, list.size());
        assertEquals("nobreak", list.getAttribute("linebreak"));
        list.removeAttribute("LineBreak");
        assertNull(list.getAttribute((short) 73));
        assertFalse(list.hasAttribute("linebreak"));
    }

    @Test
    public void infosKeepTheOrderOfSetting()
    {
        AttributeLinkList list = new AttributeLinkList();
        list.setAttribute((short) 80, "red");
        list.setAttribute("piBeforeStart", "<?x?>");
        list.setAttribute((short) 80, "blue");
        String[][] infos = list.getAttributeInfos();
        assertEquals("mathcolor", infos[0][0]);
        assertEquals("blue", infos[1][0]);
        assertEquals("piBeforeStart", infos[0][1]);
    }

    @Test
    public void copyIsIndependent()
    {
        AttributeLinkList list = new AttributeLinkList();
        list.setAttribute("linebreak", "newline");
        AttributeLinkList copy = new AttributeLinkList(list);
        copy.setAttribute((short) 73, "goodbreak");
        assertEquals("newline", list.getAttribute((short) 73));
        assertEquals("goodbreak", copy.getAttribute("linebreak"));
    }
}
