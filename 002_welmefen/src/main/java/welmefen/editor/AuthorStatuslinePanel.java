package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Panel;

import welmefen.app.AuthorEditorPanel;
import welmefen.constants.UIConstants;

/**
 * The status line below the equation. It shows toolbar cues and messages; a persistent cue
 * stays for a given time, and plain cues arriving meanwhile are held back until it expires.
 */
public class AuthorStatuslinePanel extends Panel {
    private Label cue = new Label("");

    /**
     * The last plain cue, shown again when a persistent cue expires.
     */
    private String cueText = "";

    /**
     * The timer of the persistent cue being shown, or null when there is none.
     */
    private CueTimer persistentTimer = null;

    /**
     * Built inside the EditorPanel constructor, before the equation exists, so only the panel's
     * colours are read here.
     */
    public AuthorStatuslinePanel(AuthorEditorPanel editorPanel) {
        setLayout(new BorderLayout());
        setBackground(editorPanel.myColorDark);
        setFont(UIConstants.FRAME_FONT);
        add(cue, BorderLayout.CENTER);
    }

    /**
     * Shows s, unless a persistent cue is showing; then s waits until that one expires.
     */
    public synchronized void setCueText(String s) {
        cueText = s;
        if (persistentTimer == null) {
            cue.setText(s);
        }
    }

    /**
     * Shows s for millis milliseconds. A newer persistent cue replaces it and restarts the time.
     */
    public synchronized void setPersistantCueText(String s, int millis) {
        cue.setText(s);
        persistentTimer = new CueTimer(this, millis);
        persistentTimer.start();
    }

    /**
     * Called by a timer when its time is up. Only the timer of the cue still showing reverts the
     * line to the last plain cue.
     */
    synchronized void cueExpired(CueTimer timer) {
        if (persistentTimer == timer) {
            persistentTimer = null;
            cue.setText(cueText);
        }
    }

    /* a thread that ends a persistent cue */
    private static class CueTimer extends Thread {
        private final AuthorStatuslinePanel owner;
        private final int millis;

        private CueTimer(AuthorStatuslinePanel owner, int millis) {
            this.owner = owner;
            this.millis = millis;
            setDaemon(true);
        }

        public void run() {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
            }
            owner.cueExpired(this);
        }
    }
}
