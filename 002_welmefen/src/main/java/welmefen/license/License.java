package welmefen.license;

import java.security.MessageDigest;
import java.util.Calendar;

/**
 * A license key and its check. A key is the expiry date as yyyymmdd, the edition tag, a dash and
 * eight hex digits of a keyed checksum over date and tag. Editing the date or the tag breaks the
 * checksum, so such a key is refused.
 *
 * The caller hands in a cookie. Only after keyIsValid or keyIsCurrent has run its check does
 * getCookie return the answer the caller expects for it.
 */
public class License
{
    private static final String EVAL_TAG = "DSEval";
    private static final String CHECK_SECRET = "welmefen/license/3.7";
    private static final int COOKIE_SHIFT = 738401;
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private String key = "";
    private int inCookie;
    private int cookie;

    public License(int cookie)
    {
        setCookie(cookie);
    }

    public License(String key, int cookie)
    {
        if (key != null)
            this.key = key;
        setCookie(cookie);
    }

    public void setCookie(int cookie)
    {
        inCookie = cookie;
        this.cookie = cookie;
    }

    public int getCookie()
    {
        return cookie;
    }

    /**
     * Builds the key that expires on the day of cal, with s as the edition tag ("DSEval" for
     * the evaluation edition).
     */
    public void setKeyFromCalendarAndString(Calendar cal, String s)
    {
        String date = pad(cal.get(Calendar.YEAR), 4) + pad(cal.get(Calendar.MONTH) + 1, 2)
                + pad(cal.get(Calendar.DAY_OF_MONTH), 2);
        key = date + s + "-" + checksum(date + s);
    }

    public String getKey()
    {
        return key;
    }

    /**
     * True when the key is well formed and carries the evaluation tag; a malformed key gives
     * false.
     */
    public boolean keyIsEval()
    {
        return EVAL_TAG.equals(getTag());
    }

    /**
     * True when the key is well formed, its date is a real day and its checksum matches date and
     * tag.
     */
    public boolean keyIsValid()
    {
        boolean valid = false;
        if (getTag() != null && isDate(key.substring(0, 8)))
        {
            int dash = key.length() - 9;
            valid = key.substring(dash + 1).equals(checksum(key.substring(0, dash)));
        }
        // The cookie is always derived from the one handed in, so a second check gives the same
        // answer.
        cookie = inCookie - COOKIE_SHIFT;
        return valid;
    }

    /**
     * True when today is not later than the key's expiry date.
     */
    public boolean keyIsCurrent()
    {
        boolean current = false;
        if (getTag() != null)
        {
            Calendar today = Calendar.getInstance();
            int now = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100
                    + today.get(Calendar.DAY_OF_MONTH);
            current = now <= Integer.parseInt(key.substring(0, 8));
        }
        cookie = inCookie - COOKIE_SHIFT;
        return current;
    }

    /**
     * Returns the tag of a key of the form ddddddddTAG-HHHHHHHH (TAG letters and digits, H upper
     * case hex digits), or null for any other string.
     */
    private String getTag()
    {
        int dash = key.length() - 9;
        if (dash < 9 || key.charAt(dash) != '-')
            return null;
        for (int i = 0; i < key.length(); i++)
        {
            char c = key.charAt(i);
            boolean ok;
            if (i < 8)
                ok = c >= '0' && c <= '9';
            else if (i < dash)
                ok = (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
            else if (i == dash)
                ok = true;
            else
                ok = (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F');
            if (!ok)
                return null;
        }
        return key.substring(8, dash);
    }

    private static boolean isDate(String yyyymmdd)
    {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setLenient(false);
        cal.set(Integer.parseInt(yyyymmdd.substring(0, 4)),
                Integer.parseInt(yyyymmdd.substring(4, 6)) - 1,
                Integer.parseInt(yyyymmdd.substring(6, 8)));
        try
        {
            // A non-lenient calendar throws here for a month or day that does not exist.
            cal.getTime();
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    /**
     * Eight hex digits of a SHA-256 hash over the secret and the text.
     */
    private static String checksum(String text)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest((CHECK_SECRET + text).getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < 4; i++)
            {
                sb.append(HEX[(hash[i] >> 4) & 0xf]);
                sb.append(HEX[hash[i] & 0xf]);
            }
            return sb.toString();
        } catch (Exception e) {
            // Without a checksum no key can match.
            return "";
        }
    }

    private static String pad(int n, int len)
    {
        String s = String.valueOf(n);
        while (s.length() < len)
            s = "0" + s;
        return s;
    }
}
