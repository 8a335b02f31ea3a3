package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Panel;

import welmefen.app.AuthorEditorPanel;
import welmefen.constants.UIConstants;

/**
 * The "MathML Ancestry" bar above the equation. It holds one AncestorLabel, which draws its own
 * caption and the path of elements from the cursor or selection up to the root.
 */
public class AncestryPanel extends Panel {
    private AncestorLabel ancestry;

    /**
     * Built inside the EditorPanel constructor, before the equation exists, so nothing here may
     * use the panel beyond keeping the reference.
     */
    public AncestryPanel(AuthorEditorPanel editorPanel, Color bg) {
        setLayout(new BorderLayout());
        setBackground(bg);
        // AncestorLabel paints with getFont(), which it takes from this panel.
        setFont(UIConstants.FRAME_FONT);

        ancestry = new AncestorLabel(editorPanel);
        add(ancestry, BorderLayout.CENTER);
    }

    public AncestorLabel getAncestry() {
        return ancestry;
    }
}
