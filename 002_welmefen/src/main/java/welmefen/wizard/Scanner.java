/*
 * Scans an HTML page and rewrites each equation in it: MathML `<math>` elements, TeX between
 * `$...$` or `\[...\]`, and MathML held in script strings that start with `wbq"`. Each equation
 * becomes applet markup, formatted MathML, an image tag or a JavaScript array, and the rest of the
 * page is copied through. `process(ScannerOptions)` checks the license key, reads the whole input
 * into `page`, edits the html, head and body tags in `processDeclarations`, takes macros out of a
 * comment in `processDefs`, then streams `page` one character at a time through `processDocument`.
 * Look-ahead uses one mark on the reader, which every pattern check saves and restores. Every
 * equation is parsed into the one shared `PEquation` `eq`, laid out by `sizeEq` and, if asked,
 * written to an image file by `generateImage`.
 */
package welmefen.wizard;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import welmefen.app.Handler;
import welmefen.app.PEquation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.FontMapper;
import welmefen.fonts.FontBroker;
import welmefen.gif.GIFEncoder;
import welmefen.jpeg.Jpeg;
import welmefen.license.License;
import welmefen.parser.Parser;
import welmefen.parser.mathml.mathml;
import welmefen.parser.webtex.webtex;
import welmefen.png.PNGEncoder;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MStyle;
import welmefen.util.BoxUtilities;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;
import welmefen.util.VersionInfo;

public class Scanner
  implements AttributeConstants {

    /**
     * Supplies the AWT component and image observer used for layout and image creation; both
     * parsers are initialised with it.
     */
    Handler handler;
    /**
     * Counts images named during one `process` run; `generateImageName` increments it and
     * `process` resets it to 0.
     */
    private int equationCount = 0;

    /**
     * Either "mathml" or "webtex", set just before each `writeMathTag` call. `sizeEq` uses it to
     * pick the parser, and `closeAppletTag` uses it in place of an "auto" parser option.
     */
    private String markupType = null;

    /**
     * Body text of the first `<!-- webeq ... -->` comment, emitted as the applet's macros param
     * when equations are not expanded.
     */
    private String headerDefs = "";
    /**
     * Macro definitions passed to every parse: the options' macros followed by the page's `<!--
     * webeq -->` comment text.
     */
    private String macroDefs = "";
    /**
     * Whole input document. It is edited as one string before scanning, and `processDocument` then
     * reads it through `bsr`.
     */
    private String page = "";

    /**
     * Single equation object reused for every equation; `initEquation` gives it a fresh root each
     * time.
     */
    private PEquation eq = null;

    // parsers
    private Parser webtexparser = null;
    private Parser mathmlparser = null;

    // For reading the page and look for tags
    private char currentChar;
    /**
     * Value of `currentChar` when `saveMark` ran, so that `restoreMark` can put it back.
     */
    private char currentCharAtMark;
    /**
     * Reader over `page`. `processTeXMath` replaces it when a TeX delimiter has no end.
     */
    private BufferedReader bsr;

    // scanner options passed to process
    private ScannerOptions so;
    /**
     * Options built by the long constructor and run by `process()`; null when the `Handler`-only
     * constructor was used.
     */
    private ScannerOptions constructorOpts = null;

    /**
     * Once set, every later `readChar` returns false without touching the reader, until `process`
     * or `processTeXMath` clears it.
     */
    private boolean atEOF = false;
    /**
     * Index in `page` of the character after `currentChar`, because `readChar` adds one per
     * character. `processDocument` prints `page` from here after its loop.
     */
    private int positionInPage = 0;
    /**
     * Value of `positionInPage` at the last `saveMark`.
     */
    private int lastPosition = 0;

    /**
     * Pixel size written into the `img` tag, set by `generateImage` and enlarged there when
     * scaling pads the image.
     */
    int imageWidth;
    int imageHeight;


    // Cookie values for license
    private int IN_COOKIE = 853973;
    /**
     * The license is built with `IN_COOKIE`, and processing goes on only when the license's
     * `getCookie` returns this value.
     */
    private int OUT_COOKIE = 115572;

//Standard constructor
  public Scanner(Handler handler)
  {
     // Sets up both parsers with the handler and creates the shared `PEquation` once, so that each
     // `process` run reuses them.
     this.handler = handler;
     webtexparser = new webtex();
     mathmlparser = new mathml();
     webtexparser.init(this.handler);
     mathmlparser.init(this.handler);
     FontBroker.initialize(true);

     this.eq = new PEquation(this.handler);
     eq.wizardIsRunning = true;
     // `addNotify` makes the component displayable. AWT's `createImage(width, height)`, called in
     // `generateImage`, returns null for a component that is not displayable.
     eq.getHandler().getComponent().addNotify();
  }

  /**
   * Runs one full conversion. It resets all per-run state, checks the key, reads all input, then
   * edits declarations, macro definitions and the document in that order, and finally closes the
   * error and output streams. Being synchronized keeps two runs from sharing the scanner's fields
   * at the same time.
   */
  public synchronized void process(
  ScannerOptions so)
  {

    this.so = so;
    // Resets all fields so a `Scanner` can be run again with new options.
    equationCount = 0;
    markupType = null;
    headerDefs = "";
    macroDefs = "";
    page = "";

    currentChar = 0;
    currentCharAtMark = 0;
    atEOF = false;

    positionInPage = 0;
    lastPosition = 0;

    // A key string equal to this message ends the run before any input is read and without closing
    // the streams.
    if (this.so.keystring.equals("Keyfile not found"))
      {
    this.so.getErr().println("****** Keyfile not found *******");
    return;
      }

    License license = new License(this.so.keystring, IN_COOKIE);

    // Both the valid check and the cookie must pass; a valid but non-current key is reported as
    // expired by the inner else.
    if (license.keyIsValid() &&
         (license.getCookie() == OUT_COOKIE) )
    {
      if (license.keyIsCurrent() && (license.getCookie() == OUT_COOKIE))
      {
        // An empty string in place of null keeps "null" out of the image paths built in
        // `writeMathTag` and `generateImage`.
        if(this.so.getUserImgDir() == null)
           this.so.setUserImgDir("");
        if(this.so.getDefaultImgDir() == null)
           this.so.setDefaultImgDir("");

        // Reads the input in 1024-character chunks until end of stream. A read error is reported
        // and ends reading, and whatever was read so far is still processed.
        char[] cbuf = new char[1024];
        int nread;

        while (true)
        {
          try
          {
             nread = this.so.getIn().read(cbuf);
             if (nread == -1)
               break;
             page = page + new String(cbuf, 0, nread);
          }
          catch (IOException e)
          {
            this.so.getErr().println("****** Error reading input stream *******");
            this.so.getErr().println(e.toString());
            this.so.getErr().println("       Check the output       ");
            this.so.getErr().println("*****************************************");
            break;
          }
        }

        // Declarations go in before the macro comment is removed, and both edits must finish
        // before `processDocument` wraps `page` in its reader.
        processDeclarations();
        processDefs();

        // Clear the error buffer
        this.so.getErr().clearError();
        // Clearing the error buffer first keeps the warnings from `processDeclarations` from being
        // taken as an equation error by `writeMathTag`'s `errorOccurred` check.
        processDocument();

        // Close streams
        this.so.getErr().close();
        // Closing here, at the end of a successful run, is the only place this class closes the
        // output stream.
        this.so.getOut().close();
     }
     else
        this.so.getErr().println("****** Key has expired *******");
     } //end if keyIsValid
    else
       this.so.getErr().println("****** Key not valid *******");
  } //end process

  /**
   * TeX source after macro expansion from the last webtex parse; used in applet params when
   * expansion is on.
   */
  private String expandedSrc() {
    return ((webtex)webtexparser).expandedSrc();
  }

  /**
   * Edits `page` before scanning. It adds namespace attributes to the `<html>` tag and collects
   * head text `h` and body text `b` by header-declaration type. It then puts `h` before `</head>`,
   * reads a `bgcolor` from the `<body>` tag into the options, adds an `onload` call when
   * installing, and puts `b` right after the `<body>` tag.
   */
  private void processDeclarations()
  {
    // String buffers that will be inserted into the
    // <head> and <body>
    String h = "";
    String b = "";

    // Find the start of <html>
    int htmlStart = page.indexOf("<html");
    // Found before any branch changes `page`. The branches that prepend an XML prolog search again
    // for their own index, because the prolog shifts every position.
    if(htmlStart == -1)
      htmlStart = page.indexOf("<HTML");

    // Depending on the type of declaration the user wanted,
    // write out the appropiate tags.
    switch(so.getHeaderDeclaration())
    {
     // Only when installing are the install script and a 1x1 test applet added; otherwise this
     // type changes nothing.
     case ScannerOptions.NO_NAMESPACE:
      if(so.getInstall())
      {
         // Only needed when installing the WebEQ applet
         h += "<script src=\"" + so.getInstallDir() + "\"></script>" + OutputHandler.NEWLINE;
         b = OutputHandler.NEWLINE + "<applet codebase=\"not_here\" code=\"welmefen.ViewerControl\" "+
              "width=\"1\" height=\"1\" name=\"tester\"><param name=\"eq\" value=\"x\"></applet>" +
              OutputHandler.NEWLINE;
      }
     break;
     case ScannerOptions.MOZILLA_NAMESPACE:
      // Namespace edits in every branch apply only to MathML output not wrapped in applet tags.
      if(so.getDoMathML() && (!so.getWriteAppletTags()) )
      {
        // The XML declaration and XHTML doctype are put before everything else in `page`,
        // including any existing doctype.
        page = "<?xml version=\"1.0\"?>" + OutputHandler.NEWLINE +
               "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"mathml.dtd\">" +
               OutputHandler.NEWLINE +
               page;

        // add namespace declarations to <html>
        int xmlStart = page.indexOf("<html");
        if(xmlStart == -1)
          xmlStart = page.indexOf("<HTML");
        if(xmlStart != -1)
        {
          // Attributes go in just before the first `>` after `<html`, so `<html lang="en">`
          // becomes `<html lang="en" xmlns=... xmlns:prefix=...>`.
          int xmlEnd = page.indexOf(">",xmlStart);

          // Write in namespace declarations to the <HTML> tag.
          page = page.substring(0, xmlEnd) +
            " xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:" + so.getPrefix() +
            "=\"http://www.w3.org/1998/Math/MathML\"" + page.substring(xmlEnd);
        }
        else
          so.getErr().println("Couldn't write namespace declarations. No <html> element found.");

      }
    break;
    case ScannerOptions.MATHPLAYER_NAMESPACE:
      if(so.getDoMathML() && (!so.getWriteAppletTags()) )
      {
        // Use the same prefix variable
        String prefix = so.getPrefix();
        // A prefix such as "m:" becomes "m", because here it is used as an attribute suffix and
        // import name rather than an element prefix.
        if(prefix.endsWith(":"))
          prefix = prefix.substring(0, prefix.length() - 1); //remove the colon

        // Write in namespace declarations to the <HTML> tag.
        if(htmlStart != -1)
        {
          int htmlEnd = page.indexOf(">", htmlStart);
          page = page.substring(0, htmlEnd) +
          " xmlns:" + prefix + "=\"http://www.w3.org/1998/Math/MathML\"" +
          page.substring(htmlEnd);
        }
        else
          so.getErr().println("Couldn't write namespace declarations. No <html> element found.");

        // Write the <object> for the MathPlayer as well as the import statement.
        h += "<object id=\"mathplayer\" classid=\"clsid:32F66A20-7614-11D4-BD11-00104BD3F987\"></object>" +
             OutputHandler.NEWLINE +
             "<?import namespace=\"" + prefix +
             "\" implementation=\"#mathplayer\" ?>" + OutputHandler.NEWLINE;
      }
     break;
    case ScannerOptions.TECHEXPLORER_NAMESPACE:
      if(so.getDoMathML() && (!so.getWriteAppletTags()) )
      {
        // This branch always declares the fixed prefix "mml" and ignores the prefix option.
        if(htmlStart != -1)
        {
          int htmlEnd = page.indexOf(">", htmlStart);
          // Write in namespace declarations to the <HTML> tag.
          page = page.substring(0, htmlEnd) +
          " xmlns:mml=\"http://www.w3.org/1998/Math/MathML\"" +
          page.substring(htmlEnd);
        }
        else
          so.getErr().println("Couldn't write namespace declarations. No <html> element found.");

        // Write the <object> for the TechExplorer as well as the import statement.
        h += "<object id=\"techexplorer\" classid=\"clsid:0E76D59A-C088-11D4-9920-002035EFB1A4\"></object>" +
             OutputHandler.NEWLINE +
             "<?import namespace=\"mml\" implementation=\"#techexplorer\" />" +
             OutputHandler.NEWLINE;
      }
      break;
    case ScannerOptions.MATH_STYLESHEET_NAMESPACE:
      // Same as the XHTML branch above, but the prolog links the MathML XSL stylesheet instead of
      // a doctype.
      if(so.getDoMathML() && (!so.getWriteAppletTags()) )
      {
        page = "<?xml version=\"1.0\"?>" + OutputHandler.NEWLINE +
               "<?xml-stylesheet type=\"text/xsl\" " +
               "href=\"http://www.w3.org/Math/XSL/mathml.xsl\"?>" +
               OutputHandler.NEWLINE + page;

        // add namespace declarations to <html>
        int xmlStart = page.indexOf("<html");
        if(xmlStart == -1)
          xmlStart = page.indexOf("<HTML");
        if(xmlStart != -1)
        {
          int xmlEnd = page.indexOf(">",xmlStart);

          // Write in namespace declarations to the <HTML> tag.
          page = page.substring(0, xmlEnd) +
            " xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:" + so.getPrefix() +
            "=\"http://www.w3.org/1998/Math/MathML\"" + page.substring(xmlEnd);
        }
        else
          so.getErr().println("Couldn't write namespace declarations. No <html> element found.");

      }
    break;
    case ScannerOptions.VIEWER_CONTROL_NAMESPACE:
      if(so.getDoMathML() && (!so.getWriteAppletTags()) )
      {
        // Use the same prefix variable
        String prefix = so.getPrefix();
        // The trailing colon is dropped as in the earlier prefix branch; the bare prefix is used
        // in the `xmlns` attribute and in the stylesheet's `prefix\:math` selector.
        if(prefix.endsWith(":"))
          prefix = prefix.substring(0, prefix.length() - 1); //remove the colon

        // Write in namespace declarations to the <HTML> tag.
        if(htmlStart != -1)
        {
          int htmlEnd = page.indexOf(">", htmlStart);
          page = page.substring(0, htmlEnd) +
          " xmlns:" + prefix + "=\"http://www.w3.org/1998/Math/MathML\"" +
          page.substring(htmlEnd);
        }
        else
          so.getErr().println("Couldn't write namespace declarations. No <html> element found.");

        // Write the namespace declarations as stylesheet.
        h = "<style> " + prefix + "\\" + ":math {behavior: url(mml.htc)} </style>"
             + OutputHandler.NEWLINE;

        // Adds to `h` after the style line, so head output is the style followed by this script.
        h += "<script for=\"webeq\" event=\"webeqResize(lbl)\" src=\"webeqResize.js\"></script>" +
             OutputHandler.NEWLINE;

        // When installing, the install script goes in the head and the test applet is put after
        // the body tag by the code at the end.
        if(so.getInstall())
        {
           h += "<script src=\"" + so.getInstallDir() + "\"></script>" + OutputHandler.NEWLINE;
           b = "<applet codebase=\"not_here\" code=\"welmefen.ViewerControl\" "+
                "width=\"1\" height=\"1\" name=\"tester\"><param name=\"eq\" value=\"x\"></applet>" +
              OutputHandler.NEWLINE;
        }
      }
     break;

    }

    // If there was any user input, key it off of "</head>" or default to start of <body>
    if(!h.equals(""))
    {
      // Head text goes just before `</head>` or `</HEAD>`; mixed-case forms are not matched.
      int headEnd = page.indexOf("</head>");
      if (headEnd == -1) {
        headEnd = page.indexOf("</HEAD>");
      }
      if (headEnd != -1)
        page = page.substring(0, headEnd) + h + page.substring(headEnd);
      else {
        // The start of <body> is found after the namespace declarations went into <html>.
        int bodyStart = page.indexOf("<body>");
      	// Only a bare "<body>" with no attributes matches here, so a body tag with attributes
      	// sends the head text to the start of the file.
      	if(bodyStart != -1) {
	  page = page.substring(0, bodyStart) + h + page.substring(bodyStart);
          so.getErr().println("Warning: No <head> found.  Writing declarations to start of <body>");
        } else {
	  so.getErr().println("Warning: No <head> or <body> found.  Writing declarations to start of file");
	  page = h + page;
        }
      }
   }

    // Find the start and end of the <body> tag
    int bodyTagStart = page.indexOf("<body");
    // The body tag search accepts attributes, unlike the fallback above.
    if (bodyTagStart == -1) {
      bodyTagStart = page.indexOf("<BODY");
    }
    // Without a body tag the method ends here: no `bgcolor` is read, no `onload` is added and the
    // body text `b` is dropped.
    if (bodyTagStart == -1)
      return;
    // The tag ends at the first `>` after `<body`; `wholeBody` includes that `>`.
    int bodyTagEnd = page.indexOf(">", bodyTagStart);

    // wholeBody is the <body> tag as written; lowerBody is searched for attribute names
    String wholeBody = page.substring(bodyTagStart, bodyTagEnd + 1);
    String lowerBody = wholeBody.toLowerCase();

    // Scan for a bgcolor and if found set it accordingly
    int bgColorIdx = lowerBody.indexOf("bgcolor=");
    // The colour is read only in `#` form, taken from the first `#` after `bgcolor=` in the body
    // tag.
    if ((bgColorIdx != -1) && (lowerBody.indexOf("#", bgColorIdx) != -1)) {
      int ptIndex = lowerBody.indexOf("#", bgColorIdx);
      // Takes "#" and the hex digits after it, at most six, e.g. "#ffcc00" or "#fc0".
      int ptEnd = ptIndex + 1;
      while (ptEnd < ptIndex + 7 && Character.digit(wholeBody.charAt(ptEnd), 16) != -1)
        ptEnd++;
      so.setBackground(wholeBody.substring(ptIndex, ptEnd));
    }


    // Modify the <body> tag if we are installing
    if(so.getInstall()  &&
       (  (so.getHeaderDeclaration() == ScannerOptions.VIEWER_CONTROL_NAMESPACE ||
           so.getHeaderDeclaration() == ScannerOptions.NO_NAMESPACE  )  )
      )
     {
      // If there was no onload attribute, use this string
      // to add the onload="webeqInstall();" to the <body> tag
      int onLoadIdx = lowerBody.indexOf("onload=");
      // With no `onload`, the attribute is added before the closing `>`. Otherwise the call goes
      // in right after the 8 characters `onload="`, so `onload="init()"` becomes
      // `onload="webeqInstall();init()"`.
      if(onLoadIdx == -1)
        wholeBody = wholeBody.substring(0, wholeBody.length()-1) +
                    " onload=\"webeqInstall();\">";
      else
        // insert the call right after the opening quote of onload="
        wholeBody = wholeBody.substring(0, onLoadIdx + 8) +
                    "webeqInstall();" + wholeBody.substring(onLoadIdx + 8);
     }

    // Set the page.  Write out wholeBody and the body definitions
    page = page.substring(0, bodyTagStart) +
           wholeBody +
           b +
           page.substring(bodyTagEnd + 1);
  }



  /**
   * Takes macro definitions from the first `<!-- webeq` or `<!-- WEBEQ` comment and removes that
   * comment from `page` so it is not copied to the output.
   */
  private void processDefs()
  {
    if(so.getMacroDefs() != null)
      macroDefs = so.getMacroDefs();

    int s = page.indexOf("<!-- webeq");
    if(s == -1)
      s = page.indexOf("<!-- WEBEQ");
    if(s != -1)
    {
      int e = page.indexOf("-->",s);
      // The 10-character opener is skipped, so for `<!-- webeq \def\a{x} -->` the text " \def\a{x}
      // " is appended after any macros from the options.
      macroDefs = macroDefs + page.substring(s+ "<!-- webeq".length(), e);

      // Stored separately so that it can be emitted as the applet's macros param.
      headerDefs = page.substring(s+"<!-- webeq".length(),e);

      // take headerDefs out of page
      page = page.substring(0, s) + page.substring(e + 3);
    }
  }

  /**
   * Main scan. For each character read it updates the script and pre/comment flags, then either
   * converts an equation starting here or copies the character. MathML is tried first, then TeX,
   * then script math, then plain copy. Any equation handler leaves the reader past the equation,
   * so the next loop pass resumes after it.
   */
  private void processDocument()
  {
    int texTag;
    boolean isScript = false, inPre = false;

    // Every look-ahead helper needs mark/reset support, which `BufferedReader` provides.
    bsr = new BufferedReader(new StringReader(page));

    // Main Loop -- read through the page

    while (readChar())
    {
      // Check for start of <script>
      if (scriptStart())
        { isScript = true; }

      // Check for end of </script>
      if(scriptEnd())
        isScript = false;

      // Check for start of comment or <pre>
      if (commentStart() || preStart())
        inPre = true;

      // Check for end of comment or </pre>
      if (commentEnd() || preEnd())
        inPre = false;

      // 1 for `$`, 2 for `\[`, -1 for the escaped `\$`, 0 otherwise; the reader is left where it
      // was.
      texTag = startTeXTag();

      // Check for <math>
      if ((startMathMLTag()) &&
           (inPre == false) &&
           (isScript == false) &&
           (so.getParser().startsWith("auto") ||
            so.getParser().equals("mathml")) )
      {
        // write out the MathML
        processMathMLMath();
      }
      // Check for $ and \[
      else if ((inPre == false) &&
               (isScript == false) &&
               (texTag > 0) &&
               (so.getParser().startsWith("auto") ||
                so.getParser().equals("webtex")) )
      {
        // write out TeX
        if (texTag > 0)
        {
          // Display math `\[...\]` is wrapped in a centred paragraph; inline `$` math is written
          // in place.
          if(texTag > 1)
          {
            so.getOut().println();
            so.getOut().print("<p><center>");
            so.getOut().println();
          }
          processTeXMath(texTag);
          if(texTag > 1)
            so.getOut().println("</center></p>");
        }
      }
      // Check for math inside a script
      else if (isScript && startScriptMath())
      {
        processScriptMath();
      }
      else if (texTag >= 0)
        // write character
        writeChar();
      else
      {
        // "\$" is an escaped dollar: the backslash is dropped and the dollar written as text
        readChar();
        writeChar();
      }

    } // end main loop
    // Prints whatever `page` text `positionInPage` has not passed.
    if(positionInPage < page.length())
      so.getOut().print(page.substring(positionInPage));
  }

  /**
   * True when the current character starts `<math` in any case followed by a space or `>`. For
   * example `<MATH>` and `<math display="block">` match but `<mathx>` does not. The mark is
   * restored either way.
   */
  private boolean startMathMLTag()
  {
    String s = "";

    saveMark();

    if (currentChar == '<') {
      s += currentChar;
      // Reads the 4 characters after `<`; at end of input fewer are collected and the comparison
      // fails.
      for (int i = 0; i < 4; i++)
        if (readChar())
        { s += currentChar; };
      }

    boolean ans = "<math".equals(s.toLowerCase());

    // Reads the character after `<math` to check the tag name ends there.
    readChar();
    ans = ans && ((currentChar == ' ') || (currentChar == '>'));
    restoreMark();
    return ans;
  }

  private boolean endMathMLTag(StringBuffer s)
  {
    // Matches the exact lowercase `</math>` at the current character and, on a match, appends it
    // to `s` and leaves the reader past it.
    return checkPatternEnd("</math>", s);
  }

  /**
   * Collects the element from `<` through `</math>` and writes it. If input ends first, it reports
   * the missing end tag and writes the collected text, either as-is or inside an HTML error box.
   */
  private void processMathMLMath()
  {
    StringBuffer buf = new StringBuffer("");

    boolean found = false;

    // `currentChar` is the `<` that `startMathMLTag` matched, so the buffer starts with it.
    buf.append(currentChar);

    while (readChar())
    {
      if (endMathMLTag(buf))
      {
        markupType = "mathml";
        writeMathTag(buf);
        found = true;
        break;
      }
      else
        buf.append(currentChar);
    }

    // With no end tag every remaining character has been consumed, so the scan ends after this
    // message.
    if(!found)
    {
      String error_msg = "unexpected EOF: missing "
                         + "end tag for <math>";
      // Append error to errorhandler.
      so.getErr().println(error_msg);

      if(so.getHtmlErrors())
      {
        so.getOut().println("<p><font color=\"#dd0000\"><b>" +
                              VersionInfo.getProduct() + " Error</b><br/><pre>");
        so.getOut().print(getHTMLString(error_msg));
        so.getOut().println("</pre></font>");
        so.getOut().println();
        so.getOut().println("<font color=\"#0000ee\"><b>Original Code</b>" +
                              "<br/><pre>");
        so.getOut().print(getHTMLString(buf.toString()));
        so.getOut().println("</pre></font></p>");
      }
      else
        so.getOut().print(buf.toString());

    }
  }

  /**
   * Looks one character past a backslash to tell `\$` from `\[`; any other backslash gives 0 and
   * is copied as a normal character.
   */
  private int startTeXTag()
  {
    saveMark();

    int ans = 0;

    if (currentChar == '\\')
    {
      readChar();
      if (currentChar == '$')
        ans = -1;
      if (currentChar == '[')
        ans = 2;
    }
    else if (currentChar == '$')
      ans = 1;

    restoreMark();
    return ans;
  }

  /**
   * For `$` math the end is the next `$`. For `\[` math it is `\]`, and a backslash followed by
   * anything else is put back so it is appended as TeX.
   */
  private boolean endTeXTag(StringBuffer buf, int texTag)
  {

    boolean ans = false;

    if (texTag == 1)
    {
      if (currentChar == '$')
      {
        ans = true;
        buf.append(currentChar);
      }
    }
    else
    {
      if (currentChar == '\\')
      {
        saveMark();
        readChar();
        if (currentChar == ']')
        {
          ans = true;
          buf.append("\\]");
        }
        else
        {
          restoreMark();
        }
      }
    }
    return ans;
  }

  /**
   * Collects TeX up to its end delimiter, takes off the delimiters, wraps display math in
   * `\displaystyle{...}` and writes it as webtex. If input ends first, it rewinds the reader to
   * just after the opening delimiter.
   */
  private void processTeXMath(int texTag)
  {
    StringBuffer buf = new StringBuffer();
    // The delimiter was the last character read.
    int texStart = positionInPage - 1;

    if (texTag == 1)
      buf.append("$");
    else
    {
      readChar(); // skip past [
      // The 2-character `\[` prefix is stripped later along with the 2-character `\]` suffix, so
      // display TeX keeps only `\displaystyle{` in front.
      buf = new StringBuffer("\\[" +
                             "\\displaystyle{");
    }

    while (readChar())
    {
      if (endTeXTag(buf, texTag))
      {
        String tex = buf.toString();
        // `texTag` doubles as the delimiter length. `$x^2$` gives `x^2`, and `\[x\]` gives
        // `\displaystyle{x` before the closing brace is added.
        tex = tex.substring(texTag, tex.length() - texTag);
        buf = new StringBuffer(tex);
        if (texTag > 1)
        {
          buf.append('}');
        }
        markupType = "webtex";
        writeMathTag(buf);
        return;
      }
      else
      {
        buf.append(currentChar);
      }
    }
    // This message goes to standard output, not to the options' error handler.
    System.out.println("missing ending delimiter");
    // Without an end delimiter the delimiter is written as text and the page is read on from
    // just after it.
    so.getOut().print(page.substring(texStart, texStart + texTag));
    bsr = new BufferedReader(new StringReader(page.substring(texStart + texTag)));
    // `positionInPage` is set to the new reader's start within `page`, so it stays a `page` index
    // and the final remainder print stays right.
    positionInPage = texStart + texTag;
    atEOF = false;
  }

  /**
   * Matches `wbq"` or `wbq'` at the current character, in any case.
   */
  private boolean startScriptMath()
  {
    return checkPatternStart("wbq\"") || checkPatternStart("wbq\'");
  }

  /**
   * Replaces a script string of the form `wbq"<math>...</math>"` with a JavaScript `new
   * Array(...)` expression. It drops the opening marker and quote, collects MathML through
   * `</math>`, and skips the one character after it, which is the closing quote. A missing end tag
   * is reported the same way as in `processMathMLMath`.
   */
  private void processScriptMath()
  {
    StringBuffer buf = new StringBuffer("");

    // skip past the wbq marker and its quote
    for (int i = 0; i < 4; i++)
      readChar();

    boolean found = false;

    // After skipping the 4 characters, `currentChar` is the first character after the quote,
    // normally the `<` of `<math>`.
    buf.append(currentChar);

    while (readChar())
    {
      if (endMathMLTag(buf))
      {
        markupType = "mathml";
        writeScriptMath(buf);

        // skip the character after </math>
        readChar();

        found = true;
      break;
      }
      else
        buf.append(currentChar);
    }

    // Write out error that no closing math tag was found
    if(!found)
    {
      String error_msg = "unexpected EOF: missing "
                         + "end tag for <math>";
      // Append error to errorhandler.
      so.getErr().println(error_msg);

      if(so.getHtmlErrors())
      {
        so.getOut().println("<p><font color=\"#dd0000\"><b>" +
                              VersionInfo.getProduct() + " Error</b><br/><pre>");
        so.getOut().print(getHTMLString(error_msg));
        so.getOut().println("</pre></font>");
        so.getOut().println();
        so.getOut().println("<font color=\"#0000ee\"><b>Original Code</b>" +
                              "<br/><pre>");
        so.getOut().print(getHTMLString(buf.toString()));
        so.getOut().println("</pre></font></p>");
      }
      else
        so.getOut().print(buf.toString());
    }

  }

  /**
   * The start checks below match case-insensitively and always restore the mark, so they only test
   * and never consume.
   */
  private boolean commentStart()
  {
    return checkPatternStart("<!--");
  }

  private boolean preStart()
  {
    return checkPatternStart("<pre>");
  }

  private boolean scriptStart()
  {
    return checkPatternStart("<script");
  }

  /**
   * The end checks below pass a null buffer, so they also restore the mark and only test.
   */
  private boolean commentEnd()
  {
    return checkPatternEnd("-->", null);
  }

  private boolean preEnd()
  {
    return checkPatternEnd("</pre>", null);
  }

  private boolean scriptEnd()
  {
    return checkPatternEnd("</script>", null);
  }

  /**
   * Returns false at end of input or on a read error, setting `currentChar` to `'\0'` only on
   * later calls once `atEOF` is set. Each character read advances `positionInPage`, and
   * `restoreMark` winds it back.
   */
  private boolean readChar()
  {
    if (atEOF)
    {
      currentChar = '\0';
      return false;
    }

    int c;
    c = 0;

    try
    {
       c = bsr.read();
    }
    catch (Exception e)
    {
      return false;
    }

    if (c == -1)
    {
      // End of input is sticky, so repeated look-ahead at the end keeps failing without reading
      // again.
      atEOF = true;
      return false;
    }
    else
    {
      currentChar = (char) c;
    }

    positionInPage++;
    return true;
  }

  private void writeChar()
  {
    so.getOut().print((char) currentChar);
  }


  /**
   * Compares the current character with the lowercased pattern's first character, reads the rest
   * of the pattern's length, and compares case-insensitively. For example `<SCRIPT` matches
   * `"<script"`. Because the first check is against the lowercase first character, a pattern
   * starting with a letter matches only a lowercase start.
   */
  private boolean checkPatternStart(String pattern)
  {
    String s = "";

    pattern = pattern.toLowerCase();
    saveMark();

    // Both operands are the lowercased first character.
    if ((currentChar == pattern.charAt(0)) ||
         (currentChar == pattern.toLowerCase().charAt(0)))
    {
      s = s + pattern.charAt(0);
      for (int i = 1; i < pattern.length(); i++)
      if (readChar())
        {
          s += currentChar;
        }
      }

      // When the first character does not match, `s` stays empty and the result is false.
      boolean ans = pattern.equals(s.toLowerCase());

      restoreMark();

      return ans;
    }

  /**
   * Case-sensitive on the first character but lowercases the rest, so `</MATH>` does not match
   * while `</mATH>` does. On a match with a buffer, the matched text is appended and the reader
   * stays past it; otherwise the mark is restored.
   */
  private boolean checkPatternEnd(String pattern, StringBuffer buf)
  {
    String s = "";

    saveMark();
     if (currentChar == pattern.charAt(0))
      {
        s = s + currentChar;
        for (int i = 1; i < pattern.length(); i++)
          if (readChar()) {
            s += currentChar;
          }
      }

    boolean ans = pattern.equals(s.toLowerCase());

    // A match with no buffer is rewound so the caller still sees the pattern's first character.
    if(ans)
      {
        if(buf != null)
          buf.append(s);
        else
          restoreMark();
      }
    else
       restoreMark();

    return ans;
  }

  /**
   * There is one mark slot, so a nested `saveMark` replaces the outer one. The read-ahead limit of
   * 8 covers the longest look-ahead, the 8 characters after the `<` of `</script>`.
   */
  private void saveMark()
  {
    try
    {
      bsr.mark(8);
    } catch (Exception e)
      {
      }

    lastPosition = positionInPage;
    currentCharAtMark = currentChar;

  }

  /**
   * Restores reader position, `positionInPage` and `currentChar` together, so the scan state is as
   * it was at `saveMark`.
   */
  private void restoreMark()
  {
    try
    {
      bsr.reset();
    } catch (Exception e)
      {
      }

    positionInPage = lastPosition;
    currentChar = currentCharAtMark;
  }

  /**
   * Builds the output for one equation in a private buffer: an optional applet tag around the
   * equation data from `sizeEq`, then an optional `img` tag. With HTML errors on and an error
   * recorded, it prints an error box with the source in place of the buffer and clears the error.
   * Otherwise it prints the buffer.
   */
  private void writeMathTag(StringBuffer buf)
  {
    String s = buf.toString();
    // The font family is applied only to MathML source; TeX equations are passed unchanged.
    if (so.getFontFamily() != null && "mathml".equals(markupType)) {
      s = addFontStyle(s, so.getFontFamily());
    }
    String mdefs = macroDefs;

    String imgName = null;
    // Output is buffered so that it can be thrown away when the equation has an error.
    OutputHandler oh = new OutputHandler(new StringBuffer());
    if (so.getDoImages()) imgName = generateImageName();

    if(so.getWriteAppletTags())
      openAppletTag(oh);

    // Returns true when the equation was laid out at the break width, which `closeAppletTag` turns
    // into linebreak params.
    boolean wrapped = sizeEq(oh, s, mdefs, imgName);

    if(so.getWriteAppletTags())
      closeAppletTag(oh, wrapped);

    if (so.getDoImages())
    {
      // A leading slash is removed, so `/img/eq.png` becomes `img/eq.png`.
      String src = so.getUserImgDir() + imgName;
      if(src.startsWith("/"))
        src = src.substring(1);
      if(so.getWriteAppletTags())
        oh.println("<br/>");
      oh.println("<img src=\"" + src + "\" " +
                   "alt=\"" + src + "\" " +
                   "height=\"" + imageHeight + "\" " +
                   "width=\"" + imageWidth + "\" " +
                   "align=\"middle\"/>");
      }

      // Without HTML errors the buffer is always printed and recorded errors stay in the error
      // handler.
      if(so.getHtmlErrors())
      {
        if(so.getErr().errorOccurred())
        {
          so.getOut().println("<p><font color=\"#dd0000\"><b>" +
                                VersionInfo.getProduct() + " Error</b><br/><pre>");

          so.getOut().print(getHTMLString(so.getErr().getString()));
          so.getOut().println("</pre></font>");
          so.getOut().println();
          so.getOut().println("<font color=\"#0000ee\"><b>Original Code</b>" +
                                "<br/><pre>");
          so.getOut().print(getHTMLString(s));
          so.getOut().println("</pre></font></p>");
          so.getErr().clearError();
        }
        else
        {
          String html = oh.getString();
          so.getOut().print(html);
        }
        oh.reset();
      }
      else
      {
        String html = oh.getString();
        so.getOut().print(html);
      }
    }

  /**
   * Writes a script equation's array expression. With HTML errors on and an error recorded, it
   * adds a JavaScript comment after the expression and clears the error.
   */
  private void writeScriptMath(StringBuffer buf)
  {
    String s = buf.toString();
    String mdefs = macroDefs;

    OutputHandler oh = new OutputHandler(new StringBuffer());

    sizeScriptEq(oh, s, mdefs);

    String html = oh.getString();
    so.getOut().print(html);

    if(so.getHtmlErrors() && so.getErr().errorOccurred())
      {
      so.getOut().println("; // !!! Publisher Error -- check input");

      so.getErr().clearError();
    }
  }

  /**
   * Leaves the tag open. `sizeEq` adds the width, height and closing `>` once the equation has
   * been measured.
   */
  private void openAppletTag(OutputHandler oh)
  {
    oh.print("<applet ");

    if (exists(so.getArchive()))
      oh.print("archive=\"" + so.getArchive() + "\" ");

    if (exists(so.getCodebase()))
      oh.print("codebase=\"" + so.getCodebase() + "\" ");

    oh.print("code=\"" + so.getCode() + "\" ");


  }

  /**
   * Writes the applet params and closing tag. Most params are written only when they differ from
   * the applet defaults: size 18, align center, valign baseline and padding 0.
   */
  private void closeAppletTag(OutputHandler oh, boolean linebreak)
  {
    if (exists(so.getCabbase()))
    {
      oh.println("<param name=\"useslibrary\" value=\"WebEQApplet\">");
      oh.println("<param name=\"useslibrarycodebase\" value=\"" +
                         so.getCabbase() + "\">");
      oh.println("<param name=\"useslibraryversion\" value=\"3,7,0,0\">");
    }


    if (exists(so.getForeground()))
      oh.println("<param name=\"foreground\" value=\"" +
                 so.getForeground() + "\">");

    if (exists(so.getBackground()))
      oh.println("<param name=\"background\" value=\"" +
                 so.getBackground() + "\">");

    if (!"center".equals(so.getAlign()))
      oh.println("<param name=\"align\" value=\"" +
                 so.getAlign() + "\">");

    // A break-width layout forces top valign and the linebreak param; otherwise the valign option
    // is used.
    if(so.getLinebreak() && linebreak) {
      oh.println("<param name=\"valign\" value=\"top\">");
      oh.println("<param name=\"linebreak\" value=\"true\">");
    } else {
      if (!"baseline".equals(so.getValign()))
        oh.println("<param name=\"valign\" value=\"" +
                   so.getValign() + "\">");
    }
    if (so.getPointsize() != 18)
      oh.println("<param name=\"size\" value=\"" +
                 so.getPointsize() + "\">");

    if (so.getPadding() != 0)
      oh.println("<param name=\"padding\" value=\"" +
                 so.getPadding() + "\">");

    if (so.getAllowCut())
      oh.println("<param name=\"selection\" value=\"true\">");

    if (so.getControls())
      oh.println("<param name=\"controls\" value=\"true\">");

    if(so.getDifferentialDDoubleStruck())
      oh.println("<param name=\"ddDoubleStruck\" value=\"true\">");

    if (so.getDoMathML())
      oh.println("<param name=\"parser\" value=\"mathml\">");
    else
    {
      // A null parser becomes "mathml", and "auto" becomes the markup type actually found for this
      // equation.
      String parser = so.getParser() == null ? "mathml" :
                        so.getParser();
      if (parser.equals("auto"))
        parser = markupType;

      oh.println("<param name=\"parser\" value=\"" + parser + "\">");
    }

    // With expansion on, the equation text already holds the expanded TeX, so no macro file or
    // macros param is written.
    if (!so.getExpandEqn()) {
      if(exists(so.getMacroFile()))
      oh.println("<param name=\"macrofile\" value=\"" +
                 so.getMacroFile() + "\">");

      if(exists(headerDefs))
        oh.println("<param name=\"macros\" value=\"" + headerDefs + "\">");
    }

    oh.println("</applet>");
  }

  /**
   * Escapes `&`, `<` and `>` for display inside `<pre>`. It returns "" for null and returns the
   * text unchanged when output is not going to a file.
   */
  private String getHTMLString(String s)
  {
    if(s == null)
      return "";

    if(!so.getOut().isFileOutput())
      return s;

    StringBuffer a = new StringBuffer(s);
    int x;

    // "&" is escaped first so the "&" of the later "&lt;" and "&gt;" is not escaped again. For
    // example, "a<b&c" becomes "a&lt;b&amp;c".
    x = a.toString().indexOf("&");
    while(x > -1)
    {
      a.insert(x+1, "amp;");
      x = a.toString().indexOf("&",x+1);
    }

    // Works from the last `<` each time; each replacement removes that `<`, so the loop ends once
    // none are left. For example `a<b` becomes `a&lt;b`.
    x = a.toString().lastIndexOf("<");
    while(x > -1)
    {
      a.setCharAt(x, '&');
      a.insert(x+1, "lt;");
      x = a.toString().lastIndexOf("<");
    }

    x = a.toString().lastIndexOf(">");
    while(x > -1)
    {
      a.setCharAt(x, '&');
      a.insert(x + 1, "gt;");
      x = a.toString().lastIndexOf(">");
    }

      return a.toString();
  }

  /**
   * Names images per run. With a user base "eq" the first is eq.png and the second eq2.png. With
   * no user base the default base always gets the number, for example img1.png.
   */
  private String generateImageName()
  {
    equationCount++;

    String base = so.getUserImgBase();
    String s;

    if(base == null || "".equals(base)) {
      base = so.getDefaultImgBase();
      s = base + equationCount;
    } else if (equationCount > 1) {
      s = base + equationCount;
    } else {
      s = base;
    }

    // Any type other than "jpeg" or "gif" gets a .png name, which matches the PNG fallback in
    // `generateImage`.
    if(so.getImgType().equals("jpeg"))
      s = s + ".jpg";
    else if(so.getImgType().equals("gif"))
      s = s + ".gif";
    else
      s = s + ".png";

    return s;
  }

  /**
   * Treats null and "" alike as absent.
   */
  private boolean exists(String s)
  {
    return s != null && s.length() > 0;
  }

  /**
   * Parses the equation into `eq`, lays it out and, when wrapping, writes the applet size
   * attributes and the eq param. The eq param holds formatted MathML or the TeX source. It may
   * also write the image file. It returns whether a break-width layout was used, and returns early
   * with that flag if layout throws.
   */
  private boolean sizeEq(OutputHandler oh, String s, String mdefs, String imgName)
  {
    initEquation();

    try {
      // Parse exceptions are swallowed; problems are expected to reach the error handler passed
      // in, which `writeMathTag` then checks.
      if ( markupType.equals("mathml") )
        mathmlparser.parse(s, mdefs, eq.markupRoot, so.getErr());
      else
        webtexparser.parse(s, mdefs, eq.markupRoot, so.getErr());
      }
    catch (Exception e) {}

    int w = 0, h = 0;
    boolean linebreak = false;
    try
    {
      eq.redraw();
      w = eq.getPreferredWidth();
      h = eq.getPreferredHeight();

      // A break width of 0 disables breaking. When the equation is wider, or was already broken
      // into lines at the break width, it is laid out again at the break width, and the true
      // return makes closeAppletTag emit the linebreak and top valign params.
      if(so.getBreakWidth() != 0) {
        if(w > so.getBreakWidth() || !eq.breaks.isEmpty()) {
          eq.setSize(so.getBreakWidth(), 100);
          eq.redraw();
          w = eq.getPreferredWidth();
          h = eq.getPreferredHeight();
          linebreak = true;
        } else {
          eq.setVAlign(so.getValign());
          eq.root.layout();
          w = eq.getPreferredWidth();
          h = eq.getPreferredHeight();
        }
      }
    }
    catch(Exception e)
    {
      so.getErr().println("****** Publisher error -- check output *******");
      so.getErr().println(e);
      e.printStackTrace();
      so.getErr().println("******************************************");
      return linebreak;
    }


    if(so.getWriteAppletTags())
    {

      // If so.getXScale > 1.0, adjust our width and height accordingly.
      int scw = (int)(so.getXScale() * w);
      // For example w = 100 with an x scale of 1.25 gives scw = 125, a margin of 25. That is odd,
      // so scw becomes 126 and the margin is 13 pixels on each side.
      int sch = (int)(so.getYScale() * h);

      // The added margin must be an even number of pixels wide/high.  Otherwise, our
      // centering code will be off!
      if( ( (scw - w) % 2) != 0)
        scw++;
      if( ( (sch - h) % 2) != 0)
        sch++;

      oh.print("width=\"" + scw + "\"");
      oh.print(" height=\"" + sch + "\"");

      // Baseline alignment is written as the HTML `align="middle"`; other valign values go into a
      // param in `closeAppletTag`.
      if ("baseline".equals(so.getValign()))
        oh.println(" align=\"middle\">");
      else
        oh.println(">");
    }


      // The image is rendered after layout and before the eq param, so the `img` tag written later
      // gets the sizes set here.
      if (so.getDoImages())
     generateImage(imgName);

      if(so.getWriteAppletTags())
      {
      oh.print("<param name=\"eq\" value=\"");

      // Turned on only for applet output, where the markup goes inside a quoted param value.
      eq.root.setEscapeSpecial(true);
      eq.root.cpeer.setEscapeSpecial(true);
      }

      if (so.getDoMathML())
       {
         if(so.getWriteAppletTags())
           oh.println();

         // The first argument is 0 for MathML source and 1 for TeX source; the other settings come
         // from the options.
         if(markupType.equals("mathml"))
         oh.println(  eq.getFormattedMathML(0,
              1, so.getNamespace(), so.getPrefix(), so.getUnicode(), false) );
         else
           oh.println(  eq.getFormattedMathML(1,
              1, so.getNamespace(), so.getPrefix(), so.getUnicode(), false) );
       }
      else
        if(so.getWriteAppletTags())
         {
           // Expanded TeX is used only for webtex equations when expansion is on; MathML source is
           // always written as given.
           String latex = (so.getExpandEqn() && markupType.equals("webtex")) ?
                          expandedSrc() : s;
           oh.print(latex);
         }

      // Closes the eq param's value and tag.
      if (so.getWriteAppletTags()) oh.println("\">");

      return linebreak;
    }

  /**
   * Parses MathML into `eq`, lays it out and writes `new Array("markup", width, height, ascent)`
   * for script use. Layout errors are reported but the array is still written.
   */
  private void sizeScriptEq(OutputHandler oh, String s, String mdefs)
  {
    initEquation();

    try {
      mathmlparser.parse(s, mdefs, eq.markupRoot, so.getErr());
    }
    catch (Exception e) {
    }

    try
    {
      eq.redraw();
    }
    catch(Exception e)
    {
      so.getErr().println("****** Publisher error -- check output *******");
      so.getErr().println(e);
      e.printStackTrace();
      so.getErr().println("******************************************");
    }

    // The markup goes between the double quotes of a JavaScript string.
    oh.print("new Array(\"");
      oh.print(eq.getFormattedMathML(0,
             1, false, "", 1, false));
    oh.print("\", " + eq.getPreferredWidth() + "" +
                    ", " + eq.getPreferredHeight() + "" +
                    ", " + eq.getPreferredAscent() + ")");
  }

  /**
   * Gives `eq` a fresh root and applies the options in turn: colours, padding, alignment, point
   * size, break width, linebreak and the double-struck differential setting. This must run before
   * each parse.
   */
  private void initEquation()
  {
    // Clear out the equation
    eq.setRoot(new Box(eq), new ContentBox(eq));
    eq.initBG(Color.white);
    eq.initFG(Color.black);

    // Set foreground and background
    String bgColor = null;
    //check if first child is style, then try to get color off of that first
    if (eq.root.getChild(0)instanceof MStyle) {
      // If the root's first child is an `MStyle`, its explicit attribute 81 is used, then its
      // attribute 17, before falling back to the options.
      bgColor = eq.root.getChild(0).
          getExplicitAttribute((short) 81);
      if (bgColor == null || bgColor.length() == 0) {
        bgColor = eq.root.getChild(0).
            getExplicitAttribute((short) 17);
      }
    }
    // With no colour from the style, the options' background or white is used.
    if (bgColor == null || bgColor.length() == 0) {
      bgColor = so.getBackground() == null ? "#ffffff" : so.getBackground();
    }

    // Attribute slot 17 receives the background colour and slot 4 the foreground colour, and
    // `generateImage` reads both back.
    eq.root.attributeEnvironment.setAttribute( (short) 17,
        bgColor);

    String fgColor = so.getForeground() == null ? "#000000" : so.getForeground();
    eq.root.attributeEnvironment.setAttribute( (short) 4,
        fgColor);

    // Set the padding
    eq.setPadding(so.getPadding());

    // Set the alignment
    eq.setAlign(so.getAlign());
    eq.setVAlign(so.getValign());

    // Set fontsize
    eq.setPointSize(BoxUtilities.screenToInternalDPI(so.getPointsize()));

    // Set linebreak and break width.
    if(so.getBreakWidth() != 0)
    {
      eq.setVAlign("top");
      //set these values to be large, then resize later down in sizeEq
      eq.setSize(so.getBreakWidth(), 1000);
    }
    // With a break width the layout starts at that width and a height of 1000; `sizeEq` then
    // measures again.
    eq.setLinebreak(so.getLinebreak());


    // Set differential/double-struck option
    FontMapper.setDifferentialDDoubleStruck(so.getDifferentialDDoubleStruck());
  }

  /**
   * Renders `eq` to an image, centres it on a larger background-filled canvas when the x or y
   * scale enlarges it, and writes it under the default image directory in the chosen format.
   * `imageWidth` and `imageHeight` are left at the final size for the `img` tag.
   */
  private void generateImage(String imgName)
  {
    // `wizardIsRunning` is cleared only while the image is drawn and set back right after.
    eq.wizardIsRunning = false;
    // make sure the size is set before drawing
    eq.root.layout();
    // get the Image from PEquation
    Image im = eq.getEquationImage(so.getPointsize(),
                                   so.getResolution(),
                                   eq.root.attributeEnvironment.getAttribute((short) 4),
                                   eq.root.attributeEnvironment.getAttribute((short) 17),
                                   0,
                                   false,
                                   so.getAlign(),
                                   so.getValign(),
                                   so.getPadding(), so.getBreakWidth(), 0, 0);
    eq.wizardIsRunning = true;
    // Sizes are read with the handler's component as the image observer.
    imageWidth = im.getWidth(handler.getComponent());
    imageHeight = im.getHeight(handler.getComponent());


    // If scaling enlarges the image, center the equation image on a larger canvas.
    int x_w = (int)(so.getXScale() * imageWidth);
    int x_h = (int)(so.getYScale() * imageHeight);
    Image scaled_image = null;

    // For example an 81 by 40 image at scale 1.5 gives 121 by 60. Both margins, 40 and 20, are
    // even, so the image is drawn at (20, 10).
    if(x_w > imageWidth || x_h > imageHeight)
    {
      if(( (x_w - imageWidth) % 2) != 0)
        x_w++;
      if(( (x_h - imageHeight) % 2) != 0)
        x_h++;

      // The canvas is filled with the root's colour from slot 17 before the equation image is
      // drawn on it.
      scaled_image = handler.getComponent().createImage(x_w, x_h);
      Graphics g = scaled_image.getGraphics();
      g.setColor(eq.root.resolveColor((short) 17));
      g.fillRect(0,0,x_w, x_h);
      g.drawImage(im,
                  ((x_w - imageWidth) / 2),
                  ((x_h - imageHeight) / 2),
                  handler.getImageObserver());
      // the img tag gets the size of the enlarged canvas
      imageWidth = x_w;
      imageHeight = x_h;
    }
    else
      scaled_image = im;

    if(so.getImgType().equals("jpeg"))
    {
      // Quality 75 unless the option is excellent (100), good (50) or not so good (30); colour
      // space 1 unless grayscale, which gives 0.
      int quality = 75;
      int colorspace = 1;
      if (so.getQuality().equals("excellent")) {
        quality = 100;
      } else if (so.getQuality().equals("good")) {
        quality = 50;
      } else if (so.getQuality().equals("notsogood") ||
                 so.getQuality().equals("not so good")) {
        quality = 30;
      }

      if (so.getColorspace().equals("grayscale")) {
        colorspace = 0;
      }

      // The file is written by constructing the `Jpeg` object.
      Jpeg j = new Jpeg(scaled_image,
                        so.getDefaultImgDir() + imgName,
                        (int)quality, (int)colorspace);
    }
    else if(so.getImgType().equals("gif"))
    {
      try
      {
        // The stream is closed even if writing fails; any exception is reported on standard output
        // only.
        GIFEncoder encoder = new GIFEncoder(scaled_image);
        FileOutputStream out = new FileOutputStream(so.getDefaultImgDir() + imgName);
        try
        { encoder.Write(out); }
        finally
        { out.close(); }
      }
      catch(Exception e)
      { System.out.println("error opening " + so.getDefaultImgDir() + imgName); }
    }
    else // defaults to png
    {
      // PNG is used for every image type other than jpeg and gif.
      PNGEncoder encoder = new PNGEncoder(scaled_image);
      encoder.write(so.getDefaultImgDir() + imgName);
    }
  }


/**
 * Stores options for a later `process()` call. The foreground is set to "". The header declaration
 * is 2 when `ieNS` is set and 0 otherwise. Linebreak is forced on for any positive break width,
 * and the unicode setting is 0.
 */
public Scanner(Reader in, OutputHandler oh, ErrorHandler err, Handler handler,
                 boolean mathML, boolean wrapMath, String macroDefs,
                 String key, int pointSize, String bgColor,
                 int linebreakWidth, String alignment, String valign,
                 String codebase, String code, String archive,
                 String cabbase, String parser, String macrofile,
                 String keysrc, boolean expandDefVals, boolean optimalVersion,
                 boolean nameSpace,String prefix,boolean  ieNS,boolean install,String installPath,
                 boolean doImg,String imgFormat,String imgName,
                 String imgDir,String imgBaseName,String imgColor,
                 String imgQuality,boolean selectCut,
                 boolean linebreak, boolean controls,
                 boolean
                 htmlErrors, String userImgDir, double spacing,double pixelXsize,double pixelYsize,
                 int padding)
{
    constructorOpts = makeOptsFromArgs(in,oh,err,mathML,wrapMath,macroDefs,key,pointSize,
                                       "", bgColor,linebreakWidth,alignment,valign,
                                       codebase,code,archive,cabbase,parser,
                                       macrofile,keysrc,expandDefVals,optimalVersion,ieNS ? 2 : 0,
                                       nameSpace, prefix,ieNS,install,installPath,
                                       doImg,imgFormat,imgName,imgDir,imgBaseName,imgColor,imgQuality,
                                       selectCut,linebreakWidth > 0 ? true : linebreak,controls,htmlErrors, userImgDir, spacing,
                                       pixelXsize,pixelYsize,padding, 0);
}

    // Runs with the options given to the constructor
public void process()
{
    // Does nothing when this instance was built with the `Handler`-only constructor.
    if(constructorOpts != null) {
       process(constructorOpts);
    }
}

/**
 * Builds options from the arguments and runs them at once, under the same lock as
 * `process(ScannerOptions)`.
 */
public synchronized void process(Reader in, OutputHandler oh, ErrorHandler err,
                                 boolean mathML, boolean wrapMath, String macroDefs,
                                 String key, int pointSize, String fgColor, String bgColor,
                                 int linebreakWidth, String alignment, String valign,
                                 String codebase, String code, String archive,
                                 String cabbase, String parser, String macrofile,
                                 String keysrc, boolean expandDefVals, boolean optimalVersion,
                                 int headerDec, String prefix,
                                 boolean ieNS, boolean install, String installPath,
                                 boolean doImg,String imgFormat,
                                 String imgName,String imgDir,String imgBaseName,
                                 String imgColor,String imgQuality,
                                 boolean selectCut,boolean linebreak,boolean controls,
                                 boolean htmlErrors, String userImgDir, double spacing,
                                 double pixelXsize, double pixelYsize,
                                 int padding, int unicode)

{
    boolean nameSpace = false;

    // Namespaces only apply to unwrapped MathML output
    if(mathML && (!wrapMath))
    {
       // The namespace flag is set only for unwrapped MathML with a nonzero header declaration; in
       // every other case the prefix is cleared.
       if(headerDec == 0)
         nameSpace = false;
       else
         nameSpace = true;
     }
     else
     {
       nameSpace = false;
       prefix = "";
     }

    // As in the long constructor, any positive break width turns linebreak on.
    process(makeOptsFromArgs(in,oh,err,mathML,wrapMath,macroDefs,key,pointSize,
                             fgColor,bgColor,linebreakWidth,alignment,valign,
                             codebase,code,archive,cabbase,parser,macrofile,
                             keysrc,expandDefVals,optimalVersion,headerDec,nameSpace,
                             prefix,ieNS,install,installPath,doImg,imgFormat,imgName,imgDir,
                             imgBaseName,imgColor,imgQuality,selectCut,
                             linebreakWidth > 0 ? true : linebreak,controls,htmlErrors, userImgDir,
                             spacing,pixelXsize,pixelYsize,padding,unicode));
}


/**
 * Copies each argument into a new `ScannerOptions` through its setter; it checks no values.
 */
private ScannerOptions makeOptsFromArgs(Reader in, OutputHandler oh, ErrorHandler err,
                                 boolean mathML, boolean wrapMath, String macroDefs,
                                 String key, int pointSize, String fgColor, String bgColor,
                                 int linebreakWidth, String alignment, String valign,
                                 String codebase, String code, String archive,
                                 String cabbase, String parser, String macrofile,
                                 String keysrc, boolean expandDefVals, boolean optimalVersion,
                                 int headerDec, boolean nameSpace, String prefix,
                                 boolean ieNS, boolean install, String installPath,
                                 boolean doImg,String imgFormat,
                                 String imgName,String imgDir,String imgBaseName,
                                 String imgColor,String imgQuality,
                                 boolean selectCut,boolean linebreak,boolean controls,
                                 boolean htmlErrors, String userImgDir, double spacing,
                                 double pixelXsize, double pixelYsize,
                                 int padding, int unicode)


{

    ScannerOptions so = new ScannerOptions();
    so.setIn(in);
    so.setOut(oh);
    so.setErr(err);
    so.setDoMathML(mathML);
    so.setWriteAppletTags(wrapMath);
    so.setMacroDefs(macroDefs);
    so.setKeyString(key);
    so.setPointSize(pointSize);
    so.setForeground(fgColor);
    so.setBackground(bgColor);
    so.setBreakWidth(linebreakWidth);
    so.setAlign(alignment);
    so.setValign(valign);
    so.setCodebase(codebase);
    so.setCode(code);
    so.setArchive(archive);
    so.setCabbase(cabbase);
    so.setParser(parser);
    so.setMacroFile(macrofile);
    so.setExpandEqn(expandDefVals);
    so.setHeaderDeclaration(headerDec);
    so.setNamespace(nameSpace);
    so.setPrefix(prefix);
    so.setIEHead(ieNS);
    so.setInstall(install);
    so.setInstallDir(installPath);
    so.setDoImages(doImg);
    so.setImgType(imgFormat);
    so.setUserImgBase(imgName);
    so.setDefaultImgDir(imgDir);
    so.setDefaultImgBase(imgBaseName);
    so.setColorspace(imgColor);
    so.setQuality(imgQuality);
    so.setAllowCut(selectCut);
    so.setLinebreak(linebreak);
    so.setControls(controls);
    so.setHtmlErrors(htmlErrors);
    so.setUserImgDir(userImgDir);
    so.setLeading(spacing);
    so.setXScale(pixelXsize);
    so.setYScale(pixelYsize);
    so.setPadding(padding);
    so.setUnicode(unicode);

    return so;
}

/**
 * Wraps everything between the first `>` and the last `<` in an `mstyle` with the given font
 * family. For example `<math><mi>x</mi></math>` becomes `<math><mstyle
 * fontfamily="F"><mi>x</mi></mstyle></math>`.
 */
private String addFontStyle(String s, String fontFamily) {
    StringBuffer buffer = new StringBuffer();
    int firstClosingAngle = s.indexOf('>');

    // this will exclude the <math> tag
    buffer.append(s.substring(0, firstClosingAngle + 1));

    buffer.append("<mstyle fontfamily=\""+fontFamily+"\">");

    // this will exclude the </math> tag
    int lastOpeningAngle = s.lastIndexOf('<');
    // Splits at the first `>` and the last `<`, which assumes the text starts with the `<math>`
    // tag and ends with `</math>`, as the collected MathML does.
    buffer.append(s.substring(firstClosingAngle + 1, lastOpeningAngle));

    buffer.append("</mstyle>");

    buffer.append(s.substring(lastOpeningAngle));
    return buffer.toString();
  }

}
