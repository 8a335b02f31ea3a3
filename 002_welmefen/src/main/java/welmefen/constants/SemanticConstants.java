package welmefen.constants;

/**
 * Marker for the classes that work with semantic types and forms. The code uses the values as
 * literals: semantic type 0 unknown, 1 operator, 2 left fence, 3 right fence, 4 space, 5 operand,
 * 6 ambiguous fence, 7 bvar; form 0 none, 1 infix, 2 prefix, 3 postfix; fence type 1
 * parenthesis, 2 square bracket.
 */
public interface SemanticConstants
{
}
