package welmefen.gif;

import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves an image as a GIF file when constructed. A failure is only printed.
 */
public class Gif {

  public Gif(Image image, String filename) {
    try {
      OutputStream out = new BufferedOutputStream(new FileOutputStream(filename));
      try {
        new GIFEncoder(image).Write(out);
      } finally {
        out.close();
      }
    } catch (Exception e) {
      System.out.println("error writing " + filename);
    }
  }
}
