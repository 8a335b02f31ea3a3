package welmefen.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a page in the system's web browser.
 */
public class BrowserLauncher
{
  /**
   * @throws IOException when there is no browser to open or the url is not a valid URI
   */
  public static void openURL(String url) throws IOException
  {
    if (!Desktop.isDesktopSupported()
        || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
      throw new IOException("No browser can be opened here");
    try {
      Desktop.getDesktop().browse(new URI(url));
    }
    catch (URISyntaxException e) {
      throw new IOException("Not a valid URL: " + url);
    }
  }
}
