/*
 * Checks what the editor draws and writes: pixels of an empty slot, the size in copied applet
 * tags, the equation image after an applet export, and equations made while the check-syntax view
 * is on. Most steps call the frame or its EditorPanel directly with command ids, not menus, and
 * read results back from the panel, its image or the system clipboard.
 */
package welmefen.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welmefen.Launch;
import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;

/**
 * What the editor shows and writes: empty slots, applet tags, images after an applet export, and a
 * new or opened equation while the check-syntax view is on.
 */
public class EditorResultsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The parentheses and bars are plain mo operators. Both size tests use this equation.
     */
    private static final String FENCES = "<math><mrow><mo>(</mo><mi>x</mi><mo>+</mo><mn>1</mn>"
        + "<mo>)</mo><mo>+</mo><mo>|</mo><mi>a</mi><mo>|</mo></mrow></math>";

    @Test
    public void anEmptySlotIsDrawnAsAnOutline() throws Exception {
        EditorPanel p = Launch.open("<math><mi>x</mi></math>").getEditorPanel();
        // The fraction command leaves a current empty slot to measure.
        p.processCommandID(CommandIDConstants.MAKEMFRACT);
        EEquation eq = (EEquation) p.getMathMLDocument();
        eq.redraw();
        BufferedImage face = (BufferedImage) eq.getFace();
        Template slot = eq.getCurrentTemplate();
        int x = slot.absleft, y = slot.abstop, w = slot.getWidth(), h = slot.getHeight();
        boolean ink = false;
        for (int i = x; i < x + w; i++)
            for (int j = y; j < y + h; j++)
                ink |= (face.getRGB(i, j) & 0xffffff) != 0xffffff;
        assertTrue(ink);
        // The centre pixel must stay white, so the slot is drawn as an outline rather than filled.
        assertEquals(0xffffff, face.getRGB(x + w / 2, y + h / 2) & 0xffffff);
    }

    private static String appletSize() throws Exception {
        String tag = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        // The first width and height pair in the tag is taken. If none is found, the test fails
        // with the whole tag as its message.
        Matcher m = Pattern.compile("width=\"\\d+\" height=\"\\d+\"").matcher(tag);
        assertTrue(tag, m.find());
        return m.group();
    }

    @Test
    public void theAppletTagSizeDoesNotFollowTheScreenZoom() throws Exception {
        EditorFrame frame = Launch.open(FENCES);
        frame.eqCopyAsApplet();
        String size = appletSize();
        // BIGGER zooms the screen view, but the copied tag must keep the size it had before the
        // zoom.
        frame.getEditorPanel().processCommandID(CommandIDConstants.BIGGER);
        frame.eqCopyAsApplet();
        assertEquals(size, appletSize());
    }

    @Test
    public void anImageAfterAnAppletExportHasItsOwnSize() throws Exception {
        EditorFrame frame = Launch.open(FENCES);
        EditorPanel p = frame.getEditorPanel();
        // The image taken after the applet export must match the one taken before it in both
        // dimensions.
        Image before = p.getEquationImage();
        frame.eqCopyAsApplet();
        Image after = p.getEquationImage();
        assertEquals(before.getWidth(null), after.getWidth(null));
        assertEquals(before.getHeight(null), after.getHeight(null));
    }

    @Test
    public void aNewOrOpenedEquationLeavesTheCheckSyntaxView() throws Exception {
        EditorPanel p = Launch.open("<math><mrow><mi>x</mi><mo>+</mo></mrow></math>").getEditorPanel();
        p.processCommandID(CommandIDConstants.CHECKSYNTAX);
        // eqNew leaves the check-syntax view, so the z typed next goes into the new equation and
        // no x remains.
        p.eqNew();
        p.processKeyType('z', false, false, false, false);
        assertTrue(p.getMathML(), p.getMathML().indexOf("<mi>z</mi>") > 0);
        assertFalse(p.getMathML(), p.getMathML().indexOf("<mi>x</mi>") > 0);

        File f = tmp.newFile();
        Files.write(f.toPath(), "<math><mn>7</mn></math>".getBytes("UTF-8"));
        p.processCommandID(CommandIDConstants.CHECKSYNTAX);
        // Loading a file with the view on again leaves it too: the loaded 7 is shown and the
        // earlier z is gone.
        p.loadEquation(f.getPath());
        p.processKeyType('w', false, false, false, false);
        assertTrue(p.getMathML(), p.getMathML().indexOf("<mn>7</mn>") > 0);
        assertFalse(p.getMathML(), p.getMathML().indexOf("<mi>z</mi>") > 0);
    }
}
