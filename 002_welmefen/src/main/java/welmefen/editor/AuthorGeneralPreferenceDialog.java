package welmefen.editor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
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

import welmefen.app.AuthorConfigurationInfo;
import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpFrame;

/**
 * The General Editing preferences: spacebar behaviour, automatic stretchy parentheses, italics
 * and function names, upper-case Greek style, the differential d, and the toolbar. Only the
 * controls the configuration includes are shown. Values reach the editor window only through
 * OK.
 */
public class AuthorGeneralPreferenceDialog extends Dialog implements ActionListener {
    /**
     * Spacebar choices, in the order of the behaviour values 0 to 3 of WebEQInputHandler.
     */
    private static final String[] SPACEBAR_ITEMS = {
        "Add invisible times after an operand",
        "Always add invisible times",
        "Always add a thin space",
        "Do nothing"
    };

    /**
     * Toolbar names and the items that show them, in the same order.
     */
    private static final String[] TOOLBAR_NAMES = {
        "#standard", "#basic", "#extrasymbols", "#websafe", "custom"
    };
    private static final String[] TOOLBAR_ITEMS = {
        "Standard", "Basic", "Extra symbols", "Web safe", "Custom"
    };

    private AuthorConfigurationInfo configInfo;
    private EditTopWindow editorWindow;

    private Panel choices = new Panel();
    private Choice spacebar_choice = new Choice();
    private Checkbox stretchy_checkbox = new Checkbox("Parentheses stretch to fit their contents");
    private Checkbox italics_checkbox = new Checkbox("Automatic italics for identifiers");
    private Checkbox functions_checkbox = new Checkbox("Recognize common function names");
    private Checkbox greek_checkbox = new Checkbox("Upper-case Greek letters in normal style");
    private Checkbox dd_checkbox = new Checkbox("Show the differential d double-struck");
    private Choice toolbar_choice = new Choice();
    private TextField toolbar_file_field = new TextField(30);
    private Button browse = new FixedSizeButton("Browse...");

    private Panel button_panel = new Panel();
    private Button ok = new FixedSizeButton("OK");
    private Button cancel = new FixedSizeButton("Cancel");
    private Button defaults = new FixedSizeButton("Restore Defaults");
    private Button help = new FixedSizeButton("Help");

    /**
     * The owner must be an EditTopWindow, or the cast throws ClassCastException.
     */
    public AuthorGeneralPreferenceDialog(Frame owner, AuthorConfigurationInfo configInfo) {
        super(owner, "General Editing Preferences", true);
        editorWindow = (EditTopWindow) owner;
        this.configInfo = configInfo;
        initUI();
    }

    public AuthorGeneralPreferenceDialog(Dialog owner, AuthorConfigurationInfo configInfo) {
        super(owner, "General Editing Preferences", true);
        editorWindow = (EditTopWindow) owner;
        this.configInfo = configInfo;
        initUI();
    }

    private void initUI() {
        setBackground(editorWindow.getSchemeColor());
        setFont(UIConstants.DIALOG_FONT);

        for (int i = 0; i < SPACEBAR_ITEMS.length; i++) {
            spacebar_choice.addItem(SPACEBAR_ITEMS[i]);
        }
        for (int i = 0; i < TOOLBAR_ITEMS.length; i++) {
            toolbar_choice.addItem(TOOLBAR_ITEMS[i]);
        }

        choices.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;

        // Each included option gets its own row; a label and its control share a row.
        if (configInfo.includeGeneralPref()) {
            if (configInfo.includeSpacebar()) {
                c.gridwidth = GridBagConstraints.RELATIVE;
                choices.add(new Label("Spacebar:"), c);
                c.gridwidth = GridBagConstraints.REMAINDER;
                choices.add(spacebar_choice, c);
            }
            c.gridwidth = GridBagConstraints.REMAINDER;
            if (configInfo.includeParenthesesStretchy())
                choices.add(stretchy_checkbox, c);
            if (configInfo.includeAutoItalic())
                choices.add(italics_checkbox, c);
            if (configInfo.includeCommonFunctions())
                choices.add(functions_checkbox, c);
            if (configInfo.includeGreekUppercase())
                choices.add(greek_checkbox, c);
            if (configInfo.includeRenderDDdoublestruck())
                choices.add(dd_checkbox, c);
        }
        if (configInfo.includeToolbarConfig()) {
            c.gridwidth = GridBagConstraints.RELATIVE;
            choices.add(new Label("Toolbar:"), c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            choices.add(toolbar_choice, c);
            c.gridwidth = GridBagConstraints.RELATIVE;
            choices.add(new Label("Custom toolbar file:"), c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            choices.add(toolbar_file_field, c);
            choices.add(browse, c);
        }

        button_panel.setBackground(editorWindow.getSchemeColorDark());
        button_panel.setLayout(new GridBagLayout());
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;
        button_panel.add(ok, c);
        button_panel.add(cancel, c);
        button_panel.add(defaults, c);
        // Help ends the button row and takes the spare width, which pushes it to the right edge.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        button_panel.add(help, c);

        ok.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    okButtonClicked();
                }
            }
        });
        cancel.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    cancelButtonClicked();
                }
            }
        });
        ok.addActionListener(this);
        cancel.addActionListener(this);
        defaults.addActionListener(this);
        help.addActionListener(this);
        browse.addActionListener(this);

        setLayout(new GridBagLayout());
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(choices, c);
        c.weightx = 0.0;
        c.weighty = 0.0;
        add(button_panel, c);

        setValues(false);

        pack();
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            // Closing the window counts as Cancel.
            public void windowClosing(WindowEvent e) {
                cancelButtonClicked();
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == ok) {
            okButtonClicked();
        } else if (e.getSource() == cancel) {
            cancelButtonClicked();
        } else if (e.getSource() == defaults) {
            defaultsButtonClicked();
        } else if (e.getSource() == help) {
            helpButtonClicked();
        } else if (e.getSource() == browse) {
            browseButtonClicked();
        }
    }

    /**
     * Fills every control, shown or not, from the window's values: the current ones, or the
     * defaults when get_defaults is true.
     */
    private void setValues(boolean get_defaults) {
        spacebar_choice.select(editorWindow.getSpacebarBehavior(get_defaults));
        stretchy_checkbox.setState(editorWindow.getAutoStretchy(get_defaults));
        italics_checkbox.setState(editorWindow.getAutoItalics(get_defaults));
        functions_checkbox.setState(editorWindow.getAutoFunctions(get_defaults));
        greek_checkbox.setState(editorWindow.getUpperGreekNormal(get_defaults));
        dd_checkbox.setState(editorWindow.getDifferentialDDoubleStruck(get_defaults));

        // An unknown toolbar name selects the first entry.
        String name = editorWindow.getToolbarName(get_defaults);
        int index = 0;
        for (int i = 0; i < TOOLBAR_NAMES.length; i++) {
            if (TOOLBAR_NAMES[i].equals(name)) {
                index = i;
            }
        }
        toolbar_choice.select(index);
        toolbar_file_field.setText(editorWindow.getToolbarConfigFile(get_defaults));
    }

    /**
     * Hidden controls still hold the values they were filled with, so passing them on keeps
     * those settings as they were.
     */
    void okButtonClicked() {
        editorWindow.setEditingPreferences(spacebar_choice.getSelectedIndex(),
                                           stretchy_checkbox.getState(),
                                           italics_checkbox.getState(),
                                           functions_checkbox.getState(),
                                           greek_checkbox.getState(),
                                           dd_checkbox.getState());
        if (configInfo.includeToolbarConfig()) {
            editorWindow.setToolbarPreferences(TOOLBAR_NAMES[toolbar_choice.getSelectedIndex()],
                                               toolbar_file_field.getText());
        }
        hide();
    }

    /**
     * The controls are reloaded from the stored values so the next showing starts from them.
     */
    void cancelButtonClicked() {
        setValues(false);
        hide();
    }

    /**
     * Only fills the controls with defaults; nothing is stored until OK.
     */
    void defaultsButtonClicked() {
        setValues(true);
    }

    /**
     * A chosen file also selects the custom toolbar.
     */
    void browseButtonClicked() {
        String file = editorWindow.loadToolbarConfigFile();
        if (file != null) {
            toolbar_file_field.setText(file);
            toolbar_choice.select(TOOLBAR_NAMES.length - 1);
        }
    }

    void helpButtonClicked() {
        new HelpFrame(editorWindow.getEditorPanel(), this, "GeneralPreference");
    }
}
