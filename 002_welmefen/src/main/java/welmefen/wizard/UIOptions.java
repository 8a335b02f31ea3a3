package welmefen.wizard;

import java.net.URL;

/**
 * Contains extra options
 */
class UIOptions {

    /** The output file (will be saved here) */
    public String outfile = null;
    /** The error output filename */
    public String errorfile = null;
    /** The EQ value */
    public String eq = null;
    /** The type of file */
    public String outtype = null;
    /** Padding size */
    public String padsize = null;
    /** Local source file, if any */
    public URL srcfile = null;
    /** Macro defs file, if any */
    public String macrofile = null;

}
