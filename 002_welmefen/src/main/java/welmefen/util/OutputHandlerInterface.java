package welmefen.util;

/**
 * Where output goes: a file, a text window, the command line or a string.
 */
public interface OutputHandlerInterface
{
  public void print(String str);

  public void println(String str);
}
