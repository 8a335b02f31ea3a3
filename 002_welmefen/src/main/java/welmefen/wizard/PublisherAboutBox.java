package welmefen.wizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import welmefen.license.Key;
import welmefen.symfonts.GIFData;
import welmefen.util.AboutBox;
import welmefen.util.ApplicationInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/**
 * The Publisher's about box: product and version, and the license or trial expiry, drawn over a
 * blank placeholder logo. While it is shown the PublisherFrame keeps its controls disabled.
 */
public class PublisherAboutBox extends AboutBox {
   private static final int LOGO_WIDTH = 420;
   private static final int LOGO_HEIGHT = 150;

   public PublisherAboutBox(PublisherFrame owner) {
      super(owner);
      // On Sun and Linux the frame keeps the focus while the box is shown and takes its keys
      // (PublisherFrame's AboutBoxListener). A box that could take the focus would pull it back
      // at once (AboutBox's focusLost), and the two would pass it to and fro without end.
      if (SystemInfo.OS_NAME.startsWith("sun") || SystemInfo.OS_NAME.startsWith("linux"))
         setFocusableWindowState(false);
   }

   /**
   No logo ships with the product: a blank white GIF of the box's size. This runs inside the
   AboutBox constructor and uses no fields of this class.
   */
   protected void loadImage() {
      imgDataArray = GIFData.blank(LOGO_WIDTH, LOGO_HEIGHT);
      numBytes = imgDataArray.length * 4;
      loadImageFromData();
   }

   public void paintCustomText(Graphics g) {
      g.setColor(Color.black);
      g.setFont(new Font("Dialog", Font.BOLD, 16));
      g.drawString(VersionInfo.getProductAndVersion() + " Publisher", 20, 40);

      g.setFont(new Font("Dialog", Font.PLAIN, 12));
      if (ApplicationInfo.isEvalEdition()) {
         g.drawString(Key.getStatusLine(), 20, 80);
         g.drawString(ApplicationInfo.getExpirationDate(), 20, 100);
      } else {
         g.drawString("Licensed to: " + ApplicationInfo.getLicenseeName(), 20, 80);
         g.drawString(ApplicationInfo.getLicenseeOrg(), 20, 100);
      }
   }

   public void show() {
      super.show();
      ((PublisherFrame) ownerFrame).notifyAboutBoxShown();
   }

   public void hide() {
      super.hide();
      ((PublisherFrame) ownerFrame).notifyAboutBoxHidden();
   }
}
