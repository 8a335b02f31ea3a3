package welmefen.editor;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;
import welmefen.util.VersionInfo;

/**
 * Asks whether a changed equation should be saved before it is dropped. The dialog is modal, so
 * show() returns once the user has chosen, and getAnswer then tells the choice.
 */
public class ConfirmDialog extends Dialog implements ActionListener {
    /**
     * Answers: 0 saves first, 1 drops the changes, 2 cancels.
     */
    private static final int SAVE = 0;
    private static final int DISCARD = 1;
    private static final int CANCEL = 2;

    private int answer = CANCEL;

    private Panel buttonPanel = new Panel();
    private Button yes = new FixedSizeButton("Yes");
    private Button no = new FixedSizeButton("No");
    private Button cancel = new FixedSizeButton("Cancel");

    public ConfirmDialog(EditorFrame owner) {
        super(owner, VersionInfo.getProduct() + " Editor", true);

        setBackground(owner.getSchemeColor());
        setFont(UIConstants.DIALOG_FONT);
        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(12, 12, 12, 12);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        add(new Label("The equation has changed. Save it?"), gbc);

        buttonPanel.setBackground(owner.getSchemeColorDark());
        buttonPanel.add(yes);
        buttonPanel.add(no);
        buttonPanel.add(cancel);
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        add(buttonPanel, gbc);

        yes.addActionListener(this);
        no.addActionListener(this);
        cancel.addActionListener(this);

        // Closing the window counts as Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                answer = CANCEL;
                hide();
            }

            public void windowActivated(WindowEvent e) {
                yes.requestFocus();
            }
        });

        pack();
        setResizable(false);
    }

    /**
     * Every way of closing the dialog sets the answer, so a reused dialog never reports an
     * earlier choice.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == yes) {
            answer = SAVE;
        } else if (e.getSource() == no) {
            answer = DISCARD;
        } else {
            answer = CANCEL;
        }
        hide();
    }

    /**
     * 0 = save first, 1 = discard the changes, 2 = cancel.
     */
    public int getAnswer() {
        return answer;
    }
}
