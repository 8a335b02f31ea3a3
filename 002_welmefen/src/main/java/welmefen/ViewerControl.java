package welmefen;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.app.PEquation;
import welmefen.constants.ColorDictionary;
import welmefen.constants.FontMapper;
import welmefen.editor.BrowserControl;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MError;
import welmefen.schema.MText;
import welmefen.util.AlertBox;
import welmefen.util.BoxUtilities;
import welmefen.util.ErrorHandler;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

public class ViewerControl extends Applet implements BrowserControl {
  public PEquation eq = null;

  private ErrorHandler err = new ErrorHandler();
  private Handler handler = new Handler();

  private String equation = null;
  private String srcfile = null;

  private String in = null;
  private String macros = null;
  private String macrofile = null;
  private String use_parser = "webtex";

  private URL src_URL = null;

  private int pointsize = BoxUtilities.screenToInternalDPI(18);
  private boolean controls = false;
  private boolean linebreak = false;
  private boolean allow_cut = false;
  private boolean overflow  = false;
  private boolean ddDoubleStruck = false;
  private String align = "center";
  private String valign = "baseline";
  private int padding = 0;

  public boolean isBehavior = false;
  private Vector m_listeners;

  private boolean firstTime = false;

  private String defaultStatus;


  public void init() {
    super.init();
    //check for evaluation copy which cannot run in hosted environment
    if (VersionInfo.getEvaluationFlag() &&
      !getCodeBase().toString().startsWith("file") &&
      !getCodeBase().toString().startsWith("http://localhost")) {
      AlertBox b =
        new AlertBox(getFrame(this), "Evaluation not running locally",
              "This evaluation version of the browser controls can only be run locally.  The control will not work.");
      b.setBounds(getBounds().x + 100, getBounds().y + 200, 600, 125);
      b.show();
      stop();
      return; //all further loading is non-functional
    }

    VersionInfo.setWebEQVersionInfo(0);

    String vn = VersionInfo.getProductAndVersion();
    defaultStatus = vn + " (c) 2007 Example Vendor";
    setCursor(new Cursor(Cursor.HAND_CURSOR));

    if (m_listeners == null)
      m_listeners = new Vector();
    String fires = getParameter("FiresScriptEvents");
    if (fires != null && fires.equals("true"))
      isBehavior = true;

    handler.setDefaultStatus(defaultStatus);
    handler.setParameters(this);

    processParameters();

    eq = new PEquation(handler);

    eq.setSize(getSize().width, getSize().height);

    eq.setPadding(padding);

    eq.setPointSize(pointsize);

    eq.setLinebreak(linebreak);
    eq.setOverflow(overflow);
    eq.setControls(controls);
    eq.setAllowCut(allow_cut);
    eq.setAlign(align);
    eq.setVAlign(valign);
    eq.setBackground(getBackground());
    eq.setForeground(getForeground());
    // initBG and initFG come after the setters so they pick up the colours just assigned.
    eq.initBG();
    eq.initFG();

    // Fonts are loaded before parsing and layout so font metrics are available when boxes are
    // measured.
    FontBroker.initialize(true);   // load all fonts (for accurate FontMetrics)
    FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);

    try {
      // we so far only support WebTeX and MathML parsers
      String cl = "welmefen.parser." + use_parser + "." + use_parser;
      // The class name repeats the parser name as both package and class, so "mathml" loads
      // welmefen.parser.mathml.mathml; use_parser must therefore be a lowercase package name.
      Parser parser = (Parser)Class.forName(cl).newInstance();

      parser.init(handler);
      try {
        parser.parse(in, macros, eq.markupRoot, err);
      } catch (welmefen.parser.mathml.ParseException e) {
        // A ParseException from either parser appends an merror box holding the text "error" to
        // eq.root, so the applet still shows something; other exceptions keep whatever the parser
        // built.
        showParseError();
      } catch (welmefen.parser.webtex.ParseException e) {
        showParseError();
      } catch (Exception e) {} // other parse failures are ignored

      eq.registerActions();
    } catch (InstantiationException e) {
      System.out.println(e);
      } catch (IllegalAccessException e) {
      System.out.println(e);
      } catch (ClassNotFoundException e) {
      System.out.println(e);
      // Only a missing parser class ends init here; instantiation or access failures continue with
      // an empty equation.
      return;
    }

    eq.setBrowserControl(this);

    if (isBehavior) {
      try {
        eq.root.layout();
        // readyToFire is set before the first fireEvent, so listeners added afterwards are
        // notified at once by addMainListener.
        readyToFire = true;
        fireEvent();
      } catch (Exception e) {
        System.out.println("layout errors -- rendering failed\n" + e);
      }
    } else {
        eq.redraw();
    }

    // Multi-line output is centred vertically unless the page set valign itself. This is checked
    // only after the equation has been laid out or redrawn.
    if ((eq.breaks.size() > 0) && (getParameter("valign") == null)) {
      eq.setVAlign("center");
    }

    addKeyListener(eq);
    addMouseListener(eq);
    addMouseMotionListener(eq);
  }

  public void paint(Graphics g) {

    if (eq == null)
      return;

    eq.setSize(handler.getSize().width, handler.getSize().height);
    eq.paint(g);
  }

  /**
   * Registers the equation controls; firstTime is only
   * passed on for the first start.
   */
  public void start() {
    eq.registerControls(firstTime);
    firstTime = false;
    requestFocus();
  }


  public void stop() {
    eq.unregisterControls();
  }

  public void destroy() {
    if (eq != null) {
      eq.destroy();
      eq = null;
    }
  }

  public void removeMainListener(MainListener ml) {
    m_listeners.removeElement(ml);
  }

  /**
   * The vector is created here if init has not created it yet. Once readyToFire is set, adding a
   * listener re-fires to every registered listener, not just the new one.
   */
  public void addMainListener(MainListener ml) {
    if (m_listeners == null) {
      m_listeners = new Vector();
    }
    m_listeners.addElement(ml);
    if (readyToFire) {
      fireEvent();
    }
  }

  private void fireEvent() {
      // Make a copy of the listener vector in case
      // anyone adds/removes listeners while
      // processing
    MainListener listeners[];
    // The vector is copied under its own lock so listeners added or removed during callbacks don't
    // affect this loop. Each listener receives the "id" parameter, which is null if absent.
    synchronized(m_listeners) {
      listeners = new MainListener[m_listeners.size()];
      m_listeners.copyInto(listeners);
    }
    for (int i = 0; i < listeners.length; i++) {
      listeners[i].webeqResize(getParameter("id"));
    }
  }

  public boolean readyToFire = false;
  public boolean sizingDone = false;
  /**
   * Very simple algorithm for guessing the markup type
   * of the markup data.
   * In case of problems we simply assume WebTeX
   */
  private String detectMarkupType(String text) {

    // get only the first tag, skipping any leading XML declaration
    int i1=text.indexOf("<");
    int i2=text.indexOf(">");
    while ((i1 >= 0) && (i2 > i1) && text.startsWith("<?", i1)) {
      i1 = text.indexOf("<", i2);
      i2 = text.indexOf(">", i1 + 1);
    }

    // i2 is the first '>' after any XML declaration, so "a > b < c" gives i1 > i2 and is treated
    // as WebTeX.
    if ((i1 < 0) || (i2 < 0) || (i1 > i2))
      return "webtex";

    // now try to discover the root tag
    //
    // be efficient here and cut down on the string operations

    StringBuffer rootH = new StringBuffer(text.substring(i1,i2+1));

    // and remove meaningless whitespace characters
    //
    // we will remove newlines, spaces, tabs and &nbsp;
    StringBuffer nr_rootH = new StringBuffer();
    char c;

    for (int i=0; i< rootH.length(); i++) {
      c = rootH.charAt(i);
      if ((c != '\n') && (c != '\r') &&
      (c != ' ') && (c != '\t') &&(c != 160) ) {
        nr_rootH.append(c);
      }
    }

    String rootHN = nr_rootH.toString();

    // MathML document should start with:
    //  <?xml  ...?> <math xmln...>
    // or  <math ...
    if ( rootHN.startsWith("<math") )
      return "mathml";
     else
    if ( rootHN.indexOf(":math") > -1) {
      return "mathml";
    }

    return "webtex";
  }

  /**
   * Converts an URL into a string.
   * Throws an IO exceptions, to be handled by the caller.
   */
  /**
   * Appends an merror box holding the text "error" to the root, so that a page shows something
   * where its equation fails to parse.
   */
  private void showParseError() {
    Box m = new MError(eq.root);
    Box m2 = new MText(m);
    m2.addData("error");
    m.addChild(m2);
    eq.root.appendChild(m);
  }

  private String convertToString (URL conv) throws IOException {
    String data = "";
    int numread;
    byte byt[] = new byte[1024];
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    InputStream is = null;

    try {
      is = conv.openStream();
    } catch (IOException err) {
      throw err;
    }
    try {
      // Reads to end of stream, then decodes the whole content with the platform charset; an
      // empty resource yields "".
      while (true) {      // read data into buffer
        numread = is.read(byt);      // returns -1 (EOF) if no data
        if (numread == -1) {
          break;
        }
        buf.write(byt, 0, numread);
      }
      data = buf.toString();
    } catch (IOException err) {
      throw err;
    } finally {
      is.close();
    }
    return data;
  }

  /* BEGIN: implementation of BrowserControl */

  public welmefen.app.Equation getMathMLDocument() {
    return eq;
  }

  // redraw boxes and update document

  public void refresh() {
    eq.root.clearSelection();
    eq.redraw();
    repaint();
    eq.requestFocus();
  }

  /**
  * Returns the ascent of the root box. Usually
  * this value is passed to another applets
  * which include the webeq applet.
  */
  public int getPreferredAscent() {
    return eq.root.getAscent();
  }

  /**
  * Returns the height of the root box. Usually
  * this value is passed to another applets
  * which include the webeq applet.
  */
  public int getPreferredHeight() {
    return eq.root.getHeight();
  }

  /**
  * Returns the width of the root box. Usually
  * this value is passed to another applets
  * which include the webeq applet.
  */
  public int getPreferredWidth() {
    return eq.root.getWidth();
  }

  public int preferredAscent() {
    return eq.root.getAscent();
  }

  public int preferredHeight() {
    return eq.root.getHeight();
  }

  public int preferredWidth() {
    return eq.root.getWidth();
  }

  public void setAllSizes(int pointsize) {
    eq.controls.setAllSizes(BoxUtilities.screenToInternalDPI(pointsize));
  }

  public void setColor(String color) {
    setBackgroundColor(color);
  };

  public void setBackgroundColor(String color) {
    setBackground(ColorDictionary.resolveColor(color));
    updateEquationBackground();
  };

  public String getBackgroundColor() {
    return ColorDictionary.getKeyword(getBackground());
  }

  public void setForegroundColor(String color) {
    setForeground(ColorDictionary.resolveColor(color));
    updateEquationForeground();
  }

  public String getForegroundColor() {
    return ColorDictionary.getKeyword(getForeground());
  }

  //is responsible for presentation
  public void setEquation(String input) {
    setMathML(input);
  }

  public void setMathML(String input) {

    // Each call starts from fresh root boxes and re-applies colours to them. The parser is
    // re-detected from the input, ignoring the "parser" parameter.
    eq.setRoot(new Box(eq), new ContentBox(eq));
    eq.initFG();
    eq.initBG();

    try {
      use_parser = detectMarkupType(input);

      Parser parser = (Parser)Class.forName("welmefen.parser." + use_parser + "." + use_parser).newInstance();

      parser.init(handler);
      try {
        parser.parse(input, macros, eq.markupRoot, err);
      } catch (Exception e) {
        showParseError();
      } ;
      eq.registerActions();
    } catch (InstantiationException e) {
      System.out.println(e);
    } catch (IllegalAccessException e) {
      System.out.println(e);
    } catch (ClassNotFoundException e) {
      System.out.println(e);
      return;
    }

    eq.redraw();
    repaint();

    // Freshly loaded content is marked as unmodified.
    eq.setTainted(false);
  }

  //is responsible for transfer encoding
  public void setURLEncodedMathML(String mathml) {
    setMathML(Equation.urlDecodeString(mathml));
  }

  public java.lang.String getMathML() {
    return eq.getFormattedMathML(0, 0, false, "", 0, false);
  }

  public java.lang.String getFormattedMathML(int markupType, int stripWhitespace, boolean namespace,
                                             java.lang.String prefix, int encoding) {
    // The final argument selects the whole equation (false) or only the selection (true).
    return eq.getFormattedMathML(markupType, stripWhitespace, namespace, prefix, encoding, false);
  }

  public java.lang.String getFormattedMathMLSelection(int markupType, int stripWhitespace, boolean namespace,
                                             java.lang.String prefix, int encoding) {
    return eq.getFormattedMathML(markupType, stripWhitespace, namespace, prefix, encoding, true);
  }

  public void setSize(int size) {
    // Sizes arrive in screen points and are stored in internal DPI; getFontSize converts back.
    eq.setPointSize(BoxUtilities.screenToInternalDPI(size));
    eq.redraw();
    repaint();
  }

  /*
   * Clone of setSize for compatibility.
   */
  public void setFontSize(int size) {
    eq.setPointSize(BoxUtilities.screenToInternalDPI(size));
    eq.redraw();
    repaint();
  }

  public int getFontSize() {
    return BoxUtilities.internalToScreenDPI(eq.getPointSize());
  }

  public String getVersion() {
    return VersionInfo.getVersion();
  }

  /* END: implementation of BrowserControl */

  private void processParameters() {

    // now parse all parameters

    // input and the various IO parameters

    // on Mac OS before version 10 the eq parameter arrives URL escaped,
    // so we need to unescape it
    equation = getParameter("eq");

    if (equation != null) {
      if (SystemInfo.OS_NAME.startsWith("mac") &&
          SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
        // The eq parameter is unescaped only on Mac OS before version 10.
        equation = Equation.unescapeMathML(equation);
      }
    }

    // url_encoded_eq is used only when eq is absent or empty.
    if ((equation == null) || (equation.length() == 0)) {
      // convert only if no normal MathML is given!
      equation = Equation.urlDecodeString(getParameter("url_encoded_eq"));
    }

    macros = getParameter("macros");
    macrofile = getParameter("macrofile");
    srcfile = getParameter("src");

    /* Positioning parameters */
    String align_in = getParameter("align");
    if (align_in != null) {
      align = align_in.toLowerCase();
    }

    String valign_in = getParameter("valign");
    if (valign_in != null) {
      valign = valign_in.toLowerCase();
    }

    String padding_in = getParameter("padding");
    if (padding_in != null) {
      // A non-numeric value throws NumberFormatException out of init. Padding is capped at half
      // the smaller side minus 2, so 200x100 allows at most 48.
      padding = Integer.parseInt(padding_in);
      int minimum = Math.min(getSize().width, getSize().height);
      if (padding > ((minimum/2) - 2)){
        padding = (minimum/2) - 2;
      }
    }

    // Control toolbar

    String contr = getParameter("controls");
    if (contr != null)
      controls = Boolean.valueOf(contr.toLowerCase()).booleanValue();

    /* Linebreaking params */
    String lbreak = getParameter("linebreak");
    if (lbreak != null)
      linebreak = Boolean.valueOf(lbreak.toLowerCase()).booleanValue();

    /* Overflow markers */
    String overflow_markers = getParameter("overflow_markers");
    if (overflow_markers != null)
      overflow = Boolean.valueOf(overflow_markers.toLowerCase()).booleanValue();

    /* copy & paste */
    String cp = getParameter("selection");
    // "selection" takes precedence over "allow_cut".
    if (cp == null)
      cp = getParameter("allow_cut");
    if (cp != null)
      allow_cut = Boolean.valueOf(cp.toLowerCase()).booleanValue();

    String dDoubleStruck = getParameter("ddDoubleStruck");
    if (dDoubleStruck != null)
      ddDoubleStruck = Boolean.valueOf(dDoubleStruck.toLowerCase()).booleanValue();

    String size = getParameter("size");
    if (size != null) {
      // firstTime is set only when a size is given, and start passes it on once.
      firstTime = true;
      pointsize = BoxUtilities.screenToInternalDPI(Integer.parseInt(size));
    }

    String background = getParameter("background");
    // The background falls back to "color", then "white". If the name doesn't resolve, the
    // applet's current background stays.
    if (background == null)
      background = getParameter("color");    // COLOR for backwards compatibility

    if (background == null)
      background = "white";

    Color myBackColor = ColorDictionary.resolveColor(background);
    if (myBackColor != null)
      setBackground(myBackColor);

    String color_in = getParameter("foreground"); // repeat for foreground color
    if (color_in == null)
      color_in = "black";

    Color myColor = ColorDictionary.resolveColor(color_in);
    if (myColor != null)
      setForeground(myColor);

    String parser = getParameter("parser");

    // may parameters will be overridden by the EQ parameter
    if ((equation != null) && (equation.equals("") == false)) {
      in = equation;
    } else if ((srcfile != null) && (srcfile.length() > 0)) {
      try {
        src_URL = new URL(getDocumentBase(), srcfile);
        in = convertToString(src_URL);
      } catch (MalformedURLException err) {
        System.out.println("Malformed URL for equation source: "+ err);
        in = "error";
        String use_parser = "webtex";
        return;
      } catch (IOException err) {
        System.out.println("Error opening source file: "+ src_URL);
        in = "error";
        String use_parser = "webtex";
        return;
      }
    } else {
      System.out.println("WebEQ Error: You must include either an EQ or an SRC parameter.");
      in = "error";
      String use_parser = "webtex";
      return;
    }

    // simple heuristic to determine parser type

    if (parser != null) {
      parser = parser.toLowerCase();
      String d_parser = detectMarkupType(in);
      // An explicit parser must match the detected markup type, or the input is replaced with
      // "error".
      if (parser.equals(d_parser) == false) {
        System.out.println("WebEQ Error: wrong parser type");
        in = "error";
        use_parser = "webtex";
        return;
      }
      use_parser = parser;
    } else {
      use_parser = detectMarkupType(in);
    }

    // Now handle the macros through the MACRO parameter and the MACROFILE parameter
    URL macro_URL = null;
    if ((macrofile != null) && (macrofile.equals("") == false)) {
      try {
        macro_URL = new URL(getDocumentBase(), macrofile);
        // Macro file text is appended after any inline "macros" text.
        macros = (macros == null ? "" : macros) + convertToString(macro_URL);
      } catch ( MalformedURLException err) {
        System.out.println("Error reading macro data: "+err);
      } catch ( IOException err ) {
        System.out.println("Error opening macro file: " + macro_URL);
      }    // end of catch
    }

  }

  private void updateEquationBackground() {
    // Same order as init: set the colour, re-init, then redraw and repaint.
    eq.setBackground(getBackground());
    eq.initBG();
    eq.redraw();
    repaint();
}

  private void updateEquationForeground() {
    eq.setForeground(getForeground());
    eq.initFG();
    eq.redraw();
    repaint();
}

/**
 * Returns the nearest enclosing Frame of an applet, or null if there is none.
 */
   private static Frame getFrame (Applet l) {
    Frame f = null;
    Component c=l;

    // Walks up the parent chain; returns null if no Frame encloses the applet.
    while (f==null && c!=null) {
      if (c instanceof Frame) {
        f = (Frame)c;
      } else {
        c=c.getParent();
      }
    }

    return f;
  }
}
