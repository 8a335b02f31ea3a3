package welmefen.constants;

/**
 * Marker for the classes that work with maction types. The code uses the values as literals:
 * -1 unresolved, 0 link, 1 statusline, 2 toggle, 4 fghilight, 5 bghilight, 6 highlight.
 */
public interface ActionConstants
{
}
