package com.telberen;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.InputStream;

/**
 * Install action that checks the version of the Java VM chosen for the application and shows a
 * warning dialog when it is not recommended. It never throws, so the install always continues.
 */
public class CheckJavaVM extends CustomCodeAction
{
    private static String javaHome;
    private static String javaExe;
    private static String slash;
    private static String osName;
    private static String javaVersion;

    // the action for install routine    
    public void install(InstallerProxy ip) throws InstallException
    {
        javaHome = ip.substitute("$JAVA_HOME$");
        javaExe  = ip.substitute("$JAVA_EXECUTABLE$");
	slash    = System.getProperty("file.separator");
        osName   = System.getProperty("os.name").toLowerCase();
        javaVersion = System.getProperty("java.version");

	// Null from getJavaVersion (Windows without a 1.4 installer VM, or any failure) falls back to
	// guessing from the JAVA_HOME path.
	String version = getJavaVersion();
        if (version == null || version.length() == 0) version = guessJavaVersion();
        // A plain 'jre' directory gives no version, so the check is skipped.
        if (version.equals("jre"))    // JAVA_HOME points to a 'jre' directory
	    return; 

	if (!isValidJavaVM(version))
	{
	    String msg = "The chosen Java VM version "+ version+ " does not work "+
			 "well with this application. It is strongly recommended that ";

	    if (osName.startsWith("linux"))
	        msg += "you choose Java VM version 1.3.1 (must be later than 1.3.1_05), 1.4.1 or higher. ";
            else
	        msg += "you choose Java VM version 1.3.1, 1.4.1 or higher. ";

	    msg += "Please go back to the previous step and choose a recommended Java VM.";
	    ZGStandardDialog alert = new ZGStandardDialog("Java VM warning", msg);
            alert.show();
	}
    }
    
    // the action for uninstall routine
    public void uninstall(UninstallerProxy ip) throws InstallException
    {
    }

    // return the status message displayed during install
    public String getInstallStatusMessage()
    {
        return null;
    }
    
    // return the status message displayed during uninstall
    public String getUninstallStatusMessage()
    {
        return null;
    }
    
    /**
     * try to guess the java version from the $JAVA_HOME$ path i.e.:
     * try to extract version information from the installer path
     *
     * version info is anything including and after the first digit but before the
     * first occurrence of a non-digit, '_' or '.' character starting from the path's
     * tail 
     *
     * @return java version string otherwise just 'jre'
     */
    private static String guessJavaVersion()
    {
        int i = javaHome.lastIndexOf(slash);

	// a directory named 'jre' carries no version information
        String rawString = javaHome.substring(i+1);
	if (rawString.equals("jre"))
	    return rawString;

	// search from tail until the first non-digit, '_' or '.' is found 
	int start=0, end=0;
	boolean digitFound = false;
        // For ".../j2sdk1.4.2_03" the tail is "j2sdk1.4.2_03" and the result is "1.4.2_03". A name
        // with no digit gives "", which fails isValidJavaVM and brings up the warning.
        for (i=rawString.length()-1; i >= 0; i--)
	{
	    final char c = rawString.charAt(i);
	    if (Character.isDigit(c) && !digitFound)
	    {	
		end = i+1;
		digitFound = true;
	    }
	    else if (digitFound && (c != '_' && c != '.' && !Character.isDigit(c)))
	    {
		start = i + 1;
		break;
	    }
	}
	return rawString.substring(start, end);
    }

    // execute java -version and return the result string
    private String getJavaVersion()
    {
	// On Windows the VM is only run when the installer's own VM is 1.4.
	if (osName.startsWith("windows") && !javaVersion.startsWith("1.4"))
	    return null;

        try
        {
            String cmdArray [] = {javaExe, "-version"};
	    Process p = Runtime.getRuntime().exec(cmdArray);
            // Waits for the process to exit before its output is read.
            p.waitFor();            

            // get inputstream from Process object and convert it to a byte array
            InputStream in = p.getErrorStream();            // STDERR
            int nbytes = in.available();
            byte[] b = new byte [nbytes];
            in.read(b);
	    String s = new String(b);

	    // parse and return just the relevant version string
	    final String VERSION = "java version";
	    int start = s.indexOf(VERSION);
	    // Takes the text between the quotes after "java version", e.g. java version "1.4.2_03"
	    // gives 1.4.2_03.
	    start = s.indexOf("\"", start + VERSION.length()) + 1;
	    int end = s.indexOf("\"", start);
	    return s.substring(start, end);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * perform some vm version checking here 
     */
    private boolean isValidJavaVM(String version)
    {
        // Rules: 1.3.1 passes, but on Linux only 1.3.1_05 to _09; all of 1.4.0 fails; anything
        // else passes when major.minor is at least 1.4.
        if (version.startsWith("1.3.1"))       // v1.3.1
        {
	    if (osName.startsWith("linux"))     // for linux
	    {
		if (version.startsWith("1.3.1_05") || // v1.3.1_05
		    version.startsWith("1.3.1_06") || // v1.3.1_06
		    version.startsWith("1.3.1_07") || // v1.3.1_07
		    version.startsWith("1.3.1_08") ||  // v1.3.1_08
		    version.startsWith("1.3.1_09"))   // v1.3.1_09
		    return true;
		else
		    return false;
	    }
	    else
	        return true;
	}
        else if (version.startsWith("1.4.0"))   // 1.4.0 in general
        {
            return false;
        }

        double numVersion = 0;
        version = getMajorMinorVersion(version);
        try
        {
	    // An unparsable version leaves 0 and so fails.
	    numVersion = Double.valueOf(version).doubleValue(); 
        }
        catch(NumberFormatException e)
        {
        }

        if (numVersion >= 1.4)
            return true;
        else
            return false;
    }

    private String getMajorMinorVersion(String version)
    {
        // Cuts at the second dot: "1.4.2_03" gives "1.4"; "1.4" has no second dot and is returned
        // whole.
        int idx = version.indexOf(".");
        if (idx != version.length() - 1)
            idx = version.indexOf(".", idx+1);      // get the 2nd ".";
        if (idx < 0)
            idx = version.length();
        return version.substring(0, idx);
    }
}
