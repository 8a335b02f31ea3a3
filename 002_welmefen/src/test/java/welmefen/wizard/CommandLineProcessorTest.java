/*
 * Checks that CommandLineProcessor rejects malformed values with a ParameterException whose
 * message names the parameter and the value, and that an empty argument does not hide the option
 * after it.
 */
package welmefen.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Command-line values that are not plain numbers or not among a parameter's choices are
 * rejected with a message naming the parameter and the value.
 */
public class CommandLineProcessorTest
{
  /**
   * Options are written as -name value and are asked for by name without the dash.
   */
  private CommandLineProcessor clp = new CommandLineProcessor(null, new String[] {
      "-yscale", "NaN", "-leading", "2e3", "-align", "diagonal" });

  @Test
  public void numberThatIsNotPlainDecimalIsRejected()
  {
    assertRejected("yscale", "NaN");
    // Double.parseDouble would accept both NaN and 2e3, so the check here must be stricter than
    // that.
    assertRejected("leading", "2e3");
  }

  @Test
  public void unknownChoiceIsRejected()
  {
    try {
      clp.getString("align", "left");
      fail("diagonal accepted");
    } catch (ParameterException e) {
      assertEquals("Illegal value for parameter align: diagonal", e.getMessage());
    }
  }

  @Test
  public void emptyArgumentIsTakenAsNoOption() throws Exception
  {
    CommandLineProcessor empty = new CommandLineProcessor(null, new String[] { "", "-align", "right" });
    assertEquals("right", empty.getString("align", "left"));
  }

  /**
   * The default 1.0 must not be returned in place of a malformed value.
   */
  private void assertRejected(String param, String value)
  {
    try {
      clp.getDouble(param, 1.0);
      fail(value + " accepted");
    } catch (ParameterException e) {
      assertEquals("Illegal value for parameter " + param + ": " + value, e.getMessage());
    }
  }
}
