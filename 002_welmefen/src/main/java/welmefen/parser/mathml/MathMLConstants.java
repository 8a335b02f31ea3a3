package welmefen.parser.mathml;

/**
 * Marker for the MathML parser. The element and operator keywords are the numbers kept in
 * MathMLDictionary.
 */
public interface MathMLConstants
{
}
