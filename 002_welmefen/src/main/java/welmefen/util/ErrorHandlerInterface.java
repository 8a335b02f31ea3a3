package welmefen.util;

/**
 * Output for error messages, which remembers whether any were printed.
 */
public interface ErrorHandlerInterface extends OutputHandlerInterface
{
  /** Whether anything was printed since creation or the last clearError. */
  public boolean errorOccurred();

  /** Forgets the printed errors and their text. */
  public void clearError();
}
