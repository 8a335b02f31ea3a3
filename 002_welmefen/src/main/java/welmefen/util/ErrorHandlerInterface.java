package welmefen.util;

/**
 * Output for error messages.
 */
public interface ErrorHandlerInterface extends OutputHandlerInterface
{
}
