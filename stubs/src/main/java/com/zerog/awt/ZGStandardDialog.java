/*
 * Stand-in for the installer host's standard dialog, which can't be had here:
 * a modal AWT dialog that shows its title and message with an OK button.
 */
package com.zerog.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ZGStandardDialog extends Dialog implements ActionListener {
    public ZGStandardDialog(String title, String message) {
        super(new Frame(), title, true);
        TextArea text = new TextArea(message, 5, 50, TextArea.SCROLLBARS_NONE);
        text.setEditable(false);
        add("Center", text);
        Panel buttons = new Panel(new FlowLayout());
        Button ok = new Button("OK");
        ok.addActionListener(this);
        buttons.add(ok);
        add("South", buttons);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        dispose();
    }
}
