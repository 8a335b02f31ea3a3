package welmefen.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import welmefen.util.AboutBox;
import welmefen.util.ApplicationInfo;
import welmefen.util.VersionInfo;

/**
 * The editor's about box: a blank placeholder logo with the product, version and licence
 * details written over it. While it shows, the editor frame stops the caret and disables the
 * toolbar and menus.
 */
public class EditorAboutBox extends AboutBox {
    /**
     * A blank white 360x180 GIF, four bytes to an int, most significant byte first. The last int
     * is padded with zero bytes.
     */
    private static final int[] LOGO_DATA = {
        0x47494638, 0x39616801, 0xb400f000, 0x00ffffff, 0x0000002c, 0x00000000, 0x6801b400, 0x4002ff84,
        0x8fa9cbed, 0x0fa39cb4, 0xda8bb3de, 0xbcfb0f86, 0xe24896e6, 0x89a6eaca, 0xb6ee0bc7, 0xf24cd7f6,
        0x8de7face, 0xf7fe0f0c, 0x0a87c4a2, 0xf1884c2a, 0x97cca6f3, 0x098d4aa7, 0xd4aaf58a, 0xcd6ab7dc,
        0xaef70b0e, 0x8bc7e4b2, 0xf98c4eab, 0xd7ecb6fb, 0x0d8fcbe7, 0xf4bafd8e, 0xcfebf7fc, 0xbeff0f18,
        0x28384858, 0x68788898, 0xa8b8c8d8, 0xe8f80819, 0x29394959, 0x69798999, 0xa9b9c9d9, 0xe9f9091a,
        0x2a3a4a5a, 0x6a7a8a9a, 0xaabacada, 0xeafa0a1b, 0x2b3b4b5b, 0x6b7b8b9b, 0xabbbcbdb, 0xebfb0b1c,
        0x2c3c4c5c, 0x6c7c8c9c, 0xacbcccdc, 0xecfc0c1d, 0x2d3d4d5d, 0x6d7d8d9d, 0xadbdcddd, 0xedfd0d1e,
        0x2e3e4e5e, 0x6e7e8e9e, 0xaebecede, 0xeefe0e1f, 0x2f3f4f5f, 0x6f7f8f9f, 0xafbfcfdf, 0xefff0f30,
        0xa0c08104, 0x0b1a3c88, 0x30a1c285, 0x0c1b3a7c, 0x0831a2c4, 0x89142b5a, 0xbc8831a3, 0xc68d5d1c,
        0x3b7afc08, 0x32a4c891, 0x244b9a3c, 0x8932a5ca, 0x952c5bba, 0x7c0933a6, 0xcc99346b, 0xdabc8933,
        0xa7ce9d3c, 0x7bfafc09, 0x34a8d0a1, 0x448b1a3d, 0x8a34a9d2, 0xa54c9b3a, 0x7d0a35aa, 0xd4a954ab,
        0x5abd8a35, 0xabd6ad5c, 0xbb7afd0a, 0x36acd8b1, 0x64cb9a3d, 0x8b36adda, 0xb5b80a00, 0x003b0000
    };

    /**
     * Byte count of the GIF in LOGO_DATA.
     */
    private static final int LOGO_NUM_BYTES = 382;

    public EditorAboutBox(EditorFrame owner) {
        super(owner);
    }

    /**
     * Runs from the AboutBox constructor, so it uses only the static logo data.
     */
    protected void loadImage() {
        imgDataArray = LOGO_DATA;
        numBytes = LOGO_NUM_BYTES;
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
