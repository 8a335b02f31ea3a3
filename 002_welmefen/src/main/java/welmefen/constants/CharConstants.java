package welmefen.constants;

/**
 * Marker for the classes that work with the private character codes. The code uses the values
 * as literals, e.g. the template boxes U+EFFA to U+EFFC.
 */
public interface CharConstants
{
}
