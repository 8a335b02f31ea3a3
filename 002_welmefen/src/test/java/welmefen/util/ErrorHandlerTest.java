package welmefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

/**
 * The error state: set by printing, cleared with the collected text by clearError; a window
 * shows itself when printed to and hides when cleared.
 */
public class ErrorHandlerTest
{
    @Test
    public void printingSetsTheStateAndClearErrorResetsIt()
    {
        ErrorHandler errors = new ErrorHandler(new StringBuffer());
        assertFalse(errors.errorOccurred());
        errors.println("bad token");
        errors.close();
        assertTrue(errors.errorOccurred());
        assertEquals("bad token\n", errors.getString());
        errors.clearError();
        assertFalse(errors.errorOccurred());
        assertEquals("", errors.getString());
    }

    @Test
    public void windowShowsWhenPrintedTo()
    {
        ErrorHandler errors = new ErrorHandler(Color.lightGray);
        try {
            assertFalse(errors.isVisible());
            errors.print("Can't create directory");
            assertTrue(errors.isVisible());
            errors.clearError();
            assertFalse("an emptied window hides", errors.isVisible());
        }
        finally {
            errors.dispose();
        }
    }
}
