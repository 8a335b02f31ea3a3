/*
 * Turns a command-line argument array into a table from lowercase option names to raw strings,
 * then serves typed lookups that each take a default. setArgs parses "-name value" pairs.
 * getString, getInteger, getBoolean, getDouble and getURL read the table through getParameter and
 * throw ParameterException when a value is present but not acceptable. getURL also resolves
 * relative file paths against the base URL from setBasePath, which the constructor sets before
 * parsing the arguments.
 */
package welmefen.wizard;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import welmefen.util.ApplicationInfo;
import welmefen.util.SystemInfo;

public
class CommandLineProcessor {
  /**
   * Letters accepted as a drive letter by getURL's volume test, compared after uppercasing.
   */
  static String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

  /**
   * Replaced on every setArgs call, so options from an earlier call are dropped.
   */
  Hashtable cmdline_opts;
  URL basepath=null;

  public CommandLineProcessor(URL base, String s[]) {
    setBasePath(base);
    setArgs(s);
  }
 
  /**
   * An argument starting with "-" takes the next argument as its value, and both are consumed; a
   * final "-name" with nothing after it is ignored. Other arguments go under the empty key, so
   * only the last one is kept. For {"-Align","Left","a.html"} the table holds align=Left and
   * ""=a.html.
   */
  public void setArgs(String s[]) {
    cmdline_opts = new Hashtable();
    for(int i=0; i<s.length; ++i)
      if (s[i].startsWith("-")) {
        if (i+1 < s.length) {
          String key = s[i].substring(1).toLowerCase();
          String value = s[i+1];
          cmdline_opts.put(key, value);
          ++i;
        }
      } else {
        cmdline_opts.put("", s[i]);
      }
  }

  public void setBasePath(URL basepath) {
    this.basepath=basepath;
  }

  /**
   * Names with a fixed set of values are lowercased and checked against that set, so "-align
   * Center" yields "center" while "-align top" throws. A missing or empty value returns
   * default_value without any check.
   */
  public String getString(String param, String default_value)
  throws ParameterException
  {
    String value=getParameter(param);

    if ( (value != null) && 
      (param.equals("align") || param.equals("valign") ||
       param.equals("colorspace") || param.equals("delims") ||
       param.equals("imgtype") || param.equals("quality") ||
       param.equals("namespace") || param.equals("outtype") ) )

      value=value.toLowerCase();


    if (value != null && !value.equals("")) {
      if (param.equals("align") &&
            !value.equals("left")  && !value.equals("center") &&
	    !value.equals("middle") && !value.equals("right") ) {
          throw new ParameterException(param, value);
      }

      if (param.equals("valign") &&
            !value.equals("top")   && !value.equals("center") &&
	    !value.equals("middle") && !value.equals("baseline") &&
	    !value.equals("bottom") ) {
          throw new ParameterException(param, value);
      }

      if (param.equals("colorspace") &&
            !value.equals("colors")  && !value.equals("grayscale")) {
          throw new ParameterException(param, value);
      }

      if (param.equals("delims") &&
            !value.equals("webtex")  && !value.equals("mathml") &&
	    !value.equals("auto")) {
          throw new ParameterException(param, value);
      }

      if (param.equals("imgtype") &&
            !value.equals("none")  && !value.equals("jpeg") &&
	    !value.equals("png")) {
          throw new ParameterException(param, value);
      }

      if (param.equals("quality") &&
            !value.equals("excellent")  && !value.equals("verygood") &&
	    !value.equals("good") && !value.equals("notsogood")) {
          throw new ParameterException(param, value);
      }

      if (param.equals("namespace") &&
	    !value.equals("none") && !value.equals("mozilla") &&
	    !value.equals("viewercontrol") && !value.equals("stylesheet") &&
	    !value.equals("mathplayer") && !value.equals("techexplorer")) {
	  throw new ParameterException(param, value);
      }

      if (param.equals("outtype") &&
	    !value.equals("applets") && !value.equals("mathml_applets") &&
	    !value.equals("mathml_only") && !value.equals("images_only")) {
	  throw new ParameterException(param, value);
      }
    }

    if (value == null || value.equals(""))
        value=default_value;
    return(value);
  }

  /**
   * A value that is present but not an integer, an empty one included, throws rather than falling
   * back to the default.
   */
  public int getInteger(String param, int default_value)
  throws ParameterException
  {
    int ival=default_value;
    String value=getParameter(param);

    if (value!=null) {
        try {
            ival=Integer.parseInt(value);
        } catch (NumberFormatException e) {
          throw new ParameterException(param, value);
        }
    }

    return(ival);
  }


  /**
   * Only "true" or "false" are accepted, in any letter case.
   */
  public boolean getBoolean(String param, boolean default_value)
  throws ParameterException
  {
    boolean bval=default_value;
    String value=getParameter(param);

    if (value!=null) {
      if ("false".equals(value.toLowerCase())) {
        bval=false;
      } else if ("true".equals(value.toLowerCase())) {
        bval=true;
      } else {
          throw new ParameterException(param, value);
      }
    }

    return(bval);
    }

    public double getDouble(String param, double default_value)
    throws ParameterException
    {
      double dval=default_value;
      String value=getParameter(param);

      // The value first goes through DigitCheck.check; a NumberFormatException from either call
      // becomes a ParameterException.
      if (value!=null) {
          try {
              DigitCheck.check(value);
              dval=Double.valueOf(value).doubleValue();
          } catch (NumberFormatException e) {
            throw new ParameterException(param, value);
          }
      }

      return(dval);
    }


    /**
     * Tries the value as a full URL first; only when that fails is it treated as a file path.
     */
    public URL getURL(String param, URL default_value)
    throws ParameterException
    {
      String value=getParameter(param);
      URL url=null;
      URL filepath=null;
      int linenum=0;

      if (value == null || value.equals(""))
        url=default_value;
      else {
        try {
            url=new URL(value);
        } catch ( java.net.MalformedURLException e ) {

          // The nested tests read three characters; a shorter value throws
          // StringIndexOutOfBoundsException, which is swallowed and leaves vol false. With
          // FILE_SEPARATOR "\" and OS_NAME starting with "windows", "C:\eq.html" counts as a
          // volume path.
          boolean vol = false;   // vol == 'is windows volume like C: '
          try {
            if (abc.indexOf(value.toUpperCase().charAt(0)) != -1)
              if (value.charAt(1) == ':')
                if (ApplicationInfo.FILE_SEPARATOR.charAt(0) == value.charAt(2))
                  if (SystemInfo.OS_NAME.startsWith("windows"))
                    vol = true;

          } catch (StringIndexOutOfBoundsException x) {
          }

          // Absolute paths, either a drive path or one starting with the separator, become "file:"
          // plus the value. Others are joined to the base's path part, so base file:/home/u/docs
          // and "eq.html" give file:/home/u/docs/eq.html; with no base the result is null.
          if (vol !=false ||
              ApplicationInfo.FILE_SEPARATOR.charAt(0) == value.charAt(0) ) {
              try {
                  url=new URL("file:" + value);
              } catch (java.net.MalformedURLException ee) {
                throw new ParameterException(param, value);
              }
          } else {
              try {
                  if (basepath==null) {
                    url=null;
                  } else {
                      url=new URL("file:" + basepath.getFile() + "/" + value);
                  }
              } catch ( java.net.MalformedURLException ee ) {
                throw new ParameterException(param, value);
              }
          }
        }
      }
      return(url);
    }


  /**
   * Keys are lowercased here as in setArgs, so lookups ignore case.
   */
  private String getParameter(String key) {
    return (String) cmdline_opts.get(key.toLowerCase());
  }

}
