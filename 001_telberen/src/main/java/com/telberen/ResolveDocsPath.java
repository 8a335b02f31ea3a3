package com.telberen;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Rewrites 3.6/docs/welcome.html under the install directory so its relative links carry the
 * absolute install path.
 */
public class ResolveDocsPath extends CustomCodeAction
{
    public ResolveDocsPath() {}
    
    // the action for install routine    
    public void install(InstallerProxy ip) throws InstallException
    {
	String basePath, resultLine; 
        String slash = System.getProperty("file.separator");
	String iPath = ip.substitute("$USER_INSTALL_DIR$");

	// removes any redundant slash, i.e. Unix //
	int iPos = iPath.indexOf(slash+slash);
	if (iPos > -1)
	    iPath = iPath.substring(0, iPos) + iPath.substring(iPos+1);

	if (!iPath.endsWith(slash)) 
	    iPath = iPath + slash;

	basePath = iPath + "3.6"+slash+"docs"+slash;

	File rFileA = new File(basePath +"welcome.html");
	File rFileB = new File(basePath +"result.html");
	File rFileC = new File(basePath +"welcome.htm");

	try
	{
	    BufferedReader bR = new BufferedReader(new FileReader(rFileA));
	    PrintWriter pW = new PrintWriter(new FileWriter(rFileB));
	    // The files above keep native separators; only the text written into the HTML uses '/',
	    // e.g. C:/App/3.6/docs/.
	    basePath = basePath.replace(slash.charAt(0), '/');	// for HTML use '/'

	    String line=bR.readLine();
	    while (line != null)
	    {
		resultLine = resolvePath(line, basePath);
		pW.println(resultLine);
		line = bR.readLine();
	    }
	    bR.close();
            pW.close();
	    // swap the rewritten file in, restoring the original if that fails
	    rFileA.renameTo(rFileC);
	    if(rFileB.renameTo(rFileA))
	    {
		rFileC.delete();
	    }
	    else
	    {
		rFileC.renameTo(rFileA);
	    }
	}
        catch (Exception e)
	{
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

    // prefixes href, src and background attribute values with basePath
    private static String resolvePath(String line, String basePath)
    {
	int index_1, index_2; 
        String newLine = line;
        // The offsets 6, 5 and 12 are the lengths of href=", src=" and background=". Each search
        // restarts after the inserted basePath so the inserted text is never matched again.
        index_1 = newLine.indexOf("href=\"");
        while (index_1 > -1)    // anchor references
	{
            // http:, https:, mailto:, in-page (#) and javascript: links are left alone. src and
            // background values are always prefixed.
            if (newLine.substring(index_1+6).startsWith("http:")
                || newLine.substring(index_1+6).startsWith("https:")
                || newLine.substring(index_1+6).startsWith("mailto:")
                || newLine.substring(index_1+6).startsWith("#"))
	    {
	        index_1 = newLine.indexOf("href=\"", index_1+6);
            }
            else if (newLine.substring(index_1+6).startsWith("javascript:"))
	    {
	        index_1 = newLine.indexOf("href=\"", index_1+6);
	    }
            else
	    { 
	        newLine = newLine.substring(0, index_1+6) + basePath
	                  + newLine.substring(index_1+6);
                index_1 = newLine.indexOf("href=\"",
                			   index_1+6+basePath.length());
	    }
        }

        index_2 = newLine.indexOf("src=\"");     // image reference
        while (index_2 > -1)
	{
            newLine = newLine.substring(0, index_2+5) + basePath
                      + newLine.substring(index_2+5);
            index_2 = newLine.indexOf("src=\"", index_2+5+basePath.length());
        }
	
        index_1 = newLine.indexOf("background=\"");     // background image reference
        while (index_1 > -1)
	{
            newLine = newLine.substring(0, index_1+12) + basePath
            	      + newLine.substring(index_1+12);
	    index_1 = newLine.indexOf("background=\"", index_1+12+basePath.length());
        }

	return newLine;
    }
}
