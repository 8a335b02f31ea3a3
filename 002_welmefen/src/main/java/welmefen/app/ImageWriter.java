package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import welmefen.gif.GIFEncoder;
import welmefen.jpeg.Jpeg;
import welmefen.png.PNGEncoder;
import welmefen.util.GraphicsUtilities;

/* ImageWriter can generate a PNG, JPEG or GIF from a MathML equation.
 * It handles all the graphics. It does not need a JFrame and can be
 * instantiated in a headless application.
 */


public class ImageWriter {
  
  /**
   * Options are shared by every later call, so a setter's value applies to all equations made
   * after it.
   */
  private EquationOptions opts = null;
  private Frame imgobserver = null;
  
  /**
   * These stay -1 until an equation has been sized. Each makeImage or makeImageBytes call
   * overwrites them, so they always describe the last equation made.
   */
  private int pheight = -1, pwidth = -1, pascent = -1;
  
  private EquationProvider eq;
  
  
  /**
   * A Frame is made only when a display exists. Headless, imgobserver stays null and null is what
   * the factory receives.
   */
  public ImageWriter() {
    if (!GraphicsUtilities.isHeadless()) {
    	imgobserver = new Frame();
    	// addNotify makes the frame displayable without showing it.
    	imgobserver.addNotify();
    }
    
    opts = new EquationOptions();
  }
  
  
  /**
   * Creates an image from a MathML equation.
   *
   * The filename argument specifies the name the image will be
   * saved as; the image type is explicitly indicated in the format argument,
   * as "png", "jpeg", or "gif".
   *
   * If the image was created and saved successfully, true is returned,
   * otherwise, false is returned.  This method can be called repeatedly
   * to create a batch of images without having to re-instantiate ImageWriter.
   *
   * @see	makeImageBytes
   *
   * @param	equation A string containing MathML markup.
   * @param	filename A string containing the name of the image file.
   * @param	format A string containing "png", "jpeg", or "gif".
   * @return  boolean True if the image was created and saved.
   */
  public boolean makeImage(String equation, String filename, String format) {
    // getImage replaces eq, so the size read below belongs to this equation and never to an
    // earlier one.
    Image img = getImage(equation);
    if (img == null || eq == null) {
      return false;
    }

    Dimension d = eq.getEquationSize();
    pwidth = d.width;
    pheight = d.height;
    pascent = eq.getEquationAscent();

    // Format names are matched exactly and are case-sensitive. "jpg" or "PNG" returns false, but
    // only after the image is built and the size fields are updated.
    if ("gif".equals(format)) {
      return makeGif(img, filename);
    } else if ("jpeg".equals(format)) {
      return makeJpeg(img, filename);
    } else if ("png".equals(format)) {
      return makePng(img, filename);
    } else {
      return false;
    }
  }
  
  
  public Image getImage(String equation) {
    // Cleared first so that a failed parse leaves eq null rather than holding the previous
    // equation. makeImage relies on this to return false.
    eq = null;
    try {
      eq = DEquationFactory.instantiateEquationProvider(equation, opts, imgobserver);
    } catch (Exception e) {
      System.out.println("failed to create EquationProvider");
      return null;
    }
    
    return eq.instantiateImage();
  }
  
  
  /**
   * Creates an image from a MathML equation and saves the image to
   * a ByteArrayOutputStream. This method can be called repeatedly
   * to accumulate a batch of images; for example,
   * to concatenate the images into a single file.  The caller is
   * responsible for establishing the ByteArrayOutputStream and saving
   * the data when appropriate. This method can be repeatedly called 
   * without having to re-instantiate ImageWriter objects.
   *
   * If the image was created and saved successfully, true is returned,
   * otherwise, false is returned.
   *
   * @see	makeImage
   *
   * @param	equation A string containing MathML markup.
   * @param	format A string containing "png", "jpeg", or "gif".
   * @param	bos A ByteArrayOutputStream in which the image
   * data will be placed.
   * @return  boolean True if the image was created and saved.
   */
  public boolean makeImageBytes(String equation, String format, ByteArrayOutputStream bos) {
    // Uses its own provider, so eq, as set by makeImage or getImage, is left untouched.
    Image img = null;
    EquationProvider eq2 = null;
    try {
      eq2 = DEquationFactory.instantiateEquationProvider(equation, opts, imgobserver);
    } catch (Exception e) {
      System.out.println("failed to create EquationProvider");
      return false;
    }
    Dimension d = eq2.getEquationSize();
    pwidth = d.width;
    pheight = d.height;
    pascent = eq2.getEquationAscent();
    img = eq2.instantiateImage();
    
    if ("gif".equals(format)) {
      return makeGifBytes(img, bos);
    } else if ("jpeg".equals(format)) {
      return makeJpegBytes(img, bos);
    } else if ("png".equals(format)) {
      return makePngBytes(img, bos);
    } else {
      return false;
    }
  }
  
  
  /**
   * Sets padding around the edges of the image.
   *
   * @param	padding An int representing the padding.
   */
  public void setPadding(int padding) {
    opts.setPadding(padding);
    return;
  }
  
  
  /** 
   * Sets the font size in points.
   * 
   * @param	pointsize An int representing the font size in points.
   */
  public void setPointsize(int pointsize) {
    opts.setPointsize(pointsize);
    return;
  }
  
  
  /**
   * Sets the width for breaking lines.
   *
   * @param	breakwidth An int representing the width for breaking lines.
   */
  public void setBreakWidth(int breakwidth) {
    opts.setBreakWidth(breakwidth);
    return;
  }
  
  
  /**
   * Sets the foreground color.
   *
   * @param	r An int representing the red value (0-255).
   * @param	g An int representing the green value (0-255).
   * @param	b An int representing the blue value (0-255).
   */
  public void setFGColor(int r, int g, int b) {
    // java.awt.Color throws IllegalArgumentException when a component is outside 0-255.
    opts.setFGColor(new Color(r, g, b));
    return;
  }
  
  
  /**
   * Sets the background color.
   *
   * @param	r An int representing the red value (0-255).
   * @param	g An int representing the green value (0-255).
   * @param	b An int representing the blue value (0-255).
   */
  public void setBGColor(int r, int g, int b) {
    opts.setBGColor(new Color(r, g, b));
    return;
  }
  
  
  /**
   * Returns the height of the equation. This method should not be called
   * until after calling makeImage or makeImageBytes.
   *
   * @return An int representing the height of the equation in pixels.
   */
  public int getEquationHeight() {
    return pheight;
  }
  
  
  /**
   * Returns the width of the equation. This method should not be called
   * until after calling makeImage or makeImageBytes.
   *
   * @return An int representing the width of the equation in pixels.
   */
  public int getEquationWidth() {
    return pwidth;
  }
  
  
  /**
   * Returns the height of the ascent of the equation, i.e. the distance from
   * the baseline to the top of the equation.  This method should not be called
   * until after calling makeImage or makeImageBytes.
   *
   * @return An int representing the ascent of the equation in pixels.
   */
  public int getEquationAscent() {
    return pascent;
  }
  
  
  /**
   * Releases the native frame made by the constructor. Headless, there is nothing to release.
   */
  public void dispose() {
    if (imgobserver != null) {
    	imgobserver.dispose();
    }

    return;
  }
  
  
  /**
   * Any encoder or file error, including a failure to open filename, is reported as false rather
   * than thrown.
   */
  private boolean makeGif(Image img, String filename) {
    try {
      GIFEncoder fe = new GIFEncoder(img);
      try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(filename))) {
        fe.Write(out);
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  private boolean makeGifBytes(Image img, ByteArrayOutputStream bos) {
    try {
      GIFEncoder fe = new GIFEncoder(img);
      fe.Write(bos);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  
  private boolean makeJpeg(Image img, String filename) {
    Jpeg jpegEncoder = new Jpeg(img, filename);
    return true;
  }
  
  
  private boolean makeJpegBytes(Image img, ByteArrayOutputStream bos) {
    Jpeg jpegEncoder = new Jpeg(img, bos);
    return true;
  }
  
  
  private boolean makePng(Image img, String filename) {
    PNGEncoder fe = new PNGEncoder(img);
    fe.write(filename);
    return true;
  }
  
  
  private boolean makePngBytes(Image img, ByteArrayOutputStream bos) {
    PNGEncoder fe = new PNGEncoder(img);
    fe.write(bos);
    return true;
  }
  
  
}
