package welmefen;

/**
 * Receives the events a viewer applet fires to page script.
 */
public interface MainListener {

  /**
   * The applet with the given id changed its size.
   */
  public void webeqResize(String id);
}
