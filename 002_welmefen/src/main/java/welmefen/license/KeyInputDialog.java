/*
 * Modal dialog that collects a name, an organization and a registration key for a Key. Pressing
 * Register, or Enter while the button has focus, checks that all three fields are filled. Empty
 * fields get red labels and an alert box. Filled fields are copied into the Key, which then writes
 * its key file before the dialog hides. Because the dialog is modal, a caller blocked in show()
 * goes on only after that hide, or after the window is closed without saving.
 */
package welmefen.license;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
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

public class KeyInputDialog extends Dialog
{
    /**
     * The Key that receives the entered strings and writes them to disk.
     */
    private Key key = null;
    /**
     * When non-null, the registration field is filled with this value and locked, so only name and
     * organization can be typed.
     */
    private String keyString = null;

    private Label name_label = new Label("Name: ", Label.LEFT);
    private Label org_label = new Label("Organization: ", Label.LEFT);
    private Label reg_label = new Label("Registration key: ", Label.LEFT);
    private TextField name_field = new TextField(30);
    private TextField org_field = new TextField(30);
    private TextField reg_field = new TextField(30);
    private Button ok_button = new FixedSizeButton("Register");
    
    public KeyInputDialog( Frame parent, Key pd )
    {
        super( parent, true );
        key = pd;
        
        initUI();
    }

    public KeyInputDialog( Frame parent, Key pd, String keystr )
    {
        super( parent, true );
        key = pd;
        keyString = keystr;
        
        initUI();
    }

    private void initUI()
    {
        setTitle("Enter the registration information");
        setFont(UIConstants.DIALOG_FONT);
        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(3, 3, 3, 3);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // RELATIVE on the label and REMAINDER on the field put each label and its field on one
        // row; the button then gets a full row of its own, centered.
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(name_label, c);
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(name_field, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(org_label, c);
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(org_field, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(reg_label, c);
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(reg_field, c);

        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(ok_button, c);

        // The field is set before pack(), so the computed dialog size reflects its contents.
        if (keyString != null)
        {
            reg_field.setText(keyString);
            reg_field.setEnabled(false);
        }
        else
        {
            reg_field.setText("");
            reg_field.setEnabled(true);
        }
        

        pack();
        setResizable(false);

        ok_button.addActionListener
            (
             new ActionListener()
             {
                 public void actionPerformed(ActionEvent e)
                 {
                     okButtonClicked();
                 }
             }
             );

        // Enter only triggers Register while the button has keyboard focus; a listener on the
        // button does not see Enter typed in a text field.
        ok_button.addKeyListener(new KeyAdapter() {
              public void keyPressed(KeyEvent evt)
                  {
                      if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                      {
                          okButtonClicked();
                      }
                  }
            });
        
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // Closing hides the dialog without touching the Key, so a blocked caller resumes
                // with the Key's strings unchanged.
                hide();
            }
        });
   }

    void okButtonClicked()
    {
        String name_text = null;
        String org_text = null;
        String reg_text = null;
        // do_close is set when any field is empty, and then stops the save.
        boolean do_close = false;
        
        // make sure we have all required info.
        name_text = name_field.getText();
        if ( name_text == null || name_text.length() == 0 )
        {
            do_close=true;
            name_label.setForeground(Color.red);
        }
        else name_label.setForeground(Color.black);

        org_text = org_field.getText();
        if ( org_text == null || org_text.length() == 0 )
        {
            do_close=true;
            org_label.setForeground(Color.red);
        }
        else org_label.setForeground(Color.black);

        reg_text = reg_field.getText();
        if ( reg_text == null || reg_text.length() == 0 )
        {
            do_close=true;
            reg_label.setForeground(Color.red);
        }
        else reg_label.setForeground(Color.black);


        if ( do_close )
        {
            alert("Some of the required fields are missing, please check again.");
            return;
        }

        // The setters must run before updateKeyFile, because it writes these three strings from
        // the Key's fields.
        key.setNameString(name_text);
        key.setOrgString(org_text);
        key.setKeyString(reg_text);
        key.updateKeyFile();
        hide();
    }

    private void alert(String message)
    {
    	// This dialog is the owner of the alert box.
    	AlertBox abox = new AlertBox(this,message);
        abox.show();
    }
}
