package welmefen.util;

import java.io.File;
import java.io.IOException;

/**
 * Utility class for getting system info.
 */
public class SystemInfo
{
  /** The OS name. */
  public static String OS_NAME = "";
  /** The OS version (full). */
  public static String OS_VERSION = "";
  /** The major OS version. */
  public static String OS_MAJOR_VERSION = "";
  /** The major OS version as a number. */
  public static int OS_MAJOR_NUMERICAL_VERSION = 0;
  /** The OS version as a number. */
  public static double OS_NUMERICAL_VERSION = 0;
  /** The Java vendor. */
  public static String JAVA_VENDOR = "";
  /** The Java version. */
  public static String JAVA_VERSION = "";
  /** The major/minor Java version. */
  public static String JAVA_USUAL_VERSION = "";
  /** The Java major/minor version as a number. */
  public static double JAVA_NUMERICAL_VERSION = 0.0;

  // Initialize the system info class
  static {
    OS_NAME = System.getProperty("os.name").toLowerCase();
    OS_VERSION = System.getProperty("os.version");
    JAVA_VENDOR = System.getProperty("java.vendor").toLowerCase();
    JAVA_VERSION = System.getProperty("java.version");
    OS_MAJOR_VERSION = getMajorVersion(OS_VERSION);
    JAVA_USUAL_VERSION = getMajorMinorVersion(JAVA_VERSION);

    // Each parse has its own try block, so a parse that fails leaves only its own value at 0. For
    // example, os.version "10.4.11" fails the double parse, but OS_MAJOR_NUMERICAL_VERSION still
    // becomes 10.
    try {
      // For example, java.version "1.4.2_05" gives "1.4" here, which becomes 1.4.
      JAVA_NUMERICAL_VERSION = Double.valueOf(JAVA_USUAL_VERSION).doubleValue();
    } catch (NumberFormatException ex) {
      // don't bother tracking versions if you can't read them
    }
    try {
      OS_NUMERICAL_VERSION = Double.valueOf(OS_VERSION).doubleValue();
    } catch (NumberFormatException ex) {
      // don't bother tracking versions if you can't read them
    }
    try {
      OS_MAJOR_NUMERICAL_VERSION = Integer.parseInt(OS_MAJOR_VERSION);
    } catch (NumberFormatException ex) {
      // don't bother tracking versions if you can't read them
    }
  }


  /**
   * Extract the major OS version number.
   * @param osver The OS version string, which is assumed to be of
   *   the format "major.minor".
   * @return The OS major version.
   */
  public static String getMajorVersion(String osver)
  {
    // For example, "5.1" gives "5", and a string without a dot is returned whole.
    int index = osver.indexOf(".");

    if (index < 0)
      index = osver.length();

    return osver.substring(0, index);
  }


  /**
   * Extract the major and minor Java version numbers.
   * @param javaver The Java version string, which is assumed to be of
   *   the format "major.minor.patch".
   * @return The Java major/minor version.
   */
  public static String getMajorMinorVersion(String javaver)
  {
    int index = javaver.indexOf(".");

    // Finds the second dot. With one dot or none, the whole string is returned: "1.4.2" gives
    // "1.4", "1.4" stays "1.4", "17" stays "17", and "1." gives "1".
    if (index != javaver.length() - 1)
      index = javaver.indexOf(".", index + 1);

    if (index < 0)
      index = javaver.length();

    return javaver.substring(0, index);
  }


  /**
   * Retrieve the temporary directory.
   * @return the temp directory, with a trailing separator.
   */
  public static String getTempDirectory()
  {
    try {
      // Creates and then deletes a real file only to learn its directory. If the file cannot be
      // created, an empty string is returned, so a name appended to it becomes a relative path.
      File tmpfile = File.createTempFile("test", "tmp");
      String tmpdir = tmpfile.getParent() + File.separator;

      tmpfile.delete();
      return tmpdir;
    }
    catch (IOException x) {
      return "";
    }
  }



  /**
   * Determines if the OS is Mac OS X.
   * @return true if the OS is Mac OS X, false otherwise
   */
  public static boolean isMacOSX()
  {
    // OS name starts with "mac os x"
    if (OS_NAME.startsWith("mac os x"))
      return true;

    // OS name starts with "mac" and the major version is 10
    if (OS_NAME.startsWith("mac") && OS_MAJOR_NUMERICAL_VERSION == 10)
      return true;

    return false;
  }


  /**
   * Determines if the OS is Windows XP or higher.
   * @return true if the OS is Windows XP or higher, false otherwise
   */
  public static boolean isWindowsXP()
  {
    // OS name is "windows xp"
    if (OS_NAME.equals("windows xp"))
      return true;

    // OS name starts with "windows" and OS number >= 5.1
    if (OS_NAME.startsWith("windows") &&
         OS_NUMERICAL_VERSION >= 5.1)
      return true;

    return false;
  }


  /**
   * Dumps out the system info numbers.
   *
   * @param args command line arguments
   */
  public static void main(String[] args)
  {
    System.out.println(OS_NAME);
    System.out.println(OS_VERSION);
    System.out.println(OS_NUMERICAL_VERSION);
    System.out.println(OS_MAJOR_VERSION);
    System.out.println(OS_MAJOR_NUMERICAL_VERSION);
    System.out.println(JAVA_VENDOR);
    System.out.println(JAVA_VERSION);
    System.out.println(JAVA_USUAL_VERSION);
    System.out.println(JAVA_NUMERICAL_VERSION);
    // Prints whether the Java version is below 1.4, then whether it is at most 1.4.
    System.out.println(JAVA_NUMERICAL_VERSION < 1.4);
    System.out.println(JAVA_NUMERICAL_VERSION <= 1.4);
  }
}
