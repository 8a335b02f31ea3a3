package welmefen.util;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The periodic version report. When sendInterval days have passed since the last report, the
 * product code, its version, the OS, its version and the user time are sent to the version
 * server with an HTTP GET. The server's address is the URL in the system property
 * welmefen.versionserver; without it nothing is sent.
 */
public class VersionCheck
{
  /** The system property that holds the version server's URL. */
  public static final String SERVER_PROPERTY = "welmefen.versionserver";

  private static final int DEFAULT_INTERVAL = 30;
  private static final int TIMEOUT = 3000;

  private static String product = "";
  private static String prodVer = "";
  private static String os = "";
  private static String osVer = "";
  private static String userTime = "";
  private static String lastSend;
  private static String sendInterval;

  public static void setDS_Product(String s)
  {
    product = s;
  }

  public static void setDS_ProdVer(String s)
  {
    prodVer = s;
  }

  public static void setDS_OS(String s)
  {
    os = s;
  }

  public static void setDS_OSVer(String s)
  {
    osVer = s;
  }

  public static void setDS_UserTime(String s)
  {
    userTime = s;
  }

  public static void setLastSend(String s)
  {
    lastSend = s;
  }

  public static void setSendInterval(String s)
  {
    sendInterval = s;
  }

  /**
   * Sends the report when it is due.
   *
   * @param lastSend the date of the last report, yyyy-MM-dd; null when none was made yet, and
   *   then the interval starts today
   * @param sendInterval the days between reports, 30 when null or not a number
   * @return today's date when a report was sent, else null
   */
  public static String versionCheck(String lastSend, String sendInterval)
  {
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    Date today = Calendar.getInstance().getTime();
    if (lastSend == null)
      return null;
    int days = DEFAULT_INTERVAL;
    try {
      if (sendInterval != null)
        days = Integer.parseInt(sendInterval.trim());
    }
    catch (NumberFormatException e) {
    }
    try {
      Date last = format.parse(lastSend);
      long elapsed = (today.getTime() - last.getTime()) / (24L * 60 * 60 * 1000);
      if (elapsed < days)
        return null;
    }
    catch (ParseException e) {
      // an unreadable date counts as due
    }
    if (send())
      return format.format(today);
    return null;
  }

  /**
   * Sends the report to the server; false when there is no server or it does not answer OK.
   */
  private static boolean send()
  {
    String server = System.getProperty(SERVER_PROPERTY);
    if (server == null || server.length() == 0)
      return false;
    try {
      String query = "product=" + encode(product) + "&version=" + encode(prodVer)
        + "&os=" + encode(os) + "&osversion=" + encode(osVer)
        + "&usertime=" + encode(userTime);
      URL url = new URL(server + (server.indexOf('?') < 0 ? "?" : "&") + query);
      HttpURLConnection con = (HttpURLConnection) url.openConnection();
      con.setConnectTimeout(TIMEOUT);
      con.setReadTimeout(TIMEOUT);
      int code = con.getResponseCode();
      InputStream in = con.getInputStream();
      while (in.read() != -1)
        ;
      in.close();
      return code == HttpURLConnection.HTTP_OK;
    }
    catch (Exception e) {
      return false;
    }
  }

  private static String encode(String s) throws UnsupportedEncodingException
  {
    return URLEncoder.encode(s, "UTF-8");
  }
}
