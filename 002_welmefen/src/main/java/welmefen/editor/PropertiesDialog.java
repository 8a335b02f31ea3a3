/*
 * Base class for the modal property dialogs. It owns the Done, Apply, Cancel and Help buttons,
 * routes their action and key events, and leaves the actual writing of values to the subclass's
 * apply(). The enabled state of Apply works as a change flag: typing, item changes and Delete over
 * selected text enable it, and Done calls apply() only when it is enabled. Undo info is stored
 * before each apply(), and afterwards valid decides whether the dialog stays open with focus on
 * invalidInput or closes and hands focus back to the editor panel. checkUpdate holds the rule for
 * writing, keeping or removing a single attribute on a Box.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import welmefen.app.AuthorEditorPanel;
import welmefen.app.EEquation;
import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.util.AlertBox;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpFrame;
import welmefen.util.HelpInfo;

/**
 * Abstract class for Dialog windows of Properties for each element.
 */

public abstract class PropertiesDialog extends Dialog  
    implements AttributeConstants, WindowListener, 
    ActionListener, ItemListener, KeyListener
{
    protected SelectionAttributes sAttribs = null;
    /**
     * The host window of the editor panel, read once in the constructor.
     */
    protected Window window = null;
    protected AuthorEditorPanel editorPanel = null;
    /**
     * Exactly one of ownerFrame and ownerDialog is set, by whichever constructor ran, and
     * showAlert uses that one. If the owner passed in was null, neither is set and showAlert shows
     * nothing.
     */
    protected Frame ownerFrame = null;
    protected Dialog ownerDialog = null;
    protected Panel buttonPanel = new Panel();
    protected Button okButton = new FixedSizeButton("Done");
    protected Button applyButton = new FixedSizeButton("Apply");
    protected Button cancelButton = new FixedSizeButton("Cancel");
    protected Button helpButton = new FixedSizeButton("Help");
    /**
     * Holds the outcome of the last apply(). actionPerformed, okButtonClicked and
     * applyButtonClicked read it, but this class never assigns it, so it stays true unless a
     * subclass sets it.
     */
    protected boolean valid = true;
    /**
     * This field gets focus when valid is false. It must be non-null whenever apply() leaves valid
     * false, or requestFocus throws NullPointerException.
     */
    protected TextField invalidInput;
    /**
     * renewFocus gives focus to this component on every window activation, so it must be set
     * before the dialog first becomes active.
     */
    protected Component firstFocusable;

    public PropertiesDialog(AuthorEditorPanel authorEditorPanel, Dialog owner)
    {
        // The dialog is modal and has an empty title. The buttons already exist at this point,
        // because field initializers run right after super(), so registerButtonListeners can
        // attach to them. authorEditorPanel must be non-null.
        super(owner, "", true);
        ownerDialog = owner;
        editorPanel = authorEditorPanel;
        window = editorPanel.getHostWindow();
        addWindowListener(this);
        registerButtonListeners();
    }

    public PropertiesDialog(AuthorEditorPanel authorEditorPanel, Frame owner)
    {
        super(owner, "", true);
        ownerFrame = owner;
        editorPanel = authorEditorPanel;
        window = editorPanel.getHostWindow();
        addWindowListener(this);
        registerButtonListeners();
    }

    protected void checkUpdate(Box s, short key, String value)
    {
        // Passes enter as false, so the attribute is written only when the value differs from the
        // stored one.
        checkUpdate(s, key, value, false);
    }
    
    protected void checkUpdate(Box s, short key, String value, boolean enter)
    {
        // The three reset words take priority over enter: checkUpdate(s, k, "automatic", true)
        // removes the attribute instead of storing the word. value must be non-null, because
        // equals is called on it.
        if (value.equals("") || 
                value.equals("inherited") || value.equals("automatic")) {
            s.removeAttributeByKey(key);
        } 
        else
        if (enter == true) {
            // When enter is true the value is written even if the stored string already equals it.
            s.setAttributeByKey(key, value);
        } 
        else 
        if (!value.equals(s.getAttributeAsString(key))) {
            // Otherwise the value is written only when it changes; with a stored "2" and a value
            // of "2", nothing is set.
            s.setAttributeByKey(key, value);
        }       
    }
    
    protected boolean validateProperties()
    {
        // Returns false in this class; a subclass can override it.
        return false;
    }

    protected void showAlert(String attr)
    {
        String message = "The attribute value for " + attr + " is invalid, please check again.";
        if (ownerFrame != null) {
            new AlertBox(ownerFrame, "Error", message).show();
        } else if (ownerDialog != null) {
            new AlertBox(ownerDialog, "Error", message).show();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        // Cancel and Help are recognised by action command, which for an AWT Button defaults to
        // its label. Done, Apply and Enter in a TextField are recognised by event source. The
        // equation is looked up before any branch, so the cast must succeed even for Cancel and
        // Help.
        String command = e.getActionCommand();
    
        EEquation equation = 
            (EEquation)editorPanel.getMathMLDocument();
        if ("Cancel".equals(command)) {
            cancelButtonClicked();
        } else if ("Help".equals(command)) {
            helpButtonClicked();
        } else {
            // Enter in a listening TextField applies at once, storing undo info first, without
            // checking whether Apply is enabled.
            if (e.getSource() instanceof TextField) {
                equation.storeUndoInfo();
                apply();
            } else if (e.getSource() == applyButton) {
                applyButtonClicked();
            } else if (e.getSource() == okButton) {
                okButtonClicked();
            }
            // Every path except Cancel and Help reaches this check, even a source that matched no
            // branch. The equation is marked tainted only if valid is still true, so a rejected
            // Done leaves it unmarked.
            if (valid) {
                equation.setTainted(true);
            }
        }
    }

    /**
     * The callers store undo info just before this method and read valid, and invalidInput when
     * valid is false, right after it returns.
     */
    protected abstract void apply();

    /**
     * windowClosing runs this hook; it is empty in this class.
     */
    protected void returnToNormalView()
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
        // Closing the window applies nothing, like Cancel, but it also runs returnToNormalView and
        // does not renew the editor panel's focus.
        hide();
        returnToNormalView();
        editorPanel.updateProperties();
        editorPanel.highlightAncestry();
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
        // This runs on every activation, so firstFocusable must already be non-null the first time
        // the dialog becomes active.
        renewFocus();
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void itemStateChanged(ItemEvent e)
    {
        // Any item change counts as an edit: enabling Apply is what later makes Done call apply().
        applyButton.setEnabled(true);
        editorPanel.highlightAncestry();
    }

    public void keyPressed(KeyEvent e)
    {
        // Enter on a focused button runs that button's callback; Enter in other components is not
        // handled here.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {        
            if (e.getSource() == okButton) {
                okButtonClicked();    
            } else if (e.getSource() == applyButton) { 
                applyButtonClicked();
            } else if (e.getSource() == cancelButton) {           
                cancelButtonClicked();            
            }else if (e.getSource() == helpButton) { 
                helpButtonClicked();
            } 
        }   
        else 
        // enable Apply when a Delete is done
        // with some text selected in a text box
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            // Delete with no text selected leaves Apply as it was; only Delete over a non-empty
            // selection counts as a change.
            if (e.getSource() instanceof TextField) {
                String selected = (((TextField)e.getSource()).getSelectedText());
                if (selected != null && selected.length() > 0) {
                    applyButton.setEnabled(true);
                }
            }     
        }
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
        // Every typed key counts as a change, even one that leaves the text the same.
        applyButton.setEnabled(true);
        editorPanel.highlightAncestry();
    }

    /** Callback for the Done button. */
    protected void okButtonClicked()
    {
        // If Apply is still disabled, nothing has changed since the last apply, so Done only
        // closes. Otherwise it applies first and, if that fails, stays open with focus on
        // invalidInput.
        if (applyButton.isEnabled()) {
            ((EEquation)editorPanel.
                    getMathMLDocument()).storeUndoInfo();
            apply();
            if (!valid) {
                invalidInput.requestFocus();
                return;
            }
        }
        
        hide();
        // After the dialog hides, the editor's selection and highlight are cleared before focus
        // returns to the editor panel.
        editorPanel.clearSelection();
        editorPanel.repaintEquation();
        editorPanel.highlightAncestor(null);
        editorPanel.renewFocus();
    }

    /** Callback for the Apply button. */
    protected void applyButtonClicked()
    {
        ((EEquation)editorPanel.
                getMathMLDocument()).storeUndoInfo();
        // Apply runs whether or not the button is enabled. On success focus moves to Done, so a
        // following Enter closes the dialog.
        apply();
        if (valid) {
            okButton.requestFocus();
        } else {
            invalidInput.requestFocus();
        }
    }

    /** Callback for the Cancel button. */
    protected void cancelButtonClicked()
    {
        // Cancel applies nothing and calls updateProperties only after the dialog is hidden.
        hide();
        editorPanel.updateProperties();
        editorPanel.highlightAncestry();
        editorPanel.renewFocus();
    }

    /** Callback for the Help button; is customized for different dialogs. */
    protected void helpButtonClicked()
    {
        // The first matching branch wins. The font dialogs are matched by exact class name, so a
        // subclass of them gets help only if a later instanceof matches, and a dialog matching
        // none does nothing. JAVA_HELP opens a JavaHelp topic id, HTML_HELP a HelpFrame with a
        // topic key, and any other value a HelpFrame with an empty key.
        String dialogName = this.getClass().getName();    
        if (this instanceof ActionPropDialog) { 
           if (HelpInfo.getHelpType() == HelpInfo.JAVA_HELP) {
                try {
                    HelpInfo.getJavaHelpObject().showID
                    ("O408", "javax.help.MainWindow", "Main_Window", this );
                } 
                catch (Exception javaHelpEx)
                {
                    // A failure to open JavaHelp is only printed to standard error. No HelpFrame
                    // is opened in its place and the dialog stays open.
                    System.err.println ("Problem opening help: " +
                            javaHelpEx);
                }
            }
            else
            if (HelpInfo.getHelpType() == HelpInfo.HTML_HELP) {
                new HelpFrame(editorPanel, this, "ActionProp");
            }
            else {
                new HelpFrame(editorPanel, this, "");    
            }
        }
        else
        if (dialogName.equals("welmefen.editor.AuthorFontPropDialog")) { 
            if (HelpInfo.getHelpType() == HelpInfo.JAVA_HELP) {
                try {
                    HelpInfo.getJavaHelpObject().showID
                    ("O8289", "javax.help.MainWindow", "Main_Window", this );
                } 
                catch (Exception javaHelpEx)
                {
                    System.err.println ("Problem opening help: " +
                            javaHelpEx);
                }
            }
            else
            if (HelpInfo.getHelpType() == HelpInfo.HTML_HELP) {
                new HelpFrame(editorPanel, this, "FontProp");
            }
            else {
                new HelpFrame(editorPanel, this, "");    
            }
        }
        else
        if (dialogName.equals("welmefen.editor.ExpertFontPropDialog")) { 
            if (HelpInfo.getHelpType() == HelpInfo.JAVA_HELP) {
                try {
                    HelpInfo.getJavaHelpObject().showID
                    ("O390", "javax.help.MainWindow", "Main_Window", this );
                } 
                catch (Exception javaHelpEx)
                {
                    System.err.println ("Problem opening help: " +
                            javaHelpEx);
                }
            }
            else
            if (HelpInfo.getHelpType() == HelpInfo.HTML_HELP) {
                new HelpFrame(editorPanel, this, "FontProp");
            }
            else {
                new HelpFrame(editorPanel, this, "");    
            }
        }
        else if (this instanceof OpPropDialog) {
            if (HelpInfo.getHelpType() == HelpInfo.JAVA_HELP) {
                try {
                    HelpInfo.getJavaHelpObject().showID
                    ("O399", "javax.help.MainWindow", "Main_Window", this );
                } 
                catch (Exception javaHelpEx)
                {
                    System.err.println ("Problem opening help: " +
                            javaHelpEx);
                }
            }
            else
            if (HelpInfo.getHelpType() == HelpInfo.HTML_HELP) {
                new HelpFrame(editorPanel, this, "OpProp");
            }
            else {
                new HelpFrame(editorPanel, this, "");    
            }    
        }
        else if (this instanceof LayoutPropDialog) {
            if (HelpInfo.getHelpType() == HelpInfo.JAVA_HELP) {
                try {
                    HelpInfo.getJavaHelpObject().showID
                    ("O402", "javax.help.MainWindow", "Main_Window", this );
                } 
                catch (Exception javaHelpEx)
                {
                    System.err.println ("Problem opening help: " +
                            javaHelpEx);
                }
            }
            else
            if (HelpInfo.getHelpType() == HelpInfo.HTML_HELP) {
                new HelpFrame(editorPanel, this, "LayoutProp");
            }
            else {
                new HelpFrame(editorPanel, this, "");    
            }    
        }
        else if (this instanceof MatrixPropDialog) {
            if (HelpInfo.getHelpType() == HelpInfo.JAVA_HELP) {
                try {
                    HelpInfo.getJavaHelpObject().showID
                    ("O405", "javax.help.MainWindow", "Main_Window", this );
                } 
                catch (Exception javaHelpEx)
                {
                    System.err.println ("Problem opening help: " +
                            javaHelpEx);
                }
            }
            else
            if (HelpInfo.getHelpType() == HelpInfo.HTML_HELP) {
                new HelpFrame(editorPanel, this, "MatrixProp");
            }
            else {
                new HelpFrame(editorPanel, this, "");    
            }    
        }
        else if (this instanceof MSpacePropDialog) {
            // The help topic for this dialog depends on its title: a title starting with "Insert"
            // gets the insert topic and any other title gets the properties topic, so changing the
            // title changes which help opens.
            if (getTitle().startsWith("Insert")) {
                if (HelpInfo.getHelpType() == HelpInfo.JAVA_HELP) {
                    try {
                        HelpInfo.getJavaHelpObject().showID
                        ("O560", "javax.help.MainWindow", "Main_Window", this );
                    } 
                    catch (Exception javaHelpEx)
                    {
                        System.err.println ("Problem opening help: " +
                                javaHelpEx);
                    }
                }
                else
                if (HelpInfo.getHelpType() == HelpInfo.HTML_HELP) {
                    new HelpFrame(editorPanel, this, "InsertMSpace");
                }
                else {
                    new HelpFrame(editorPanel, this, "");    
                }    
            }
            else {
                if (HelpInfo.getHelpType() == HelpInfo.JAVA_HELP) {
                    try {
                        HelpInfo.getJavaHelpObject().showID
                        ("O537", "javax.help.MainWindow", "Main_Window", this );
                    } 
                    catch (Exception javaHelpEx)
                    {
                        System.err.println ("Problem opening help: " +
                                javaHelpEx);
                    }
                }
                else
                if (HelpInfo.getHelpType() == HelpInfo.HTML_HELP) {
                    new HelpFrame(editorPanel, this, "MSpaceProp");
                }
                else {
                    new HelpFrame(editorPanel, this, "");    
                }    
            
            }
        }
        else if (this instanceof CommonAttrsPropDialog) {
            if (HelpInfo.getHelpType() == HelpInfo.JAVA_HELP) {
                try {
                    HelpInfo.getJavaHelpObject().showID
                    ("O7968", "javax.help.MainWindow", "Main_Window", this );
                } 
                catch (Exception javaHelpEx)
                {
                    System.err.println ("Problem opening help: " +
                            javaHelpEx);
                }
            }
            else
            if (HelpInfo.getHelpType() == HelpInfo.HTML_HELP) {
                new HelpFrame(editorPanel, this, "CommonProp");
            }
            else {
                new HelpFrame(editorPanel, this, "");    
            }    
        }
    }

    protected void registerButtonListeners()
    {
        // Each button gets both listeners, so a click reaches actionPerformed and Enter on a
        // focused button reaches keyPressed. Both constructors call this method, and calling it
        // again would add every listener a second time.
        okButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);
        okButton.addKeyListener(this);
        applyButton.addKeyListener(this);
        cancelButton.addKeyListener(this);
        helpButton.addKeyListener(this);
    }

    protected void renewFocus()
    {
        firstFocusable.requestFocus();
    }
}
