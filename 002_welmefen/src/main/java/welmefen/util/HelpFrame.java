/*
 * Opens help for a topic key as soon as an object is constructed. The constructor records the
 * owning windows and may read a help command from an options file. It then shows either the
 * built-in HTML help dialog or a topic URL. The URL goes to the hosting applet's context if one is
 * found, otherwise to a configured external command with %1 replaced by the URL, otherwise to
 * BrowserLauncher. A malformed URL or a failed browser launch falls back to the built-in dialog,
 * and a wait cursor covers the owning windows while the URL is opened.
 */
package welmefen.util;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

import netscape.security.PrivilegeManager;

import welmefen.app.EditorPanel;

/**
 * Shows help, either as a web page in a browser or, if no help URL is set,
 * in a simple built-in help dialog.
 */
public class HelpFrame {

    /**
     * Topic key; null or the empty string selects the general help topic rather than a keyed one.
     */
    private String key;
    /**
     * Editor that requested help; when present it supplies topWindow and the applet host tried
     * first in showHelp, and its absence marks topWindow as a frame this class created itself.
     */
    private EditorPanel editorPanel;
    /**
     * Either the editor's host window or a new Frame that is never shown; it gets the wait cursor
     * and is the fallback owner of the built-in dialog.
     */
    private Window topWindow;
    /**
     * Optional window that takes precedence over topWindow as the dialog owner and for
     * positioning, and also gets the wait cursor.
     */
    private Window directParent;
    Dialog dialog;

    protected Clipboard systemClipboard;

    protected static final int VENDOR_NETSCAPE = 1;
    protected static final int VENDOR_MICROSOFT = 2;
    protected static final int VENDOR_OTHER = 0;
    protected int vendor;

    /**
     * Shows help for key with no editor and no options file, so the built-in dialog, if used, is
     * owned by an invisible Frame.
     */
    public HelpFrame(String key) {
        this(null, null, key, null);
    }

    /**
     * Like the key-only form, but first reads a helpExe setting from the given options file.
     */
    public HelpFrame(String key, String optionsFile) {
        this(null, null, key, optionsFile);
    }

    /**
     * Shows help for key with the editor's host window as owner.
     */
    public HelpFrame(EditorPanel editorPanel, String key) {
        this(editorPanel, null, key, null);
    }

    /**
     * Shows help for key; the dialog is owned by and placed near directParent when that window is
     * a Frame or Dialog.
     */
    public HelpFrame(EditorPanel editorPanel, Window directParent, String key) {
        this(editorPanel, directParent, key, null);
    }

    /**
     * All other constructors delegate here, and showing help is a side effect of construction, so
     * creating the object is the whole call.
     */
    public HelpFrame(EditorPanel editorPanel, Window directParent, String key, String optionsFile) {

        if (editorPanel != null) {
            topWindow = editorPanel.getHostWindow();
        } else {
            // Without an editor there is no real window, so an empty Frame serves as dialog owner;
            // SimpleHelpJDialog disposes it when the dialog closes.
            this.topWindow = new Frame();
        }
        this.editorPanel = editorPanel;
        this.directParent = directParent;
        this.key = key;


        // The options file is read before choosing how to show help, so that a helpExe given there
        // is already set when showHelp takes the application branch.
        if (optionsFile != null) {
            // Null when the file cannot be read, in which case the stored help executable is left
            // unchanged.
            Hashtable table = loadOptionsFromFile(optionsFile);

            if (table != null && !table.isEmpty()) {
                // Only the helpExe option is used; any other keys in the file are ignored.
                String helpExec = (String) table.get("helpExe");
                if (helpExec != null) {
                    HelpInfo.setHelpExecutable(helpExec);
                }
            }
        }

        // Whether a URL is tried depends only on the help URL reported by HelpInfo; a null or
        // empty value always means the built-in dialog.
        if (HelpInfo.getHelpURL() == null || "".equals(HelpInfo.getHelpURL())) { // we don't have a help URL
            showSimpleHelp();
        } else {
            showHelp();
        }

    }


    /**
     * Resolves the topic URL, then tries the applet host, the external command and BrowserLauncher
     * in that order, falling back to showSimpleHelp where a URL cannot be built or opened.
     */
    private void showHelp() {

        String url = null;

        // A key of null selects the general topic URL; otherwise the topic URL for this key is
        // requested.
        if (key == null || key == "") {
            url = HelpInfo.getAbsoluteTopicURL();
        } else {
            url = HelpInfo.getAbsoluteTopicURL(key);
        }

        // strip a trailing slash
        if (url.endsWith("/")) {
            // For example a resolved URL ending in "topic/" becomes "topic", with one slash
            // removed.
            url = url.substring(0, url.length() - 1);
        }

        if (url != null) {

            // make the users life easier, let them know we are working...
            if (topWindow != null) {
                // Both windows get the wait cursor; defaultCursors restores them after the URL is
                // handed off or when URL conversion fails.
                topWindow.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            }
            if (directParent != null) {
                directParent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            }

            // if we have an applet, use applet.getAppletContext().showDocument()
            // to show the parent editor's documents in a new window...

            URL helpURL;

            // The string is passed through HelpInfo.convertToURL only to build the java.net.URL
            // used by the applet context; the application branches below still use the unconverted
            // string.
            try {
                String XURL = HelpInfo.convertToURL(url);
                helpURL = new URL(XURL);
            } // convert the string url to java.net.URL
            catch (MalformedURLException mue) {
                // The cursors are reset before falling back, because the early return skips the
                // reset at the end of the method.
                defaultCursors();
                showSimpleHelp();
                return;
            }

            // Two sources for an applet are tried: the editor's host object, and any Applet
            // ancestor of topWindow.
            Object appletParent = null;
            Component component = null;

            if (editorPanel != null) {
                appletParent = editorPanel.getHost();
            }
            if (topWindow != null) {
                component = topWindow;
            }

            // Walks up the component tree from topWindow; the loop ends with either an Applet or
            // null. A Frame created by the constructor has no parent, so in that case component
            // ends null.
            while (!(component instanceof Applet) && component != null) {
                component = component.getParent();
            }
            AppletContext appletContext = null;

            // The editor's host wins when it is an Applet; the ancestor search result is used only
            // otherwise.
            if (appletParent != null && appletParent instanceof Applet) {

                // get the appletContext and show the next URL
                appletContext = ((Applet) appletParent).getAppletContext();

                // When the Java vendor string contains "netscape", the UniversalConnect privilege
                // is requested through the netscape.security PrivilegeManager before the document
                // is shown.
                if (SystemInfo.JAVA_VENDOR.indexOf("netscape") != -1) {
                    try {
                        PrivilegeManager.enablePrivilege("UniversalConnect");
                    } catch (Exception e) {
                        // A refused privilege is only printed; showDocument is still called below.
                        System.out.println("couldn't get permission for URL connect");
                    }
                }
                // The "_blank" target asks the browser to open the help page in a new window.
                appletContext.showDocument(helpURL, "_blank");

            } else if (component != null) {

                // get the appletContext and show the next URL
                appletContext = ((Applet) component).getAppletContext();

                // Same privilege request as in the host-applet branch, for an applet found as an
                // ancestor of topWindow.
                if (SystemInfo.JAVA_VENDOR.indexOf("netscape") != -1) {
                    try {
                        PrivilegeManager.enablePrivilege("UniversalConnect");
                    } catch (Exception e) {
                        System.out.println("couldn't get permission for URL connect");
                    }
                }
                appletContext.showDocument(helpURL, "_blank");

            } else {

                // we are an Application not an Applet
                if (HelpInfo.getHelpExecutable() != null) {
                    // The configured command line is split into parts, with quoted parts kept
                    // whole, so that it can be passed to Runtime.exec as an argument array.
                    Vector parseExe = parseHelpExe(HelpInfo.getHelpExecutable());
                    String[] parseCmd = new String[parseExe.size()];

                    // parse out the '%1' and replace with our url
                    for (int i = 0; i < parseCmd.length; i++) {
                        String str = (String) parseExe.elementAt(i);
                        // Only the first "%1" in each part is replaced. For example, with URL U
                        // the part "-open:%1" becomes "-open:U", and a part with no %1 is copied
                        // unchanged.
                        int index = str.indexOf("%1");

                        if (index >= 0) {
                            parseCmd[i] = str.substring(0, index) + url + str.substring(index + 2);
                        } else {
                            parseCmd[i] = str;
                        }
                    }
                    try {
                        Runtime runtime = Runtime.getRuntime();
                        // Starts the external process without waiting for it; only a failure to
                        // start it lands in the catch below.
                        runtime.exec(parseCmd);

                    } catch (IOException ioe) {
                        // clear the helpExe:
                        HelpInfo.setHelpExecutable(null);
                        // use our own utility to launch the browser
                        System.out.println("can't use specified helpExe: " + ioe.toString());
                        // After the stored executable is cleared, later help requests go straight
                        // to BrowserLauncher instead of retrying the failing command.
                        System.out.println("use our own utility to launch the browser");
                        try {
                            BrowserLauncher.openURL(url);
                        } catch (IOException ioe2) {
                            // If neither the configured command nor BrowserLauncher can open the
                            // URL, the built-in dialog is shown.
                            showSimpleHelp();
                        }
                    }
                } else {
                    // No help executable is configured, so BrowserLauncher is tried directly, with
                    // the built-in dialog as the fallback.
                    try {
                        // use our own utility to launch the browser
                        BrowserLauncher.openURL(url);
                    } catch (IOException ioe2) {
                        showSimpleHelp();
                    }
                }
            }

            // all done: remove the "waiting" cursor
            try {
                // The calling thread blocks for 900 ms with the wait cursor still showing, then
                // both cursors are reset; if the sleep is interrupted, the reset is skipped.
                Thread.sleep(900);
                defaultCursors();
            } catch (InterruptedException ie) {
            }
        } // end url != null

    }

    /** Takes the "waiting" cursor off both windows. */
    private void defaultCursors() {
        // Either window may be null; each one that exists gets the default cursor.
        if (topWindow != null) {
            topWindow.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        if (directParent != null) {
            directParent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Builds the built-in help dialog on the first usable owner: directParent if set, otherwise
     * topWindow.
     */
    private void showSimpleHelp() {
        SimpleHelpJDialog dialog = null;
        int xPos = 0;
        int yPos = 0;

        // directParent takes precedence even when topWindow also exists, and only a Frame or a
        // Dialog can own the dialog.
        if (directParent != null) {
            if (directParent instanceof Frame) {
                dialog = new SimpleHelpJDialog(this, (Frame) directParent);
            } else if (directParent instanceof Dialog) {
                dialog = new SimpleHelpJDialog(this, (Dialog) directParent);
            }
            // The owner's position is read even when it is neither a Frame nor a Dialog, but in
            // that case dialog stays null and nothing is shown.
            xPos = directParent.getBounds().x;
            yPos = directParent.getBounds().y;

        } else if (topWindow != null) {
            if (topWindow instanceof Frame) {
                dialog = new SimpleHelpJDialog(this, (Frame) topWindow);
            } else if (topWindow instanceof Dialog) {
                dialog = new SimpleHelpJDialog(this, (Dialog) topWindow);
            }
            xPos = topWindow.getBounds().x;
            yPos = topWindow.getBounds().y;
        }

        if (dialog != null) {
            // The dialog is offset 30 pixels right and down from the owner's top-left corner; for
            // an owner at (100, 200) it appears at (130, 230).
            dialog.setLocation(new Point(xPos + 30, yPos + 30));
            // The dialog is non-modal, so this returns at once and the help window stays open next
            // to the owner.
            dialog.show();
        }
    }


    /**
     * Splits the help executable command line into its parts; tokens
     * enclosed in double quotes are kept together as one part.
     */
    private Vector parseHelpExe(String helpExe) {
        // The split is on whitespace, so parts are rejoined with a single space; for example two
        // spaces inside a quoted name come back as one.
        Vector cmdVec = new Vector();
        StringTokenizer st = new StringTokenizer(helpExe);
        String token = null;
        String lastQTokenStarted = null;
        boolean lastQTokenSingle = false;
        // Parts that open with a double quote are collected until a part ends with one. The
        // quote characters stay in the result. For example, "my viewer" %1 gives two parts: "my
        // viewer" (quotes included) and %1.
        while (st.hasMoreTokens()) {
            // For example `"a b c" %1` gives the tokens `"a`, `b`, `c"` and `%1`, which produce
            // the two parts `"a b c"` and `%1`.
            token = st.nextToken();
            if (token.startsWith("\"")) {
                // A token that both starts and ends with a quote, such as `"x"`, is a complete
                // part. A lone `"` has length 1, so it starts a quoted part instead.
                if (token.length() > 1 && token.endsWith("\"")) {
                    cmdVec.add(token);
                } else {
                    // Collection of a quoted part starts here; lastQTokenSingle stays true until a
                    // token ending in a quote closes the part.
                    lastQTokenStarted = token;
                    lastQTokenSingle = true;
                }
            } else if (lastQTokenSingle) {
                if (token.endsWith("\"")) {
                    lastQTokenSingle = false;
                    cmdVec.add(lastQTokenStarted + " " + token);
                    lastQTokenStarted = null;
                } else {
                    // Tokens inside an open quote are appended. If the input ends before a closing
                    // quote, the collected text is not added to the result.
                    lastQTokenStarted += " " + token;
                }
            } else {
                cmdVec.add(token);
            }
        }
        // An empty or all-whitespace helpExe yields an empty Vector, giving an empty command array
        // in showHelp.
        return cmdVec;
    }

    // returns null if the options file can't be read
    private Hashtable loadOptionsFromFile(String fname) {
        // read "option=value" lines from the file
        Hashtable table = new Hashtable();

        // Kept outside the try so the finally block can close the reader whether reading succeeds
        // or fails.
        BufferedReader br = null;
        try {
            String str = null;
            br = new BufferedReader(new FileReader(fname));
            do {
                str = br.readLine();

                if (str != null) {
                    int index = str.indexOf("=");
                    // Lines are split at the first '='. A line with no '=' or with nothing after
                    // it is skipped, so "helpExe=" leaves the setting unset, and "a=b=c" gives
                    // option "a" with value "b=c".
                    if (index >= 0 && index < str.length() - 1) {
                        String option = str.substring(0, index).trim();
                        String value = str.substring(index + 1).trim();
                        // Option and value are trimmed, and a repeated option keeps the value from
                        // its last line.
                        table.put(option, value);
                    }
                }
            } while (str != null);
        } catch (FileNotFoundException fnfe) {
            // A missing file and any other read failure both give null rather than a partial
            // table.
            return null;
        } catch (Exception ex) {
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioe) {
                }
            }
        }

        // A readable file with no valid lines returns an empty table, which the constructor treats
        // the same as null.
        return table;
    }


    /**
     * Non-modal dialog showing the built-in HTML help text.
     */
    static class SimpleHelpJDialog extends JDialog {

        /**
         * HTML shown in the pane; the Frame and Dialog constructors build identical text.
         */
        private String helpText;
        // the HelpFrame that created this dialog
        private HelpFrame helpFrame;
        // owner window, whose background this dialog takes
        private Window ownerWindow;

        /**
         * JDialog has separate Frame and Dialog owner constructors, so the dialog has one
         * constructor for each owner type with the same body.
         */
        public SimpleHelpJDialog(HelpFrame helpRef, Frame owner) {

            // The false argument makes the dialog non-modal, so it does not block input to the
            // owner.
            super(owner, "Help", false);
            this.helpFrame = helpRef;
            this.helpText =
                    "<html><h1>Using the Editor</h1>"
                            + "<h2>Templates</h2>"
                            + "<p>The editor is based on the idea of an equation template. There are templates for "
                            + "fractions, subscripts, superscripts, matrices, etc. To build an equation, you insert templates, "
                            + "and then fill in the blanks.</p>"
                            + "<p>To fill in the blanks, enter letters and numbers from the keyboard, select symbols "
                            + "from a palette, or replace a blank with another template. If you select something before "
                            + "inserting a template from the toolbar, the symbol or expression you've selected will "
                            + "automatically be inserted into the first blank in the template. Some people describe this "
                            + "as \"wrapping\" a template around a selection.</p>"
                            + "<p>By nesting equation templates inside one another, you can build up almost any equation. "
                            + "Navigate around an equation using the mouse and arrow keys. You can also cut and paste "
                            + "sub-expressions to build up more complex expressions.</p>"
                            + "<h2>Moving the Cursor</h2>"
                            + "<p>Most of the time, cursor movement in MathFlow Editor works as you would expect, and you "
                            + "don't need to think too hard about it. However, as the cursor moves through your equation, its "
                            + "shape changes to give you extra information about the equation structure. "
                            + "Spending a few minutes learning about the subtleties of cursor movement will have a big pay off in the "
                            + "long run.</p>"
                            + "<p>MathFlow Editor tries to make cursor movement as natural and as intuitive as possible. In general, "
                            + "the left, right, up and down arrows move the cursor to the next valid insertion point in "
                            + "the corresponding direction. Similarly, clicking the mouse anywhere in an equation moves the cursor to "
                            + "the closest valid location to the click. The cursor may occasionally not move exactly as you would "
                            + "expect on account of the nesting of the MathML structure. In these cases, the cursor movement is giving "
                            + "you additional information about the structure of your equation.</p>"
                            + "<p>To help you follow where the cursor is in the MathML structure of the equation, the MathFlow Editor "
                            + "gives two visual cues. The cursor position is represented by a blinking red vertical bar. However, note that "
                            + "there is a faint gray rectangle as well. This gray rectangle is outlining the equation template containing "
                            + "the cursor location, and is the first cue about the MathML structure near the cursor.</p>"
                            + "<p>The second visual cue about the location of the cursor in the nested MathML template structure is the "
                            + "MathML Ancestry panel. As you move the cursor, you can see the nesting of MathML templates, with the "
                            + "inner most template or symbol that the cursor is on at the far right of the Ancestry panel, and the "
                            + "outermost <math> template on the left.</p>"
                            + "<p>In more complicated situations, one might have several nested rows, whose right hand edges all line "
                            + "up. When this happens, hitting the right arrow will move the cursor from an inner template to an outer "
                            + "template in the nesting. Although you will see the gray rectangle outlining the parent template and MathML "
                            + "Ancestry panel change, the actual cursor position stays the same.</p>"
                            + "<h2>Cursor Movement Shortcuts</h2>"
                            + "<p>A collection of keyboard shortcuts facilitate cursor navigation and selection. "
                            + "These shortcuts don't correspond to menu entries, but rather common mouse operations.</p>"
                            + "<table width=\"400\" cellpadding=\"2\" cellspacing=\"0\" border=\"1\"><tr align=\"left\" valign=\"top\"><td>TAB</td><td>TAB cycles the cursor "
                            + "between the open templateblanks in an equation. After all the templates have been"
                            + "visited, hitting TAB moves the cursor to the end of the equation."
                            + "Continuing to hit TAB repeats the cycle.</td></tr><tr align=\"left\" valign=\"top\"><td>ENTER</td><td>When the cursor is at a location in the"
                            + "MathML structure where a newline is valid, ENTER inserts one.</td></tr><tr align=\"left\" valign=\"top\"><td>End</td><td>Moves the cursor to the "
                            + "end of the current line.</td></tr><tr align=\"left\" valign=\"top\"><td>Home</td><td>Move the cursor to the beginning of the current line.</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-Home</td><td>Move the cursor to the beginning of "
                            + "the equation.</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-End</td><td>Move the cursor to the end of the equation.</td></tr><tr align=\"left\" valign=\"top\"><td>SHIFT-right arrow</td><td>Extends the selection to the "
                            + "right.</td></tr><tr align=\"left\" valign=\"top\"><td>SHIFT-left arrow</td><td>Extends the selection to the left.</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-a</td><td>Select all.</td></tr></table>"

                            + "<h2>Program Shortcuts</h2>"
                            + "<table width=\"400\" cellpadding=\"2\" cellspacing=\"0\" border=\"1\"><tr align=\"left\" valign=\"top\"><td>ctrl-n</td><td>new equation</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-q or alt-F4</td><td>quit</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-a</td><td>select all</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-c</td><td>copy</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-v</td><td>paste</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-x</td><td>cut</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-z</td><td>undo</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-,</td><td>shrink</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-.</td><td>magnify</td></tr></table> "

                            + "<h2>Template Shortcuts</h2>"
                            + "<table width=\"400\" cellpadding=\"2\" cellspacing=\"0\" border=\"1\"><tr align=\"left\" valign=\"top\"><td>ctrl-r</td><td>insert row template (&lt;mrow&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-y</td><td>insert style change template (&lt;mstyle&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-t</td><td>insert text template (&lt;mtext&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-f or ctrl-/</td><td>insert fraction template (&lt;mfrac&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-l, ctrl-b or ctrl-_</td><td>insert subscript template (&lt;msub&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-h, ctrl-p or ctrl-^</td><td>insert superscript template (&lt;msup&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-j</td><td>insert sub and superscript template (&lt;msubsup&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-Q</td><td>insert square root template (&lt;msqrt&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-R</td><td>insert nth root template (&lt;mroot&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-0, ctrl-9 or ctrl-P</td><td>insert parenthesized expression template</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-i</td><td>insert definite integral template</td></tr></table>"
                            + "<p>One final template shortcut that should be mentioned here doesn't involve the control key at all. "
                            + "Hitting the '^' character (by itself without the CTRL key) adds a superscript to the previous expression "
                            + "so that typing 'x^2' gives x with a superscript as expected.</p>"
                            + "</html>";

            // Must be set before initUI, which reads the owner's background and keeps the owner
            // for the close handler.
            this.ownerWindow = owner;

            // Runs last because it needs both helpText and ownerWindow already set.
            initUI();
        }

        /**
         * Same as the Frame constructor, for a Dialog owner.
         */
        public SimpleHelpJDialog(HelpFrame helpRef, Dialog owner) {

            // Non-modal, as in the Frame-owner constructor.
            super(owner, "Help", false);
            this.helpFrame = helpRef;
            this.helpText =
                    "<html><h1>Using the Editor</h1>"
                            + "<h2>Templates</h2>"
                            + "<p>The editor is based on the idea of an equation template. There are templates for "
                            + "fractions, subscripts, superscripts, matrices, etc. To build an equation, you insert templates, "
                            + "and then fill in the blanks.</p>"
                            + "<p>To fill in the blanks, enter letters and numbers from the keyboard, select symbols "
                            + "from a palette, or replace a blank with another template. If you select something before "
                            + "inserting a template from the toolbar, the symbol or expression you've selected will "
                            + "automatically be inserted into the first blank in the template. Some people describe this "
                            + "as \"wrapping\" a template around a selection.</p>"
                            + "<p>By nesting equation templates inside one another, you can build up almost any equation. "
                            + "Navigate around an equation using the mouse and arrow keys. You can also cut and paste "
                            + "sub-expressions to build up more complex expressions.</p>"
                            + "<h2>Moving the Cursor</h2>"
                            + "<p>Most of the time, cursor movement in MathFlow Editor works as you would expect, and you "
                            + "don't need to think too hard about it. However, as the cursor moves through your equation, its "
                            + "shape changes to give you extra information about the equation structure. "
                            + "Spending a few minutes learning about the subtleties of cursor movement will have a big pay off in the "
                            + "long run.</p>"
                            + "<p>MathFlow Editor tries to make cursor movement as natural and as intuitive as possible. In general, "
                            + "the left, right, up and down arrows move the cursor to the next valid insertion point in "
                            + "the corresponding direction. Similarly, clicking the mouse anywhere in an equation moves the cursor to "
                            + "the closest valid location to the click. The cursor may occasionally not move exactly as you would "
                            + "expect on account of the nesting of the MathML structure. In these cases, the cursor movement is giving "
                            + "you additional information about the structure of your equation.</p>"
                            + "<p>To help you follow where the cursor is in the MathML structure of the equation, the MathFlow Editor "
                            + "gives two visual cues. The cursor position is represented by a blinking red vertical bar. However, note that "
                            + "there is a faint gray rectangle as well. This gray rectangle is outlining the equation template containing "
                            + "the cursor location, and is the first cue about the MathML structure near the cursor.</p>"
                            + "<p>The second visual cue about the location of the cursor in the nested MathML template structure is the "
                            + "MathML Ancestry panel. As you move the cursor, you can see the nesting of MathML templates, with the "
                            + "inner most template or symbol that the cursor is on at the far right of the Ancestry panel, and the "
                            + "outermost <math> template on the left.</p>"
                            + "<p>In more complicated situations, one might have several nested rows, whose right hand edges all line "
                            + "up. When this happens, hitting the right arrow will move the cursor from an inner template to an outer "
                            + "template in the nesting. Although you will see the gray rectangle outlining the parent template and MathML "
                            + "Ancestry panel change, the actual cursor position stays the same.</p>"
                            + "<h2>Cursor Movement Shortcuts</h2>"
                            + "<p>A collection of keyboard shortcuts facilitate cursor navigation and selection. "
                            + "These shortcuts don't correspond to menu entries, but rather common mouse operations.</p>"
                            + "<table width=\"400\" cellpadding=\"2\" cellspacing=\"0\" border=\"1\"><tr align=\"left\" valign=\"top\"><td>TAB</td><td>TAB cycles the cursor "
                            + "between the open templateblanks in an equation. After all the templates have been"
                            + "visited, hitting TAB moves the cursor to the end of the equation."
                            + "Continuing to hit TAB repeats the cycle.</td></tr><tr align=\"left\" valign=\"top\"><td>ENTER</td><td>When the cursor is at a location in the"
                            + "MathML structure where a newline is valid, ENTER inserts one.</td></tr><tr align=\"left\" valign=\"top\"><td>End</td><td>Moves the cursor to the "
                            + "end of the current line.</td></tr><tr align=\"left\" valign=\"top\"><td>Home</td><td>Move the cursor to the beginning of the current line.</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-Home</td><td>Move the cursor to the beginning of "
                            + "the equation.</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-End</td><td>Move the cursor to the end of the equation.</td></tr><tr align=\"left\" valign=\"top\"><td>SHIFT-right arrow</td><td>Extends the selection to the "
                            + "right.</td></tr><tr align=\"left\" valign=\"top\"><td>SHIFT-left arrow</td><td>Extends the selection to the left.</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-a</td><td>Select all.</td></tr></table>"

                            + "<h2>Program Shortcuts</h2>"
                            + "<table width=\"400\" cellpadding=\"2\" cellspacing=\"0\" border=\"1\"><tr align=\"left\" valign=\"top\"><td>ctrl-n</td><td>new equation</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-q or alt-F4</td><td>quit</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-a</td><td>select all</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-c</td><td>copy</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-v</td><td>paste</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-x</td><td>cut</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-z</td><td>undo</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-,</td><td>shrink</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-.</td><td>magnify</td></tr></table> "

                            + "<h2>Template Shortcuts</h2>"
                            + "<table width=\"400\" cellpadding=\"2\" cellspacing=\"0\" border=\"1\"><tr align=\"left\" valign=\"top\"><td>ctrl-r</td><td>insert row template (&lt;mrow&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-y</td><td>insert style change template (&lt;mstyle&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-t</td><td>insert text template (&lt;mtext&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-f or ctrl-/</td><td>insert fraction template (&lt;mfrac&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-l, ctrl-b or ctrl-_</td><td>insert subscript template (&lt;msub&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-h, ctrl-p or ctrl-^</td><td>insert superscript template (&lt;msup&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-j</td><td>insert sub and superscript template (&lt;msubsup&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-Q</td><td>insert square root template (&lt;msqrt&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-R</td><td>insert nth root template (&lt;mroot&gt;)</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-0, ctrl-9 or ctrl-P</td><td>insert parenthesized expression template</td></tr><tr align=\"left\" valign=\"top\"><td>ctrl-i</td><td>insert definite integral template</td></tr></table>"
                            + "<p>One final template shortcut that should be mentioned here doesn't involve the control key at all. "
                            + "Hitting the '^' character (by itself without the CTRL key) adds a superscript to the previous expression "
                            + "so that typing 'x^2' gives x with a superscript as expected.</p>"
                            + "</html>";

            // Must be set before initUI, as in the Frame-owner constructor.
            this.ownerWindow = owner;

            // Runs last because it needs both helpText and ownerWindow already set.
            initUI();
        }

        /**
         * Builds a read-only HTML view of helpText in a scroll pane, sizes the dialog to it and
         * installs the close handler.
         */
        private void initUI() {

            // take the owner's background
            setBackground(ownerWindow.getBackground());
            setFont(new Font("Courier", Font.PLAIN, 12));

            Container pane = getContentPane();
            pane.setLayout(new BorderLayout());

            final JEditorPane htmlPane = new JEditorPane();
            HTMLEditorKit kit = new HTMLEditorKit();
            // The HTML editor kit must be installed before setText, so the string is parsed as
            // HTML rather than shown as plain text.
            htmlPane.setEditorKit(kit);
            htmlPane.setText(this.helpText);

            // The caret is placed at the start so the scroll pane opens at the top of the text.
            htmlPane.setCaretPosition(0);
            // Read-only; the pane only displays the help text.
            htmlPane.setEditable(false);

            JComponent helpScroller = new JScrollPane(htmlPane);
            // The scroll pane asks for 600 by 450 pixels, and pack() below sizes the dialog from
            // that.
            helpScroller.setPreferredSize(new Dimension(600, 450));

            JPanel buttonPanel =
                    new JPanel(new BorderLayout());
            // put the help text in the center of the dialog
            buttonPanel.add(helpScroller, BorderLayout.CENTER);
            // The panel holds only the scroll pane, so the help text fills the whole dialog.
            pane.add(buttonPanel, BorderLayout.CENTER);
            // pack() must come after the content is added, or the dialog would be sized without
            // the help pane.
            pack();

            // dispose the dialog when its window is closed
            this.addWindowListener(
                    new WindowAdapter() {
                        public void windowClosing(WindowEvent wwe) {
                            // The dialog is disposed rather than hidden, so each help request
                            // builds a new dialog.
                            dispose();
                            // A hidden owner frame created by HelpFrame goes with the dialog.
                            if (helpFrame.editorPanel == null && ownerWindow == helpFrame.topWindow) {
                                // When directParent owned the dialog, ownerWindow is not
                                // topWindow, so a caller's window is never disposed here.
                                ownerWindow.dispose();
                            }
                        }
                    }
            );
        } // end initUI()


    }
}
