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
   volatile EditorPanel editorPanel;
   /** 
    * Blinking cursor thread.
    */
   volatile CursorBlinker cursorBlinker = new CursorBlinker(this);


   /**
    * Constructor.
    */
   public MSBlinkAdaptor()
   {
      // The thread runs from construction. Until setOwner has been called, the blinker waits
      // without drawing.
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
            EditorPanel panel = owner.editorPanel;
            if (panel != null)
            { // editor panel is set - toggle the cursor; otherwise wait for it.
               b = !b;
               if (b)
               {
                  panel.drawCursor();
               }
               else
               {
                  panel.eraseCursor();
               }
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
