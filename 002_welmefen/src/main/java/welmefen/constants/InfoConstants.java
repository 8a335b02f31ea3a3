package welmefen.constants;

/**
 * Marker for the classes that hold product and version information.
 */
public interface InfoConstants
{
}
