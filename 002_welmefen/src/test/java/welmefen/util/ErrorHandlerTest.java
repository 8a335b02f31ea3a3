/*
 * Checks that an ErrorHandler window starts hidden, shows once a message is printed to it, and
 * hides again after clearError.
 */
package welmefen.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

/**
 * An error window shows itself when printed to and hides when cleared.
 */
public class ErrorHandlerTest
{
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
            // Disposed in finally, so a failed assertion still releases the window.
            errors.dispose();
        }
    }
}
