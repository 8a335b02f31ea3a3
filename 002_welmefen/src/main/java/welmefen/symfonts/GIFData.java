package welmefen.symfonts;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Holds the bytes of a GIF file packed into ints, four bytes to an int with the first byte in
 * the high-order bits, and turns them back into an Image.
 */
public class GIFData
{
    private byte[] bytes = new byte[0];

    public GIFData()
    {
    }

    /**
     * Unpacks the first numBytes bytes; the unused low-order bytes of the last int are dropped.
     */
    public void setInts(int[] data, int numBytes)
    {
        bytes = new byte[numBytes];
        for (int i = 0; i < numBytes; i++)
            bytes[i] = (byte) (data[i / 4] >> (24 - 8 * (i % 4)));
    }

    /**
     * The image is decoded by the toolkit, so it may still be loading when returned; callers
     * wait for it with a MediaTracker.
     */
    public Image getImage()
    {
        return Toolkit.getDefaultToolkit().createImage(bytes);
    }

    /**
     * A blank white GIF of the given size, packed as setInts reads it; the zero bytes that pad
     * the last int follow the GIF's trailer.
     */
    public static int[] blank(int width, int height)
    {
        BufferedImage blank = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);
        Graphics g = blank.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.dispose();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(blank, "gif", out);
        } catch (IOException e) {}
        byte[] bytes = out.toByteArray();
        int[] data = new int[(bytes.length + 3) / 4];
        for (int i = 0; i < bytes.length; i++)
            data[i / 4] |= (bytes[i] & 0xff) << (24 - 8 * (i % 4));
        return data;
    }
}
