package welmefen.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.PrintStream;
import java.util.Calendar;

import org.junit.Test;

/**
 * The trial key check: an expired key is reported as expired, and an edited, malformed or empty
 * key is refused.
 */
public class LicenseTest
{
    private static final int IN_COOKIE = 853973;

    /** A trial key made the way Key makes one, expiring the given number of days from today. */
    private static String trialKey(int days)
    {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        License license = new License(IN_COOKIE);
        license.setKeyFromCalendarAndString(cal, "DSEval");
        return license.getKey();
    }

    @Test
    public void expiredKeyIsRefused() throws Exception
    {
        File f = File.createTempFile("dsevts", null);
        PrintStream out = new PrintStream(f);
        out.println(trialKey(-1));
        out.close();
        assertEquals(Key.LICENSE_EXPIRED, new Key().getLicenseStatus(f.getPath()));
        f.delete();
    }

    @Test
    public void editedMalformedAndEmptyKeysAreInvalid()
    {
        String key = trialKey(30);
        assertFalse(new License("2999" + key.substring(4), IN_COOKIE).keyIsValid());
        assertFalse(new License(key.replaceFirst("DSEval", "DSFull"), IN_COOKIE).keyIsValid());
        assertFalse(new License(key.substring(0, key.length() - 1), IN_COOKIE).keyIsValid());
        assertFalse(new License("", IN_COOKIE).keyIsValid());
    }
}
