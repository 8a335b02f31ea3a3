/*
 * Closing the publisher window saves preferences and exits through closeWindow; minimizing it
 * disposes the about box.
 */
package welmefen.wizard;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

   private final PublisherFrame owner;

   WindowCloseListener(PublisherFrame owner) {
      this.owner = owner;
   }/*constructor*/

   public void windowClosing(WindowEvent we) {
      owner.closeWindow();
   }/*windowClosing*/
   
   public void windowIconified(WindowEvent we) {
      // The about box stays null until About is first chosen.
      if (owner.aboutbox != null) {
         owner.aboutbox.dispose();
      }/*if*/
   }/*windowIconified*/
}/*WindowCloseListener*/
