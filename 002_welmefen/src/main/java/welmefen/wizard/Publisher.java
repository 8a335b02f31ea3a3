/*
 * Runs the desktop publishing tool: main checks the license through a shared static Key, and only
 * license status 2 builds a PublisherFrame; any other status shows an ExpiredFrame. start is then
 * called for each run. It copies the form fields into a UIOptions and a ScannerOptions, and passes
 * them in a fixed order through processInput, processMacros, processOutput and processImages. Each
 * step reports problems to the shared procErrs handler, and the Scanner runs on the options only
 * when none of them reported an error.
 */
package welmefen.wizard;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import welmefen.app.Handler;
import welmefen.license.ExpiredFrame;
import welmefen.license.Key;
import welmefen.license.KeyInputDialog;
import welmefen.util.AlertBox;
import welmefen.util.ApplicationInfo;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;
import welmefen.util.SystemInfo;

/**
 * Publisher application.
 */
public class Publisher
    extends Frame
{
  private PublisherFrame pf;
  private ScannerOptions sopts;
  private UIOptions uiopts;
  private Scanner scanner;
  private String storedHelpPath;
  /**
   * Collects errors from the pre-scan steps of one start call; it is recreated on every call, so
   * errors from an earlier run do not block a new one.
   */
  private ErrorHandler procErrs;

  private static int licenseStatus;
  private static Key key = new Key();

  public static void main( String[] args )
  {
      Publisher p = new Publisher();
      // The Handler gets this Publisher before the Scanner is built on it, so the Scanner's
      // application handler already refers back to this instance.
      Handler app = new Handler();
      app.setParameters( p, null );
      p.scanner = new Scanner( app );

      p.sopts = new ScannerOptions();
      p.uiopts = new UIOptions();

      licenseStatus = key.getLicenseStatus();
      switch( licenseStatus )
      {
          case 2:
              if ( key.isEvalEdition() )
              {
                  ApplicationInfo.setEvalEdition( true );
                  ApplicationInfo.setExpirationDate( key.getEvalString() );
              }
              else
              {
                  // When the key carries neither a licensee name nor an organization, the key
                  // input dialog is shown before those values are copied into ApplicationInfo.
                  if( key.getNameString().length() == 0 && key.getOrgString().length()==0 )
                  {
                      KeyInputDialog d = new KeyInputDialog( new Frame(),
                          key, key.getKeyString() );
                      d.setLocation( 200, 200 );
                      d.show();
                  }
                  ApplicationInfo.setLicenseeName( key.getNameString() );
                  ApplicationInfo.setLicenseeOrg( key.getOrgString() );
                  ApplicationInfo.setRegistrationKey( key.getKeyString() );
              }
              p.pf = new PublisherFrame( p, args );
              break;
           default:
               ExpiredFrame d = new ExpiredFrame();
               break;
      }
      // Runs after the switch whatever the license status, so the options carry the key string
      // even when only the expired frame was shown.
      p.sopts.setKeyString( key.getKeyString() );
  }

  public void start(){
      
        // The two numeric arguments are passed straight to ErrorHandler; their meaning is set by
        // that class.
        procErrs = new ErrorHandler( pf, 10, 80 );

        try
        {
          pf.getFields( uiopts, sopts );

          // MATH_STYLESHEET_NAMESPACE and MOZILLA_NAMESPACE need an output file name ending in
          // "xml". Screen output (null outfile) is not checked. The test is a plain suffix match
          // without the dot.
          if( ( sopts.getHeaderDeclaration() == ScannerOptions.MATH_STYLESHEET_NAMESPACE ||
                sopts.getHeaderDeclaration() == ScannerOptions.MOZILLA_NAMESPACE ) &&
               uiopts.outfile != null &&
               !uiopts.outfile.endsWith( "xml" ) )
          {
              AlertBox b = new AlertBox( pf, "Alert", "You must save the output as a XML file" );
              b.setVisible( true );
              return;
          }
        }
        catch( ParameterException err )
        {
          procErrs.println( err.toString() );

          procErrs.close();

          return;
        }

        // The order matters: processOutput must run before processImages, because it sets the
        // doImages flag and the image type that processImages reads. A step that fails prints to
        // procErrs and returns without stopping the later steps; the errorOccurred check below is
        // what stops the scan.
        processInput( uiopts, sopts );

        processMacros( uiopts, sopts );

        processOutput( uiopts, sopts );

        processImages( uiopts, sopts );

        procErrs.close();
        if ( procErrs.errorOccurred() )
          return;

        // Screen output is shown before scanning starts, so results appear in the window as they
        // are written.
        if (!sopts.getOut().isFileOutput() )
            sopts.getOut().setVisible (true);

	// The scanner gets its own error handler, tied to the user's error file, apart from procErrs,
	// which only covers the checks above.
	sopts.setErr(new ErrorHandler( uiopts.errorfile, pf ) );
        scanner.process( sopts );
    }
  

  private void processInput( UIOptions ui, ScannerOptions so )
  {
          // Input comes from the source file when one is given; the typed equation text is used
          // only when no source file is set. If both are missing, the step fails.
          if( ui.srcfile == null && ui.eq == null )
          {
            procErrs.println( "Alert: you must either specify source file or input from screen" );
            return;
          }

          if( ui.srcfile != null )
          {
            try
            {
	      BufferedReader in = null;
              // The source is read as UTF-8. If that encoding is not supported, the reader falls
              // back to the platform default charset, reopening the stream.
              try {
                  in = new BufferedReader( 
                      new InputStreamReader(ui.srcfile.openStream(), "UTF-8") );
              } catch (UnsupportedEncodingException uee) {
                  in = new BufferedReader( 
                      new InputStreamReader(ui.srcfile.openStream()) );
              }
              if( in != null )
		  so.setIn( in );
	  }
            catch( Exception err )
            {
              procErrs.println( "Bad source file: " );
              procErrs.println();
              procErrs.println( ui.srcfile.getFile() );
              procErrs.close();

              return;
            }
          }
          else
            so.setIn( new StringReader( ui.eq ) );
  }

  private void processMacros( UIOptions ui, ScannerOptions so )
  {
          // The old definitions are cleared first, so a run with no macro file, or with a failed
          // read, never reuses macros from a previous run.
          so.setMacroDefs( null );

          if( ui.macrofile != null && ui.macrofile.length() > 0 )
          {
            String s = "";

            try
            {
              InputStream is = new FileInputStream( ui.macrofile );
              // The macro file is read with the platform default charset in 1024-char chunks, and
              // the chunks are appended into one string.
              Reader macroReader = new InputStreamReader( is );
              char[] buf = new char[1024];
              int bytes;

              while( true )
              {
                try
                {
                  if( ( bytes = macroReader.read( buf ) ) == -1 )
                    break;
                  else
                    s += new String( buf, 0, bytes );
                }
                catch( IOException err2 )
                {
                  procErrs.println( err2.getMessage() );
                  // Rethrown so the outer catch also prints "Bad macro file" and skips
                  // setMacroDefs.
                  throw err2;
                }
              }
              is.close();
            }
            catch( Exception err )
            {
              procErrs.println( "Bad macro file: " + ui.macrofile );
              procErrs.close();

              return;
            }

            try
            {
              char ch;
              // For a file that is empty or holds only line breaks, the index drops to -1 and
              // charAt throws. The catch below reports this as a problem with the macro file. For
              // example, "\n\n" is trimmed to "\n", then to "", and then charAt(-1) is called.
              int idx = s.length() - 1;

              // strip trailing line breaks
              while( ( ( ch = s.charAt( idx ) ) == '\n' ) || ( ch == '\r' ) )
                s = s.substring( 0, idx-- );
            }
            catch( Exception err )
            {
              procErrs.println( "problem with macro file: " + ui.macrofile );
              procErrs.close();

              return;
            }

            so.setMacroDefs( s );
          }
  }

  private void processOutput( UIOptions ui, ScannerOptions so )
  {
          so.setOut( new OutputHandler( ui.outfile, pf ) );

          // The warning applies only to screen output when the unicode level is 2.
          if( !so.getOut().isFileOutput() && so.getUnicode() == 2 )
          {
            AlertBox box = new AlertBox( pf, "Warning", "TextArea may not show some raw unicode characters" );
            box.show();
          }

	  // The output type is matched case-insensitively, and the first match wins. "mathml" anywhere
	  // in it turns applet tags off, and "images only" turns MathML off. For example, "Applets
	  // with images" matches "applet", which sets applet tags and, below, also images.
	  String ot = ui.outtype.toLowerCase();
	  
          if( ot.indexOf( "mathml" ) != -1 )
          {
	    so.setDoMathML( true );
	    so.setWriteAppletTags( false );
          }
	  else if( ot.indexOf( "applet" ) != -1 )
          {
	    so.setWriteAppletTags( true );
          }
	  else if( ot.equals( "images only" ) )
          {
	    so.setWriteAppletTags( false );
	    so.setDoMathML( false );
          }

	  so.setDoImages( ot.equals( "images only" ) ||
              ot.startsWith( "applets with" ) );

          // Image output needs a real format, so the type "none" is replaced by "png".
          if ( so.getDoImages() && so.getImgType().equals( "none" ) )
                  so.setImgType( "png" );
  }
  
  
  private void processImages( UIOptions ui, ScannerOptions so ) {
      if( so.getDoImages() ){
          if( ui.outfile != null ){		//split output file into image base name and directory
              // If there is no separator, idx is -1: the base is the whole name and the directory
              // is "". For example, with "/" as separator, "/home/u/eq.html" gives base "eq.html"
              // and directory "/home/u/".
              int idx = ui.outfile.lastIndexOf( ApplicationInfo.FILE_SEPARATOR );
              
              try{
                  so.setDefaultImgBase( ui.outfile.substring( idx + 1 ) );
		  so.setDefaultImgDir( ui.outfile.substring( 0, idx + 1 ) );
              }
              catch( StringIndexOutOfBoundsException err ){}
          }
          else{
              so.setDefaultImgBase( "untitled" );
              so.setDefaultImgDir( "./" );
          }

          // An image directory given by the user ends up relative to the output file's directory.
          // A path that begins with that directory has it stripped: "/home/u/img/" becomes "img/".
          // Any other path beginning with a separator, or a drive path such as "C:\" on Windows or
          // OS/2, is rejected.
          if ( so.getUserImgDir() != null && !so.getUserImgDir().equals("") ){
	      if (!so.getUserImgDir().endsWith(ApplicationInfo.FILE_SEPARATOR))
		  so.setUserImgDir( so.getUserImgDir() + ApplicationInfo.FILE_SEPARATOR );
                    
	      if (so.getDefaultImgDir().length() > 0 && so.getUserImgDir().startsWith( so.getDefaultImgDir())) // strip base off
		  so.setUserImgDir( so.getUserImgDir().substring( so.getDefaultImgDir().length() ));
              else{
                  // an absolute path, including a DOS drive path on Windows or OS/2, is rejected
                  boolean isDOS = false;
                  try{
                      String os = SystemInfo.OS_NAME;  
                      // The try guards short user paths of one or two characters, where charAt(1)
                      // or charAt(2) would throw; isDOS then stays false.
                      isDOS = (    ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf( so.getUserImgDir().toUpperCase().charAt( 0 ) ) != -1) &&
				   ( so.getUserImgDir().charAt( 1 ) == ':' &&
                                    ApplicationInfo.FILE_SEPARATOR.charAt(0) == so.getUserImgDir().charAt( 2 )) &&
                                   ( os.startsWith( "windows" ) || os.startsWith( "os/2" ) ) );
                  }
                  catch( StringIndexOutOfBoundsException err ){
                  }
                  
                  if( isDOS || ApplicationInfo.FILE_SEPARATOR.charAt(0) == so.getUserImgDir().charAt( 0 ) ) {
                      procErrs.print( "The Image directory must be a subdirectory of the \n"+
					  "directory containing the output file." );
		      procErrs.close();
		      
		      return;
		  }
              }
              
		// image dir is now relative to the base dir, combine with base
              File outdir = new File( so.getDefaultImgDir() + so.getUserImgDir() );
              if( outdir.exists() ){
                  if( !outdir.isDirectory() ){
                      procErrs.print( "The Image Dir. option must be a directory." );
		      procErrs.close();
		      
		      return;
		  }
		  else
		      so.setDefaultImgDir( so.getDefaultImgDir() + so.getUserImgDir() );
              }
              else{
                  // mkdir creates one level only, so any missing parent directory makes this fail.
                  if( !outdir.mkdir() ){
                      procErrs.print( "Could not create the directory specified by the"+
				  " Image Dir. option.\n"+
				  "You may need to create one or more of the"+
				  " parent directories." );
		      procErrs.close();
		      
		      return;
		  }
		  else
		      so.setDefaultImgDir( so.getDefaultImgDir() + so.getUserImgDir() );
              }
	      
	      if ( !so.getDefaultImgDir().endsWith(ApplicationInfo.FILE_SEPARATOR) )
		  so.setDefaultImgDir( so.getDefaultImgDir() + ApplicationInfo.FILE_SEPARATOR);

	      // where the file separator is not '/', convert the separators
	      // in userImgDir to '/'
	      if( ApplicationInfo.FILE_SEPARATOR.charAt(0) != '/' ){
		  // For example, with "\" as separator, "img\sub\" becomes "img/sub/", and "img" becomes
		  // "img/".
		  String newStr="";
		  char curChar;
		  
		  for( int i = 0; i < so.getUserImgDir().length(); i++ ){
		      curChar = so.getUserImgDir().charAt( i );
		      if( curChar == ApplicationInfo.FILE_SEPARATOR.charAt(0) )
			      newStr += "/";
		      else
			  newStr += curChar;
		  }
		  if (!newStr.equals("") && !newStr.endsWith("/"))
		      so.setUserImgDir(newStr + "/");
		  else
                      so.setUserImgDir(newStr);
              }
	  }

          // The extension is split off the base name: "eq.html" gives base "eq" and extension
          // "html". With no dot, as in the "untitled" default, the whole name is the base.
          // Without images, base and dir are both set to null.
          int idx = so.getDefaultImgBase().lastIndexOf( '.' );
          String ext = "";
          
          if( idx != -1 ){
              try{
                  ext = so.getDefaultImgBase().substring( idx + 1 ).toLowerCase();
		  so.setDefaultImgBase( so.getDefaultImgBase().substring( 0, idx ) );
              }
              catch( StringIndexOutOfBoundsException err ){
              }
              
              // An output file name ending in an image extension is refused: image output is
              // turned off and the user is told to save as HTML.
              if( ext.equals( "jpg" ) || ext.equals( "jpeg" ) || ext.equals( "png" ) ){
                  so.setDoImages( false );
                  procErrs.println( "Alert: you have to save the output as a HTML file, with images embedded." );
                  return;
              }
          }
      }
      else{
          // Without image output, both image fields are null, so later code must not expect a base
          // or directory.
          so.setDefaultImgBase( null );
          so.setDefaultImgDir( null );
      }
  }


  /**
   * Returns Scanner options from UI
   */
  public ScannerOptions getScannerOptions()
  {
    return sopts;
  }

  /**
   * Returns UI options from UI
   */
  public UIOptions getUIOptions()
  {
    return uiopts;
  }

  public void setStoredHelpPath(String s)
  {
    this.storedHelpPath = s;
  }

  public String getStoredHelpPath()
  {
    return this.storedHelpPath;
  }

   
}
