/*
 * Runs the owning frame's processing when Enter is pressed; the frame attaches it to its Process
 * now button.
 */
package welmefen.wizard;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyListener extends KeyAdapter {

   private final PublisherFrame owner;

   EnterKeyListener (PublisherFrame owner) {
      this.owner = owner;
   }/*EnterKeyListener*/

   public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
         owner.okButtonClicked();
      }/*if*/
   }/*keyPressed*/
}
