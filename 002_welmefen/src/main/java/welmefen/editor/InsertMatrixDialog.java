/*
 * Shows a modal dialog that asks for a row count and a column count, then builds a table box from
 * them and inserts it at the equation cursor. Both constructors store the editor panel before
 * calling initUI, which lays out the fields and buttons, sizes the window and wires the listeners.
 * Clicking a button and pressing Enter on a focused button run the same handlers. OK parses the
 * two fields, asks Template.makeMTable for the table under the cursor's parent, and hands the box
 * to the editor panel. Closing the window hides the dialog, and activating it puts focus back in
 * the row field.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.app.AuthorEditorPanel;
import welmefen.app.EEquation;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpFrame;
import welmefen.util.HelpInfo;

/**
 * This class provides the UI to insert a matrix into an equation in an editor
 * window.
 */
public class InsertMatrixDialog extends Dialog implements ActionListener {
    private final String IDS_ROWS = "Number of rows:";

    private final String IDS_COLS = "Number of columns:";

    private static final String IDS_INSERT_MATRIX_DLG_TITLE = "Insert Table";

    // Main Panel
    private Panel mainPanel = new Panel();

    // Main (row) Panel Components
    private Label row_label =
        new Label(IDS_ROWS);
    /**
     * The 2 sets the field's visible width in columns; it does not limit how many characters can
     * be typed.
     */
    private TextField row_size = new TextField(2); //# digits of rows

    // Main (col) Panel Components
    private Label col_label =
        new Label(IDS_COLS);
    private TextField col_size = new TextField(2); //# digits of cols

    // Button Bar Panel.
    private Panel buttonPanel = new Panel();

    // Buttons 
    private Button ok = new FixedSizeButton("OK");

    private Button cancel = new FixedSizeButton("Cancel");

    private Button defaults = new FixedSizeButton("Restore Defaults");

    private Button help = new FixedSizeButton("Help");

    /**
     * Must be set before initUI runs, because initUI reads this panel's colors; okButtonClicked
     * later uses it to reach the document and to insert the box.
     */
    private AuthorEditorPanel editorPanel = null;

    /**
     * Initialized from row_size, so that field is declared first; renewFocus sends focus here each
     * time the window is activated.
     */
    private Component firstFocusable = row_size;

    /**
     * Creates a new InsertMatrixDialog instance.
     */
    public InsertMatrixDialog(AuthorEditorPanel ed, Frame fr) {
        // The true flag makes the dialog modal, so the owner frame gets no input while it is
        // shown.
        super(fr, IDS_INSERT_MATRIX_DLG_TITLE, true);
        editorPanel = ed;

        // Runs after editorPanel is assigned; in the other order, editorPanel.myColor would throw
        // a NullPointerException.
        initUI();
    }

    /**
     * Creates a new InsertMatrixDialog instance.
     */
    public InsertMatrixDialog(AuthorEditorPanel ed, Dialog dg) {
        super(dg, IDS_INSERT_MATRIX_DLG_TITLE, true);
        editorPanel = ed;

        initUI();
    }

    private void initUI() {
        setBackground(editorPanel.myColor);
        setFont(UIConstants.DIALOG_FONT);
        setLayout(new GridBagLayout());

        mainPanel.setBackground(editorPanel.myColor);

        mainPanel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        // row size area
        // Components row
        gbc.insets = new Insets(8, 8, 3, 0);
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        // RELATIVE makes the label the next-to-last cell of its row, so the REMAINDER field after
        // it closes the row and the column pair starts a new one.
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(row_label, gbc);
        gbc.insets = new Insets(8, 0, 3, 8);
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(row_size, gbc);
        // Starts at 2x2, matching the fallback values in okButtonClicked and the values restored
        // by defaultsButtonClicked.
        row_size.setText("2");

        // column size area
        //  Components col
        gbc.insets = new Insets(3, 8, 3, 0);
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(col_label, gbc);
        gbc.insets = new Insets(3, 0, 3, 8);
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(col_size, gbc);
        col_size.setText("2");

        // Bottom Panel.
        buttonPanel.setBackground(editorPanel.myColorDark);
        buttonPanel.setLayout(new GridBagLayout());
        gbc.insets = new Insets(3, 0, 0, 3);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        buttonPanel.add(ok, gbc);
        gbc.insets = new Insets(3, 3, 0, 3);
        buttonPanel.add(cancel, gbc);
        buttonPanel.add(defaults, gbc);
        gbc.insets = new Insets(3, 3, 0, 0);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.EAST;
        // Only the Help cell has weight, so it takes the spare width, and its EAST anchor pushes
        // Help to the far right.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        buttonPanel.add(help, gbc);

        // Add the panels.
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // gridwidth is still REMAINDER from the Help button, so mainPanel fills its own row and
        // buttonPanel lands on the row below it.
        add(mainPanel, gbc);

        gbc.insets = new Insets(3, 8, 6, 8);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        add(buttonPanel, gbc);

        // Packing after every component is added sizes the window to their preferred sizes; the
        // size is then locked.
        this.pack();
        this.setResizable(false);

        ok.addActionListener(this);
        cancel.addActionListener(this);
        defaults.addActionListener(this);
        help.addActionListener(this);

        ok.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == e.VK_ENTER)
                    okButtonClicked();
            }
        });

        cancel.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == e.VK_ENTER)
                    hide();
            }
        });

        defaults.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == e.VK_ENTER)
                    defaultsButtonClicked();
            }
        });

        help.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == e.VK_ENTER)
                    helpButtonClicked();
            }
        });

        // windowClosing hides the dialog, windowActivated gives focus to
        // the row field
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // hide() keeps the dialog object and its field values, so the same instance can be
                // shown again.
                hide();

            }

            public void windowActivated(WindowEvent e) {
                renewFocus();
            }
        });
    }

    /**
     * Process action events.
     */
    public void actionPerformed(ActionEvent evt) {
        // process OK and Cancel button events 
        if (evt.getSource() == ok) {
            okButtonClicked();
        } else if (evt.getSource() == cancel) {
            hide();
        } else if (evt.getSource() == defaults) {
            defaultsButtonClicked();
        } else if (evt.getSource() == help) {
            helpButtonClicked();
        }
    }

    /**
     * Inserts a table Box with the specified number of columns and rows
     * at the current cursor position.
     */
    void okButtonClicked() {
        // These are the fallbacks if parsing fails. Rows are parsed first, so "abc" rows with "5"
        // cols gives 2x2, while "3" rows with "x" cols gives 3x2.
        int cols = 2;
        int rows = 2;

        try {
            // Integer.parseInt does not trim, so " 3" fails as well. Zero or negative counts parse
            // and are passed on to makeMTable unchanged.
            rows = Integer.parseInt(row_size.getText());
            cols = Integer.parseInt(col_size.getText());
        } catch (NumberFormatException e) {} //ignore, keep the defaults of 2

        // The cast assumes the editor's document is an EEquation; any other type throws a
        // ClassCastException here.
        EEquation mathMLDocument =
            (EEquation) editorPanel.getMathMLDocument();

        // Create the table cells
        Box newBox =
            Template.makeMTable(
                mathMLDocument.getECursor().getParent(),
                mathMLDocument,
                rows,
                cols);
        // The box is built as a child of the cursor's parent and then inserted through the same
        // path the toolbar uses, after which the dialog hides.
        editorPanel.insertBoxFromToolbar(newBox);
        this.hide();
    }

    /**
     * sets defaults
     */
    void defaultsButtonClicked() {
        // Only the field text is reset; nothing is inserted until OK is pressed.
        row_size.setText("2");
        col_size.setText("2");
    }

    /**
     * brings up the help window
     */
    void helpButtonClicked() {
        // JAVA_HELP uses JavaHelp, HTML_HELP a HelpFrame on this dialog's topic, anything else a
        // HelpFrame with no topic. JavaHelp failures are only printed and the dialog stays open.
        if (HelpInfo.getHelpType() == HelpInfo.JAVA_HELP) {
            try {
                HelpInfo.getJavaHelpObject().showID(
                    "O382",
                    "javax.help.MainWindow",
                    "Main_Window",
                    this);
            } catch (Exception e) {
                System.err.println("Problem opening help: " + e);
            }
        }
        else if (HelpInfo.getHelpType() == HelpInfo.HTML_HELP)
            new HelpFrame(editorPanel, this, "InsertMatrix");
        else
            new HelpFrame(editorPanel, this, "");
    }

    /* renew frame focus */
    final void renewFocus() {
        // This is called on every windowActivated, so returning to the dialog always puts the
        // caret in the row field.
        firstFocusable.requestFocus();
    }
}
