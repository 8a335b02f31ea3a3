package welmefen.app;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

/**
 * Keeps Tab and Shift-Tab in the equation that has the focus, so that they move between
 * templates instead of moving the focus to the next component.
 */
public class FocusAdaptor {

  /** the component whose traversal keys are off */
  private Component owner = null;

  public FocusAdaptor() {
  }

  public void disableTraversalKeys() {
    Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    if (c != null) {
      c.setFocusTraversalKeysEnabled(false);
      owner = c;
    }
  }

  public void enableTraversalKeys() {
    if (owner != null) {
      owner.setFocusTraversalKeysEnabled(true);
      owner = null;
    }
  }
}
