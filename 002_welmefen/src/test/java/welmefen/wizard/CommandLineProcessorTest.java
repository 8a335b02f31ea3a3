package welmefen.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Command-line values that are not plain numbers or not among a parameter's choices are
 * rejected with a ParameterException naming the parameter and the value.
 */
public class CommandLineProcessorTest
{
  private CommandLineProcessor clp = new CommandLineProcessor(null, new String[] {
      "-xscale", "1.5", "-yscale", "NaN", "-leading", "2e3", "-align", "diagonal" });

  @Test
  public void plainNumberIsRead() throws Exception
  {
    assertEquals(1.5, clp.getDouble("xscale", 1.0), 0.0);
  }

  @Test
  public void numberThatIsNotPlainDecimalIsRejected()
  {
    assertRejected("yscale", "NaN");
    assertRejected("leading", "2e3");
  }

  @Test
  public void unknownChoiceIsRejected()
  {
    try {
      clp.getString("align", "left");
      fail("diagonal accepted");
    } catch (ParameterException e) {
      assertEquals("align", e.getParameter());
      assertEquals("diagonal", e.getValue());
    }
  }

  private void assertRejected(String param, String value)
  {
    try {
      clp.getDouble(param, 1.0);
      fail(value + " accepted");
    } catch (ParameterException e) {
      assertEquals(param, e.getParameter());
      assertEquals(value, e.getValue());
    }
  }
}
