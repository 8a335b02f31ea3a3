package welmefen.fonts;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageFilter;

/**
 * Scales a black-on-white glyph image to a given size and colours it: white paper becomes the
 * background colour, black ink the foreground colour, and the greys of anti-aliased edges the
 * colours in between. Each destination pixel averages the source pixels it covers.
 */
public class ScaleColorFilter extends ImageFilter
{
    private int destWidth;
    private int destHeight;
    private Color fg;
    private Color bg;

    private int srcWidth;
    private int srcHeight;
    // amount of ink per source pixel, 0 (white) to 255 (black)
    private int[] ink;

    public ScaleColorFilter(int w, int h, Color fg, Color bg)
    {
        destWidth = w;
        destHeight = h;
        this.fg = fg;
        this.bg = bg;
    }

    public void setDimensions(int w, int h)
    {
        srcWidth = w;
        srcHeight = h;
        ink = new int[w * h];
        consumer.setDimensions(destWidth, destHeight);
    }

    public void setColorModel(ColorModel model)
    {
        consumer.setColorModel(ColorModel.getRGBdefault());
    }

    public void setHints(int hints)
    {
        // All pixels are sent at once, from imageComplete.
        consumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
                | ImageConsumer.SINGLEPASS | (hints & ImageConsumer.SINGLEFRAME));
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels,
            int off, int scansize)
    {
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                store(x + i, y + j, model.getRGB(pixels[off + j * scansize + i] & 0xff));
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels,
            int off, int scansize)
    {
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                store(x + i, y + j, model.getRGB(pixels[off + j * scansize + i]));
    }

    /**
     * Stores the darkness of one source pixel. A transparent pixel counts as white paper.
     */
    private void store(int x, int y, int rgb)
    {
        int a = (rgb >>> 24) & 0xff;
        int grey = (((rgb >> 16) & 0xff) * 30 + ((rgb >> 8) & 0xff) * 59 + (rgb & 0xff) * 11) / 100;
        grey = (grey * a + 255 * (255 - a)) / 255;
        ink[y * srcWidth + x] = 255 - grey;
    }

    public void imageComplete(int status)
    {
        if (status == ImageConsumer.IMAGEERROR || status == ImageConsumer.IMAGEABORTED
                || ink == null) {
            consumer.imageComplete(status);
            return;
        }
        int[] out = new int[destWidth * destHeight];
        for (int dy = 0; dy < destHeight; dy++) {
            // The source rows and columns covered by this destination pixel, at least one each.
            int y0 = dy * srcHeight / destHeight;
            int y1 = Math.max(y0 + 1, (dy + 1) * srcHeight / destHeight);
            for (int dx = 0; dx < destWidth; dx++) {
                int x0 = dx * srcWidth / destWidth;
                int x1 = Math.max(x0 + 1, (dx + 1) * srcWidth / destWidth);
                int sum = 0;
                for (int sy = y0; sy < y1; sy++)
                    for (int sx = x0; sx < x1; sx++)
                        sum += ink[sy * srcWidth + sx];
                out[dy * destWidth + dx] = mix(sum / ((y1 - y0) * (x1 - x0)));
            }
        }
        consumer.setPixels(0, 0, destWidth, destHeight, ColorModel.getRGBdefault(), out, 0,
                destWidth);
        consumer.imageComplete(status);
    }

    /**
     * The colour t/255 of the way from the background to the foreground.
     */
    private int mix(int t)
    {
        int a = bg.getAlpha() + (fg.getAlpha() - bg.getAlpha()) * t / 255;
        int r = bg.getRed() + (fg.getRed() - bg.getRed()) * t / 255;
        int g = bg.getGreen() + (fg.getGreen() - bg.getGreen()) * t / 255;
        int b = bg.getBlue() + (fg.getBlue() - bg.getBlue()) * t / 255;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
