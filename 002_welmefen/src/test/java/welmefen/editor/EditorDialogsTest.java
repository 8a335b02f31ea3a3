/*
 * Drives an editor frame's dialogs, ancestry bar, check-syntax button, help window and about box
 * through synthetic AWT events and menu commands, then checks the MathML, preferences file or
 * painted text that results. Mouse input goes through post, which queues each event on the system
 * queue and then blocks on an empty invokeAndWait, so the event thread has handled it before the
 * test reads any state. click builds a press, release and click on top of post. find locates a
 * control by the label or button text that comes before it. properties highlights a box on the
 * event thread before opening a dialog, so that dialog edits that box.
 */
package welmefen.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.DebugGraphics;
import javax.swing.JDialog;
import javax.swing.JEditorPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welmefen.Launch;
import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.schema.Box;
import welmefen.util.ApplicationInfo;

/**
 * The editor's properties and preference dialogs, ancestry bar, check syntax, help and about
 * box, driven through its menus, buttons and mouse in editor frames that Launch starts.
 */
public class EditorDialogsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Posts an event as the window system does and waits until the event thread took it. */
    private static void post(AWTEvent e) throws Exception {
        // Events on the system queue are dispatched by the event thread in order, so this event
        // goes ahead of the Runnable queued next.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
        // invokeAndWait returns only after the empty Runnable has run, which is after the posted
        // event was dispatched.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    private static void click(Component c, int x) throws Exception {
        // The press, release and click come in the order a real left click produces, so a listener
        // acting on MOUSE_CLICKED sees it after the press and release. The y coordinate is the
        // vertical middle of the component, and the click count is 1.
        int[] ids = {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED};
        // All three events share one timestamp.
        long when = System.currentTimeMillis();
        for (int i = 0; i < ids.length; i++)
            post(new MouseEvent(c, ids[i], when, 0, x, c.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Only Labels, Buttons and ConfigButtons (through their cue) yield text. Any other component
     * gives null, so find's text match can stop only at those three kinds.
     */
    private static String text(Component c) {
        if (c instanceof Label)
            return ((Label) c).getText();
        if (c instanceof Button)
            return ((Button) c).getLabel();
        if (c instanceof ConfigButton)
            return ((ConfigButton) c).getCue();
        return null;
    }

    /** The first component of a class in a window at or after the one showing text (if given). */
    private static Component find(Container window, String text, Class type) {
        // Components come in the order Launch.parts gives, and "after" in find means after in this
        // order.
        Vector all = Launch.parts(window, Component.class);
        // With no text, seen starts true and the first instance of the type is returned. The null
        // text is then never dereferenced, because the || below short-circuits.
        boolean seen = text == null;
        for (int i = 0; i < all.size(); i++) {
            Component c = (Component) all.elementAt(i);
            // Once seen turns true it stays true. The matching component itself is returned if it
            // is also of the wanted type. Example: for "Fraction Line Thickness" with TextField,
            // the loop passes the label and returns the first TextField after it.
            seen = seen || text.equals(text(c));
            if (seen && type.isInstance(c))
                return c;
        }
        // A failed search fails the test and names the class and the text it looked for.
        throw new AssertionError("no " + type.getName() + " at " + text);
    }

    @Test
    public void ancestryBarSelectsAndLayoutPropertiesSetTheFractionLine() throws Exception {
        EditorFrame frame = Launch.open("<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>");
        EditorPanel panel = frame.getEditorPanel();
        // A newly opened equation has nothing selected.
        assertEquals("", panel.getSelection().trim());

        // the bar draws its caption, then the ancestors from <math> inward joined by " : "; it
        // takes clicks once it has drawn them
        Component bar = find(frame, null, AncestorLabel.class);
        FontMetrics fm = bar.getFontMetrics(bar.getFont());
        // The x coordinate is a 5-pixel margin, plus the caption width, a 12-pixel gap and the
        // width of " : <math> : ", plus 2. This lands just inside the entry that follows <math> in
        // the bar.
        int row = 5 + fm.stringWidth("MathML ancestry") + 12 + fm.stringWidth(" : <math> : ") + 2;
        // The loop retries up to 50 times, 100 ms apart (about 5 seconds at most), because the bar
        // ignores clicks until it has drawn. It stops at the first click that leaves a non-empty
        // selection.
        for (int tries = 0; tries < 50 && panel.getSelection().trim().length() == 0; tries++) {
            click(bar, row);
            Thread.sleep(100);
        }
        assertTrue(panel.getSelection(), panel.getSelection().indexOf("<mfrac>") >= 0);

        Launch.menu(frame, "Layout Properties...");
        Container dialog = Launch.window(LayoutPropDialog.class);
        ((TextField) find(dialog, "Fraction Line Thickness", TextField.class)).setText("2");
        Launch.press(dialog, "Apply");
        Launch.press(dialog, "Done");
        // All whitespace is removed, so indentation does not matter. The fraction is expected
        // inside the mrow the editor writes under <math>, with linethickness='2'.
        assertTrue(panel.getMathML(), panel.getMathML().replaceAll("\\s", "").startsWith("<math><mrow><mfraclinethickness='2'>"));
    }

    /** Selects the box and opens the properties dialog that the menu item names. */
    private static Container properties(EditorFrame frame, final Box box, String item, Class dialog) throws Exception {
        final EditorPanel panel = frame.getEditorPanel();
        // The highlight and properties update run on the event thread before the menu command, so
        // the dialog opens on this box's values.
        Launch.edt(new Runnable() {
            public void run() {
                panel.highlight(box);
                panel.updateProperties();
            }
        });
        Launch.menu(frame, item);
        return Launch.window(dialog);
    }

    private static Box row(EditorFrame frame) {
        // The root's first child is the mrow that the written MathML shows directly under <math>,
        // so its children are the top-level items of the equation.
        return ((EEquation) frame.getEditorPanel().getMathMLDocument()).root.getChild(0);
    }

    @Test
    public void aStyleTakenOffARowPutsBackThatRow() throws Exception {
        EditorFrame frame = Launch.open("<math><mi>x</mi><mo>+</mo><mfrac><mrow><mi>y</mi><mo>-</mo><mi>z</mi></mrow><mn>2</mn></mfrac></math>");
        // Child 0 of the row is the mi x.
        Container dialog = properties(frame, row(frame).getChild(0), "Layout Properties...", LayoutPropDialog.class);
        ((TextField) find(dialog, "Foreground Color", TextField.class)).setText("red");
        Launch.press(dialog, "Apply");
        Launch.press(dialog, "Done");
        // the numerator row gets a colour and loses it again
        dialog = properties(frame, row(frame).getChild(2).getChild(0), "Layout Properties...", LayoutPropDialog.class);
        TextField colour = (TextField) find(dialog, "Foreground Color", TextField.class);
        colour.setText("red");
        Launch.press(dialog, "Apply");
        colour.setText("black");
        Launch.press(dialog, "Apply");
        Launch.press(dialog, "Done");
        // The colour on x becomes an mstyle wrapped around a new mrow. The numerator, set to red
        // and then back to black, is written exactly as it was before.
        assertEquals("<math><mrow><mstyle mathcolor='red'><mrow><mi>x</mi></mrow></mstyle><mo>+</mo><mfrac><mrow><mi>y</mi>"
                     + "<mo>-</mo><mi>z</mi></mrow><mrow><mn>2</mn></mrow></mfrac></mrow></math>",
                     frame.getEditorPanel().getMathML().replaceAll(">\\s+", ">"));
    }

    @Test
    public void fontPropertiesOfAPlainTokenAddNoVariant() throws Exception {
        EditorFrame frame = Launch.open("<math><mi mathvariant='bold'>a</mi><mo>+</mo><mi>b</mi></math>");
        // The dialog is first opened on the bold a and cancelled. Opening it then on the plain b
        // must still leave b with only mathcolor and no mathvariant.
        Launch.press(properties(frame, row(frame).getChild(0), "Font Properties...", AuthorFontPropDialog.class), "Cancel");
        Container dialog = properties(frame, row(frame).getChild(2), "Font Properties...", AuthorFontPropDialog.class);
        ((TextField) find(dialog, "Font Color", TextField.class)).setText("red");
        Launch.press(dialog, "Apply");
        Launch.press(dialog, "Done");
        assertEquals("<math><mrow><mi mathvariant='bold'>a</mi><mo>+</mo><mi mathcolor='red'>b</mi></mrow></math>",
                     frame.getEditorPanel().getMathML().replaceAll(">\\s+", ">"));
    }

    @Test
    public void generalPreferencesAreWrittenAndReadByANewFrame() throws Exception {
        Launch.menu(Launch.open("<math><mi>x</mi></math>"), "General Editing...");
        Container dialog = Launch.window(AuthorGeneralPreferenceDialog.class);
        ((Choice) find(dialog, "Spacebar:", Choice.class)).select("Always add a thin space");
        Launch.press(dialog, "OK");

        // OK writes the preferences to the file in ApplicationInfo's preference directory. The
        // thin-space choice appears there as spacebar=2 on a line of its own.
        File prefs = new File(ApplicationInfo.getPrefDir(), ApplicationInfo.getPrefFileName());
        String written = new String(Files.readAllBytes(prefs.toPath()));
        assertTrue(written, written.indexOf("spacebar=2\n") >= 0);

        // A second frame started with no arguments reads that file, so its dialog shows the saved
        // choice. Cancel closes it without writing.
        Launch.menu(Launch.editor(new String[0]), "General Editing...");
        dialog = Launch.window(AuthorGeneralPreferenceDialog.class);
        assertEquals("Always add a thin space", ((Choice) find(dialog, "Spacebar:", Choice.class)).getSelectedItem());
        Launch.press(dialog, "Cancel");
    }

    private String checkSyntax(String mathml) throws Exception {
        EditorFrame frame = Launch.open(mathml);
        // Clicking 5 pixels into the Check Syntax button runs the check. The verdict is read from
        // the first Label inside the status line panel.
        click(find(frame, "Check Syntax", ConfigButton.class), 5);
        return ((Label) find((Container) find(frame, null, AuthorStatuslinePanel.class), null, Label.class)).getText();
    }

    @Test
    public void checkSyntaxReportsInTheStatusLine() throws Exception {
        assertEquals("Syntax OK", checkSyntax("<math><mi>a</mi><mo>+</mo><mi>b</mi></math>"));
        // A + with nothing after it gets this message in place of "Syntax OK".
        assertEquals("infix operator seems to be missing its right operand",
                     checkSyntax("<math><mi>a</mi><mo>+</mo></math>"));
    }

    @Test
    public void helpOpensItsWindowAndAboutShowsVersionAndTrialExpiry() throws Exception {
        EditorFrame frame = Launch.open("<math><mi>x</mi></math>");
        // The product name is the title text before " Editor". The help and about menu items are
        // named from it.
        String product = frame.getTitle().substring(0, frame.getTitle().indexOf(" Editor"));
        Launch.menu(frame, product + " Editor Help");
        // The help window is the JDialog that opens, and its JEditorPane holds the help text.
        JDialog help = (JDialog) Launch.window(JDialog.class);
        assertEquals("Help", help.getTitle());
        assertTrue(((JEditorPane) find(help, null, JEditorPane.class)).getText().indexOf("Using the Editor") >= 0);
        help.dispose();

        // the text that the about box paints, as a log of its drawString calls
        Launch.menu(frame, "About " + product + " Editor");
        Container about = Launch.window(EditorAboutBox.class);
        // With LOG_OPTION, DebugGraphics writes each drawing call to the log stream. Painting the
        // about canvas onto a 1x1 image therefore records its drawString arguments without needing
        // the canvas on screen.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        DebugGraphics.setLogStream(new PrintStream(log, true));
        DebugGraphics g = new DebugGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
        g.setDebugOptions(DebugGraphics.LOG_OPTION);
        find(about, null, Canvas.class).paint(g);
        about.setVisible(false);
        String shown = log.toString();
        // The pattern is the product name, a space and a dotted version number, followed by a
        // quote. The quote is the closing quote of a logged string, so the version must end that
        // drawn string.
        assertTrue(shown, Pattern.compile(Pattern.quote(product) + " \\d+(\\.\\d+)+\"").matcher(shown).find());
        // The expected date is built from the file in Launch.home(): characters 4-5, then 6-7,
        // then 0-3, joined by slashes.
        String key = new String(Files.readAllBytes(new File(Launch.home(), "_dsevts-35").toPath()));
        String expiry = key.substring(4, 6) + "/" + key.substring(6, 8) + "/" + key.substring(0, 4);
        assertTrue(shown, shown.indexOf("expires on " + expiry) >= 0);
    }
}
