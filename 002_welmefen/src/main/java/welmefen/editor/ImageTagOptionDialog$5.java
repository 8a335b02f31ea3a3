package welmefen.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing from the title bar discards edits like Cancel. Each activation moves focus to the width
 * field.
 */
class ImageTagOptionDialog$5 extends WindowAdapter {
    private final ImageTagOptionDialog dialog;

    ImageTagOptionDialog$5(ImageTagOptionDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        dialog.cancelButtonClicked();
    }

    public void windowActivated(WindowEvent e) {
        dialog.renewFocus();
    }
}
