package welmefen.editor;

import welmefen.app.Equation;

/**
 * What an applet that hosts an equation offers to the page and to the equation: the equation
 * calls refresh() after its tree has been changed through the DOM.
 */
public interface BrowserControl {

  public void refresh();

  public Equation getMathMLDocument();

  public int getPreferredAscent();

  public int getPreferredHeight();

  public int getPreferredWidth();

  public int preferredAscent();

  public int preferredHeight();

  public int preferredWidth();

  public String getBackgroundColor();

  public void setBackgroundColor(String color);

  public String getForegroundColor();

  public void setForegroundColor(String color);

  public void setMathML(String mathml);

  public void setURLEncodedMathML(String mathml);

  public String getMathML();

  public String getFormattedMathML(int markupType, int stripWhitespace, boolean namespace,
                                   String prefix, int encoding);

  public String getFormattedMathMLSelection(int markupType, int stripWhitespace, boolean namespace,
                                            String prefix, int encoding);

  public int getFontSize();

  public void setFontSize(int size);

  public String getVersion();
}
