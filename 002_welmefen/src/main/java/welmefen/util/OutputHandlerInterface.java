package welmefen.util;

/**
 * Where output goes: a file, a text window, the command line or a string.
 */
public interface OutputHandlerInterface
{
  /** Everything printed so far. */
  public String getString();

  public void print(String str);
  public void print();
  public void print(Object x);
  public void print(char[] x);
  public void print(char x);
  public void print(int x);
  public void print(long x);
  public void print(float x);
  public void print(double x);
  public void print(boolean x);

  public void println(String str);
  public void println();
  public void println(Object x);
  public void println(char[] x);
  public void println(char x);
  public void println(int x);
  public void println(long x);
  public void println(float x);
  public void println(double x);
  public void println(boolean x);

  /** Writes out what is pending and closes a file. */
  public void close();

  /** 0, or the error met opening or writing the output. */
  public int getErrorCode();
}
