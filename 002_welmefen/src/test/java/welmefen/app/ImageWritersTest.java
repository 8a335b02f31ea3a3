/*
 * Writes one equation image through each encoder (GIF, PNG and JPEG) to a file or a stream, then
 * reads it back with ImageIO to check that it decodes at the equation's size. A new image is made
 * before each test with EquationTest's helpers, so no test sees another's output.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import welmefen.gif.GIFEncoder;
import welmefen.gif.Gif;
import welmefen.jpeg.Jpeg;
import welmefen.png.PNGEncoder;

public class ImageWritersTest {

  private Image image;
  private int width, height;

  @Before
  public void makeEquationImage() throws Exception {
    DEquation eq = EquationTest.make(EquationTest.MATHML);
    image = eq.instantiateImage();
    // The expected size comes from the equation itself, not from the image, so an encoder that
    // changed the size would fail assertSize.
    width = eq.getEquationSize().width;
    height = eq.getEquationSize().height;
  }

  private void assertSize(BufferedImage read) {
    assertNotNull(read);
    assertEquals(width, read.getWidth());
    assertEquals(height, read.getHeight());
  }

  private File tempFile(String suffix) throws Exception {
    // Each file is deleted when the JVM exits; the JPEG test writes the same file twice.
    File f = File.createTempFile("equation", suffix);
    f.deleteOnExit();
    return f;
  }

  @Test
  public void gifEncoderWritesStream() throws Exception {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    new GIFEncoder(image).Write(bos);
    assertSize(ImageIO.read(new ByteArrayInputStream(bos.toByteArray())));
  }

  @Test
  public void gifWritesFile() throws Exception {
    File f = tempFile(".gif");
    new Gif(image, f.getPath());
    assertSize(ImageIO.read(f));
  }

  @Test
  public void pngEncoderWritesFileAndStream() throws Exception {
    File f = tempFile(".png");
    new PNGEncoder(image).write(f.getPath());
    assertSize(ImageIO.read(f));

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    new PNGEncoder(image).write(bos);
    assertSize(ImageIO.read(new ByteArrayInputStream(bos.toByteArray())));
  }

  @Test
  public void jpegWritesColourAndGrey() throws Exception {
    File f = tempFile(".jpg");
    new Jpeg(image, f.getPath(), 90, 1);
    BufferedImage colour = ImageIO.read(f);
    assertSize(colour);
    // As the asserts show, a last argument of 1 gives three colour components and 0 gives one grey
    // component.
    assertEquals(3, colour.getColorModel().getNumComponents());

    new Jpeg(image, f.getPath(), 50, 0);
    BufferedImage grey = ImageIO.read(f);
    assertSize(grey);
    assertEquals(1, grey.getColorModel().getNumComponents());

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // This stream form takes no further arguments; only its decoded size is checked.
    new Jpeg(image, bos);
    assertSize(ImageIO.read(new ByteArrayInputStream(bos.toByteArray())));
  }
}
