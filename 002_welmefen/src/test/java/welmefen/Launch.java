package welmefen;

import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Vector;

import welmefen.editor.Editor;
import welmefen.editor.EditorFrame;
import welmefen.util.ApplicationInfo;

/**
 * Starts the editor as its command line does: the first call runs an Editor (licence check, frame,
 * single-instance server) on a free port, in a home folder of its own; later calls are second
 * launches, whose arguments the running editor takes through that port.
 */
public class Launch {
    private static File home;

    /** The home folder of this test JVM's programs. */
    public static File home() throws Exception {
        if (home == null) {
            home = Files.createTempDirectory("home").toFile();
            home.deleteOnExit();
            ApplicationInfo.USER_HOME = home.getPath() + File.separator;
        }
        return home;
    }

    /** The editor frame that a launch with these arguments opens. */
    public static EditorFrame editor(final String[] args) throws Exception {
        home();
        Vector before = showing(EditorFrame.class, 0);
        if (before.isEmpty()) {
            ServerSocket free = new ServerSocket(0);
            Editor.port = free.getLocalPort();
            free.close();
            Thread editor = new Thread() {
                public void run() {
                    new Editor(args);
                }
            };
            editor.setDaemon(true);
            editor.start();
        } else {
            // the first launch serves the port once its frame is up
            Socket socket = null;
            for (int tries = 0; socket == null; tries++) {
                try {
                    socket = new Socket(InetAddress.getLocalHost(), Editor.port);
                } catch (java.io.IOException e) {
                    if (tries > 50)
                        throw e;
                    Thread.sleep(100);
                }
            }
            PrintWriter out = new PrintWriter(socket.getOutputStream());
            for (int i = 0; i < args.length; i++)
                out.println(args[i]);
            out.close();
            socket.close();
        }
        Vector frames = showing(EditorFrame.class, before.size() + 1);
        for (int i = 0; i < frames.size(); i++)
            if (!before.contains(frames.elementAt(i)))
                return (EditorFrame) frames.elementAt(i);
        throw new AssertionError("no new editor frame");
    }

    /** The showing windows of a class, once there are at least n of them. */
    public static Vector showing(Class c, int n) throws Exception {
        for (int tries = 0; tries < 300; tries++) {
            Vector found = new Vector();
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (c.isInstance(windows[i]) && windows[i].isShowing())
                    found.addElement(windows[i]);
            if (found.size() >= n)
                return found;
            Thread.sleep(100);
        }
        throw new AssertionError("no " + n + " showing " + c.getName());
    }

    /**
     * A new editor frame on a file holding this equation, once the thread that shows it (and loads
     * the file while it shows) is out of its show().
     */
    public static EditorFrame open(String mathml) throws Exception {
        File f = File.createTempFile("equation", ".mml", home());
        Files.write(f.toPath(), mathml.getBytes("UTF-8"));
        EditorFrame frame = editor(new String[] {f.getPath()});
        for (boolean showing = true; showing; Thread.sleep(50)) {
            showing = false;
            for (Iterator i = Thread.getAllStackTraces().values().iterator(); i.hasNext();) {
                StackTraceElement[] calls = (StackTraceElement[]) i.next();
                for (int j = 0; j < calls.length; j++)
                    showing |= calls[j].getClassName().equals(EditorFrame.class.getName())
                        && calls[j].getMethodName().equals("show");
            }
        }
        return frame;
    }

    /** The components of a class inside a container, at any depth, in their order. */
    public static Vector parts(Container c, Class type) {
        Vector found = new Vector();
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]))
                found.addElement(children[i]);
            if (children[i] instanceof Container)
                found.addAll(parts((Container) children[i], type));
        }
        return found;
    }

    /** Runs r on the event thread; returns when it is done or has opened a modal dialog. */
    public static void edt(Runnable r) throws Exception {
        EventQueue.invokeLater(r);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** Chooses the item with this label in the frame's menus, which must be enabled. */
    public static void menu(EditorFrame frame, String label) throws Exception {
        MenuItem found = null;
        for (int i = 0; i < frame.getMenuBar().getMenuCount() && found == null; i++)
            found = item(frame.getMenuBar().getMenu(i), label);
        final MenuItem item = found;
        assertTrue(label, item != null && item.isEnabled());
        edt(new Runnable() {
            public void run() {
                item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
            }
        });
    }

    private static MenuItem item(Menu menu, String label) {
        MenuItem found = null;
        for (int i = 0; i < menu.getItemCount() && found == null; i++) {
            MenuItem item = menu.getItem(i);
            found = item instanceof Menu ? item((Menu) item, label) : label.equals(item.getLabel()) ? item : null;
        }
        return found;
    }

    /** The showing window of this class. */
    public static Container window(Class c) throws Exception {
        return (Container) showing(c, 1).elementAt(0);
    }

    /** The showing buttons and text fields of a window, in their order. */
    public static Vector controls(Container c) {
        Vector all = parts(c, Component.class), found = new Vector();
        for (int i = 0; i < all.size(); i++) {
            Component part = (Component) all.elementAt(i);
            if (part.isShowing() && (part instanceof Button || part instanceof TextField))
                found.addElement(part);
        }
        return found;
    }

    /** Clicks the button, or presses Enter in the text field, that reads this text. */
    public static void press(Container window, String text) throws Exception {
        Vector parts = controls(window);
        for (int i = 0; i < parts.size(); i++) {
            final Component part = (Component) parts.elementAt(i);
            String reads = part instanceof Button ? ((Button) part).getLabel() : ((TextField) part).getText();
            final String command = part instanceof Button ? ((Button) part).getActionCommand() : reads;
            if (text.equals(reads)) {
                edt(new Runnable() {
                    public void run() {
                        part.dispatchEvent(new ActionEvent(part, ActionEvent.ACTION_PERFORMED, command));
                    }
                });
                return;
            }
        }
        throw new AssertionError("nothing in " + window + " reads " + text);
    }
}
