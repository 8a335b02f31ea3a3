package welmefen.symfonts;

import java.awt.Image;
import java.awt.Toolkit;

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
}
