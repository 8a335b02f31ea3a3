package welmefen.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * Send output to a file, a text window, or the command line.
 */
public class OutputHandler extends Frame implements OutputHandlerInterface
{
  /** OS-dependent string value for newlines. */
  public static final String NEWLINE =
    System.getProperty("line.separator");

  /** String value for UNIX newlines. */
  public static final String UNIXNEWLINE  = "\n";

  /** String value for Macintosh newlines. */
  public static final String MACNEWLINE   = "\r";

  /** String value for Windows newlines. */
  public static final String WINDOWSNEWLINE  = "\r\n";

  private Panel panel;
  private Button closeButton;
  /**
   * Holds a lone '\r' or '\n' from a one-character print, so that a matching half that follows can
   * be joined to it and written as one newline. 0 means nothing is held.
   */
  private int pendingChar = 0;

  /** The error code if errors creating this object. */
  private int errorCode;

  /** General error: couldn't open file. */
  public static final int FILE_OPEN_FAILED  = 1;

  /** General error: couldn't write to file. */
  public static final int FILE_WRITE_FAILED = 2;

  TextArea outtext;
  PrintWriter outstrm;
  boolean fileOut = false;
  boolean commandLineOut = false;
  boolean textareaOut = false;
  boolean useUnixNewline = false;

  /**
   * Collects everything printed, always with UNIX newlines, for getString().
   */
  StringBuffer sb = new StringBuffer();


  /**
   * Create an OutputHandler object.
   *
   * @param filename the name of the file to use. If the file exists,
   *   it will be overwritten.
   * @param parent if the file can't be found, use a text window with
   *   this parent frame instead. If the parent is null, command-line
   *   output is used instead of output to a text window.
   */
  public OutputHandler(String filename, Frame parent)
  {
    Dimension scr;
    Dimension sz;

    if (filename != null) {
    // set up file output
      fileOut = true;
      // Any failure to open the file lands in the outer catch. The inner catches only retry with
      // the platform default encoding when UTF-8 cannot be used.
      try {
        try {
          outstrm = new PrintWriter(
                      new OutputStreamWriter(
                       new FileOutputStream(filename), "UTF-8"));
        }
        catch(UnsupportedEncodingException ex) {
          outstrm = new PrintWriter(
                      new OutputStreamWriter(
                       new FileOutputStream(filename)));
        }
        catch(IllegalArgumentException ex) {
          outstrm = new PrintWriter(
                      new OutputStreamWriter(
                       new FileOutputStream(filename)));
        }
      }
      catch(Exception ex) {
        // fall back on the screen
        fileOut = false;
        errorCode = FILE_OPEN_FAILED;
        // All output flags are false at this point, so these messages reach only the string
        // buffer.
        println("Couldn't open file " + filename + " for output.");
        println("Using the screen instead.");
        println("");
        if (parent != null)
          parent = this;
      }
    }

    // Reached when no filename was given or the file could not be opened.
    if (!fileOut) {
      // set up parent output
      if (parent != null) {
        commandLineOut = false;
        textareaOut = true;

        setResizable(true);
        setFont(new Font("Courier", Font.PLAIN, 12));
        setBackground(parent.getBackground());
	      outtext = new TextArea(20,80); // like "more", default is 20 by 80
	      outtext.setEditable(false);

        // add buttons
        panel = new Panel();
        closeButton = new FixedSizeButton("Close"); // make platform independent
      	closeButton.addActionListener(new ActionListener()
          {
	  	        public void actionPerformed(ActionEvent ev) {
              reset();
              dispose();
            }
          }
        );
        // Pressing Enter while the button has focus closes the window, the same as clicking it.
        closeButton.addKeyListener(new FrameEnterKeyCloser(this));

        panel.add(closeButton);

        add(panel, BorderLayout.SOUTH);
        add(outtext, BorderLayout.CENTER);

        pack();
        scr = Toolkit.getDefaultToolkit().getScreenSize();
        sz = getSize();
        // Centers the window. For example, a 1280x1024 screen and a 600x400 window give the
        // location (340, 312).
        setLocation( (scr.width - sz.width)/2, (scr.height - sz.height)/2 );

	      addWindowListener(new FrameWindowCloser(this));
      }
      else {
        // default -- just use the command line
        commandLineOut = true;
        textareaOut = false;

        try {
          // Wraps System.out. close() only flushes it and never closes it.
          outstrm = new PrintWriter(
                      new OutputStreamWriter(
                           System.out, "UTF-8"));
        }
        catch(UnsupportedEncodingException ex) {
          outstrm = new PrintWriter(
                      new OutputStreamWriter(
                           System.out));
        }
        catch(IllegalArgumentException ex) {
          outstrm = new PrintWriter(
                      new OutputStreamWriter(
                           System.out));
        }
      }
    } // if (!fileOut)
  } // OutputHandler(String, Frame)


  /**
   * Create an output window with the given background color and title.
   */
  public OutputHandler(Color bg, String title)
  {
    // This window gets no outstrm and is not centered.
    fileOut = false;
    commandLineOut = false;
    textareaOut = true;

    setResizable(true);
    setFont(new Font("Courier", Font.PLAIN, 12));
    setBackground(bg);
    setTitle(title);
    outtext = new TextArea(20,80); // like "more", default is 20 by 80
	  outtext.setEditable(false);

    // add buttons
    panel = new Panel();
    closeButton = new FixedSizeButton("Close"); // make platform independent
    closeButton.addActionListener(new ActionListener()
      {
	  	    public void actionPerformed(ActionEvent ev) {
          reset();
          dispose();
        }
      }
    );
    // Enter on the button clears the output and closes the window, like a click.
    closeButton.addKeyListener(new ColorEnterKeyCloser(this));

    panel.add(closeButton);

    add(panel, BorderLayout.SOUTH);
    add(outtext, BorderLayout.CENTER);

    pack();

	  addWindowListener(new ColorWindowCloser(this));
  }


  /**
   * Specify the name of the file to use; the command line is used
   * if the file can't be opened.
   *
   * @param filename the name of the file to use. If the file exists,
   *   it will be overwritten.
   */
  public OutputHandler(String filename)
  {
    this(filename, (Frame)null);
  }


  /**
   * Create an output window with given frame parent.
   */
  public OutputHandler(Frame parent)
  {
    this((String)null, parent);
  }


  /**
   * Use command lines for output.
   */
  public OutputHandler()
  {
    this((String)null, (Frame)null);
  }


  /**
   * Use a string buffer instead of file, command line, or window.
   */
  public OutputHandler(StringBuffer sb)
  {
    // Output goes only to the caller's buffer. After reset(), sb is a new buffer, and the caller's
    // buffer gets nothing more.
    this.sb = sb;

    fileOut = false;
    commandLineOut = false;
    textareaOut = false;
  }


  //INHERIT DOC
  public String getString()
  {
    return sb.toString();
  }


  /**
   * Clear the collected output and the text of the window.
   *
   */
  public void reset()
  {
    // Replaces the buffer instead of clearing it, so a buffer passed in by a caller keeps its old
    // contents.
    sb = new StringBuffer();
    if (textareaOut)
      outtext.setText("");
  }


  //INHERIT DOC
  public void print(String str)
  {
    /* we want to avoid two \r\n sequences appearing as two
       consecutive newlines, instead of one, when writing files, but
       need to pad the buffers for the string buffer and (possibly)
       for the text area */
    String newline = UNIXNEWLINE;
    char nextChar = 0;

    // The text area always uses UNIX newlines. File and command-line output use the platform
    // newline unless useUnixNewline(true) was called.
    if (textareaOut == false && useUnixNewline == false) {
      newline = NEWLINE;
    }

    // A string of two or more characters is converted as a whole, after any held character.
    if (str.length() > 1) {
      str = convertNewline((pendingChar != 0 ? "" + (char) pendingChar : "") + str, newline);
      pendingChar = 0;
    }
    else {
      // Joins a held character with a one-character or empty string. For example, print("\r") then
      // print("\n") writes one newline, while "\r" then "x" writes a newline and then "x".
      if (pendingChar != 0) {

        str = convertNewline((char) pendingChar + str, newline);

        pendingChar = 0;
      }
      else {
        // An empty string yields '\0', so nothing is held and the empty string is printed as is.
        nextChar = (str.length() > 0) ? str.charAt(0) : '\0';

        if (nextChar == '\n' || nextChar == '\r') {
          pendingChar = nextChar;
          // Nothing is written yet. The character goes out with the next print or with
          // close().
          str = null;
        }
        else {
          pendingChar = 0;
        }
      }
    }

    if (str != null) {
      if (fileOut)
        outstrm.print(str);
      else if (commandLineOut)
        outstrm.print(str);
      else if (textareaOut)
        outtext.append(str);

      // The buffer always keeps UNIX newlines, whatever the target uses.
      sb.append(convertNewline(str, UNIXNEWLINE));
    }
  }


  //INHERIT DOC
  public void print()
  {
    // Passing an empty string also writes out any held newline character.
    print("");
  }


  //INHERIT DOC
  public void print(Object x)
  {
    // A null argument throws NullPointerException.
    print(x.toString());
  }


  //INHERIT DOC
  public void print(char[] x)
  {
    print(String.valueOf(x));
  }


  //INHERIT DOC
  public void print(char x)
  {
    print(String.valueOf(x));
  }

  //INHERIT DOC
  public void print(int x)
  {
    print(String.valueOf(x));
  }


  //INHERIT DOC
  public void print(long x)
  {
    print(String.valueOf(x));
  }


  //INHERIT DOC
  public void print(float x)
  {
    print(String.valueOf(x));
  }


  //INHERIT DOC
  public void print(double x)
  {
    print(String.valueOf(x));
  }


  //INHERIT DOC
  public void print(boolean x)
  {
    print(String.valueOf(x));
  }


  //INHERIT DOC
  public void println(String str)
  {
    // Where NEWLINE is "\n", println("") passes one character, so the newline is held rather than
    // written until the next print or close().
    print(str + NEWLINE);
  }


  //INHERIT DOC
  public void println()
  {
    println("");
  }


  //INHERIT DOC
  public void println(Object x)
  {
    println(x.toString());
  }


  //INHERIT DOC
  public void println(char[] x)
  {
    println(String.valueOf(x));
  }


  //INHERIT DOC
  public void println(char x)
  {
    println(String.valueOf(x));
  }

  //INHERIT DOC
  public void println(int x)
  {
    println(String.valueOf(x));
  }


  //INHERIT DOC
  public void println(long x)
  {
    println(String.valueOf(x));
  }


  //INHERIT DOC
  public void println(float x)
  {
    println(String.valueOf(x));
  }


  //INHERIT DOC
  public void println(double x)
  {
    println(String.valueOf(x));
  }


  //INHERIT DOC
  public void println(boolean x)
  {
    println(String.valueOf(x));
  }


  //INHERIT DOC
  public void close()
  {
    // An empty print writes out a held character as one newline.
    if (pendingChar != 0) {
      print("");
    }

    if (fileOut) {
      // checkError() must run before close() so that write failures are still recorded in
      // errorCode.
      if (outstrm.checkError())
        errorCode = FILE_WRITE_FAILED;
      outstrm.close();
    }
    else if (commandLineOut) {
      outstrm.flush();
    }
  }


  /**
   * Set the background color for the output window.
   */
  public void setColor(Color bg)
  {
    // outtext exists only when output goes to a window. In any other mode this throws
    // NullPointerException.
    outtext.setBackground(bg);
  }


  /**
   * Check whether output is going to a file or not.
   */
  public boolean isFileOutput()
  {
    return fileOut;
  }


  //INHERIT DOC
  public int getErrorCode()
  {
    return errorCode;
  }


  /**
   * Override the default behavior of using platform-specific newlines
   * for file and command-line output. If true, UNIX newlines are always
   * used, otherwise the platform-specific newline is used.
   */
  public void useUnixNewline(boolean useUnixNewline)
  {
    this.useUnixNewline = useUnixNewline;
  }


  /**
   * Converts newlines in a string to OS-dependent newlines.
   */
  public static String convertNewline(String str)
  {
    return convertNewline(str, NEWLINE);
  }


  /**
   * Converts newlines in a string to the new-line style specified by
   * the String parameter.
   * @param str The string to process.
   * @param newline The newline style, which may be NEWLINE, UNIXNEWLINE,
   *                MACNEWLINE, or WINDOWSNEWLINE.
   * @return The string with all newlines replaced by the given style.
   */
  public static String convertNewline(String str, String newline)
  {
    int ii;
    StringBuffer tmp;
    char currChar;
    char nextChar = 0;

    tmp = new StringBuffer();

    // Every "\r\n" pair, lone "\r" and lone "\n" becomes one newline. For example, "a\r\nb\rc\n"
    // with "\n" gives "a\nb\nc\n".
    for (ii = 0; ii < str.length(); ++ii) {
      currChar = str.charAt(ii);

      if (ii + 1 < str.length())
        nextChar = str.charAt(ii + 1);
      else
        nextChar = '\0';

      // A '\r' that comes before a '\n' is dropped, and the '\n' writes the newline.
      if (currChar == '\r' && nextChar != '\n') {
        tmp.append(newline);
      }
      else if (currChar == '\n') {
        tmp.append(newline);
      }
      else if (currChar != '\r')
        tmp.append(str.charAt(ii));
    }

    return tmp.toString();
  }
}
