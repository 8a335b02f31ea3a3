/*
 * Provides a single-row toolbar panel of ConfigButtons and separators, placed left to right by the
 * nested MyFlowLayout. Buttons report glyph metrics through adjustButtonAlignment, which appends
 * one sample to four parallel vectors. The getMax methods reduce those samples lazily and cache
 * the result until the next reset. During that reduction, a button whose sample is too large
 * relative to its own box may be flagged to be drawn as an image. Pressing on the toolbar, or
 * leaving it through its top edge, hides the palettes' open sub-menus, and a shared popup menu
 * lets a top-level button be removed.
 */
package welmefen.editor;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import welmefen.app.EditorPanel;
import welmefen.constants.FontMapper;
import welmefen.constants.UIConstants;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;

public class ConfigToolbar extends Panel implements MouseListener {		
	/**
	 * Buttons in insertion order; numButtons is kept equal to its size and bounds every loop over
	 * it.
	 */
	Vector buttons;
	private int numButtons			= 0;
	/**
	 * Only addSeparator changes this, and clear does not reset it; getPreferredWidth charges 4
	 * pixels for each separator.
	 */
	private int numSeparators		= 0;
	public ConfigCallback callBack	= null;
	public Window mainFrame 	   	= null;
	private boolean menuOpenMode	= false;
	private PopupMenu contextMenu	= null;


	/**
	 * Cached maxima, reset to 1 rather than 0, so a recomputation never yields less than 1.
	 */
	private int   	maxAscent		= 0;
	private int	  	maxDescent		= 0;
	private int   	maxWidth		= 0;
	/**
	 * One entry per reported sample, parallel to owners, which holds the button that reported it.
	 * Buttons drawn as images report none.
	 */
	private Vector	ascents			= new Vector();
	private Vector	descents		= new Vector();
	private Vector	widths			= new Vector();
	private Vector	owners			= new Vector();
	/**
	 * Each flag marks its maximum as computed for the current samples; resetAdjustmentState clears
	 * all three at once.
	 */
	private boolean	ascentAdjusted  = false;
	private boolean	descentAdjusted = false;
	private boolean	widthAdjusted	= false;

	public static final int DEFAULT_FONTSIZE = 24;

	private MediaTracker tracker	= null;
	private int trackerid 			= -1;
	/**
	 * Every metric sample is measured with this 24-point font.
	 */
	Font toolbarFont 				= new Font("TimesRoman", Font.PLAIN, DEFAULT_FONTSIZE);
	
	private Color myColor 			= null;
	boolean doBorder				= true;
	
		
	public ConfigToolbar(ConfigCallback c, Window p, Color color) {
	  	callBack = c;
		mainFrame = p;
		tracker = new MediaTracker( mainFrame );
		buttons = new Vector();
		myColor = color;
		
		this.setBackground(myColor);
		
		maxAscent = 1;
		maxDescent = 1;
		maxWidth = 1;
		
		FontBroker.initialize(true);
		
		try {
			// doBorder is false when the handler's component is an Applet; if the cast or lookup
			// throws, the border stays on.
			if( ((EditorPanel)callBack).getHandler().getComponent() instanceof Applet) {
				doBorder = false;
			}	
		} catch(Exception e) {
							
		}
	
		// The layout is installed after doBorder is settled because MyFlowLayout reads it once in
		// its constructor to pick the vertical padding.
		setLayout(new MyFlowLayout(this, FlowLayout.LEFT, 0, 0));

		this.addMouseListener(this);	
	}


	// primary interface
	public ConfigButton addButton() {
		// Only this overload resets the cached maxima; addButton(String) leaves them as they are.
		resetAdjustmentState();
		return addButton("");
	}


	public ConfigButton addButton(String text) {
		numButtons++;
		ConfigButton b = new ConfigButton(callBack, mainFrame, this, text);
		buttons.addElement(b);
		add(b);
		return b;
	}

	public boolean removeButton(ConfigButton b) {
		int index = buttons.indexOf(b);
		if(index < 0 ) 
			return false;	
		buttons.removeElementAt(index);
		numButtons--;
		remove(b);
		// The button's metric sample is dropped at the same index from all four vectors, keeping
		// owners, ascents, descents and widths aligned.
		index = owners.indexOf(b);
		if(index >= 0) {
			owners.removeElementAt(index);
			ascents.removeElementAt(index);
			descents.removeElementAt(index);
			widths.removeElementAt(index);
		}
		resetAdjustmentState();
		return true;
	}


	public void addSeparator() {
	    add(new ToolbarSeparator(1, this));	
	    numSeparators++;
	}
	
	public int getMaxAscent() { 
	    // Computed on first request after a reset; processAscents may also flag buttons to be
	    // treated as images.
	    if( ! ascentAdjusted ) {    
	    	processAscents();
	    } 
	    return maxAscent;
	}
	

	public int getMaxDescent() {
	    if( ! descentAdjusted ) {    
	    	processDescents();
	    }   
	    return maxDescent;
	}
	
	public int getMaxWidth() {
		if( !widthAdjusted ) processWidths();
		return maxWidth;


	}


	/**
	 * Clears every button's image flag, so that the next reduction decides afresh which buttons
	 * are outliers.
	 */
	private void resetAdjustmentState() {
		for(int i = 0; i<buttons.size(); i++) {
			((ConfigButton)buttons.elementAt(i)).setTreatAsImage(false);
		}
		ascentAdjusted = false;
		descentAdjusted = false;
		widthAdjusted = false;
		maxAscent = 1;
		maxDescent = 1;
		maxWidth = 1;
	}	

	private void processAscents() {			
		int i;
		int sum = 0;
		int size = ascents.size();
		for(i = 0; i< size; i++)
		    sum += ((Integer)ascents.elementAt(i)).intValue();
		double meanAscent = (double)sum/(double)size;
		double stdDeviation = 0;
		for(i = 0; i< size; i++) 
		    stdDeviation += (((Integer)ascents.elementAt(i)).intValue() - meanAscent) * 
				             (((Integer)ascents.elementAt(i)).intValue()- meanAscent);
		stdDeviation = stdDeviation / (double)size;
		stdDeviation = Math.sqrt(stdDeviation);
		// The reference size comes from the first button, so at least one button must exist before
		// any maximum is requested.
		ConfigButton b = (ConfigButton)buttons.elementAt(0);
		// Half the inner height, computed with integer division: rtHeight 30 and inset 3 give
		// (30-6)/2 = 12.
		double normalAscent = (double)((b.rtHeight - 2*b.inset) / 2);
		
		for(i=0;i<size;i++) {
			int ba = ((Integer)ascents.elementAt(i)).intValue();
			// A sample stays within the box scale when the ratio exceeds 0.35: with normalAscent
			// 12, ascent 20 gives 0.6 and counts. Ascent 40 gives 0.3 and falls through to the
			// spread test. An ascent of 0 gives Infinity and counts.
			if ((normalAscent/((double)ba)) > 0.35f) {
				maxAscent = Math.max(ba, maxAscent);
			}
			else if(   ( ( ba - meanAscent) > stdDeviation) 
			      || ( stdDeviation > 6) ) {
			    ((ConfigButton)owners.elementAt(i)).setTreatAsImage(true);
			} else 
				maxAscent = Math.max(ba, maxAscent);
		}
		
		ascentAdjusted = true;
		
	}



	private void processDescents() {			
		int i;
		int sum = 0;
		int size = descents.size();
		
		for(i = 0; i< size; i++)
		    sum += ((Integer)descents.elementAt(i)).intValue();
		double meanDescent = (double)sum/(double)size;
		double stdDeviation = 0;
		for(i = 0; i< size; i++) 
		    stdDeviation += (((Integer)descents.elementAt(i)).intValue() - meanDescent) * 
				             (((Integer)descents.elementAt(i)).intValue()- meanDescent);
		stdDeviation = stdDeviation / (double)size;
		stdDeviation = Math.sqrt(stdDeviation);
		
		ConfigButton b = (ConfigButton)buttons.elementAt(0);
		// Descents are compared against the same half-height reference as ascents, not against a
		// separate descent size.
		double normalAscent = (double)((b.rtHeight - 2*b.inset) / 2);
		
		for(i=0;i<size;i++) {
			int bd = ((Integer)descents.elementAt(i)).intValue();
			if ((normalAscent/((double)bd)) > 0.35f) 
				maxDescent = Math.max(bd, maxDescent);
			else if(   ( ( bd - meanDescent) > stdDeviation) 
					|| ( stdDeviation > 6) )  {
			    ((ConfigButton)owners.elementAt(i)).setTreatAsImage(true);
			}
			else 
				maxDescent = Math.max(bd, maxDescent);
		}
		
		descentAdjusted = true;
	}

	
	private void processWidths() {
		int i;
		int sum = 0;
		int size = widths.size();
		
		for(i = 0; i< size; i++)
		    sum += ((Integer)widths.elementAt(i)).intValue();
		double meanWidth = (double)sum/(double)size;
		double stdDeviation = 0;
		for(i = 0; i< size; i++) 
		    stdDeviation += (((Integer)widths.elementAt(i)).intValue() - meanWidth) * 
				             (((Integer)widths.elementAt(i)).intValue()- meanWidth);
			
		ConfigButton b = (ConfigButton)buttons.elementAt(0);
		// The full inner width is the reference here; widths get no spread test, so any sample
		// with ratio at or below 0.35 flags its button.
		double normalWidth = (double)(b.rtWidth - 2*b.inset);
		
		for(i=0;i<size;i++) {
			int bw = ((Integer)widths.elementAt(i)).intValue();
			if ((normalWidth/((double)bw)) > 0.35f) 
				maxWidth = Math.max(bw, maxWidth);
			else 
			    ((ConfigButton)owners.elementAt(i)).setTreatAsImage(true);
		}
		
		widthAdjusted = true;
	}

		public void adjustButtonAlignment(int a, int h, int w, ConfigButton b){

			// The descent is derived as height minus ascent; the overloads below pass ascent plus
			// maximum descent as the height, so d comes back as that maximum descent.
			int d = h - a;
			ascents.addElement(new Integer(a));
		    descents.addElement(new Integer(d));
		    widths.addElement(new Integer(w));
		    owners.addElement(b);
		}

		public void adjustButtonAlignment(ExtendedChar ch, ConfigButton configB) {
	    	ch.setFont(toolbarFont);
	    	int a = ch.getAscent();
	    	int h = ch.getHeight();
	    	int w = ch.getWidth();
	    	adjustButtonAlignment(a, h, w, configB);
	    }


		public void adjustButtonAlignment(ExtendedChar[] chars, ConfigButton configB) {
	    	int a = 0;
	    	int h = 0;
	    	int w = 0;
	    	
	    	// Takes the largest ascent and the largest descent over all characters and sums their
	    	// widths. For ascents 10 and 14, descents 3 and 5, and widths 8 and 9, it reports
	    	// a=14, height 19 and width 17.
	    	for(int i = 0; i<chars.length; i++) {
	    		chars[i].setFont(toolbarFont);
	    		if (a < chars[i].getAscent()) 
					a = chars[i].getAscent();
			  
				if (h < chars[i].getDescent())
					h = chars[i].getDescent();
				w+=chars[i].getWidth();
	    	}
	    	
	    	adjustButtonAlignment(a, a+h, w, configB);
	    }
	
		public void adjustButtonAlignment(String s, ConfigButton configB) {
	    	int a = 0;
	    	int h = 0;
	    	int w = 0;
		    
	    	for(int i = 0; i<s.length(); i++) {
	    		// Each character is mapped to its ExtendedChar through FontMapper and measured in
	    		// toolbarFont, exactly as in the array overload.
	    		ExtendedChar ch = FontMapper.get(s.charAt(i));
				ch.setFont(toolbarFont);
	    		if (a < ch.getAscent()) 
					a = ch.getAscent();
			  
				if (h < ch.getDescent())
					h = ch.getDescent();
				w+=ch.getWidth();
	    	}
	    

		adjustButtonAlignment(a, a+h, w, configB);
		
	    }


	public synchronized int getTrackerID() {
		// IDs start at 0 and increase by one per call; synchronized so concurrent callers never
		// receive the same ID.
		return ++trackerid;
	}
		

	public boolean getMenuOpenMode() {
	    return menuOpenMode;
	}


	public void setMenuOpenMode(boolean b) {
	    menuOpenMode = b;
	}

	
	public void clearHighlights() {
		for( int i = 0; i < numButtons; i ++ ) {
			((ConfigButton)buttons.elementAt(i)).clearHighlight();
		}
	}


	public void hideAllSubMenus() {
		hideOtherSubMenus(null);
	}
	

	public void hideOtherSubMenus(ConfigButton but) { 
		try {
			for( int i = 0; i < numButtons; i ++ ) {
				ConfigButton myButton = (ConfigButton)buttons.elementAt(i);
				if( myButton.getPalette() != null ) {
					// A palette's hideOtherSubMenus result decides whether its button's sub-menu
					// is left open. When it returns false, the sub-menu is hidden unless the
					// button is the one passed in; passing null hides every such sub-menu.
					if( ! myButton.getPalette().hideOtherSubMenus(but))
					    if( myButton != but )
						    myButton.hideSubMenu();
				}
			}
		} catch( ArrayIndexOutOfBoundsException ex ) {	    
		}
	}
	

	public void makeImages() {
		// All images are built in a first pass before any button is repainted in a second pass.
		for( int i = 0; i < numButtons; i ++ ) {
			((ConfigButton)buttons.elementAt(i)).makeImages();
		}
		for( int i = 0; i < numButtons; i ++ )
			((ConfigButton)buttons.elementAt(i)).repaint();	
	}
	


	/**
	 * pack
	 */
	public void pack() {
		for(int i = 0; i < numButtons; i ++) {
			ConfigButton b = (ConfigButton)buttons.elementAt(i);
			b.pack();
		}
	}


	/**
	 * getPreferredWidth
	 * Calculate the preferred width of this toolbar when laid out in a single line
	 * @return width of the toolbar.
	 */
	public int getPreferredWidth() {
		int w = 0;
		
		for(int i = 0; i < this.numButtons; i++) {
			ConfigButton b = ((ConfigButton)buttons.elementAt(i));
			w += b.rtWidth;
		}

		// Sums the button widths, then adds 4 per separator plus 2: three buttons of 30 and two
		// separators give 90+8+2 = 100.
		return w + 4*numSeparators + 2;
	}
 
 	
   /**
	 * paint
	 */
	public void paint(Graphics g) {
		if(doBorder) {
			// The bottom edge is drawn brighter and the top edge darker than the background.
			g.setColor(getBackground().brighter());
			g.drawLine( 0, getSize().height - 1,
						getSize().width, getSize().height - 1 );
			g.setColor(getBackground().darker());
			g.drawLine( 0, 0, getSize().width, 0);		
		}
	}            


	public void mousePressed(MouseEvent evt) {
		menuOpenMode = false;
		hideAllSubMenus();
	}


	public void mouseReleased(MouseEvent evt) {
	}


	public void mouseEntered(MouseEvent evt) {
	}


	public void mouseExited(MouseEvent evt) {
		// A y of 0 or less means the pointer left through the top edge; exits on other sides keep
		// sub-menus open.
		if( evt.getY() <= 0 ) {
		    hideAllSubMenus();
		    setMenuOpenMode(false);
		}
	}


	public void mouseClicked(MouseEvent evt) {
	}
	



	/**
	 * The palettes are cleared before their buttons are removed. numButtons and the metric vectors
	 * are reset, the separators are left as they are, and getMediaTracker returns null afterwards.
	 */
	public void clear() {	    
		tracker 		= null;
		Enumeration e = buttons.elements();
		while( e.hasMoreElements() ) {
			ConfigButton b = (ConfigButton)e.nextElement();
			if( b.getPalette() != null )
				b.getPalette().clear();
			remove(b);
		}
		buttons.removeAllElements();
		numButtons = 0;
		ascents.removeAllElements();
		descents.removeAllElements();
		widths.removeAllElements();
		owners.removeAllElements();
		resetAdjustmentState();
	}
	

	public MediaTracker getMediaTracker() {
		return tracker;
	}
	
	public PopupMenu getContextMenu(){
	    if(contextMenu == null){
	        // Created once and shared by every button; show records the button it was opened on.
	        contextMenu = new ConfigButtonContextMenu(this,this);
	    }
	    return contextMenu;
	}
	
	/**
     * Context menu for the toolbar
     */
    private static class ConfigButtonContextMenu extends PopupMenu implements ActionListener{
		private ConfigToolbar toolbar;
		private ConfigButton ownerButton;
		private final ConfigToolbar parent;
		
		/**
		 * Constructor
		 *
		 */
		public ConfigButtonContextMenu(ConfigToolbar parent, ConfigToolbar to){
			this.parent = parent;
			toolbar = to;
			//	Init the user interface
			initUI();	
		}
		
		/**
		 * Callback
		 *
		 */
		public void actionPerformed(ActionEvent actionEvent){
			
			// Hide the parent toolbar's open palettes
			parent.hideAllSubMenus();
			
			String cmd = actionEvent.getActionCommand();
		
			// Any command starting with Edit is routed to editButton; Remove must match exactly.
			if(cmd.startsWith("Edit")){
				editButton();
			}else if(cmd.equals("Remove")){
				removeButton();
			}
			
		}
		
		public void show(Component origin, int x, int y){
			//	Store the origin as the owner button
			ownerButton = (ConfigButton)origin;
			
			//	Display the context menu
			super.show(origin,x,y);
		}
		
		/**
		 * Initialize the user interface
		 *
		 */
		private void initUI(){
			MenuItem editButton = new MenuItem("Edit");
			editButton.setFont(UIConstants.MENU_FONT);
			editButton.addActionListener(this);
			add(editButton);
		
			MenuItem remove = new MenuItem("Remove");
			remove.setFont(UIConstants.MENU_FONT);
			remove.addActionListener(this);
			add(remove);
		}
		
		/**
		 * Edit context menu selection callback
		 *
		 */
		private void editButton(){
			
		}
		
		/**
		 * Remove button context menu selection callback
		 */
		private void removeButton(){
			//	Only a top level button is removed from the toolbar
			if(ownerButton.getParentButton()==null){
				// A sub-button, one with a parent, is not removed, yet images are still rebuilt
				// and the toolbar is laid out and repainted.
				toolbar.removeButton(ownerButton);
			}
			
			//	Rebuild the image cache
			toolbar.makeImages();
			
			//	Do the layout
			toolbar.doLayout();
			toolbar.repaint();
		}
    }

	
static class MyFlowLayout extends FlowLayout {
		ConfigToolbar outer = null;
		private int hPadding	= 1;
		private int vPadding	= 0;
		
		
		public MyFlowLayout(ConfigToolbar c, int align, int hgap, int vgap) {
			super(align, hgap, vgap);
			outer = c;
			// Two pixels of vertical padding leave room for the border lines drawn in paint;
			// without a border, one pixel is used.
			vPadding = (outer.doBorder ? 2 : 1);
		}


		/**
	     * Lays out the container by placing the buttons and separators
	     * of the toolbar side by side in a single row.
	     */
	    public void layoutContainer(Container target) {
	    	synchronized (target.getTreeLock()) {
	    	    Insets insets 			= target.getInsets();
	    		
	    		int x = insets.left + hPadding, y = insets.top + vPadding;
	    		
	    		// Components are placed in container order at a common y; each button advances x
	    		// by its rtWidth and each separator by its current width. Other component types
	    		// are neither placed nor counted.
	    		Component[] comps = outer.getComponents();
	    		
	    		for( int i = 0; i < comps.length; i ++ ) {
    				if(comps[i] instanceof ConfigButton) {
    				
    					ConfigButton b = (ConfigButton)comps[i];
    					b.setLocation(x,y);
    					x += b.rtWidth;
    				} else
    					 if(  comps[i] instanceof ToolbarSeparator) {
    					 	ToolbarSeparator b = (ToolbarSeparator)comps[i];
    					 	b.setLocation(x,y);
    					 	x += b.getWidth();
    					}

	    		}
		    }
		} /*layoutContainer*/


    	/**
	     * Returns the minimum dimensions needed to layout the components
	     * contained in the specified target container.
	     * @param target the specified component being laid out
	     * @see Container
	     * @return    the minimum dimensions to lay out the
	     *                   subcomponents of the specified container
	     */
	    public Dimension minimumLayoutSize(Container target) {
	   		synchronized (target.getTreeLock()) {
	   			Insets insets = target.getInsets();
	    		int maxheight = 0;
	    		int totalwidth 			= 0;
				
	    		Component[] comps = outer.getComponents();
	    		
	    		for( int i = 0; i < comps.length; i ++ ) {
    				if(comps[i] instanceof ConfigButton) {
    					ConfigButton b = (ConfigButton)comps[i];
    					totalwidth += b.rtWidth;
    					maxheight = (b.rtHeight > maxheight) ? b.rtHeight : maxheight;
    				} else
    					 if(  comps[i] instanceof ToolbarSeparator) {
    					 	ToolbarSeparator s = (ToolbarSeparator)comps[i];
    					 	totalwidth += s.getWidth();
    					}

	    		}
	    	    
	    	    // Buttons 30 and 40 wide and 28 high, plus a 4-wide separator, with zero insets
	    	    // and a border give 30+40+4+2 = 76 by 28+4 = 32.
	    	    return new Dimension(insets.left + insets.right + totalwidth + (2*hPadding),
	    						 insets.top + insets.bottom + maxheight + (2*vPadding));
	    	}				
		}


		 /**
	     * Returns the preferred dimensions for this layout given the components
	     * in the specified target container.
	     * @param target the component which needs to be laid out
	     * @see Container
	     * @see #minimumLayoutSize
	     * @return    the preferred dimensions to lay out the
	     *                   subcomponents of the specified container
	     */
	    public Dimension preferredLayoutSize(Container target) {
			// Preferred and minimum sizes are identical, so the toolbar never asks for more than
			// one row.
			return minimumLayoutSize(target);
	    }


	} /*MyFlowLayout*/


}
