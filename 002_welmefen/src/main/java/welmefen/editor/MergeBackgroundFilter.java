package welmefen.editor;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

import welmefen.constants.UIConstants;

/**
 * MergeBackgroundFilter parses images and adds new background color.
 */

class MergeBackgroundFilter extends RGBImageFilter
{
	/** Allows the filter to work directly on index color models */
	public MergeBackgroundFilter() {
    	// Allowed because the result depends only on rgb and not on x or y, so palette entries can
    	// be filtered in place of single pixels.
    	canFilterIndexColorModel = true;
  	}

	/** Replaces the old background gray with the main panel background and merges all other pixels. */
 	public int filterRGB(int x, int y, int rgb) {
		// Exact match including full alpha. A translucent pixel of the same color goes through
		// mergeRGB.
		if (rgb == 0xffd4d0c8)
			return UIConstants.MAIN_PANEL_BACKGROUND.getRGB();
		else
    		return mergeRGB(rgb);
	}

	/** Shifts color channels close to the reference color toward the main panel background */
	public int mergeRGB(int rgb)
	{
		int rRef = 236;
		int gRef = 233;
		int bRef = 216;

		// Alpha is kept here and carried over to the result.
		Color color = new Color(rgb, true);
		int red = color.getRed();
		int green = color.getGreen();
		int blue = color.getBlue();
		Color color2 = new Color(UIConstants.MAIN_PANEL_BACKGROUND.getRGB());
		int rFix = color2.getRed();
		int gFix = color2.getGreen();
		int bFix = color2.getBlue();
		int r = 0;
		int g = 0;
		int b = 0;

		Color result;
		// Channels within 75 of the reference, bounds excluded, keep their offset but move onto
		// the background channel. For example, red 200 is 36 below 236, so it becomes rFix - 36.
		if (red > rRef-75 && red < rRef+75) {
			r = rFix - (rRef-red);
			if (r > 255) r = 255;
		}
		else {
			r = red;
		}
		if (green > gRef-75 && green < gRef+75) {
			g = gFix - (gRef-green);
			if (g > 255) g = 255;
		}
		else {
			g = green;
		}
		if (blue > bRef-75 && blue < bRef+75) {
			b = bFix - (bRef-blue);
			if (b > 255) b = 255;
		}
		else {
			b = blue;
		}
		result = new Color(r,g,b,color.getAlpha());
		return result.getRGB();
	}

} // End MergeBackgroundFilter
