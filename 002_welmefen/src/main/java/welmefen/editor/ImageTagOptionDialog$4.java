package welmefen.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enter on the Help button opens help, just as clicking it does.
 */
class ImageTagOptionDialog$4 extends KeyAdapter {
    private final ImageTagOptionDialog dialog;

    ImageTagOptionDialog$4(ImageTagOptionDialog dialog) {
        this.dialog = dialog;
    }

    public void keyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
            dialog.helpButtonClicked();
        }
    }
}
