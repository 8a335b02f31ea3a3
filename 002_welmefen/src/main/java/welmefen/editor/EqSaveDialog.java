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
 * Asks for the format of the first save of an equation. Each format button closes the dialog
 * and runs the frame's Save As for that format, which asks for the file and remembers the
 * format for later saves.
 */
public class EqSaveDialog extends Dialog implements ActionListener {
    private EditorFrame owner;

    private Panel buttonPanel = new Panel();
    private Button applet = new FixedSizeButton("HTML Applet");
    private Button image = new FixedSizeButton("Image");
    private Button mathml = new FixedSizeButton("MathML");
    private Button cancel = new FixedSizeButton("Cancel");

    public EqSaveDialog(EditorFrame owner) {
        super(owner, VersionInfo.getProduct() + ": Save", true);
        this.owner = owner;

        setBackground(owner.getSchemeColor());
        setFont(UIConstants.DIALOG_FONT);
        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(12, 12, 12, 12);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        add(new Label("Save the equation as:"), gbc);

        buttonPanel.setBackground(owner.getSchemeColorDark());
        buttonPanel.add(applet);
        buttonPanel.add(image);
        buttonPanel.add(mathml);
        buttonPanel.add(cancel);
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        add(buttonPanel, gbc);

        applet.addActionListener(this);
        image.addActionListener(this);
        mathml.addActionListener(this);
        cancel.addActionListener(this);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

        pack();
        setResizable(false);
    }

    /**
     * The dialog is closed before the file dialog of the chosen format opens.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        dispose();

        if (source == applet) {
            owner.eqSaveAsApplet();
        } else if (source == image) {
            owner.eqSaveAsImage();
        } else if (source == mathml) {
            owner.eqSaveAsMathML();
        }
    }
}
