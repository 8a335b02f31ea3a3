package welmefen.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import welmefen.symfonts.GIFData;

/**
 * This abstract class represents a box that pops up when an "About" item selection is chosen.
 * The class at a minimum loads a GIF image to be used as a graphics image for the about box
 * and makes the popup box need to be key pressed to be closed.
 */
public abstract class AboutBox extends Window 
{
	protected Window ownerFrame;
	protected Canvas graphicsCanvas;

	protected int[] imgDataArray;
	protected int numBytes;	
	Image logoImage;

	/**
	 * Nested class for a Canvas that displays the graphics image for an
	 * about box.
	 */
	private static class GraphicsCanvas extends Canvas 
	{
		final AboutBox owner;

		/** 
		 * Creates a new GraphicsCanvas sized to the owner's image.
		 * @param ownerBox the owner of the canvas
		 */
		public GraphicsCanvas(AboutBox ownerBox) 
		{
			super();
			owner = ownerBox;

			if (owner.logoImage == null) 
			{
				owner.loadImage();
			}
			// loadImage must leave logoImage set, or this line throws. The sizes are only real
			// once the image is fully loaded, which loadImageFromData waits for.
			setSize(owner.logoImage.getWidth(this), owner.logoImage.getHeight(this));

			registerListeners();
		}

		/**
		 * Paints the image on the canvas.
		 * @param g the Graphics context for painting the image
		 */
		public void paint(Graphics g) 
		{
			if (owner.logoImage == null) 
			{
				owner.loadImage();
			}
			// Text is painted after the image so it lands on top of it.
			g.drawImage(owner.logoImage, 0, 0, this);
			owner.paintCustomText(g);
			owner.paintDSIText(g);
		}

		/**
		 * Registers a mouse listener to hide the about image panel.
		 */
		private void registerListeners() 
		{
			addMouseListener(new MouseAdapter() 
			{
				/**
				 * Closes image panel.
				 * @param e the MouseList event that contains parameters needed for mouse
				 *			down actions.
				 */ 
				public void mousePressed(MouseEvent e) 
				{
					owner.hide();
					e.consume();
				}
			});
		}
	}

	/**
	 * Creates an AboutBox that is owned by a Frame
	 */
	public AboutBox(Frame owner) 
	{
		super(owner);
		ownerFrame = owner;
		initUI();
	}

	/**
	 * Creates an AboutBox that is owned by a Dialog
	 */
	public AboutBox(Dialog owner) 
	{
		super(owner);
		ownerFrame = owner;
		initUI();
	}

	/** 
	 * Initializes the graphical user interface.
	 */
	protected void initUI() 
	{
		add(new Button(), BorderLayout.CENTER);

		// initUI runs from the AboutBox constructor, so loadImage is reached before any subclass
		// constructor body or field initializer has run, and it must not rely on them.
		graphicsCanvas = new GraphicsCanvas(this);
		add(graphicsCanvas, BorderLayout.CENTER);

		addKeyListener(new KeyAdapter() 
		{
			public void keyPressed(KeyEvent e) 
			{
				if ((e.getKeyCode() == KeyEvent.VK_ESCAPE) || (e.getKeyCode() == KeyEvent.VK_ENTER)) 
				{
					hide();
				} 
				else 
				{
					Toolkit.getDefaultToolkit().beep();
				}
			}
		});

		addFocusListener(new FocusAdapter() 
		{
			public void focusLost(FocusEvent e) 
			{
				// When OS_NAME starts with "mac", losing focus hides the box. Elsewhere the box
				// takes focus back so its key listener still receives Escape and Enter.
				if (isShowing()) 
				{
					if (SystemInfo.OS_NAME.startsWith("mac")) 
					{
						hide();
					} 
					else 
					{
						requestFocus();
					}
				}
			}
		});

		pack();
	}

	/**
	 * Abstract method for loading the graphics image file data from the specific product
	 * implementation into the imgDataArray field.
	 */
	protected abstract void loadImage();

	/**
	 * Paints additional text over the graphics image; does nothing by default.
	 */
	public void paintCustomText(Graphics g) {}

	/**
	 * Paints additional product text; does nothing by default.
	 */ 
	protected void paintDSIText(Graphics g) {}

	/**
	 * Loads in an Image from the imgDataArray set in loadImage()
	 */ 
	protected void loadImageFromData() {
		GIFData myData = new GIFData();
		myData.setInts(imgDataArray, numBytes);
		logoImage = myData.getImage();
		try
		{
			//add a mediatracker to wait until this Image is fully loaded
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(logoImage,0);
			// Blocks until the image is loaded so getWidth and getHeight return its real size
			// instead of -1. An interrupt is ignored and may leave the image partly loaded.
			tracker.waitForID(0);
		}
		catch (InterruptedException ex) {};
	}
}
