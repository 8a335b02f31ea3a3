/*
 * Builds the main editor window around a subclass of AuthorEditorPanel and keeps a set of export,
 * toolbar and editing preferences in fields that mirror a key=value preference file. The file is
 * read in init before any UI exists, so initUI can push the stored toolbar, zoom and editing
 * settings into the panel. Every option setter and the quit path write the whole file back. The
 * nested MyEditorPanel does the export work for applet markup, image files and MathML, reading the
 * frame's option fields directly. It also remembers the last save format, so a later plain Save
 * repeats that format without a dialog. The two listener classes connect move, resize, close,
 * iconify and deiconify events to the panel and the about box.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import welmefen.app.AuthorConfigurationInfo;
import welmefen.app.AuthorEditorPanel;
import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.app.Handler;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.FontMapper;
import welmefen.constants.UIConstants;
import welmefen.fonts.FontBroker;
import welmefen.gif.Gif;
import welmefen.jpeg.Jpeg;
import welmefen.png.PNGEncoder;
import welmefen.util.AboutBox;
import welmefen.util.AlertBox;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.HelpInfo;
import welmefen.util.JavaHelpWindowAdapter;
import welmefen.util.OutputHandler;
import welmefen.util.SystemInfo;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;
import welmefen.wizard.CommandLineProcessor;

/**
 * EditorFrame is the container for WebEQ's Author product. The actual Editor functionality,
 * and much of the UI, is implemented in the components of welmefen.app.AuthorEditorPanel.
 * See that package for more details.
 *
 * @see Editor
 */
public class EditorFrame extends Frame implements EditAppletExporter, EditMathMLExporter,
    EditImageExporter, AttributeConstants, CommandIDConstants {
    /**
     * Built on the first Prev or Next click in design mode as a list of File objects. currentIndex
     * starts at -1, so the first Next loads element 0.
     */
    Vector testsuite = null;
    int currentIndex = -1;
    /**
     * The test-suite navigation panel in initUI is added only when this is true, and nothing in
     * this class sets it.
     */
    private boolean designMode = false;

    private String[] argv;
    /**
     * Created in init and handed to the panel constructor, so the frame and the panel share one
     * handler.
     */
    private Handler hl;

    AboutBox about;
    ConfirmDialog confirm;

    SaveAs saveAsApplet;
    SaveAs saveAsImage;
    SaveAs saveAsMathML;

    AppletOptionDialog appletOptionDialog;
    ImageOptionDialog imageOptionDialog;
    ImageTagOptionDialog imageTagOptionDialog;
    MathMLExportOptionDialog mathmlOptionDialog;

    /**
     * Set from the unnamed command-line argument and later from the Open dialog. An empty name
     * means nothing is loaded at the end of init.
     */
    String currentLoadFile = "";
    String currentLoadDir = System.getProperty("user.dir");

    /**
     * One name and one directory serve all three save-as paths, so a save in one format prefills
     * the directory for the next.
     */
    String currentSaveFile = "";
    String currentSaveDir = System.getProperty("user.dir");

    /**
     * Static, so it outlives any single frame. It is filled from the "helpPath" preference key, or
     * on quit from HelpInfo, so it can be written back to the file.
     */
    static String helpPath;

    /**
     * Static table filled by readExportOptions. Keys read by one frame stay present for any later
     * frame.
     */
    private static Hashtable options = new Hashtable();

    AuthorEditorPanel editorPanel;
    WebEQEditorMenu editorMenubar;

    String message;

    // Default and current values of various options
    private final int default_app_pt_size = 18;
    private final String default_codebase_url = "./", default_backcolor_str = "white";
    private final String default_forecolor_str = "black";
    int app_pt_size = default_app_pt_size;
    String codebase_url = default_codebase_url, backcolor_str = default_backcolor_str,
        forecolor_str = default_forecolor_str;

    private final String default_image_type = "PNG";
    private final String default_image_base = "Image";
    private final String default_image_url = "images/";
    private final boolean default_screen_preserved = false;
    /**
     * Not final, unlike the other defaults: eqSaveAsImage overwrites both with the measured pixel
     * size of the last saved image, so the "default" tag size follows that image.
     */
    String default_image_width = "";
    String default_image_height = "";
    String image_type = default_image_type, image_base = default_image_base,
        image_width = default_image_width, image_height = default_image_height;
    /**
     * Starts empty rather than at default_image_url, so getImageURL(false) and getImageURL(true)
     * differ until the preference file or the tag dialog supplies a value.
     */
    String image_url = "";
    boolean screen_preserved = default_screen_preserved;
    /**
     * Stays null until an image is saved, and both image-tag copy paths refuse to run while it is
     * null.
     */
    String image_name = null;

    /**
     * Passed as arguments to getFormattedMathML whenever markup is exported with the user's
     * settings.
     */
    private final int default_markup_type = 1;
    private final int default_encoding = 0;
    private final boolean default_strip_whitespace = false;
    private final boolean default_use_declaration = false;
    private final boolean default_use_prefix = false;
    private final String default_namespace_prefix = "m:";
    private final boolean default_set_clipboard = false;
    int markup_type = default_markup_type;
    int encoding = default_encoding;
    boolean strip_whitespace = default_strip_whitespace;
    boolean use_declaration = default_use_declaration;
    boolean use_prefix = default_use_prefix;
    String namespace_prefix = default_namespace_prefix;
    boolean set_clipboard = default_set_clipboard;

    private final String default_toolbar_name = "#standard";
    private final String default_toolbar_configfile = "";
    /**
     * A field initializer, so it is evaluated while the object is constructed, before init changes
     * the preference directory with setPrefDirFromURL.
     */
    private final String default_toolbar_directory = ApplicationInfo.getPrefDir();
    private String toolbar_name = default_toolbar_name;
    private String toolbar_configfile = default_toolbar_configfile;
    private String toolbar_directory = default_toolbar_directory;

    private final int default_spacebar_behavior = 0;
    private final boolean default_autostretchy = true, default_autoitalics = true,
        default_autofunctions = true, default_greek_normal = true, default_dd_doublestruck = false;
    /**
     * Only the initial zoom. On save, writeExportOptions stores the panel's live zoom instead of
     * this field.
     */
    private final int default_zoom_index = 2;
    private int spacebar_behavior = default_spacebar_behavior;
    private boolean autostretchy = default_autostretchy, autoitalics = default_autoitalics,
        autofunctions = default_autofunctions, greek_normal = default_greek_normal,
        dd_doublestruck = default_dd_doublestruck;
    private int zoom_index = default_zoom_index;

    //last time a version check was sent
    private String lastSend;
    //interval between successive version checks
    private String sendInterval;

    //seconds since the epoch; read from and written to the preference file
    private Long userTime = new Long(System.currentTimeMillis()/1000);

    /**
     * Decides which preference groups the panel offers (setAuthorConfigInfo) and whether init runs
     * the version check.
     */
    private AuthorConfigurationInfo configInfo;
    /**
     * Shared by every constructor that is not given a configuration. The static block below
     * enables every include flag and the version check on it.
     */
    private static final AuthorConfigurationInfo DEFAULT_CONFIG;

    static {
        // Runs once at class load, before any frame exists, so changing DEFAULT_CONFIG here
        // affects all frames built without an explicit configuration.
        DEFAULT_CONFIG = new AuthorConfigurationInfo();

        DEFAULT_CONFIG.setIncludeGeneralPref(true);
        DEFAULT_CONFIG.setIncludeGreekUppercase(true);
        DEFAULT_CONFIG.setIncludeParenthesesStretchy(true);
        DEFAULT_CONFIG.setIncludeRenderDDdoublestruck(true);
        DEFAULT_CONFIG.setIncludeSpacebar(true);
        DEFAULT_CONFIG.setIncludeToolbarConfig(true);
        DEFAULT_CONFIG.setIncludeAutoItalic(true);
        DEFAULT_CONFIG.setIncludeCommonFunctions(true);
        DEFAULT_CONFIG.setAllowVersionCheck(true);

        HelpInfo.setEditor_Type(-1);
    }

    /**
     * With no arguments no file is loaded at startup, and the default configuration is used.
     */
    public EditorFrame() {
        this((String[]) null, DEFAULT_CONFIG);
    }

    public EditorFrame(AuthorConfigurationInfo configInfo) {
           this((String[]) null, configInfo);
    }

    public EditorFrame(String[] argv) {
        this(argv, DEFAULT_CONFIG);
    }

    /**
     * Both fields must be set before init, because init reads argv for command-line options and
     * configInfo for the version-check decision.
     */
    public EditorFrame(String[] argv, AuthorConfigurationInfo configInfo) {
        this.argv = argv;
        this.configInfo = configInfo;

        init();
    }

    /**
     * The order of steps matters: the preference directory is set, then preferences are read, then
     * the version check runs with the loaded dates, then the font mapping file is set inside that
     * directory. Only then is the UI built from the loaded values and the start file opened.
     */
    private void init() {
        DSIProductInfo.setVersionInfo(1, 0);

        // windows menu fonts and colors need special initialization
        if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2)
            if (SystemInfo.OS_NAME.startsWith("windows")) {
                UIConstants.initWindowsMenuFont();
                UIConstants.initWindowsMenuColor();
            }

        // The handler receives the raw argument array, even when it is null.
        hl = new Handler();
        hl.setParameters(this, argv);

        String helpUrl = null;
        // Command-line parsing runs only when there are arguments. Any exception prints a line and
        // leaves helpUrl null, so help and preferences fall back to their defaults.
        if (argv != null && argv.length > 0) {
            try {
                CommandLineProcessor clp = new CommandLineProcessor((URL) null, argv);

                // The value under the empty key is the positional argument, which names the file
                // loaded at the end of init.
                currentLoadFile = clp.getString("", "");
                
                // The "hp" URL becomes the base for both the help location and the preference
                // directory.
                URL hp = clp.getURL("hp", (URL) null);
                helpUrl = (hp == null) ? null : hp.toString();
                
                if (helpUrl != null) {
                    int urlIndex = helpUrl.indexOf("file:");
                    if (urlIndex > -1 && SystemInfo.OS_NAME.startsWith("mac"))
                        helpUrl = helpUrl.substring(0, urlIndex + 5) + "//" +
                            helpUrl.substring(urlIndex + 5);
                    if (!helpUrl.endsWith("/"))
                        helpUrl += "/";
                }
            } catch(Exception e) {
                System.out.println("couldn't process command line arguments");
            }
        }

        if (helpUrl != null)
            HelpInfo.setHelpURL(helpUrl + VersionInfo.getVersion() + "/classes/welmefen/html");
        
        // The preference directory uses the same base plus the version and the user name. Without
        // a base, an empty string is passed and ApplicationInfo decides the directory.
        if (helpUrl != null){
        	ApplicationInfo.setPrefDirFromURL(helpUrl + VersionInfo.getVersion() + "/preferences/" + ApplicationInfo.USER_NAME);
         }else
          ApplicationInfo.setPrefDirFromURL("");
        // Must follow the preference-directory setup above, because readExportOptions reads from
        // ApplicationInfo.getPrefDir().
        readExportOptions();
        // A helpPath stored in the preference file is used only when the command line gave no help
        // URL, so the command line wins.
        if (helpUrl == null && helpPath != null)
            HelpInfo.setHelpURL(helpPath);

        // Runs after readExportOptions so that lastSend, sendInterval and userTime hold their
        // stored values rather than the initial ones.
        if (configInfo.getAllowVersionCheck())
            versionCheck();

        // The font mapping file lives in the same preference directory, so its path is
        // concatenated directly onto getPrefDir().
        FontBroker.setFontMappingFile(ApplicationInfo.getPrefDir() + "FontMapping.opt");
        FontBroker.setFontModel(FontBroker.PREFER_SYSTEM);

        // Built after the preferences are read, since initUI copies toolbar, zoom and editing
        // flags into the new panel.
        initUI();

        // Loading has to wait for initUI, because loadEquation is called on the panel that initUI
        // creates.
        if (currentLoadFile != null && currentLoadFile.length() > 0) {
            editorPanel.loadEquation(currentLoadFile);
        }

    }

    /**
     * Creates the panel, applies the stored preferences to it, optionally adds the design-mode
     * test bar, attaches the menu bar, sizes and centres the frame, and registers its listeners.
     */
    private void initUI() {
        setTitle(VersionInfo.getProduct() + " Editor");

        setFont(UIConstants.FRAME_FONT);

        // The field is replaced by whatever getContentPane returns. All later calls, and the casts
        // to MyEditorPanel in the export methods, go through that returned object.
        editorPanel = new MyEditorPanel(this, hl);
        editorPanel = (AuthorEditorPanel) editorPanel.getContentPane(this);

        // The frame background follows the panel's colour scheme.
        setBackground(editorPanel.myColor);

        // The configuration is applied before the individual settings, then the stored toolbar,
        // zoom and editing flags are copied from the fields read out of the preference file.
        editorPanel.setAuthorConfigInfo(configInfo);
        editorPanel.setToolbarNameAndConfig(toolbar_name, toolbar_configfile);
        editorPanel.setZoomIndex(zoom_index);
        editorPanel.setSpacebarBehavior(spacebar_behavior);
        editorPanel.setAutoStretchy(autostretchy);
        editorPanel.setAutoItalics(autoitalics);
        editorPanel.setAutoFunctions(autofunctions);
        editorPanel.setUpperGreekNormal(greek_normal);

        // This setting is static on FontMapper rather than per panel, so it affects every equation
        // rendered in the process.
        FontMapper.setDifferentialDDoubleStruck(dd_doublestruck);

        // A Frame uses BorderLayout by default, so the panel fills the centre and the optional
        // test bar takes the south edge.
        add(editorPanel, "Center");

        // test suite navigation, only shown in design mode
        if (designMode) {
            Panel p = new Panel();
            p.setBackground(editorPanel.myColorDark);
            p.setLayout(new FlowLayout(FlowLayout.CENTER, 35, 10));

            // Starts disabled because currentIndex is -1 and there is nothing before the first
            // equation.
            final Button prevButton = new Button("Prev Equation");
            prevButton.setEnabled(false);

            final Button nextButton = new Button("Next Equation");

            final Button mathMLButton = new Button("Get MathML");
            final Button contentMathMLButton = new Button("Get Content MathML");

            // Builds the suite on first use, steps back one entry, disables itself at index 0 or
            // below, then loads that file and shows its path as the prompt.
            prevButton.addActionListener(
                new ActionListener() {
                     public void actionPerformed(ActionEvent ae) {
                         if (testsuite == null)
                           testsuite = getTestSuite();

                         currentIndex--;
                         if (currentIndex<=0)
                             prevButton.setEnabled(false);
                         else
                             prevButton.setEnabled(true);

                         String uri = ((File)testsuite.elementAt(currentIndex)).getAbsolutePath();
                         editorPanel.loadEquation(uri);
                         editorPanel.setPromptString(uri);
                     } // actionPerformed()
                 });

            // Steps forward one entry and enables Prev once past index 0. After loading, it prints
            // a marker line whenever the presentation MathML differs from the content MathML for
            // that file.
            nextButton.addActionListener(
                 new ActionListener() {
                         public void actionPerformed(ActionEvent ae) {
                             if (testsuite == null)
                               testsuite = getTestSuite();

                             currentIndex++;
                             if (currentIndex>0)
                                 prevButton.setEnabled(true);
                             else
                                 prevButton.setEnabled(false);

                             String uri = ((File)testsuite.elementAt(currentIndex)).getAbsolutePath();
                             editorPanel.loadEquation(uri);
                             editorPanel.setPromptString(uri);
                             if (!editorPanel.getMathML().equals(editorPanel.getContentMathML())) {
                                 System.out.println("*********something different***************");
                             }
                         } // actionPerformed()
                }); // addActionListener()

            // Opens a separate output window at a fixed size and position that shows the current
            // presentation MathML.
            mathMLButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        OutputHandler l = new OutputHandler(getSchemeColor(),
                            VersionInfo.getProduct() + " MathML Output");
                        l.println(editorPanel.getMathML());
                        l.setSize(400, 400);
                        l.setLocation(600, 150);
                        l.setVisible(true);
                    } // actionPerformed()
                });

            // Same as the button above, but shows the content MathML.
            contentMathMLButton.addActionListener(
                             new ActionListener() {
                                     public void actionPerformed(ActionEvent ae) {
                                 OutputHandler l = new OutputHandler(getSchemeColor(),
                                     VersionInfo.getProduct() + " MathML Output");
                                 l.println(editorPanel.getContentMathML());
                                 l.setSize(400, 400);
                                 l.setLocation(600, 150);
                                 l.setVisible(true);
                             } // actionPerformed()
                 });

            p.add(prevButton);
            p.add(nextButton);

            p.add(mathMLButton);
            p.add(contentMathMLButton);

            add(p, "South");
        } // if

        // The menu bar needs the panel, and the panel then keeps a reference to the menu so its
        // save paths can relabel the Save item through updateSaveMenu.
        editorMenubar = new WebEQEditorMenu(this, editorPanel);
        editorMenubar.initMenu(UIConstants.MENU_FONT);
        editorPanel.setEditorMenu(editorMenubar);

        // The width is 698 plus the left and right insets, which aims at a content area 698 pixels
        // wide. The height is a fixed 400.
        setSize(698 + getInsets().left + getInsets().right, 400);

        // center frame
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameDim = getSize();
        setLocation((screenDim.width - frameDim.width) / 2, 
                    (screenDim.height - frameDim.height) / 2);

	//let the editor regain focus when the mouse enters the frame
	addMouseListener(
	       new MouseAdapter() {
                    public void mouseEntered(MouseEvent me) {
			    Frame f = editorPanel.getMe();
			    f.toFront();
	                    EEquation mathdoc = (EEquation) editorPanel.getMathMLDocument();
	                    Component c = editorPanel.getMathMLDocumentComponent();
			    c.repaint();
			    c.requestFocus();
			    mathdoc.repaint();
			}
	       });
	
        // Resize, move, close, iconify and deiconify handling live in the two nested adapter
        // classes below.
        addComponentListener(new EFCAdapter(this));
        addWindowListener(new EFWAdapter(this));
    }

    /**
     * After showing, the panel is notified and refreshed, and focus returns to the equation.
     */
    public void show() {
        super.show();

        toFront();

        editorPanel.notifyComponentShown();
        // refresh the toolbar on Java 1.6 and later
        if ( System.getProperty("java.version").compareTo("1.6") >= 0 ){
            editorPanel.refreshToolbar();
        }

        editorPanel.updateAll();
        editorPanel.renewFocus();
        // Stores the name the panel actually resolved, so that setToolbarPreferences compares a
        // new choice against the toolbar in use.
        toolbar_name = editorPanel.getToolbarName();
    }

    /**
     * Parses the preference file into the static options table, then overrides each field whose
     * key is present. Any key that is absent leaves its default.
     */
    private void readExportOptions() {
        // With no preference directory nothing is read and every field keeps its default.
        if (ApplicationInfo.getPrefDir() == null)
            return;

        try {
            // The directory and file name are joined with no separator, so getPrefDir() must
            // already end with one.
            BufferedReader br = new BufferedReader(
                new FileReader(ApplicationInfo.getPrefDir() + ApplicationInfo.getPrefFileName()));
            do {
                String line = br.readLine();
                if (line == null) break;
                // Lines with no '=' or with '=' as the last character are skipped, so "ptsize=" is
                // ignored. The line "a=b=c" gives key "a" and value "b=c", since only the first
                // '=' splits. A repeated key keeps its last value.
                int index = line.indexOf("=");
                if (index < 0 || index >= line.length() - 1)
                    continue; // '=' not found || '=' near end

                String key = line.substring(0, index);
                String value = line.substring(index + 1);
                options.put(key, value);
            } while (true);
            br.close();
        } catch (FileNotFoundException e) {
            // File doesn't exist; just return.  Since 'options' is empty,
            // we'll end up with all default values.
            return;

        } catch (Exception e) {
            return;
        }

        // Numeric keys go through Integer.parseInt. Boolean keys become true only for the exact
        // text "true", and any other value sets them to false.
        String str;
        str = (String) options.get("ptsize");
        if (str != null) app_pt_size = Integer.parseInt(str);

        str = (String) options.get("codebase");
        if (str != null) codebase_url = str;

        str = (String) options.get("bgcolor");
        if (str != null) backcolor_str = str;

        str = (String) options.get("fgcolor");
        if (str != null) forecolor_str = str;

        str = (String) options.get("imagetype");
        if (str != null) image_type = str;

        str = (String) options.get("imagebase");
        if (str != null) image_base = str;

        str = (String) options.get("imageurl");
        if (str != null) image_url = str;

        str = (String) options.get("screenPreserved");
        if (str != null) screen_preserved = str.equals("true");

        str = (String) options.get("markuptype");
        if (str != null) markup_type = Integer.parseInt(str);

        str = (String) options.get("encoding");
        if (str != null) encoding = Integer.parseInt(str);

        str = (String) options.get("stripws");
        if (str != null) strip_whitespace = str.equals("true");

        str = (String) options.get("usedecl");
        if (str != null) use_declaration = str.equals("true");

        str = (String) options.get("useprefix");
        if (str != null) use_prefix = str.equals("true");

        str = (String) options.get("useprefix");
        if (str != null) use_prefix = str.equals("true");

        str = (String) options.get("prefix");
        if (str != null) namespace_prefix = str;

        str = (String) options.get("setclipboard");
        if (str != null) set_clipboard = str.equals("true");

	    str = (String) options.get("toolbarname");
        if (str != null) toolbar_name = str;

	    str = (String) options.get("toolbardir");
        if (str != null) toolbar_directory = str;

        str = (String) options.get("toolbarfile");
        if (str != null) toolbar_configfile = str;
		
	    str = (String) options.get("spacebar");
        if (str != null) spacebar_behavior = Integer.parseInt(str);

	    str = (String) options.get("autostretchy");
        if (str != null) autostretchy = str.equals("true");

	    str = (String) options.get("autoitalics");
        if (str != null) autoitalics = str.equals("true");

	    str = (String) options.get("autofunctions");
        if (str != null) autofunctions = str.equals("true");

	    str = (String) options.get("upperGreekNormal");
        if (str != null) greek_normal = str.equals("true");

        str = (String) options.get("ddDoubleStruck");
        if (str != null) dd_doublestruck = str.equals("true");

        str = (String) options.get("zoomIndex");
        if (str != null) zoom_index = Integer.parseInt(str);

	    str = (String) options.get("helpPath");
        // The static helpPath is replaced here, which is what init checks right after this method
        // returns.
        if (str != null) helpPath = str;

        str = (String) options.get("helpExe");
        // The help executable goes straight to HelpInfo instead of into a field of this class.
        if (str != null) HelpInfo.setHelpExecutable(str);

        str = (String) options.get("lastSend");
        if (str != null) lastSend = str;

        str = (String) options.get("sendInterval");
        if (str != null) sendInterval = str;

        // Replaces the startup timestamp with the stored one. Since writeExportOptions writes
        // userTime back, the value first saved is kept across later runs.
        str = (String) options.get("userTime");
        if(str != null) {
            userTime = new Long(Long.parseLong(str));
        }

        return;
    }

    /**
     * Rewrites the whole preference file from the current fields, so a value survives only if its
     * key is written here. The product, version and release lines are written, but
     * readExportOptions maps none of them to a field.
     */
    void writeExportOptions() {
        boolean err = false;

        try {
            // FileOutputStream truncates any existing file, so a failure partway through can leave
            // a shorter file.
            PrintWriter pw = new PrintWriter(new FileOutputStream(ApplicationInfo.getPrefDir()
                + ApplicationInfo.getPrefFileName()));

            //product, version and release info
            pw.println("product=" + VersionInfo.getProduct());
            pw.println("version=" + VersionInfo.getVersion());
            pw.println("release=" + VersionInfo.getRelease());

            pw.println("ptsize=" + app_pt_size);
            pw.println("codebase=" + codebase_url);
            pw.println("bgcolor=" + backcolor_str);
            pw.println("fgcolor=" + forecolor_str);

            pw.println("imagetype=" + image_type);
            pw.println("imagebase=" + image_base);
            pw.println("imageurl=" + image_url);
            pw.println("screenPreserved=" + screen_preserved);

            pw.println("markuptype=" + markup_type);
            pw.println("encoding=" + encoding);
            pw.println("stripws=" + strip_whitespace);
            pw.println("usedecl=" + use_declaration);
            pw.println("useprefix=" + use_prefix);
            pw.println("prefix=" + namespace_prefix);
            pw.println("setclipboard=" + set_clipboard);

	    pw.println("toolbarname=" + toolbar_name);
	    // The toolbar directory and config file are written only when non-empty. On the next read
	    // their keys are then absent and the defaults apply.
	    if(toolbar_directory.length() > 0)
	       pw.println("toolbardir=" + toolbar_directory);
	    if(toolbar_configfile.length() > 0)
		   pw.println("toolbarfile=" + toolbar_configfile);

	    pw.println("spacebar=" + spacebar_behavior);
	    pw.println("autostretchy=" + autostretchy);
	    pw.println("autoitalics=" + autoitalics);
	    pw.println("autofunctions=" + autofunctions);
	    pw.println("upperGreekNormal=" + greek_normal);
        pw.println("ddDoubleStruck=" + dd_doublestruck);

        // The zoom is taken from the live panel, not from zoom_index, so whatever zoom the user
        // last chose is what gets saved.
        pw.println("zoomIndex=" + editorPanel.getZoomIndex());

	    if (helpPath != null)
			pw.println("helpPath=" + helpPath);

        if (HelpInfo.getHelpExecutable() != null)
			pw.println("helpExe=" + HelpInfo.getHelpExecutable());

        //if no last send date is known, write the current date
        if (lastSend != null)
            pw.println("lastSend=" + lastSend);
        else {
            DateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
            pw.println("lastSend=" + parser.format(Calendar.getInstance().getTime()));
        }

        // A missing interval is written as 30, so later runs always find a sendInterval key.
        if (sendInterval != null)
            pw.println("sendInterval=" + sendInterval);
        else
            pw.println("sendInterval=30");

        if (userTime != null)
          pw.println("userTime=" + userTime.toString());

            pw.flush();
            pw.close();

        } catch (Exception e) {
            err = true;
            System.out.println(e);
        }

        // Any exception above ends in an alert naming the file path. On success, each SaveAs
        // dialog created so far is refreshed so it shows the options just saved.
        if (err) {
            message = "Can't save preference file: " + ApplicationInfo.getPrefDir()
                + ApplicationInfo.getPrefFileName();
            (new AlertBox(this, "Error", message)).setVisible(true);
        } else {
            if (saveAsApplet != null)
                saveAsApplet.refresh();
            if (saveAsImage != null)
                saveAsImage.refresh();
            if (saveAsMathML != null)
                saveAsMathML.refresh();
        }
    }

    /**
     * Stores the editing flags, applies them to the panel and to the static FontMapper setting,
     * then saves the preference file.
     */
    public void setEditingPreferences(int spacebar_behavior,
				      boolean autostretchy,
				      boolean autoitalics,
				      boolean autofunctions,
				      boolean greek_normal,
				      boolean dd_doublestruck) {
	    this.spacebar_behavior = spacebar_behavior;
	    this.autostretchy = autostretchy;
	    this.autoitalics = autoitalics;
	    this.autofunctions = autofunctions;
        this.greek_normal = greek_normal;
        this.dd_doublestruck = dd_doublestruck;

        editorPanel.setSpacebarBehavior(spacebar_behavior);
        editorPanel.setAutoStretchy(autostretchy);
        editorPanel.setAutoItalics(autoitalics);
        editorPanel.setAutoFunctions(autofunctions);
        editorPanel.setUpperGreekNormal(greek_normal);

        FontMapper.setDifferentialDDoubleStruck(dd_doublestruck);

        writeExportOptions();
    }

    /**
     * Like every getter in this class that takes get_defaults, returns the factory value when the
     * flag is true and the current value otherwise.
     */
    public int getSpacebarBehavior(boolean get_defaults) {
        if (get_defaults)
	        return default_spacebar_behavior;
        else
	        return spacebar_behavior;
    }
    public boolean getAutoStretchy(boolean get_defaults) {
        if (get_defaults)
	        return default_autostretchy;
        else
	        return autostretchy;
    }
    public boolean getAutoItalics(boolean get_defaults) {
        if (get_defaults)
	        return default_autoitalics;
        else
	        return autoitalics;
    }
    public boolean getAutoFunctions(boolean get_defaults) {
        if (get_defaults)
	        return default_autofunctions;
        else
	        return autofunctions;
    }
    public boolean getUpperGreekNormal(boolean get_defaults) {
        if (get_defaults)
	        return default_greek_normal;
        else
	        return greek_normal;
    }
    public boolean getDifferentialDDoubleStruck(boolean get_defaults) {
        if (get_defaults)
            return default_dd_doublestruck;
        else
            return dd_doublestruck;
    }

    /**
     * Get/Set interface for Toolbar preferences.
     */
	public void setToolbarPreferences(String toolbar_name, String toolbar_configfile) {
		// The toolbar is rebuilt only when the name changes, or when the current name is "custom".
		// With "custom" the config file can change under the same name. rebuildToolbar returning
		// true marks a problem.
		boolean badtoolbar = false;
		if(!this.toolbar_name.equals(toolbar_name) ||
		   this.toolbar_name.equals("custom"))
		   badtoolbar = editorPanel.rebuildToolbar(toolbar_name, toolbar_configfile);

		// On success, the new name and file are stored and saved. On failure, the old name and
		// file are kept, an alert is shown, and the toolbar is rebuilt from the old settings, so
		// nothing is written to the preference file.
		if(badtoolbar == false) {
		    this.toolbar_name = toolbar_name;
		    this.toolbar_configfile = toolbar_configfile;
 		    writeExportOptions();
	   } else {
		    (new AlertBox(this,
		       "Problem with toolbar configuration. Reverting to original toolbar.")).
		                  setVisible(true);
		       // set it back to this.toolbar_name and toolbar_configfile
		    editorPanel.rebuildToolbar(this.toolbar_name, this.toolbar_configfile);
	   }
	}

	/**
	 * Returns default_toolbar_name when default_value is true, otherwise the current toolbar name.
	 */
	public String getToolbarName(boolean default_value) {
	   if (default_value)
	        return default_toolbar_name;
	   else
	        return toolbar_name;
	}

    public String getToolbarConfigFile(boolean default_value) {
	   if (default_value)
	       return default_toolbar_configfile;
	   else
		   return toolbar_configfile;
    }

	/**
	 * Opens a load dialog in the last toolbar directory and returns directory plus file name, or
	 * null if the dialog was cancelled.
	 */
	public String loadToolbarConfigFile() {
		FileDialog fd = new FileDialog(this, 	"Choose toolbar configuration file", FileDialog.LOAD);
		fd.setDirectory(toolbar_directory);
		fd.show();

		String filename = null;
		if(fd.getDirectory() != null && fd.getFile() != null) {
		  String fnlist = fd.getFile();
		  // A trailing ".*.*" is cut off, so "bar.cfg.*.*" becomes "bar.cfg". setFile writes the
		  // stripped name back so that getFile below returns it.
		  if(fnlist.endsWith(".*.*")) {
		     fnlist = fnlist.substring(0, fnlist.length() - 4);
		     fd.setFile(fnlist);
		  }
          // Remembers the chosen directory so the next dialog opens there. It is persisted on the
          // next preference save.
          toolbar_directory = fd.getDirectory();
		  filename = fd.getDirectory() + fd.getFile();
		}
		return(filename);
	}

    // current color scheme info
    public Color getSchemeColor() {
        return editorPanel.myColor;
    }
    public Color getSchemeColorDark() {
        return editorPanel.myColorDark;
    }


    /**
     * Returns the panel under its EditorPanel type.
     */
    public EditorPanel getEditorPanel() {
        return editorPanel;
    }

    /**
     * Stores the applet options and saves them to the preference file at once.
     */
    public void setAppletOptions(int app_pt_size, String codebase_url, String backcolor_str,
        String forecolor_str) {
        this.app_pt_size = app_pt_size;
        this.codebase_url = codebase_url;
        this.backcolor_str = backcolor_str;
        this.forecolor_str = forecolor_str;

        writeExportOptions();
    }

    public int getAppletPtSize(boolean get_defaults) {
        if (get_defaults)
            return default_app_pt_size;
        else
            return app_pt_size;
    }

    public String getCodebaseURL(boolean get_defaults) {
        if (get_defaults)
            return default_codebase_url;
        else
            return codebase_url;
    }

    public String getBackgroundColor(boolean get_defaults) {
        if (get_defaults)
            return default_backcolor_str;
        else
            return backcolor_str;
    }

    public String getForegroundColor(boolean get_defaults) {
        if (get_defaults)
            return default_forecolor_str;
        else
            return forecolor_str;
    }

    /**
     * The export entry points delegate to MyEditorPanel. The save variants pass true, so the user
     * is always asked for a file name.
     */
    public void eqCopyAsApplet() {
        ((MyEditorPanel) editorPanel).eqCopyAsApplet();
    }

    public void eqSaveAsApplet() {
        ((MyEditorPanel) editorPanel).eqSaveAsApplet(true);
    }

    /**
     * Stores the image options and saves them right away. The tag options below follow the same
     * pattern.
     */
    public void setImageOptions(String image_type, String image_base, boolean screen_preserved) {
        this.image_type = image_type;
        this.image_base = image_base;
        this.screen_preserved = screen_preserved;

        writeExportOptions();
    }

    public void setImageTagOptions(String image_width, String image_height, String image_url) {
        this.image_width = image_width;
        this.image_height = image_height;
        this.image_url = image_url;

        writeExportOptions();
    }

    public String getImageType(boolean get_defaults) {
        if (get_defaults)
            return default_image_type;
        else
            return image_type;
    }

    public String getImageBase(boolean get_defaults) {
        if (get_defaults)
            return default_image_base;
        else
            return image_base;
    }

    public String getImageWidth(boolean get_defaults) {
        if (get_defaults)
            return default_image_width;
        else
            return image_width;
    }

    public String getImageHeight(boolean get_defaults) {
        if (get_defaults)
            return default_image_height;
        else
            return image_height;
    }

    public String getImageURL(boolean get_defaults) {
        if (get_defaults)
            return default_image_url;
        else
            return image_url;
    }

    /**
     * Returns the file name of the last saved image, without its directory, or null if no image
     * has been saved yet.
     */
    public String getImageName() {
        return image_name;
    }

    public void eqCopyAsImage() {
        ((MyEditorPanel) editorPanel).eqCopyAsImage();
    }

    public void eqSaveAsImage() {
        ((MyEditorPanel) editorPanel).eqSaveAsImage(true);
    }

    public boolean getScreenPreserved(boolean get_defaults) {
        if (get_defaults)
            return default_screen_preserved;
        else
            return screen_preserved;
    }

    /**
     * Unlike the other setters, this does not call writeExportOptions. The value reaches the file
     * only on the next write made by another setter or by quit.
     */
    public void setScreenPreserved(boolean screen_preserved) {
        this.screen_preserved = screen_preserved;
    }


    /**
     * Stores all MathML export options at once and saves them to the preference file.
     */
    public void setMathMLOptions(int markup_type, int encoding, boolean strip_whitespace,
        boolean use_declaration, boolean use_prefix, String namespace_prefix,
        boolean set_clipboard) {
        this.markup_type = markup_type;
        this.encoding = encoding;
        this.strip_whitespace = strip_whitespace;
        this.use_declaration = use_declaration;
        this.use_prefix = use_prefix;
        this.namespace_prefix = namespace_prefix;
        this.set_clipboard = set_clipboard;

        writeExportOptions();
    }

    public int getMarkupType(boolean get_defaults) {
        if (get_defaults)
            return default_markup_type;
        else
            return markup_type;
    }

    public int getCharEncoding(boolean get_defaults) {
        if (get_defaults)
            return default_encoding;
        else
            return encoding;
    }

    public boolean getStripWhitespace(boolean get_defaults) {
        if (get_defaults)
            return default_strip_whitespace;
        else
            return strip_whitespace;
    }

    public boolean getUseNSDeclaration(boolean get_defaults) {
        if (get_defaults)
            return default_use_declaration;
        else
            return use_declaration;
    }

    public boolean getUseNSPrefix(boolean get_defaults) {
        if (get_defaults)
            return default_use_prefix;
        else
            return use_prefix;
    }

    public String getNamespacePrefix(boolean get_defaults) {
        if (get_defaults)
            return default_namespace_prefix;
        else
            return namespace_prefix;
    }

    public boolean getSetClipboardFormat(boolean get_defaults) {
        if (get_defaults)
            return default_set_clipboard;
        else
            return set_clipboard;
    }

    public void eqCopyAsMathML() {
        ((MyEditorPanel) editorPanel).eqCopyAsMathML();
    }

    public void eqSaveAsMathML() {
        ((MyEditorPanel) editorPanel).eqSaveAsMathML(true);
    }

    /**
     * Fills the static VersionCheck fields, then runs the check with the stored last-send date and
     * interval.
     */
    private void versionCheck() {

        //set values for the version check
        VersionCheck.setDS_Product("WEQE");
        VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
        // Only the first three letters of the upper-cased OS name are sent, so "windows xp"
        // becomes "WIN".
        VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0,3));
        VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
        VersionCheck.setDS_UserTime(userTime.toString());
        VersionCheck.setLastSend(lastSend);
        VersionCheck.setSendInterval(sendInterval);

        //run the version check and keep the new last send date
        String newLastSend = VersionCheck.versionCheck(lastSend, sendInterval);
        // A non-null result replaces lastSend, which the next writeExportOptions stores.
        if(newLastSend != null)
            lastSend = newLastSend;
    }

    /**
     * True only while an about box exists and is currently showing.
     */
    boolean isAboutBoxShowing() {
        if (about != null && about.isShowing()) {
            return true;
        } else
            return false;
    }

    /**
     * Collects every file under a fixed directory through addFileRecursive. The order follows
     * listFiles, with each subdirectory's files placed where that subdirectory is listed.
     */
    Vector getTestSuite() {
        File dir = new File("C:\\user\\testsuite");
        Vector eqfiles = new Vector();

        EditorFrame.this.addFileRecursive(dir, eqfiles);
        return(eqfiles);
    }

    /**
     * Appends plain files in listing order and descends into each directory as soon as it is met,
     * so the recursion is depth-first.
     */
    private void addFileRecursive(File dir, Vector eqfiles) {
         File list[] = dir.listFiles();
         for (int i=0;i<list.length;i++) {
             File f = list[i];
             if (f.isFile()) {
                 eqfiles.addElement(f);
             } else if (f.isDirectory()) {
                 addFileRecursive(f,eqfiles);
             }
         }
    }

    /**
     * Takes the cursor's focus away only if it has focus, which avoids a repaint when nothing
     * changes. startCursorBlinking below does the reverse.
     */
    private void stopCursorBlinking() {
        EEquation doc = (EEquation) editorPanel.getMathMLDocument();
        Cursor ecursor = doc.getECursor();

        if(ecursor.isCursorFocused()){
            ecursor.lostFocus();
            doc.repaint();
        }
    }

    private void startCursorBlinking() {
        EEquation doc = (EEquation) editorPanel.getMathMLDocument();
        Cursor ecursor = doc.getECursor();

        if(!ecursor.isCursorFocused()){
            ecursor.gotFocus();
            doc.repaint();
        }
    }

    /**
     * While the about box is up, focus goes to it, the cursor stops, the toolbar is disabled, and
     * the menus are disabled too except on Mac.
     */
    public void notifyAboutBoxShown() {
        about.requestFocus();
        stopCursorBlinking();
        editorPanel.setToolbarEnabled(false);

        //menus stay enabled on Mac
        if (!SystemInfo.OS_NAME.startsWith("mac"))
            editorPanel.disableAllMenus();
    }

    /**
     * Undoes notifyAboutBoxShown, and returns focus to the panel before the cursor is started
     * again.
     */
    public void notifyAboutBoxHidden() {
        editorPanel.renewFocus();
        startCursorBlinking();
        editorPanel.setToolbarEnabled(true);

        //menus stay enabled on Mac
        if (!SystemInfo.OS_NAME.startsWith("mac"))
            editorPanel.enableAllMenus();
    }

    /**
     * Static nested class that holds an explicit reference to its frame, so it reads and writes
     * the frame's option and file-name fields directly.
     */
    private static class MyEditorPanel extends AuthorEditorPanel {

        /**
         * 0 means no format has been saved yet, and eqSaveAs then shows its format dialog. Each
         * successful save-as records its own constant here.
         */
        private int save_as_type = 0;
        private final int SAVE_AS_APPLET = 1;
        private final int SAVE_AS_MATHML = 2;
        private final int SAVE_AS_IMAGE  = 3;
        private final EditorFrame editorFrame;

        /**
         * The panel is built in ALL_MODE with the frame's shared handler.
         */
        MyEditorPanel(EditorFrame frame, Handler hl) {
            super(hl, ALL_MODE);

            this.editorFrame = frame;
        }

        /**
         * When the equation has unsaved changes, the confirm box may save first or cancel. If the
         * action goes ahead, the image name, the save file name and the Save menu label are all
         * cleared.
         */
        public void eqNew() {
            boolean ok = true;

            if (eq != null && eq.isTainted()) {
                ok = showConfirmBox();
            }

            // Clearing image_name means image-tag copying is refused until the new equation is
            // saved as an image.
            if (ok) {
                super.eqNew();
                editorFrame.image_name = null;
                editorFrame.currentSaveFile = "";
                editorFrame.editorMenubar.updateSaveMenu("");
            }
        }

        /**
         * Asks for confirmation only when the equation is tainted, then runs the file dialog.
         */
        public void eqOpen() {
            boolean ok = true;

            if (eq != null && eq.isTainted()) {
                ok = showConfirmBox();
            }

            if (ok)
                eqOpenCallback();
        }

        /**
         * Plain Save repeats the last format without a dialog through eqSaveAs, and asks for a
         * format only when none is recorded yet.
         */
        public void eqSave() {
                eqSaveAs();
        }

        /**
         * If helpPath is unset, it is taken from HelpInfo so it is written to the preference file
         * on exit.
         */
        public void eqQuit() {

            if (editorFrame.helpPath == null) {
                String url = HelpInfo.getHelpURL();
                editorFrame.helpPath = url;
            }

            boolean ok = true;
            if (eq != null && eq.isTainted()) {
                ok = showConfirmBox();
            }

            // Once confirmed, a "notifyShutdown" line is sent to a socket on the local host at
            // Editor.port. Any failure, such as nothing listening, is ignored. Preferences are
            // then written before the superclass quit runs.
            if (ok) {
                try {
                    InetAddress serverHost = InetAddress.getLocalHost();
                    Socket editorServerSocket = new Socket(serverHost, Editor.port);
                    PrintWriter out = new PrintWriter(editorServerSocket.getOutputStream());
                    out.println("notifyShutdown");
                    out.close();
                    editorServerSocket.close();
                } catch (Exception e) {
                }
                editorFrame.writeExportOptions();
                super.eqQuit();
            }
        }

        /**
         * Prefills the dialog with the last directory and file and returns quietly on cancel. A
         * trailing ".*.*" is stripped from the chosen name, as in the save paths.
         */
        private void eqOpenCallback() {
            FileDialog fd = new FileDialog(editorFrame, VersionInfo.getProduct() + ": Open", FileDialog.LOAD);
            fd.setDirectory(editorFrame.currentLoadDir);
            fd.setFile(editorFrame.currentLoadFile);

            fd.setVisible(true);
            if (fd.getDirectory() == null || fd.getFile() == null)
                return;

            editorFrame.currentLoadFile = fd.getFile();
            if (editorFrame.currentLoadFile.endsWith(".*.*")) {
                editorFrame.currentLoadFile = editorFrame.currentLoadFile.substring(0,
                    editorFrame.currentLoadFile.length() - 4);
                fd.setFile(editorFrame.currentLoadFile);
            }
            editorFrame.currentLoadDir = fd.getDirectory();

            loadEquation(editorFrame.currentLoadDir + editorFrame.currentLoadFile);
            // The loaded equation is marked tainted, so New, Open or Quit right after opening asks
            // for confirmation.
            eq.setTainted(true);
        }
        
        /**
         * With a recorded format, the equation is saved straight to currentSaveDir plus
         * currentSaveFile without a file dialog. Otherwise a format dialog is centred on the
         * frame.
         */
        private void eqSaveAs() {
          switch(save_as_type) {
          case SAVE_AS_APPLET: eqSaveAsApplet(false);
              break;

          case SAVE_AS_MATHML: eqSaveAsMathML(false);
              break;

          case SAVE_AS_IMAGE: eqSaveAsImage(false);
              break;

          default:
             EqSaveDialog esd = new EqSaveDialog(editorFrame);

             Rectangle rf = editorFrame.getBounds();
             Rectangle rd = esd.getBounds();
             // Centring works like this: a frame at (100,50) sized 700x400 and a dialog sized
             // 300x200 give the location (300,150).
             esd.setLocation(rf.x + (rf.width - rd.width) / 2, rf.y + (rf.height - rd.height) / 2);
             esd.show();
             break;
          }
        }

        /**
         * With need_dialog false, the stored directory and file are reused unchanged. The dialog
         * suggests the previous name only when the last save was also an applet, and ".html"
         * otherwise.
         */
        void eqSaveAsApplet(boolean need_dialog) {
            if (need_dialog) {
                FileDialog fd = new FileDialog(editorFrame, "Save As Applet", FileDialog.SAVE);
                fd.setDirectory(editorFrame.currentSaveDir);
                if (save_as_type == SAVE_AS_APPLET)
                    fd.setFile(editorFrame.currentSaveFile);
                else
                    fd.setFile(".html");

                fd.setVisible(true);
                if (fd.getDirectory() == null || fd.getFile() == null)
                    return;

                editorFrame.currentSaveFile = fd.getFile();
                if (editorFrame.currentSaveFile.endsWith(".*.*")) {
                    editorFrame.currentSaveFile = editorFrame.currentSaveFile.substring(0,
                        editorFrame.currentSaveFile.length() - 4);
                    fd.setFile(editorFrame.currentSaveFile);
                }
                editorFrame.currentSaveDir = fd.getDirectory();
            }

            // Writes the applet markup, reports the path, clears the tainted flag, records the
            // applet format and relabels the Save menu.
            OutputHandler oh = new OutputHandler(editorFrame.currentSaveDir + editorFrame.currentSaveFile);
            oh.println(getAppletTags());
            oh.close();

            setPromptString("Saved as: " + editorFrame.currentSaveDir + editorFrame.currentSaveFile);
            eq.setTainted(false);

            save_as_type = SAVE_AS_APPLET;
            editorFrame.editorMenubar.updateSaveMenu("Applet");
            updateAll();
        }

        /**
         * Renders the equation into an offscreen image and encodes it in the chosen format.
         */
        void eqSaveAsImage(boolean need_dialog) {

            if(need_dialog) {

                FileDialog fd;

                // The dialog title and file extension follow image_type. Any value other than
                // "JPEG" or "PNG" falls through to GIF.
                if(editorFrame.image_type.equals("JPEG")) {
                    fd = new FileDialog(editorFrame,  VersionInfo.getProduct() + ": Save as JPEG", FileDialog.SAVE);
                    fd.setFile(editorFrame.image_base + ".jpg");
                }
                else if(editorFrame.image_type.equals("PNG")) {
                    fd = new FileDialog(editorFrame,  VersionInfo.getProduct() + ": Save as PNG", FileDialog.SAVE);
                    fd.setFile(editorFrame.image_base + ".png");
                }
                else {
                    fd = new FileDialog(editorFrame,  VersionInfo.getProduct() + ": Save as GIF", FileDialog.SAVE);
                    fd.setFile(editorFrame.image_base + ".gif");
                }

                fd.setDirectory(editorFrame.currentSaveDir);
                fd.setVisible(true);
                if (fd.getDirectory() == null || fd.getFile() == null)
                    return;

                editorFrame.currentSaveFile = fd.getFile();
                if (editorFrame.currentSaveFile.endsWith(".*.*")) {
                    editorFrame.currentSaveFile = editorFrame.currentSaveFile.substring(0,
                        editorFrame.currentSaveFile.length() - 4);
                    fd.setFile(editorFrame.currentSaveFile);
                }
                editorFrame.currentSaveDir = fd.getDirectory();
            }

            // The vertical alignment is switched to "top" for rendering and set back to "edit"
            // after the file is written.
            eq.setVAlign("top");

            // bg is resolved from the root's first child and installed before the redraw. The
            // panel's own background is reinstalled right after the redraw.
            Color bg = eq.root.getChild(0).resolveColor((short) 81);
            Color bkgnd = eq.getBackground();

            eq.initBG(bg);

            int zoom = eq.getZoomFactor();

            // Unless screen_preserved is set, the image is rendered at zoom 100, and the earlier
            // zoom is restored after writing.
            if (!editorFrame.screen_preserved)
                eq.setZoomFactor(100);
            eq.root.layout();
            eq.redraw();
            eq.initBG(bkgnd);
            
            // The unbroken size is the root's size plus one pixel in each direction.
            int gif_width = eq.root.getWidth() + 1;
            int gif_height = eq.root.getHeight() + 1;

            // Each break entry holds a horizontal position whose absolute value marks where a line
            // ends. A positive entry adds eq.indent to the segment that follows it, and the widest
            // segment becomes the image width. For example, breaks [100, -250], root width 320 and
            // indent 20 give segments 100, 170 and 70, so the width is 170.
            if (eq.breaks.size() > 0) {
                int width = 0;
                int max_width = 0, min_ascent = 0, avail_width = 0;
                Integer bbreak = null;
                Integer prev_bbreak = null;
                Enumeration e = eq.breaks.elements();
                while (e.hasMoreElements()) {
                    bbreak = (Integer)e.nextElement();
                    width = Math.abs(bbreak.intValue()) -
                        ((prev_bbreak == null) ? 0 : Math.abs(prev_bbreak.intValue()));
                    if (prev_bbreak != null && prev_bbreak.intValue() > 0)
                        width += eq.indent;
                    if (width > max_width)
                        max_width = width;
                    prev_bbreak = bbreak;
                }

                width = eq.root.getWidth() - Math.abs(prev_bbreak.intValue());
                if (prev_bbreak.intValue() > 0)
                    width += eq.indent;
                if (width > max_width)
                    max_width = width;
                gif_width = max_width;

                // With line breaks, the image height is also increased by eq.offsety.
                gif_height += eq.offsety;
            }

            // Padding is added on both sides. For example, width 170 with padding 5 becomes 180.
            gif_width += 2 * eq.padding;
            gif_height += 2 * eq.padding;

            // The measured size becomes both the default and the current tag size, so a later
            // image-tag copy uses the real dimensions.
            editorFrame.default_image_width = "" + gif_width;
            editorFrame.default_image_height = "" + gif_height;
            editorFrame.image_width = editorFrame.default_image_width;
            editorFrame.image_height = editorFrame.default_image_height;

            Image image = eq.getHandler().getComponent().createImage(gif_width, gif_height);

            Graphics bitBuf = image.getGraphics();

            bitBuf.setColor(bg);
            // The background fill extends 10 pixels past the image size in each direction. A
            // drawing failure is only printed, and the file is still written with whatever was
            // drawn.
            bitBuf.fillRect(0,0,gif_width+10,gif_height+10);
            bitBuf.setColor(Color.black);

            try {
              bitBuf.drawImage(eq.getFace(),eq.padding,eq.padding,handler.getImageObserver());
            } catch (Exception e) { System.out.println("graphics error while attempting to " +
				  		       "save equation image"); }

            // Only the file name is stored. eqCopyAsImage puts image_url in front of it when
            // building the tag.
            editorFrame.image_name = editorFrame.currentSaveFile;

            // The encoder is chosen with the same string test as the dialog, so the file contents
            // match the extension that was suggested.
            if(editorFrame.image_type.equals("JPEG")) {
                new Jpeg(image,editorFrame.currentSaveDir + editorFrame.image_name, 90, 1);
            }
            else if(editorFrame.image_type.equals("PNG")) {
                PNGEncoder encoder = new PNGEncoder(image);
                encoder.write(editorFrame.currentSaveDir + editorFrame.image_name);
            }
            else {
                new Gif(image,editorFrame.currentSaveDir + editorFrame.image_name);
            }

            // Restores the alignment and, if it was changed, the zoom, then lays out and redraws
            // so the screen shows the normal editing view again.
            eq.setVAlign("edit");
            if (!editorFrame.screen_preserved)
                eq.setZoomFactor(zoom);
            eq.root.layout();
            eq.redraw();

            setPromptString("Saved as: " + editorFrame.currentSaveDir + editorFrame.currentSaveFile);
            eq.setTainted(false);

            save_as_type = SAVE_AS_IMAGE;
            editorFrame.editorMenubar.updateSaveMenu("Image");
            updateAll();
        }

        /**
         * Mirrors eqSaveAsApplet with MathML markup and ".mml". The literal 2 in the test below
         * equals SAVE_AS_MATHML.
         */
        void eqSaveAsMathML(boolean need_dialog) {
            if (need_dialog) {
                FileDialog fd = new FileDialog(editorFrame, "Save As MathML", FileDialog.SAVE);
                fd.setDirectory(editorFrame.currentSaveDir);
                if (save_as_type == 2)
                    fd.setFile(editorFrame.currentSaveFile);
                else
                    fd.setFile(".mml");

                fd.setVisible(true);
                if (fd.getDirectory() == null || fd.getFile() == null)
                    return;

                editorFrame.currentSaveFile = fd.getFile();
                if (editorFrame.currentSaveFile.endsWith(".*.*")) {
                    editorFrame.currentSaveFile = editorFrame.currentSaveFile.substring(0,
                        editorFrame.currentSaveFile.length() - 4);
                    fd.setFile(editorFrame.currentSaveFile);
                }
                editorFrame.currentSaveDir = fd.getDirectory();
            }

            OutputHandler oh = new OutputHandler(editorFrame.currentSaveDir + editorFrame.currentSaveFile);
            oh.println(getMathMLTags());
            oh.close();

            setPromptString("Saved as: " + editorFrame.currentSaveDir + editorFrame.currentSaveFile);
            eq.setTainted(false);

            save_as_type = SAVE_AS_MATHML;
            editorFrame.editorMenubar.updateSaveMenu("MathML");
            updateAll();

        }

        /**
         * Copies the equation tree into the panel's internal clipboard, which enables Paste, and
         * puts the applet markup on the system clipboard. A clipboard window is created if needed
         * to show the text.
         */
        void eqCopyAsApplet() {
          clipboard = eq.root.getCopy();
          editorMenu.enablePasteMenu();
          String str = getAppletTags();
          placeOnClipboard(str);
          if (clipboardWindow != null) {
              clipboardWindow.setContents(str);
          } else {
              clipboardWindow = new ClipboardWindow(editorFrame);
              clipboardWindow.setContents(str);
              }
        }

        /**
         * Builds an img tag from the last saved image. For example, url "img", name "eq.png" and
         * size 180x60 give <img src="img/eq.png" width="180" height="60"/>.
         */
        void eqCopyAsImage() {
            if (editorFrame.image_name == null) {
                showPanelAlertBox("Alert", "You have to save the equation as an image first");
            } else {
               // A non-empty url without a trailing slash gets one, and the change stays in
               // image_url, so it is also saved to the preferences later.
               if (editorFrame.image_url.length() > 0 &&
                    !editorFrame.image_url.endsWith("/")) {
               editorFrame.image_url = editorFrame.image_url + "/";
              }
                String str = "<img src=\"" + editorFrame.image_url + editorFrame.image_name +
                    "\" width=\"" + editorFrame.image_width + "\" height=\"" + editorFrame.image_height + "\"/>";

                placeOnClipboard(str);
                if (clipboardWindow != null) {
                    clipboardWindow.setContents(str);
                }

            }
        }

        /**
         * Unlike eqCopyAsApplet, this only updates a clipboard window that already exists and
         * never creates one.
         */
        void eqCopyAsMathML() {
            clipboard = eq.root.getCopy();
            editorMenu.enablePasteMenu();
            String str = getMathMLTags();
            placeOnClipboard(str);
            if (clipboardWindow != null) {
                clipboardWindow.setContents(str);
            }

        }

        /**
         * Fetches the system clipboard on first use and skips silently if none is available. The
         * panel itself is passed as the clipboard owner.
         */
        private void placeOnClipboard(String str) {
            if (systemClipboard == null)
                systemClipboard = getToolkit().getSystemClipboard();
            if (systemClipboard == null)
                return;
            StringSelection sel = new StringSelection(str);
            systemClipboard.setContents(sel, this);
        }

        /**
         * Lays the equation out at the applet point size and zoom 100 only to measure it, then
         * restores the earlier size and zoom before generating the markup.
         */
        private String getAppletTags() {
            // lay out at the applet point size to measure the applet
            int old_dpi = eq.getPointSize();
            int old_zoom = eq.getZoomFactor();

            // The equation is laid out at the applet point size and zoom 100 only to measure it.
            // The previous size and zoom are restored and laid out again before the markup is
            // generated.
            eq.setPointSize(BoxUtilities.screenToInternalDPI(editorFrame.app_pt_size));
            eq.setZoomFactor(100);
            eq.root.layout();

            // The width is the root width plus 2. The height is twice the larger of ascent and
            // descent, so ascent 30 and descent 12 give 60.
            int app_width = eq.root.getWidth() + 2;
            int app_height = eq.root.getAscent() > eq.root.getDescent() ? eq.root.getAscent()
                : eq.root.getDescent();

            app_height *= 2;
    
        String binding = "";

           // With line breaks, a valign parameter is added and the widest segment is found as in
           // eqSaveAsImage. The width becomes that segment plus 5, and the height is h + (h + 5)
           // times the number of breaks. For example, h 40 with 2 breaks gives 130.
           if (eq.breaks.size() > 0) {
                binding = "<param name=\"valign\" value=\"center\">\n";

                int width = 0;
                int max_width = 0, min_ascent = 0, avail_width = 0;
                Integer bbreak = null;
                Integer prev_bbreak = null;
                Enumeration e = eq.breaks.elements();
                while (e.hasMoreElements()) {
                    bbreak = (Integer)e.nextElement();
                    width = Math.abs(bbreak.intValue()) -
                        ((prev_bbreak == null) ? 0 : Math.abs(prev_bbreak.intValue()));
                    if (prev_bbreak != null && prev_bbreak.intValue() > 0)
                        width += eq.indent;
                    if (width > max_width)
                        max_width = width;
                    prev_bbreak = bbreak;
                }

                width = eq.root.getWidth() - Math.abs(prev_bbreak.intValue());
                if (prev_bbreak.intValue() > 0)
                    width += eq.indent;
                if (width > max_width)
                    max_width = width;

                app_width = max_width + 5;
                app_height = eq.root.getHeight();
                app_height += (eq.root.getHeight() + 5) * eq.breaks.size();
               }

            // The layout is restored before any markup is produced, so the on-screen equation is
            // back at its editing size.
            eq.setPointSize(old_dpi);
            eq.setZoomFactor(old_zoom);
            eq.root.layout();

            // Special characters are escaped only while the MathML is generated for the eq
            // parameter value, and escaping is switched off again right after.
            eq.root.setEscapeSpecial(true);
            String mathML_tags = getMathMLTags();
            eq.root.setEscapeSpecial(false);

            // The codebase, size and colour attributes come from the frame's applet options. The
            // width, height and valign values come from the measurement above.
            return "<applet archive=\"WebEQApplet.jar\" codebase=\"" + editorFrame.codebase_url +
                "\" code=\"welmefen.ViewerControl\" width=\"" + app_width + "\" height=\"" +
                app_height + "\" align=\"middle\">\n" +
                "<param name=\"useslibrary\" value=\"WebEQApplet\">\n" +
                "<param name=\"useslibrarycodebase\" value=\"WebEQApplet.cab\">\n" +
                "<param name=\"useslibraryversion\" value=\"" + "3,7,0,0" + "\">\n" +
                "<param name=\"parser\" value=\"mathml\">\n" +
                "<param name=\"size\" value=\"" +
                editorFrame.app_pt_size + "\">\n" +
                  binding +
                "<param name=\"background\" value=\"" + editorFrame.backcolor_str + "\">\n" +
                "<param name=\"foreground\" value=\"" + editorFrame.forecolor_str + "\">\n" +
                "<param name=\"eq\" value=\"" + mathML_tags + "\">\n" +
                "</applet>\n";
        }

        /**
         * The no-argument form always uses the user's export settings, since it passes clipboard
         * as false.
         */
        private String getMathMLTags() {
                return getMathMLTags(false);
        }

        /**
         * Internal method for MathML markup generation
         */
        protected String getMathMLTags(boolean clipboard) {
            // The whitespace flag is passed as 1 or 0, and the namespace prefix is sent only when
            // use_prefix is set. Otherwise an empty prefix is sent.
            int wsf = editorFrame.strip_whitespace ? 1 : 0;
            String prefix = editorFrame.use_prefix ? editorFrame.namespace_prefix : "";

            String generated_markup;

            // A clipboard copy uses the user's settings only when set_clipboard is on. Otherwise
            // it uses fixed arguments that match the field defaults: markup type 1, no stripping,
            // no declaration, no prefix, encoding 0.
            if (clipboard) {
                if (editorFrame.set_clipboard) {
                    // if set_clipboard == true, we use the Export Markup Tag Values
                    generated_markup = eq.getFormattedMathML(editorFrame.markup_type,
                    wsf,
                    editorFrame.use_declaration,
                    prefix,
                    editorFrame.encoding,
                    true);
                } else {
                    // else use default options
                    generated_markup = eq.getFormattedMathML(1,
                    0,
                    false,
                    "",
                        0,
                    true);
                }
            } else {
              // if not copying to clipboard, use Export Markup Tag Values
              generated_markup = eq.getFormattedMathML(editorFrame.markup_type,
                wsf,
                editorFrame.use_declaration,
                prefix,
                editorFrame.encoding,
                false);
            }

            return generated_markup;
        }

        /**
         * The four option dialogs are created once and reused, each recentred before it is shown.
         * The SaveAs dialogs are created anew for every command and kept in frame fields, so
         * writeExportOptions refreshes the most recent ones.
         */
        public void processCommandID(int cmd_id, String cmd_args) {
            Rectangle rf = editorFrame.getBounds();
            Rectangle rd;
            switch (cmd_id) {
            case SHOWAPPLETOPTIONS:
                if (editorFrame.appletOptionDialog == null) {
                    editorFrame.appletOptionDialog = new AppletOptionDialog(editorFrame);
                    editorFrame.appletOptionDialog.addWindowListener(new JavaHelpWindowAdapter());
                }

                rd = editorFrame.appletOptionDialog.getBounds();
                editorFrame.appletOptionDialog.setLocation(rf.x + (rf.width - rd.width) / 2, rf.y + (rf.height - rd.height) / 2);

                editorFrame.appletOptionDialog.show();
                break;

            case SHOWIMAGEOPTIONS:
                if (editorFrame.imageOptionDialog == null) {
                    editorFrame.imageOptionDialog = new ImageOptionDialog(editorFrame);
                    editorFrame.imageOptionDialog.addWindowListener(new JavaHelpWindowAdapter());
                }

                rd = editorFrame.imageOptionDialog.getBounds();
                editorFrame.imageOptionDialog.setLocation(rf.x + (rf.width - rd.width) / 2, rf.y + (rf.height - rd.height) / 2);

                editorFrame.imageOptionDialog.show();
                break;

            case SHOWIMAGETAGOPTIONS:
                if (editorFrame.imageTagOptionDialog == null) {
                    editorFrame.imageTagOptionDialog = new ImageTagOptionDialog(editorFrame);
                    editorFrame.imageTagOptionDialog.addWindowListener(new JavaHelpWindowAdapter());
                }

                rd = editorFrame.imageTagOptionDialog.getBounds();
                editorFrame.imageTagOptionDialog.setLocation(rf.x + (rf.width - rd.width) / 2,
                    rf.y + (rf.height - rd.height) / 2);

                editorFrame.imageTagOptionDialog.show();
                break;

            case SHOWMATHMLOPTIONS:
                if (editorFrame.mathmlOptionDialog == null) {
                    editorFrame.mathmlOptionDialog = new MathMLExportOptionDialog(editorFrame);
                    editorFrame.mathmlOptionDialog.addWindowListener(new JavaHelpWindowAdapter());
                }

                rd = editorFrame.mathmlOptionDialog.getBounds();
                editorFrame.mathmlOptionDialog.setLocation(rf.x + (rf.width - rd.width) / 2, rf.y + (rf.height - rd.height) / 2);

                editorFrame.mathmlOptionDialog.show();
                break;

            // The third SaveAs argument is true for the copy commands and false for the save
            // commands. Both kinds share a frame field per format.
            case COPYAPPLETTAG:
                editorFrame.saveAsApplet = new SaveAs(editorFrame, "Applet Tag", true);

                rd = editorFrame.saveAsApplet.getBounds();
                editorFrame.saveAsApplet.setLocation(rf.x + (rf.width - rd.width) / 2,
                  rf.y + (rf.height - rd.height) / 2);

                editorFrame.saveAsApplet.show();
                break;

            // Copying an image tag needs a saved image and an unchanged equation, because the
            // stored name and size describe the last image written.
            case COPYIMAGETAG:
                // establish if image tag copy currently ok
                if(editorFrame.image_name == null) {
                    editorFrame.message ="You have to save the equation as an image first.";
                    showPanelAlertBox("Alert", editorFrame.message);

                } else if (eq.isTainted()) {
                    editorFrame.message ="Equation has changed, you need save the equation image again.";
                    showPanelAlertBox("Alert", editorFrame.message);
                } else {

                    editorFrame.saveAsImage = new SaveAs(editorFrame, "Image Tag", true);

                    rd = editorFrame.saveAsImage.getBounds();
                    editorFrame.saveAsImage.setLocation(rf.x + (rf.width - rd.width) / 2,
                                 rf.y + (rf.height - rd.height) / 2);

                    editorFrame.saveAsImage.show();
                }
                break;

            case COPYASMATHML:
                editorFrame.saveAsMathML = new SaveAs(editorFrame, "MathML", true);

                rd = editorFrame.saveAsMathML.getBounds();
                editorFrame.saveAsMathML.setLocation(rf.x + (rf.width - rd.width) / 2, rf.y + (rf.height - rd.height) / 2);

                editorFrame.saveAsMathML.show();
                break;

            case SAVEASAPPLET:
                editorFrame.saveAsApplet = new SaveAs(editorFrame, "Applet", false);

                rd = editorFrame.saveAsApplet.getBounds();
                editorFrame.saveAsApplet.setLocation(rf.x + (rf.width - rd.width) / 2,
                 rf.y + (rf.height - rd.height) / 2);

                editorFrame.saveAsApplet.show();
                break;

            case SAVEASIMAGE:
                editorFrame.saveAsImage = new SaveAs(editorFrame, "Image", false);

                rd = editorFrame.saveAsImage.getBounds();
                editorFrame.saveAsImage.setLocation(rf.x + (rf.width - rd.width) / 2,
                 rf.y + (rf.height - rd.height) / 2);

                editorFrame.saveAsImage.show();
                break;

            case SAVEASMATHML:
                editorFrame.saveAsMathML = new SaveAs(editorFrame, "MathML", false);

                rd = editorFrame.saveAsMathML.getBounds();
                editorFrame.saveAsMathML.setLocation(rf.x + (rf.width - rd.width) / 2,
                 rf.y + (rf.height - rd.height) / 2);

                editorFrame.saveAsMathML.show();
                break;

            // These three commands put fixed document-header templates on the system clipboard,
            // and the equation itself is not used.
            case COPYMATHPLAYER:   //  MathPlayer Header
                placeOnClipboard("<html xmlns:m = \"http://www.w3.org/1998/Math/MathML\">\n" +"<head>\n" +"<object id=\"mathplayer\" classid=\"clsid:32F66A20-7614-11D4-BD11-00104BD3F987\"></object>\n" +"<?import namespace=\"m\" implementation=\"#mathplayer\"?>\n" +"</head>\n" +"<!-- begin your XHTML document like this -->\n");
                break;

            case COPYSTYLESHEET:       //  MathML Header Format
                placeOnClipboard("<?xml version=\"1.0\"?>\n" +"<?xml-stylesheet type=\"text/xsl\" href=\"http://www.w3.org/Math/XSL/mathml.xsl\"?>\n" +"<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +"<head></head>\n" +"<!-- begin your XHTML document like this -->\n");
                break;

            case COPYMOZILLA: //  XHTML 1.1 plus MathML 2.0 Header Format
                placeOnClipboard("<?xml version=\"1.0\"?>\n" +"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1 plus MathML 2.0//EN\" \n" +"\"http://www.w3.org/TR/MathML2/dtd/xhtml-math11-f.dtd\">\n" +"<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +"<!-- begin your XHTML document like this -->\n");
                break;


            // Every other command is handled by AuthorEditorPanel.
            default:
                super.processCommandID(cmd_id, cmd_args);
            }
        }

        /**
         * After the normal update, any showing about box is hidden, so editing actions close it.
         */
        public void updateAll() {
            super.updateAll();
            if (editorFrame.about != null && editorFrame.about.isShowing())
                editorFrame.about.hide();
        }

        /**
         * While the about box is showing, Escape or Enter closes it and returns focus to the
         * equation. Any other key beeps and never reaches the editor.
         */
        public void processKeyPress(int key_code, char key_char, boolean isShiftDown, boolean isControlDown, boolean isAltDown, boolean isMetaDown){
            if (editorFrame.about != null && editorFrame.about.isShowing()) {
                switch (key_code) {
                case KeyEvent.VK_ESCAPE:
                case KeyEvent.VK_ENTER:
                    editorFrame.about.hide();
		    renewFocus();
                    break;

                default:
                    Toolkit.getDefaultToolkit().beep();
                    break;
                }
            } else {
                super.processKeyPress(key_code, key_char, isShiftDown, isControlDown, isAltDown,
                    isMetaDown);
            }
        }

        /**
         * The about box is created once, then recentred over the frame on every show.
         */
        protected void showAboutBox() {
            if (editorFrame.about == null)
                editorFrame.about = new EditorAboutBox(editorFrame);

            Rectangle rf = editorFrame.getBounds();
            Rectangle rd = editorFrame.about.getBounds();

            editorFrame.about.setLocation(rf.x + (rf.width - rd.width) / 2, rf.y + (rf.height - rd.height) / 2);

            editorFrame.about.show();
        }

        /**
         * The answer is read after the dialog is shown. An answer of 0 saves and then proceeds, 2
         * cancels, and any other answer proceeds without saving.
         */
        private boolean showConfirmBox() {
            if (editorFrame.confirm == null)
                editorFrame.confirm = new ConfirmDialog(editorFrame);

            Rectangle rf = editorFrame.getBounds();
            Rectangle rd = editorFrame.confirm.getBounds();

            editorFrame.confirm.setLocation(rf.x + (rf.width - rd.width) / 2, rf.y + (rf.height - rd.height)
                / 2);

            editorFrame.confirm.show();

            // 0: save first, 2: cancel
            if (editorFrame.confirm.getAnswer() == 0) {
                    editorFrame.editorPanel.eqSave();
                return true;
            } else if (editorFrame.confirm.getAnswer() == 2)
                return false;
            else
                return true;
        }
    }

    /**
     * Resizing repaints the whole panel. Moving hides open toolbar submenus and the about box,
     * since they are positioned relative to the old frame location.
     */
    private static class EFCAdapter extends ComponentAdapter {
        private final EditorFrame editorFrame;

        private EFCAdapter(EditorFrame editorFrame) {
            this.editorFrame = editorFrame;
        }

        public void componentResized(ComponentEvent e) {
            editorFrame.editorPanel.repaintAll();
        }

        public void componentMoved(ComponentEvent e) {
            editorFrame.editorPanel.hideToolbarSubMenus();

            if (editorFrame.about != null && editorFrame.about.isShowing())
                editorFrame.about.hide();
        }
       
    }

    /**
     * Closing the window goes through eqQuit, so the unsaved-changes prompt, the shutdown notice
     * and the preference write all happen there.
     */
    private static class EFWAdapter extends WindowAdapter {
        private final EditorFrame editorFrame;

        private EFWAdapter(EditorFrame editorFrame) {
            this.editorFrame = editorFrame;
        }

        public void windowClosing(WindowEvent e) {
            editorFrame.editorPanel.eqQuit();
        }

        public void windowDeactivated(WindowEvent e) {
        }

        /**
         * The null check covers a deiconify event arriving before the panel exists.
         */
        public void windowDeiconified(WindowEvent e) {
            // give focus back to the editor panel
            if (editorFrame.editorPanel != null)
                editorFrame.editorPanel.renewFocus();
        }

        /**
         * The about box is disposed but the field still holds it, so showAboutBox reuses that
         * object instead of creating a new one.
         */
        public void windowIconified(WindowEvent e) {

            // dispose the about box when the frame is iconified
            if (editorFrame.about != null)
                editorFrame.about.dispose();
        }
    }
}
