/*
 * Starts each program and applet through its own entry point and checks what it shows, writes or
 * prints: the editor through Launch as a first and a second launch, an edited key that leads to
 * the expired frame instead of an editor, the Publisher frame, the EquationServer converter run as
 * a child java process, the utility mains, and three applets loaded from a temporary page by
 * AppletRunner. Tests that call home() point the shared static ApplicationInfo.USER_HOME at a
 * fresh folder, while the editor test goes through Launch.home(). Editor.port is static too, and
 * the edited-key test sets it to 0.
 */
package welmefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import appletrunner.AppletRunner;
import welmefen.app.Controls;
import welmefen.app.EEquation;
import welmefen.editor.Editor;
import welmefen.editor.EditorFrame;
import welmefen.editor.InputControl;
import welmefen.eval.Comparator;
import welmefen.eval.Evaluator;
import welmefen.eval.ServiceProvider;
import welmefen.license.ExpiredFrame;
import welmefen.license.Key;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.SystemInfo;
import welmefen.wizard.Publisher;
import welmefen.wizard.PublisherFrame;

/**
 * Each program and applet started through its own entry, in a temporary home folder.
 */
public class StartTest {
    /**
     * A fresh root folder for each test, removed after it; home(), file() and the converter's
     * output folders all live under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * May run only once per test, since newFolder throws when a folder of that name already
     * exists.
     */
    private File home() throws Exception {
        File home = tmp.newFolder("home");
        ApplicationInfo.USER_HOME = home.getPath();
        return home;
    }

    /**
     * Writes the text as UTF-8 at the temporary root; a second call with the same name overwrites
     * the file, as applet() does with page.html.
     */
    private File file(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /**
     * The editor loads its file on another thread, so this polls up to 100 times at 100 ms, about
     * ten seconds, and the final assert shows the whole MathML when the part never appears.
     */
    private static void waitForMathML(EditorFrame frame, String part) throws Exception {
        for (int tries = 0; tries < 100 && frame.getEditorPanel().getMathML().indexOf(part) < 0; tries++)
            Thread.sleep(100);
        String mathml = frame.getEditorPanel().getMathML();
        assertTrue(mathml, mathml.indexOf(part) >= 0);
    }

    /**
     * Swaps System.out for an autoflushing stream over a byte buffer, and restores it in finally
     * even when r throws, so later tests print normally; the bytes are decoded with the platform
     * charset.
     */
    private static String printed(Runnable r) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            r.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    public void editorWritesTrialKeyOpensFileAndTakesASecondLaunch() throws Exception {
        String first = file("first.mml", "<math><mi>z</mi></math>").getPath();
        EditorFrame frame = Launch.editor(new String[] {first});
        // The editor's licence check on its first run leaves this key file in the home folder that
        // Launch uses.
        assertTrue(new File(Launch.home(), "_dsevts-35").exists());
        assertNotNull(frame.getMenuBar());
        waitForMathML(frame, "<mi>z</mi>");

        // a second launch hands its arguments to the first, as Editor.findExistingInstance does
        String second = file("second.mml", "<math><mn>7</mn></math>").getPath();
        // Launch.editor finds a frame already showing, so it sends the path over the
        // single-instance port, and the frame it returns is the one the running editor opened for
        // it.
        waitForMathML(Launch.editor(new String[] {second}), "<mn>7</mn>");
    }

    @Test
    public void anEditedKeyIsRefused() throws Exception {
        File home = home();
        // Run once against the fresh home, this writes the key file that the next lines read back.
        new Key().getLicenseStatus();
        File keyFile = new File(home, "_dsevts-35");
        String key = new String(Files.readAllBytes(keyFile.toPath())).trim();
        // Changes only the last character: a trailing '0' becomes '1' and anything else becomes
        // '0', so the stored key always differs from the written one in exactly one place.
        char last = key.charAt(key.length() - 1);
        Files.write(keyFile.toPath(), (key.substring(0, key.length() - 1) + (last == '0' ? '1' : '0')).getBytes());

        // With n = 0, showing() returns at once; the count is taken because editor frames from
        // other tests in this JVM may still be showing.
        int editors = Launch.showing(EditorFrame.class, 0).size();
        Editor.port = 0; // a refused key never reaches the single-instance port
        new Editor(new String[0]);
        // Waits until the expired frame shows, then checks that no editor frame was added.
        Launch.showing(ExpiredFrame.class, 1);
        assertEquals(editors, Launch.showing(EditorFrame.class, 0).size());
    }

    @Test
    public void publisherOpensItsFrameWithoutAHelpPath() throws Exception {
        // No help path is given on the command line, and the captured output must not hold
        // "couldn't process".
        home();
        String out = printed(new Runnable() {
            public void run() {
                Publisher.main(new String[] {"-size", "18"});
            }
        });
        assertFalse(out, out.indexOf("couldn't process") >= 0);
        Frame frame = (Frame) Launch.showing(PublisherFrame.class, 1).elementAt(0);
        assertNotNull(frame.getMenuBar());
    }

    @Test
    public void converterWritesAppletTagsAndImages() throws Exception {
        File home = home();
        File page = file("page.html", "<p>$\\frac{a}{b}+\\sqrt{x^2+1}$</p>");
        File dir = tmp.newFolder("out");
        new File(dir, "img").mkdir();
        // The converter runs in a child JVM with the test's class path and with user.home pointed
        // at the temporary home, so that its exit code can be checked.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String[][] runs = {
            {"-o", new File(dir, "applets.html").getPath(), page.getPath()},
            {"-outtype", "Images_Only", "-imgtype", "png", "-imgdir", new File(dir, "img").getPath(),
             "-o", new File(dir, "images.html").getPath(), page.getPath()}};
        for (int i = 0; i < runs.length; i++) {
            Vector cmd = new Vector();
            cmd.addElement(java);
            cmd.addElement("-Duser.home=" + home.getPath());
            cmd.addElement("-cp");
            cmd.addElement(System.getProperty("java.class.path"));
            cmd.addElement("welmefen.wizard.EquationServer");
            for (int j = 0; j < runs[i].length; j++)
                cmd.addElement(runs[i][j]);
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // Drains the merged output before waitFor, so that the child cannot block on a full
            // pipe.
            p.getInputStream().readAllBytes();
            assertEquals(0, p.waitFor());
        }
        String applets = new String(Files.readAllBytes(new File(dir, "applets.html").toPath()));
        assertTrue(applets, applets.indexOf("<applet code=\"welmefen.ViewerControl\"") >= 0);
        assertTrue(applets, applets.indexOf("<param name=\"parser\" value=\"webtex\">") >= 0);
        String images = new String(Files.readAllBytes(new File(dir, "images.html").toPath()));
        // The page refers to the image by a path relative to the page, since img lies beside
        // images.html; reading the file back with ImageIO shows that it is a real PNG.
        assertTrue(images, images.indexOf("<img src=\"img/images1.png\"") >= 0);
        assertTrue(javax.imageio.ImageIO.read(new File(dir, "img/images1.png")).getWidth() > 0);
    }

    @Test
    public void converterKeepsEscapedDollarsAndBreaksLongWebtex() throws Exception {
        File home = home();
        // In Java source "\\$5" is the page text \$5, an escaped dollar; the $...$ pair that
        // follows is webtex, and <math> is MathML.
        File page = file("prices.html", "<p>From \\$5: $a+b+c+d+e+f+g+h+i+j+k+l$ and <math><mi>x</mi></math></p>");
        File out = new File(tmp.getRoot(), "prices-out.html");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-Duser.home=" + home.getPath(), "-cp", System.getProperty("java.class.path"),
            "welmefen.wizard.EquationServer", "-linebreak", "true", "-breakwidth", "100", "-fontfamily", "Serif",
            "-o", out.getPath(), page.getPath()).redirectErrorStream(true).start();
        String printed = new String(p.getInputStream().readAllBytes());
        // The child's output is the assert message, so a failing run shows what the converter
        // printed.
        assertEquals(printed, 0, p.waitFor());
        String html = new String(Files.readAllBytes(out.toPath()));
        // The backslash is dropped and the dollar kept as plain text, and the first equation
        // becomes an applet tag.
        assertTrue(html, html.startsWith("<p>From $5: <applet "));
        assertTrue(html, html.indexOf("<param name=\"linebreak\" value=\"true\">") >= 0);
        // The font family reaches the MathML equation by wrapping its content in an mstyle.
        assertTrue(html, html.indexOf("<mstyle fontfamily=\"Serif\"><mi>x</mi></mstyle>") >= 0);
    }

    @Test
    public void utilityMainsPrintTheirReports() {
        String info = printed(new Runnable() {
            public void run() {
                SystemInfo.main(new String[0]);
            }
        });
        assertTrue(info, info.indexOf(System.getProperty("java.version")) >= 0);
        String units = printed(new Runnable() {
            public void run() {
                // Given "1 2.5", the report holds both the em-em and the em-ex pairs checked
                // below.
                BoxUtilities.main(new String[] {"1 2.5"});
            }
        });
        assertTrue(units, units.indexOf("1em 2.5em") >= 0);
        assertTrue(units, units.indexOf("1em 2.5ex") >= 0);
    }

    private Applet applet(String tag) throws Exception {
        // The tag is passed without its closing element, which is added here; AppletRunner loads
        // the page and returns the started applet.
        File page = file("page.html", "<html><body>" + tag + "</applet></body></html>");
        return new AppletRunner(page.toURI().toURL()).start();
    }

    @Test
    public void viewerShowsAWebtexEquation() throws Exception {
        ViewerControl viewer = (ViewerControl) applet("<applet code=\"welmefen.ViewerControl\" width=\"300\" height=\"80\">"
            + "<param name=\"parser\" value=\"webtex\"><param name=\"eq\" value=\"\\frac{a}{b}+\\sqrt{x^2+1}\">"
            + "<param name=\"controls\" value=\"true\">");
        String classes = "";
        for (int i = 0; i < viewer.eq.root.getNumChildren(); i++)
            classes += viewer.eq.root.getChild(i).getClass().getName() + " ";
        // The webtex parses into three children of the root: the fraction, the plus sign as an MO,
        // and the square root.
        assertEquals("welmefen.schema.MFrac welmefen.schema.MO welmefen.schema.MSqrt ", classes);
        assertTrue(viewer.getPreferredWidth() > 0 && viewer.getPreferredHeight() > 0);

        // a right click opens the font size controls
        viewer.eq.mouseClicked(new MouseEvent(viewer.eq, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_DOWN_MASK,
                                              10, 10, 1, false, MouseEvent.BUTTON3));
        // showing() waits until the Controls window appears after the right click.
        Launch.showing(Controls.class, 1);

        // the page script changes the shown equation
        viewer.setMathML("<math><msqrt><mi>y</mi></msqrt></math>");
        // Whitespace is removed before comparing, so only the markup itself has to match what was
        // set.
        String mathml = viewer.getMathML().replaceAll("\\s", "");
        assertEquals("<math><msqrt><mi>y</mi></msqrt></math>", mathml);
    }

    @Test
    public void inputControlEditsItsEquation() throws Exception {
        InputControl input = (InputControl) applet("<applet code=\"welmefen.editor.InputControl\" width=\"500\" height=\"200\">"
            + "<param name=\"eq\" value=\"<math><msup><mi>x</mi><mn>2</mn></msup></math>\">");
        Component eq = (Component) Launch.parts(input, EEquation.class).elementAt(0);
        String typed = "1+";
        // KEY_TYPED events go straight to the EEquation component; the expected MathML shows that
        // "1+" lands before the msup and that the msup's children are written inside mrow
        // elements.
        for (int i = 0; i < typed.length(); i++)
            eq.dispatchEvent(new KeyEvent(eq, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, typed.charAt(i)));
        String mathml = input.getMathML().replaceAll("\\s", "");
        assertTrue(mathml, mathml.indexOf("<mn>1</mn><mo>+</mo><msup><mrow><mi>x</mi></mrow><mrow><mn>2</mn></mrow></msup>") >= 0);
    }

    @Test
    public void serviceProviderEvaluatesAndCompares() throws Exception {
        ServiceProvider services = (ServiceProvider) applet("<applet code=\"welmefen.eval.ServiceProvider\" width=\"1\" height=\"1\">");
        // Services are looked up by name; the x² + 1 formula at x = 3 gives 9 + 1 = 10.
        Evaluator ev = (Evaluator) services.getService("evaluator");
        ev.setMathML("<math><mrow><msup><mi>x</mi><mn>2</mn></msup><mo>+</mo><mn>1</mn></mrow></math>");
        assertEquals(10.0, ev.evalAt(3), 1e-9);
        Comparator cmp = (Comparator) services.getService("comparator");
        cmp.setMathML("<math><mrow><mi>x</mi><mo>+</mo><mi>x</mi></mrow></math>", "<math><mrow><mn>2</mn><mi>x</mi></mrow></math>");
        assertTrue(cmp.compareAsFunction());
        // large values that differ only by rounding are equal; a side undefined at some points is not
        cmp.setMathML("<math><mrow><mn>1000</mn><mi>x</mi><mo>+</mo><mn>1000</mn></mrow></math>",
                      "<math><mrow><mn>1000</mn><mrow><mo>(</mo><mi>x</mi><mo>+</mo><mn>1</mn><mo>)</mo></mrow></mrow></math>");
        assertTrue(cmp.compareAsFunction());
        // Two square roots of x − 0.5 side by side form a product that is undefined for x below
        // 0.5, while x − 0.5 is defined everywhere, so the sides must compare unequal.
        String root = "<msqrt><mi>x</mi><mo>-</mo><mn>0.5</mn></msqrt>";
        cmp.setMathML("<math><mrow>" + root + root + "</mrow></math>",
                      "<math><mrow><mi>x</mi><mo>-</mo><mn>0.5</mn></mrow></math>");
        assertFalse(cmp.compareAsFunction());
        // A name that the provider does not serve gives null.
        assertEquals(null, services.getService("grapher"));
    }
}
