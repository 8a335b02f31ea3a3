/*
 * Edits the applet export preferences (point size, codebase URL, background and foreground colour)
 * held by the owning EditAppletExporter, reading them on open and writing them back through
 * setAppletOptions on OK. Each of the four buttons works both by click, through actionPerformed,
 * and by Enter, through a key listener. Cancel and closing the window reload the saved values, so
 * edits that were never confirmed are dropped; Restore Defaults only refills the fields and saves
 * nothing until OK.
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

import welmefen.constants.UIConstants;
import welmefen.util.AlertBox;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpFrame;

public class AppletOptionDialog extends Dialog implements ActionListener {

    private Panel choices= new Panel();
    
    private Label pt_size_label= new Label("Default point size:          ");
    private TextField pt_size_field= new TextField(2);
    private Label webeq_loc_label= new Label("Codebase URL:              ");
    private TextField webeq_loc_field= new TextField(20);
    private Label backcolor_label= new Label("Background color:      ");
    private TextField backcolor_field= new TextField(7);
    private Label forecolor_label= new Label("Foreground color:      ");
    private TextField forecolor_field= new TextField(7);

    private Panel button_panel= new Panel();
    private Button ok= new FixedSizeButton("OK");
    private Button cancel= new FixedSizeButton("Cancel");
    private Button defaults= new FixedSizeButton("Restore Defaults");
    private Button help= new FixedSizeButton("Help");

    private EditAppletExporter parent = null;
    private Component firstFocusable;    // Receives focus when the window gets active

    public AppletOptionDialog(Frame parent) {
	super(parent, "Applet Export Preferences");
	firstFocusable=pt_size_field;
	// The parent must be an EditAppletExporter, or this cast throws; it has to be stored before
	// initUI, which reads the scheme colours and current values from it.
	this.parent=(EditAppletExporter)parent;
	this.initUI();
    }    

    public AppletOptionDialog(Dialog parent) {
	super(parent, "Applet Export Preferences");
	firstFocusable=pt_size_field;
	this.parent=(EditAppletExporter)parent;
	this.initUI();
    }

    private void initUI() {

	this.setFont(UIConstants.DIALOG_FONT);
	this.setBackground(parent.getSchemeColor());
	choices.setLayout(new GridBagLayout());
	choices.setBackground(parent.getSchemeColor());
	GridBagConstraints c=new GridBagConstraints();
	
	c.insets=new Insets(3,3,3,3);
	c.weightx=1; c.weighty=1;
	c.anchor=GridBagConstraints.WEST;
	// Each row is a label with RELATIVE width followed by a field with REMAINDER, which ends the
	// row and gives a two-column grid; only the first row gets weight, so extra height goes there.
	c.gridwidth=GridBagConstraints.RELATIVE;
	choices.add(pt_size_label, c);
	c.anchor=GridBagConstraints.EAST;
	c.gridwidth=GridBagConstraints.REMAINDER;
	choices.add(pt_size_field, c);
	c.weightx=0; c.weighty=0;
	c.anchor=GridBagConstraints.WEST;
	c.gridwidth=GridBagConstraints.RELATIVE;
	choices.add(webeq_loc_label, c);
	c.anchor=GridBagConstraints.EAST;
	c.gridwidth=GridBagConstraints.REMAINDER;
	choices.add(webeq_loc_field, c);
	c.anchor=GridBagConstraints.WEST;
	c.gridwidth=GridBagConstraints.RELATIVE;
	choices.add(backcolor_label, c);
	c.anchor=GridBagConstraints.EAST;
	c.gridwidth=GridBagConstraints.REMAINDER;
	choices.add(backcolor_field, c);
	c.anchor=GridBagConstraints.WEST;
	c.gridwidth=GridBagConstraints.RELATIVE;
	choices.add(forecolor_label, c);
	c.anchor=GridBagConstraints.EAST;
	c.gridwidth=GridBagConstraints.REMAINDER;
	choices.add(forecolor_field, c);

	button_panel.setBackground(parent.getSchemeColorDark());
	button_panel.setLayout(new GridBagLayout());
	c.weightx=0; c.weighty=0;
	c.gridwidth=1;
    	c.anchor=GridBagConstraints.CENTER;
      	button_panel.add(ok, c);
	button_panel.add(cancel, c);
	button_panel.add(defaults, c);
	// Help takes the rest of the row with weight 1 and anchors east, so it sits apart on the right
	// from OK, Cancel and Restore Defaults.
	c.gridwidth=GridBagConstraints.REMAINDER;
    	c.anchor=GridBagConstraints.EAST;
	c.weightx=1; c.weighty=1;
	button_panel.add(help, c);

	// Lets Enter activate whichever button has keyboard focus, on top of the usual click handled
	// by actionPerformed.
	ok.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ENTER)
    		  okButtonClicked();
	        }
	    } 
	);
	cancel.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ENTER)
		   cancelButtonClicked();
		}
	    } 
	);
	defaults.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ENTER)
		   defaultsButtonClicked();
		}
	    } 
	);
	help.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ENTER)
		   helpButtonClicked();
		}
	    } 
	);


	ok.addActionListener(this);
	cancel.addActionListener(this);
	defaults.addActionListener(this);
	help.addActionListener(this);
	
	this.setLayout(new GridBagLayout()); 
	c.insets=new Insets(0,0,0,0);
	c.weightx=1; c.weighty=1;
	c.fill=GridBagConstraints.HORIZONTAL;
	this.add(choices, c);
	c.weightx=0; c.weighty=0;
	c.anchor=GridBagConstraints.WEST;
      	this.add(button_panel, c);

	this.pack();    
	this.setResizable(false);

	addWindowListener(new WindowAdapter() { 
	    // Closing the window counts as Cancel, so the fields go back to the saved values before
	    // the dialog is hidden.
	    public void windowClosing(WindowEvent e) { cancelButtonClicked(); }
	    public void windowActivated(WindowEvent e) { renewFocus();}
	    }
	);
	// Passing false reads the current settings, while the Restore Defaults action passes true.
	this.setValues(parent.getAppletPtSize(false), parent.getCodebaseURL(false),
		       parent.getBackgroundColor(false), 
		       parent.getForegroundColor(false));
    }
    
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == this.ok) {
	    okButtonClicked();
	} else if(e.getSource() == this.cancel) {
	    cancelButtonClicked();
        } else if(e.getSource() == this.help) {
	    helpButtonClicked();
        } else if(e.getSource() == this.defaults) {
	    defaultsButtonClicked();
	}
    }

    private void setValues(int appletPtSize, String codebase, String background,
			   String foreground) {
	// The point size is turned into text by string concatenation, e.g. 12 becomes "12".
	pt_size_field.setText(""+appletPtSize);
	webeq_loc_field.setText(codebase);
	backcolor_field.setText(background);
	forecolor_field.setText(foreground);
    }

    void okButtonClicked() {
	boolean error=false;
	// Starts from the saved size, so when the field does not parse (say "12pt") that size is sent
	// on while the three text fields are still applied.
	int temp_appletPtSize=parent.getAppletPtSize(false);
	try {
	    temp_appletPtSize=Integer.parseInt(pt_size_field.getText());
	} catch (NumberFormatException nfe) {
	    error=true;
	    new AlertBox(this,"Error",
			 "For default point size, you can only input numbers without unit").show();
	}

	String temp_codebase=webeq_loc_field.getText();
	String temp_background=backcolor_field.getText();
	String temp_foreground=forecolor_field.getText();
	
	parent.setAppletOptions(temp_appletPtSize, temp_codebase,
				temp_background, temp_foreground);
	// After a parse error the dialog stays open so the user can fix the size; the alert was
	// already shown above.
	if(!error) this.hide();
    }

    void cancelButtonClicked() {
	this.setValues(parent.getAppletPtSize(false), parent.getCodebaseURL(false),
		       parent.getBackgroundColor(false), 
		       parent.getForegroundColor(false));
	this.hide();
    }
    
    void defaultsButtonClicked() {
	// Only refills the fields; nothing is stored until OK is pressed.
	this.setValues(parent.getAppletPtSize(true), parent.getCodebaseURL(true),
		       parent.getBackgroundColor(true), 
		       parent.getForegroundColor(true));
    }

   void helpButtonClicked() {
       new HelpFrame(parent.getEditorPanel(),this,"AppletOption");
   }
    
    /**
     * Gives focus to the first field when the window gets active
     */
    final void renewFocus(){
      firstFocusable.requestFocus();
    }

}
