package welmefen.util;

import java.awt.Color;
import java.io.File;
import java.net.URLDecoder;

/**
 * This class contains information specific to an application, such as
 * directory information, file names and license info.
 */
public class ApplicationInfo 
{
	/** 
	 * The character used for the file separator
	 */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	/** 
	 * Used to separate elements of a path
	 */
	public static final String PATH_SEPARATOR = System.getProperty("path.separator");

	/** 
	 * The user name
	 */
	public static String USER_NAME = "";

	/** 
	 * The directory where the Java runtime environment is installed.
	 */
	public static String JAVA_HOME = "";

	/** 
	 * The user's home directory.
	 */
	public static String USER_HOME = "";

	private static String prefDir = "";
	private static String prefFileName = ".mfeditorrc";
	private static String stylesFileName = ".mfstyles";

	// License info
	private static String licenseeName = "";
	private static String licenseeOrg = "";
	private static String regKey = "";
	private static boolean evalEdition = false;
	private static String expireDate = "";

	static 
	{
		try 
		{
			// Each value gets a trailing separator so names can be appended directly. If reading a
			// property throws, that value and the later ones stay empty.
			USER_NAME = normalizePath(System.getProperty("user.name"));
			JAVA_HOME = normalizePath(System.getProperty("java.home"));
			USER_HOME = normalizePath(System.getProperty("user.home"));
		} 
		catch (Exception e) {}
	}

	/**
	 * Try to set the preferences directory from the documentBase
	 */
	public static void setPrefDirFromURL(String docBase) 
	{
		// Set prefDir
		boolean dirSet = false;
		String tmpPrefDir = null;

		// Try to read the path out of the URL
		int index = docBase.toLowerCase().indexOf("file://");
		if (index > -1) 
		{
			tmpPrefDir = docBase.substring(index + 7);
		} 
		else 
		{
			// Try again in case there is only one slash
			index = docBase.toLowerCase().indexOf("file:");
			if (index > -1) 
			{
				// For example, "file:/C:/docs" gives "/C:/docs".
				tmpPrefDir = docBase.substring(index + 5);
			}
		}

		// Convert to OS-specific path format
		if (tmpPrefDir != null) 
		{
			// Where the separator is "\", "/C:/docs" gives "C:/docs".
			if (FILE_SEPARATOR.equals("\\") && tmpPrefDir.length() > 2 && tmpPrefDir.charAt(0) == '/'
					&& tmpPrefDir.charAt(2) == ':') 
			{
				tmpPrefDir = tmpPrefDir.substring(1);
			}
			tmpPrefDir = decodePath(tmpPrefDir);
			tmpPrefDir = tmpPrefDir.replace('/', FILE_SEPARATOR.charAt(0));
			// Make sure directory exists
			File dirFile = new File(tmpPrefDir);
			if (dirFile != null) 
			{
				if (!dirFile.exists()) 
				{
					if (!dirFile.mkdirs()) 
					{
						ErrorHandler eh = new ErrorHandler(Color.lightGray);
						eh.print("Can't create directory: "
								+ dirFile.getAbsolutePath());
						eh.show();
					} 
					else 
					{
						dirSet = true;
					}
				} 
				else 
				{
					dirSet = true;
				}
			}
		}

		if (dirSet) 
		{
			setPrefDir(tmpPrefDir);
		} 
		else 
		{
			// Fallback when no file URL was found or its directory could not be made, e.g.
			// "/home/user/" + "preferences/" + "user/". The path is set even if mkdirs fails.
			String userFilePath = USER_HOME;
			File dirFile = new File(userFilePath + "preferences" + FILE_SEPARATOR
					+ USER_NAME);
			if (!dirFile.exists()) 
			{
				if (!dirFile.mkdirs()) 
				{
					ErrorHandler eh = new ErrorHandler(Color.lightGray);
					eh.print("Can't create directory: " + dirFile.getAbsolutePath());
					eh.show();
				}
			}

			ApplicationInfo.setPrefDir(userFilePath + "preferences" + FILE_SEPARATOR
					+ USER_NAME);
		}
	}

	public static void setPrefDir(String pdir) 
	{
		// A trailing separator lets file names be appended to getPrefDir directly.
		if (!pdir.endsWith(FILE_SEPARATOR)) 
		{
			pdir += FILE_SEPARATOR;
		}
		prefDir = pdir;
	}

	public static String getPrefDir() 
	{
		return prefDir;
	}

	public static void setPrefFileName(String newPrefFileName) 
	{
		prefFileName = newPrefFileName;
	}

	public static String getPrefFileName() 
	{
		return prefFileName;
	}

	public static void setStylesFileName(String stylesFileName) 
	{
		ApplicationInfo.stylesFileName = stylesFileName;
	}

	public static String getStylesFileName() 
	{
		return stylesFileName;
	}

	private static String decodePath(String path)
	{
		try
		{
			return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		}
		catch (Exception e)
		{
			return path;
		}
	}

	private static String normalizePath(String path) 
	{
		String tmp = path;
		if (tmp != null && tmp != "") 
		{
			// Remove a doubled separator
			int index = path.indexOf(FILE_SEPARATOR + FILE_SEPARATOR);
			if (index > -1) 
			{
				path = path.substring(0, index) + path.substring(index + 1);
			}

			if (!path.endsWith(FILE_SEPARATOR)) 
			{
				path += FILE_SEPARATOR;
			}
		} 
		else 
		{
			// A null path yields an empty string.
			path = "";
		}
		return path;
	}

	//--------- License Info ----------
	public static void setLicenseeName(String l) 
	{
		licenseeName = l;
	}

	public static String getLicenseeName() 
	{
		return licenseeName;
	}

	public static void setLicenseeOrg(String l) 
	{
		licenseeOrg = l;
	}

	public static String getLicenseeOrg() 
	{
		return licenseeOrg;
	}

	public static void setRegistrationKey(String k) 
	{
		regKey = k;
	}

	public static String getRegistrationKey() 
	{
		return regKey;
	}

	public static void setEvalEdition(boolean e) 
	{
		evalEdition = e;
	}

	public static boolean isEvalEdition() 
	{
		return evalEdition;
	}

	public static void setExpirationDate(String d) 
	{
		expireDate = d;
	}

	public static String getExpirationDate() 
	{
		return expireDate;
	}
}
