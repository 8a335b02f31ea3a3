package welmefen.wizard;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

import welmefen.constants.UIConstants;
import welmefen.util.AboutBox;
import welmefen.util.ApplicationInfo;
import welmefen.util.DSIProductInfo;
import welmefen.util.ErrorHandler;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpFrame;
import welmefen.util.HelpInfo;
import welmefen.util.OutputHandler;
import welmefen.util.SystemInfo;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;

/**
   A wizard that converts source file, <URL> or screen
   text into a file or screen containing an equation in a
   language specified by the user. The input and output choices
   are arranged in boxes configured from <tt>GridBagLayout</tt>
   objects.
*/

public class PublisherFrame extends Frame implements ActionListener, ItemListener {
   
   /**
   The object containing the main processing logic.
   */
   private Publisher publisher;
   
   /**
   array of command line arguments
   */
   private String[] argv;
   
   /**
   Information concerning the version of WebEQ in which this Publisher running.
   */
   AboutBox aboutbox;
   
   /**
   Brings up a dialog box for the user to enter basic conversion options.
   */
   private GeneralOptionsDialog god;
   
   /**
   Brings up a dialog box for the user to enter viewer control (applet) options.
   */
   private AppletOptionsDialog aod;
   
   /**
   Brings up a dialog box for the user to enter translation options.
   */
   private TranslationOptionsDialog tod;
   
   /**
   Brings up a dialog box that allows the user to set options for images generated
   by the Publisher
   */
   private ImageOptionsDialog iod;
   
   /**
   Dialog box for browsing to set the infile or outfile.
   */
   private FileDialog fd_infile, fd_outfile;
   
   /**
   Menu bar
   */
   private MenuBar menubar;
   
   /**
   File menu containing the Quit item.
   */
   private Menu file_menu;
   
   /**
   Options menu that brings up the dialogs: general, applet, translation, image
   */
   private Menu options_menu;
   
   /**
   Help menu that brings up help and about information for the Wizard.
   */
   private Menu help_menu;
   
   private Panel
   p_source_title = new Panel(),
   input_choices = new Panel(),
   p_from_file = new Panel(),
   p_from_text = new Panel();
   
   private Label
      l_input = new Label("Source Document"),
      l_input_language = new Label("Math encoding:");
   private TextField
      t_infile = new TextField(40);
   private TextArea
      t_src = new TextArea("Enter source markup here.  Include delimiters around equation markup.", 3, 52, TextArea.SCROLLBARS_VERTICAL_ONLY);
   
   private Choice
      c_input_language = new Choice();
   
   private Checkbox
      cb_inputfile = new Checkbox("Input from file"),
      cb_textarea = new Checkbox("Input from screen");
      
   private Button
      b_browse_input = new FixedSizeButton("Browse..."); 
   
   private Panel
      p_output_title = new Panel(),
      output_choices = new Panel(),
      p_to_file = new Panel(),
      p_output_type = new Panel();
   
   private Label
      l_output = new Label("Output Document"),
      l_output_type = new Label("Equation format:");
   private Label l_image_type = new Label("  Image type:", Label.RIGHT);
   private TextField
      t_outfile = new TextField(40);
   private Choice
      c_output_type = new Choice(),
      c_image_type = new Choice();
   private Checkbox
      cb_outputfile = new Checkbox("Output to file"),
      cb_screen = new Checkbox("Output to screen   ");
   
   private Button
      b_browse_output = new FixedSizeButton("Browse..."); 
   
   private Panel
      button_panel = new Panel();
   
   private Button
      ok_button = new FixedSizeButton("Process now");
   
   /**
    * Set only on Sun and Linux with Java 1.2 or later; null everywhere else, and the about-box
    * code checks for that.
    */
   private AWTEventListener aboutBoxListener;
   
   /**
   User preferences.  These are read by the readDefaults() method
   and applied by the setDefaults() method.
   */
   static Hashtable 
      options = new Hashtable();
   
   /**
   Whether the version check is run on startup.
   */
   boolean versionCheck = true;
   /**
    * Version-check state kept across runs in the preference file; null until setDefaults or
    * versionCheck sets it.
    */
   private String lastSend;
   private String sendInterval;
   /**
    * Seconds since the epoch at this launch; replaced by the stored "userTime" value when the
    * preference file has one, so it stays fixed across runs.
    */
   private Long userTime = new Long(System.currentTimeMillis() / 1000);
   
   /**
   Path to the current directory.  Relative source file paths are
   resolved against it.
   */
   static String basepath = java.lang.System.getProperty("user.dir");
   
   // fonts
   final static Font TITLE_FONT = new Font("Helvetica", Font.BOLD, 12); 
   final static Font PUBLISHER_FONT = new Font("Helvetica", Font.PLAIN, 12);
   
   /**
   Creates a frame that configures dialog boxes or Panels with a GridBagLayout, adds the set of
   objects to a frame and allows the user to modify input options, external appearance of equations
   and translation options. Command line arguments are used to locate the help files and
   the preferences directory.
   
   @param publisher is the object containing the main logic of putting a GUI on the conversion process
   @param argv is an array of command line arguments
   */
   public PublisherFrame(Publisher publisher, String[] argv) {
      this.publisher = publisher;
      this.argv = argv;
      // init reads both fields, so they must be assigned before it runs.
      init();
   }// constructor
   
   /**
   Sets the product version information.
   Reads command line for a base path and sets the help path and the user preferences directory from it.
   Sets a listener for an AboutBox on Sun and Linux systems.
   */
   private void init() {
      DSIProductInfo.setVersionInfo(2, 0);
      
      // Set preferred font and color for Menus if running on the Windows platform.
      // This should be done before the creation of the first menu.
      if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2 &&
            SystemInfo.OS_NAME.startsWith("windows")) {
         UIConstants.initWindowsMenuFont();
         UIConstants.initWindowsMenuColor();
      }
      
      // Set up a listener for the AboutBox on Sun and Linux.
      if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2 &&
            (SystemInfo.OS_NAME.startsWith("sun")
            || SystemInfo.OS_NAME.startsWith("linux"))) {
         aboutBoxListener = new AboutBoxListener();
      }
      
      // process the command line
      String base_url = null;
      // Without arguments base_url stays null, and the help path and preference directory come
      // from the fallbacks below.
      if (argv != null && argv.length > 0) {
         try {
            CommandLineProcessor cmdproc = new CommandLineProcessor((URL)null, argv);
            
            // determine the URL of the base dir
            URL hp_url = cmdproc.getURL("hp", (URL)null);
            if (hp_url != null) {
               base_url = hp_url.toString();
               // fix for Mac file URLs (must add second "/")
               int offset = base_url.indexOf("file:");
               if (offset > -1 && SystemInfo.OS_NAME.startsWith("mac")) {
                  base_url = base_url.substring(0, offset + 5) + "//" + base_url.substring(offset + 5);
               }
               // The version and sub-paths below are appended directly, so the base must end in
               // "/".
               if (!base_url.endsWith("/"))
                  base_url = base_url + "/";
            }
         }
         catch (Exception exception) {
            // A failure leaves base_url as it was when the exception was thrown, so a bad argument
            // list normally falls back as if none were given.
            System.out.println("couldn't process command line arguments: " + exception);
         }
      }
      
      // create help file path, which is <version>/classes/welmefen/html relative to the base URL
      if (base_url != null)
         HelpInfo.setHelpURL(base_url + VersionInfo.getVersion() + "/classes/welmefen/html");
      
      // tell ApplicationInfo the default user preference directory 
      if (base_url != null) {
         ApplicationInfo.setPrefDirFromURL(base_url + VersionInfo.getVersion() + "/preferences/" + ApplicationInfo.USER_NAME);
      } else
         ApplicationInfo.setPrefDirFromURL("");
      
      // Build the Publisher frame and its associated dialog boxes.
      initUI();
      // Order matters: setDefaults needs the controls and file dialogs built by initUI, and it
      // loads lastSend, sendInterval and userTime, which versionCheck reads below.
      setDefaults();
      makeOptions();
      
      if (versionCheck)
         versionCheck();
      // A help path stored in the preference file applies only when none was derived from the
      // command line.
      if (base_url == null && publisher.getStoredHelpPath() != null) // only re-set help path if not passed in over command line
         HelpInfo.setHelpURL(publisher.getStoredHelpPath());
      
   }// init
   
   /**
   Makes three top level menus and adds them to the toplevel frame.  Uses
   the setListener method to watch for events.
   */
   private void setUpMenus() {
      file_menu = new Menu("File");
      file_menu.setFont(UIConstants.MENU_FONT);
      file_menu.add(new MenuItem("Select source file"));
      file_menu.add(new MenuItem("Select output file"));
      file_menu.addSeparator();
      file_menu.add("Quit");
      // setListener only covers the items present at the time of the call, so it must follow all
      // the add calls.
      setListener(file_menu);
      for (int i=0; i<file_menu.getItemCount(); i++)
        file_menu.getItem(i).setFont(UIConstants.MENU_FONT);
      
      options_menu = new Menu("Options");
      options_menu.setFont(UIConstants.MENU_FONT);
      options_menu.add(new MenuItem("Appearance Options..."));
      options_menu.add(new MenuItem("Viewer Control Options..."));
      options_menu.add(new MenuItem("Translation Options..."));
      options_menu.add(new MenuItem("Image Options..."));
      setListener(options_menu);
      for (int i=0; i<options_menu.getItemCount(); i++)
        options_menu.getItem(i).setFont(UIConstants.MENU_FONT);

      help_menu = new Menu("Help");
      help_menu.setFont(UIConstants.MENU_FONT);
      help_menu.add(new MenuItem(VersionInfo.getProduct() + " Publisher Help"));
      help_menu.addSeparator();
      help_menu.add(new MenuItem("About " + VersionInfo.getProduct() + " Publisher"));
      setListener(help_menu);
      for (int i=0; i<help_menu.getItemCount(); i++)
        help_menu.getItem(i).setFont(UIConstants.MENU_FONT);

      menubar = new MenuBar();
      menubar.add(file_menu);
      menubar.add(options_menu);
      menubar.add(help_menu);
      menubar.setHelpMenu(help_menu);
      setMenuBar(menubar);      
   }
   
   private void setListener(Menu a_menu) {
      for (int i=0; i<a_menu.getItemCount(); i++) {
         // Menu items report to actionPerformed, which tells them apart by their labels.
         a_menu.getItem(i).addActionListener(this);
      }
   }// setListener
   
   /**
   Builds the Publisher GUI and its associated objects.
   */
   private void initUI() {
      setTitle(VersionInfo.getProduct() + " Publisher");
      setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
      setFont(PUBLISHER_FONT);
      setUpMenus();
      
      // One GridBagConstraints object is reused for every component below; any field that is not
      // reset carries over to the next component, so the order of the assignments matters.
      this.setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;

      p_source_title.setBackground(Color.orange);
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(0, 5, 0, 5);
      constrain(this, p_source_title, 0, 0, 2, 1, GridBagConstraints.CENTER, gbc);
      
      input_choices.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(0, 5, 2, 5);
      constrain(this, input_choices, 0, 1, 2, 1, GridBagConstraints.CENTER, gbc);
      
      p_output_title.setBackground(Color.orange);
      gbc.fill = GridBagConstraints.HORIZONTAL; 
      gbc.insets = new Insets(2, 5, 0, 5);
      constrain(this, p_output_title, 0, 2, 2, 1, GridBagConstraints.CENTER, gbc);
            
      output_choices.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
      gbc.fill = GridBagConstraints.HORIZONTAL;  
      gbc.insets = new Insets(0, 5, 5, 5);
      constrain(this, output_choices, 0, 3, 2, 1, GridBagConstraints.CENTER, gbc);
      
      button_panel.setBackground(UIConstants.BUTTON_PANEL_BACKGROUND);
      gbc.fill = GridBagConstraints.HORIZONTAL;  
      constrain(this, button_panel, 0, 4, 2, 1, GridBagConstraints.CENTER, gbc);
          
      p_source_title.setLayout(new GridBagLayout());
      l_input.setFont(TITLE_FONT);
      gbc.fill = GridBagConstraints.NONE; 
      gbc.insets = new Insets(2, 3, 2, 1);
      constrain(p_source_title, l_input, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, gbc);
      
      input_choices.setLayout(new GridBagLayout());
      gbc.insets = new Insets(4, 3, 2, 3);
      constrain(input_choices, l_input_language, 0, 0, 1, 1, GridBagConstraints.WEST, gbc);
      // The item order is saved as an index under "intype", and getFields matches the lowercased
      // prefixes "mathml" and "webtex"; reordering or renaming items breaks both.
      c_input_language.addItem("Auto detect");
      c_input_language.addItem("WebTex only");
      c_input_language.addItem("MathML only");
      Panel container = new Panel();
      container.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
      container.add(c_input_language); 
      gbc.fill = GridBagConstraints.HORIZONTAL;
      constrain(input_choices, container, 1, 0, 2, 1, GridBagConstraints.WEST, gbc);

      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0.0;
      gbc.insets = new Insets(2, 5, 2, 3);
      constrain(input_choices, cb_inputfile, 0, 1, 1, 1, GridBagConstraints.WEST, gbc);
      p_from_file.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
      p_from_file.add(t_infile);
      p_from_file.add(b_browse_input);
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0;
      gbc.insets = new Insets(2, 3, 2, 3);
      constrain(input_choices, p_from_file, 1, 1, 1, 1, GridBagConstraints.WEST, gbc);
      
      gbc.fill = GridBagConstraints.NONE; 
      gbc.weightx = 0.0;
      gbc.insets = new Insets(2, 5, 2, 3);
      constrain(input_choices, cb_textarea, 0, 2, 1, 1, GridBagConstraints.NORTHWEST, gbc);
      p_from_text.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 2));
      p_from_text.add(t_src); 
      gbc.insets = new Insets(2, 3, 8, 3);
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.BOTH;
      constrain(input_choices, p_from_text, 1, 2, 1, 1, GridBagConstraints.EAST, gbc);

      p_output_title.setLayout(new GridBagLayout());
      l_output.setFont(TITLE_FONT);
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(2, 3, 2, 1);
      gbc.weightx = 1.0;
      constrain(p_output_title, l_output, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, gbc); 
      
      output_choices.setLayout(new GridBagLayout());
      gbc.insets = new Insets(2, 3, 2, 3);  
      gbc.fill = GridBagConstraints.NONE;
      constrain(output_choices, l_output_type, 0, 0, 1, 1, GridBagConstraints.WEST, gbc);
      p_output_type.setLayout(new GridBagLayout());
      // Saved as an index under "outtype"; getFields and updateOutputType match the prefixes
      // "applets with", "images", "viewer control" and "strict".
      c_output_type.addItem("Viewer Control Applets");
      c_output_type.addItem("Applets with fallback images");
      c_output_type.addItem("Strict MathML");
      c_output_type.addItem("Images Only");
      gbc.insets = new Insets(3, 1, 3, 1); 
      constrain(p_output_type, c_output_type, 0, 0, 1, 1, GridBagConstraints.WEST, gbc);
      // Saved as an index under "imgtype"; getFields passes the lowercased label on as the image
      // type, e.g. "png".
      c_image_type.addItem("PNG");
      c_image_type.addItem("JPEG");
      c_image_type.addItem("GIF");
      gbc.insets = new Insets(3, 1, 3, 6); 
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0;
      constrain(p_output_type, l_image_type, 1, 0, 1, 1, GridBagConstraints.EAST, gbc);
      gbc.insets = new Insets(3, 1, 3, 1);
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      constrain(p_output_type, c_image_type, 2, 0, 1, 1, GridBagConstraints.EAST, gbc);
	  gbc.insets = new Insets(3, 1, 3, 1); 
      gbc.weightx = 0.0;
      constrain(output_choices, p_output_type, 1, 0, 1, 1, GridBagConstraints.WEST, gbc);

      gbc.fill = GridBagConstraints.NONE; 
      gbc.weightx = 0.0;
      gbc.insets = new Insets(2, 5, 2, 3);
      constrain(output_choices, cb_outputfile, 0, 1, 1, 1, GridBagConstraints.WEST, gbc);
      p_to_file.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
      p_to_file.add(t_outfile);
      p_to_file.add(b_browse_output);
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0;
      gbc.insets = new Insets(3, 1, 3, 1); 
      constrain(output_choices, p_to_file, 1, 1, 1, 1, GridBagConstraints.WEST, gbc);

      gbc.fill = GridBagConstraints.NONE; 
      gbc.weightx = 0.0;
      gbc.insets = new Insets(2, 5, 2, 3);
      constrain(output_choices, cb_screen, 0, 2, 1, 1, GridBagConstraints.WEST, gbc);

      button_panel.setLayout(new FlowLayout(FlowLayout.CENTER));
      button_panel.add(ok_button); 
      // Enter on the focused button runs the same action as clicking it.
      ok_button.addKeyListener(new EnterKeyListener(this));
      
      fd_infile = new FileDialog(this, "Select source file...", FileDialog.LOAD);
      fd_outfile = new FileDialog(this, "Save output as...", FileDialog.SAVE);
	  
	  // pack must come before getSize so the centering uses the laid-out size; e.g. a 1024x768
	  // screen and a 500x400 frame give a location of (262, 184).
	  pack();
      Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension mySize = this.getSize(); 
      this.setLocation((size.width-mySize.width)/2, (size.height-mySize.height)/2);
      this.setResizable(false);
      show();
      
      b_browse_input.addActionListener(this);
      b_browse_output.addActionListener(this);
      ok_button.addActionListener(this);
      c_output_type.addItemListener(this);
      cb_inputfile.addItemListener(this);
      cb_textarea.addItemListener(this);
      cb_outputfile.addItemListener(this);
      cb_screen.addItemListener(this);
      
      this.addWindowListener(new WindowCloseListener(this));
      this.addComponentListener(new ComponentMoveListener(this));
   }// initUI
   
   /**
   Reads the key=value lines of the user preference file into <code>options</code>.
   */
   private void readDefaults() {
      // Nothing is read when there is no preference directory, and any read error is ignored;
      // options then keeps whatever it already held.
      if (ApplicationInfo.getPrefDir() != null) {
         BufferedReader br = null;
         try {
            // read the defaults off the default file
            br = new BufferedReader(new FileReader(ApplicationInfo.getPrefDir() + ApplicationInfo.getPrefFileName()));
            String line;
            do {
               line = br.readLine();
               if (line != null) {
                  // Example: "size=12" stores key "size" with value "12". A line with no "=" or
                  // with nothing after it is skipped, and for a repeated key the last line wins.
                  int i = line.indexOf("=");
                  if (i >= 0 && i < line.length() - 1)
                     options.put(line.substring(0,i), line.substring(i+1));
               } 
            } while (line != null);
         } catch (Exception e) {
         } finally {
            if (br != null)
               try { br.close(); } catch (Exception e) {}
         }
      }
   }// readDefaults
   
   /**
    * Writes the current settings as key=value lines that readDefaults reads back. Errors while
    * collecting fields are ignored, so the file reflects whatever getFields set before it failed.
    */
   void saveDefaults() {
      // save the options
      ScannerOptions scanopts = publisher.getScannerOptions();
      UIOptions uiopts = publisher.getUIOptions();
      try {
         getFields(uiopts, scanopts);
      } catch (ParameterException pe) {}
      
      
      PrintWriter out;
      try {
         // create the print writer for the defaults file
         out = new PrintWriter(new FileOutputStream(ApplicationInfo.getPrefDir() + ApplicationInfo.getPrefFileName()));
      } catch (Exception e) {
         // On failure the user is told the path and nothing is written.
         OutputHandler eh = new ErrorHandler(this);
         eh.println("Cannot save preference file: ");
         eh.println(ApplicationInfo.getPrefDir() + ApplicationInfo.getPrefFileName());
         return;
      } // catch
      
      // write out the file/dirs
      out.println("sourcedir=" + fd_infile.getDirectory());
      out.println("outputdir=" + fd_outfile.getDirectory());
      if (t_infile.getText() != null && t_infile.getText().length() > 0)
         out.println("srcfile=" + t_infile.getText());
      if (t_outfile.getText() != null && t_outfile.getText().length() > 0)
         out.println("outfile=" + t_outfile.getText());

      // write output type
      out.println("intype=" + c_input_language.getSelectedIndex());
      out.println("outtype=" + c_output_type.getSelectedIndex());
      out.println("imgtype=" + c_image_type.getSelectedIndex());

      // write out individual settings
      out.println("size=" + scanopts.getPointsize());
      out.println("bg=" + scanopts.getBackground());
      out.println("fg=" + scanopts.getForeground());
      out.println("padsize=" + uiopts.padsize);
      out.println("valign=" + scanopts.getValign());
      out.println("codebase=" + scanopts.getCodebase());
      out.println("linebreak=" + scanopts.getLinebreak());
      out.println("breakwidth=" + scanopts.getBreakWidth());
      out.println("controls=" + scanopts.getControls());
      out.println("allowcut=" + scanopts.getAllowCut());
      out.println("install=" + scanopts.getInstall());
      out.println("installdir=" + scanopts.getInstallDir());
      out.println("htmlerrors=" + scanopts.getHtmlErrors());
      if (uiopts.errorfile != null) out.println("errors=" + uiopts.errorfile);
      out.println("namespace=" + scanopts.getHeaderDeclaration());
      // The prefix is stored with a trailing ":" added.
      if (scanopts.getPrefix().length() > 0)
         out.println("prefix=" + scanopts.getPrefix() + ":");
      out.println("unicode=" + scanopts.getUnicode());
      out.println("domathml=" + scanopts.getDoMathML());
      if (uiopts.macrofile != null) out.println("lmacro=" + uiopts.macrofile);
      if (scanopts.getUserImgDir() != null) out.println("usersimgdir=" + scanopts.getUserImgDir());
      if (scanopts.getUserImgBase() != null) out.println("imgname=" + scanopts.getUserImgBase());

      if (publisher.getStoredHelpPath() != null)
         out.println("helppath=" + publisher.getStoredHelpPath());
      else if (HelpInfo.getHelpURL() != null)
         out.println("helppath=" + HelpInfo.getHelpURL());

	  if (lastSend != null)
		 out.println("lastSend=" + lastSend);
  	  else {
		// With no earlier send date, today's date is written in yyyy-MM-dd form.
		DateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		out.println("lastSend=" + formatter.format(Calendar.getInstance().getTime()));
	  }
 	 
      if (sendInterval != null)
		 out.println("sendInterval=" + sendInterval);
  	  else {
		// 30 is written when no interval was stored or set.
		out.println("sendInterval=30");
	  }

	  if (userTime != null) {
		 out.println("userTime=" + userTime.toString());
 	  }

      // finish the file
      out.close();
   }// saveDefaults
   
   /**
    * Applies the stored preferences to the controls, then loads the version-check state. Missing
    * keys keep the built-in defaults, and unparsable indices fall back to them.
    */
   private void setDefaults() {
      // read the stored preferences
      readDefaults();
      String path = (String)options.get("helppath");
      if (path != null) publisher.setStoredHelpPath(path);
      
      // set up the input/output types
      String type = (String)options.get("intype");
      int index = 0;
      if (type != null)
         try {index = Integer.parseInt(type);} catch (Exception e) {}
      c_input_language.select(index);

      // set up the browser dialog default directories
      String tmp = (String)options.get("sourcedir");
      if (tmp != null) fd_infile.setDirectory(tmp);
      tmp = (String)options.get("outputdir");
      if (tmp != null) fd_outfile.setDirectory(tmp);

      // set the source file and target dir fields
      tmp = (String)options.get("srcfile");
      if (tmp != null) t_infile.setText(tmp);
      tmp = (String)options.get("outfile");
      if (tmp != null) t_outfile.setText(tmp);
      type = (String)options.get("outtype");
      // With no usable stored value, the output format defaults to index 2, "Strict MathML".
      index = 2;
      if (type != null) {
         try {
            index = Integer.parseInt(type);
         } catch (Exception e) {}
      }
      c_output_type.select(index);            

      type = (String)options.get("imgtype");
      index = 0;
      if (type != null) {
         try {
            index = Integer.parseInt(type);
         } catch (Exception e) {}
      }
      c_image_type.select(index);

      // select fires no item event, so the image-type controls are updated here by hand.
      updateOutputType();
      
      // make sure the input radio buttons are set properly
      cb_inputfile.setState(true);
      cb_textarea.setState(false);
      updateInputChoices();

      // make sure the output radio buttons are set properly
      cb_outputfile.setState(true);
      cb_screen.setState(false);
      updateOutputChoices();
	  
	  tmp = (String)options.get("lastSend");
	  if (tmp != null)
		 lastSend = tmp; 

	  tmp = (String)options.get("sendInterval");
	  if (tmp != null)
		 sendInterval = tmp; 
	  
	  tmp = (String)options.get("userTime");
	  if (tmp != null)
		 userTime = new Long(Long.parseLong(tmp)); 
     
   }// setDefaults
   
   /**
   Calls the constructors for each dialog box either associated with the Options menu
   or set to be visible from within the Options menu.
   */
   private void makeOptions() {
      // Built after initUI and setDefaults; getFields and actionPerformed use these dialogs.
      god = new GeneralOptionsDialog(this, publisher);
      aod = new AppletOptionsDialog(this, publisher); 
      tod = new TranslationOptionsDialog(this, publisher);
      iod = new ImageOptionsDialog(this, publisher);
   }// makeOptions
   
   /**
   Calls corresponding <tt>getFields()</tt> methods for the dialog boxes associated with the Options
   menu.
   * 
   @param uiopts specifies the users preferences regarding user interface options
   @param scanopts specifies a particular user's preferences regarding scanner options
   * 
   @throws ParameterException if the source file cannot be converted to a URL or if
   <tt>getFields</tt> methods for the dialogs associated with the Options menu throw exceptions.
   */
   public void getFields(UIOptions uiopts, ScannerOptions scanopts) throws ParameterException {
   
      // "Auto detect", and any item not starting with "mathml" or "webtex", maps to "auto".
      String s = c_input_language.getSelectedItem().toLowerCase();
      if (s.startsWith("mathml"))
         scanopts.setParser("mathml");
      else if (s.startsWith("webtex"))
         scanopts.setParser("webtex");
      else
         scanopts.setParser("auto");

      // set infile or text field
      // must use radio buttons, not text field values, to determine
      // which to use
      if (cb_inputfile.getState()) {
         // An empty path gives a null srcfile, and a path that cannot be made into a URL throws
         // ParameterException.
         uiopts.srcfile = getURL("Source file", t_infile.getText(), null);
         uiopts.eq = null;
      } 
      else {
         uiopts.eq = t_src.getText();
         uiopts.srcfile = null;
      }

      uiopts.outtype = c_output_type.getSelectedItem();
      // The image type is passed on only for the two formats that produce images.
      if (uiopts.outtype.toLowerCase().startsWith("applets with") ||
          uiopts.outtype.toLowerCase().startsWith("images"))
         scanopts.setImgType(c_image_type.getSelectedItem().toLowerCase());
      
      // set outfile
      if (cb_outputfile.getState())
         uiopts.outfile = t_outfile.getText();
      else
         uiopts.outfile = null;
      
      // get options
      god.getFields(uiopts, scanopts);
      // Each dialog fills in its own options after the frame's fields are set; the first exception
      // stops the remaining dialogs.
      aod.getFields(uiopts, scanopts);
      tod.getFields(uiopts, scanopts);
      iod.getFields(uiopts, scanopts);
   }// getFields
   
   /**
   React to user choices from the menu bar and the buttons.
   Brings out the About box or help and calls appropriate
   methods for the buttons.

   @param ae specifies the Menu choice invoked with a mouse or keyboard or whether one of the
   buttons (browse, process now) was pressed
   */
   public void actionPerformed(ActionEvent ae) {
   // React to the buttons/menu items.
      String ac = ae.getActionCommand();
      // A null command becomes "", so the string tests below cannot throw.
      if (ac == null) ac = "";

      Object  o = ae.getSource();
      Rectangle frameBounds = this.getBounds();
      Rectangle dialogBounds;

      // Menu items are matched by label prefix, so these labels must keep their first words. These
      // tests run before the button-source checks, so a button label starting with one of these
      // words would be caught here.
      if (ac.startsWith("Appearance")) {
         dialogBounds = god.getBounds();
         // Centers the dialog on the frame; e.g. a 600-wide frame at x=100 with a 400-wide dialog
         // gives x=200.
         god.setLocation(frameBounds.x + (frameBounds.width - dialogBounds.width) / 2,
                         frameBounds.y + (frameBounds.height - dialogBounds.height) / 2);
         god.show();
         god.disableApplyButton();
      } 
      else if (ac.startsWith("Viewer")) {
         dialogBounds = aod.getBounds();
         aod.setLocation(frameBounds.x + (frameBounds.width - dialogBounds.width) / 2,
                         frameBounds.y + (frameBounds.height - dialogBounds.height) / 2);
         aod.show();
         aod.disableApplyButton();
      } 
      else if (ac.startsWith("Translation")) {
         dialogBounds = tod.getBounds();
         tod.setLocation(frameBounds.x + (frameBounds.width - dialogBounds.width) / 2,
                         frameBounds.y + (frameBounds.height - dialogBounds.height) / 2);
         tod.show();
         tod.disableApplyButton();
      } 
      else if (ac.startsWith("Image")) {
         dialogBounds = iod.getBounds();
         iod.setLocation(frameBounds.x + (frameBounds.width - dialogBounds.width) / 2,
                         frameBounds.y + (frameBounds.height - dialogBounds.height) / 2);
         iod.show();
         iod.disableApplyButton();
      } 
      else if (ac.equals("Select source file")) {
         // Choosing a file from the menu also switches input to file mode first.
         cb_inputfile.setState(true);
         cb_textarea.setState(false);
         updateInputChoices();
         browseFile(fd_infile, t_infile);
      } 
      else if (ac.equals("Select output file")) {
         cb_outputfile.setState(true);
         cb_screen.setState(false);
         updateOutputChoices(); 
         browseFile(fd_outfile, t_outfile);
      } 
      else if (ac.equals("Quit")) {
         closeWindow();
      } 
      else if (ac.endsWith("Help")) {
         // Reached by the "... Publisher Help" item through its ending.
         new HelpFrame(null, this, "PublisherMain");
      } 
      else if (ac.startsWith("About")) {
         // The about box is built on first use and reused afterwards.
         if (aboutbox == null) {
            aboutbox = new PublisherAboutBox(this);
         }
         dialogBounds = aboutbox.getBounds();
         aboutbox.setLocation(frameBounds.x + (frameBounds.width - dialogBounds.width) / 2,
                              frameBounds.y + (frameBounds.height - dialogBounds.height) / 2);
         aboutbox.show();
      } 
      else if (o == ok_button) {
         okButtonClicked();
      } 
      else if (o == b_browse_input) {
         browseFile(fd_infile, t_infile);
      } 
      else if (o == b_browse_output) {
         browseFile(fd_outfile, t_outfile);
      } 
   }// actionPerformed
   
   /**
   Updates the Output type selected, browse for input or output and
   output to file or screen choices.

   @param ie is the ItemEvent
   */
   public void itemStateChanged(ItemEvent ie) {
      Object o = ie.getSource();

      if (o == c_output_type)
         updateOutputType();
      if (o == cb_inputfile || o == cb_textarea) {
         // keep exactly one of the pair checked
         if (o == cb_inputfile) {
            // A click on the already checked box clears it; checking it again and returning leaves
            // the pair as it was.
            if (!cb_inputfile.getState()) {
               cb_inputfile.setState(true);
               return;
            }
            cb_textarea.setState(false);
         } 
         else {
            if (!cb_textarea.getState()) {
               cb_textarea.setState(true);
               return;
            }
            cb_inputfile.setState(false);
         }
         updateInputChoices();
      }
      if (o == cb_outputfile || o == cb_screen) {
         // keep exactly one of the pair checked
         if (o == cb_outputfile) {
            if (!cb_outputfile.getState()) {
               cb_outputfile.setState(true);
               return;
            }
            cb_screen.setState(false);
         } 
         else {
            if (!cb_screen.getState()) {
               cb_screen.setState(true);
               return;
            }
            cb_outputfile.setState(false);
         }
         updateOutputChoices();
      }
   }// itemStateChanged
   
   /**
   Method that helps avoid redundancy when calling <tt>itemStateChanged()</tt> method
   on startup
   */
   private void updateOutputType() {
      // Labels that match none of the four prefixes leave the image controls unchanged.
      String s = c_output_type.getSelectedItem().toLowerCase();
      if (s.startsWith("viewer control")) {
        l_image_type.setEnabled(false);
        c_image_type.setEnabled(false);
      } 
      else if (s.startsWith("applets with")) {
        l_image_type.setEnabled(true);
        c_image_type.setEnabled(true);
      }
      else if (s.startsWith("strict")) {
        l_image_type.setEnabled(false);
        c_image_type.setEnabled(false);
      }
      else if (s.startsWith("images")) {
        l_image_type.setEnabled(true);
        c_image_type.setEnabled(true);
      }
   }// updateOutputType()

   /**
   Helper Method.
   Enables the infile text field and browse button when input from file is
   chosen, otherwise enables the source text area.
   */
   private void updateInputChoices() {
      if (cb_inputfile.getState()) {
         t_infile.setEnabled(true);
         b_browse_input.setEnabled(true);
         t_src.setEnabled(false);
      } 
      else {
         t_infile.setEnabled(false);
         b_browse_input.setEnabled(false);
         t_src.setEnabled(true);
      }
   }// updateInputChoices()
   
   /**
   Helper Method.
   Enables the outfile text box and browse button when output to file is
   chosen, otherwise disables them.
   */
   private void updateOutputChoices() {
      if (cb_outputfile.getState()) {
         t_outfile.setEnabled(true);
         b_browse_output.setEnabled(true);
      } 
      else {
         t_outfile.setEnabled(false);
         b_browse_output.setEnabled(false);
      }
   }// updateOutputChoices()
   
   /**
   Helper Method.
   Converts the source text string input through the TextField to a URL.
   
   @param name is the name of the parameter
   @param s is the string input
   @param defurl specifies the default URL
   * 
   @throws ParameterException if the parameter cannot be converted to a URL
   * 
   @returns the parameter <tt>s</tt> converted to a URL
   */
   private URL getURL(String name, String s, URL defurl) throws ParameterException {
      URL localurl;
      int colonpos;
      
      // An empty string returns defurl unchanged, which is null for the source file.
      if (!s.equals("")) {
         try {
            localurl = new URL(s);
         } 
         catch (MalformedURLException me) {
            // check if file is on a DOS drive (then allow)
            boolean driveFlag = false;
            try {
               String osname = SystemInfo.OS_NAME;
               // A drive path such as "C:\docs\a.html" counts only on Windows or OS/2 and only
               // with the platform separator. Strings shorter than three characters throw here and
               // count as not a drive path.
               driveFlag = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(s.toUpperCase().charAt(0)) != -1 && 
                  s.charAt(1) == ':' && ApplicationInfo.FILE_SEPARATOR.charAt(0) == s.charAt(2) &&
                  (osname.startsWith("windows") || osname.startsWith("os/2")));
            } catch (StringIndexOutOfBoundsException sioobe) {
               // ignore if string is too short
            }
            // assume relative to the current directory if path doesn't start at root
            if (!driveFlag && ApplicationInfo.FILE_SEPARATOR.charAt(0) != s.charAt(0)) {
               // Example: basepath "/home/me" and "a.html" give "file:/home/me/a.html". basepath
               // is static and keeps the added separator for later calls.
               if (!basepath.endsWith(ApplicationInfo.FILE_SEPARATOR))
                  basepath += ApplicationInfo.FILE_SEPARATOR;
               try {
                  localurl = new URL("file:" + basepath + s);
               } 
               catch (MalformedURLException meu) {
                  throw new ParameterException(name, s);
               }
            } else {
               try {
                  // Absolute and drive paths are prefixed as they stand, e.g.
                  // "file:C:\docs\a.html".
                  localurl = new URL("file:" + s);
               } 
               catch (MalformedURLException meu) {
                  throw new ParameterException(name, s);
               }
            }
         }
      } 
      else
         localurl = defurl;
         
      return localurl;
   }// getURL
   
   /**
   Sets the grid position, size and anchor on the given constraints
   and adds the component to the parent container with them.
   <ul>
   <li>gridx Visual positive going right.
   <li>gridy Visual positive going down.
   <li>gridwidth Number of cells in the horizontal direction.
   <li>gridheight Number of cells in the vertical direction.
   </ul>
   
   @param parent is the Container
   @param panel is the component <tt>add(,)</tt>ed to the parent
   @param x is the first index specifying the horizontal location of a component with a GridBagLayout
   @param y id the first index specifying the vertical location of a component with a GridBagLayout
   @param w specifies the number of cells in a row for corresponding <tt>panel</tt>
   @param h specifies the number of cells in a column for corresponding <tt>panel</tt>
   @param anchor specifies a constant used when a component's display area is larger than the
   component's requested size that determines where, within the display area,
   to place the component
   @param gbc specifies the constraints to fill in and use
   */
   public void constrain(Container parent, Component panel, int x, int y, int w, int h,  int anchor, GridBagConstraints gbc) {
      gbc.gridx = x;
      gbc.gridy = y;
      gbc.gridwidth = w;
      gbc.gridheight = h;
      gbc.anchor = anchor;
      // GridBagLayout copies gbc on add, so callers may change it afterwards without affecting
      // this component.
      parent.add(panel, gbc);
   }// constrain()
   
   /**
   Static method for browsing files directories. Used by the Wizard/Publisher
   basic dialog.
   * 
   @param fd is the FileDialog brought up when <tt>browse</tt> is invoked
   @param text is the file path to browseFile
   */
   public static void browseFile(FileDialog fd, TextField text) {
      String old = text.getText();
      // The FileDialog is modal, so this returns only after the user closes it.
      fd.show();
      // On cancel the file is null, and the old text is put back.
      if (fd.getDirectory() != null && fd.getFile() != null) {
         String s = fd.getFile();
         // strip a trailing ".*.*" from the selected file name
         if (s.endsWith(".*.*")) {
            // setFile changes what getFile returns below; e.g. "out.html.*.*" becomes "out.html".
            fd.setFile(s.substring(0, s.length()-4));
         }
         text.setText(fd.getDirectory()+fd.getFile());
      } else text.setText(old);
   }// browseFile()
   
   /**
   Static method for browsing the file directories. Used by the Wizard/Publisher
   applet options dialog.
   * 
   @param fd is the FileDialog
   @param text is the directory path to browseDirectory
   */
   public static void browseDirectory(FileDialog fd, TextField text) {              
      String old = text.getText();
      fd.show();
      // Only the directory part of the selection goes into the field. A name ending in ".*.*" is
      // trimmed in the dialog, and the field is left as it was.
      if (fd.getDirectory() != null && fd.getFile() != null) {
         String s = fd.getFile();
         // strip a trailing ".*.*", otherwise take the selected directory
         if (s.endsWith(".*.*")) {
            fd.setFile(s.substring(0, s.length()-4));
         } else
            text.setText(fd.getDirectory());
      } 
      else text.setText(old);
   }// browseDirectory()
   
   /**
   Runs the publisher, showing a wait cursor and a "working..." label on the
   button while it runs.
   */
   void okButtonClicked() {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      ok_button.setLabel("working...");
      // Called from both the button's action and the Enter key listener; the label and cursor are
      // restored once start returns.
      publisher.start();
      ok_button.setLabel("Process now");
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
   }/*okButtonClicked*/
   
   /**
   If the <tt>SystemInfo.OS_NAME</tt> is not the Macintosh, the menus are disabled
   so that when the About box is shown, the user cannot perform any other
   action.
   */
   public void notifyAboutBoxShown() {
      // Disable the menus, except on the Mac.
      if (!SystemInfo.OS_NAME.startsWith("mac")) {
         // Menus are left enabled on the Mac.
         file_menu.setEnabled(false);
         options_menu.setEnabled(false);
         help_menu.setEnabled(false);
      }
      
      // Disable the various input fields.
      cb_inputfile.setEnabled(false);
      cb_textarea.setEnabled(false);
      t_infile.setEnabled(false);
      t_src.setEnabled(false);
      b_browse_input.setEnabled(false);
      cb_outputfile.setEnabled(false);
      cb_screen.setEnabled(false);
      c_output_type.setEnabled(false);
      c_image_type.setEnabled(false);
      t_outfile.setEnabled(false);
      b_browse_output.setEnabled(false);
      ok_button.setEnabled(false);
      
      // Move the focus to the about box.
      aboutbox.requestFocus();
     
      // Listen for focus and key events while the about box is shown.
      if (aboutBoxListener != null) {
         // The two masks are separate bits, so their sum equals their bitwise OR. Without a
         // listener, no events are captured while the box is shown.
         Toolkit.getDefaultToolkit().addAWTEventListener(aboutBoxListener,
            AWTEvent.FOCUS_EVENT_MASK + AWTEvent.KEY_EVENT_MASK);
      }/*if*/
   }/*notifyAboutBoxShown*/

   /**
   Once the about box is hidden the enabled action for the menu and text items is resumed.
   */
   public void notifyAboutBoxHidden() {
      // Re-enable the menus.
      if (!SystemInfo.OS_NAME.startsWith("mac")) {
         file_menu.setEnabled(true);
         options_menu.setEnabled(true);
         help_menu.setEnabled(true);
      }
      
      // Enable the various input fields.
      cb_inputfile.setEnabled(true);
      cb_textarea.setEnabled(true);
      updateInputChoices();
      cb_outputfile.setEnabled(true);
      cb_screen.setEnabled(true);
      c_output_type.setEnabled(true);
      updateOutputType();
      updateOutputChoices();
      ok_button.setEnabled(true);

      // Release the event listener for the AboutBox.
      if (aboutBoxListener != null) {
         // Must pair with the add in notifyAboutBoxShown; otherwise the listener keeps receiving
         // focus and key events from the whole toolkit.
         Toolkit.getDefaultToolkit().removeAWTEventListener(aboutBoxListener);
      }/*if*/
   }/*notifyAboutBoxHidden*/
   
   final void closeWindow() {
      // Preferences are written first, since nothing runs after System.exit.
      saveDefaults();
      System.exit(0);
   }/*closeWindow*/
   
   /**
   Performs a version checking for publisher, using the VersionCheck class.
   */
   private void versionCheck() {
      
   // Specify version check parameters.
      VersionCheck.setDS_Product("WEQP");
      VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
      // Only the first three letters of the OS name are sent, e.g. "windows xp" gives "WIN"; a
      // shorter name throws here.
      VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0, 3));
      VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
      VersionCheck.setDS_UserTime(userTime.toString());
      VersionCheck.setLastSend(lastSend);
      VersionCheck.setSendInterval(sendInterval);

   // Perform version check.
      String result = VersionCheck.versionCheck(lastSend, sendInterval);
      // A send date returned by the check replaces lastSend, which saveDefaults writes on quit.
      if (result != null)
		lastSend = result;
   }/*versionCheck*/
   
   /**
   Event listener for focus and key events while the about box is shown. When a
   component other than this frame gains the focus, the focus is requested back
   for this frame. Only the "Esc" and "Enter" keys are recognized, and they hide
   the about box; any other key beeps.
   */
   private class AboutBoxListener implements AWTEventListener {
      public void eventDispatched(AWTEvent e) {
         // Process focus change events.
         if (e.getID() == FocusEvent.FOCUS_GAINED) {
            if (e.getSource() != PublisherFrame.this) {
               PublisherFrame.this.requestFocus(); // Request focus for this frame.
            }/*if*/
         }/*if*/
         
         // Process key events.
         else if (e.getID() == KeyEvent.KEY_PRESSED) {
            int keyCode = ((KeyEvent)e).getKeyCode();
            if (keyCode == KeyEvent.VK_ESCAPE || keyCode == KeyEvent.VK_ENTER) {
               PublisherFrame.this.aboutbox.hide();
            }
            else {
               Toolkit.getDefaultToolkit().beep();
            }/*if*/
         }/*if*/
      }/*eventDispatched*/
   }/*AboutBoxListener*/
}// class PublisherFrame
