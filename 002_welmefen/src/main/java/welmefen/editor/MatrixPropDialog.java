/*
 * Edits the attributes of the table, table row or table cell found at the top of the current
 * selection. updateProperties runs first: it unwraps single-child MRow wrappers, picks a table
 * layout or a row/cell layout, rebuilds the main panel when the layout changes, and loads the
 * fields from the element's attributes. apply then fills blank fields with defaults and calls
 * validateProperties, which may rewrite the spacing text in place. Only if that passes does it
 * write the values back through checkUpdate and refresh the editor. All layout code shares one
 * GridBagConstraints, so the order of the layout calls decides where each component goes.
 */
package welmefen.editor;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;
import java.util.StringTokenizer;

import welmefen.app.AuthorEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;
import welmefen.util.BoxUtilities;

/** This class allows users to edit an mtable's properties */
public class MatrixPropDialog extends PropertiesDialog
{
	/**
	 * Holds the label/field rows and stays added to the dialog; switching between table mode and
	 * row/cell mode empties it and fills it again.
	 */
	private Panel mainPanel     = new Panel();

	private Label alignLabel    = new Label("Alignment");
	private Choice align = new Choice();

	private Label rowalignLabel    = new Label("Row Alignment");
	private TextField rowalign = new TextField(10);

	private Label columnalignLabel    = new Label("Column Alignment");
	private TextField columnalign = new TextField(10);

	private Label rowspacingLabel    = new Label("Row Spacing");
	private TextField rowspacing = new TextField(10);

	private Label columnspacingLabel    = new Label("Column Spacing");
	private TextField columnspacing = new TextField(10);

	private Label rowlinesLabel    = new Label("Row Lines");
	private Choice rowlines = new Choice();

	private Label columnlinesLabel    = new Label("Column Lines");
	private Choice columnlines = new Choice();

	private Label frameLabel    = new Label("Frame");
	private Choice frame = new Choice();

	private Label framespacingLabel    = new Label("Frame Spacing");
	private TextField framespacing = new TextField(10);

	private Label sideLabel    = new Label("Label Side");
	private Choice side = new Choice();

	private Label minspacingLabel    = new Label("Minimum Label Spacing");
	private TextField minspacing = new TextField(10);

	private Checkbox equalrows = new Checkbox("Equal Rows");
	private Checkbox equalcolumns = new Checkbox("Equal Columns");

	/**
	 * Shared by initUI, makeMainPanel and makeButtonPanel. Settings one method leaves behind carry
	 * into the next add unless that add overrides them.
	 */
	private GridBagConstraints c = new GridBagConstraints();
	/**
	 * Matches the argument of the last makeMainPanel call. apply uses it to choose defaults,
	 * validateProperties to choose which fields to check, and updateProperties to decide whether a
	 * rebuild is needed.
	 */
	private boolean wholeTable = true;

	/** Constructs a MatrixPropDialog for the given parent Frame */
	public MatrixPropDialog(AuthorEditorPanel aep, Frame parent)
	{
		super(aep,parent);
		// This class's field initializers have already run after super returns, so every label,
		// field and choice exists when initUI wires them.
		initUI();
	}

	/** Constructs a MatrixPropDialog for the given parent Dialog */
	public MatrixPropDialog(AuthorEditorPanel aep, Dialog parent)
	{
		super(aep,parent);
		initUI();
	}

	/** Initializes the user interface of this dialog */
	private void initUI()
	{
		setTitle("Table Properties");
		setFont(UIConstants.DIALOG_FONT);
		setBackground(editorPanel.myColor);

		setLayout(new GridBagLayout());

		// Set default choices
		try
		{
			// These strings are what the user picks, what apply writes back, and what
			// updateProperties passes to select. They must stay the same across all three.
			align.addItem("axis");
			align.addItem("top");
			align.addItem("center");
			align.addItem("bottom");
			align.addItem("baseline");
			frame.addItem("none");
			frame.addItem("solid");
			frame.addItem("dashed");
			rowlines.addItem("none");
			rowlines.addItem("solid");
			rowlines.addItem("dashed");
			columnlines.addItem("none");
			columnlines.addItem("solid");
			columnlines.addItem("dashed");
			side.addItem("left");
			side.addItem("right");
			side.addItem("leftoverlap");
			side.addItem("rightoverlap");
		}
		catch (NullPointerException error)
		{
		}

		// Initialize the main panel and add to dialog
		makeMainPanel(true);
		// The fields outlive each rebuild of the main panel, so their listeners are added once
		align.addItemListener(this);
		// The choices and checkboxes report through item events. The text fields report both
		// keystrokes and Enter presses to this dialog.
		rowlines.addItemListener(this);
		columnlines.addItemListener(this);
		frame.addItemListener(this);
		side.addItemListener(this);
		equalrows.addItemListener(this);
		equalcolumns.addItemListener(this);
		rowalign.addKeyListener(this);
		columnalign.addKeyListener(this);
		rowspacing.addKeyListener(this);
		columnspacing.addKeyListener(this);
		framespacing.addKeyListener(this);
		minspacing.addKeyListener(this);
		rowalign.addActionListener(this);
		columnalign.addActionListener(this);
		rowspacing.addActionListener(this);
		columnspacing.addActionListener(this);
		framespacing.addActionListener(this);
		minspacing.addActionListener(this);

		// Initialize the button panel and add to dialog
		makeButtonPanel(editorPanel.myColorDark);

		// Pack and prevent from being resized
		c.insets  = new Insets(6,4,2,4);
		c.weightx = 1;
		c.weighty = 1;
		c.fill    = GridBagConstraints.HORIZONTAL;
		// c still has gridwidth REMAINDER from makeButtonPanel, so mainPanel takes a whole row and
		// buttonPanel lands on the row below. Calling makeButtonPanel after these adds would
		// change that placement.
		add(mainPanel,c);
		c.insets  = new Insets(2,4,4,4);
		c.weightx = 0;
		c.weighty = 0;
		c.anchor  = GridBagConstraints.WEST;
		// fill is still HORIZONTAL from the mainPanel add, while weightx 0 and anchor WEST keep
		// the button row to the left.
		add(buttonPanel,c);
		firstFocusable = align;
		pack();
		// pack sizes the dialog for the full table layout built above; updateProperties packs
		// again whenever it swaps layouts.
		setResizable(false);
	}

	/** Apply any changes */
	protected void apply()
	{
		// With no selection or no top element, nothing is validated or written, and valid keeps
		// its previous value.
		if (sAttribs == null || sAttribs.top==null)
			return;

		// Fill in defaults for empty input
		if (wholeTable) {
			if (rowalign.getText().length() == 0) {
				rowalign.setText("baseline");
				// Each caret goes to the end of the default just inserted; for example, "baseline"
				// has 8 characters, so the caret lands at 8.
				rowalign.setCaretPosition(8);
			}
			if (columnalign.getText().length() == 0) {
				columnalign.setText("center");
				columnalign.setCaretPosition(6);
			}
			if (rowspacing.getText().length() == 0) {
				rowspacing.setText("1.0ex");
				rowspacing.setCaretPosition(5);
			}
			if (columnspacing.getText().length() == 0) {
				columnspacing.setText("0.8em");
				columnspacing.setCaretPosition(5);
			}
			if (framespacing.getText().length() == 0) {
				framespacing.setText("0.4em 0.5ex");
				framespacing.setCaretPosition(11);
			}
			if (minspacing.getText().length() == 0) {
				minspacing.setText("0.8em");
				minspacing.setCaretPosition(5);
			}
		}
		else {
			// Row/cell mode shows only the two alignment fields. Blank ones become "inherited", a
			// token that validateProperties accepts.
			if (rowalign.getText().length() == 0) {
				rowalign.setText("inherited");
				rowalign.setCaretPosition(9);
			}
			if (columnalign.getText().length() == 0) {
				columnalign.setText("inherited");
				columnalign.setCaretPosition(9);
			}
		}

		// Validate user input
		valid = validateProperties();
		// On failure validateProperties has already selected the bad text, recorded it in
		// invalidInput and shown an alert. No attribute is written, and the apply button keeps its
		// state.
		if (!valid) return;

		// Set new properties
		Box top = sAttribs.top;
		// Unwraps any depth of single-child MRow. The check is by exact class name, so MRow
		// subclasses are not unwrapped. updateProperties unwraps the same way.
		while (top.getClass().getName().equals("welmefen.schema.MRow") && top.getNumChildren()==1) {
			top = top.getChild(0);
		}
		// The first pass runs over the row entries the selection reports and passes checkUpdate an
		// extra true argument that the table pass below does not.
		Enumeration e = sAttribs.getMTr();
		while ( e.hasMoreElements() ) {
			Box box = (Box) e.nextElement();
			// Only entries that are not inside a table get the alignment values here.
			if ( !sAttribs.hasTableAncestor(box) ) {
				checkUpdate(box,(short) 30,rowalign.getText(),true);
				checkUpdate(box,(short) 31,columnalign.getText(),true);
			}
		}
		// Of the tables the selection yields, only the one that equals the unwrapped top is
		// written; any other is skipped.
		e  = sAttribs.getMatrix();
		while ( e.hasMoreElements() ) {
			Box box = (Box) e.nextElement();
			if (box == top) {
				// These are the same attribute keys updateProperties reads into each field, so a
				// value survives a load-then-apply round trip.
				checkUpdate(box,(short) 29,align.getSelectedItem());
				checkUpdate(box,(short) 30,rowalign.getText());
				checkUpdate(box,(short) 31,columnalign.getText());
				checkUpdate(box,(short) 32,rowspacing.getText());
				checkUpdate(box,(short) 33,columnspacing.getText());
				checkUpdate(box,(short) 34,rowlines.getSelectedItem());
				checkUpdate(box,(short) 35,columnlines.getSelectedItem());
				checkUpdate(box,(short) 36,frame.getSelectedItem());
				checkUpdate(box,(short) 37,framespacing.getText());
				checkUpdate(box,(short) 77,side.getSelectedItem());
				checkUpdate(box,(short) 78,minspacing.getText());
				// A write happens only when the checkbox differs from whether the stored value is
				// exactly "true". For example, if the attribute is absent, equals gives false, so
				// an unchecked box writes nothing and the attribute stays absent.
				if ( equalrows.getState() != "true".equals(box.getAttributeByKey((short) 38)) ) {
					if ( equalrows.getState() == true )
						box.setAttributeByKey((short) 38,"true");
					else
						box.setAttributeByKey((short) 38,"false");
				}
				if ( equalcolumns.getState() != "true".equals(box.getAttributeByKey((short) 39)) ) {
					if ( equalcolumns.getState() == true )
						box.setAttributeByKey((short) 39,"true");
					else
						box.setAttributeByKey((short) 39,"false");
				}
			}
		}

		// The edit is finished, so the selection is cleared, the equation is redrawn, and the
		// apply button goes back to disabled.
		editorPanel.clearSelection();
		editorPanel.repaintEquation();
		applyButton.setEnabled(false);
	}

	/** Updates this dialog with the proper values */
	public void updateProperties(SelectionAttributes sAttribs)
	{
		editorPanel.highlightAncestry();
		// Stored for apply, which later reads top and the row and table enumerations from this
		// same object.
		this.sAttribs = sAttribs;

		// Find the selected table element
		Box top = this.sAttribs.top;
		// Without a top element the fields keep whatever they showed before, and the apply button
		// is not reset.
		if (top == null) return;

		// Unwraps any depth of single-child MRow, as apply does.
		while (top.getClass().getName().equals("welmefen.schema.MRow") && top.getNumChildren()==1) {
			top = top.getChild(0);
		}

		// If a row or cell is selected, only show the alignment fields
		if (top instanceof MTr || top instanceof MTd) {
			// Rows and cells share one two-field layout; only the title tells them apart.
			if (top instanceof MTr)
				setTitle("Table Row Properties");
			else
				setTitle("Table Cell Properties");
			// The panel is rebuilt only when the mode actually changes, and pack resizes the
			// dialog to the smaller layout.
			if (wholeTable == true) {
				rowalign.removeActionListener(this);
				columnalign.removeActionListener(this);
				mainPanel.removeAll();
				makeMainPanel(false);
				pack();
				repaint();
			}
			// An attribute counts as set only if it is stored explicitly and is non-empty;
			// otherwise the field shows "inherited", which apply treats as a valid token.
			if (top.getExplicitAttribute((short) 30) != null && top.getExplicitAttribute((short) 30).length() > 0)
				rowalign.setText(top.getAttributeAsString((short) 30));
			else
				rowalign.setText("inherited");
			if (top.getExplicitAttribute((short) 31) != null && top.getExplicitAttribute((short) 31).length() > 0)
				columnalign.setText(top.getAttributeAsString((short) 31));
			else
				columnalign.setText("inherited");
		}
		else if (top instanceof MTable) {
			setTitle("Table Properties");
			// Coming back from row/cell mode restores the full field set before the fields are
			// filled.
			if (wholeTable == false) {
				rowalign.removeActionListener(this);
				columnalign.removeActionListener(this);
				mainPanel.removeAll();
				makeMainPanel(true);
				pack();
				repaint();
			}
			// Every field is loaded from the top table, including those the user may not change
			// when the table has no label.
			align.select(top.getAttributeAsString((short) 29));
			rowalign.setText(top.getAttributeAsString((short) 30));
			columnalign.setText(top.getAttributeAsString((short) 31));
			rowspacing.setText(top.getAttributeAsString((short) 32));
			columnspacing.setText(top.getAttributeAsString((short) 33));
			rowlines.select(top.getAttributeAsString((short) 34));
			columnlines.select(top.getAttributeAsString((short) 35));
			frame.select(top.getAttributeAsString((short) 36));
			framespacing.setText(top.getAttributeAsString((short) 37));
			side.select(top.getAttributeAsString((short) 77));
			minspacing.setText(top.getAttributeAsString((short) 78));
			// The checkboxes are ticked only for the exact string "true"; any other value, or
			// none, leaves them clear.
			equalrows.setState("true".equals(top.getAttributeAsString((short) 38)));
			equalcolumns.setState("true".equals(top.getAttributeAsString((short) 39)));
			// The label side and minimum label spacing controls are enabled only for a table with
			// a label. When disabled, they still keep values, and apply still validates and writes
			// them.
			if ( ((MTable)top).hasLabel() ) {
				sideLabel.setEnabled(true);
				side.setEnabled(true);
				minspacingLabel.setEnabled(true);
				minspacing.setEnabled(true);
			}
			else {
				sideLabel.setEnabled(false);
				side.setEnabled(false);
				minspacingLabel.setEnabled(false);
				minspacing.setEnabled(false);
			}
		}

		// Freshly loaded values have no pending edits, so the apply button starts disabled.
		applyButton.setEnabled(false);
	}

	/** Initializes the main panel depending on the current selection */
	private void makeMainPanel(boolean whole)
	{
		// A new layout manager is set on each call, so constraints left from an earlier build do
		// not linger in mainPanel.
		mainPanel.setLayout( new GridBagLayout() );
		// Each row places a label with RELATIVE width on the left, then its field with REMAINDER
		// width. The field closes the row and takes the extra width through weightx 1.
		if (whole) {
			c.insets  = new Insets(4,4,4,6);
			c.weightx = 0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(alignLabel,c);
			c.insets  = new Insets(4,6,4,4);
			c.weightx = 1;
			c.anchor  = GridBagConstraints.EAST;
			c.fill    = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(align,c);
			c.insets  = new Insets(4,4,4,6);
			c.weightx = 0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(rowalignLabel,c);
			c.insets  = new Insets(4,6,4,4);
			c.weightx = 1;
			c.anchor  = GridBagConstraints.EAST;
			c.fill    = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(rowalign,c);
			c.insets  = new Insets(4,4,4,6);
			c.weightx = 0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(columnalignLabel,c);
			c.insets  = new Insets(4,6,4,4);
			c.weightx = 1;
			c.anchor  = GridBagConstraints.EAST;
			c.fill    = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(columnalign,c);
			c.insets  = new Insets(4,4,4,6);
			c.weightx = 0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(rowspacingLabel,c);
			c.insets  = new Insets(4,6,4,4);
			c.weightx = 1;
			c.anchor  = GridBagConstraints.EAST;
			c.fill    = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(rowspacing,c);
			c.insets  = new Insets(4,4,4,6);
			c.weightx = 0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(columnspacingLabel,c);
			c.insets  = new Insets(4,6,4,4);
			c.weightx = 1;
			c.anchor  = GridBagConstraints.EAST;
			c.fill    = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(columnspacing,c);
			c.insets  = new Insets(4,4,4,6);
			c.weightx = 0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(rowlinesLabel,c);
			c.insets  = new Insets(4,6,4,4);
			c.weightx = 1;
			c.anchor  = GridBagConstraints.EAST;
			c.fill    = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(rowlines,c);
			c.insets  = new Insets(4,4,4,6);
			c.weightx = 0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(columnlinesLabel,c);
			c.insets  = new Insets(4,6,4,4);
			c.weightx = 1;
			c.anchor  = GridBagConstraints.EAST;
			c.fill    = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(columnlines,c);
			c.insets  = new Insets(4,4,4,6);
			c.weightx = 0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(frameLabel,c);
			c.insets  = new Insets(4,6,4,4);
			c.weightx = 1;
			c.anchor  = GridBagConstraints.EAST;
			c.fill    = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(frame,c);
			c.insets  = new Insets(4,4,4,6);
			c.weightx = 0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(framespacingLabel,c);
			c.insets  = new Insets(4,6,4,4);
			c.weightx = 1;
			c.anchor  = GridBagConstraints.EAST;
			c.fill    = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(framespacing,c);
			c.insets  = new Insets(4,4,4,6);
			c.weightx = 0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(sideLabel,c);
			c.insets  = new Insets(4,6,4,4);
			c.weightx = 1;
			c.anchor  = GridBagConstraints.EAST;
			c.fill    = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(side,c);
			c.insets  = new Insets(4,4,4,6);
			c.weightx = 0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(minspacingLabel,c);
			c.insets  = new Insets(4,6,4,4);
			c.weightx = 1;
			c.anchor  = GridBagConstraints.EAST;
			c.fill    = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(minspacing,c);
			// The two checkboxes share the last row, with a slightly larger top inset to set them
			// apart from the fields.
			c.insets  = new Insets(6,4,4,6);
			c.weightx = 0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(equalrows,c);
			c.insets  = new Insets(6,6,4,4);
			c.weightx = 1;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(equalcolumns,c);
			// wholeTable changes only after the panel is built, so it always describes what the
			// panel shows.
			wholeTable = true;
		}
		else {
			// Row/cell mode reuses the same two alignment fields and their labels, so their text
			// carries over between modes.
			c.insets  = new Insets(4,4,4,6);
			c.weightx = 0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(rowalignLabel,c);
			c.insets  = new Insets(4,6,4,4);
			c.weightx = 1;
			c.anchor  = GridBagConstraints.EAST;
			c.fill    = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(rowalign,c);
			c.insets  = new Insets(4,4,4,6);
			c.weightx = 0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			c.gridwidth = GridBagConstraints.RELATIVE;
			mainPanel.add(columnalignLabel,c);
			c.insets  = new Insets(4,6,4,4);
			c.weightx = 1;
			c.anchor  = GridBagConstraints.EAST;
			c.fill    = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(columnalign,c);
			wholeTable = false;
		}
	}

	/** Sets up the button panel */
	private void makeButtonPanel(Color panelColor)
	{
		buttonPanel.setBackground(panelColor);
		// Layout relative buttons on dialog
		buttonPanel.setLayout( new GridBagLayout() );
		// weighty is reset here, and initUI relies on that, since its mainPanel add sets weighty
		// again anyway.
		c.insets  = new Insets(4,4,4,4);
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.anchor  = GridBagConstraints.CENTER;
		buttonPanel.add(okButton,c);
		buttonPanel.add(applyButton,c);
		buttonPanel.add(cancelButton,c);
		// Only the help button takes weightx 1 and REMAINDER. This pushes it to the right edge
		// while OK, Apply and Cancel stay grouped.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor  = GridBagConstraints.EAST;
		c.weightx = 1;
		c.weighty = 1;
		buttonPanel.add(helpButton,c);
	}

	/** Validates the user input and displays any error messages */
	protected boolean validateProperties()
	{
		// Tokens split on whitespace and are compared in lower case, while the field keeps the
		// case the user typed. Each token may be any one of the listed values, so "top bottom"
		// passes, and blank text passes with no tokens at all.
		String text = rowalign.getText().toLowerCase();
		StringTokenizer st = new StringTokenizer(text);
		while ( st.hasMoreTokens() ) {
			String token = st.nextToken();
			if ( !token.equals("top") && !token.equals("bottom") &&
				  !token.equals("center") && !token.equals("baseline") &&
				  !token.equals("axis") && !token.equals("inherited") ) {
				rowalign.selectAll();
				invalidInput = rowalign;
				showAlert("row alignment");
				return false;
			}
		}

		// Column alignment follows the same rules, but with horizontal values.
		text = columnalign.getText().toLowerCase();
		st = new StringTokenizer(text);
		while ( st.hasMoreTokens() ) {
			String token = st.nextToken();
			if ( !token.equals("left") && !token.equals("center") &&
				  !token.equals("right") &&!token.equals("inherited") ) {
				columnalign.selectAll();
				invalidInput = columnalign;
				showAlert("column alignment");
				return false;
			}
		}

		// In row/cell mode only the two alignment fields are visible, so the spacing checks below
		// are skipped.
		if (wholeTable == false)
			return true;

		// The normalized text is written back into the field before it is checked. The field shows
		// the rewritten value even when validation fails, and apply stores that rewritten text.
		text = BoxUtilities.fixNumbersWithUnitList(rowspacing.getText().toLowerCase(),(short) 32);
		rowspacing.setText(text);
		st = new StringTokenizer(text);
		while ( st.hasMoreTokens() ) {
			String token = st.nextToken();
			if ( !BoxUtilities.isNumberWithUnit(token) ) {
				rowspacing.selectAll();
				invalidInput = rowspacing;
				showAlert("row spacing");
				return false;
			}
		}

		text = BoxUtilities.fixNumbersWithUnitList(columnspacing.getText().toLowerCase(),(short) 33);
		columnspacing.setText(text);
		st = new StringTokenizer(text);
		while ( st.hasMoreTokens() ) {
			String token = st.nextToken();
			// Column spacing also accepts named spaces, which the row spacing check above does
			// not.
			if ( !BoxUtilities.isNumberWithUnit(token) && !BoxUtilities.isNamedSpace(token) ) {
				columnspacing.selectAll();
				invalidInput = columnspacing;
				showAlert("column spacing");
				return false;
			}
		}

		text = BoxUtilities.fixNumbersWithUnitList(framespacing.getText().toLowerCase(),(short) 37);
		framespacing.setText(text);
		st = new StringTokenizer(text);
		// Frame spacing must hold exactly two values; the default "0.4em 0.5ex" passes, and
		// "0.4em" alone fails before any token is checked.
		if (st.countTokens() != 2) {
			framespacing.selectAll();
			invalidInput = framespacing;
			showAlert("frame spacing");
			return false;
		}
		while ( st.hasMoreTokens() ) {
			String token = st.nextToken();
			if ( !BoxUtilities.isNumberWithUnit(token) && !BoxUtilities.isNamedSpace(token) ) {
				framespacing.selectAll();
				invalidInput = framespacing;
				showAlert("frame spacing");
				return false;
			}
		}

		text = BoxUtilities.fixNumbersWithUnitList(minspacing.getText().toLowerCase(),(short) 78);
		minspacing.setText(text);
		// The whole text is checked as one value, not token by token, so a list such as "0.8em
		// 1em" is judged as a single string.
		if ( !BoxUtilities.isNumberWithUnit(text) && !BoxUtilities.isNamedSpace(text) ) {
			minspacing.selectAll();
			invalidInput = minspacing;
			showAlert("minimum label spacing");
			return false;
		}

		return true;
	}
}
