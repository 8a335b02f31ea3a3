package welmefen.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

/**
 * Waits until an image is fully produced, without a component to track it (as MediaTracker
 * needs one).
 */
public class HeadlessMediaTracker implements ImageObserver
{
  private Toolkit kit;
  private Image image;
  private boolean done;

  public HeadlessMediaTracker(Toolkit kit, Image image)
  {
    this.kit = kit;
    this.image = image;
  }

  /**
   * Starts producing the image and blocks until it is complete, failed or aborted.
   */
  public synchronized void waitForImage() throws InterruptedException
  {
    if (kit.prepareImage(image, -1, -1, this))
      return;
    while (!done) {
      if ((kit.checkImage(image, -1, -1, this)
           & (ALLBITS | FRAMEBITS | ERROR | ABORT)) != 0)
        return;
      wait(100);
    }
  }

  public synchronized boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
  {
    if ((flags & (ALLBITS | FRAMEBITS | ERROR | ABORT)) != 0) {
      done = true;
      notifyAll();
      return false;
    }
    return true;
  }
}
