/*
 * Shows text in a read-only, resizable window of 15 rows by 50 columns; callers supply it through
 * setContents.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ClipboardWindow extends Dialog {
    
    private TextArea clipboard_text;

    public ClipboardWindow(Frame parent) {
	super(parent, "System Clipboard Contents");
	this.initUI();
    }    

    public ClipboardWindow(Dialog parent) {
	super(parent, "System Clipboard Contents");
	this.initUI();
    }

    private void initUI() {

	clipboard_text=new TextArea(15, 50);
	clipboard_text.setBackground(Color.white);
	clipboard_text.setEditable(false);

	this.add(clipboard_text, BorderLayout.CENTER);

	this.setResizable(true);
        this.pack();	

	addWindowListener(new WindowAdapter() { 
	    // Closing only hides the window, so the same instance can be shown again later.
	    public void windowClosing(WindowEvent e) { hide(); }}
	);

    }
    
    public void setContents(String text) {
	clipboard_text.setText(text);
    }
}
