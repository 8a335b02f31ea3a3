package welmefen.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Hashtable;

/**
*
* This class maintains an updatable mapping of String keys to Strings referring
* to the local or internet address of help content for particular concepts or
* topics.  All relative URL locations are resolved to HTTP or FILE addresses.
* <p>
* There is also support for setting the following help-related properties:
* <ul>
* <li>helpURL      - URL version of filepath, resolved from filepath or topicMap</li>
* <li>filepath     - The path to the help file</li>
* <li>filename     - The name of the help file</li>
* <li>path         - The offset from the installation directory to the help 
*                     files</li>
* <li>helpExe      - The path to the help executable</li>
* <li>promptString - A prompt for the installation directory</li>
* <li>helpType     - The type of help file used by the application (JAVA_HELP,
*                     HTML_HELP or SINGLE_URL)</li>
* </ul>                    
*
**/

public class HelpInfo {
    /**
     * Empty until set; after setHelpURL it always ends with "/".
     */
    private static  String helpURL = "";            // the actual URL to the htm(l) files
    private static  String helpExe = null;          // the name of the executable for the help system
    private static String pathFromInstallDir = "";  // the partial path relative to the directory the 
                                                    // application was installed in to get to the top of the help directory
    private static String promptForInstallDir = 
                "installation";                     // explanatory message of the best place to check to 
                                                    // find the install directory
    private static String helpFilePath = "";
    private static String helpFileName = "";
    /**
     * Replaced whole by setTopicMap. Until then every topic lookup yields "".
     */
    private static Hashtable topicMap = null;
    
    public final static int JAVA_HELP = 0;
    public final static int HTML_HELP = 1;
    public final static int SINGLE_URL = 2;             // Open a single URL without support for topics
    /**
     * The starting value JAVA_HELP also counts as "not yet chosen" for setHelpType(int).
     */
    private static int HELP_TYPE = JAVA_HELP;
    
    public final static String DEFAULT_JAVAHELP = "help/SDK_JavaHelp.hs";
    public final static String DEFAULT_INPUT_HTMLHELP
            = "../../docs/help/html/input/Input_Help.htm";
    public final static String DEFAULT_AUTHOR_HTMLHELP
            = "../../docs/help/html/author/Author_Help.htm";
    public final static String DEFAULT_EXPERT_HTMLHELP
            = "../../docs/help/html/expert/Expert_Help.htm";
    /**
     * Read by getJarHTMLHelp; setHelpType replaces it for HTML help according to EDITOR_TYPE.
     */
    public static String defaultHTMLPath = DEFAULT_AUTHOR_HTMLHELP;
    
    public final static int INPUT = 0;
    public final static int AUTHOR = 1;
    public final static int EXPERT = 2;
    
    /**
     * -1 means no editor chosen, in which case setHelpType(int, String) only records the type.
     */
    private static int EDITOR_TYPE = -1;
    /*
    * Constants for running command lines for Windows
    * using the Runtime class.
    */
    private static final String REGQUERY_UTIL = "reg query ";
    private static final String REGSTR_TOKEN = "REG_SZ";
    private static final String DEFAULT_BROWSER =
     "reg query " +
     "\"HKCR\\HTTP\\shell\\open\\command\"";
    
    private static JavaHelp helpObject = null;

    // cached class object used to reach the class loader for bundled help
    static Class helpInfoClass;

    
    /**
    * Set the String base URL address referring to the help files.
    * This method assumes that the URL is a relative URL like <code>
    * "/help/books/"</code> and thus will try to resolve it to actually point
    * at HTML files on the hard drive.  It will convert directory separator
    * characters and include the <code>file:///</code> prefix.
    * @param s the String representing the relative URL
    * @see #setHelpURL( String, boolean )
    **/
    public static void setHelpURL(String s) {
        setHelpURL(s, false);
    }
    
    /**
    * Set the String base URL address referring to the help files.
    * If <code>absolute</code> is <code>true</code>, the specified String
    * is used as is.  Otherwise it is resolved to a usable URL.
    * @param s the String representing the URL
    * @param absolute whether the String <code>s</code> has been post-processed.
    **/
    public static void setHelpURL(String s, boolean absolute) {
        // A non-absolute string beginning with "http" in any case is kept as is; anything else
        // goes through convertToURL.
        if (absolute)
            helpURL = s;
        else {
            // only do file://../ fixups if there wasn't an http address

            if ( s.toLowerCase().startsWith("http") )
                helpURL = s;
            else
                helpURL = convertToURL(s);
        }
        // Every value stored here ends in "/", so file names and topic paths can be appended
        // directly.
        if (!helpURL.endsWith("/")) {
            helpURL += "/";
        }
    }
    
    /**
    * Return the URL address base for help files as a String.
    * @return the URL String or an empty String if none has been set yet
    **/
    public static String getHelpURL() {
        return helpURL;
    }
    
    /**
    * Return the path to the help file as a String.
    * @return the path to the help file or an empty String if none has been set yet.
    **/
    public static String getHelpFilePath() {
        return helpFilePath;
    }
    
    /**
    * Sets the filepath to the help file and, if necessary, sets the helpURL.
    * @param s the filepath to the help file
    **/
    public static void setHelpFilePath(String s) {
        // A path starting with "www" or "http" sets only helpURL and leaves helpFilePath and
        // helpFileName unchanged. A null path changes nothing.
        if ( s != null ) {
            if ( s.startsWith("www") )
                setHelpURL("http://" + s, true);
            else if ( s.startsWith("http") )
                setHelpURL(s, true);
            else {
                int index = s.lastIndexOf('/');
                if ( index == -1 )
                    index = s.lastIndexOf('\\');
                if ( index != -1 ) {
                    setHelpFileName(s.substring(index+1, s.length()));
                    setHelpURL(s.substring(0,index));
                }
                helpFilePath = s;
            }
        }
    }
    
    /**
    * Return the name of the help file as a String.
    * @return the name of the help file or an empty String if none has been set yet.
    **/
    public static String getHelpFileName() {
        return helpFileName;
    }
    
    /**
    * Sets the name of the help file
    * @param s the name of the help file
    **/
    public static void setHelpFileName(String s) {
        helpFileName = s;
    }
    
    /**
    * Set the path to the executable that displays HTML help.
    * @param s the pathname to the executable
    **/
    public static void setHelpExecutable(String s) {
        helpExe = s;
    }
    
    /**
    * Get the path to the executable that displays HTML help.
    * @returns the path as a String
    **/
    public static String getHelpExecutable() {
        return helpExe;
    }
    
    /**
    * Set the pathname from the installation directory to the top of the 
    * help files.
    * @param s the path as a String
    **/
    public static void setInstallDirOffset(String s) {
        pathFromInstallDir = s;
    }
    
    /**
    * Get the pathname from the installation directory to the top of the 
    * help files.
    * @return the path as a String, empty if undefined.
    **/
    public static String getInstallDirOffset() {
        return pathFromInstallDir;
    }
    
    /**
    * Set the message that explains how to find the installation directory.
    * @param s the message
    **/
    public static void setInstallDirPrompt(String s) {
        promptForInstallDir = s;
    }
    
    /**
    * Get the message that explains how to find the installation directory.
    * @return the message String
    **/
    public static String getInstallDirPrompt() {
        return promptForInstallDir;
    }
    
    /**
    * Use the installation directory to resolve the location to the help files.
    * @param installDir the directory the application was installed to
    **/
    public static void setHelpURLFromInstallDir(String installDir) {
        // Uses whatever pathFromInstallDir holds at call time. Nothing changes when the joined
        // path does not exist on disk.
        if ( !installDir.endsWith(ApplicationInfo.FILE_SEPARATOR) )
            installDir += ApplicationInfo.FILE_SEPARATOR;
        String fullpath = installDir + pathFromInstallDir;
        File f = new File(fullpath);
        if ( f != null && f.exists() ) {
            String slashURL = fullpath.replace(ApplicationInfo.FILE_SEPARATOR.charAt(0), '/');
            if ( !slashURL.startsWith("/") )
                slashURL = "/" + slashURL;
            setHelpURL("file://" + slashURL);
        }
    }
    
    /**
    * Return a relative URL of the topic of interest.  The String <code>topic</code>
    * is looked up in the topicMap and the resulting relative URL is returned.
    * @param topic the String representing the topic
    * @return a relative URL corresponding to the provided topic or an empty
    *         String if no URL could be resolved.
    **/
    public static String getRelativeTopicURL(String topic) {
        // With no map, or a topic not in it, the result is "". Mapped values have the first
        // FILE_SEPARATOR character changed to '/'.
        String result = "";
        if ( topicMap != null )
            result = (String)topicMap.get(topic);
        if ( result == null )
            return "";
        
        return result.replace(ApplicationInfo.FILE_SEPARATOR.charAt(0), '/');
    }
    
    /**
    * Return an absolute URL of the topic of interest.  The String <code>topic</code>
    * is looked up in the topicMap and the resulting absolute URL is returned.
    * This URL is first constructed using <code>setHelpURL()</code> and then 
    * looking up the relative URL in the topicMap.
    * @return an absolutel URL corresponding to the provided topic or an
    *         empty String if no URL could be resolved.
    **/
    public static String getAbsoluteTopicURL(String topic) {
        // An unknown topic yields helpURL alone, not an empty string.
        return helpURL + getRelativeTopicURL(topic);
    }
    
    /**
    * Return an absolute URL of the help file.  It is assumed that
    * helpURL points to the help directory so this method just returns helpURL
    * plus the help file name;  otherwise, the method getAbsoluteTopicURL(String s) 
    * should be used.
    * @return an absolute URL of the help file.
    **/
    public static String getAbsoluteTopicURL() {
        // With no file name set, this is just helpURL.
        return helpURL + helpFileName;
    }
    
    /**
    * Sets the lookup table for the relative URLs of the help files.
    * @see #getRelativeTopicURL( String )
    **/
    public static void setTopicMap(Hashtable topicMap) {
        HelpInfo.topicMap = topicMap;
    }
    
    /**
    * Converts a file URL into a quoted Windows path.  Strips off
    * <code>file:</code> prefixes, decodes spaces and changes separator
    * characters.
    **/
    public static String convertURL(String url) {
        String sNewURL = "";
        int nSpaceIndex;
        
        //Strip the file URL prefix
        if (url.toLowerCase().indexOf("file:///") > -1)
            sNewURL = url.substring(8);
        else if (url.toLowerCase().indexOf("file:") > -1)
            sNewURL = url.substring(5);
        
        //Check for spaces in the URL.
        nSpaceIndex = sNewURL.indexOf("%20");
        
        while (nSpaceIndex > -1) {
            sNewURL = sNewURL.substring(0, nSpaceIndex) + " " +
                    sNewURL.substring(nSpaceIndex + 3);
            nSpaceIndex = sNewURL.indexOf("%20", nSpaceIndex + 1);
        }//end while statement.
        
        //Switch '/' to '\\' for Windows
        sNewURL = sNewURL.replace('/', '\\');
        
        //The double quotes are necessary to accept different windows
        //directories when opening the file.
        sNewURL = "\"" + sNewURL + "\"";
        
        return sNewURL;
    }
    
    
    
    public static String convertToURL(String url) {
        String sNewURL = "";
        int nSpaceIndex;
        
        //Make sure the URL is a valid URL
        if (!url.toLowerCase().startsWith("http:")) {
            if (!url.toLowerCase().startsWith("file:"))
                if (url.startsWith("/"))
                    sNewURL = "file:///" + url.substring(1);
                else sNewURL = "file:///" + url;
            else if (!url.toLowerCase().startsWith("file:///"))
                if (url.toLowerCase().startsWith("file:/"))
                    sNewURL = "file:///" + url.substring(6);
                else sNewURL = "file:///" + url.substring(5);
            else
                sNewURL = url;
        } else {
            sNewURL = url;
        }
        
        //Check for spaces in the URL.
        nSpaceIndex = sNewURL.indexOf(" ");
        
        while (nSpaceIndex > -1) {
            sNewURL = sNewURL.substring(0, nSpaceIndex) + "%20" +
                    sNewURL.substring(nSpaceIndex + 1);
            nSpaceIndex = sNewURL.indexOf(" ", nSpaceIndex + 1);
        }//end while statement.
        
        //Switch '\\' to '/' for Windows
        sNewURL = sNewURL.replace(ApplicationInfo.FILE_SEPARATOR.charAt(0), '/');
        
        return sNewURL;
    }

    public static JavaHelp getJavaHelpObject() {
        return helpObject;
    }
    
    public static void setJavaHelpObject(JavaHelp help) {
        helpObject = help;
    }
    
    public static int getEditor_Type() {
        return EDITOR_TYPE;
    }
    
    public static void setEditor_Type(int editorType) {
        EDITOR_TYPE = editorType;
    }
    
    public static int getHelpType() {
        return HELP_TYPE;
    }
    
    /**
     * Delegates only while HELP_TYPE still equals JAVA_HELP, its starting value. Once HTML_HELP or
     * SINGLE_URL is in place, later calls to this overload change nothing.
     */
    public static void setHelpType(int type) {
        // check to see if the helpType has already been set...if so, just return
        if (HELP_TYPE == JAVA_HELP)
            setHelpType(type, null);
    }
    
    /**
     * Stores the type, but does nothing else until setEditor_Type has set EDITOR_TYPE to something
     * other than -1. The order below matters: defaultHTMLPath is chosen before getJarHTMLHelp
     * reads it, and the topic table is built after setHelpFilePath so that it picks up the new
     * file name.
     */
    public static void setHelpType(int type, String path) {
        HELP_TYPE = type;
        if (EDITOR_TYPE != -1) {
            if (HELP_TYPE == HTML_HELP) {
                switch(EDITOR_TYPE) {
                    case INPUT:
                        defaultHTMLPath = DEFAULT_INPUT_HTMLHELP;
                        break;
                    case AUTHOR:
                        defaultHTMLPath = DEFAULT_AUTHOR_HTMLHELP;
                        break;
                    case EXPERT:
                        defaultHTMLPath = DEFAULT_EXPERT_HTMLHELP;
                        break;
                }
            }
            if (path != null) {
                setHelpFilePath(path);
            } else {
                // With no path given, the help file is looked up as a class-path resource. If none
                // is found, setHelpFilePath(null) leaves the earlier URL, path and file name in
                // place.
                URL file = getJarHTMLHelp();
                if (file != null)
                    setHelpFilePath(file.getPath());
                else setHelpFilePath(null);
            }
            if (HELP_TYPE == HTML_HELP) {
                switch(EDITOR_TYPE) {
                    case INPUT:
                        setInputHelpTable();
                        break;
                    case AUTHOR:
                        setAuthorHelpTable();
                        break;
                    case EXPERT:
                        setExpertHelpTable();
                        break;
                }
            }
        }
    }
    
    /**
     * Runs a registry query and returns the text after the REG_SZ marker up to and including the
     * first "exe", or failing that "EXE". Returns null when the marker or extension is missing or
     * when anything throws, including where the reg command is absent.
     */
    public static String getWinDefaultBrowser() {
        Process p = null;
        Reader reader = null;
        Runtime r = Runtime.getRuntime();
        String result;
        int nREGIndex;
        int nEXEIndex;
        try {
            p = r.exec(DEFAULT_BROWSER);
            reader = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            char[] buffer = new char[1000];
            reader.read(buffer);
            String buffString = new String(buffer);
            nREGIndex = buffString.indexOf(REGSTR_TOKEN);
            if (nREGIndex == -1) return null;
            buffString = buffString.substring(
                    nREGIndex + REGSTR_TOKEN.length(),
                    buffString.length());
            nEXEIndex = buffString.indexOf("exe");
            if (nEXEIndex == -1) {
                nEXEIndex = buffString.indexOf("EXE");
            }
            if (nEXEIndex == -1) return null;
            // Drops exactly one character after the marker, then removes an opening quote only if
            // it is now first.
            result = buffString.substring(1, nEXEIndex + 3);
            if (result.indexOf("\"") == 0) {
                result = result.substring(1, result.length());
            }
        } catch (Exception e) {
            result = null;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
            if (p != null) p.destroy();
        }
        return result;
    }
    
    /**
     * Resolves defaultHTMLPath through this class's loader, caching the Class on first use.
     * Returns null when no such resource exists.
     */
    public static URL getJarHTMLHelp() {
        String filePath = defaultHTMLPath;
        ClassLoader loader = ((helpInfoClass == null
                ? (helpInfoClass = loadClass("welmefen.util.HelpInfo"))
                : helpInfoClass).getClassLoader());
        return loader.getResource(filePath);
    }
    
    /**
     * Maps only EditorMain, to the file itself; every other topic resolves to "".
     */
    private static void setInputHelpTable() {
        String fileName = getHelpFileName();
        Hashtable topicLookup = new Hashtable(5);
        topicLookup.put("EditorMain", fileName);
        setTopicMap(topicLookup);
    }
    
    /**
     * Each entry is the current help file name plus a page anchor, so the file name must be set
     * first; without one, the entries are bare anchors. Several topics share an anchor, such as
     * MatrixProp and InsertMatrix.
     */
    private static void setAuthorHelpTable() {
        String fileName = getHelpFileName();
        Hashtable topicLookup = new Hashtable(20);
        topicLookup.put("EditorMain", fileName);
        topicLookup.put("GeneralPreference",
                fileName + "#o8285");
        topicLookup.put("CommonProp",
                fileName + "#o8298");
        topicLookup.put("ActionProp",
                fileName + "#o8297");
        topicLookup.put("FontProp",
                fileName + "#o8317");
        topicLookup.put("OpProp",
                fileName + "#o8292");
        topicLookup.put("LayoutProp",
                fileName + "#o8294");
        topicLookup.put("MatrixProp",
                fileName + "#o8295");
        topicLookup.put("InsertSymbol",
                fileName + "#o8286");
        topicLookup.put("InsertAction",
                fileName + "#o8288");
        topicLookup.put("InsertMatrix",
                fileName + "#o8295");
        topicLookup.put("InsertMMultiscripts",
                fileName + "#o8315");
        topicLookup.put("InsertMSpace",
                fileName + "#o8296");
        topicLookup.put("MSpaceProp",
                fileName + "#o8296");
        topicLookup.put("CommonAtt",
                fileName + "#o8298");
        setTopicMap(topicLookup);
    }
    
    /**
     * Uses the same scheme as the author table, adding Welcome, CustomizeToolbar and
     * ManageFontStyles.
     */
    private static void setExpertHelpTable() {
        String fileName = getHelpFileName();
        Hashtable topicLookup = new Hashtable(20);
        topicLookup.put("Welcome", fileName);
        topicLookup.put("EditorMain", fileName);
        topicLookup.put("CommonProp",
                fileName + "#o8298");
        topicLookup.put("ActionProp",
                fileName + "#o8297");
        topicLookup.put("FontProp",
                fileName + "#o8317");
        topicLookup.put("OpProp",
                fileName + "#o8292");
        topicLookup.put("LayoutProp",
                fileName + "#o8294");
        topicLookup.put("MatrixProp",
                fileName + "#o8295");
        topicLookup.put("MSpaceProp",
                fileName + "#o8296");
        topicLookup.put("GeneralPreference",
                fileName + "#o8285");
        topicLookup.put("InsertSymbol",
                fileName + "#o8286");
        topicLookup.put("InsertMatrix",
                fileName + "#o8295");
        topicLookup.put("InsertMMultiscripts",
                fileName + "#o8315");
        topicLookup.put("InsertMSpace",
                fileName + "#o8296");
        topicLookup.put("CustomizeToolbar",
                fileName + "#o8318");
        topicLookup.put("ManageFontStyles",
                fileName + "#o8320");
        setTopicMap(topicLookup);
    }
    
    // resolves a class by name, reporting a missing class as a linkage error
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
