package welmefen.app;

import java.applet.Applet;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import welmefen.action.Message;
import welmefen.schema.MAction;

/**
 * Drives the maction elements of an equation from the mouse: status line cues, highlighting
 * while the mouse is over the element, toggles and links on a click. It also keeps the syntax
 * messages registered for the equation.
 */
public class ActionHandler {

  private Equation eq;
  private Vector actions = new Vector();
  private Vector messages = new Vector();
  /** the maction the mouse is over */
  private MAction current = null;
  /** the syntax message the mouse is over */
  private Message currentMessage = null;

  public ActionHandler(Equation eq) {
    this.eq = eq;
  }

  public void addAction(MAction a) {
    actions.addElement(a);
  }

  /**
   * Forgets the mactions and messages of the tree that is being replaced.
   */
  public void removeAllActions() {
    actions.removeAllElements();
    current = null;
    messages.removeAllElements();
    currentMessage = null;
  }

  public void addMessage(Message m) {
    messages.addElement(m);
  }

  public int getNumMessages() {
    return messages.size();
  }

  /**
   * A move enters or leaves an maction, a click toggles it or follows its link.
   */
  public void handleAction(MouseEvent e) {
    int[] vc = eq.normalVirtualCoords(e.getX(), e.getY());
    MAction hit = findAction(vc[0], vc[1]);
    if (e.getID() == MouseEvent.MOUSE_MOVED) {
      Message over = findMessage(vc[0], vc[1]);
      if (over != currentMessage) {
        currentMessage = over;
        if (over != null)
          eq.getHandler().showStatus(over.getMessage());
        else
          eq.getHandler().showDefaultStatus();
      }
      if (hit != current) {
        if (current != null)
          leave(current);
        current = hit;
        if (hit != null)
          enter(hit);
      }
    }
    else if (e.getID() == MouseEvent.MOUSE_CLICKED && hit != null) {
      if (hit.type == 2) {
        hit.toggle();
        eq.redraw();
        repaint();
      }
      else if (hit.type == 0) {
        followLink(hit.getAttributeByKey((short)72));
      }
    }
  }

  /**
   * The innermost maction that contains the point (layout coordinates). Mactions are
   * registered parents first, so the last hit is the innermost.
   */
  private MAction findAction(int x, int y) {
    MAction hit = null;
    for (int i = 0; i < actions.size(); i++) {
      MAction a = (MAction)actions.elementAt(i);
      if (x >= a.absleft && x < a.absleft + a.getWidth() &&
          y >= a.abstop && y < a.abstop + a.getHeight())
        hit = a;
    }
    return hit;
  }

  /**
   * The syntax message whose box contains the point (layout coordinates), or null.
   */
  private Message findMessage(int x, int y) {
    for (int i = 0; i < messages.size(); i++) {
      Message m = (Message)messages.elementAt(i);
      if (m.contains(x, y))
        return m;
    }
    return null;
  }

  private void enter(MAction a) {
    if (a.type == 1) {
      eq.getHandler().showStatus(a.active_text);
    }
    if (a.type == 4 || a.type == 6) {
      String c = a.getAttributeByKey((short)68);
      if (c != null && c.length() > 0)
        a.pushAttribute((short)4, c);
    }
    if (a.type == 5 || a.type == 6) {
      String c = a.getAttributeByKey((short)69);
      if (c != null && c.length() > 0)
        a.pushAttribute((short)17, c);
    }
  }

  private void leave(MAction a) {
    if (a.type == 1) {
      eq.getHandler().showDefaultStatus();
    }
    if (a.type == 4 || a.type == 6) {
      String c = a.getAttributeByKey((short)68);
      if (c != null && c.length() > 0)
        a.popAttribute((short)4);
    }
    if (a.type == 5 || a.type == 6) {
      String c = a.getAttributeByKey((short)69);
      if (c != null && c.length() > 0)
        a.popAttribute((short)17);
    }
  }

  private void repaint() {
    Component c = eq.getHandler().getComponent();
    if (c != null)
      c.repaint();
    eq.repaint();
  }

  /**
   * Links open in the browser of the applet that shows the equation.
   */
  private void followLink(String url) {
    Component c = eq.getHandler().getComponent();
    if (url == null || url.length() == 0 || !(c instanceof Applet))
      return;
    Applet a = (Applet)c;
    try {
      a.getAppletContext().showDocument(new URL(a.getDocumentBase(), url));
    } catch (MalformedURLException ex) {
      a.showStatus("bad link: " + url);
    }
  }
}
