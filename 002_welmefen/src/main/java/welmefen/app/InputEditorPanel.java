package welmefen.app;

import java.awt.BorderLayout;
import java.awt.Image;

/**
 * The editor panel inside the InputControl applet: a toolbar and the equation, without status
 * line or ancestry panel. It adds the MathML forms a web page needs (escaped for a URL query,
 * double escaped, packed on one line), the height the applet needs, toolbar hiding and the
 * displaystyle setting.
 */
public class InputEditorPanel extends EditorPanel {
    private static final char[] HEX = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public InputEditorPanel(Handler handler) {
        super(handler);
    }

    public String getEscapedMathML() {
        return getEscapedMathML(false);
    }

    public String getEscapedContentMathML() {
        return getEscapedMathML(true);
    }

    /**
     * The MathML escaped for use as a URL query value, the inverse of Equation.urlDecodeString:
     * letters, digits and "-_.*" stay, other characters below 256 become %XX and the rest
     * %uXXXX.
     */
    public String getEscapedMathML(boolean contentMarkup) {
        String mathml = getMathML(contentMarkup);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mathml.length(); i++) {
            char c = mathml.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') ||
                    c == '-' || c == '_' || c == '.' || c == '*') {
                sb.append(c);
            } else if (c < 256) {
                sb.append('%').append(HEX[c >> 4]).append(HEX[c & 0xf]);
            } else {
                sb.append("%u").append(HEX[c >> 12]).append(HEX[(c >> 8) & 0xf])
                    .append(HEX[(c >> 4) & 0xf]).append(HEX[c & 0xf]);
            }
        }
        return sb.toString();
    }

    public String getDoubleEscapedMathML() {
        return getDoubleEscapedMathML(false);
    }

    public String getDoubleEscapedContentMathML() {
        return getDoubleEscapedMathML(true);
    }

    /**
     * As getEscapedMathML, with every '&' of the markup written as "&amp;" first. escapeAll is
     * raised only for this one read, as the Mac submit button of InputControl does.
     */
    public String getDoubleEscapedMathML(boolean contentMarkup) {
        eq.escapeAll = true;
        String escaped = getEscapedMathML(contentMarkup);
        eq.escapeAll = false;
        return escaped;
    }

    public String getPackedMathML() {
        return getPackedMathML(false);
    }

    public String getPackedContentMathML() {
        return getPackedMathML(true);
    }

    /**
     * The MathML with the whitespace between tags stripped, so it fits on one line.
     */
    public String getPackedMathML(boolean contentMarkup) {
        return getFormattedMathML(contentMarkup ? 2 : 0, 1, false, "", 0);
    }

    /**
     * Height the applet needs: the compact height of the equation plus the toolbar, when it is
     * shown.
     */
    public int getAppletHeight() {
        int height = getCompactHeight();
        if (tbShown && toolbar != null) {
            height += toolbar.getPreferredSize().height;
        }
        return height;
    }

    /**
     * Height the applet needs at the given internal point size. The equation is measured at that
     * size and zoom 100, then size and zoom are restored and laid out again.
     */
    public int getAppletHeight(int fontPointSize) {
        int bak = eq.getPointSize();
        int bak2 = eq.getZoomFactor();
        eq.setPointSize(fontPointSize);
        eq.setZoomFactor(100);
        eq.root.layout();
        int height = getAppletHeight();
        eq.setPointSize(bak);
        eq.setZoomFactor(bak2);
        eq.root.layout();
        return height;
    }

    /**
     * Removes the toolbar. hideToolbar also keeps notifyComponentShown from adding it again.
     */
    public void hideToolbar() {
        hideToolbar = true;
        if (tbShown && toolbar != null) {
            remove(toolbar);
            tbShown = false;
            validate();
        }
    }

    /**
     * Puts the toolbar back. Without a toolbar (the panel is not shown yet) only the flag is
     * cleared, and notifyComponentShown builds it.
     */
    public void showToolbar() {
        hideToolbar = false;
        if (!tbShown && toolbar != null) {
            add(toolbar, BorderLayout.NORTH);
            tbShown = true;
            validate();
        }
    }

    /**
     * The second argument is the renderer name of InputControl.getEquationImage(int, String), not
     * a colour: there is one renderer, so the image is that of getEquationImage(int), on white.
     */
    public Image getEquationImage(int size, String renderer) {
        return super.getEquationImage(size, "#ffffff");
    }

    public boolean getDisplayStyle() {
        return "true".equals(displayStyle);
    }

    /**
     * Sets displaystyle (attribute key 21) on the equation root, so the whole equation inherits
     * it.
     */
    public void setDisplayStyle(boolean displayStyle) {
        this.displayStyle = displayStyle ? "true" : "false";
        eq.root.setAttributeByKey((short) 21, this.displayStyle);
        repaintAll();
    }

    /**
     * The URL that launchHelp opens.
     */
    public void setHelpURL(String helpURL) {
        this.helpURL = helpURL;
    }
}
