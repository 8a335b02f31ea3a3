/*
 * Adapts a Swing JScrollPane to the WebEQScrollPane interface by passing each call to one pane
 * made with this object, whose viewport shows the component given to add.
 */
package welmefen.editor;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * The Swing scroll pane around the equation canvas, used where the AWT pane
 * does not work.
 */
public class SwingScrollPane implements WebEQScrollPane
{
    private JScrollPane pane = new JScrollPane();

    public Component getScrollPane()
    {
        return pane;
    }

    public void setScrollBarPolicy(int policy)
    {
        // Any policy other than NEVER gives as-needed bars, and both axes always get the same
        // setting.
        if (policy == NEVER) {
            pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }
        else {
            pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
    }

    public Component add(Component c)
    {
        // Replaces any earlier view instead of adding a second child.
        pane.setViewportView(c);
        return c;
    }

    public Point getScrollPosition()
    {
        // The view coordinates of the visible top-left corner, which is how far the content is
        // scrolled.
        return pane.getViewport().getViewPosition();
    }

    public Dimension getViewportSize()
    {
        // Only the visible part of the view, without scroll bars or pane borders.
        return pane.getViewport().getExtentSize();
    }

    public Adjustable getHAdjustable()
    {
        // JScrollBar implements Adjustable, so the bar itself is returned.
        return pane.getHorizontalScrollBar();
    }

    public Adjustable getVAdjustable()
    {
        return pane.getVerticalScrollBar();
    }

    public void doLayout()
    {
        pane.doLayout();
    }

    public void repaint()
    {
        pane.repaint();
    }

    public Insets getInsets()
    {
        return pane.getInsets();
    }
}
