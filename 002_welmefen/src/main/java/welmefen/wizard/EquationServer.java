/*
 * Runs a command-line converter that turns an equation given with -eq, or a source document, into
 * applet tags, MathML or images, after a license check. main builds the shared
 * CommandLineProcessor from the arguments and checks the license through the static Key. Only when
 * the status is 2 does it call start. start may replace that processor with options read from a
 * file, then gathers every option and derives the output mode and image paths. It fills a
 * ScannerOptions object and hands it to a Scanner. Every path ends the JVM with System.exit(0).
 */
package welmefen.wizard;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import welmefen.app.Handler;
import welmefen.license.Key;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;
import welmefen.util.VersionInfo;

/**
* Command line applet generation utility
*/

public class EquationServer extends Frame {

	/**
	*	Processes the command line arguments before starting the applet wizard	
	*/
	static CommandLineProcessor parameter = null;
	
	/**
	 * Status returned by the Key for the default or the -keyfile license; main allows the
	 * conversion only for the value 2.
	 */
	private static int licenseStatus;
	/**
	 * Shared license checker; main queries it once before start runs.
	 */
	private static Key key = new Key();
	/**
	 * Key string taken from the Key in main after the license check; start passes it to the
	 * ScannerOptions.
	 */
	private static String keystring = null;

    /**
    * This is the main method which gets the parameters from the command line
    *
    * @param	args		An array of the command line parameters
    */

	public static void main(String args[]) {
   		// The instance is created before the license check, so an invalid license still builds a
   		// Frame before the process exits.
   		EquationServer server = new EquationServer(); 
		    
		// Set the version information for the applet wizard.
    	    VersionInfo.setWebEQVersionInfo(0);
    	    
    	 // Process command line parameters
		URL codeBase = null;
		try {
            // new File("") resolves to the current working directory, so relative paths in the
            // arguments are resolved against the directory the tool was started from.
            codeBase = new URL("file:" + new File("").getAbsolutePath());
        } catch (MalformedURLException e) {
            // A null code base is passed on to the processor as is.
            codeBase = null;
        }
    	parameter = new CommandLineProcessor(codeBase, args);

		// Check if we have a valid license.
		String keyfile = null;

		// Get the keyfile parameter, if any
		try{
			// Any failure to read -keyfile is absorbed, and the default license lookup is used
			// instead.
			keyfile = parameter.getString("keyfile", null); 
		}catch(Exception e){ /* ignore this */ }

		if(keyfile == null)
			licenseStatus = key.getLicenseStatus();
		else
			licenseStatus = key.getLicenseStatus(keyfile);
		keystring = key.getKeyString();

    	// Every status other than 2 prints the message and exits with status 0, the same as a
    	// successful run.
    	switch (licenseStatus){
    		case 2: // valid license
    			server.start(args);
    			break;
    		default:
    			System.out.println(VersionInfo.getProduct()+" License is invalid or has expired");
    			System.exit(0);
    	}
    	System.exit(0);
    } //end of main method
    
    /**
    * Reads the options and converts the equation given with -eq or the
    * source document into the requested output
    *
    * @param	args	The command line parameters
    */
	public void start(String[] args) {
        // The Handler receives this frame and the raw arguments before any option is parsed; the
        // Scanner at the end is built from it.
        Handler handler = new Handler();
        handler.setParameters(this, args);
    	// Process the command-line options
    	URL              docURL         = null;
    	String           eq             = null;
        Reader           input          = null;
        OutputHandler    output         = null;
        String           out            = null;
        String           error          = null;
        String           outtype        = null;
        String           imgtype        = null;
        String           imgbase        = null; 
        String           imgdir         = null;
        String           parser         = null;
        String           delims         = null;
        String           macroFile      = null;
        String           macro          = "";
        URL              cm             = null;
        String           cabbase        = null;
        String           FG             = null;
        String           BG             = null;
        boolean          expand         = true;
        double           lead           = 0;
        boolean          mathmlcomments = false;
        boolean          allowCut       = false;
        boolean          linebreak      = false;
        boolean          ddDoubleStruck = false;
        int              breakwidth     = 0;
        String           align		    = null;
        String           valign         = null;
        boolean          controls       = true;
        boolean          htmlerrors     = false;
        String           colorspace     = null;
        String           quality        = null;
		String           namespaceType  = null;
		String           prefix         = null;
		boolean          iehead         = false;
		String           installdir     = null;
		boolean          install        = false;
		String           keyfile        = null;
		double           xscale         = 1;
		double           yscale         = 1;
		int              resolution     = 0;
		int              padding        = 1;
		String 			 fontfamily     = null;
		int 			 unicode    	= 0;
		
        int    size               = 0;
        String codebase           = null;
        String code               = null;
        String archive            = null;
        String defaultImgDir      = null;
        String defaultImgBase     = null;
        String savedOptions       = null;
        String readOptions        = null;
    
		try{
        	// The source document is looked up under the empty option name and parsed as a URL.
        	docURL = parameter.getURL("", (URL) null);
        	eq     = parameter.getString("eq", null);
        	//read in optionfile containing the options in the file
			readOptions = parameter.getString("readoptions", null);
		}catch(ParameterException e) {
            System.out.println(e);
            printUsage();
            System.exit(0);
        }

        // An options file replaces the command-line options entirely. Every option read after this
        // block comes only from the file; the source document, -eq and -readoptions have already
        // been taken from the command line.
        if (readOptions!=null) {
        //just read the (parmName)=(values) lines from the file
			String[] extraParms = new String[100];
			// Counts entries in extraParms, two per accepted line; the array starts with room for
			// 50 option lines and grows when full.
			int extraParmsCount=0;
			// Each accepted line name=value becomes the pair "-name", "value", the same shape the
			// command line has.
			try{
				BufferedReader optionsFile = new BufferedReader(
						new FileReader(readOptions) );
				String line = optionsFile.readLine();
				while (line!=null) {
					int equalsIndex=line.indexOf("=");
					if (equalsIndex<0) {
						//this is not a parm line
						line=optionsFile.readLine();
						continue;
					}
					// A line whose '=' is the last character has no value and is skipped. For
					// example "imgname=" is ignored, so a saved empty image name reads back as the
					// default.
					if (equalsIndex>=line.length()-1) {
						//this is not a parm line
						//parm line has to have equals operator and a value
						line=optionsFile.readLine();
						continue;
					}

					// Only the first '=' splits the line, so "fg=#ff=00" gives the name "fg" and
					// the value "#ff=00".
					String parmName=line.substring(0,equalsIndex);
					String parmValue=line.substring(equalsIndex+1);
					if (extraParmsCount+2 > extraParms.length) extraParms = Arrays.copyOf(extraParms, extraParms.length*2);
					extraParms[extraParmsCount]="-"+parmName; extraParmsCount++;
					extraParms[extraParmsCount]=parmValue; extraParmsCount++;
					line=optionsFile.readLine();
				}
	        	URL readoptionsCodeBase = null;
				try {
	            	readoptionsCodeBase = new URL("file:" + new File("").getAbsolutePath());
	        	} catch (MalformedURLException e) {
	            	readoptionsCodeBase = null;
	        	}
	        	// The pairs are copied into an array of the exact count, so the processor never
	        	// sees the unused null slots.
	        	String [] parms = new String[extraParmsCount];
	            for (int i=0; i<extraParmsCount; i++) parms[i]=extraParms[i];
			    // The new processor is built only after the whole file has been read. A read error
			    // leaves the command-line processor in place.
			    parameter = new CommandLineProcessor(readoptionsCodeBase, parms);
			}catch(IOException e) {
				System.out.println("Problems reading options from file: "+
						        	readOptions);
				System.out.println("Going on anyway...");
			}
        }
        
        // Each option takes the default shown when it is absent. Options whose value is
        // lower-cased here are matched case-insensitively further on.
        try{
        	out             = parameter.getString("o", null);
        //accepted if true, rejected if false
            allowCut        = parameter.getBoolean("allowcut", false);
            archive         = parameter.getString("archive", null);
            BG              = parameter.getString("bg", null);
            FG              = parameter.getString("fg", null);
            cabbase         = parameter.getString("cabbase", null);
            code            = parameter.getString("code", "welmefen.ViewerControl");
            codebase        = parameter.getString("codebase", null);
            colorspace      = parameter.getString("colorspace", "colors" ).toLowerCase();
            controls        = parameter.getBoolean("controls", true);
            delims          = parameter.getString("delims", "auto").toLowerCase();
       		error           = parameter.getString("errors", null);
			expand          = parameter.getBoolean("expand", true);
			htmlerrors      = parameter.getBoolean("htmlerrors", false);
			imgbase         = parameter.getString("imgname", "");
			imgtype         = parameter.getString("imgtype", "none").toLowerCase();
			lead            = parameter.getDouble("leading", 0);
			linebreak       = parameter.getBoolean("linebreak", false);
			ddDoubleStruck  = parameter.getBoolean("ddDoubleStruck", false);
			align			= parameter.getString("align", "left");
			valign          = parameter.getString("valign", "baseline");
			cm              = parameter.getURL("lmacro", (URL) null);
			macroFile       = parameter.getString("macro", null);
			mathmlcomments  = parameter.getBoolean("mathmlcomments", false);
			outtype         = parameter.getString("outtype", "applets").toLowerCase();
			parser          = parameter.getString("parser", "auto").toLowerCase();
			size            = parameter.getInteger("size", 18);
			fontfamily      = parameter.getString("fontfamily", null);
			quality         = parameter.getString("quality", "excellent").toLowerCase();
			savedOptions    = parameter.getString("saveoptions", null);
			imgdir          = parameter.getString("imgdir", null);
			xscale			= parameter.getDouble("xscale",1);
			yscale			= parameter.getDouble("yscale",1);
			resolution      = parameter.getInteger("resolution", 0);
			namespaceType   = parameter.getString("namespace", "none").toLowerCase();
			prefix          = parameter.getString("prefix", null);
			installdir      = parameter.getString("installer", null);
			keyfile         = parameter.getString("keyfile", null);
			breakwidth      = parameter.getInteger("breakwidth", 0);
			unicode			= parameter.getInteger("unicode", 0);
		}catch(ParameterException e){
			System.out.println(e);
			printUsage();
			System.exit(0);
		}
		
		// namespaceType is lower-cased, so the match ignores case; any other name, including the
		// default "none", gives NO_NAMESPACE.
		int headerDeclaration;
		if (namespaceType.equals("mathplayer"))
			headerDeclaration = ScannerOptions.MATHPLAYER_NAMESPACE;
		else if (namespaceType.equals("stylesheet"))
			headerDeclaration = ScannerOptions.MATH_STYLESHEET_NAMESPACE;
		else if (namespaceType.equals("viewercontrol"))
			headerDeclaration = ScannerOptions.VIEWER_CONTROL_NAMESPACE;
		else if (namespaceType.equals("mozilla"))
			headerDeclaration = ScannerOptions.MOZILLA_NAMESPACE;
		else if (namespaceType.equals("techexplorer"))
			headerDeclaration = ScannerOptions.TECHEXPLORER_NAMESPACE;
		else
			headerDeclaration = ScannerOptions.NO_NAMESPACE;
			
		// Create the proper error handler
		ErrorHandler E = null;
		// With -htmlerrors true, errors are collected in a StringBuffer; otherwise the
		// ErrorHandler is given the -errors file name, which may be null.
		if( htmlerrors )
			E = new ErrorHandler(new StringBuffer());
		else
			E = new ErrorHandler(error);


		// Write the options out to a file
		if (savedOptions != null) {
			// Options are written as name=value lines, which the -readoptions reader above
			// accepts. Options that are null are left out, and lower-cased values such as
			// namespace are written lower-cased.
			try {
				PrintStream saveOptions = new PrintStream(
										new FileOutputStream(savedOptions));
				saveOptions.println("size="+size);
				if (fontfamily != null) saveOptions.println("fontfamily="+fontfamily);
				if (BG != null) saveOptions.println("bg="+BG);
				if (FG != null) saveOptions.println("fg="+FG);
				saveOptions.println("parser="+parser);
				saveOptions.println("delims="+delims);
				saveOptions.println("expand="+expand);
				if (codebase != null) saveOptions.println("codebase="+codebase);
				if (code != null) saveOptions.println("code="+code);
				if (archive != null) saveOptions.println("archive="+archive);
				if (cabbase != null) saveOptions.println("cabbase="+cabbase);
				if (macroFile != null) saveOptions.println("macro="+macroFile);
				if (cm != null) saveOptions.println("lmacro="+cm);
				saveOptions.println("xscale="+xscale);
				saveOptions.println("yscale="+yscale);
				saveOptions.println("resolution="+resolution);
				saveOptions.println("leading="+lead);
				if (error != null) saveOptions.println("errors="+error);
				saveOptions.println("mathmlcomments="+mathmlcomments);	
				saveOptions.println("outtype="+outtype);
				saveOptions.println("imgtype="+imgtype);	
				// imgname defaults to the empty string, so this writes "imgname=", a line the
				// reader skips.
				saveOptions.println("imgname="+imgbase);
				saveOptions.println("quality="+quality);
				saveOptions.println("colorspace="+colorspace);
				saveOptions.println("allowcut="+allowCut);
				saveOptions.println("linebreak="+linebreak);
				saveOptions.println("ddDoubleStruck="+ddDoubleStruck);
				saveOptions.println("breakwidth="+breakwidth);
				saveOptions.println("unicode="+unicode);
				saveOptions.println("align="+align);
				saveOptions.println("valign="+valign);
	           	saveOptions.println("controls="+controls);
	           	saveOptions.println("htmlerrors="+htmlerrors);
	           	if( keyfile != null ) saveOptions.println("keyfile="+keyfile);
	           	saveOptions.println("namespace="+namespaceType);
				if ( prefix != null ) saveOptions.println("prefix="+prefix);
				saveOptions.println("iehead="+iehead);
				if ( installdir != null ) saveOptions.println("installer="+installdir);
				saveOptions.close();
			} catch (IOException e) {
				// A failure to save is reported through the error handler and does not stop the
				// conversion.
				E.println("Problems saving the options to file: "+savedOptions);
				E.println("Going on anyway...");
			}
		}
		
        // This check comes after the options are saved, so -saveoptions without a source or
        // equation still writes the file before the usage text is printed.
        if (docURL == null && eq == null) {
        	printUsage();
            System.exit(0);
        }
		
        // When both a source document and -eq are given, the document wins and the equation is
        // ignored.
        if (docURL!=null) {
            InputStream inStream=null;
            try {
                inStream= docURL.openStream();
            }
            catch(IOException e) {
                System.out.println("Can't open the input stream from this URL: "+docURL);
                System.exit(0);
            }
            if (inStream != null) {
            	try { //This line is required in multi-lingual publishing.
            		// Input is decoded as UTF-8; the platform default charset is used only if
            		// UTF-8 is reported unsupported.
            		input = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
	        	} catch (UnsupportedEncodingException e) {  
	            	input = new BufferedReader(new InputStreamReader(inStream));
	        	}
            }
        }
        else {
            input = new StringReader(eq);
        }
        
        // The output handler receives the -o name, which may still be null here; the "Untitled"
        // default below is assigned later and does not reach it.
        output 			= new OutputHandler( out, null );
  
    	// The macro file is read in 1024-character chunks and appended to macro, which starts empty.
    	if( cm != null ){
    		// Any failure opening or reading the macro source prints the URL and exits; a partly
    		// read macro is never used.
    		try{
				InputStream ins = cm.openStream();
				Reader macroReader = new InputStreamReader(ins);
				char buffer[] = new char[1024];          
				while(true) {
					try{
						int bytes_read = macroReader.read(buffer);
						if( bytes_read == -1 )
					    	break;
						// read returns a count of characters, and only that many characters from
						// the buffer are appended.
						macro = macro + new String( buffer, 0, bytes_read );
					}catch( IOException e){
						System.out.println(e);
						throw e;
					}
				}
				macroReader.close();
			} catch (Exception e) {
	   			System.out.println("Bad macro file: "+cm);
	   			System.exit(0);
			}
        }       
               
        try{
    		// Trailing line breaks are removed one character at a time, so a macro ending in
    		// "\r\n\r\n" loses all four characters.
    		while( macro.charAt(macro.length()-1) == '\n' || macro.charAt(macro.length()-1)== '\r' )
    			macro = macro.substring(0,macro.length()-1);
        }catch(Exception e){} // An empty macro string throws here, just absorb it
        

		// outtype is lower-cased, so the usage value "MathML_Applets" gives doMathML and doApplets
		// both true. "mathml_only" gives only doMathML, "applets" gives only doApplets, and
		// "images_only" gives neither.
		boolean doMathML = outtype.startsWith("mathml");
		boolean doApplets = outtype.endsWith("applets");
		// Images are made for images_only, or for any imgtype other than none unless the output is
		// mathml_only. For example, -outtype applets -imgtype jpeg makes applet tags and jpeg
		// images.
		boolean doImages = outtype.equals("images_only")
				|| !imgtype.equals("none") && !outtype.equals("mathml_only");
		
		// images_only with no image type falls back to png.
		if( doImages && imgtype.equals("none") ) imgtype = "png";
		
		if(installdir != null){
			install = true;
		}
		
		// The namespace is only written for pure MathML output; otherwise
		// no prefix is used at all
		boolean namespace;
		// A namespace is declared only for MathML output without applets and a namespace other
		// than none. In every other case the prefix is cleared to the empty string, even when
		// -prefix was given.
		if( doMathML && !doApplets ){
			namespace = headerDeclaration != ScannerOptions.NO_NAMESPACE;
		} else {
			namespace = false;
			prefix = "";
		}
      
      	// Image output with no -o still needs a base name for the image files, so "Untitled" is
      	// used.
      	if( out == null && doImages ){
      		out = "Untitled";
      	}
      	
      	if( doImages ){
      		// Split the output file name into its directory and base name
      		int backslash = out.lastIndexOf('\\');
      		int slash = out.lastIndexOf('/');
      		// The later of the two separators wins, so both Windows and Unix style paths are
      		// split. For example "docs/page.html" gives directory "docs/" and base "page.html". A
      		// name with no separator gives -1, an empty directory and the whole name as base.
      		int separator = backslash > slash ? backslash : slash;
      		try{
      			defaultImgBase = out.substring(separator + 1);
      			defaultImgDir = out.substring(0, separator + 1);
      		}catch(StringIndexOutOfBoundsException e){}
      		
      		if( imgdir != null ){
      			// An absolute -imgdir must begin with the output file's directory, and that prefix
      			// is removed. For example, -o "/site/page.html" with -imgdir "/site/img" leaves
      			// imgdir as "img". Any other absolute path, or an output name with no directory,
      			// ends the run.
      			if( imgdir.startsWith("/") ){
      				if( defaultImgDir.length() > 0 && imgdir.startsWith(defaultImgDir) ){
      					imgdir = imgdir.substring(defaultImgDir.length());
      				} else {
      					System.out.println("The -imgdir directory must be a subdirectory of the directory containing the output file.");
      					System.exit(0);
      				}
      			}
      			// The image directory is resolved relative to the output file's directory and is
      			// created if it is missing. mkdir creates only the last level, so missing parent
      			// directories make the run exit.
      			File dir = new File(defaultImgDir + imgdir);
      			if( dir.exists() ){
      				if( dir.isDirectory() ){
      					defaultImgDir = defaultImgDir + imgdir;
      				} else {
      					System.out.println("The -imgdir argument must be a directory");
      					System.exit(0);
      				}
      			} else if( dir.mkdir() ){
      				defaultImgDir = defaultImgDir + imgdir;
      			} else {
      				System.out.println("Could not create the image directory " + imgdir
      						+ ".\nYou may need to create one or more of the parent directories.");
      				System.exit(0);
      			}
      			// The directory values end in '/', so the image names built from them join
      			// correctly. For example, "docs/" plus "img" becomes "docs/img/", and imgdir
      			// becomes "img/".
      			if( !defaultImgDir.endsWith("/") ){
      				defaultImgDir = defaultImgDir + '/';
      				imgdir = imgdir + '/';
      			}
      		}
      		
      		// Strip the extension from the base name
      		int dot = defaultImgBase.lastIndexOf('.');
      		// Only the last extension is removed, so "page.v2.html" becomes "page.v2", the default
      		// base name for the images.
      		if( dot != -1 ){
      			try{
      				defaultImgBase = defaultImgBase.substring(0, dot);
      			}catch(StringIndexOutOfBoundsException e){}
      		}
      	} else {
      		// Without image output, both defaults are null and no image paths are derived.
      		defaultImgBase = null;
      		defaultImgDir = null;
      	}
		
		// Every value gathered above, including the license key string, travels to the Scanner
		// only through this object.
		ScannerOptions options 	= new ScannerOptions();
		
		// Set Options parameters
		options.setIn( input );
		options.setOut( output );
		options.setErr( E );
		options.setDoMathML( doMathML );
		options.setWriteAppletTags( doApplets );
		options.setMacroDefs( macro );
		options.setKeyString( keystring );
		options.setPointSize( size );
		options.setForeground( FG );
		options.setBackground( BG );
		options.setBreakWidth( breakwidth );
		options.setAlign( align );
		options.setValign( valign );
		options.setCodebase( codebase );
		options.setCode( code );
		options.setArchive( archive );
		options.setCabbase( cabbase );
		options.setParser( parser );
		options.setMacroFile( macroFile );
		options.setExpandEqn( expand );
		options.setHeaderDeclaration( headerDeclaration );
		options.setNamespace( namespace );
		options.setPrefix( prefix );
		options.setIEHead( iehead );
		options.setInstall( install );
		options.setInstallDir( installdir );
     	    options.setDoImages( doImages );
		options.setImgType( imgtype );
		options.setUserImgBase( imgbase );
		options.setDefaultImgDir( defaultImgDir );
		options.setDefaultImgBase( defaultImgBase );
		options.setColorspace( colorspace );
		options.setQuality( quality );
		options.setAllowCut( allowCut );
		options.setLinebreak( linebreak );
		options.setDifferentialDDoubleStruck( ddDoubleStruck );
		options.setControls( controls );
		options.setHtmlErrors( htmlerrors );
		options.setUserImgDir( imgdir );
		options.setLeading( lead );
		options.setXScale( xscale );
		options.setYScale( yscale );
		options.setResolution( resolution );
		// Padding is not read from any option and is always set to 1.
		options.setPadding( padding );
		options.setUnicode( unicode );
		options.setFontFamily( fontfamily );
					
		// The Scanner reads the input, writes through the output and error handlers, and returns
		// before the handlers are closed.
		new Scanner( handler ).process( options );
		
		// The error handler is closed before the output, and the process then exits with status 0.
		E.close();
		output.close();
		System.exit(0);
	}
	
	/**
    * This routine writes out messages about how to request help using the command line arguments.
    */
    public void printUsage() {
        // Prints the version and one line per option, with the accepted values. Values that start
        // lower-cases, such as the outtype names, are accepted in any case.
        System.out.println("EquationServer v" + VersionInfo.getVersion());
        System.out.println("Usage:  java EquationServer [options] -eq 'equation' | sourcefile \n");

        System.out.println("Options include: ");
        System.out.println("       -align left | center | right");
        System.out.println("       -allowcut true | false");
        System.out.println("       -archive name");
        System.out.println("       -bg #rrggbb");
        System.out.println("       -breakwidth number");
        System.out.println("       -cabbase name");
        System.out.println("       -code classname");
        System.out.println("       -codebase URL");
        System.out.println("       -colorspace colors | grayscale");
        System.out.println("       -controls true | false");
        System.out.println("       -ddDoubleStruck true | false");
        System.out.println("       -delims webtex | mathml | auto");
        System.out.println("       -errors filename");
        System.out.println("       -expand true | false");
        System.out.println("       -fg #rrggbb");
        System.out.println("       -htmlerrors true | false");
        System.out.println("       -imgdir dir");
        System.out.println("       -imgname name");
        System.out.println("       -imgtype none | jpeg | png");
        System.out.println("       -keyfile filename");
        System.out.println("       -leading number");
        System.out.println("       -linebreak true | false");
        System.out.println("       -lmacro filename");
        System.out.println("       -macro filename");
        System.out.println("       -mathmlcomments true | false");
        System.out.println("       -namespace none | mozilla | mathplayer | techexplorer | stylesheet");
        System.out.println("       -o outputfile");
        // The mixed-case names shown here work because start lower-cases outtype before comparing
        // it.
        System.out.println("       -outtype Applets | MathML_Applets | MathML_Only | Images_Only");
        System.out.println("       -parser webtex | mathml | auto");
        System.out.println("       -prefix string");
        System.out.println("       -quality excellent | verygood | good | notsogood");
        System.out.println("       -readoptions filename");
        System.out.println("       -saveoptions filename");
        System.out.println("       -size pointsize");
        System.out.println("       -fontfamily fontname");
        // The -unicode number is passed on unchanged; this line alone documents what 0, 1 and 2
        // select.
        System.out.println("       -unicode 0=MathML name | 1=numerical reference | 2=unicode character");
        System.out.println("       -valign top | center | middle | baseline | bottom");
        System.out.println("       -xscale number");
        System.out.println("       -yscale number");
        // A resolution of 0 is the default; per this text it means the screen resolution.
        System.out.println("       -resolution dpi (0=screen resolution)");
    }
}
