package welmefen.editor;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A 4 pixel wide etched vertical line between toolbar buttons.
 */
public class ToolbarSeparator extends Canvas
{
    /** Width the toolbar layout counts for each separator. */
    private static final int WIDTH = 4;

    /** Number of etched lines drawn. */
    private int style;

    private ConfigToolbar toolbar;

    /**
     * Constructor.
     *
     * @param style number of etched lines (1 or 2)
     * @param tb the toolbar holding the separator
     */
    public ToolbarSeparator(int style, ConfigToolbar tb)
    {
        this.style = style;
        toolbar = tb;
        setSize(WIDTH, ConfigButton.height);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(WIDTH, ConfigButton.height);
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public void paint(Graphics g)
    {
        int h = getSize().height;
        for (int i = 0; i < style && 2 * i + 1 < WIDTH; i++) {
            int x = 1 + 2 * i;
            g.setColor(toolbar.getBackground().darker());
            g.drawLine(x, 2, x, h - 3);
            g.setColor(toolbar.getBackground().brighter());
            g.drawLine(x + 1, 2, x + 1, h - 3);
        }
    }
}
