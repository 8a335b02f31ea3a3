package welmefen.app;

/**
 * Describes which parts of the Author user interface are offered: the controls of the general
 * preference dialog, the font family group of the font dialog, and whether a version check runs
 * at start. Every flag starts false except includeFontFamily.
 */
public class AuthorConfigurationInfo {
    /**
     * Shows the editing options group of the general preference dialog at all; each option
     * there also needs its own flag.
     */
    private boolean includeGeneralPref = false;
    private boolean includeGreekUppercase = false;
    private boolean includeParenthesesStretchy = false;
    private boolean includeRenderDDdoublestruck = false;
    private boolean includeSpacebar = false;
    private boolean includeToolbarConfig = false;
    private boolean includeAutoItalic = false;
    private boolean includeCommonFunctions = false;
    /**
     * No caller sets this flag, so it starts true and the font family controls stay reachable.
     */
    private boolean includeFontFamily = true;
    private boolean allowVersionCheck = false;

    public AuthorConfigurationInfo() {
    }

    public void setIncludeGeneralPref(boolean b)          { includeGeneralPref = b; }
    public boolean includeGeneralPref()                   { return includeGeneralPref; }

    public void setIncludeGreekUppercase(boolean b)       { includeGreekUppercase = b; }
    public boolean includeGreekUppercase()                { return includeGreekUppercase; }

    public void setIncludeParenthesesStretchy(boolean b)  { includeParenthesesStretchy = b; }
    public boolean includeParenthesesStretchy()           { return includeParenthesesStretchy; }

    public void setIncludeRenderDDdoublestruck(boolean b) { includeRenderDDdoublestruck = b; }
    public boolean includeRenderDDdoublestruck()          { return includeRenderDDdoublestruck; }

    public void setIncludeSpacebar(boolean b)             { includeSpacebar = b; }
    public boolean includeSpacebar()                      { return includeSpacebar; }

    public void setIncludeToolbarConfig(boolean b)        { includeToolbarConfig = b; }
    public boolean includeToolbarConfig()                 { return includeToolbarConfig; }

    public void setIncludeAutoItalic(boolean b)           { includeAutoItalic = b; }
    public boolean includeAutoItalic()                    { return includeAutoItalic; }

    public void setIncludeCommonFunctions(boolean b)      { includeCommonFunctions = b; }
    public boolean includeCommonFunctions()               { return includeCommonFunctions; }

    public boolean includeFontFamily()                    { return includeFontFamily; }

    public void setAllowVersionCheck(boolean b)           { allowVersionCheck = b; }
    public boolean getAllowVersionCheck()                 { return allowVersionCheck; }
}
