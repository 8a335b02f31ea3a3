package welmefen.editor;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import netscape.security.PrivilegeManager;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.app.InputEditorPanel;
import welmefen.constants.ColorDictionary;
import welmefen.constants.FontMapper;
import welmefen.util.AlertBox;
import welmefen.util.BoxUtilities;
import welmefen.util.BrowserLauncher;
import welmefen.util.ErrorHandler;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/**
 * An applet that hosts an InputEditorPanel and forwards most public calls to it. Point sizes cross
 * this boundary in screen points and are converted to and from the panel's internal units.
 */
public class InputControl extends java.applet.Applet implements BrowserControl {

  private Component hostFrame;
  InputEditorPanel editorPanel;
  private Handler handler;
  TextField mac_text_field;
  private String defaultStatus;
  private static final String COPYRIGHT_MESSAGE = " (c) 2007 Example Labs, Inc.";
  
  public void init() {
    if (VersionInfo.getEvaluationFlag() && !getCodeBase().toString().startsWith("file") && !getCodeBase().toString().startsWith("http://localhost")) {
      showAlertBox("Evaluation not running locally", 
                   "This evaluation version of the browser controls can only be run locally.  The control will not work.");
      stop();
      return;
    }
    else {
      VersionInfo.setWebEQVersionInfo(0);
    }

    defaultStatus = VersionInfo.getProductAndVersion() + COPYRIGHT_MESSAGE;
    // The handler must exist before initUI, because MyEditorPanel is built with it. initEquation
    // then needs the panel that initUI creates.
    handler = new Handler();
    handler.setParameters(this);
    handler.setDefaultStatus(defaultStatus);
    
    HelpInfo.setHelpType(HelpInfo.SINGLE_URL);
    initUI();
    initEquation();

    // after all components and equation have been initialized, we can refresh
    // the window by calling validate() and repaintAll()
    validate();
    editorPanel.repaintAll(); 
    editorPanel.renewFocus();
  }

  public void destroy() {
    // under Java 1.4.1 in the AppletViewer, remove all components before shutting down
    if (SystemInfo.JAVA_VERSION.startsWith("1.4.1")) {
      Class acClass = this.getAppletContext().getClass();
      if(acClass.getName().equals("sun.applet.AppletViewer")) {
        this.removeAll();
      }
    }
    // The panel is told it is hidden before the reference is dropped. After this, every delegating
    // method would fail on the null panel.
    editorPanel.notifyComponentHidden();
    editorPanel = null;
  }

  /**
   * Returns the escaped presentation MathML.
   */
  public String getEscapedMathML() {
    return editorPanel.getEscapedMathML();
  }

  /**
   * Returns the escaped content MathML.
   */
  public String getEscapedContentMathML() {
    return editorPanel.getEscapedContentMathML();
  }

  /**
   * Returns the escaped presentation or content MathML.
   */
  public String getEscapedMathML(boolean contentMarkup) {
    return editorPanel.getEscapedMathML(contentMarkup);
  }

  /**
   * Returns the double escaped presentation MathML.
   */
  public String getDoubleEscapedMathML() {
    return editorPanel.getDoubleEscapedMathML();
  }

  /**
   * Returns the double escaped content MathML.
   */
  public String getDoubleEscapedContentMathML() {
    return editorPanel.getDoubleEscapedContentMathML();
  }

  /**
   * Returns the double escaped presentation or content MathML.
   */
  public String getDoubleEscapedMathML(boolean contentMarkup) {
    return editorPanel.getDoubleEscapedMathML(contentMarkup);
  }

  /**
   * Returns packed presentation MathML.
   */
  public String getPackedMathML() {
    return editorPanel.getPackedMathML();
  }

  /**
   * Returns packed content MathML.
   */
  public String getPackedContentMathML() {
    return editorPanel.getPackedContentMathML();
  }

  /**
   * Returns packed presentation or content MathML.
   */
  public String getPackedMathML(boolean contentMarkup) {
    return editorPanel.getPackedMathML(contentMarkup);
  }

  /**
   * Returns unformatted presentation MathML.
   */
  public String getMathML() {
    return editorPanel.getMathML();
  }

  /**
   * Returns unformatted content MathML.
   */
  public String getContentMathML() {
    return editorPanel.getContentMathML();
  }

  /**
   * Returns unformatted presentation or content MathML.
   */
  public String getMathML(boolean contentMarkup) {
    return editorPanel.getMathML(contentMarkup);
  }

  /**
   * Returns formatted MathML.
   * @param markupType 0 as parsed (in the editor the boxes as edited), 1 presentation,
   *   2 content, 3 normalized presentation
   * @param stripWhitespace 1 writes one line without indentation, 0 one element per line
   * @param namespace write the MathML namespace declaration on the math element
   * @param prefix namespace prefix ("" for none)
   * @param encoding characters as 0 entity names, 1 numeric references, 2 raw Unicode
   * @return formatted MathML
   */
   public String getFormattedMathML(int markupType, int stripWhitespace, boolean namespace, 
                                    String prefix, int encoding) {
    return editorPanel.getFormattedMathML(markupType, stripWhitespace, namespace, 
                                          prefix, encoding);
  }

  /**
   * Returns the selection as formatted MathML.
   * @param markupType 0 as parsed (in the editor the boxes as edited), 1 presentation,
   *   2 content, 3 normalized presentation
   * @param stripWhitespace 1 writes one line without indentation, 0 one element per line
   * @param namespace write the MathML namespace declaration on the math element
   * @param prefix namespace prefix ("" for none)
   * @param encoding characters as 0 entity names, 1 numeric references, 2 raw Unicode
   * @return A string containing the selected subequation as MathML.
   */
  public String getFormattedMathMLSelection(int markupType, int stripWhitespace, boolean namespace, 
                                            String prefix, int encoding) {
    return editorPanel.getFormattedMathMLSelection(markupType, stripWhitespace, 
                                                   namespace, prefix, encoding);
  }


  /**
   * Gets the presentation MathML string for the current selection.
   * @return The presentation MathML string for the current selection.
   */
  public String getSelection() {
    return editorPanel.getSelection(false);
  }

  /**
   * Gets the content MathML string for the current selection.
   * @return The content MathML string for the current selection.
   */
  public String getContentSelection() {
    return editorPanel.getSelection(true);
  }

  /**
   * Gets the presentation or content MathML string for the current selection.
   * @return The presentation or content MathML string for the current selection.
   */
  public String getSelection(boolean contentMarkup) {
    return editorPanel.getSelection(contentMarkup);
  }

  /**
   * Gets the font size in points.
   */
  public int getPointSize() {
    // editorPanel.getPointSize() returns translation factor. 
    // before returning, we have to convert back to normal base size
    return  BoxUtilities.internalToScreenDPI(editorPanel.getPointSize());
  }

  /**
   * Sets the font size in points.
   */
  public void setPointSize(int size) {
    // Convert size to user-proportional base before setPointSize().
    editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(size));
  }

  /**
   * Gets the font size in points. 
   */
  public int getFontSize() {
     // editorPanel.getPointSize() returns translation factor. 
    // befor returning, we have to convert back to normal base size
    return BoxUtilities.internalToScreenDPI(editorPanel.getPointSize());
  }

  /**
   * Sets the font size given in points.   
   */
  public void setFontSize(int size) {
    // Convert size to user-proportional base before setPointSize().
    editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(size));
  }

  /**
  * Turns syntax highlighting on or off.
  */
  public void highlightSyntax(boolean highlight) {
    editorPanel.highlightSyntax(highlight);
  }

  public void setPromptString(String prompt) {
    editorPanel.setPromptString(prompt);
  }

  /**
   * Renders the equation and returns it as an image.
   * @return An image of the equation.
   */
  public Image getEquationImage() {
    return editorPanel.getEquationImage();
  }

  /**
   * Renders the equation and returns it as an image at the given size.
   * @param size Size for rendering the equation.
   * @return An image of the equation.
   */
  public Image getEquationImage(int size) {
    return editorPanel.getEquationImage(size);
  }

  /**
   * Renders the equation using the specified renderer,
   * and returns it as an image at the given size.
   * @param size Size for rendering the equation.
   * @param renderer String specifying the library to use to render the equation.
   * @return An image of the equation.
   */
  public Image getEquationImage(int size, String renderer) {
    return editorPanel.getEquationImage(size, renderer);
  }

  /**
   * Clears the equation.
   */
  public void clearEquation() {
    // Clipboard and editor state are reset before the equation itself is cleared.
    editorPanel.resetClipboard();
    editorPanel.resetState();
    editorPanel.clearCurrentEquation();
  }

  public boolean isEmpty() {
    return editorPanel.isEquationEmpty();
  }

  /**
   * Sets the MathML for the equation.
   * @param mathml The MathML text to set
   */
  public void setMathML(String mathml) {
    editorPanel.setMathML(mathml);
  }

  /**
   * Sets the MathML for the equation.
   * @param url_encoded_mathml The url_encoded MathML text to set
   */
  public void setURLEncodedMathML(String url_encoded_mathml) {
    // The text is URL-decoded before parsing; otherwise it goes through the same path as
    // setMathML.
    String  mathML = Equation.urlDecodeString(url_encoded_mathml);
    editorPanel.setMathML(mathML);
  }

  public void insertMathMLAtCursor(String mathML) {
    editorPanel.insertMathMLAtCursor(mathML);
  }

  /**
   * Returns the applet height.
   */
  public int getAppletHeight() {
    return editorPanel.getAppletHeight();
  }

  /**
   * Returns the applet height at a given point size.
   * @param pointSize Point size for calculating the height
   */

   public int getAppletHeightAt(String pointSize) {
     // The 18 is only a placeholder: a parse failure returns early, and success overwrites it. Any
     // exception, including a null string, falls back to the height at the current size; "24" is
     // converted to internal units first.
     int temp = 18;
     try {
       temp = Integer.parseInt(pointSize);
     }
     catch(Exception e) {
       System.out.println("Number format is wrong, return applet height at current point size.");
       return editorPanel.getAppletHeight();
     }
     
     // Convert pointSize to user-proportional base before calling getAppletHeight().
     return editorPanel.getAppletHeight(BoxUtilities.screenToInternalDPI(temp));
   }
   
  public int appletHeight() {
    return getAppletHeight();
  }

  public int appletHeight(String pointSize) {
    return getAppletHeightAt(pointSize);
  }

  public int appletHeight(int pointSize) {
    // Convert pointSize to user-proportional base before calling getAppletHeight().
    return editorPanel.getAppletHeight(BoxUtilities.screenToInternalDPI(pointSize));
  }

  /**
   * Returns the preferred height of the equation.
   */
  public int getPreferredHeight() {
    return editorPanel.getPreferredHeight();
  }

  /**
   * Returns the preferred height of the equation at a given point size.
   */
  public int getPreferredHeightAt(String pointSize) {
    // Same rule as getAppletHeightAt: text that is not an integer returns the height at the
    // current size.
    int temp = 18;
    try {
      temp = Integer.parseInt(pointSize);
    }
    catch(Exception e) {
      System.out.println("Number format is wrong, return equation height at current point size.");
      return editorPanel.getPreferredHeight();
    }
    
    // Convert pointSize to user-proportional base before calling getPreferredHeight().
    return editorPanel.getPreferredHeight(BoxUtilities.screenToInternalDPI(temp));
  }

  public int preferredHeight() {
    return getPreferredHeight();
  }

  public int preferredHeight(String pointSize) {
    return getPreferredHeightAt(pointSize);
  }

  public int preferredHeight(int pointSize) {
    // Convert pointSize to user-proportional base before calling getPreferredHeight().
    return editorPanel.getPreferredHeight(BoxUtilities.screenToInternalDPI(pointSize));
  }


  /**
   * Returns the preferred width of the equation.
   */
  public int getPreferredWidth() {
    return editorPanel.getPreferredWidth();
  }

  /**
   * Returns the preferred width of the equation at a given point size.
   */
  public int getPreferredWidthAt(String pointSize) {
    // Same rule as getAppletHeightAt: text that is not an integer returns the width at the current
    // size.
    int temp = 18;
    try {
      temp = Integer.parseInt(pointSize);
    }
    catch(Exception e) {
      System.out.println("Number format is wrong, return equation width at current point size.");
      return editorPanel.getPreferredWidth();
    }
    
    // Convert pointSize to user-proportional base before calling getPreferredWidth().
    return editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(temp));
  }

  public int preferredWidth() {
    return getPreferredWidth();
  }

  public int preferredWidth(String pointSize) {
    return getPreferredWidthAt(pointSize); 
  }

  public int preferredWidth(int pointSize) {
    // Convert pointSize to user-proportional base before calling getPreferredWidth().
    return editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(pointSize));
  }

  /**
   * Returns the preferred ascent of the equation.
   */
  public int getPreferredAscent() {
    return editorPanel.getPreferredAscent();
  }

  /**
   * Returns the preferred ascent of the equation at a given point size.
   */
  public int getPreferredAscentAt(String pointSize) {
    // Same rule as getAppletHeightAt: text that is not an integer returns the ascent at the
    // current size.
    int temp = 18;
    try {
      temp = Integer.parseInt(pointSize);
    }
    catch(Exception e) {
      System.out.println("Number format is wrong, return equation ascent at current point size.");
      return editorPanel.getPreferredAscent();
    }
    
    // Convert pointSize to user-proportional base before calling getPreferredAscent().
    return editorPanel.getPreferredAscent(BoxUtilities.screenToInternalDPI(temp));
  }

  public int preferredAscent() {
    return getPreferredAscent();
  }

  public int preferredAscent(String pointSize) {
    return getPreferredAscentAt(pointSize);
  }

  public int preferredAscent(int pointSize) {
    // Convert pointSize to user-proportional base before calling getPreferredAscent().
    return editorPanel.getPreferredAscent(BoxUtilities.screenToInternalDPI(pointSize));
  }

  public void hideToolbar() {
    editorPanel.hideToolbar();
  }

  public void showToolbar() {
    editorPanel.showToolbar();
  }

  /**
   * Gets the foreground color for the equation as a string.
   */
  public String getForegroundColor() {
    return editorPanel.getEquationForeground();
  }

  /**
   * Sets the foreground color for the equation from a string.
   */
  public void setForegroundColor(String color) {
    editorPanel.setEquationForeground(color);
  }

  /**
   * Gets the background color for the equation as a string.
   */
  public String getBackgroundColor() {
    return editorPanel.getEquationBackground();
  }

  /**
   * Sets the background color for the equation from a string.
   */
  public void setBackgroundColor(String color) {
    editorPanel.setEquationBackground(color);
  }

  public boolean getDisplayStyle() {
    return editorPanel.getDisplayStyle();
  }

  public void setDisplayStyle(boolean displayStyle) {
    editorPanel.setDisplayStyle(displayStyle);
  }

  public boolean  getAutoItalics() {
    return  editorPanel.getAutoItalics();
  }

  public void  setAutoItalics( boolean autoItalics ) {
   editorPanel.setAutoItalics(autoItalics);
  }

  public boolean  getAutoFunctions() {
    return editorPanel.getAutoFunctions();
  }

  public void  setAutoFunctions( boolean autoFunctions ) {
    editorPanel.setAutoFunctions(autoFunctions);
  }

   public boolean  getAutoStretchy() {
    return editorPanel.getAutoStretchy();
  }

  public void  setAutoStretchy( boolean autoStretchy ) {
    editorPanel.setAutoStretchy(autoStretchy);
  }

  public boolean getUpperGreekNormal() {
    return editorPanel.getUpperGreekNormal();
  }

  public void setUpperGreekNormal(boolean isNormal) {
    editorPanel.setUpperGreekNormal(isNormal);
  }

  public boolean  getDifferentialDDoubleStruck() {
    // This setting goes through the static FontMapper, not through this applet's panel.
    return FontMapper.getDifferentialDDoubleStruck();
  }

  public void  setDifferentialDDoubleStruck( boolean isDoubleStruck ) {
    FontMapper.setDifferentialDDoubleStruck(isDoubleStruck);
  }


  /**
   * Returns string listing executable version information
   */
  public String getVersion(){
    return VersionInfo.getVersion();
  }

  public void setToolbarConfig(String toolbarString){
    this.editorPanel.setToolbarString(toolbarString);
  }

  public Equation getMathMLDocument() {
    return editorPanel.getMathMLDocument();
  }

  public void refresh() {
    editorPanel.clearSelection();
    editorPanel.repaintAll();
    editorPanel.renewFocus();
  }

  private void initUI() {
    setFont(new Font("Courier", Font.PLAIN, 12));
    
    // Get the Frame containing us
    setLayout(new BorderLayout());
    // Walks up to the nearest Window ancestor. hostFrame is null when there is none, and it is
    // passed to getContentPane cast to Frame.
    hostFrame = getParent();
    while (!(hostFrame instanceof Window) && (hostFrame != null)) {
      hostFrame = hostFrame.getParent();
    }
    editorPanel = new MyEditorPanel(this, handler);
    add(editorPanel.getContentPane((Frame) hostFrame), BorderLayout.CENTER);

    String disableMacButtonsParam = getParameter("disableMacButtons");
    boolean  disableMacButtons = false;
    if(disableMacButtonsParam != null) {
      // Boolean.valueOf is true only for "true", so any other value, or a missing parameter,
      // leaves the Mac buttons enabled on Mac systems.
      disableMacButtons = Boolean.valueOf(disableMacButtonsParam.toLowerCase()).booleanValue() ;
    }
    
    // on the Mac, add a title field and a submit button
    if (((SystemInfo.OS_NAME.startsWith("mac")) && (disableMacButtons == false) )) {
      Color  macColor = ColorDictionary.resolveColor( getParameter("maccolor") );
      // Falls back to the panel's dark color when "maccolor" is missing or cannot be resolved.
      if(macColor == null) {
        macColor = editorPanel.myColorDark;
      }
      Panel  macButtonPanel = new Panel();
      macButtonPanel.setLayout(new FlowLayout (FlowLayout.LEFT, 5, 5));
      macButtonPanel.setBackground(macColor);
      macButtonPanel.add(new Label("Title: "));
      mac_text_field = new TextField(30 );
      String defaultValue = getParameter("title");
      if(defaultValue != null) {
        mac_text_field.setText(defaultValue);
      }
      macButtonPanel.add(mac_text_field);
      FixedSizeButton  submit = new FixedSizeButton("submit");
      macButtonPanel.add(submit);
      // The adapter reads mac_text_field on click. It is attached only in this branch, after the
      // field has been created.
      submit.addMouseListener(new MacButtonAdapter(this, this));
      add(macButtonPanel, BorderLayout.SOUTH);
    }
    String  toolbarString = getParameter("toolbar");

    if( toolbarString != null ){
      // Toolbar and equation parameters are unescaped only on Mac OS below major version 10.
      if ((SystemInfo.OS_NAME.startsWith("mac")) 
          && 
          (SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) ){
        toolbarString = Equation.unescapeMathML(toolbarString);
      }
      editorPanel.setToolbarString(toolbarString);
    }

    // The panel is told it is shown only after the applet is made visible, and before the toolbar
    // refresh and updateAll.
    setVisible( true );
    editorPanel.notifyComponentShown();
    // This is a lexicographic string compare: "1.5.0_22" is below "1.6", while "1.6.0_45" and
    // "1.8.0" are at or above it.
    if(System.getProperty("java.version").compareTo("1.6") >= 0) {
      editorPanel.refreshToolbar();
    }
    editorPanel.updateAll();
  }

  // Get the mathml from the parameters and pass it to the editor panel,
  // then apply the remaining equation parameters.
  private void initEquation() {
    String mathml = getParameter("eq");
    // An empty "eq" counts as missing, and "url_encoded_eq" is tried next.
    if( (mathml == null) || mathml.length() == 0 ){
      String  url_encoded_eq = getParameter("url_encoded_eq");
      mathml = Equation.urlDecodeString(url_encoded_eq);
    }
    // With no usable parameter the editor starts from an empty mrow. The Mac unescape applies only
    // to MathML taken from a parameter.
    if (mathml == null) {
      mathml = "<math><mrow></mrow></math>";
    }
    else {      // unescape only on Mac OS before version 10
      if ((SystemInfo.OS_NAME.startsWith("mac")) 
          &&
          (SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10)){
        mathml = Equation.unescapeMathML(mathml);
      }
    }

    editorPanel.setMathML(mathml);
    // Clearing undo info after loading keeps the initial equation from counting as an edit.
    editorPanel.eqClearUndoInfo();    // document should be marked as unmodified

    String sizeParam = getParameter("size");
    if (sizeParam != null) {
      // A missing, empty or non-numeric size is ignored and the panel keeps its current size.
      if (sizeParam.length() > 0) {
        try {
          // Convert the parsed size to internal units before calling setPointSize().
          editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(Integer.parseInt(sizeParam)));
        } 
        catch (NumberFormatException e) {}
      }
    }


    String  eqParam = null;
    if(( eqParam = getParameter("foreground") ) != null){
      editorPanel.setEquationForeground(eqParam);
    }
    
    if(( eqParam = getParameter("background") ) != null){
      editorPanel.setEquationBackground(eqParam);
    }

    // For these boolean parameters only "true", in any case, gives true; "yes" or "1" give false.
    // An absent parameter leaves the panel's setting untouched, except autofunctions.
    if(( eqParam = getParameter("displaystyle") ) != null){
      editorPanel.setDisplayStyle(Boolean.valueOf(eqParam.toLowerCase()).booleanValue());
    }

    if(( eqParam = getParameter("autoitalics") ) != null){
      editorPanel.setAutoItalics(Boolean.valueOf(eqParam.toLowerCase()).booleanValue());
    }

    if(( eqParam = getParameter("autofunctions") ) != null){
      editorPanel.setAutoFunctions(Boolean.valueOf(eqParam.toLowerCase()).booleanValue());
    }
    else {
      // defaults to true
      editorPanel.setAutoFunctions(true);
    }

    if(( eqParam = getParameter("autostretchy") ) != null){
      editorPanel.setAutoStretchy(Boolean.valueOf(eqParam.toLowerCase()).booleanValue());
    }

    if(( eqParam = getParameter("upperGreekNormal") ) != null){
      editorPanel.setUpperGreekNormal(Boolean.valueOf(eqParam.toLowerCase()).booleanValue());
    }
    
    if(( eqParam = getParameter("ddDoubleStruck") ) != null){
      FontMapper.setDifferentialDDoubleStruck(Boolean.valueOf(eqParam.toLowerCase()).booleanValue());
    }

    if(( eqParam = getParameter("functionNames") ) != null){
      processFunctionNameList(eqParam);
    }

    if(( eqParam = getParameter("helpURL")) != null){
      // we want to see if we have to cut it up to append it to the document base

      URL helpURL = null;

      try {
        helpURL = new URL(eqParam);
      }
      catch(MalformedURLException murle) {
         try {
           helpURL = new URL(this.getDocumentBase(),eqParam);
           eqParam = helpURL.toString();
         }
         catch(MalformedURLException murle2) {
           // nothing we can do if we can't figure out the relative URL; keep the value as given.
         }
      }
      editorPanel.setHelpURL(eqParam);
    }
    
    if(( eqParam = getParameter("enableUnsignedClipboard")) != null){
      editorPanel.setUnsignedClipboardEnabled(Boolean.valueOf(eqParam.toLowerCase()).booleanValue());
    }
    
    if((eqParam = getParameter("conversionContext")) != null){
      editorPanel.setDefaultContentHints(eqParam);
    }
  }

  private static Frame getFrame(Applet acomp) {
    Frame f = null;
    // Starts at the applet itself and returns the first Frame going up the parent chain, or null
    // if there is none.
    Component comp = acomp;
    while (f == null && comp != null)  {
      if (comp instanceof Frame) {
        f = (Frame) comp;
      }
      comp = comp.getParent();
    }
    return f;
  }

  private static class MacButtonAdapter extends MouseAdapter
  {
    private final InputControl owner;

    /**
     * owner and applet are the same instance when built from initUI. The unescape of "url" tests
     * only the OS major version, not the OS name.
     */
    public MacButtonAdapter(InputControl owner, Applet applet) {
      super();
      this.owner = owner;
      myApplet = applet;
      baseURL = owner.getParameter("url");
      if ((SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) && (baseURL != null)){
        baseURL =  Equation.unescapeSpecialChars(baseURL);
      }
      if(owner.getParameter("doubleEscape") != null) {
        // Only "true", in any case, turns double escaping on.
        doubleEscape = owner.getParameter("doubleEscape").toLowerCase().equals("true");
      }
    }

    @Override
    public void mouseClicked(MouseEvent evt)
    {
      // A missing or empty "url" parameter makes the submit button do nothing.
      if ((this.baseURL == null) || ("".equals(this.baseURL))){
        return;
      }
      try {
        String  paramDelimiter = "?"; //Assume parameters separator is the '?'
        // A "?" already in the URL (past index 0) means a query exists, so eq is appended with "&"
        // instead of starting a new query.
        if(this.baseURL.indexOf("?") > 0){
          paramDelimiter = "&";
        }

        Equation  mdoc = owner.editorPanel.getMathMLDocument();
        // escapeAll is raised only around this one read and cleared right after, so later reads of
        // the document see it false again.
        if(doubleEscape) {
          mdoc.escapeAll = true;
        }
        String  eq = paramDelimiter + "eq=" + owner.getEscapedMathML();
        if(doubleEscape) {
          mdoc.escapeAll = false;
        }
        String title = "";
        StringBuffer t = new StringBuffer( owner.mac_text_field.getText() );
        StringBuffer newTitle = new StringBuffer();
        // Only + & ? = < > and space are percent-encoded; every other character, including % and
        // #, is copied unchanged.
        for( int i = 0; i < t.length(); i++ ) {
          if( t.charAt(i) == '+' ) {
            newTitle.append( "%2B" );
          } else if( t.charAt(i) == '&' ) {
            newTitle.append( "%26" );
          } else if( t.charAt(i) == '?' ){
            newTitle.append( "%3F" );
          } else if( t.charAt(i) == '=' ){
            newTitle.append( "%3D" );
          } else if( t.charAt(i) == '<' ){
            newTitle.append( "%3C" );
          } else if( t.charAt(i) == '>' ){
            newTitle.append( "%3E" );
          } else if( t.charAt(i) == ' ' ){
            newTitle.append( "%20" );
          } else {
            newTitle.append( t.charAt(i) );
          }
        }
        title = "&title=" + newTitle.toString();
        if(doubleEscape) {
          // Width and height are sent only in doubleEscape mode.
          title += "&w=" + owner.getPreferredWidth() + "&h=" + owner.getAppletHeight();
        }
        url = new URL(this.baseURL + eq + title);
        myApplet.getAppletContext().showDocument(url);
      }
      catch( Exception e ) {
        e.printStackTrace();
      }
    }

    String baseURL = null;
    Applet myApplet;
    boolean doubleEscape = false;
    URL url = null;
  }

  private static class MyEditorPanel extends InputEditorPanel
  {
    private final InputControl owner;

    public MyEditorPanel(InputControl owner, Handler handler) {
      super(handler);
      this.owner = owner;
    }

    /**
     * Status lines and prompts from the panel go to the browser status bar through the owning
     * applet.
     */
    public void showStatusline(String line) {
      this.owner.showStatus(line);
    }

    public void setPromptString(String prompt) {
      this.owner.showStatus(prompt);
    }

    protected void launchHelp(String id) {
      URL  helpURL;
      // An empty helpURL, or one that will not parse, falls back to the built-in help frame at
      // (150,100).
      if ("".equals(this.helpURL) == false) {
        try {
          helpURL = new URL(this.helpURL);
          Component comp = this;
          // Walks up to the enclosing Applet so the page's AppletContext can open the help page.
          // With no Applet ancestor the system browser is used instead.
          while ((!(comp instanceof Applet)) && (comp != null)) {
            comp = comp.getParent();
          }

          if (comp != null) {
            AppletContext ac = ((Applet) comp).getAppletContext();
            // When vendor is 1, a Netscape UniversalConnect privilege is requested first. Failing
            // to get it is only logged, and showDocument is still attempted.
            if (vendor == 1) {
              try {
                PrivilegeManager.enablePrivilege("UniversalConnect");
              }
              catch (Exception e) {
                System.out.println("couldn't get permission for URL connect");
              }
            }

            ac.showDocument(helpURL,"_blank");
          }
          else {// try to open in default browser
            try {
              BrowserLauncher.openURL(this.helpURL); 
            }
            catch(IOException ioe) {
              ErrorHandler  err = new ErrorHandler(Color.lightGray);
              err.print("Couldn't find help file");
            }
          }
        }
        catch (MalformedURLException mue) {
          SimpleHelpFrame helpDialog = new SimpleHelpFrame(this.myColor);
          helpDialog.setLocation(new Point(150,100));
          helpDialog.setVisible(true);
        }
      }
      else {
        SimpleHelpFrame helpDialog = new SimpleHelpFrame(this.myColor);
        helpDialog.setLocation(new Point(150,100));
        helpDialog.setVisible(true);
      }
    }
  }

  private void processFunctionNameList(String functionNameList) {
    // StringTokenizer skips empty tokens, so "sin,,cos" yields two names. countTokens sizes the
    // array exactly to the names read.
    StringTokenizer  st = new StringTokenizer(functionNameList, ",");
    String[] fnList = new String[st.countTokens()];
    int cc = 0;
    while(st.hasMoreTokens()) {
      fnList[cc++] = st.nextToken().trim();
    }
    editorPanel.setFunctionNameList(fnList);
  }

  private void showAlertBox(String title, String message) {
    AlertBox  alertBox = new AlertBox(getFrame(this), title, message);
    // The alert is placed 100,200 pixels from the applet's own position and is fixed at 600x125.
    alertBox.setBounds(this.getBounds().x + 100, this.getBounds().y + 200, 600, 125);
    alertBox.show();
  }
}
