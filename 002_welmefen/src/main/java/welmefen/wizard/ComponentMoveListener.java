package welmefen.wizard;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Hides a showing about box when the frame moves, because the box was centered on the frame's old
 * position.
 */
class ComponentMoveListener extends ComponentAdapter
{
   private final PublisherFrame owner;

   ComponentMoveListener(PublisherFrame owner) {
      this.owner = owner;
   }/*constructor*/

   public void componentMoved(ComponentEvent e)  {
   // Hide the about box if the user repositions the publisher.
      if (owner.aboutbox != null && owner.aboutbox.isShowing()) {
         owner.aboutbox.hide();
      }/*if*/
   }/*componentMoved*/
}/*ComponentMoveListener*/
