/*
 * Drives an editor frame the way a user would and checks the MathML, files and clipboard text that
 * result. Keys are dispatched straight to the equation component on the event thread. Each press
 * is stamped 100 ms after the previous one, so none is dropped as a repeat. Menu commands and
 * their dialogs go through Launch. Save and open commands go on to the AWT file dialog, which
 * answer fills with a path. Exports read back the written file or the system clipboard, and each
 * is compared after flat removes the whitespace between tags.
 */
package welmefen.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welmefen.Launch;

/**
 * Typing, files, clipboard and inserts of an editor frame, through its key handling, its menus and
 * their dialogs, each run on the event thread as a user's input runs.
 */
public class EditorEditingTest {
    static {
        // the AWT file dialog, whose name field a test can fill, on every desktop
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The clock starts at construction. JUnit makes a new instance for each test, so each test
     * starts its own run of timestamps.
     */
    private long when = System.currentTimeMillis();

    /** MathML without the line breaks and indents between tags. */
    private static String flat(String mathml) {
        return mathml.replaceAll(">\\s+", ">");
    }

    private static String mathml(EditorFrame frame) {
        return flat(frame.getEditorPanel().getMathML());
    }

    private static String clipboard() throws Exception {
        return flat((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    /** A key press into the equation and, for a character, the key typed after it. */
    private void key(EditorFrame frame, final int code, final char c, final int modifiers) throws Exception {
        // Events go through dispatchEvent on the equation component itself, inside Launch.edt, in
        // place of the system queue.
        final Component eq = frame.getEditorPanel().getMathMLDocumentComponent();
        final long at = when += 100; // the equation drops a press within 8 ms of the one before
        Launch.edt(new Runnable() {
            public void run() {
                eq.dispatchEvent(new KeyEvent(eq, KeyEvent.KEY_PRESSED, at, modifiers, code, c));
                // Navigation keys pass CHAR_UNDEFINED, so they send only the press, as real arrow
                // and End keys do.
                if (c != KeyEvent.CHAR_UNDEFINED)
                    eq.dispatchEvent(new KeyEvent(eq, KeyEvent.KEY_TYPED, at, modifiers, KeyEvent.VK_UNDEFINED, c));
            }
        });
    }

    private void type(EditorFrame frame, String text) throws Exception {
        for (int i = 0; i < text.length(); i++)
            key(frame, KeyEvent.getExtendedKeyCodeForChar(text.charAt(i)), text.charAt(i), 0);
    }

    /** Types the values into a dialog's text fields in order, Enter after the last, then clicks. */
    private static void fill(Container dialog, String[] values, String button) throws Exception {
        // The i index walks all controls and the n index counts the values used, so non-text
        // controls are skipped. The dialog must have at least as many text fields as values.
        // Example: {"3", "2"} fills the table dialog's first two fields, and the result has 3 rows
        // of 2 cells.
        Vector parts = Launch.controls(dialog);
        for (int i = 0, n = 0; n < values.length; i++)
            if (parts.elementAt(i) instanceof TextField)
                ((TextField) parts.elementAt(i)).setText(values[n++]);
        Launch.press(dialog, values[values.length - 1]);
        Launch.press(dialog, button);
    }

    /** Answers the file dialog that is up: the file's path in its name field, then Enter. */
    private static void answer(File f) throws Exception {
        FileDialog fd = (FileDialog) Launch.window(FileDialog.class);
        // The full path goes into the name field, so the dialog's current directory does not
        // matter.
        fd.setFile(f.getPath());
        Launch.press(fd, f.getPath());
    }

    /** A Save As command of the File menu, or with no file a Copy Special one, through its dialog. */
    private static void export(EditorFrame frame, String command, File f) throws Exception {
        Launch.menu(frame, command);
        // With no file, the dialog's Copy button puts the export on the clipboard. Otherwise
        // Save... opens the file dialog.
        Launch.press(Launch.window(SaveAs.class), f == null ? "Copy" : "Save...");
        if (f != null)
            answer(f);
    }

    @Test
    public void keysBuildAnEquationAndUndoTakesTheLastStepBack() throws Exception {
        EditorFrame frame = Launch.open("<math><mrow></mrow></math>");
        // Typing ^ starts a superscript holding the 2. Right then moves the cursor out of it, and
        // / stays an mo rather than building a fraction.
        type(frame, "a^2");
        key(frame, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, 0); // out of the superscript
        type(frame, "+b/c");
        String start = "<math><mrow><msup><mrow><mi>a</mi></mrow><mrow><mn>2</mn></mrow></msup><mo>+</mo><mi>b</mi><mo>/</mo>";
        assertEquals(start + "<mi>c</mi></mrow></math>", mathml(frame));
        // Undo removes only the c typed last.
        Launch.menu(frame, "Undo");
        assertEquals(start + "</mrow></math>", mathml(frame));
    }

    @Test
    public void savesAsMathMLAppletPageAndImage() throws Exception {
        EditorFrame frame = Launch.open("<math><mfrac><mi>x</mi><mn>2</mn></mfrac></math>");
        String shown = mathml(frame);
        File mml = new File(tmp.getRoot(), "eq.mml");
        export(frame, "Save As MathML...", mml);
        Launch.menu(frame, "New");
        Launch.menu(frame, "Open MathML...");
        // Opening the saved file in the new window must show the same MathML, so the save-and-open
        // round trip keeps the equation unchanged.
        answer(mml);
        assertEquals(shown, mathml(frame));

        File page = new File(tmp.getRoot(), "eq.html");
        export(frame, "Save As HTML Applet...", page);
        String html = flat(new String(Files.readAllBytes(page.toPath()), "UTF-8"));
        // The page holds only the applet tag. The eq parameter carries the flattened MathML
        // unescaped.
        assertTrue(html, html.startsWith("<applet ") && html.indexOf(" code=\"welmefen.ViewerControl\"") > 0
                   && html.indexOf("<param name=\"eq\" value=\"" + shown + "\">") > 0);

        File png = new File(tmp.getRoot(), "eq.png");
        export(frame, "Save As Image...", png);
        BufferedImage image = ImageIO.read(png);
        boolean ink = false;
        // A pixel that differs from the top-left corner counts as drawn ink.
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                ink |= image.getRGB(x, y) != image.getRGB(0, 0);
        assertTrue(ink);
        // the image tag gives the size the editor measured for the equation
        export(frame, "Copy As HTML Image Tag...", null);
        // The tag names the image by file name only, without its directory. Its width and height
        // equal those of the saved PNG.
        assertEquals("<img src=\"eq.png\" width=\"" + image.getWidth() + "\" height=\"" + image.getHeight() + "\"/>",
                     clipboard());
    }

    @Test
    public void aFileNameWithTheWildcardSuffixIsSavedAndOpenedWithoutIt() throws Exception {
        EditorFrame frame = Launch.open("<math><mi>x</mi></math>");
        String shown = mathml(frame);
        File mml = new File(tmp.getRoot(), "eq.mml");
        // Saving to a name ending ".*.*" writes the file without that suffix, as the eq.png check
        // below confirms for images.
        export(frame, "Save As MathML...", new File(mml.getPath() + ".*.*"));
        Launch.menu(frame, "New");
        Launch.menu(frame, "Open MathML...");
        answer(new File(mml.getPath() + ".*.*"));
        assertEquals(shown, mathml(frame));
        export(frame, "Save As Image...", new File(tmp.getRoot(), "eq.png.*.*"));
        assertTrue(new File(tmp.getRoot(), "eq.png").exists());
        export(frame, "Copy As HTML Image Tag...", null);
        assertTrue(clipboard(), clipboard().startsWith("<img src=\"eq.png\""));
    }

    @Test
    public void copiesASelectionPastesItAndCopiesSpecial() throws Exception {
        EditorFrame frame = Launch.open("<math><mi>x</mi><mo>+</mo><mi>y</mi></math>");
        // Shift+Right from the start selects the x, which is copied as a whole math element.
        key(frame, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_DOWN_MASK); // selects x
        Launch.menu(frame, "Copy");
        assertEquals("<math><mi>x</mi></math>", clipboard());
        // End moves the cursor to the end of the row, so the paste appends a second x.
        key(frame, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED, 0);
        Launch.menu(frame, "Paste");
        String pasted = "<math><mrow><mi>x</mi><mo>+</mo><mi>y</mi><mi>x</mi></mrow></math>";
        assertEquals(pasted, mathml(frame));

        export(frame, "Copy As HTML Applet Tag...", null);
        String tag = clipboard();
        assertTrue(tag, tag.startsWith("<applet ") && tag.indexOf("<param name=\"eq\" value=\"" + pasted + "\">") > 0);
        // Copy As MathML puts the same flattened MathML on the clipboard as the editor shows.
        export(frame, "Copy As MathML...", null);
        assertEquals(pasted, clipboard());
    }

    @Test
    public void eachPasteInsertsWhatWasCopied() throws Exception {
        EditorFrame frame = Launch.open("<math><mn>12</mn></math>");
        key(frame, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_DOWN_MASK);
        // Each Shift+Right takes one digit, so two are needed to select both digits of 12.
        key(frame, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_DOWN_MASK); // selects 12
        Launch.menu(frame, "Copy");
        key(frame, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED, 0);
        type(frame, "+");
        Launch.menu(frame, "Paste");
        // Deleting a digit of the pasted copy leaves the clipboard unchanged, so the second paste
        // still inserts 12.
        key(frame, KeyEvent.VK_BACK_SPACE, '\b', 0); // the pasted 12 becomes 1
        type(frame, "+");
        Launch.menu(frame, "Paste");
        assertEquals("<math><mrow><mn>12</mn><mo>+</mo><mn>1</mn><mo>+</mo><mn>12</mn></mrow></math>", mathml(frame));
    }

    @Test
    public void shiftRightFromAnEmptyBoxSelectsTheNextOne() throws Exception {
        EditorFrame frame = Launch.open("<math><mi></mi><mi>x</mi></math>");
        // The empty mi is passed over, and the selection holds only the x.
        key(frame, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_DOWN_MASK);
        assertEquals("<math><mi>x</mi></math>", flat(frame.getEditorPanel().getSelection()));
    }

    @Test
    public void insertsATableASpaceAndAToggle() throws Exception {
        EditorFrame frame = Launch.open("<math><mrow></mrow></math>");
        Launch.menu(frame, "Table...");
        // The table becomes the current position, and the space and the toggle both land in its
        // first cell. The other five cells keep their empty template.
        fill(Launch.window(InsertMatrixDialog.class), new String[] {"3", "2"}, "OK");
        Launch.menu(frame, "Space...");
        fill(Launch.window(MSpacePropDialog.class), new String[] {"2em"}, "Done");
        Launch.menu(frame, "Toggle Action");
        fill(Launch.window(ActionPropDialog.class), new String[] {"first", "second"}, "OK");
        String row = "<mtr><mtd><template/></mtd><mtd><template/></mtd></mtr>";
        // The space gets the width typed into the dialog and 0.0ex for height and depth. The
        // toggle's two cues become dsi:cue and dsi:cue2, and each branch gets its own empty slot.
        assertEquals("<math><mrow><mtable><mtr><mtd><mspace width='2em' height='0.0ex' depth='0.0ex'></mspace>"
                     + "<maction actiontype='toggle' selection='1' dsi:cue='first' dsi:cue2='second'>"
                     + "<mrow><template/></mrow><mrow><template/></mrow></maction></mtd><mtd><template/></mtd></mtr>"
                     + row + row + "</mtable></mrow></math>", mathml(frame));
    }
}
