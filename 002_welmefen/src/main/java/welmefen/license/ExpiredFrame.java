/*
 * Shows a small fixed-size window saying the license key is invalid or expired, with four labels
 * centered by a flow layout. The constructor builds and displays the window itself, so creating
 * the object is enough to show it, and closing the window disposes it.
 */
package welmefen.license;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.util.VersionInfo;

public class ExpiredFrame extends Frame
{
    public ExpiredFrame()
    {
        Font f = new Font("Courier", Font.BOLD, 10);

        setFont(f);

        String s = "Your " + VersionInfo.getProduct() + " license key is Invalid or Expired.";


        Label l1 = new Label(s);

        f = new Font("Courier", Font.PLAIN, 10);

        setFont(f);

        Label l2 = new Label("Visit http://www.vendor.example to");
        Label l3 = new Label("obtain a full, non-expiring Edition, or write");
        Label l4 = new Label("to support@vendor.example for further assistance.");
        
        // Alignment 1 is FlowLayout.CENTER, with 5-pixel horizontal and vertical gaps between
        // labels.
        setLayout(new FlowLayout(1,5,5));
        add(l1);
        add(l2);
        add(l3);
        add(l4);

        setTitle("Invalid or Expired");
        setSize(450,160);

        setLocation(200,200);

        addWindowListener
            (new WindowAdapter() {
                public void windowClosing(WindowEvent we)
                {
                    dispose();
                }
            });

        setVisible(true);
    }

}
