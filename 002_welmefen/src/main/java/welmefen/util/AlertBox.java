package welmefen.util;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * An AlertBox is a dialog used to alert the user of a condition.  
 * This dialog can represent a message to send to the user that is then dismissed or
 * to have the user select a YES or NO.
 */
public class AlertBox extends Dialog 
{
	/**
	 * Stays 0 until a button, Enter or a window close sets YES_OPTION or NO_OPTION.
	 */
	private int response = 0;
	private boolean needChoose;

	/**
	 * A constant for the user selecting yes.
	 */ 
	public final static int YES_OPTION = 1;

	/**
	 * A constant for the user selecting no or canceling the dialog.
	 */ 
	public final static int NO_OPTION = 2;

	/**
	 * Creates an AlertBox with no title and a message
	 */
	public AlertBox(Frame parent, String message) 
	{
		this(parent, null, message, false);
	}

	/**
	 * Creates an AlertBox with a title and message
	 */
	public AlertBox(Frame parent, String title, String message) 
	{
		this(parent, title, message, false);
	}
	/**
	 * Creates an AlertBox with a title and message
	 */
	public AlertBox(Frame parent, String title, String message, boolean nChoice) 
	{
		// The dialog is modal, so show() returns only after dispose() and getResponse is read
		// afterwards. parent must not be null, since its bounds are used to center the dialog.
		super(parent, title, true);
		needChoose = nChoice;
		init(message, parent.getBounds());
	}

	/**
	 * Creates an AlertBox with no title and a message
	 */
	public AlertBox(Dialog parent, String message) 
	{
		this(parent, null, message, false);
	}

	/**
	 * Creates an AlertBox with a title and message
	 */
	public AlertBox(Dialog parent, String title, String message) 
	{
		this(parent, title, message, false);
	}
	/**
	 * Creates an AlertBox with a title and message
	 */
	public AlertBox(Dialog parent, String title, String message, boolean nChoice) 
	{
		super(parent, title, true);
		needChoose = nChoice;
		init(message, parent.getBounds());
	}

	private void init(String message, Rectangle parentBounds) 
	{
		setFont(new Font("Dialog", Font.PLAIN, 12));

		setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();

		constraints.insets = new Insets(3, 5, 3, 5);
        constraints.anchor = GridBagConstraints.NORTH;
		// REMAINDER puts the message on a row of its own above the buttons.
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		Label msgLabel = new Label(message);
		add(msgLabel, constraints);

		if (needChoose) 
		{
			Container buttonPanel = new Panel();
			buttonPanel.setLayout(new GridBagLayout());

			FixedSizeButton yesButton = new FixedSizeButton("YES");

			yesButton.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent evt) 
				{
					setResponse(YES_OPTION);
					dispose();
				}
			});
			yesButton.addKeyListener(new KeyAdapter() 
			{
				public void keyPressed(KeyEvent ke) 
				{
					if (ke.getKeyCode() == KeyEvent.VK_ENTER) 
					{
						setResponse(YES_OPTION);
						dispose();
					}
				}
			});

			constraints.insets = new Insets(3, 5, 3, 5);
			constraints.anchor = GridBagConstraints.CENTER;
			// RELATIVE makes YES the next-to-last cell and the REMAINDER set below ends the row,
			// so the two buttons sit side by side. The same constraints, still CENTER and
			// REMAINDER, then place the panel.
			constraints.gridwidth = GridBagConstraints.RELATIVE;
			buttonPanel.add(yesButton, constraints);

			FixedSizeButton noButton = new FixedSizeButton("NO");
			noButton.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent evt) 
				{
					setResponse(NO_OPTION);
					dispose();
				}
			});
			noButton.addKeyListener(new KeyAdapter() 
			{
				public void keyPressed(KeyEvent ke) 
				{
					if (ke.getKeyCode() == KeyEvent.VK_ENTER) 
					{
						setResponse(NO_OPTION);
						dispose();
					}
				}
			});

			constraints.gridwidth = GridBagConstraints.REMAINDER;
			buttonPanel.add(noButton, constraints);

			add(buttonPanel, constraints);
		} 
		else 
		{
			FixedSizeButton okButton = new FixedSizeButton("OK");
			okButton.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent evt) 
				{
					// A mouse click on OK leaves response unchanged, 0 unless set earlier, while
					// Enter on OK sets NO_OPTION.
					dispose();
				}
			});
			okButton.addKeyListener(new KeyAdapter() 
			{
				public void keyPressed(KeyEvent ke) 
				{
					if (ke.getKeyCode() == KeyEvent.VK_ENTER) 
					{
						setResponse(NO_OPTION);
						dispose();
					}
				}
			});

			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.SOUTH;

			add(okButton, constraints);
		}
        // Closing the window counts as a NO response

        addWindowListener(new WindowAdapter() 
        {
            public void windowClosing(WindowEvent evt) 
            {
				setResponse(NO_OPTION);
                dispose();
            }
        });

		pack();
		Rectangle bounds = getBounds();
		// Centers the dialog on its parent. For example, parent x=100 and width=600 with dialog
		// width=200 give x=100+(600-200)/2=300. A dialog wider than its parent starts left of it.
		setLocation(parentBounds.x + (parentBounds.width - bounds.width)/2,
			parentBounds.y + (parentBounds.height - bounds.height)/2);
		setResizable(false);
	}

	/**
	 * Package-private and final so the button and window listeners can set the result.
	 */
	final void setResponse(int resp) 
	{
		response = resp;
	}

	/**
	 * Obtain the response from this dialog.  A return value of 0 means that
	 * the dialog was dismissed, 1 means YES, and 2 means NO
	 * @return the response from the user clicking a button.
	 */		
	public int getResponse() 
	{
		return response;
	}
}
