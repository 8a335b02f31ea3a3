package welmefen.util;

import welmefen.constants.InfoConstants;

/**
 * Centralized location for version information. The purpose of this
 * class is to centralize the act of setting these version and
 * release strings and make it possible for applications to
 * retrieve this information. This class remembers the new
 * information as dictated per setter method invocation.
 *
 */
public class VersionInfo implements InfoConstants
{
  /**
   * These are static, so the values are shared by the whole JVM. They are empty until set, and the
   * last setter called wins.
   */
  private static String productName = "";
  private static String productVersion = "";
  private static String releaseVersion = "";

  /**
   * Retrieve application name.
   *
   * This method has no parameters.
   * @return String; application name
   */
  public static String getProduct()
  {
    return productName;
  }


  /**
   * Set application name.
   *
   * @param product the application name.
   */
  public static void setProduct(String product)
  {
    productName = product;
  }


  /**
   * Retrieve version number.
   *
   * This method has no parameters.
   * @return String; version number
   */
  public static String getVersion()
  {
    return productVersion;
  }


  /**
   * Set version number.
   *
   * @param version the version number.
   */
  public static void setVersion(String version)
  {
    productVersion = version;
  }


  /**
   * Retrieve release version number.
   *
   * This method has no parameters.
   * @return String; release version number
   */
  public static String getRelease()
  {
    return releaseVersion;
  }


  /**
   * Set release version number.
   *
   * @param release the release version number.
   */
  public static void setRelease(String release)
  {
    releaseVersion = release;
  }


  /**
   * Get the concatenation of productName, productVersion, and releaseVersion in that order.
   *
   * @return String
   */
  public static String getProductAndVersion()
  {
    // There is no separator before the release. For example, WebEQ gives "WebEQ 3.7.3" and
    // MathFlow gives "MathFlow 1.5".
    return (getProduct() + " " + getVersion() + getRelease());
  }


  /**
   * Set the version information for this product.
   *
   * @param p The platform; currently ignored.
   */
  public static void setMFEpicVersionInfo(int p)
  {
    setProduct("MathFlow");
    setVersion("1.5");

    // The switch has only a default case, so p never changes the result.
    switch (p) {
      default:
        setRelease("");
        break;
    }
  }


  /**
   * Set the version information for this product.
   *
   * @param p The platform; currently ignored.
   */
  public static void setMFXMetaLVersionInfo(int p)
  {
    setProduct("MathFlow");
    setVersion("1.5");

    // The switch has only a default case, so p never changes the result.
    switch (p) {
      default:
        setRelease("");
        break;
    }
  }


  /**
   * Set the version information for this product.
   *
   * @param p The platform; currently ignored.
   */
  public static void setMFXppVersionInfo(int p)
  {
    setProduct("MathFlow");
    setVersion("1.5");

    // The switch has only a default case, so p never changes the result.
    switch (p) {
      default:
        setRelease("");
        break;
    }
  }


  /**
   * Set the version information for this product.
   *
   * @param p The platform; currently ignored.
   */
  public static void setWebEQVersionInfo(int p)
  {
    setProduct("WebEQ");
    setVersion("3.7");

    // The switch has only a default case, so every p gives the release ".3".
    switch (p) {
      default:
        setRelease(".3");
        break;
    }
  }


  /**
   * Is this an evaluation version?
   *
   * @return boolean Always true.
   */
  public static boolean getEvaluationFlag()
  {
    boolean eFlag;

    // The switch is on a constant and has only a default case, so this method always returns true.
    switch (1) {
      default:
        eFlag = true;
        break;
    }

    return eFlag;
  }
}
