package welmefen.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enter on the OK button runs the same handler as clicking it.
 */
class ImageTagOptionDialog$1 extends KeyAdapter {
    private final ImageTagOptionDialog dialog;

    ImageTagOptionDialog$1(ImageTagOptionDialog dialog) {
        this.dialog = dialog;
    }

    public void keyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
            dialog.okButtonClicked();
        }
    }
}
