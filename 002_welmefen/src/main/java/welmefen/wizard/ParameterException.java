package welmefen.wizard;

/**
 * Thrown when a command-line or dialog parameter has a value that cannot be used.
 */
public class ParameterException extends Exception
{
  public ParameterException(String parameter, String value)
  {
    super("Illegal value for parameter " + parameter + ": " + value);
  }
}
