package welmefen.editor;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.ScrollPane;

/**
 * The AWT scroll pane around the equation canvas. An AWT pane fixes its
 * scrollbar policy when it is made, so a new policy makes a new pane; set it
 * before the pane is put into a layout.
 */
public class AWTScrollPane implements WebEQScrollPane
{
    private ScrollPane pane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);

    public Component getScrollPane()
    {
        return pane;
    }

    public void setScrollBarPolicy(int policy)
    {
        int awtPolicy = ScrollPane.SCROLLBARS_AS_NEEDED;
        if (policy == NEVER)
            awtPolicy = ScrollPane.SCROLLBARS_NEVER;
        if (awtPolicy == pane.getScrollbarDisplayPolicy())
            return;
        ScrollPane newPane = new ScrollPane(awtPolicy);
        if (pane.getComponentCount() > 0)
            newPane.add(pane.getComponent(0));
        pane = newPane;
    }

    public Component add(Component c)
    {
        // the pane may already be showing: lay the new canvas out at once
        Component added = pane.add(c);
        pane.validate();
        return added;
    }

    public Point getScrollPosition()
    {
        return pane.getScrollPosition();
    }

    public Dimension getViewportSize()
    {
        return pane.getViewportSize();
    }

    public Adjustable getHAdjustable()
    {
        return pane.getHAdjustable();
    }

    public Adjustable getVAdjustable()
    {
        return pane.getVAdjustable();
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
