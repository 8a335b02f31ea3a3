package welmefen.util;

/**
 * Sets the product information at the start of a program.
 */
public class DSIProductInfo
{
  /** The editor. */
  private static final int EDITOR = 1;
  /** The publisher. */
  private static final int PUBLISHER = 2;

  /**
   * Fills VersionInfo for the product and gives each program its own preferences file.
   *
   * @param product 1 the editor, 2 the publisher
   * @param platform the platform, passed on to VersionInfo
   */
  public static void setVersionInfo(int product, int platform)
  {
    switch (product) {
      case EDITOR:
        VersionInfo.setWebEQVersionInfo(platform);
        ApplicationInfo.setPrefFileName(".mfeditorrc");
        break;
      case PUBLISHER:
        VersionInfo.setWebEQVersionInfo(platform);
        ApplicationInfo.setPrefFileName(".mfpublisherrc");
        break;
    }
  }
}
