package welmefen.app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;

import welmefen.constants.ColorDictionary;
import welmefen.fonts.FontBroker;
import welmefen.util.BoxUtilities;
import welmefen.util.GraphicsUtilities;

/**
 * Makes equations from MathML outside an editor. The observer is the component images are made
 * for; it may be null. Glyph images need a displayable component when there is a display, so a
 * null observer is then replaced by a hidden frame of the factory.
 */
public class DEquationFactory {

  private static Frame hiddenFrame = null;

  /**
   * Size, padding, break width and colours from the options; the size is in points.
   */
  public static EquationProvider instantiateEquationProvider(String mathml, EquationOptions opts,
                                                             Component observer)
    throws EquationException {
    return make(mathml, BoxUtilities.screenToInternalDPI(opts.getPointsize()), opts.getFGColor(),
                opts.getBGColor(), opts.getPadding(), opts.getBreakWidth(), observer);
  }

  /**
   * @param pointSize size in internal units, as an editor panel gives it
   */
  public static EquationProvider instantiateEquationProvider(String mathml, int pointSize, Color fg,
                                                             Color bg, Component observer)
    throws EquationException {
    return make(mathml, pointSize, fg, bg, 0, 0, observer);
  }

  /**
   * Same with the size as a number and the colours as colour names or #rrggbb.
   */
  public static EquationProvider instantiateEquationProvider(String mathml, String pointSize,
                                                             String fg, String bg, Component observer)
    throws EquationException {
    int size;
    try {
      size = Integer.parseInt(pointSize.trim());
    } catch (NumberFormatException e) {
      throw new EquationException("bad point size: " + pointSize);
    }
    Color fgColor = ColorDictionary.resolveColor(fg);
    Color bgColor = ColorDictionary.resolveColor(bg);
    if (fgColor == null || bgColor == null)
      throw new EquationException("unknown colour: " + fg + ", " + bg);
    return make(mathml, size, fgColor, bgColor, 0, 0, observer);
  }

  private static EquationProvider make(String mathml, int pointSize, Color fg, Color bg,
                                       int padding, int breakWidth, Component observer)
    throws EquationException {
    // the symbol fonts are drawn from their glyph images, as in the programs
    FontBroker.initialize(true);
    if (observer == null && !GraphicsUtilities.isHeadless()) {
      if (hiddenFrame == null) {
        hiddenFrame = new Frame();
        hiddenFrame.addNotify();
      }
      observer = hiddenFrame;
    }
    Handler h = new Handler();
    if (observer != null)
      h.setParameters(observer, null);
    DEquation eq = new DEquation(h, pointSize, fg, bg, padding, breakWidth);
    eq.parse(mathml);
    return eq;
  }
}
