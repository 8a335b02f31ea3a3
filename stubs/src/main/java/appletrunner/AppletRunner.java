/*
 * Stand-in for a browser's applet runtime, which can't be had here. It reads
 * the first <applet> tag of an HTML page (code, width, height, name, params),
 * gives the applet an AppletStub and AppletContext with the page as document
 * base, and runs init and start in a window. showDocument and showStatus are
 * printed to standard output.
 *
 * usage: java appletrunner.AppletRunner page.html
 */
package appletrunner;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletRunner implements AppletStub, AppletContext {
    private static final Pattern ATTRIBUTE =
        Pattern.compile("([a-zA-Z]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    /** The inside of a tag: quoted values may hold '>'. */
    private static final String TAG_BODY = "(?:[^>\"']|\"[^\"]*\"|'[^']*')*";

    private URL documentBase;
    private URL codeBase;
    private Hashtable attributes = new Hashtable();
    private Hashtable params = new Hashtable();
    private Hashtable streams = new Hashtable();
    private Applet applet;

    /** Reads the first applet tag of the page at url. */
    public AppletRunner(URL page) throws Exception {
        documentBase = page;
        InputStream in = page.openStream();
        String html = new String(in.readAllBytes(), "UTF-8");
        in.close();
        Matcher tag = Pattern.compile("(?is)<applet\\b(" + TAG_BODY + ")>(.*?)</applet>").matcher(html);
        if (!tag.find())
            throw new IllegalArgumentException("no <applet> tag in " + page);
        attributes = readAttributes(tag.group(1));
        Matcher param = Pattern.compile("(?is)<param\\b(" + TAG_BODY + ")>").matcher(tag.group(2));
        while (param.find()) {
            Hashtable p = readAttributes(param.group(1));
            if (p.get("name") != null)
                params.put(((String) p.get("name")).toLowerCase(), p.get("value") == null ? "" : p.get("value"));
        }
        String cb = (String) attributes.get("codebase");
        codeBase = new URL(page, cb == null ? "." : (cb.endsWith("/") ? cb : cb + "/"));
    }

    private static Hashtable readAttributes(String text) {
        Hashtable table = new Hashtable();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            String value = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
            table.put(m.group(1).toLowerCase(), value);
        }
        return table;
    }

    /** Creates the applet of the tag and runs init and start in a window of the tag's size. */
    public Applet start() throws Exception {
        String code = (String) attributes.get("code");
        if (code.endsWith(".class"))
            code = code.substring(0, code.length() - 6);
        applet = (Applet) Class.forName(code.replace('/', '.')).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        int width = Integer.parseInt((String) attributes.getOrDefault("width", "300"));
        int height = Integer.parseInt((String) attributes.getOrDefault("height", "200"));
        final Frame frame = new Frame(code);
        frame.add("Center", applet);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
            }
        });
        applet.setSize(width, height);
        frame.pack();
        frame.setSize(width + frame.getInsets().left + frame.getInsets().right,
                      height + frame.getInsets().top + frame.getInsets().bottom);
        applet.init();
        frame.setVisible(true);
        applet.start();
        frame.validate();
        return applet;
    }

    public static void main(String[] args) throws Exception {
        new AppletRunner(new File(args[0]).getAbsoluteFile().toURI().toURL()).start();
    }

    // AppletStub
    public boolean isActive() {
        // Returns true from the moment start has created the applet, so already during init and
        // still after stop and destroy. A browser reports an applet active only between start and
        // stop.
        return applet != null;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return (String) params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return name.equals(attributes.get("name")) ? applet : null;
    }

    public Enumeration getApplets() {
        Vector v = new Vector();
        // Lists only the applet of the first tag, whereas a browser lists every applet of the
        // document.
        v.addElement(applet);
        return v.elements();
    }

    public void showDocument(URL url) {
        System.out.println("showDocument: " + url);
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " (" + target + ")");
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    public void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return (InputStream) streams.get(key);
    }

    public Iterator getStreamKeys() {
        return streams.keySet().iterator();
    }
}
