package welmefen.app;

/**
 * Thrown when an equation cannot be built from its markup.
 */
public class EquationException extends Exception {

  public EquationException(String message) {
    super(message);
  }
}
