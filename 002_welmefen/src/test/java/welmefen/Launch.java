package welmefen;

import java.awt.Window;
import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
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
}
