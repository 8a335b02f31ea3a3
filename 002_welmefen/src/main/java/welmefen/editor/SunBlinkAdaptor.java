package welmefen.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import welmefen.app.EditorPanel;

/**
 * Blinking cursor for Java 1.3 and later VMs: a timer on the event thread
 * alternately draws and erases the cursor.
 */
public class SunBlinkAdaptor implements BlinkAdaptor, ActionListener
{
   /**
    * Editor panel.
    */
   EditorPanel editorPanel;
   /**
    * Blink timer.
    */
   Timer timer = new Timer(600, this);
   /**
    * True when the cursor was drawn last.
    */
   boolean shown = false;


   /**
    * Constructor.
    */
   public SunBlinkAdaptor()
   {
      timer.start();
   }


   /**
    * Set the editor panel.
    * 
    * @param p_editorPanel editor panel object.
    */
   public void setOwner(EditorPanel p_editorPanel)
   {
      editorPanel = p_editorPanel;
   }


   /**
    * Stop the cursor blinker.
    */
   public void destroy()
   {
      timer.stop();
   }


   /**
    * One blink step; stops when no editor panel is set.
    */
   public void actionPerformed(ActionEvent e)
   {
      if (editorPanel == null)
      { // editor panel is not set - stop the blinker.
         timer.stop();
         return;
      }

      shown = !shown;
      if (shown)
      {
         editorPanel.drawCursor();
      }
      else
      {
         editorPanel.eraseCursor();
      }
   }
}
