package welmefen.wizard;

/**
 * Checks that a string is a plain decimal number before Double.valueOf reads it: an optional
 * sign, digits and at most one decimal point. Double.valueOf would also take "NaN", "Infinity",
 * hex forms, exponents, "d"/"f" suffixes and blanks; those are refused here.
 */
public class DigitCheck
{
  public static void check(String value) throws NumberFormatException
  {
    int i = 0;
    int digits = 0;
    boolean point = false;

    if (value.length() > 0 && (value.charAt(0) == '+' || value.charAt(0) == '-'))
      i++;
    for ( ; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c >= '0' && c <= '9')
        digits++;
      else if (c == '.' && !point)
        point = true;
      else
        throw new NumberFormatException("not a decimal number: " + value);
    }
    if (digits == 0)
      throw new NumberFormatException("not a decimal number: " + value);
  }
}
