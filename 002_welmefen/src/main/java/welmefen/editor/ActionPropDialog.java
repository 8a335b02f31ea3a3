/*
 * Edits the attributes of an MAction node in the equation editor through one modal AWT dialog with
 * three cards: toggle, mouseover, and a shared card for link, statusline and highlight actions.
 * updateProperties picks the action and maps its key-46 name to type, and refreshData then shows
 * the matching card and fills its fields. For the shared card, refreshData follows up to two
 * nested MAction first children, records their shape in kind, and calls updateLink to enable only
 * the fields that shape holds. OK buttons write the fields back through the apply methods and hide
 * the dialog. The simulate buttons put a temporary preview in keys 80 and 81 of the action's
 * attributeEnvironment, which returnToNormalView removes.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import welmefen.app.AuthorEditorPanel;
import welmefen.app.EEquation;
import welmefen.constants.UIConstants;
import welmefen.schema.MAction;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpFrame;
import welmefen.util.HelpInfo;

/**
 * Registers itself with addActionListener and addItemListener on its own controls, which the
 * language allows only because PropertiesDialog supplies those listener interfaces; it adds
 * TextListener here for the cue fields.
 */
public class ActionPropDialog extends PropertiesDialog  implements TextListener {

    
     /**
      * Selects the card, the apply method and the simulate path. It stays -1 when the action's
      * key-46 value matches none of the five names, and then refreshData, actionPerformed and
      * apply fall through their switches without doing anything.
      */
     private int type = -1;
     /**
      * Values for type. updateProperties picks one from the action's key-46 name: toggle,
      * mouseover, link, statusline or highlight.
      */
     private final static int TOGGLE = 0;
     private final static int MOUSEOVER = 1;
     private final static int LINK = 2;
     private final static int STATUSLINE = 3;
     private final static int HIGHLIGHT = 4;
     
     /**
      * Shape of the action chain on the shared card, set by refreshData and read by updateLink and
      * the apply methods. Names list the outer action first. For example,
      * LINK_STATUSLINE_HIGHLIGHT is a link whose first child is a statusline whose first child is
      * a highlight.
      */
     private int kind = -1;
     private final static int STATUSLINE_HIGHLIGHT_LINK = 0;
     private final static int STATUSLINE_LINK_HIGHLIGHT = 1;
     private final static int STATUSLINE_HIGHLIGHT = 2;
     private final static int STATUSLINE_LINK = 3;
     private final static int STATUSLINE_ONLY = 4;
     private final static int HIGHLIGHT_LINK_STATUSLINE = 5;
     private final static int HIGHLIGHT_STATUSLINE_LINK = 6;
     private final static int HIGHLIGHT_STATUSLINE = 7;
     private final static int HIGHLIGHT_LINK = 8;
     private final static int HIGHLIGHT_ONLY = 9;
     private final static int LINK_HIGHLIGHT_STATUSLINE = 10;
     private final static int LINK_STATUSLINE_HIGHLIGHT = 11;
     private final static int LINK_STATUSLINE = 12;
     private final static int LINK_HIGHLIGHT = 13;
     private final static int LINK_ONLY = 14;


     /**
      * One CardLayout on the dialog itself switches between the cards added under the names
      * toggle, mouseover and link. cl.show must be given exactly those names.
      */
     private CardLayout cl = new CardLayout();

     /**
      * Action being edited. textValueChanged, actionPerformed, refreshData and returnToNormalView
      * all return early while it is null.
      */
     private MAction myAction = null;
     /**
      * level1 is myAction's first child and level2 is level1's first child, each set by
      * refreshData when that child is an MAction. The apply methods for nested kinds write through
      * them.
      */
     private MAction level1 = null;
     private MAction level2 = null;

     // toggle dialog controls
     private Panel toggle_pane  = new Panel();
     /**
      * Shows >>> beside the cue of the active toggle child. The other label gets three spaces,
      * which also gives pack a width to reserve for the marker.
      */
     private Label t_active_label1 = new Label("   ");
     private Label t_active_label2 = new Label("   ");
     private Label t_cue_label1 = new Label("Statusline cue for first expression:  "); 
     private Label t_cue_label2 = new Label("Statusline cue for second expression:");
     private TextField t_cue_text1 = new TextField(12);
     private TextField t_cue_text2 = new TextField(12);
     private Panel t_button_panel = new Panel();
     private Button t_toggle_button = new FixedSizeButton("Toggle active expression");
     private Button t_ok_button = new FixedSizeButton("OK");
     private Button t_help_button = new FixedSizeButton("Help");

     /**
      * Groups the two checkboxes so that only one is selected. itemStateChanged reads only
      * t_checkbox1's state to decide the edit mode.
      */
     private CheckboxGroup cg = new CheckboxGroup();
     private Checkbox t_checkbox1 = new Checkbox("show both expressions", true, cg);
     private Checkbox t_checkbox2 = new Checkbox("show active expression only", false, cg);

     // mouseover dialog controls
     private Panel mouseover_pane  = new Panel();
     private Label m_cue_label = new Label("Statusline cue:");
     private TextField m_cue_text = new TextField(12);
     private Label m_color_label = new Label("Mouseover foreground highlight color:");
     private TextField m_color_text = new TextField(12);
     private Label m_background_label = new Label("Mouseover background highlight color:");
     private TextField m_background_text = new TextField(12);
     private Button m_ok_button = new FixedSizeButton("OK");
     /**
      * Its label flips between Simulate mouseover and Return to normal view to show whether a
      * preview is running. actionPerformed routes it by source, not by label.
      */
     private Button m_simulate_button = new FixedSizeButton("Simulate mouseover");
     private Button m_help_button = new FixedSizeButton("Help");
     private Panel m_button_panel = new Panel();

     // link dialog controls
     private Panel link_pane  = new Panel();
     private Label l_url_label = new Label("URL:");
     private TextField l_url_text = new TextField(12);
     private Label l_cue_label = new Label("Statusline cue:");
     private TextField l_cue_text = new TextField(12);
     private Label l_color_label = new Label("Mouseover foreground highlight color:");
     private TextField l_color_text = new TextField(12);
     private Label l_background_label = new Label("Mouseover background highlight color:");
     private TextField l_background_text = new TextField(12);

     private Button l_ok_button = new FixedSizeButton("OK");
     private Button l_simulate_button = new FixedSizeButton("Simulate mouseover");
     private Button l_help_button = new FixedSizeButton("Help");
     private Panel l_button_panel = new Panel();

     /**
      * Each flag is true while a preview from that card has keys 80 and 81 set on myAction's
      * attributeEnvironment. The simulate methods flip them and returnToNormalView clears them.
      */
     private boolean mouseoverSimOn = false;
     private boolean linkSimOn = false;

     // set when a plain link carries its own cue or highlight attributes
     private boolean oldStyle = false;


 // constructor taking frame
     public ActionPropDialog(AuthorEditorPanel ed, Frame owner) {
	 // Both constructors differ only in the owner type. initUI reads editorPanel.myColor, so it
	 // runs after the superclass constructor.
	 super(ed, owner);
         initUI();
     }

 // constructor taking dialog
     public ActionPropDialog(AuthorEditorPanel ed, Dialog owner) {
	 super(ed, owner);
         initUI();
     }

     /**
      * Builds all three cards once. pack then sizes the dialog to the largest card, because
      * CardLayout's preferred size is the largest of its children, and resizing is turned off so
      * switching cards keeps one size.
      */
     private void initUI() {
         // Modal, so while the dialog is visible it blocks input to the other windows of its
         // owner.
         setModal(true);
         setFont(UIConstants.DIALOG_FONT);
	 setBackground(editorPanel.myColor);

         // use CardLayout to control three different panels - toggle, mouseover, link
         setLayout(cl);
         initToggle();
         initMouseover();
         initLink();
         pack();
         setResizable(false);
     }

     /**
      * Lays out the toggle card: cue labels and fields on rows 0 to 3, the two radio checkboxes on
      * row 4 and the buttons on row 5. A single GridBagConstraints is reused, so every setting
      * carries over to the next add unless it is reset, which is why fill goes back to NONE after
      * each stretched text field.
      */
     private void initToggle() {

         // toggle panel layout

         toggle_pane.setLayout(new GridBagLayout());
         GridBagConstraints gbc = new GridBagConstraints();

         // Small vertical insets keep the label above its field. The left inset lines the >>>
         // marker up with the labels.
         gbc.insets = new Insets(1,5,1,5);
         gbc.weightx = 0;
         gbc.weighty = 0;

         // first cue
 
         gbc.gridx = 0;
         gbc.gridy = 0;
         // A cue label spans three columns, so its width does not widen column 0, where only the
         // narrow active marker sits.
         gbc.gridwidth = 3;
         gbc.anchor = GridBagConstraints.WEST;
         toggle_pane.add(t_cue_label1,gbc);

         gbc.gridx = 0;
         gbc.gridy = 1;
         gbc.gridwidth = 1;
         toggle_pane.add(t_active_label1,gbc);        

         gbc.gridx = 1;
         gbc.gridy = 1;
         gbc.gridwidth = 3;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         toggle_pane.add(t_cue_text1,gbc);

         // second cue
 
         gbc.fill = GridBagConstraints.NONE;
         gbc.gridx = 0;
         gbc.gridy = 2;
         gbc.gridwidth = 3;
         toggle_pane.add(t_cue_label2,gbc);

         gbc.gridx = 0;
         gbc.gridy = 3;
         gbc.gridwidth = 1;
         toggle_pane.add(t_active_label2,gbc);        

         gbc.gridx = 1;
         gbc.gridy = 3;
         gbc.gridwidth = 3;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         toggle_pane.add(t_cue_text2,gbc);
        
        gbc.fill = GridBagConstraints.NONE;

         gbc.insets = new Insets(5,5,1,5);
         gbc.gridx = 0;
         gbc.gridy = 4;
         gbc.anchor = GridBagConstraints.WEST;
         // Both checkboxes go on row 4. RELATIVE with WEST for the first and REMAINDER with EAST
         // for the second place them at the two ends of that row.
         gbc.gridwidth = GridBagConstraints.RELATIVE;
         gbc.fill = GridBagConstraints.NONE;
         toggle_pane.add(t_checkbox1,gbc);
         gbc.gridx = 0;
         gbc.gridy = 4;
         gbc.anchor = GridBagConstraints.EAST;
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         toggle_pane.add(t_checkbox2,gbc);

         // button panel

         t_button_panel.setLayout(new GridBagLayout());

         // The same constraints object fills the button panel's own grid. gridy is still 4 from
         // the checkbox row, so all three buttons land in row 4 of that grid, and the empty rows
         // above take no space.
         gbc.insets = new java.awt.Insets(1,3,3,3);
         gbc.gridx = 0; 
         gbc.gridwidth = 1;
         gbc.anchor = GridBagConstraints.CENTER;
         gbc.fill = GridBagConstraints.NONE;
         t_button_panel.add(t_ok_button, gbc);
         // Enter only flushes pending drawing through the toolkit. The click itself arrives
         // through actionPerformed.
         t_ok_button.addKeyListener(new KeyAdapter() {
                 public void keyPressed(KeyEvent e) {
                     if (e.getKeyCode() == KeyEvent.VK_ENTER)
                         Toolkit.getDefaultToolkit().sync();
                 }
             });

         //simulate toggle button

         gbc.gridx = 1;
         // RELATIVE makes the toggle button the next-to-last cell of its row, and REMAINDER on
         // Help closes the row.
         gbc.gridwidth = GridBagConstraints.RELATIVE;
         t_button_panel.add(t_toggle_button, gbc);
         t_toggle_button.addKeyListener(new KeyAdapter() {
                 public void keyPressed(KeyEvent e) {
                     if (e.getKeyCode() == KeyEvent.VK_ENTER)
                         Toolkit.getDefaultToolkit().sync();
                 }
             });

         // help button

         gbc.gridx = 2;
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         t_button_panel.add(t_help_button, gbc);
         t_help_button.addKeyListener(new KeyAdapter() {
                 public void keyPressed(KeyEvent e) {
                     if (e.getKeyCode() == KeyEvent.VK_ENTER)
                         Toolkit.getDefaultToolkit().sync();
                 }
             });
                        
         // add button panel to toggle panel

         gbc.fill = GridBagConstraints.HORIZONTAL;
         // Weights of 1 let the button panel take the card's spare space. SOUTH with HORIZONTAL
         // fill keeps it along the bottom across the four columns.
         gbc.anchor = GridBagConstraints.SOUTH;
         gbc.insets = new Insets(10,2,3,2);
         gbc.weightx = 1;
         gbc.weighty = 1;
         gbc.gridx = 0;
         gbc.gridy = 5;
         gbc.gridwidth = 4;
         toggle_pane.add(t_button_panel,gbc);

         // add toggle panel to card layout

         add(toggle_pane,"toggle");

         // set up listeners

         t_checkbox1.addItemListener(this);
         t_checkbox2.addItemListener(this);

         // Both cue fields update the prompt as the user types, but textValueChanged changes the
         // prompt only for the field of the currently active toggle child.
         t_cue_text1.addTextListener(this);
         t_cue_text2.addTextListener(this);

         // All three buttons report to actionPerformed. Help is caught first by its action
         // command, then OK by source, and any other source in the toggle card is treated as the
         // toggle button.
         t_ok_button.addActionListener(this);
         t_toggle_button.addActionListener(this);
         t_help_button.addActionListener(this);

    }


     /**
      * Lays out the mouseover card with the cue on row 0, foreground and background colours on
      * rows 1 and 2, and buttons on row 3. The colour labels span two columns, so their fields
      * start at column 2 and line up with each other.
      */
     private void initMouseover() {

         // mouseover panel layout

         mouseover_pane.setLayout(new GridBagLayout());
         GridBagConstraints gbc = new GridBagConstraints();

         gbc.insets = new Insets(0,5,5,0);
         gbc.weightx = 0;
         gbc.weighty = 0;

         gbc.gridx = 0;
         gbc.gridy = 0;
         gbc.gridwidth =1;
         gbc.anchor = GridBagConstraints.WEST;
         gbc.fill = GridBagConstraints.NONE;
         
         mouseover_pane.add(m_cue_label,gbc);

         gbc.insets = new Insets(0,0,5,5);
         gbc.gridx = 1;
         gbc.gridy = 0;
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         mouseover_pane.add(m_cue_text,gbc);

         gbc.insets = new Insets(5,5,5,0);
         gbc.gridx = 0;
         gbc.gridy = 1;
         gbc.gridwidth = 2;
         gbc.anchor = GridBagConstraints.WEST;
         gbc.fill = GridBagConstraints.NONE; 
         mouseover_pane.add(m_color_label,gbc);

         gbc.insets = new Insets(5,0,5,5);
         gbc.gridx = 2;
         gbc.gridy = 1;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         mouseover_pane.add(m_color_text,gbc);

         gbc.insets = new Insets(5,5,5,0);
         gbc.gridx = 0;
         gbc.gridy = 2;
         gbc.anchor = GridBagConstraints.WEST;        
         gbc.fill = GridBagConstraints.NONE;
         gbc.gridwidth = 2;
         mouseover_pane.add(m_background_label,gbc);

         gbc.insets = new java.awt.Insets(5,0,5,5);
         gbc.gridx = 2;
         gbc.gridy = 2;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         mouseover_pane.add(m_background_text,gbc);

         // button panel

         m_button_panel.setLayout(new GridBagLayout());

         // gridy is reset to 0 so the three buttons sit in one row of the panel's own grid: OK
         // anchored left, simulate centred, Help right.
         gbc.insets = new java.awt.Insets(5,0,0,5);
         gbc.gridx = 0; 
         gbc.gridy = 0;
         gbc.gridwidth = 1;
         gbc.anchor = GridBagConstraints.WEST;
         gbc.fill = GridBagConstraints.NONE;
         m_button_panel.add(m_ok_button, gbc);
         m_ok_button.addKeyListener(new KeyAdapter() {
                 public void keyPressed(KeyEvent e) {
                     if (e.getKeyCode() == KeyEvent.VK_ENTER)
                         Toolkit.getDefaultToolkit().sync();
                 }
             });

         //simulate mouseover button

         gbc.insets = new Insets(5,5,0,5);
         gbc.gridx = 1;
         gbc.anchor = GridBagConstraints.CENTER;
         gbc.gridwidth = GridBagConstraints.RELATIVE;
         m_button_panel.add(m_simulate_button, gbc);
         m_simulate_button.addKeyListener(new KeyAdapter() {
                 public void keyPressed(KeyEvent e) {
                     if (e.getKeyCode() == KeyEvent.VK_ENTER)
                         Toolkit.getDefaultToolkit().sync();
                 }
             });

         // help button

         gbc.insets = new java.awt.Insets(5,5,0,0);
         gbc.gridx = 2;
         gbc.anchor = GridBagConstraints.EAST;
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         m_button_panel.add(m_help_button, gbc);
         m_help_button.addKeyListener(new KeyAdapter() {
                 public void keyPressed(KeyEvent e) {
                     if (e.getKeyCode() == KeyEvent.VK_ENTER)
                         Toolkit.getDefaultToolkit().sync();
                 }
             });
                        
         // add button panel to mouseover panel

         gbc.insets = new Insets(20,0,0,0);
         // weightx 1.0 with HORIZONTAL fill stretches the button panel under all three columns of
         // fields.
         gbc.gridx = 0;
         gbc.gridy = 3;
         gbc.weightx = 1.0;
         gbc.gridwidth =3;
         gbc.anchor = GridBagConstraints.WEST;
         gbc.fill = GridBagConstraints.HORIZONTAL;    
         mouseover_pane.add(m_button_panel,gbc);
                          
         // add mouseover panel to card layout

         add(mouseover_pane,"mouseover");

         // set up listeners

         m_cue_text.addTextListener(this);

         // Only the cue field listens for text on this card. Colour edits reach the preview only
         // when simulateMouseover turns the simulation on again, because it copies the colours
         // only at that moment.
         m_ok_button.addActionListener(this);
         m_simulate_button.addActionListener(this);
         m_help_button.addActionListener(this);


     }

     /**
      * Lays out the card shared by link, statusline and highlight actions: URL, cue, foreground
      * and background on rows 0 to 3, buttons on row 4. updateLink later disables the rows that
      * the current kind does not use.
      */
     private void initLink() {

         // link panel layout

         link_pane.setLayout(new GridBagLayout());
         GridBagConstraints gbc = new GridBagConstraints();

         gbc.insets = new Insets(10,5,2,5);
         gbc.weightx = 0;
         gbc.weighty = 0;

         gbc.gridx = 0;
         gbc.gridy = 0;
         gbc.gridwidth = 1;
         gbc.fill = GridBagConstraints.NONE;
         gbc.anchor = GridBagConstraints.WEST;
         
         link_pane.add(l_url_label,gbc);

         gbc.gridx = 1;
         gbc.gridy = 0;
         // URL and cue fields span columns 1 and 2. The colour fields below take only column 2,
         // because their longer labels span two columns.
         gbc.gridwidth = 2;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         link_pane.add(l_url_text,gbc);

         gbc.insets = new Insets(2,5,2,5);
         gbc.gridx = 0;
         gbc.gridy = 1;
         gbc.fill = GridBagConstraints.NONE;
         gbc.gridwidth = 1;
         gbc.anchor = GridBagConstraints.WEST;
         
         link_pane.add(l_cue_label,gbc);

         gbc.gridx = 1;
         gbc.gridy = 1;
         gbc.gridwidth = 2;
         gbc.fill = GridBagConstraints.HORIZONTAL; 
         link_pane.add(l_cue_text,gbc);

         gbc.gridx = 0;
         gbc.gridy = 2;
         gbc.fill = GridBagConstraints.NONE;
         gbc.gridwidth = 2;
         gbc.anchor = GridBagConstraints.WEST;
         link_pane.add(l_color_label,gbc);

         gbc.gridx = 2;
         gbc.gridy = 2;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         gbc.gridwidth = 1;
         link_pane.add(l_color_text,gbc);

         gbc.gridx = 0;
         gbc.gridy = 3;
         gbc.fill = GridBagConstraints.NONE;
         gbc.gridwidth = 2;
         gbc.anchor = GridBagConstraints.WEST;
         link_pane.add(l_background_label,gbc);

         gbc.gridx = 2;
         gbc.gridy = 3;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         gbc.gridwidth = 1;
         link_pane.add(l_background_text,gbc);

         // button panel

         l_button_panel.setLayout(new GridBagLayout());

         gbc.insets = new java.awt.Insets(1,5,5,5);
         gbc.gridx = 0; 
         gbc.gridwidth = 1;
         gbc.anchor = GridBagConstraints.CENTER;
         gbc.fill = GridBagConstraints.NONE;
         // Inside the button panel, gridy is still 3 from the background row, so the three buttons
         // share one row of the panel's own grid.
         l_button_panel.add(l_ok_button, gbc);
         l_ok_button.addKeyListener(new KeyAdapter() {
                 public void keyPressed(KeyEvent e) {
                     if (e.getKeyCode() == KeyEvent.VK_ENTER)
                         Toolkit.getDefaultToolkit().sync();
                 }
             });

         //simulate link button

         gbc.gridx = 1;
         gbc.gridwidth = GridBagConstraints.RELATIVE;
         l_button_panel.add(l_simulate_button, gbc);
         l_simulate_button.addKeyListener(new KeyAdapter() {
                 public void keyPressed(KeyEvent e) {
                     if (e.getKeyCode() == KeyEvent.VK_ENTER)
                         Toolkit.getDefaultToolkit().sync();
                 }
             });

         // help button

         gbc.gridx = 2;
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         l_button_panel.add(l_help_button, gbc);
         l_help_button.addKeyListener(new KeyAdapter() {
                 public void keyPressed(KeyEvent e) {
                     if (e.getKeyCode() == KeyEvent.VK_ENTER)
                         Toolkit.getDefaultToolkit().sync();
                 }
             });
                        
         // add button panel to link panel

         gbc.insets = new Insets(15,0,0,0);
         // fill is still NONE from the button row, so the panel keeps its preferred width and
         // SOUTH places it centred at the bottom of the three columns.
         gbc.weightx = 1.0;
         gbc.gridx = 0;
         gbc.gridy = 4;
         gbc.gridwidth = 3;
         gbc.anchor = GridBagConstraints.SOUTH;
         link_pane.add(l_button_panel,gbc);
                          
         // add link panel to card layout

         add(link_pane,"link");

         // set up listeners

         l_cue_text.addTextListener(this);

         // The simulate button on this card also serves statusline and highlight actions.
         // actionPerformed sends any click here that is neither OK nor Help to simulateLink.
         l_ok_button.addActionListener(this);
         l_simulate_button.addActionListener(this);
         l_help_button.addActionListener(this);


     } 

    // method for updating contents of dialog whenever this.myAction changes
    public void refreshData() {

        if (myAction == null) {
            return;
        }
        // type, set by updateProperties, chooses the card. Each branch for the shared card reads
        // the action chain into the four fields and then calls updateLink, which enables fields
        // from the kind chosen here.
        switch(type) {
            
	case TOGGLE:
        
        // The card name must match the name given to add in initToggle.
        cl.show(this,"toggle");
        setTitle("Toggle Action Properties");

         // A field is overwritten only when the action holds a value that differs from the field's
         // text, so when key 70 or 71 is absent the field keeps its current text.
         String s1 =  myAction.getAttributeByKey((short) 70);
         if ((s1 != null) && !s1.equals(t_cue_text1.getText())) {
	     t_cue_text1.setText(s1);
         }

         String s2 =  myAction.getAttributeByKey((short) 71);
         if ((s2 != null) && !s2.equals(t_cue_text2.getText())) {
	     t_cue_text2.setText(s2);
         }

         // active_toggle 0 marks the first child as active, and any other value counts as the
         // second. The prompt line then shows the active child's cue, as textValueChanged and
         // simulateToggle also do.
         if (myAction.active_toggle == 0) {
	        t_active_label1.setText(">>>");
	        t_active_label2.setText("   ");
			editorPanel.setPromptString("toggle statusline cue: " + t_cue_text1.getText());
         }
         else {
			t_active_label1.setText("   ");
			t_active_label2.setText(">>>");
			editorPanel.setPromptString("toggle statusline cue: " + t_cue_text2.getText());
         }

            // Edit mode on selects show both expressions, and off selects active only. Setting one
            // box of a CheckboxGroup deselects the other.
            if (myAction.getEditMode())
                t_checkbox1.setState(true);
            else
                t_checkbox2.setState(true);
					
            // Each branch points firstFocusable at the first field that is enabled on the card it
            // shows.
            firstFocusable = t_cue_text1;
            break;
            
	case MOUSEOVER:
         cl.show(this,"mouseover");
		 setTitle("Mouseover Action Properties");
         // Unlike the toggle branch, these fields are overwritten unconditionally, with keys 70,
         // 68 and 69 filling the cue, foreground and background fields.
         m_cue_text.setText(this.myAction.getAttributeByKey((short) 70));
         m_color_text.setText(this.myAction.getAttributeByKey((short) 68));
         m_background_text.setText(this.myAction.getAttributeByKey((short) 69));
         editorPanel.setPromptString("");
         firstFocusable = m_cue_text;
         break;
         
	case LINK:
         cl.show(this,"link");
         editorPanel.setPromptString("");
         // type1 is declared inside the LINK case, but a switch body is one scope, so the
         // STATUSLINE and HIGHLIGHT cases below assign and read the same variable.
         String type1;
         // default to new style
         oldStyle = false;
         
         // A first child that is itself an MAction means nested actions, and its key-46 value
         // names the inner type. Only the first child is examined at each level, so at most three
         // actions (outer, level1, level2) are mapped onto the four fields.
         if (this.myAction.getChild(0) instanceof MAction) {
			setTitle("Nested Action Properties");
            level1 = (MAction) this.myAction.getChild(0);
            type1 = level1.getAttributeByKey((short) 46);
            // deal with nesting
            if (level1.getChild(0) instanceof MAction) {
               String type2;
               level2 = (MAction) level1.getChild(0);
               type2 = level2.getAttributeByKey((short) 46);
               
               // Example: a link whose child is a statusline whose child is a highlight gives
               // LINK_STATUSLINE_HIGHLIGHT. The URL comes from the outer action's key 72, the cue
               // from level1's key 70, and both colours from level2's keys 68 and 69.
               if (type1.equals("statusline") && type2.equals("highlight")) {
                  kind = LINK_STATUSLINE_HIGHLIGHT;
                  this.l_url_text.setText(myAction.getAttributeByKey((short) 72));
                  this.l_cue_text.setText(level1.getAttributeByKey((short) 70));
                  this.l_color_text.setText(level2.getAttributeByKey((short) 68));
                  this.l_background_text.setText(level2.getAttributeByKey((short) 69));
               }
               else 
                  if (type1.equals("highlight") && type2.equals("statusline")) {
                     kind = LINK_HIGHLIGHT_STATUSLINE;
                     l_url_text.setText(myAction.getAttributeByKey((short) 72));
                     l_color_text.setText(level1.getAttributeByKey((short) 68));
                     this.l_background_text.setText(level1.getAttributeByKey((short) 69));
                     this.l_cue_text.setText(level2.getAttributeByKey((short) 70));
                  }
            }
            else  {
               // With one nested level, the fields that no action in the chain owns are set to
               // empty. That is the cue for a highlight child and the colours for a statusline
               // child.
               if (type1.equals("highlight")) {
                  kind = LINK_HIGHLIGHT;
                  this.l_url_text.setText(myAction.getAttributeByKey((short) 72));
                  this.l_color_text.setText(level1.getAttributeByKey((short) 68));
                  this.l_background_text.setText(level1.getAttributeByKey((short) 69));
                  this.l_cue_text.setText("");
                  
               }
               else if (type1.equals("statusline")) {
                  kind = LINK_STATUSLINE;
                  l_url_text.setText(myAction.getAttributeByKey((short) 72));
                  this.l_cue_text.setText(level1.getAttributeByKey((short) 70));
                  l_color_text.setText("");
                  l_background_text.setText("");
               }
            }
         }
         else 
            {
               // A plain link shows any explicit keys 70, 68 and 69 on the link itself. Any one of
               // them present sets oldStyle, which makes updateLink enable every field and
               // applyLink write all four keys back to this single action.
               kind = LINK_ONLY;
			   setTitle("Link Action Properties");
               this.l_url_text.setText(myAction.getAttributeByKey((short) 72));
               if (myAction.getExplicitAttribute((short) 70) != null) {
                  oldStyle = true;
                  this.l_cue_text.setText(myAction.getExplicitAttribute((short) 70));
               }
               else {
                  this.l_cue_text.setText("");
               }
               
               if (myAction.getExplicitAttribute((short) 68) != null) {
                  oldStyle = true;
                  this.l_color_text.setText(myAction.getExplicitAttribute((short) 68));
               }
               else {
                  this.l_color_text.setText("");
               }
               
               if (myAction.getExplicitAttribute((short) 69) != null) {
                  oldStyle = true;
                  this.l_background_text.setText(myAction.getExplicitAttribute((short) 69));
               }
               else {
                  this.l_background_text.setText("");
               }
            }

         // Runs after kind and oldStyle are settled above, because it enables fields from them.
         updateLink();
         
         break;
         
	case STATUSLINE:
         cl.show(this,"link");
         editorPanel.setPromptString("");
         
         // Same walk as the link case with the roles rotated: the outer action's key 70 fills the
         // cue, and the URL and colours come from whichever nested level has the type link or
         // highlight.
         if (this.myAction.getChild(0) instanceof MAction) {
			setTitle("Nested Action Properties");

            level1 = (MAction) this.myAction.getChild(0);
            type1 = level1.getAttributeByKey((short) 46);
            // deal with nesting
            if (level1.getChild(0) instanceof MAction) {
               String type2;
               level2 = (MAction) level1.getChild(0);
               type2 = level2.getAttributeByKey((short) 46);
               
               // STATUSLINE_HIGHLIGHT_LINK is a statusline containing a highlight containing a
               // link, so the colours come from level1 and the URL from level2.
               if (type1.equals("highlight") && type2.equals("link")) {
                  kind = STATUSLINE_HIGHLIGHT_LINK;
                  this.l_cue_text.setText(myAction.getAttributeByKey((short) 70));
                  l_color_text.setText(level1.getAttributeByKey((short) 68));
                  this.l_background_text.setText(level1.getAttributeByKey((short) 69));
                  l_url_text.setText(level2.getAttributeByKey((short) 72));
               }
               else 
                  if (type1.equals("link") && type2.equals("highlight")) {
                     kind = STATUSLINE_LINK_HIGHLIGHT;
                     this.l_cue_text.setText(myAction.getAttributeByKey((short) 70));
                     l_url_text.setText(level1.getAttributeByKey((short) 72));
                     l_color_text.setText(level2.getAttributeByKey((short) 68));
                     this.l_background_text.setText(level2.getAttributeByKey((short) 69));
                  }
            }
            else  {
               
               if (type1.equals("link")) {
                  kind = STATUSLINE_LINK;
			      l_cue_text.setText(myAction.getAttributeByKey((short) 70));
                  l_url_text.setText(level1.getAttributeByKey((short) 72));
                  l_color_text.setText("");
                  l_background_text.setText("");
                  
               }
               else if (type1.equals("highlight")) {
                  kind = STATUSLINE_HIGHLIGHT;
                  l_cue_text.setText(myAction.getAttributeByKey((short) 70));
                  l_color_text.setText(level1.getAttributeByKey((short) 68));
                  this.l_background_text.setText(level1.getAttributeByKey((short) 69));
                  l_url_text.setText("");
                  
               }
            }
         }
         else 
            {
               // With no nesting only the cue is filled. The other three fields are emptied, and
               // updateLink disables them and the simulate button.
               kind = STATUSLINE_ONLY;
			   setTitle("Statusline Action Properties");
               l_cue_text.setText(myAction.getAttributeByKey((short) 70));
               l_url_text.setText("");
               l_color_text.setText("");
               l_background_text.setText("");
            }

         updateLink();
         
         break;
         
	case HIGHLIGHT:
         cl.show(this,"link");
         editorPanel.setPromptString("");
         // The outer highlight supplies keys 68 and 69 to the colour fields, and nested statusline
         // or link levels supply the cue and URL.
         if (this.myAction.getChild(0) instanceof MAction) {
  			setTitle("Nested Action Properties");
            level1 = (MAction) this.myAction.getChild(0);
            type1 = level1.getAttributeByKey((short) 46);
            // deal with nesting
            if (level1.getChild(0) instanceof MAction) {
               String type2;
               level2 = (MAction) level1.getChild(0);
               type2 = level2.getAttributeByKey((short) 46);
               
               if (type1.equals("statusline") && type2.equals("link")) {
                  kind = HIGHLIGHT_STATUSLINE_LINK;
				  l_color_text.setText(myAction.getAttributeByKey((short) 68));
                  this.l_background_text.setText(myAction.getAttributeByKey((short) 69));
                  this.l_cue_text.setText(level1.getAttributeByKey((short) 70));
                  l_url_text.setText(level2.getAttributeByKey((short) 72));
               }
               else 
                  if (type1.equals("link") && type2.equals("statusline")) {
                     kind = HIGHLIGHT_LINK_STATUSLINE;
                     l_color_text.setText(myAction.getAttributeByKey((short) 68));
                     this.l_background_text.setText(myAction.getAttributeByKey((short) 69));
                     l_url_text.setText(level1.getAttributeByKey((short) 72)); 
                     this.l_cue_text.setText(level2.getAttributeByKey((short) 70));       
                  }
            }
            else  {
               
               if (type1.equals("link")) {
                  kind = HIGHLIGHT_LINK;
                  l_color_text.setText(myAction.getAttributeByKey((short) 68));
                  this.l_background_text.setText(myAction.getAttributeByKey((short) 69));
                  l_url_text.setText(level1.getAttributeByKey((short) 72));    
                  l_cue_text.setText("");
                  
               }
               else if (type1.equals("statusline")) {
				  kind = HIGHLIGHT_STATUSLINE;
				  l_color_text.setText(myAction.getAttributeByKey((short) 68));
				  this.l_background_text.setText(myAction.getAttributeByKey((short) 69));
                  l_cue_text.setText(level1.getAttributeByKey((short) 70));
                  l_url_text.setText("");
                  
               }
            }
         }
         else 
            {
               // A highlight without nesting empties the cue and URL fields and leaves just the
               // two colours to edit.
               kind =  HIGHLIGHT_ONLY;
  			   setTitle("Highlight Action Properties");
               l_color_text.setText(myAction.getAttributeByKey((short) 68));
               this.l_background_text.setText(myAction.getAttributeByKey((short) 69));
               l_cue_text.setText("");
               l_url_text.setText("");
            }

         updateLink();
         
         break;
         
         }

    }

    /***************************action and text listener methods ************************/

    public void textValueChanged(TextEvent e) {

        // Keeps the editor's prompt line in step with typing, but only where the prompt currently
        // shows that cue: the active toggle child's field, or the mouseover or link cue while its
        // simulation is running.
        if (myAction == null)
            return;

        // toggle
        
        if (e.getSource() == t_cue_text1) {
	      if (myAction.active_toggle == 0) {
	            editorPanel.setPromptString("toggle statusline cue: " + t_cue_text1.getText());
            }
        }

        else if (e.getSource() == t_cue_text2) {
            if (myAction.active_toggle == 1) {
	            editorPanel.setPromptString("toggle statusline cue: " + t_cue_text2.getText());
            }
        }


        // mouseover

        else if (e.getSource() == m_cue_text) {
            if (mouseoverSimOn)
	            editorPanel.setPromptString("mouseover statusline cue: " + m_cue_text.getText());
        }

        // link

        else if (e.getSource() == l_cue_text) {
            if (linkSimOn)
	            editorPanel.setPromptString("link statusline cue: " + l_cue_text.getText());
        }
    }
    

    /**
     * Help is matched by action command, which for an AWT Button defaults to its label, so the
     * three Help buttons share one path whatever the current type.
     */
    public void actionPerformed(ActionEvent e) {

        if (myAction == null) {
            return;
        }
		if (e.getActionCommand().equals("Help")) {  
	        helpButtonClicked();
	        return;
	    }
	        
        switch(type) {
            
            // toggle
            
	case TOGGLE:
         // Within each card the OK button is matched by source, and every other non-Help button
         // falls to that card's simulate action. A new button on a card needs its own branch here.
         if (e.getSource()==t_ok_button) {
	     applyToggle();
         }
         else {
	     simulateToggle();
         }
         break;
         
         // mouseover
         
	case MOUSEOVER:
         
         if (e.getSource()==m_ok_button) {
	     applyMouseover();
         }
         else {
	     simulateMouseover();
         }
         break;
         
         // link
         
	case LINK:
         if (e.getSource()==l_ok_button) {
	     applyLink();
         }
         else {
	     simulateLink();
         }
         break;
         
	// Statusline and highlight types use the shared card and its simulate button, so both preview
	// through simulateLink.
	case STATUSLINE:
         
         if (e.getSource()==l_ok_button) {
	     applyStatusline();
         }
         else {
	     simulateLink();
         }
         break;
         
         // highlight
         
	case HIGHLIGHT:
            if (e.getSource()==l_ok_button) {
		applyHighlight();
            }
            else {
		simulateLink();
            }
            break;
         
        }

    }
    
    
    /**
     * Either radio choice sets the edit mode from t_checkbox1's state. It then places the editor
     * cursor on the action's active child, calls tunnel, clears the selection, repaints and renews
     * the editor focus so the equation redraws in the new mode.
     */
    public void itemStateChanged(ItemEvent e) {
        myAction.setEditMode(t_checkbox1.getState());
        EEquation mMLDoc =
            (EEquation)editorPanel.getMathMLDocument();
        mMLDoc.getECursor().setBox(myAction.getActiveChild());
        mMLDoc.getECursor().tunnel();
        editorPanel.clearSelection();
        editorPanel.repaintAll();          
        editorPanel.renewFocus();
    }

    /*************************update, apply, return********************************************/

    public void updateProperties (SelectionAttributes sa) {

        // An enclosing action container takes precedence over a selected top node. If neither
        // applies, myAction keeps the action from the previous call, and that action is refreshed
        // again.
        sAttribs = sa;

        if (sAttribs.actionContainer != null) {
            myAction = (MAction) sAttribs.actionContainer;
        }
        else if (sAttribs.top instanceof MAction) {
            myAction = (MAction) sAttribs.top;
        }

        updateProperties(myAction);
    }

   /**
    * Maps the key-46 value to type. Comparing against the literal first means a missing (null)
    * value falls to the else branch as -1 rather than throwing. A null action leaves type
    * unchanged and skips the refresh.
    */
   public void updateProperties(MAction action) {
        myAction = action;
        if (myAction != null) {
            String name = myAction.getAttributeByKey((short) 46);
	    if ("toggle".equals(name))
		type = TOGGLE;
	    else if ("highlight".equals(name))
		type = HIGHLIGHT;
	    else if ("statusline".equals(name))
		type = STATUSLINE;
            else if ("mouseover".equals(name))
                type = MOUSEOVER;
            else if ("link".equals(name))
                type = LINK;
            else {
                type = -1;
            }
	    refreshData();
        }
    }

    /**
     * Writes back whatever the current card shows, the same path as pressing that card's OK
     * button. Type -1 writes nothing.
     */
    protected void apply() {
        switch(type) {
            
	case TOGGLE:
         applyToggle();
         break;
         
	case MOUSEOVER:
         applyMouseover();
         break;
         
	case LINK:
         applyLink();
         break;
 
	case STATUSLINE:
         applyStatusline();
         break;
         
	case HIGHLIGHT:
            applyHighlight();
            break;
         
        }
    }

    /**
     * Undoes a running preview: keys 80 and 81 are removed from the action's attributeEnvironment,
     * the equation is repainted, the prompt is cleared and the button label is restored. The
     * toggle type keeps no such state and falls outside the switch.
     */
    protected void returnToNormalView() {
        if (myAction == null)
            return;

        switch (type) {  
	case MOUSEOVER:

	    if (mouseoverSimOn) {
		myAction.attributeEnvironment.removeAttribute((short) 80);
		myAction.attributeEnvironment.removeAttribute((short) 81);
            editorPanel.repaintEquation();
            editorPanel.setPromptString("");
            mouseoverSimOn = false;
			  m_simulate_button.setLabel("Simulate mouseover");
                }
            break;
         
	case LINK:
	case STATUSLINE:
	case HIGHLIGHT:

	    if (linkSimOn) {
		myAction.attributeEnvironment.removeAttribute((short) 80);
		myAction.attributeEnvironment.removeAttribute((short) 81);
		editorPanel.repaintEquation();
		editorPanel.setPromptString("");
		linkSimOn = false;
		l_simulate_button.setLabel("Simulate mouseover");
            }
            break;
         }
    }

    /************ extra tools for link stuff ***************************************/

    private void updateLink() {
        // Enables only the fields whose attributes exist somewhere in the current chain and points
        // firstFocusable at the first enabled one. In each case the simulate button is enabled
        // together with the colour fields, since simulateLink previews the colours.
        switch(kind) {
            
	case STATUSLINE_HIGHLIGHT_LINK:
	case STATUSLINE_LINK_HIGHLIGHT:
	case LINK_HIGHLIGHT_STATUSLINE:
	case HIGHLIGHT_STATUSLINE_LINK:
         // enable everything
         
         l_cue_label.setEnabled(true);
         l_cue_text.setEnabled(true);
         l_url_label.setEnabled(true);
         l_url_text.setEnabled(true);
         l_color_label.setEnabled(true);
         l_color_text.setEnabled(true);
         l_background_label.setEnabled(true);
         l_background_text.setEnabled(true);
         l_simulate_button.setEnabled(true);
         firstFocusable = l_cue_text;
         break;
         
	// Three-level chains also contain a link, a statusline and a highlight, so all four fields and
	// the simulate button are enabled.
	case HIGHLIGHT_LINK_STATUSLINE:
	case LINK_STATUSLINE_HIGHLIGHT:
         // enable everything
         
         l_cue_label.setEnabled(true);
         l_cue_text.setEnabled(true);
         l_url_label.setEnabled(true);
         l_url_text.setEnabled(true);
         l_color_label.setEnabled(true);
         l_color_text.setEnabled(true);
         l_background_label.setEnabled(true);
         l_background_text.setEnabled(true);
         l_simulate_button.setEnabled(true);
         firstFocusable = l_cue_text;
         break;
         
	case STATUSLINE_HIGHLIGHT:
	case HIGHLIGHT_STATUSLINE:
         l_cue_label.setEnabled(true);
         l_cue_text.setEnabled(true);
         l_url_label.setEnabled(false);
         l_url_text.setEnabled(false);
         l_color_label.setEnabled(true);
         l_color_text.setEnabled(true);
         l_background_label.setEnabled(true);
         l_background_text.setEnabled(true);
         l_simulate_button.setEnabled(true);
         firstFocusable = l_cue_text;
         break;
         
	// A highlight and a link without a statusline: the cue is disabled, so focus starts at the URL
	// field.
	case HIGHLIGHT_LINK:
	case LINK_HIGHLIGHT:
         
         l_cue_label.setEnabled(false);
         l_cue_text.setEnabled(false);
         l_url_label.setEnabled(true);
         l_url_text.setEnabled(true);
         l_color_label.setEnabled(true);
         l_color_text.setEnabled(true);
         l_background_label.setEnabled(true);
         l_background_text.setEnabled(true);
         l_simulate_button.setEnabled(true);
         firstFocusable = l_url_text;
         break;
  
	case STATUSLINE_LINK:
	case LINK_STATUSLINE:
         
         l_cue_label.setEnabled(true);
         l_cue_text.setEnabled(true);
         l_url_label.setEnabled(true);
         l_url_text.setEnabled(true);
         l_color_label.setEnabled(false);
         l_color_text.setEnabled(false);
         l_background_label.setEnabled(false);
         l_background_text.setEnabled(false);
         l_simulate_button.setEnabled(false);
         firstFocusable = l_cue_text;
         break;

	case STATUSLINE_ONLY:
         
         l_cue_label.setEnabled(true);
         l_cue_text.setEnabled(true);
         l_url_label.setEnabled(false);
         l_url_text.setEnabled(false);
         l_color_label.setEnabled(false);
         l_color_text.setEnabled(false);
         l_background_label.setEnabled(false);
         l_background_text.setEnabled(false);
         l_simulate_button.setEnabled(false);
         firstFocusable = l_cue_text;
         break;
 
	case HIGHLIGHT_ONLY:
         
         l_cue_label.setEnabled(false);
         l_cue_text.setEnabled(false);
         l_url_label.setEnabled(false);
         l_url_text.setEnabled(false);
         l_color_label.setEnabled(true);
         l_color_text.setEnabled(true);
         l_background_label.setEnabled(true);
         l_background_text.setEnabled(true);
         l_simulate_button.setEnabled(true);
         firstFocusable = l_color_text;
         break;
 
	case LINK_ONLY:
         
         // An old-style link holds its own cue and colours, so they stay editable. Otherwise only
         // the URL field is active.
         if (oldStyle) {
             // enable everything
             l_cue_label.setEnabled(true);
             l_cue_text.setEnabled(true);
             l_url_label.setEnabled(true);
             l_url_text.setEnabled(true);
             l_color_label.setEnabled(true);
             l_color_text.setEnabled(true);
             l_background_label.setEnabled(true);
             l_background_text.setEnabled(true);
             l_simulate_button.setEnabled(true);
             firstFocusable = l_cue_text;
         }
         else {
             
             // enable link only
             l_cue_label.setEnabled(false);
             l_cue_text.setEnabled(false);
             l_url_label.setEnabled(true);
             l_url_text.setEnabled(true);
             l_color_label.setEnabled(false);
             l_color_text.setEnabled(false);
             l_background_label.setEnabled(false);
             l_background_text.setEnabled(false);
             l_simulate_button.setEnabled(false);
             firstFocusable = l_url_text;
         }
         
         break;
 
        }
    }

    /*     **** DIALOG-SPECIFIC METHODS FOLLOW ****    **********************/


    // TOGGLE
    
    private void applyToggle() {

	// An empty cue field removes key 70 or 71 from the action instead of storing an empty string.
	// Unlike the other apply methods, this one does not call returnToNormalView, because the
	// toggle card keeps no preview state.
	String s1 =  t_cue_text1.getText();
        if (s1 != null && s1.length()!=0) 
	    myAction.setAttributeByKey((short) 70, t_cue_text1.getText());
        else
            myAction.removeAttributeByKey((short) 70);
        String s2 =  t_cue_text2.getText();
         if (s2!=null && s2.length()!=0)                   
	    myAction.setAttributeByKey((short) 71, t_cue_text2.getText());
        else
				myAction.removeAttributeByKey((short) 71);
     this.hide();
    }

    /**
     * Each press swaps the active child of the toggle. Nothing is taken from the text fields here;
     * they reach the action only through applyToggle.
     */
    void simulateToggle() {
        editorPanel.clearSelection();
        // Toggle first, because the labels, the prompt and the cursor below all read the new
        // active_toggle. active_toggle is then used as the child index for the cursor's setBox.
        this.myAction.toggle();
		if (this.myAction.active_toggle == 0) {
            t_active_label1.setText(">>>");
            t_active_label2.setText("   ");
            editorPanel.setPromptString("toggle statusline cue: " + t_cue_text1.getText()); 
        }
        else {
            t_active_label1.setText("   ");
            t_active_label2.setText(">>>");
            editorPanel.setPromptString("toggle statusline cue: " + t_cue_text2.getText()); 
        }
        // The cursor is then moved into the child that is now active and tunnelled, the same pair
        // of calls itemStateChanged makes, before the whole editor is repainted.
        EEquation mMLDoc =
            (EEquation)editorPanel.getMathMLDocument();
        mMLDoc.getECursor().setBox(this.myAction.getChild(
                                      this.myAction.active_toggle));
        mMLDoc.getECursor().tunnel();
        editorPanel.repaintAll();         
    }


    // MOUSEOVER

    private void applyMouseover() {
    
        // All three fields are written even when empty, by calling setAttributeByKey with an empty
        // string, unlike applyToggle, which removes the key. returnToNormalView then removes any
        // preview keys left by the simulate button.
        this.myAction.setAttributeByKey((short) 70,m_cue_text.getText());
        this.myAction.setAttributeByKey((short) 68,m_color_text.getText());
        this.myAction.setAttributeByKey((short) 69,m_background_text.getText());
        this.hide();
        returnToNormalView();
    }
    
    /**
     * A two-state switch driven by mouseoverSimOn. Turning it on copies the two colour fields into
     * keys 80 and 81 of the action's attributeEnvironment, shows the cue in the prompt line and
     * relabels the button. Turning it off does what returnToNormalView does for this card.
     */
    void simulateMouseover() {
        editorPanel.clearSelection();
        
        if (!mouseoverSimOn) {
            
            this.myAction.attributeEnvironment.setAttribute(
                (short) 80,m_color_text.getText());
            this.myAction.attributeEnvironment.setAttribute(
                (short) 81,m_background_text.getText());
            editorPanel.repaintEquation();
            editorPanel.setPromptString("mouseover statusline cue: " + m_cue_text.getText());
            mouseoverSimOn = true;
            m_simulate_button.setLabel("Return to normal view");
        }
        else {
            this.myAction.attributeEnvironment.removeAttribute((short) 80);
            this.myAction.attributeEnvironment.removeAttribute((short) 81);
            editorPanel.repaintEquation();
            editorPanel.setPromptString("");
            mouseoverSimOn = false;
			m_simulate_button.setLabel("Simulate mouseover");
       }
    }


    // LINK

    private void applyLink() {
        // oldStyle writes all four fields onto the link itself. Otherwise each kind writes the URL
        // to the outer link and the cue and colours to whichever nested level holds them, the same
        // mapping refreshData read them from. For LINK_HIGHLIGHT_STATUSLINE, the colours go to
        // level1 and the cue reaches level2 through setStatuslineCue.
        if (oldStyle) {
            this.myAction.setAttributeByKey((short) 70,
                                            l_cue_text.getText());
            this.myAction.setAttributeByKey((short) 72,
                                            l_url_text.getText());
            this.myAction.setAttributeByKey((short) 68,
                                            l_color_text.getText());
            this.myAction.setAttributeByKey((short) 69,
                                            l_background_text.getText());
        }
        else {
            switch(kind) {
                
	case LINK_HIGHLIGHT_STATUSLINE:
                this.myAction.setAttributeByKey((short) 72,l_url_text.getText());
                level1.setAttributeByKey((short) 68,l_color_text.getText());
                level1.setAttributeByKey((short) 69,l_background_text.getText());
                level2.setStatuslineCue(l_cue_text.getText());
                break;
                
	case LINK_STATUSLINE_HIGHLIGHT:
                this.myAction.setAttributeByKey((short) 72,l_url_text.getText());
                level1.setStatuslineCue(l_cue_text.getText());
                level2.setAttributeByKey((short) 68,l_color_text.getText());
                level2.setAttributeByKey((short) 69,l_background_text.getText());
                break;
                
	case LINK_STATUSLINE:
                this.myAction.setAttributeByKey((short) 72,l_url_text.getText());
                level1.setStatuslineCue(l_cue_text.getText());
                break;
                
	case LINK_HIGHLIGHT:
                this.myAction.setAttributeByKey((short) 72,l_url_text.getText());
                level1.setAttributeByKey((short) 68,l_color_text.getText());
                level1.setAttributeByKey((short) 69,l_background_text.getText());
                break;
 
	case LINK_ONLY:
             this.myAction.setAttributeByKey((short) 72,l_url_text.getText());
             break;
            }
        }
        this.hide();
        returnToNormalView();
    }
    
    /**
     * Shared by link, statusline and highlight types. The preview takes the colour fields as they
     * are now, and the cue is shown in the prompt only when its field is enabled, so kinds without
     * a statusline leave the prompt unchanged when the preview starts.
     */
    void simulateLink() {
        editorPanel.clearSelection();
        
        if (!linkSimOn) {
            this.myAction.attributeEnvironment.setAttribute(
                (short) 80,l_color_text.getText());
            this.myAction.attributeEnvironment.setAttribute(
                (short) 81,l_background_text.getText());
            editorPanel.repaintEquation();
            if (l_cue_text.isEnabled()) {
	            editorPanel.setPromptString("link statusline cue: " + l_cue_text.getText());
            }
            linkSimOn = true;
            l_simulate_button.setLabel("Return to normal view");
        }
        else {
            this.myAction.attributeEnvironment.removeAttribute((short) 80);
            this.myAction.attributeEnvironment.removeAttribute((short) 81);
            editorPanel.repaintEquation();
            editorPanel.setPromptString("");
            linkSimOn = false;
            l_simulate_button.setLabel("Simulate mouseover");
            
        }
    }
    
    // STATUSLINE
    
    private void applyStatusline() {
        // The outer statusline takes the cue through setStatuslineCue, while the URL and colours
        // go to level1 or level2 by kind. For example, STATUSLINE_LINK_HIGHLIGHT puts the URL on
        // level1 and both colours on level2.
        switch(kind) {
            
	case STATUSLINE_HIGHLIGHT_LINK:
                 this.myAction.setStatuslineCue(l_cue_text.getText());
                 level1.setAttributeByKey((short) 68,l_color_text.getText());
                 level1.setAttributeByKey((short) 69,l_background_text.getText());
                 level2.setAttributeByKey((short) 72,l_url_text.getText());
                 break;
                
	case STATUSLINE_LINK_HIGHLIGHT:
                 this.myAction.setStatuslineCue(l_cue_text.getText());
                 level1.setAttributeByKey((short) 72,l_url_text.getText());
                 level2.setAttributeByKey((short) 68,l_color_text.getText());
                 level2.setAttributeByKey((short) 69,l_background_text.getText());
                 break;
                
	case STATUSLINE_LINK:
                 this.myAction.setStatuslineCue(l_cue_text.getText());
                 level1.setAttributeByKey((short) 72,l_url_text.getText());
                 break;
                
	case STATUSLINE_HIGHLIGHT:
                 this.myAction.setStatuslineCue(l_cue_text.getText());
                 level1.setAttributeByKey((short) 68,l_color_text.getText());
                 level1.setAttributeByKey((short) 69,l_background_text.getText());
                 break;
                
	case STATUSLINE_ONLY:
                 this.myAction.setStatuslineCue(l_cue_text.getText());
                 break;
           }
         this.hide();
         returnToNormalView();
     }


    // HIGHLIGHT

    private void applyHighlight() {

         // The outer highlight takes the two colour fields as keys 68 and 69 in every kind. The
         // cue and URL go to nested levels: HIGHLIGHT_STATUSLINE_LINK sets the cue on level1 and
         // the URL on level2.
         switch(kind) {
                
	case HIGHLIGHT_STATUSLINE_LINK:
                 this.myAction.setAttributeByKey((short) 68,l_color_text.getText());
                 this.myAction.setAttributeByKey((short) 69,l_background_text.getText());
                 level1.setStatuslineCue(l_cue_text.getText());
                 level2.setAttributeByKey((short) 72,l_url_text.getText());
                 break;
                
	case HIGHLIGHT_LINK:
                 this.myAction.setAttributeByKey((short) 68,l_color_text.getText());
                 this.myAction.setAttributeByKey((short) 69,l_background_text.getText());
                 level1.setAttributeByKey((short) 72,l_url_text.getText());
                 break;
                
	case HIGHLIGHT_LINK_STATUSLINE:
                 this.myAction.setAttributeByKey((short) 68,l_color_text.getText());
                 this.myAction.setAttributeByKey((short) 69,l_background_text.getText());
                 level1.setAttributeByKey((short) 72,l_url_text.getText());
                 level2.setStatuslineCue(l_cue_text.getText());
                 break;
                
	case HIGHLIGHT_STATUSLINE:
                 this.myAction.setAttributeByKey((short) 68,l_color_text.getText());
                 this.myAction.setAttributeByKey((short) 69,l_background_text.getText());
                 level1.setStatuslineCue(l_cue_text.getText());
                 break;
 
	case HIGHLIGHT_ONLY:
                 this.myAction.setAttributeByKey((short) 68,l_color_text.getText());
                 this.myAction.setAttributeByKey((short) 69,l_background_text.getText());
                 break;
           }
         this.hide();
         returnToNormalView();
     }

     protected void helpButtonClicked()
     {		 
         // JAVA_HELP opens the JavaHelp window. HTML_HELP opens a HelpFrame on "ActionProp", and
         // any other type opens a HelpFrame with an empty topic.
         if (HelpInfo.getHelpType() == HelpInfo.JAVA_HELP) {
         	// Any exception from the help system is only printed to standard error, so a failure
         	// to open help leaves the dialog open and usable.
         	try {
                HelpInfo.getJavaHelpObject().showID("O384", "javax.help.MainWindow", "Main_Window", this);
        	}
        	catch (Exception e) {
         		System.err.println("Problem opening help: " + e);
        	}
     	 }
     	 else if (HelpInfo.getHelpType() == HelpInfo.HTML_HELP) 
             new HelpFrame(editorPanel, this, "ActionProp");
     	 else
     		new HelpFrame(editorPanel, this, "");
     }
}
