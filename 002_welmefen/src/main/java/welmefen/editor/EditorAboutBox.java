package welmefen.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import welmefen.symfonts.GIFData;
import welmefen.util.AboutBox;
import welmefen.util.ApplicationInfo;
import welmefen.util.VersionInfo;

/**
 * The editor's about box: a blank placeholder logo with the product, version and licence
 * details written over it. While it shows, the editor frame stops the caret and disables the
 * toolbar and menus.
 */
public class EditorAboutBox extends AboutBox {
    private static final int LOGO_WIDTH = 360;
    private static final int LOGO_HEIGHT = 180;

    public EditorAboutBox(EditorFrame owner) {
        super(owner);
    }

    /**
     * No logo ships with the product: a blank white GIF of the box's size. This runs inside the
     * AboutBox constructor and uses no fields of this class.
     */
    protected void loadImage() {
        imgDataArray = GIFData.blank(LOGO_WIDTH, LOGO_HEIGHT);
        numBytes = imgDataArray.length * 4;
        loadImageFromData();
    }

    /**
     * Product and version, licensee, organisation and key, and the expiry date of an evaluation
     * copy.
     */
    public void paintCustomText(Graphics g) {
        int x = 20, y = 40;

        g.setColor(Color.black);
        g.setFont(new Font("Dialog", Font.BOLD, 16));
        g.drawString(VersionInfo.getProductAndVersion(), x, y);

        g.setFont(new Font("Dialog", Font.PLAIN, 12));
        y += 36;
        if (ApplicationInfo.isEvalEdition()) {
            // the key's own sentence, e.g. "This evaluation edition expires on 01/17/2027."
            g.drawString(ApplicationInfo.getExpirationDate(), x, y);
        } else {
            g.drawString("Licensed to: " + ApplicationInfo.getLicenseeName(), x, y);
            y += 18;
            g.drawString(ApplicationInfo.getLicenseeOrg(), x, y);
            y += 18;
            g.drawString("Key: " + ApplicationInfo.getRegistrationKey(), x, y);
        }
    }

    /**
     * Tells the frame once the box is up.
     */
    public void show() {
        super.show();
        ((EditorFrame) ownerFrame).notifyAboutBoxShown();
    }

    /**
     * Tells the frame when a showing box goes away; this also covers dispose().
     */
    public void hide() {
        boolean wasShowing = isShowing();
        super.hide();
        if (wasShowing) {
            ((EditorFrame) ownerFrame).notifyAboutBoxHidden();
        }
    }
}
