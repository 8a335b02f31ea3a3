package welmefen.editor;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.app.AuthorEditorPanel;
import welmefen.app.DEquation;
import welmefen.app.DEquationFactory;
import welmefen.app.EEquation;
import welmefen.app.EquationException;
import welmefen.constants.EntityNames;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MI;
import welmefen.schema.MO;
import welmefen.util.BoxUtilities;
import welmefen.util.CharFilter;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpFrame;
import welmefen.util.HelpInfo;

/**
 * This is the "Insert Symbol" dialog.  This module formats an MI or MO for
 * the entered symbol, renders it, and inserts it into the equation tree at
 * the current equation cursor position.
 */
public class InsertSymbolDialog extends Dialog implements ActionListener {
	private final String IDS_INSERT =
		"Name, #xNNNN (hex) or #NNNN (dec)";

	private static final String IDS_FONT_SELECTION_DLG_TITLE =
		"Insert Symbol";

	// local references to editor main classes...
	private AuthorEditorPanel editorPanel;
	private EditTopWindow editorWindow;

	// Main asymbol panel..
	private Panel main_panel = new Panel();

	//MI/MO selection panel.
	private Panel insert_panel = new Panel();

	private Label insert_label1 = new Label(IDS_INSERT);
	private TextField insert_text = new TextField(6);

	// preview panel...
	private Panel preview_panel = new Panel();

	/**
	 * Built during field initialization; MyCanvas only stores the reference, so nothing of the
	 * dialog is used yet.
	 */
	private MyCanvas preview_canvas = new MyCanvas(this);

	/**
	 * Read by MyCanvas.paint; null means the preview area is cleared.
	 */
	DEquation deq;

	// OK/Cancel/Preview/Help Buttons
	private Panel button_panel = new Panel();
	private Button ok = new FixedSizeButton("OK");
	private Button cancel = new FixedSizeButton("Cancel");
	private Button preview = new FixedSizeButton("Preview");
	private Button help = new FixedSizeButton("Help");

	/**
	 * Must stay declared below insert_text, since field initializers run in textual order.
	 */
	private Component firstFocusable = insert_text;

	/**
	 * Creates a new InsertSymbolDialog object.
	 *
	 * @param act-
	 *            The EditorPanel the symbol is inserted into.
	 * @param frm-
	 *            The owner window, used for the scheme colors.
	 */
	public InsertSymbolDialog(AuthorEditorPanel act, Frame frm) {
		super(frm, IDS_FONT_SELECTION_DLG_TITLE, true);
		editorPanel = act;
		// The owner must be an EditTopWindow; initUI reads its scheme colors, so it is set before
		// initUI runs.
		editorWindow = (EditTopWindow) frm;
		initUI();
	}

	/**
	 * Creates a new InsertSymbolDialog object.
	 *
	 * @param ed-
	 *            The EditorPanel the symbol is inserted into.
	 * @param dg-
	 *            The owner window, used for the scheme colors.
	 */
	public InsertSymbolDialog(AuthorEditorPanel ed, Dialog dg) {
		super(dg, IDS_FONT_SELECTION_DLG_TITLE, true);
		editorPanel = ed;
		editorWindow = (EditTopWindow) dg;
		initUI();
	}

	private void initUI() {
		this.setBackground(editorWindow.getSchemeColor());
		this.setFont(UIConstants.DIALOG_FONT);
		this.setLayout(new GridBagLayout());

		main_panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// symbol entry area

		insert_panel.setLayout(new GridBagLayout());
		gbc.insets = new Insets(10, 8, 3, 5);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		insert_panel.add(insert_text, gbc);
		insert_text.setFont(new Font("Monospaced", Font.PLAIN, 12));
		//     Action Listeners/Handlers
		insert_text.addTextListener(new TextListener() {
			public void textValueChanged(TextEvent e) {
			}
		});
		// Enter in the text field fires an action that actionPerformed routes to the preview, not
		// to OK.
		insert_text.addActionListener(this);
		//    Component #2
		gbc.insets = new Insets(3, 5, 3, 8);
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		insert_label1.setFont(UIConstants.DIALOG_FONT);
		insert_panel.add(insert_label1, gbc);

		/* Insert Panel done, put in main_panel */
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 0, 0);
		// RELATIVE here and REMAINDER on preview_panel put the entry panel and the preview side by
		// side.
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		main_panel.add(insert_panel, gbc);

		/* Build the preview_panel panel - rendered character */
		preview_panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		preview_panel.add(preview_canvas);

		/* Insert preview_panel into the panel. */
		gbc.insets = new Insets(10, 8, 3, 8);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		main_panel.add(preview_panel, gbc);

		// make the buttom panel.
		button_panel.setBackground(editorWindow.getSchemeColorDark());
		button_panel.setLayout(new GridBagLayout());
		gbc.insets = new Insets(0, 0, 0, 3);
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		button_panel.add(ok, gbc);
		gbc.insets = new Insets(0, 3, 0, 3);
		button_panel.add(cancel, gbc);
		button_panel.add(preview, gbc);
		gbc.insets = new Insets(0, 3, 0, 0);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.EAST;
		button_panel.add(help, gbc);

		/* Put everthing together. */
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Explicit grid cells put main_panel in row 0 and the button bar in row 1, whatever
		// gridwidth is left over.
		gbc.gridx = 0;
		gbc.gridy = 0;
		add(main_panel, gbc);

		/* Add the button bar. */
		gbc.insets = new Insets(5, 8, 5, 8);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 1;
		add(button_panel, gbc);

		// pack the interface and size it.
		this.pack();
		this.setResizable(false);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		preview.addActionListener(this);
		help.addActionListener(this);

		//Event Handlers
		ok.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == e.VK_ENTER)
					okButtonClicked();
			}
		});

		cancel.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == e.VK_ENTER)
					cancelButtonClicked();
			}
		});

		preview.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == e.VK_ENTER)
					previewButtonClicked();
			}
		});

		help.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == e.VK_ENTER)
					helpButtonClicked();
			}
		});

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelButtonClicked();
			}

			public void windowActivated(WindowEvent e) {
				renewFocus();
			}
		});

	}

	/* Action performed handler for buttons. */
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		if (src == ok) {
			okButtonClicked();
		} else if (src == cancel) {
			cancelButtonClicked();
		} else if (src == help) {
			helpButtonClicked();
		} else if (src == preview || src == insert_text) {
			previewButtonClicked();
		}
	}

	/* Add the new character to the equation. */
	void okButtonClicked() {
		// get the character, and adjust it if it's entity name we can't resolve
		String enam = CharFilter.filterEntityIn(insert_text.getText());
		char c = EntityNames.get(enam);
		if (c == '\ufffd') {
			insert_text.setText("");
			preview_canvas.dounknown = true;
			preview_canvas.repaint();
			return;
		} else if (enam.length() > 1)
			enam = "&" + enam + ";";

		EEquation mathMLDocument =
			(EEquation) editorPanel.getMathMLDocument();

		/* here's where things get a little odd.  There's two different ways
		   of adding these.  When the char is a combining char, we have to call
		   event handler insertCombining directly 
		*/
		Box newbox = null;
		// Combining characters go through insertCombining with the text and no box is made; newbox
		// stays null.
		if (BoxUtilities.isCombining(c)) {
			editorPanel.insertCombining(enam);
		} else { // otherwise insert it as an MO or MI box
			if (OperatorDictionary.isOperator("" + c)
				&& c != '\u03c3')
				newbox = new MO(mathMLDocument);
			else
				newbox = new MI(mathMLDocument);
			newbox.addData(enam);

			editorPanel.insertBoxFromToolbar(newbox);
		}

		// done...
		cleanup();

	}

	/**
	 * Dropping deq leaves the preview blank the next time it paints, and the cleared field starts
	 * empty on the next use.
	 */
	private void cleanup() {
		insert_text.setText("");
		deq = null;
		this.hide();
	}

	/* Reset dialog and equation, then dismiss the dialog. */
	void cancelButtonClicked() {
		cleanup();
	}

	/**
	 * Same lookup as okButtonClicked, but it only previews; focus goes back to the field so typing
	 * can go on.
	 */
	void previewButtonClicked() {
		String enam = CharFilter.filterEntityIn(insert_text.getText());
		char c = EntityNames.get(enam);
		if (c == '\ufffd') {
			insert_text.setText("");
			preview_canvas.dounknown = true;
			preview_canvas.repaint();
			return;
		}
		paintSymbol(c);
		insert_text.requestFocus();
	}

	/* Bring up the help window. */
	void helpButtonClicked() {
		if (HelpInfo.getHelpType() == HelpInfo.JAVA_HELP) {
			try {
				HelpInfo.getJavaHelpObject().showID(
					"O562",
					"javax.help.MainWindow",
					"Main_Window",
					this);
			} catch (Exception e) {
				System.err.println("Problem opening help: " + e);
			}
		} else if (HelpInfo.getHelpType() == HelpInfo.HTML_HELP)
			new HelpFrame(editorPanel, this, "InsertSymbol");
		else
			new HelpFrame(editorPanel, this, "");
	}

	/* renew frame focus */
	void renewFocus() {
		firstFocusable.requestFocus();
	}

	/**
	 * Builds a MathML fragment for the symbol and renders it; the preview
	 * canvas paints the resulting equation image.
	 */
	private void paintSymbol(char c) {
		// The preview always uses mi, even for a symbol that OK inserts as an MO.
		String htmlContent =
			"<math><mi>&#x" + Integer.toHexString(c) + ";</mi></math>";
		try {
			// On EquationException deq keeps its earlier value, so the last preview stays on
			// screen.
			deq =
				(DEquation) (DEquationFactory.instantiateEquationProvider(
					htmlContent,
					"24",
					"white",
					"black",
					preview_canvas));
		} catch (EquationException e) {
			System.out.println("Exception: " + e.toString());
		}

		preview_canvas.repaint();
	}

	/**
	 * Fixed 100 by 50 preview area that paints the rendered deq image, a blank, or a red X.
	 */
	static private class MyCanvas
		extends Canvas
	{
		static final int INSET = 5;
		static final int WIDTH = 100;
		static final int HEIGHT = 50;
		private final InsertSymbolDialog dialog;

		/**
		 * One-shot flag: set by the dialog, it makes the next paint draw the red X and is then
		 * cleared, so a later repaint shows deq or a blank area again.
		 */
		public boolean dounknown;

		public MyCanvas(InsertSymbolDialog isd) {
			this.dialog = isd;
			dounknown = false;
			this.setBackground(Color.white);
			this.setSize(WIDTH, HEIGHT);
		}

		public void paint(Graphics g) {
			Image theImage;

			if (!dounknown) {
				if (dialog.deq != null) {
					theImage =
						dialog.deq.getEquationImage(
							32,
							0,
							"black",
							"white",
							0,
							false,
							"center",
							"center",
							0,
							0,
							0,
							0);
					float imgWidth = theImage.getWidth(this);
					float imgHeight = theImage.getHeight(this);
					// Fits the image inside the 90 by 40 area left after the insets and never
					// enlarges it. A 180 by 40 image gives ratios 0.5 and 1.0, so scale 0.5 and a
					// 90 by 20 drawing.
					float widthRatio = (WIDTH - INSET * 2) / imgWidth;
					float heightRatio = (HEIGHT - INSET * 2) / imgHeight;
					float scaleRatio =
						Math.min(1.0f, Math.min(widthRatio, heightRatio));

					// Set the width/height, scaling by min(1,maxSize/width)
					int width = Math.round(scaleRatio * imgWidth);
					int height = Math.round(scaleRatio * imgHeight);
					// Centered on the whole 100 by 50 canvas, not the inset area: the 90 by 20
					// example lands at 5, 15.
					g.drawImage(
						theImage,
						(int) (Math.round((WIDTH - width) / 2.0)),
						(int) (Math.round((HEIGHT - height) / 2.0)),
						width,
						height,
						this);
				} else
					// no fragment to paint
					g.clearRect(0, 0, WIDTH, HEIGHT);
			} else // we can't handle the char, show red X
			{
				// The caller's color is restored after drawing.
				Color c = g.getColor();
				g.setColor(Color.red);
				// A box inset 5 pixels, then both diagonals.
				g.drawLine(INSET, INSET, WIDTH - INSET, INSET);
				g.drawLine(WIDTH - INSET, INSET, WIDTH - INSET, HEIGHT - INSET);
				g.drawLine(WIDTH - INSET, HEIGHT - INSET, INSET, HEIGHT - INSET);
				g.drawLine(INSET, HEIGHT - INSET, INSET, INSET);
				g.drawLine(INSET, INSET, WIDTH - INSET, HEIGHT - INSET);
				g.drawLine(INSET, HEIGHT - INSET, WIDTH - INSET, INSET);
				g.setColor(c);

				dounknown = false; // reset this guy
			}
		}

	}

}
