package welmefen.app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import welmefen.util.BoxUtilities;

/**
 * The font size window of the viewer applets, one for all applets of a VM. It is opened from
 * an equation and applies a size to that equation or to all registered ones.
 */
public class Controls extends Frame implements ActionListener {

  private static final String[] SIZES = {"8", "10", "12", "14", "18", "24", "36", "48", "72"};

  private static Controls controls = null;

  private Vector equations = new Vector();
  private PEquation from = null;
  private Choice sizeChoice = new Choice();
  private Button apply = new Button("Apply");
  private Button applyAll = new Button("Apply to all");
  private Button close = new Button("Close");

  /**
   * The shared instance, made on first use.
   */
  public static Controls getControls() {
    if (controls == null)
      controls = new Controls();
    return controls;
  }

  public static void setControls(Controls c) {
    controls = c;
  }

  private Controls() {
    super("Font size");
    for (int i = 0; i < SIZES.length; i++)
      sizeChoice.add(SIZES[i]);

    Panel p = new Panel(new FlowLayout());
    p.add(new Label("Font size (points):"));
    p.add(sizeChoice);
    add(p, BorderLayout.CENTER);

    Panel buttons = new Panel(new FlowLayout());
    buttons.add(apply);
    buttons.add(applyAll);
    buttons.add(close);
    add(buttons, BorderLayout.SOUTH);

    apply.addActionListener(this);
    applyAll.addActionListener(this);
    close.addActionListener(this);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
      }
    });
  }

  /**
   * Shows the given size (screen points); a size not in the list is added to it.
   */
  public void reset(int screenPoints) {
    String s = "" + screenPoints;
    boolean found = false;
    for (int i = 0; i < sizeChoice.getItemCount(); i++)
      if (sizeChoice.getItem(i).equals(s))
        found = true;
    if (!found)
      sizeChoice.add(s);
    sizeChoice.select(s);
  }

  /**
   * The equation "Apply" works on.
   */
  public void openedFrom(PEquation eq) {
    from = eq;
  }

  public void registerEquation(PEquation eq, int screenPoints) {
    registerEquation(eq, screenPoints, false);
  }

  /**
   * With fontUpdate the equation brings its own size from the page, which the window then shows.
   */
  public void registerEquation(PEquation eq, int screenPoints, boolean fontUpdate) {
    if (!equations.contains(eq))
      equations.addElement(eq);
    if (fontUpdate)
      reset(screenPoints);
  }

  public void unregisterEquation(PEquation eq) {
    equations.removeElement(eq);
    if (from == eq)
      from = null;
  }

  /**
   * Gives every registered equation the size (internal units).
   */
  public void setAllSizes(int size) {
    for (int i = 0; i < equations.size(); i++)
      setSize((PEquation)equations.elementAt(i), size);
    reset(BoxUtilities.internalToScreenDPI(size));
  }

  private void setSize(PEquation eq, int size) {
    eq.setPointSize(size);
    eq.redraw();
    Component c = eq.getHandler().getComponent();
    if (c != null)
      c.repaint();
  }

  public void actionPerformed(ActionEvent e) {
    int size = BoxUtilities.screenToInternalDPI(Integer.parseInt(sizeChoice.getSelectedItem()));
    if (e.getSource() == apply) {
      if (from != null)
        setSize(from, size);
    }
    else if (e.getSource() == applyAll) {
      setAllSizes(size);
    }
    else if (e.getSource() == close) {
      setVisible(false);
    }
  }
}
