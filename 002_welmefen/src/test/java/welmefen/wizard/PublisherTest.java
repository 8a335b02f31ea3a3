/*
 * Runs the publisher two ways: scan feeds a page from a StringReader straight to a Scanner and
 * returns what it wrote, while publish fills in the PublisherFrame's file fields and output
 * format, fires its Process now button and reads the output file back. Before scanning, scan calls
 * Launch.home() and checks the key's license status, then copies its key string into the options.
 * The tests cover the HTML kept around equations, namespace declarations, an unreadable input, and
 * a page published as applets and as PNG images.
 */
package welmefen.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welmefen.Launch;
import welmefen.app.Handler;
import welmefen.license.Key;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;

/**
 * The publisher's window run as the user runs it: source and output file, equation format, then
 * "Process now".
 */
public class PublisherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String publish(PublisherFrame frame, File page, File out, String format) throws Exception {
        // the frame's fields in order: source file, output file; choices: input, output format, image type
        Vector fields = Launch.parts(frame, TextField.class);
        ((TextField) fields.elementAt(0)).setText(page.getPath());
        ((TextField) fields.elementAt(1)).setText(out.getPath());
        ((Choice) Launch.parts(frame, Choice.class).elementAt(1)).select(format);
        // The last button's label is checked, so a changed button row fails here rather than
        // pressing another button.
        Button process = (Button) Launch.parts(frame, Button.class).lastElement();
        assertEquals("Process now", process.getLabel());
        // The event goes straight to actionPerformed, not through the event queue, and the output
        // file is read as soon as that call returns.
        frame.actionPerformed(new ActionEvent(process, ActionEvent.ACTION_PERFORMED, process.getLabel()));
        return new String(Files.readAllBytes(out.toPath()), "UTF-8");
    }

    /** What the Scanner writes for this page, with the trial key the publisher starts with. */
    static String scan(ScannerOptions so, StringReader page) throws Exception {
        Launch.home();
        Key key = new Key();
        key.getLicenseStatus();
        so.setKeyString(key.getKeyString());
        so.setIn(page);
        StringBuffer out = new StringBuffer();
        // Errors go to a buffer that is thrown away, so a failure shows only in the returned
        // output.
        so.setOut(new OutputHandler(out));
        so.setErr(new ErrorHandler(new StringBuffer()));
        Handler handler = new Handler();
        handler.setParameters(new Publisher(), null);
        new Scanner(handler).process(so);
        return out.toString();
    }

    @Test
    public void theTextAndTheBodyTagAroundTheEquationsAreKept() throws Exception {
        // a lone dollar is text, and the page after it is still read and converted
        ScannerOptions so = new ScannerOptions();
        so.setWriteAppletTags(false);
        so.setPrefix("m:");
        String out = scan(so, new StringReader(
            "<BODY onLoad=\"startUp()\" bgcolor=\"#fc0\"><p>It costs $5.</p><math><mi>y</mi></math> end</BODY>"));
        // Everything before the equation is copied unchanged, including the body attributes and
        // the lone dollar, and the math element gets the m: prefix.
        assertTrue(out, out.startsWith("<BODY onLoad=\"startUp()\" bgcolor=\"#fc0\"><p>It costs $5.</p><m:math"));
        assertTrue(out, out.endsWith("</m:math>" + System.lineSeparator() + " end</BODY>"));
        assertEquals("#fc0", so.getBackground());

        // without a head, the declarations go before <body> after the namespace went into <html>
        so = new ScannerOptions();
        so.setWriteAppletTags(false);
        so.setPrefix("m:");
        so.setHeaderDeclaration(ScannerOptions.MATHPLAYER_NAMESPACE);
        out = scan(so, new StringReader("<html><body><math><mi>y</mi></math></body></html>"));
        assertTrue(out, out.startsWith("<html xmlns:m=\"http://www.w3.org/1998/Math/MathML\"><object id=\"mathplayer\""));
    }

    @Test(timeout = 20000)
    public void anInputThatCannotBeReadEndsTheRun() throws Exception {
        StringReader closed = new StringReader("<p>$x$</p>");
        closed.close();
        // A closed StringReader throws IOException on read, and the run must stop with nothing
        // written.
        assertEquals("", scan(new ScannerOptions(), closed));
    }

    @Test
    public void pagePublishesToAppletsAndToImages() throws Exception {
        Launch.home();
        Publisher.main(new String[0]);
        PublisherFrame frame = (PublisherFrame) Launch.showing(PublisherFrame.class, 1).elementAt(0);
        File page = tmp.newFile("page.html");
        // The page holds three equations (an inline $...$ fraction, a \[...\] display root and a
        // MathML element), so three applet tags and three images are expected.
        Files.write(page.toPath(), "<p>$\\frac{a}{b}$, \\[\\sqrt{x^2+1}\\] and <math><mi>y</mi></math>.</p>".getBytes("UTF-8"));

        String applets = publish(frame, page, new File(tmp.getRoot(), "applets.html"), "Viewer Control Applets");
        // split gives one more piece than there are matches, so three applet tags give four pieces
        // and length - 1 is 3.
        assertEquals(applets, 3, applets.split("code=\"welmefen.ViewerControl\"").length - 1);
        assertTrue(applets, applets.indexOf("<m:mfrac><m:mi>a</m:mi><m:mi>b</m:mi></m:mfrac>") >= 0);
        assertTrue(applets, applets.indexOf("<m:mstyle displaystyle='true'><m:msqrt>") >= 0);
        assertTrue(applets, applets.indexOf("<m:math><m:mi>y</m:mi></m:math>") >= 0);

        String images = publish(frame, page, new File(tmp.getRoot(), "images.html"), "Images Only");
        assertTrue(images, images.startsWith("<p><img ") && images.indexOf("<applet") < 0);
        // The \1 backreference makes alt repeat src; group 2 is the height and group 3 the width.
        Matcher img = Pattern.compile("<img src=\"(images\\d.png)\" alt=\"\\1\" height=\"(\\d+)\" width=\"(\\d+)\"").matcher(images);
        for (int i = 1; i <= 3; i++) {
            // Images are expected in page order as images1.png to images3.png, beside the output
            // file.
            assertTrue(images, img.find() && img.group(1).equals("images" + i + ".png"));
            BufferedImage png = ImageIO.read(new File(tmp.getRoot(), img.group(1)));
            assertEquals(img.group(3) + "x" + img.group(2), png.getWidth() + "x" + png.getHeight());
        }

        // a display equation starts on a new line, and the page's last line break is kept once
        Files.write(page.toPath(), "<p>a \\[x\\]\n".getBytes("UTF-8"));
        String nl = System.lineSeparator();
        String display = publish(frame, page, new File(tmp.getRoot(), "display.html"), "Images Only");
        assertTrue(display, display.startsWith("<p>a " + nl + "<p><center>" + nl + "<img "));
        // The output ends with the separator after </center></p>, followed by the page's final
        // line break written as the platform separator.
        assertTrue(display, display.endsWith("</center></p>" + nl + nl));
    }
}
