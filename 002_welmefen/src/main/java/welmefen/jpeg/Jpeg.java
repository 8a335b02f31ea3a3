/*
 * Each constructor encodes its image at once. The two file constructors open a buffered file
 * stream and pass it to write, and the stream constructor calls write directly. write draws the
 * image onto a fresh BufferedImage, takes the first JPEG writer ImageIO offers and encodes with an
 * explicit compression quality.
 */
package welmefen.jpeg;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as JPEG when constructed. Quality runs from 0 to 100; colorspace 1 writes
 * colour, 0 grayscale. Errors are only printed.
 */
public class Jpeg {

  private static final int DEFAULT_QUALITY = 75;

  public Jpeg(Image image, String filename) {
    this(image, filename, DEFAULT_QUALITY, 1);
  }

  public Jpeg(Image image, OutputStream out) {
    // Nothing in this constructor closes out; write only flushes it, so the caller still owns and
    // must close the stream.
    write(image, out, DEFAULT_QUALITY, 1);
  }

  public Jpeg(Image image, String filename, int quality, int colorspace) {
    try {
      OutputStream out = new BufferedOutputStream(new FileOutputStream(filename));
      write(image, out, quality, colorspace);
      // Closing out also closes the file stream it wraps.
      out.close();
    } catch (IOException e) {
      System.out.println("error writing " + filename);
    }
  }

  private void write(Image image, OutputStream out, int quality, int colorspace) {
    // JPEG takes no alpha, so the image is always copied into an RGB or gray image.
    int w = image.getWidth(null);
    int h = image.getHeight(null);
    // Any colorspace other than 0, not only 1, gives an RGB image.
    BufferedImage bi = new BufferedImage(w, h, (colorspace == 0) ?
                                         BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
    Graphics g = bi.getGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();

    Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
    ImageWriter writer = (ImageWriter)writers.next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    // ImageIO takes quality as a fraction, so the default 75 becomes 0.75.
    param.setCompressionQuality(quality / 100f);
    ImageOutputStream ios = null;
    try {
      ios = ImageIO.createImageOutputStream(out);
      writer.setOutput(ios);
      writer.write(null, new IIOImage(bi, null, null), param);
      ios.flush();
      ios.close();
      // Clearing ios after a successful close keeps the finally block from closing it a second
      // time; after a failed write, finally still closes it.
      ios = null;
      out.flush();
    } catch (IOException e) {
      System.out.println("error writing JPEG data");
    } finally {
      if (ios != null) {
        try {
          ios.close();
        } catch (IOException e) {
          System.out.println("error writing JPEG data");
        }
      }
    }
    writer.dispose();
  }
}
