/*
 * Declares what an editor popup menu must provide: toggling its paste, save, undo, cut and copy
 * entries, refreshing or disabling properties from a selection, building with a font, and showing
 * at a position over a component.
 */
package welmefen.editor;

import java.awt.Component;
import java.awt.Font;

public interface PopupMenuInterface {


  public void disablePasteMenu();
  public void enablePasteMenu(); 

  public void disableSaveMenu();
  public void enableSaveMenu(); 
  
  public void updateSaveMenu(String str);

  public void disableUndoMenu();
  public void enableUndoMenu(); 

  public void disableCutMenu();
  public void enableCutMenu(); 

  public void disableCopyMenu();
  public void enableCopyMenu(); 

  public void disableProperties();
  public void updateProperties(SelectionAttributes sAttribs);

  public void update(String selectedBoxString, String boxContents);

  public void initMenu(Font font);

  public void show(Component component, int xpos, int ypos);
}
