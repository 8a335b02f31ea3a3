package welmefen.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enter on Restore Defaults refills the fields but keeps the dialog open.
 */
class ImageTagOptionDialog$3 extends KeyAdapter {
    private final ImageTagOptionDialog dialog;

    ImageTagOptionDialog$3(ImageTagOptionDialog dialog) {
        this.dialog = dialog;
    }

    public void keyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
            dialog.defaultsButtonClicked();
        }
    }
}
