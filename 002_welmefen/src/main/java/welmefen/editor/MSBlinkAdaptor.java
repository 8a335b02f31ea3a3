package welmefen.editor;

import welmefen.app.EditorPanel;

/**
 * Generic blinking cursor implementation.
 */
public class MSBlinkAdaptor implements BlinkAdaptor
{

   /**
    * Editor panel.
    */
   EditorPanel editorPanel;
   /** 
    * Blinking cursor thread.
    */
   CursorBlinker cursorBlinker = new CursorBlinker(this);


   /**
    * Constructor.
    */
   public MSBlinkAdaptor()
   {
      // The thread runs from construction. If setOwner has not been called by its first check, the
      // blinker stops for good.
      cursorBlinker.start();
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
      // Clearing the field ends the run loop at its next check, which can be up to one sleep
      // period later.
      cursorBlinker = null;
   }


   /* a thread to blink the cursor */
   private static class CursorBlinker extends Thread
   {
      private final MSBlinkAdaptor owner;


      /**
       * Constructor.
       * 
       * @param p_blinkAdaptor creator object.
       */
      private CursorBlinker(MSBlinkAdaptor p_blinkAdaptor)
      {
         owner = p_blinkAdaptor;
      }


      /**
       * Run the thread.
       */
      public void run()
      {
         boolean b = false;

         // The loop runs only while this thread is still the registered blinker. Clearing or
         // replacing the field stops it.
         while (owner.cursorBlinker == Thread.currentThread())
         {
            if (owner.editorPanel == null)
            { // editor panel is not set - stop the blinker.
               owner.cursorBlinker = null;
               return;
            }

            b = !b;
            if (b)
            {
               owner.editorPanel.drawCursor();
            }
            else
            {
               owner.editorPanel.eraseCursor();
            }

            // Delay between blinks
            try
            {
               // Cursor on and cursor off each last 600 ms, so one full blink takes 1.2 s. An
               // interrupted sleep just starts the next check early.
               Thread.sleep(600);
            }
            catch (Exception e)
            {
            }
         }
      }
   }
}
