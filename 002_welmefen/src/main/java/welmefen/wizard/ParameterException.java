package welmefen.wizard;

/**
 * Thrown when a command-line or dialog parameter has a value that cannot be used.
 */
public class ParameterException extends Exception
{
  private String parameter;
  private String value;

  public ParameterException(String parameter, String value)
  {
    super("Illegal value for parameter " + parameter + ": " + value);
    this.parameter = parameter;
    this.value = value;
  }

  public String getParameter()
  {
    return parameter;
  }

  public String getValue()
  {
    return value;
  }
}
