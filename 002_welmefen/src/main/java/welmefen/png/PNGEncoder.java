/*
 * Copies an AWT image into an RGB BufferedImage once, at construction, then encodes that copy as
 * PNG through ImageIO, either to a named file or to a caller's stream. Errors are printed and
 * never thrown.
 */
package welmefen.png;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an AWT image as PNG through javax.imageio. Write errors are only printed.
 */
public class PNGEncoder {

  private BufferedImage image;

  public PNGEncoder(Image image) {
    int w = image.getWidth(null);
    int h = image.getHeight(null);
    // TYPE_INT_RGB has no alpha channel, so transparent source pixels are not carried over.
    this.image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics g = this.image.getGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();
  }

  public void write(String filename) {
    try {
      OutputStream out = new BufferedOutputStream(new FileOutputStream(filename));
      // The stream overload catches its own IOException, so this catch only sees errors from
      // opening or closing the file.
      write(out);
      out.close();
    } catch (IOException e) {
      System.out.println("error writing " + filename);
    }
  }

  public void write(OutputStream out) {
    try {
      ImageIO.write(image, "png", out);
      out.flush();
    } catch (IOException e) {
      System.out.println("error writing PNG data");
    }
  }
}
