package welmefen.editor;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

/**
 * The scroll pane holding the equation canvas. Implementations are loaded
 * by name and need a public no-argument constructor.
 */
public interface WebEQScrollPane
{
    /** No scrollbars. */
    public static final int NEVER = 3;

    /**
     * The component to put into the layout.
     */
    public Component getScrollPane();

    public void setScrollBarPolicy(int policy);

    /**
     * Set c as the scrolled view.
     */
    public Component add(Component c);

    public Point getScrollPosition();

    public Dimension getViewportSize();

    public Adjustable getHAdjustable();

    public Adjustable getVAdjustable();

    public void doLayout();

    public void repaint();

    public Insets getInsets();
}
