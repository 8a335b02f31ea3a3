package welmefen.wizard;

import java.io.Reader;

import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;

/**
 * <code>ScannerOptions</code> is used to pass information to an application
 * to specify the action to take.
 */
public
class ScannerOptions
{
  /**
   * All three are null until Publisher.start sets them: in before the scan, out in processOutput,
   * and err just before scanner.process.
   */
  Reader in = null;
  OutputHandler out = null;
  ErrorHandler err = null;

  /**
   * Null means no macros. Publisher fills it with the whole macro file, with trailing line breaks
   * removed.
   */
  String  macroDefs = null;
  boolean htmlErrors = true;
  /**
   * This stays empty until Publisher.main copies in the key string from the license key.
   */
  String  keystring = "";

  int    pointsize = 12;

  String fontfamily = null;
  String foreground = "black";
  String background = "white";
  String codebase = null;
  String code  = "welmefen.ViewerControl";
  String archive = null;
  String cabbase = null;
  String macroFile  = null;
  String installDir = "";
  String parser = "auto";

  boolean expandEqn = true;
  boolean allowcut  = false;
  boolean linebreak = false;

  int    breakWidth = 0;

  String align  = "center";
  String valign = "baseline";

  int padding = 0;

  boolean controls = false;

  /**
   * MathML is on by default. Publisher turns it off only for "images only" output.
   */
  boolean domathml  = true;
  boolean writeAppletTags = false;
  /**
   * Publisher sets this from the output type. processImages may turn it back off when the output
   * file name has an image extension.
   */
  boolean doimages  = false;
  boolean iehead    = false;
  boolean namespace = false;
  String  prefix = null;

  int  formatLevel   = 0;
  /**
   * When this is 4 or 1, Publisher requires an output file ending in "xml".
   */
  int  headerDeclaration = 0;
  boolean install = false;
  /**
   * When this is 2 and output goes to the screen, Publisher warns that the text area may not show
   * raw unicode.
   */
  int unicode = 0;

  /**
   * Publisher replaces only "none", with "png", and only when images are on. Other values pass
   * through.
   */
  String imgtype = "png";
  /**
   * Publisher replaces this with the directory part of the output file, or "./" when there is no
   * output file. It becomes null when the image base name has no extension.
   */
  String defaultImgDir = "./";
  /**
   * Publisher sets this from the output file name with the extension stripped. It is null when
   * that name has no dot.
   */
  String defaultImgBase = null;
  String userImgBase = null;
  /**
   * Null or "" means no image subdirectory. After processImages it is relative to defaultImgDir,
   * ends in a separator, and uses '/' where the platform separator differs.
   */
  String userImgDir = null;
  String colorspace = "color";
  String quality = "excellent";

  double leading = 0.0;

  double xscale = 1.0;
  double yscale = 1.0;

  int resolution = 0;
  
  boolean ddDoubleStruck = false;
    
  /**
   * The namespace kinds are numbered 0 to 5, while the namespace field itself is a boolean switch.
   */
  public static final int NO_NAMESPACE  = 0;
  public static final int MOZILLA_NAMESPACE   = 1;
  public static final int MATHPLAYER_NAMESPACE   = 2;
  public static final int TECHEXPLORER_NAMESPACE   = 3;
  public static final int MATH_STYLESHEET_NAMESPACE = 4;
  public static final int VIEWER_CONTROL_NAMESPACE = 5;

  /**
   * Set the reader to use for input.
   */

  public void setIn( Reader in ){
    this.in = in;
  }

  /**
   * Get the reader to use for input.
   */

  public Reader getIn(){
    return in;
  }

  /**
   * Set the output handler to use for output.
   */

  public void setOut( OutputHandler out ){
    this.out = out;
  }

  /**
   * Get the output handler to use for output.
   */

  public OutputHandler getOut(){
    return out;
  }

  /**
   * Set the error handler to use for error output.
   */

  public void setErr( ErrorHandler err ){
    this.err = err;
  }

  /**
   * Get the error handler to use for error output.
   */

  public ErrorHandler getErr(){
    return err;
  }

  public void setMacroFile (String macroFile)
  {
    this.macroFile = macroFile;
  }

  public String getMacroFile ()
  {
    return macroFile;
  }

  /**
   * Set macro definitions.
   */

  public void setMacroDefs( String macroDefs ){
    this.macroDefs = macroDefs;
  }

  /**
   * Get macro definitions.
   */

  public String getMacroDefs(){
    return macroDefs;
  }

  /**
   * Set whether errors should be written in HTML.
   */

  public void setHtmlErrors( boolean htmlErrors ){
    this.htmlErrors = htmlErrors;
  }

  /**
   * Return whether errors should be written in HTML.
   */

  public boolean getHtmlErrors(){
    return htmlErrors;
  }

  /**
   * Set the keystring.
   */

  public void setKeyString( String keystring ){
    this.keystring = keystring;
  }

  /**
   * Get the keystring.
   */

  public String getKeyString(){
    return keystring;
  }

  /**
   * Set the point size.
   */

  public void setPointSize( int pointsize ){
    this.pointsize = pointsize;
  }

  /**
   * Get the point size.
   */

  public int getPointsize(){
    return pointsize;
  }

  /**
   * Set the foreground color.
   */

  public void setForeground( String foreground ){
    this.foreground = foreground;
  }

  /**
   * Get the foreground color.
   */

  public String getForeground(){
    return foreground;
  }

  /**
   * Set the background color.
   */

  public void setBackground( String background ){
    this.background = background;
  }

  /**
   * Get the background color.
   */

  public String getBackground(){
    return background;
  }

  /**
   * Set the codebase.
   */

  public void setCodebase( String codebase ){
    this.codebase = codebase;
  }

  /**
   * Get the codebase.
   */

  public String getCodebase(){
    return codebase;
  }

  /**
   * Set the applet code class.
   */

  public void setCode( String code ){
    this.code = code;
  }

  /**
   * Get the applet code class.
   */

  public String getCode(){
    return code;
  }

  /**
   * Set the Java archive file.
   */

  public void setArchive( String archive ){
    this.archive = archive;
  }

  /**
   * Get the Java archive file.
   */

  public String getArchive(){
    return archive;
  }

  /**
   * Set the cab file.
   */

  public void setCabbase( String cabbase ){
    this.cabbase = cabbase;
  }

  /**
   * Get the cab file.
   */

  public String getCabbase(){
    return cabbase;
  }

  /**
   * Set the installation directory.
   */

  public void setInstallDir( String installDir ){
    this.installDir = installDir;
  }

  /**
   * Get the installation directory.
   */

  public String getInstallDir(){
    return installDir;
  }

  /**
   * Set the parser type.
   */

  public void setParser( String parser ){
    this.parser = parser;
  }

  /**
   * Get the parser type.
   */

  public String getParser(){
    return parser;
  }

  /**
   * Enable/disable equation expansion.
   */

  public void setExpandEqn( boolean expandEqn ){
    this.expandEqn = expandEqn;
  }

  /**
   * Return whether equation expansion is enabled.
   */

  public boolean getExpandEqn(){
    return expandEqn;
  }

  /**
   * Set whether context menu should allow cut.
   */

  public void setAllowCut( boolean allowcut ){
    this.allowcut = allowcut;
  }

  /**
   * return whether context menu should allow cut.
   */

  public boolean getAllowCut(){
    return allowcut;
  }

  /**
   * Enable/disable line wrapping.
   */

  public void setLinebreak( boolean linebreak ){
    this.linebreak = linebreak;
  }

  /**
   * Return whether line wrapping is enabled.
   */

  public boolean getLinebreak(){
    return linebreak;
  }

  /**
   * Enable/disable differential D in double struck font
   */

  public void setDifferentialDDoubleStruck( boolean ddDoubleStruck ){
    this.ddDoubleStruck = ddDoubleStruck;
  }

  /**
   * Return whether differential D is in double struck font
   */

  public boolean getDifferentialDDoubleStruck(){
    return ddDoubleStruck;
  }


  /**
   * Set the maximum line length.
   */

  public void setBreakWidth( int breakWidth ){
    this.breakWidth = breakWidth;
  }

  /**
   * Get the maximum line length.
   */

  public int getBreakWidth(){
    return breakWidth;
  }

  /**
   * Set the horizontal alignment for the output HTML file.
   */

  public void setAlign( String align ){
    this.align = align;
  }

  /**
   * Get the horizontal alignment for the output HTML file.
   */

  public String getAlign(){
    return align;
  }

  /**
   * Set the vertical alignment for the output HTML file.
   */

  public void setValign( String valign ){
    this.valign = valign;
  }

  /**
   * Get the vertical alignment for the output HTML file.
   */

  public String getValign(){
    return valign;
  }

  /**
   * Set the padding around the equation.
   */

  public void setPadding( int padding ){
    this.padding = padding;
  }

  /**
   * Get the padding around the equation.
   */

  public int getPadding(){
    return padding;
  }

  /**
   * Set whether the viewer controls are enabled.
   */

  public void setControls( boolean controls ){
    this.controls = controls;
  }

  /**
   * Return whether the viewer controls are enabled.
   */

  public boolean getControls(){
    return controls;
  }

  /**
   * Enable/disable MathML.
   */

  public void setDoMathML( boolean domathml ){
    this.domathml = domathml;
  }

  /**
   * Return true if MathML is enabled.
   */

  public boolean getDoMathML(){
    return domathml;
  }

  /**
   * Enable/disable writing the APPLET tag.
   */

  public void setWriteAppletTags( boolean writeAppletTags ){
    this.writeAppletTags = writeAppletTags;
  }

  /**
   * Return true if the APPLET tag should be written.
   */

  public boolean getWriteAppletTags(){
    return writeAppletTags;
  }

  /**
   * Enable/disable image output.
   */

  public void setDoImages( boolean doimages ){
    this.doimages = doimages;
  }

  /**
   * Return true if image output is enabled.
   */

  public boolean getDoImages(){
    return doimages;
  }

  /**
   * Enable/disable writing the IE head.
   */

  public void setIEHead( boolean iehead ){
    this.iehead = iehead;
  }

  /**
   * Return true if the IE head should be written.
   */

  public boolean getIEHead(){
    return iehead;
  }

  /**
   * Enable/disable writing the MathML namespace.
   */

  public void setNamespace( boolean namespace ){
    this.namespace = namespace;
  }

  /**
   * Return true if the MathML namespace should be written.
   */

  public boolean getNamespace(){
    return namespace;
  }

  /**
   * Set the namespace prefix; anything from the first ':' on is dropped.
   */

  public void setPrefix( String value ){
    // Null is stored as "", so getPrefix returns null only before any call. Everything from the
    // first ':' on is dropped: "mml:math" gives "mml", and ":x" gives "".
    prefix = (value == null) ? "" : value;
    if (!"".equals(prefix)) {
        int idx = prefix.indexOf(":");
        if ( idx != -1 )
            prefix = prefix.substring(0, idx);
    }
  }

  /**
   * Return the namespace prefix.
   */

  public String getPrefix(){
    return prefix;
  }

  /**
   * Set the format level.
   */

  public void setFormatLevel( int formatLevel ){
    this.formatLevel = formatLevel;
  }

  /**
   * Return the format level.
   */

  public int getFormatLevel(){
    return formatLevel;
  }

  /**
   * Set the header type.
   */

  public void setHeaderDeclaration( int headerDeclaration ){
    this.headerDeclaration = headerDeclaration;
  }

  /**
   * Return the header type.
   */

  public int getHeaderDeclaration(){
    return headerDeclaration;
  }

  /**
   * Enable/disable installation.
   */

  public void setInstall( boolean install ){
    this.install = install;
  }

  /**
   * Return true if installation is enabled.
   */

  public boolean getInstall(){
    return install;
  }

  /**
   * Set Unicode level.
   */

  public void setUnicode( int unicode ){
    this.unicode = unicode;
  }

  /**
   * Get Unicode level.
   */

  public int getUnicode(){
    return unicode;
  }

  /**
   * Set the image type.
   */

  public void setImgType( String imgtype ){
    this.imgtype = imgtype;
  }

  /**
   * Get the image type.
   */

  public String getImgType(){
    return imgtype;
  }

  /**
   * Set the default image directory.
   */

  public void setDefaultImgDir( String defaultImgDir ){
    this.defaultImgDir = defaultImgDir;
  }

  /**
   * Get the default image directory.
   */

  public String getDefaultImgDir(){
    return defaultImgDir;
  }

  /**
   * Set the default image base name.
   */

  public void setDefaultImgBase( String defaultImgBase ){
    // Publisher may pass null here when the output file name has no extension.
    this.defaultImgBase = defaultImgBase;
  }

  /**
   * Get the default image base name.
   */

  public String getDefaultImgBase(){
    return defaultImgBase;
  }

  /**
   * Set the default user image base name.
   */

  public void setUserImgBase( String base ){
    // Null maps to "", so a null from getUserImgBase means this setter was never called.
    this.userImgBase = (base==null) ? "" : base;
  }

  /**
   * Get the default user image base name.
   */

  public String getUserImgBase(){
    return userImgBase;
  }

  /**
   * Set the directory for user images.
   */

  public void setUserImgDir( String userImgDir ){
    // Publisher reads and rewrites this value several times during processImages, so a value set
    // earlier is normalised in place.
    this.userImgDir = userImgDir;
  }

  /**
   * Return the directory for user images.
   */

  public String getUserImgDir(){
    return userImgDir;
  }

  /**
   * Set the colorspace for images.
   */

  public void setColorspace( String colorspace ){
    this.colorspace = colorspace;
  }

  /**
   * Return the colorspace for images.
   */

  public String getColorspace(){
    return colorspace;
  }

  /**
   * Set the image quality.
   */

  public void setQuality( String quality ){
    this.quality = quality;
  }

  /**
   * Return the image quality.
   */

  public String getQuality(){
    return quality;
  }

  /**
   * Set the image leading
   */

  public void setLeading( double leading ){
    this.leading = leading;
  }

  /**
   * Return the image leading
   */

  public double getLeading(){
    return leading;
  }

  /**
   * Set the x scaling factor.
   */

  public void setXScale( double xscale ){
    this.xscale = xscale;
  }

  /**
   * Return the x scaling factor.
   */

  public double getXScale(){
    return xscale;
  }

  /**
   * Set the y scaling factor.
   */

  public void setYScale( double yscale ){
    this.yscale = yscale;
  }

  /**
   * Return the y scaling factor.
   */

  public double getYScale(){
    return yscale;
  }

  /**
   * Set the image resolution.
   */

  public void setResolution( int resolution ){
    this.resolution = resolution;
  }

  /**
   * Return the image resolution.
   */

  public int getResolution(){
    return resolution;
  }

  /**
   * Set the fontfamily.
   */

  public void setFontFamily( String fontfamily ){
    this.fontfamily = fontfamily;
  }

  /**
   * Return the fontfamily.
   */

  public String getFontFamily(){
    return fontfamily;
  }

  /**
   * This is a debug listing. The label=value pairs on one line run together with no separator;
   * only the "\n" breaks separate the groups.
   */
  public String toString(){
    return "ScannerOptions:\n"
      + "in ="           + in           + "out ="         + out      + "err =" + err + "\n"
      + "macroDefs ="    + macroDefs    + "htmlErrors="   + htmlErrors + "keystring =" + keystring + "\n"
      + "pointsize ="    + pointsize    + "\n"
      + "fontfamily ="   + fontfamily   + "\n"
      + "foreground ="   + foreground   + "background ="  + background + "codebase =" + codebase + "\n"
      + "code ="         + code                         +  "archive =" + archive + "cabbase =" + cabbase + "\n"
      + "macroFile ="    + macroFile    + "installDir ="  + installDir + "parser =" + parser + "\n"
      + "expandEqn ="    + expandEqn    + "allowcut ="    + allowcut + "linebreak =" + linebreak + "\n"
      + "breakWidth ="   + breakWidth   + "align ="       + align + "valign =" + valign + "\n"
      + "padding ="      + padding      + "controls ="    + controls + "domathml =" + domathml + "\n"
      + "writeAppletTags =" + writeAppletTags 
      + "doimages ="     + doimages     + "iehead ="      + iehead + "\n"
      + "namespace ="    + namespace    + "prefix ="      + prefix
                         + "formatLevel ="  + formatLevel + "\n"
      + "headerDeclaration ="  + headerDeclaration
                         + "install ="      + install + "unicode =" + unicode + "\n"
      + "imgtype ="      + imgtype
                         + "defaultImgDir ="  + defaultImgDir + "defaultImgBase =" + defaultImgBase + "\n"
      + "userImgBase ="  + userImgBase
                         + "userImgDir ="     + userImgDir 
                         + "colorspace ="      + colorspace + "\n"
      + "quality ="      + quality
                         + "leading ="        + leading 
                         + "xscale ="      + xscale + "\n"
      + "yscale ="      + yscale + "\n"
      + "resolution ="      + resolution
      ;
  } // toString

} // end of class ScannerOptions
