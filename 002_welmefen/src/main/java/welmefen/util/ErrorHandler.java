package welmefen.util;

import java.awt.Color;
import java.awt.Frame;

/**
 * Output for error messages: to a file, a text window, the command line or a string buffer.
 * It remembers whether anything was printed, and a text window shows itself when printed to.
 */
public class ErrorHandler extends OutputHandler implements ErrorHandlerInterface
{
  /**
   * Set by print. No initializer: OutputHandler's constructor may already print (when a file
   * can't be opened), and an initializer would run after that and lose it.
   */
  private boolean errorFlag;

  /** Errors go to the command line. */
  public ErrorHandler()
  {
    super();
  }

  /** Errors go to a window with this background. */
  public ErrorHandler(Color bg)
  {
    super(bg, "Errors");
  }

  /** Errors go to a window over parent. */
  public ErrorHandler(Frame parent)
  {
    super(parent);
  }

  /** Errors go to a window over parent whose text has this many rows and columns. */
  public ErrorHandler(Frame parent, int rows, int cols)
  {
    super(parent);
    outtext.setRows(rows);
    outtext.setColumns(cols);
    pack();
  }

  /**
   * Errors go to the file, or, when there is none or it can't be opened, to a window over
   * parent (the command line if parent is null).
   */
  public ErrorHandler(String filename, Frame parent)
  {
    super(filename, parent);
  }

  /** Errors go to the file, or to the command line when there is none. */
  public ErrorHandler(String filename)
  {
    super(filename);
  }

  /** Errors are collected in sb. */
  public ErrorHandler(StringBuffer sb)
  {
    super(sb);
  }

  public void print(String str)
  {
    if (str.length() > 0) {
      errorFlag = true;
      if (textareaOut && !isVisible())
        setVisible(true);
    }
    super.print(str);
  }

  public boolean errorOccurred()
  {
    return errorFlag;
  }

  /**
   * Forgets the errors printed so far; a text window, emptied, is hidden until the next error.
   */
  public void clearError()
  {
    errorFlag = false;
    reset();
    if (textareaOut)
      setVisible(false);
  }
}
