/*
 * Equation that handles its own key, mouse and drag events to select boxes, copy MathML and open
 * the shared Controls window. Ctrl+A selects everything. Ctrl+C, Ctrl+Insert and Ctrl+click copy
 * MathML to the system clipboard, or show it in an output window when there is no clipboard.
 * Dragging turns the mouse rectangle into virtual coordinates and re-highlights boxes. A Meta or
 * right click opens Controls. A static count of holders lets the last destroyed equation dispose
 * of the shared Controls.
 */
package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MRow;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;
import welmefen.util.VersionInfo;

public class PEquation extends Equation implements KeyListener, MouseListener, 
MouseMotionListener {
  
  // controls -----------------------------------------------------------------
  public boolean useControls = false;
  public Controls controls = null;
  /** the equations that hold the shared Controls; the last one destroyed releases it */
  private static int controlsHolders = 0;
  
  
  // constructors -------------------------------------------------------------

  public PEquation() {
    super();
  }

  /**
   * Sets up a root Box and ContentBox pair and registers this equation as the listener for its own
   * events; the no-argument constructor does neither.
   */
  public PEquation(Handler _handler) {
    super();

    this.handler = _handler;

    // init the root box.
    setRoot(new Box(this), new ContentBox(this));

    this.tainted = false;
    this.addKeyListener(this);
    this.addMouseListener(this);
    this.addMouseMotionListener(this);
  }  

  // handler stuff -------------------------------------------------------------
  
  public void keyPressed(KeyEvent kE){
    // Ctrl+A selects everything; Ctrl+C and Ctrl+Insert copy.
    if (this.allow_cut){
      if (kE.isControlDown()){
	if (kE.getKeyCode()== KeyEvent.VK_A){
	  highlightAll();
	  redraw();
	  if (this.applet != null){
	    this.applet.repaint();
	    this.applet.requestFocus();
	  }
	}
	else if (kE.getKeyCode()== KeyEvent.VK_C || kE.getKeyCode()==KeyEvent.VK_INSERT){
	  if (haveClipboard()){
	    // The MathML string goes on the system clipboard with this equation passed as the
	    // clipboard owner.
	    String buffer = getFormattedMathML(0, 0, false, "", 0, true);
	    StringSelection sel = new StringSelection(buffer);
	    system_clipboard.setContents(sel, this);
	  }
	  else{
	    // Without clipboard access, the selected markup is printed into a visible output window
	    // instead.
	    OutputHandler dlg = new OutputHandler(Color.lightGray,VersionInfo.getProduct()+" MathML Output");
	    root.printSelected("",dlg);
	    dlg.setSize(400,300);
	    dlg.setLocation(200,150);
	    dlg.setVisible(true);
	  }
	}
      }
    }
  }

  public void keyReleased(KeyEvent kE){
  }
    
  public void keyTyped(KeyEvent kE){
  }

  public void mousePressed(MouseEvent mE){
    if (this.allow_cut){
      if (mE.isControlDown()){  
	if (haveClipboard()){
	  String buffer = getFormattedMathML(0, 0, false, "", 0, true);
	  StringSelection sel = new StringSelection(buffer);
	  system_clipboard.setContents(sel, this);
	}
	else{
	  OutputHandler dlg = new OutputHandler(Color.lightGray,"WebEQ MathML Output");
	  root.printSelected("",dlg);
	  dlg.setSize(400,300);
	  dlg.setLocation(200,150);
	  dlg.setVisible(true);
	}
      }
      else if (useControls && isMetaDown(mE)) {
	// Controls is reset with the first pts entry converted from internal units to screen DPI.
	controls.reset(BoxUtilities.internalToScreenDPI(pts[0]));
	controls.openedFrom(this);
	controls.setVisible(true);
      }
      else{
	this.cutstartx = mE.getX();
	this.cutstarty = mE.getY();
      }
    }
    else if (useControls && isMetaDown(mE)) {
      controls.reset(BoxUtilities.internalToScreenDPI(pts[0]));
      controls.openedFrom(this);
      controls.setVisible(true);
    }
  }

  /**
   * The right button (or a click with Meta): the old modifier bit, which Java 9 and later no
   * longer read in MouseEvent.isMetaDown.
   */
  private static boolean isMetaDown(MouseEvent mE){
    return (mE.getModifiers() & MouseEvent.META_MASK) != 0;
  }

  public void mouseClicked(MouseEvent mE){
    // Click on right button over equation brings up controls
    if (isMetaDown(mE) && useControls) {
      controls.reset(BoxUtilities.internalToScreenDPI(pts[0]));
      controls.openedFrom(this);
      controls.setVisible(true);
    }
    else{
      // The action handler sees the click first, and then any existing selection is cleared.
      if(ah != null)
	ah.handleAction(mE);

      if (haveSelection){
	this.root.clearSelection();
      }
    }
  }
  
    
  public void mouseReleased(MouseEvent mE){
  }

  public void mouseEntered(MouseEvent mE){
  }
    
  public void mouseExited(MouseEvent mE){
  }

  public void mouseDragged(MouseEvent mE){
    if (this.allow_cut){
      if (!isMetaDown(mE)){
	this.cutendx = mE.getX();
	this.cutendy = mE.getY();
	// The flag is cleared before highlight runs, so only changes made by this drag trigger the
	// repaint below.
	this.hilight_change = false;
	int[] newpt = normalVirtualCoords(this.cutstartx,this.cutstarty);
	this.rectleft = newpt[0];
	this.recttop  = newpt[1];
	newpt = normalVirtualCoords(this.cutendx,this.cutendy);
	this.rectright  = newpt[0];
	this.rectbottom = newpt[1];
	
	// For example, if the converted start is (50,40) and the end is (10,20), the swaps give left
	// 10, right 50, top 20 and bottom 40.
	if (this.rectright < this.rectleft){
	  int temp = this.rectleft;
	  this.rectleft = this.rectright;
	  this.rectright = temp;
	}
	if (this.rectbottom < this.recttop){
	  int temp = this.rectbottom;
	  this.rectbottom = this.recttop;
	  this.recttop = temp;
	}
	this.highlight(this.root);
	if (this.hilight_change){
	  this.redraw();
	  this.repaint();
	  // The handler's component is repainted as well, not only this equation.
	  handler.getComponent().repaint();
	}
      }
    }
  }
  
  public void mouseMoved(MouseEvent mE){
    if(ah != null)
      ah.handleAction(mE);
  }
  
  
  // controls stuff -------------------------------------------------

  public void registerControls() {
    // Both overloads do nothing unless setControls(true) was called; the second also passes the
    // font-update flag.
    if (useControls) {
      controls.registerEquation(this, BoxUtilities.internalToScreenDPI(pts[0]));
    }
  }

  public void registerControls(boolean fontUpdate) {
    if (useControls) {
      controls.registerEquation(this, BoxUtilities.internalToScreenDPI(pts[0]), fontUpdate);
    }
  }

  public void setControls(boolean _useControls) {
    useControls = _useControls;
    if (useControls) {
      // The holder count grows only the first time this equation takes the Controls, so repeated
      // calls are not counted twice.
      if (controls == null)
        controlsHolders++;
      this.controls = Controls.getControls();
      // Bring the controls to their standard size
      if (controls.getSize() != new Dimension(300, 180)) {
	controls.setSize(300, 180);
      }
    }
  }

  public void unregisterControls() {
    if (useControls) {
      controls.unregisterEquation(this);
    }
  }

  public void destroy() {
    // Detach this equation from the shared Controls instance; the last holder releases it.
    if (controls != null) {
      controls.unregisterEquation(this);
      // The last holder disposes of the shared window and clears the static reference through
      // Controls.setControls(null).
      if (--controlsHolders == 0) {
        controls.dispose();
        Controls.setControls(null);
      }
      // Setting the field to null stops a second destroy call from lowering the count again.
      controls = null;
    }
    super.destroy();
  }

  public void redraw(){
    // ensures that there is always a single mrow under the root

    if(linebreak  && root.getNumChildren()>0 &&
       (root.getNumChildren() !=1  || (root.getNumChildren() ==1 &&
         !root.getChild(0).getClass().getName().equals("welmefen.schema.MRow")))){
      Box newmrow = new MRow(root);
    
      // Removing index 0 again and again moves the children in their original order.
      while(root.getNumChildren()>0){
        newmrow.addChild(root.removeChildAt(0));
      }

      root.addChild(newmrow);
    }

    super.redraw();
  }


  
}
