/*
 * Shows a borderless popup window of ConfigButtons for one parent ConfigButton of a ConfigToolbar,
 * forming one level of nested menus. Buttons are added with addButton, pack then picks the column
 * count and window size, and the first setVisible(true) builds button images. During a drag,
 * processDragEvent tracks the button under the pointer and links palettes through
 * dragEventDestination and dragEventSource so that events pass to a deeper palette.
 * processDragRelease either passes the release down that chain or runs the command of the button
 * under the pointer through the callback and closes the menus. hideOtherSubMenus recurses through
 * nested palettes to hide every submenu not on the path to a given button.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import welmefen.util.SystemInfo;

public class ConfigButtonPalette extends Window implements MouseListener {

    
    /**
     * Receives the command id and entity label on release, and is also handed to every button that
     * addButton creates.
     */
    private ConfigCallback callBack = null;

    
    private Window mainWindow = null;

    
    private ConfigToolbar parentBar = null;

    
    private ConfigButton parentButton = null;

    
    Vector buttons;

    
    /**
     * Incremented by addButton and reset by clear. The loops here use it as their bound over buttons.
     */
    int numButtons = 0;

    
    /**
     * Index of the button under the drag pointer now and at the previous drag event, with -1 for
     * none; last_in starts at -1, so the first hit counts as a change.
     */
    private int now_in, last_in = -1;

    
    /**
     * Makes setVisible build images and add the extra height only on the first show.
     */
    private boolean firstTime = true;

    
    private boolean isMacOS9 = false;

    
    /**
     * Button whose palette or button receives this palette's drag events; null means they are
     * handled here.
     */
    private ConfigButton dragEventDestination = null;

    
    /**
     * Palette that forwards its drag events to this one, set through setDragEventSource.
     */
    private ConfigButtonPalette dragEventSource = null;

    
    public ConfigButtonPalette (ConfigCallback callBack, Frame parentWindow,
                                ConfigToolbar parentBar,
				ConfigButton parentButton)
    {
        super(parentWindow);
        init(callBack, parentWindow, parentBar, parentButton);
    }

    
    public ConfigButtonPalette (ConfigCallback callBack, Window parentWindow,
                                ConfigToolbar parentBar,
				ConfigButton parentButton)
    {
        super(parentWindow);
        init(callBack, parentWindow, parentBar, parentButton);
    }

    
    private void init (ConfigCallback callBack, Window parentWindow,
                       ConfigToolbar parentBar, ConfigButton parentButton) {
	// Treats any OS name starting with "mac" whose major version is below 10 as Mac OS 9.
	if (SystemInfo.OS_NAME.startsWith("mac") &&
            SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
            // Mac OS 9
            isMacOS9 = true;
        }
        this.mainWindow = parentWindow;
        this.callBack = callBack;
        this.parentBar = parentBar;
        this.parentButton = parentButton;
        buttons = new Vector ();

        addMouseListener (this);
    }

    /**
     * On the first show, images are built before show() and the insets are read after it; the top
     * inset, or else the bottom one, is added to the height, so a 100x60 palette with a top inset
     * of 20 becomes 100x80.
     */
    public void setVisible(boolean visible) {
        if (firstTime && visible) {
	    // First time
	    makeImages();
	    Dimension dim = getSize();
	    show();
	    // Set extra height under or above the palette
	    // if there is space for showing tooltips
	    int height = dim.height;
	    if (getInsets().top > 0) {
		height += getInsets().top;
	    } else if (getInsets().bottom > 0) {
		height += getInsets().bottom;
	    }
	    setSize(dim.width, height);
	    firstTime = false;
	} else {
	    if (visible) {
		show();
		if (isMacOS9) {
		    // Need to call toFront() to set iconify option enabled
		    // the second time the window is called up
		    toFront();
		}
	    } else {
		// Hide it
		hide();
	    }
	}
    }

    /**
     * Draws a two-pixel raised bevel: light lines along the top and left edges, dark lines along
     * the bottom and right edges.
     */
    public void paint(Graphics g) {
	int w = getSize().width;
	int h = getSize().height;
	
	// Draw the border
	g.setColor(ConfigButton.mycolorlight);
	g.drawLine(0, 0, w, 0);
	g.drawLine(1, 1, w - 1, 1);
	g.drawLine(0, 0, 0, h);
	g.drawLine(1, 1, 1, h - 1);
	g.setColor(ConfigButton.mycolordark);
	g.drawLine(0, h, w, h);
	g.drawLine(1, h - 1, w - 1, h - 1);
	g.drawLine(w, 0, w, h);
	g.drawLine(w - 1, 1, w - 1, h - 1);
    }
    
    /**
     * Uses min(button count, parent's column count) columns and rounds the row count up, so 7
     * buttons in 3 columns give 3 rows and a size of 3*rtWidth+2 by 3*rtHeight+2. Every cell is
     * sized from button 0, so at least one button must exist.
     */
    public void pack() {
	int numc = numButtons < parentButton.getNumberColumns() ? 
	    numButtons : parentButton.getNumberColumns();
	setLayout(new MyGridLayout(this, numc));

	ConfigButton button = (ConfigButton)buttons.elementAt(0);
	int numr = numButtons / numc;
	if (numButtons % numc != 0) {
	    ++numr;
	}
	setSize(numc * button.rtWidth + 2, numr * button.rtHeight + 2);

	for (int i = 0; i < numButtons; ++i) {
	    button = (ConfigButton)buttons.elementAt(i);
	    button.pack();
	}
    }

    public void makeImages() {
	for (int i = 0; i < numButtons; ++i) {
	    ConfigButton button = (ConfigButton)buttons.elementAt(i);
	    button.makeImages();
	}
    }

    /**
     * The count is kept in step with the vector, since the loops use numButtons as their bound.
     */
    public ConfigButton addButton(String str) {
	++numButtons;
	ConfigButton button = new ConfigButton(callBack, mainWindow,
                                               parentBar, parentButton, str);
	buttons.addElement(button);
	add(button);
	return(button);
    }

    public ConfigButton getParentButton() {
	return(parentButton);
    }
    
    public void hideAllSubMenus() {
	hideOtherSubMenus(null);
    }
    
    /**
     * Returns true when exceptButton is in this palette or in any nested one. Each other button's
     * submenu is hidden unless exceptButton was found beneath it. The palette of exceptButton
     * itself keeps showing, but all of its submenus are hidden. A null exceptButton hides
     * everything.
     */
    public boolean hideOtherSubMenus(ConfigButton exceptButton) {
	boolean subMenuFound = false;
	boolean subMenuRegionFound = false;
	for (int i = 0; i < numButtons; ++i) {
	    ConfigButton button = (ConfigButton)buttons.elementAt(i);
	    if (button != exceptButton) {
		if (button.getPalette() != null) {
		    subMenuRegionFound =
			button.getPalette().hideOtherSubMenus(exceptButton);
		    subMenuFound |= subMenuRegionFound;
		    if (!subMenuRegionFound) {
			// Hide the submenu
			button.hideSubMenu();
		    }
		}
	    } else {
		if (button.getPalette() != null) {
		    button.getPalette().hideAllSubMenus();
		}
		subMenuFound = true;
	    }
	}
	return(subMenuFound);
    }
    
    /**
     * The point is in this palette's coordinates and is changed in place; outside the palette it
     * is shifted into the destination button's coordinates. With the palette at screen x 100, the
     * destination at x 300 and the same y, (250,10) becomes (50,10).
     */
    public boolean isInExtendedButtonArea(Point point) {
	boolean found = false;
	if (contains(point)) {
	    return(true);
	} else if (dragEventDestination != null) {
	    // Forward the point to palette in a higher level
	    Point oLoc = this.getLocationOnScreen();
	    Point tLoc = dragEventDestination.getLocationOnScreen();
	    point.translate(oLoc.x - tLoc.x, oLoc.y - tLoc.y);
	    found = dragEventDestination.isInExtendedButtonArea(point);
	}
	return(found);
    }
    
    /**
     * With no source palette, the button becomes this palette's destination and its palette
     * records this one as its source. Otherwise the request is passed up to the source and both
     * links here are cleared.
     */
    public void setDragEventForwarding(ConfigButton button) {
	// Forward the event to a lower level that is the target button
	if (button != getParentButton()) {
	    if (dragEventSource == null) {
		dragEventDestination = button;
		if (button.getPalette() != null) {
		    button.getPalette().setDragEventSource(this);
		}
	    } else {
		dragEventSource.setDragEventForwarding(button);
		dragEventSource = null;
		dragEventDestination = null;
	    }
	}
    }
    
    public void cancelDragEventForwarding() {
	// Do not forward event any more
	dragEventDestination = null;
    }
    
    public void setDragEventSource(ConfigButtonPalette source) {
	// The event source for drag event forwarding
	dragEventSource = source;
    }
    
    /**
     * Event coordinates are relative to parentButton. While forwarding is active, the offset to
     * the destination is added and the release goes to the destination's palette or button, after
     * which forwarding ends. Without forwarding, each button containing the shifted point runs its
     * command and turns off menu-open mode, and all submenus are then hidden.
     */
    public void processDragRelease(MouseEvent event) {
	if (dragEventDestination != null) {
	    // Forward the mouse event to a lower level
	    Point oLoc = parentButton.getLocationOnScreen();
	    Point tLoc = dragEventDestination.getLocationOnScreen();
	    int x = oLoc.x - tLoc.x;
	    int y = oLoc.y - tLoc.y;
	    MouseEvent process_event =
		new MouseEvent(event.getComponent(), event.getID(),
			       event.getWhen(), event.getModifiers(),
			       event.getX() + x, event.getY() + y,
			       event.getClickCount(), event.isPopupTrigger());
	    if (dragEventDestination.getPalette() != null) {
		dragEventDestination.getPalette().
		    processDragRelease(process_event);
	    } else {
		dragEventDestination.mouseReleased(process_event);
	    }
	    cancelDragEventForwarding();
	} else {
            Enumeration e;
	    Point point = new Point(event.getX(), event.getY());
	    point.translate(-2, -parentButton.getSize().height);
	    for (e = buttons.elements(); e.hasMoreElements();) {
		ConfigButton button = (ConfigButton)e.nextElement();
		if (button.contains(point.x - button.getBounds().x,
				    point.y - button.getBounds().y)) {
		    callBack.processCommandID(button.getCommandID(),
		    		              button.getEntityLabel());
		    parentBar.setMenuOpenMode(false);
		}
	    }
	    parentBar.hideAllSubMenus();
	}
    }
    
    /**
     * Forwards the drag to the destination button when that button has a palette. Otherwise it
     * first tests sibling buttons: the parent palette's buttons, or the toolbar buttons not below
     * the toolbar's top. It returns early if the pointer has left the parent's area or has entered
     * a sibling. Only after that does it hit-test its own buttons, firing enter and exit events
     * and setting forwarding when the hovered index changes.
     */
    public void processDragEvent(MouseEvent event) {
	if (dragEventDestination != null &&
	    dragEventDestination.getPalette() != null) {
	    // Forward the mouse event to a lower level
	    Point oLoc = parentButton.getLocationOnScreen();
	    Point tLoc = dragEventDestination.getLocationOnScreen();
	    int x = oLoc.x - tLoc.x;
	    int y = oLoc.y - tLoc.y;
	    MouseEvent process_event =
		new MouseEvent(event.getComponent(), event.getID(),
			       event.getWhen(), event.getModifiers(),
			       event.getX() + x, event.getY() + y,
			       event.getClickCount(), event.isPopupTrigger());
	    dragEventDestination.mouseDragged(process_event);
	} else {
	    Point pointInEntireArea = new Point(event.getX(), event.getY());
	    Point point = new Point(event.getX() - 2,
				    event.getY() - parentButton.getSize().height);
	    Vector buttonsToCheck = new Vector ();
	    // Need to check each top level buttons, if no drag event source
	    // of if drag comes from its own button palette(please note that
	    // palette regions may overlap one another)
	    boolean needToCheckTopButtons = false;

	    if (parentButton.getParentButton() != null) {
		// Parent button is not a top level button
		ConfigButtonPalette parentPalette = parentButton.getParentButton().
		    getPalette();
		if (parentPalette != null) {
		    if (!parentButton.isInExtendedButtonArea(pointInEntireArea)) {
			parentPalette.cancelDragEventForwarding();
			// Leaving the parent button's area closes every submenu except the path to the
			// parent's own parent, and drops the link that fed events here.
			parentBar.hideOtherSubMenus(parentButton.getParentButton());
			return;
		    } else {
			buttonsToCheck = parentPalette.buttons;
		    }
		}
	    } else {
		// Parent button is a top level button
		buttonsToCheck = parentBar.buttons;
		needToCheckTopButtons = true;
	    }
	    Point oLoc = parentButton.getLocationOnScreen();
	    int x = oLoc.x + event.getX();
	    int y = oLoc.y + event.getY();
	    for (int i = 0; i < buttonsToCheck.size(); ++i) {
		ConfigButton button = (ConfigButton)buttonsToCheck.elementAt(i);
		
		if (button != parentButton && (!needToCheckTopButtons ||
					       button.getLocationOnScreen().y <=
					       parentBar.getLocationOnScreen().
					       y)) {
		    Point tLoc = button.getLocationOnScreen();
		    if (button.isInExtendedButtonArea(new Point(x - tLoc.x,
							        y - tLoc.y))) {
			if (button.getPalette() != null) {
			    // If that sibling's palette already forwards to this palette's parent, the link is
			    // undone instead of creating a loop of two palettes forwarding to each other.
			    if (button.getPalette().dragEventDestination != parentButton) {
				setDragEventForwarding(button);
			    } else {
				button.getPalette().cancelDragEventForwarding();
			    }
			} else {
			    setDragEventForwarding(button);
			}
			return;
		    }
		}
	    }
	    now_in = -1;
	    for (int i = 0; i < numButtons; ++i) {
		ConfigButton button = (ConfigButton)buttons.elementAt(i);
		if (button.contains(point.x - button.getBounds().x,
				    point.y - button.getBounds().y)) {
		    now_in = i;
		}
	    }
	    if (now_in != last_in) {
		for (int i = 0; i < numButtons; ++i) {
		    ConfigButton button = (ConfigButton)buttons.elementAt(i);
		    if (now_in == i) {
			button.mouseEntered(event);
			setDragEventForwarding(button);
		    }
		    if (last_in == i) {
			button.mouseExited(event);
		    }
		}
		last_in = now_in;
	    }
	}
    }

    public void mousePressed(MouseEvent event) {
        toFront();
    }
        
    public void mouseReleased(MouseEvent event){}

    public void mouseClicked(MouseEvent event){}

    /**
     * Entering the palette hides any submenu that is not on the path to this palette's parent
     * button.
     */
    public void mouseEntered(MouseEvent event) {
        parentBar.hideOtherSubMenus (parentButton);
    }

    /**
     * An exit point still inside the palette, or inside the parent button after the same 2-pixel
     * and button-height shift used for drags, is not a real exit. Otherwise, unless the toolbar is
     * in menu-open mode, the parent's highlight is cleared and its submenus are closed.
     */
    public void mouseExited(MouseEvent event) {
	Point point = new Point(event.getX(), event.getY());
	if (contains(point)) {
	    return;
	}
	point.translate(2, parentButton.getSize().height);
	if (parentButton.contains(point)) {
	    return;
	}
	if (!parentBar.getMenuOpenMode()) {
            if(parentButton == null) {
		// Hide all sub menus
                parentBar.hideOtherSubMenus(null); 
            } else {
	        parentButton.clearHighlight();
	        parentBar.hideOtherSubMenus(parentButton.getParentButton());
            }
	}
    }
    
    /**
     * Removes each button from the window, then empties the vector and count so that addButton
     * starts over.
     */
    public void clear() {
        Enumeration e;
	for (e = buttons.elements(); e.hasMoreElements();) {
	    remove((ConfigButton)e.nextElement());
	}
	buttons.removeAllElements();
	numButtons = 0;
    }

    /**
     * Places buttons itself instead of using GridLayout's placement, and reads the buttons and
     * count from the palette rather than from the container passed in.
     */
    static class MyGridLayout extends GridLayout {
	private int columns;
        private final ConfigButtonPalette palette;

	public MyGridLayout (ConfigButtonPalette palette, int columns) {
	    super(0, columns);
            this.palette = palette;
	    this.columns = columns;
	}

	public void layoutContainer (Container ctr) {
	    int height = 0;
	    int width = 0;
	    int top = palette.getInsets().top;

	    for (int i = 0; i < palette.numButtons; ++i) {
		    ConfigButton button = 
                        (ConfigButton) (palette.buttons.elementAt(i));
		    // The row is i / columns and the column is i - row*columns; with 3 columns, button 5
		    // is at row 1, column 2, at x 2*rtWidth+1 and y top+rtHeight+1. The +1 keeps buttons
		    // inside the drawn border.
		    int j = i / columns;
		    int y_pos = top + j * button.rtHeight;
		    int x_pos = (i - j * columns) * button.rtWidth;
		    button.setLocation(x_pos + 1, y_pos + 1);
	    }
	}

	public Dimension minimumLayoutSize (Container ctr) {
	    ConfigButton buttonback = 
                (ConfigButton) (palette.buttons.elementAt(0));
	    int height = 0;
	    int width = 0;

	    // Size comes from button 0's cell and the column count; 6 buttons in 3 columns give
	    // 3*rtWidth+2 by 2*rtHeight+2.
	    width = columns * buttonback.rtWidth + 2;
	    height = palette.numButtons / columns * buttonback.rtHeight + 2;

	    return(new Dimension(width, height));
	}
	    
	public Dimension preferredLayoutSize (Container ctr) {
	    return(minimumLayoutSize(ctr));
	}
    }
}
