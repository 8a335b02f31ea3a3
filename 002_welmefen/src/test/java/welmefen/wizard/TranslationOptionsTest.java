package welmefen.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.io.StringReader;

import org.junit.Test;

import welmefen.Launch;

/**
 * The character export chosen in the Translation Options is what the Scanner writes and what the
 * saved preferences bring back, also where entity names are not offered.
 */
public class TranslationOptionsTest {
    /** The choice of the dialog that offers item. */
    private static Choice choice(Container c, String item) {
        Component[] kids = c.getComponents();
        for (int i = 0; i < kids.length; i++) {
            if (kids[i] instanceof Choice) {
                Choice ch = (Choice) kids[i];
                for (int k = 0; k < ch.getItemCount(); k++)
                    if (ch.getItem(k).equals(item))
                        return ch;
            } else if (kids[i] instanceof Container) {
                Choice ch = choice((Container) kids[i], item);
                if (ch != null)
                    return ch;
            }
        }
        return null;
    }

    /** Chooses a namespace as the user does, so that the dialog hears of it. */
    static void pick(TranslationOptionsDialog d, Choice namespace, String item) {
        namespace.select(item);
        d.itemStateChanged(new ItemEvent(namespace, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    }

    /** A new Translation Options dialog with the Firefox namespace chosen. */
    private static TranslationOptionsDialog firefoxDialog(Publisher publisher) {
        TranslationOptionsDialog d = new TranslationOptionsDialog(publisher, publisher);
        pick(d, choice(d, "Firefox namespace declaration"), "Firefox namespace declaration");
        return d;
    }

    @Test
    public void numericalReferencesWithTheFirefoxNamespace() throws Exception {
        Launch.home();
        Publisher publisher = new Publisher();
        TranslationOptionsDialog d = firefoxDialog(publisher);
        choice(d, "Numerical references").select("Numerical references");
        ScannerOptions so = new ScannerOptions();
        d.getFields(new UIOptions(), so);

        so.setWriteAppletTags(false);
        String out = PublisherTest.scan(so, new StringReader("<p><math><mi>&alpha;</mi></math></p>"));
        assertTrue(out, out.indexOf("mi>&#x03b1;</") >= 0);

        // the preferences PublisherFrame saves bring the same choice back
        PublisherFrame.options.put("namespace", "" + so.getHeaderDeclaration());
        PublisherFrame.options.put("unicode", "" + so.getUnicode());
        d = new TranslationOptionsDialog(publisher, publisher);
        assertEquals("Numerical references", choice(d, "Numerical references").getSelectedItem());
    }

    @Test
    public void exportChoiceStaysWhenEntityNamesAreOfferedAgain() throws Exception {
        Launch.home();
        TranslationOptionsDialog d = firefoxDialog(new Publisher());
        choice(d, "Unicode characters").select("Unicode characters");
        pick(d, choice(d, "Firefox namespace declaration"), "MathPlayer namespace declaration");
        ScannerOptions so = new ScannerOptions();
        d.getFields(new UIOptions(), so);
        assertEquals(2, so.getUnicode());
    }
}
