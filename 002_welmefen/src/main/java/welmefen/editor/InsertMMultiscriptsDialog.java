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
import java.util.Vector;

import welmefen.app.AuthorEditorPanel;
import welmefen.app.EEquation;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MRow;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpFrame;

/**
 * This class provides the UI to insert an mmultiscripts element, a base with any number of
 * subscript/superscript pairs after it and before it, into an equation in an editor window.
 */
public class InsertMMultiscriptsDialog extends Dialog implements ActionListener {
    private final String IDS_POST = "Number of postscript pairs:";

    private final String IDS_PRE = "Number of prescript pairs:";

    private static final String IDS_INSERT_MMULTISCRIPTS_DLG_TITLE = "Insert Multiscripts";

    // Main Panel
    private Panel mainPanel = new Panel();

    private Label post_label = new Label(IDS_POST);
    private TextField post_size = new TextField(2);

    private Label pre_label = new Label(IDS_PRE);
    private TextField pre_size = new TextField(2);

    // Button Bar Panel.
    private Panel buttonPanel = new Panel();

    // Buttons
    private Button ok = new FixedSizeButton("OK");

    private Button cancel = new FixedSizeButton("Cancel");

    private Button defaults = new FixedSizeButton("Restore Defaults");

    private Button help = new FixedSizeButton("Help");

    private AuthorEditorPanel editorPanel = null;

    /**
     * Declared below post_size so that it is not null.
     */
    private Component firstFocusable = post_size;

    /**
     * Creates a new InsertMMultiscriptsDialog instance.
     */
    public InsertMMultiscriptsDialog(AuthorEditorPanel ed, Frame fr) {
        // Modal: show() blocks the caller until OK, Cancel or closing the window hides the dialog.
        super(fr, IDS_INSERT_MMULTISCRIPTS_DLG_TITLE, true);
        editorPanel = ed;

        initUI();
    }

    /**
     * Creates a new InsertMMultiscriptsDialog instance.
     */
    public InsertMMultiscriptsDialog(AuthorEditorPanel ed, Dialog dg) {
        super(dg, IDS_INSERT_MMULTISCRIPTS_DLG_TITLE, true);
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

        // postscript pairs, label and field on one grid row
        gbc.insets = new Insets(8, 8, 3, 0);
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(post_label, gbc);
        gbc.insets = new Insets(8, 0, 3, 8);
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(post_size, gbc);

        // prescript pairs
        gbc.insets = new Insets(3, 8, 3, 0);
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(pre_label, gbc);
        gbc.insets = new Insets(3, 0, 3, 8);
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(pre_size, gbc);

        defaultsButtonClicked();

        // Bottom Panel.
        buttonPanel.setBackground(editorPanel.myColorDark);
        buttonPanel.setLayout(new GridBagLayout());
        gbc.insets = new Insets(3, 0, 0, 3);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        buttonPanel.add(ok, gbc);
        gbc.insets = new Insets(3, 3, 0, 3);
        buttonPanel.add(cancel, gbc);
        buttonPanel.add(defaults, gbc);
        gbc.insets = new Insets(3, 3, 0, 0);
        // Help ends the button row and is pushed to the right edge.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        buttonPanel.add(help, gbc);

        // Add the panels, one per row.
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(mainPanel, gbc);

        gbc.insets = new Insets(3, 8, 6, 8);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        add(buttonPanel, gbc);

        this.pack();
        this.setResizable(false);

        ok.addActionListener(this);
        cancel.addActionListener(this);
        defaults.addActionListener(this);
        help.addActionListener(this);

        ok.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    okButtonClicked();
            }
        });

        cancel.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    hide();
            }
        });

        defaults.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    defaultsButtonClicked();
            }
        });

        help.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    helpButtonClicked();
            }
        });

        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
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
     * Inserts an mmultiscripts element at the cursor: the base, the postscript pairs, the end of
     * the postscripts, then the prescript pairs, each script an empty template. The base is the
     * current template, so a selection goes into it and the cursor starts there.
     */
    void okButtonClicked() {
        // Fallback of one postscript pair and one prescript pair when parsing fails.
        int post = 1;
        int pre = 1;

        try {
            post = Integer.parseInt(post_size.getText());
            pre = Integer.parseInt(pre_size.getText());
        } catch (NumberFormatException e) {} //ignore, keep the defaults

        EEquation mathMLDocument =
            (EEquation) editorPanel.getMathMLDocument();

        Vector slots = new Vector();
        MMultiscripts box = new MMultiscripts(mathMLDocument.getECursor().getParent());
        addSlot(box, slots);
        for (int i = 0; i < 2 * post; i++) {
            addSlot(box, slots);
        }
        box.postscripts_done();
        for (int i = 0; i < 2 * pre; i++) {
            addSlot(box, slots);
        }

        for (int i = 0; i < slots.size(); i++) {
            mathMLDocument.addTemplate((Template) slots.elementAt(i));
        }
        mathMLDocument.setCurrentTemplate((Template) slots.elementAt(0));

        editorPanel.insertBoxFromToolbar(box, true);
        this.hide();
    }

    /**
     * Appends an empty template wrapped in an mrow to box and lists it in slots.
     */
    private void addSlot(Box box, Vector slots) {
        MRow row = new MRow(box);
        box.addChild(row);
        Template t = new Template(row);
        row.addChild(t);
        slots.addElement(t);
    }

    /**
     * sets defaults
     */
    void defaultsButtonClicked() {
        post_size.setText("1");
        pre_size.setText("1");
    }

    /**
     * brings up the help window
     */
    void helpButtonClicked() {
        new HelpFrame(editorPanel, this, "InsertMMultiscripts");
    }

    /* renew frame focus */
    final void renewFocus() {
        firstFocusable.requestFocus();
    }
}
