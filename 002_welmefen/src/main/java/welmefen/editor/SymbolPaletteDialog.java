package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.app.EditorPanel;

/**
 * A small window with one button per lower-case Greek letter. Clicking a button inserts the
 * letter at the cursor as an identifier; the window stays open until it is closed.
 */
public class SymbolPaletteDialog extends Dialog {
    /**
     * Entity names of the buttons, the letters of the "#greek" toolbar palette.
     */
    private static final String[] GREEK = {
        "alpha", "beta", "gamma", "delta", "epsi", "zeta", "eta", "theta",
        "iota", "kappa", "lambda", "mu", "nu", "xi", "omicron", "pi",
        "rho", "sigma", "tau", "upsilon", "phiv", "chi", "psi", "omega"
    };

    private static final int COLUMNS = 8;

    /**
     * Size of one FrameButton.
     */
    private static final int BUTTON_WIDTH = 45;
    private static final int BUTTON_HEIGHT = 40;

    private EditorPanel editorPanel;

    public SymbolPaletteDialog(EditorPanel p, Frame owner) {
        super(owner, "Greek Symbols", false);
        editorPanel = p;
        initUI();
    }

    public SymbolPaletteDialog(EditorPanel p, Dialog owner) {
        super(owner, "Greek Symbols", false);
        editorPanel = p;
        initUI();
    }

    private void initUI() {
        setLayout(new BorderLayout());
        setBackground(ConfigButton.mycolor);

        final int rows = (GREEK.length + COLUMNS - 1) / COLUMNS;
        // GridLayout gives every button its cell; the preferred size makes pack() leave room for
        // all cells at the button size.
        Panel grid = new Panel() {
            public Dimension getPreferredSize() {
                return new Dimension(COLUMNS * BUTTON_WIDTH, rows * BUTTON_HEIGHT);
            }
        };
        grid.setLayout(new GridLayout(rows, COLUMNS));
        for (int i = 0; i < GREEK.length; i++) {
            // Each button inserts "&name;" as MI (command 205) through the editor panel.
            grid.add(new FrameButton(editorPanel, GREEK[i], "MI"));
        }
        add(grid, BorderLayout.CENTER);

        setResizable(false);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                hide();
            }
        });
    }
}
