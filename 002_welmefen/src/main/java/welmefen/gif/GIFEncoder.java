package welmefen.gif;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an AWT image as GIF. The image is copied into an RGB image first; javax.imageio builds
 * the palette.
 */
public class GIFEncoder {

  private BufferedImage image;

  public GIFEncoder(Image image) {
    int w = image.getWidth(null);
    int h = image.getHeight(null);
    this.image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics g = this.image.getGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();
  }

  /**
   * Writes the GIF data and flushes the stream, since callers neither flush nor close it.
   */
  public void Write(OutputStream output) throws IOException {
    if (!ImageIO.write(image, "gif", output))
      throw new IOException("no GIF writer");
    output.flush();
  }
}
