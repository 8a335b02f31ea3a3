package welmefen.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MRoot;
import welmefen.schema.MSpace;
import welmefen.schema.MStyle;
import welmefen.schema.MSubsup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;
import welmefen.schema.MUnderover;
import welmefen.util.SystemInfo;

/**
 * Shows the MathML ancestry of the current selection, and allows selecting
 * one of the ancestors.
 *
 */
public class AncestorLabel extends Component implements MouseListener, MouseMotionListener
{
    /**
     * Used for the status line, the prompt string and selection, and its toolbar state gates every
     * mouse handler.
     */
    private EditorPanel editorPanel;        // Used to retrieve font and set selection
    private FontMetrics fm;                 // Width of label, "..." and ":"
    private final int max_anscestors = 5;   // Maximum # of ancestors we dispay
    /**
     * Index 0 holds the selection itself and higher indices move toward the root. Slots past the
     * last ancestor are null, and every loop stops at the first null.
     */
    private Box ancestor[] = new Box[max_anscestors]; // Box for label
    private String label[] = new String[max_anscestors]; // Text for label
    /**
     * start and end are filled in by paint and read by the mouse handlers for hit testing, so they
     * always describe the last painted layout.
     */
    private int start[] = new int[max_anscestors];	// screen startpoint for a label
    private int end[] = new int[max_anscestors];	// endpoint for a label
    /**
     * leftDots and rightDots are set by paint and tested by mouseClicked. rightEnd works as a
     * stack: a left-dots click pushes the box it drops and a right-dots click pops it back.
     */
    private String leftDots = null; // If we show '...' and there are further
                                    // ancestors to above:  left '...'.
    private String rightDots = null;// If we show '...' and there are further
                                    // ancestors to right:  right '...'.
    private Vector rightEnd = new Vector();  // store box when the '...' on the
                                             // left is clicked

    private Color color[]=new Color[max_anscestors]; // Labels' color
    private Color hilight = Color.red;   // Labels' highlight color

    private static Color invisibleCharColor = new Color(0x39,0x61,0xdf);
    /**
     * The order must match the indices returned by isInvisibleChar.
     */
    private static String[] invisibleCharMsg =
         {"Apply Function","Invisible Times","Negative Thin Space","Thin Space"};
         // must match character constants U+2061,2062,EF22,2009

    private long lastClickTime = 0;
    private boolean isLinux = false;


/**
 * Constructor stores the reference and registers for
 * mouse events, i.e, clicks,move.
 *
 * @param editorPanel	The EditorPanel instance
 */
    public AncestorLabel(EditorPanel editorPanel) {
	this.editorPanel = editorPanel;

      // Only a lowercase "linux" prefix matches.
      if(SystemInfo.OS_NAME.startsWith("linux"))
           isLinux= true;

        addMouseListener(this);
	addMouseMotionListener(this);
    }


/**
 * Change the color used to highlight an ancestor label.
 *
 * @param color The new color to use
 */
    public void setHighlight(Color color) {
	hilight = color;
    }


/**
 * Create the list of boxes from the current selection up towards the root.
 * Starts with the given box, and walks up the chain of parents
 * till reach the limit or the box has no parent.
 *
 * @param cur	The current selection
 */
    public void setAncestry(Box cur) {
	int i = 0;
	// cur must not be null. Its parent is read ahead so that cur can step up once each pass.
	Box parent = cur.getParent();
	// Cleared first so that a message stays only when the new chain holds an invisible character.
	// If several are found, the last one wins.
	editorPanel.showStatusline("");	// Clear the statusline
	while(i < max_anscestors && cur != null) {
	    ancestor[i] = cur;
	    label[i] = "<" + cur.makeTag() + ">";

            int invisibleChar = isInvisibleChar(cur);
            if (invisibleChar >= 0) {
                color[i] = invisibleCharColor;
                editorPanel.showStatusline("Cursor on invisible character: " +
                                  invisibleCharMsg[invisibleChar]);
            } else
                color[i] = getForeground();
	    i++;
            cur = parent;
	    if (cur != null) parent = cur.getParent();
        }   // Now clear the rest of the array
	for (; i < max_anscestors; i++) {
	    ancestor[i] = null;
        }   // Refresh the label
	repaint();
    }

/**
 * Check if char is an invisible operator (apply function, invisible times),
 * negative thin space or thin space
 */
    private int isInvisibleChar(Box cur) {
        // The case order must stay in step with invisibleCharMsg.
        if (cur.type == 2 && cur.getDataLength()==1) {
            switch (cur.getUData().charAt(0)) {
            case '\u2061': return 0;  //apply function
            case '\u2062': return 1;  //invisible times
            case '\uEF22': return 2;  //negative thin space
            case '\u2009': return 3;  //thin space
            }
        }
        return -1;   //not found
    }

    /**
     * Return the minimum size for this component
     *
     * @return Dimension The minimum size
     */
    public Dimension getMinimumSize() {
	return new Dimension(200, 30);
    }

/**
 * Return the preferred size for this component
 *
 * @return Dimension The preferred size
 */
    public Dimension getPreferredSize() {
	return new Dimension(200, 30);
    }

/**
 * Paint the area.
 *
 * Each ancestor is written out, preceded by '...' if there are uncounted
 * ancestors.  As the number of shown ancestors changes, the location of
 * the labels changes to make sure the last selection is rightmost.
 *
 * @param g	Graphics context used to paint within the component
 */
    public void paint(Graphics g) {
	int j, xpos, ypos, i, initial;
        g.setFont(getFont());
	// Metrics are taken from the font at the first paint and then kept. mouseClicked measures the
	// dots with them.
	if(fm == null) {
	    fm = getFontMetrics(getFont());
        }

	ypos = 2;	     // Move down 2 points
        // Sun and Mac get 4 extra pixels of top offset.
        if(SystemInfo.OS_NAME.startsWith("sun") ||
           SystemInfo.OS_NAME.startsWith("mac"))
	    ypos += 4;

	xpos = 5;  initial = 5;      // 5 pixels on the left
         // Add in the width of the label with 6 pixels on each side
	xpos += fm.stringWidth("MathML ancestry") + 6+6;
	j = fm.getHeight();  // Font size

         // Compute the width of the string
         // Go in from the far side so last is rightmost
	int w = fm.stringWidth(" : ");
	int tw = xpos;	     // Total width of string at this point
	  // If many ancestors, need to allow for leading "..."
	for (i = 0; i < max_anscestors && ancestor[i] != null; i++) {
	    // The fifth label reserves room for the leading "... " rather than a separator.
	    if(i == max_anscestors - 1) {
                tw += fm.stringWidth(label[i]) + fm.stringWidth("... ");
            }
	    else {
	        tw += fm.stringWidth(label[i]) + w;
             }
         }
          // Now go through them, again from the right end
         // Construct the starting and ending location of each label
	for (i = 0; i < max_anscestors && ancestor[i] != null; i++) {
	    end[i] = tw;
	    start[i] = tw - fm.stringWidth(label[i]);
	    // The next label ends one separator width to the left. That gap is where " : " is drawn.
	    tw = start[i] - w;
        }   // Draw the words with the colors
	// print each label, then a colon (:) and dots
        g.setColor(getBackground());   // Cover up previously written anscestors
        g.fillRect(0, 0, this.getBounds().width, this.getBounds().height);
        g.setColor(Color.black);
	g.drawString("MathML ancestry", initial, j + ypos);
	for (i = 0; i < max_anscestors && ancestor[i] != null; i++) {
	    g.setColor(color[i]);
	    g.drawString(label[i], start[i], j + ypos);
	    g.setColor(getForeground());
	    // The colon starts at the right edge of the next label to the left.
	    if (i < (max_anscestors - 1) && ancestor[i + 1] != null)
                g.drawString(" : ", end[i + 1], j + ypos);
                   // Colon between this label and the next one to the left
        }   // If there are further ancestors, include "..." as first label

	// i only reaches max_anscestors when all five slots are filled, so ancestor[4] is non-null
	// before getParent is called.
	if(i == max_anscestors && ancestor[max_anscestors - 1].getParent()
                                  != null) {
            leftDots = "... ";
	    g.setColor(getForeground());
	    g.drawString(leftDots, start[max_anscestors - 1] -
                                fm.stringWidth(leftDots), j + ypos);
        }
        else {
            leftDots = null;
        }

	// Right dots appear only while boxes dropped by left-dots clicks are still stacked. They sit
	// just past label 0.
	if (rightEnd.size() != 0) {
	    rightDots = " ...";
	    g.setColor(getForeground());
	    g.drawString(rightDots, end[0], j + ypos);
        }
        else {
            rightDots = null;
        }
    }


    /**
     * Called when the the user presses the mouse.
     * MouseListener callback, does nothing.
     */
    public void mousePressed(MouseEvent e) {}


/**
 * Called when user releases the mouse button.
 * MouseListener callback, does nothing.
 */
    public void mouseReleased(MouseEvent e) {}


/**
 * Called when the mouse moves with a button pressed.
 * MouseMotionListener callback, does nothing.
 */
    public void mouseDragged(MouseEvent e) {}


/**
 * Called when the mouse pointer enters the component region.
 * MouseListener callback, sets up status bar message.
 */
    public void mouseEntered(MouseEvent e) {
	if(!editorPanel.isToolbarEnabled())
         return;
    editorPanel.setPromptString("MathML Ancestry: click to highlight parts of equation.");
    }


/**
 * Called when the mouse pointer leave the component region.
 * MouseListener callback, clears status bar message.
 */
    public void mouseExited(MouseEvent e) {
        if(!editorPanel.isToolbarEnabled())
            return;
    for (int i = 0; i < max_anscestors; i++)
	   color[i] = getForeground();
	editorPanel.setPromptString("");
	repaint();
    }


/**
 * Called when the user completes both a mouse press and release.
 * If on the left "...", shifts the shown ancestry one level up.
 * If on the right "...", shifts the shown ancestry one level back down.
 * If on one of the labels, makes that box the current selection;
 * a double click also invokes the command for that box.
 * MouseListener callback implemented.
 */
    public void mouseClicked(MouseEvent e)
    {
        if(!editorPanel.isToolbarEnabled())
            return;
        // Handle the case when the mouse is on the dots at the left
        if(leftDots != null && e.getX() > start[max_anscestors-1] -
                               fm.stringWidth(leftDots) &&
                               e.getX() < start[max_anscestors-1])
        {
                // Shifts the view one level up. The dropped selection is kept so the right dots
                // can restore it.
                rightEnd.addElement(ancestor[0]);
	        setAncestry(ancestor[1]);
	        return;
        }
        // Handle the case when the mouse is on the dots at the right
       if(rightDots != null && e.getX() >  end[0] && e.getX() <
                      end[0] + fm.stringWidth(rightDots)) {
         // rightDots is non-null only when rightEnd was non-empty at the last paint, so
         // lastElement has an element.
         Box tempbox = (Box)rightEnd.lastElement();
         rightEnd.removeElementAt(rightEnd.size()-1);
	 setAncestry(tempbox);
            return;
        }

        boolean doubleClick = false;

          for (int i = 0; i < max_anscestors && ancestor[i] != null; i++)
	   if (e.getX() > start[i] && e.getX() < end[i])
	   {	// User clicked on this ancestor,
		// change selection to be this

               // On Linux, a second click within 400 ms counts as a double click
               if(isLinux)
               {
                   // lastClickTime is updated only by clicks that are not counted as double. A
                   // click within 400 ms of the last slow click counts as double even if
                   // getClickCount is 1.
                   if((e.getWhen()-lastClickTime)<= 400)
                       doubleClick = true;
                   else
                       lastClickTime = e.getWhen();
               }

                 // Both branches select the box. Only a double click also runs a command chosen by
                 // the box's class, and only a single click updates the menu.
                 if(e.getClickCount() > 1 || doubleClick)
                 {
                  editorPanel.highlight(ancestor[i]);
                  editorPanel.repaintEquation();
                  editorPanel.updateProperties(); //repaint brought out properties
            /*
            * Invoke the right command on double click on a box
            */
                   Box temp = ancestor[i];
                   if (temp instanceof MI || temp instanceof MN)
                     editorPanel.processCommandID(CommandIDConstants.SHOWFONTPROPS);
                   else if(temp instanceof MO)
                     editorPanel.processCommandID(CommandIDConstants.SHOWOPPROPS);
                   else if(temp instanceof MAction)
                     editorPanel.processCommandID(CommandIDConstants.SHOWACTIONPROPS);
                   else if((temp instanceof MTable) || (temp instanceof MTr) ||
                           (temp instanceof MTd))
                     editorPanel.processCommandID(CommandIDConstants.SHOWMATRIXPROPS);
                   else if((temp instanceof MUnderover) || (temp instanceof MFrac) ||
                           (temp instanceof MStyle) || (temp instanceof MSubsup) ||
                           (temp instanceof MRoot))
                     editorPanel.processCommandID(CommandIDConstants.SHOWLAYOUTPROPS);
                   else if(temp instanceof MSpace)
                     editorPanel.processCommandID(CommandIDConstants.SHOWMSPACEPROPS);
                   else
                     editorPanel.processCommandID(CommandIDConstants.SHOWCOMMONATTRSPROPS);

                 } //end of double click
                 else {
                  editorPanel.highlight(ancestor[i]);
                  editorPanel.repaintEquation();
                   editorPanel.updateProperties(); //repaint brought out properties
                   editorPanel.updateMenu();
                 }
	       break;	// Done
            }
    }


/**
 * Called when the the mouse pointer moves within the component region,
 * but the button is not pressed.
 *
 * If the pointer is within the range of one display for an ancestor,
 * then draw that display in the color hilight.
 *
 * @param e  The event causing this callback
 */
    public void mouseMoved(MouseEvent e)
    {
         if(!editorPanel.isToolbarEnabled())
               return;
	// Repaints only when some color actually changed, so plain motion costs nothing. Colors are
	// reset to the foreground here, replacing any invisible-character color set by setAncestry.
	boolean changed = false; // We don't need to update if nothing changed
	Color standard = getForeground();
	for (int i = 0; i < max_anscestors && ancestor[i] != null; i++) {
	    if (e.getX() > start[i] && e.getX() < end[i]) {
		if (color[i] != hilight) {   // Change to hilight color
		    color[i] = hilight;
		    changed = true;
		}
	    }
	    else {		     // Change to foreground color
		if (color[i] != standard) {
		    color[i] = standard;
		    changed = true;
		}
	    }
	}
	if (changed) {
	    repaint();
        }
    }

/**
 * Cause the specified ancestor to be colored in this component.
 *
 * @param ancestor The box to color
 */
    public void highlightAncestor(Box ancestor) {
        for (int i=0; i < max_anscestors; i++) {
           // Matching is by identity. Every other slot is reset to the foreground.
           if (this.ancestor[i]==ancestor) {
               color[i]=hilight;
           }
           else color[i] = getForeground();
        }
        repaint();
    }

/**
 * Clear the boxes stored when the dots at the left were clicked,
 * so that no dots are shown at the right.
 */
      public void clearRightDots() {
	  // The right dots disappear at the next paint.
	  rightEnd.removeAllElements();
     }

}
