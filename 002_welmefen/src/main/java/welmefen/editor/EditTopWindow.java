/*
 * Specifies a top-level editing window that stores and reports the toolbar name and configuration
 * file, six editing preferences, its scheme colors and bounds, and the EditorPanel it hosts. Each
 * preference getter takes a defaultOK flag.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Rectangle;

import welmefen.app.EditorPanel;

/**
 * Top-level editing window that exposes toolbar and editing
 * preference values.
 */
public interface EditTopWindow {

    void setToolbarPreferences( String toolbarName, String toolbarConfigFile );

    String loadToolbarConfigFile();
    String getToolbarConfigFile(boolean defaultOK);
    String getToolbarName(boolean defaultOK);

    /**
     * The six preferences are set together in one call, and each has a matching getter.
     */
    void setEditingPreferences( int spacebarBehavior,
				boolean autoStretchy, boolean autoItalics,
			       	boolean autoFunctions, boolean upperGreekNormal,
				boolean differentialDDoubleStruck );
    
    int getSpacebarBehavior( boolean defaultOK );
    boolean getAutoStretchy( boolean defaultOK );
    boolean getAutoItalics( boolean defaultOK );
    boolean getAutoFunctions( boolean defaultOK );
    boolean getUpperGreekNormal( boolean defaultOK );
    boolean getDifferentialDDoubleStruck( boolean defaultOK );

    Color getSchemeColor();
    Color getSchemeColorDark();

    Rectangle getBounds();
    EditorPanel getEditorPanel();

}
