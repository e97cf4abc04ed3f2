/*
 * Starts the application through Main.main and checks what it sets up: a text font size of 12, an
 * application context, and a visible MainWindow with its local option selected and the edition
 * title.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainTest {

   @Test
   public void startOpensTheMainWindow() throws Exception {
      Main.main(new String[0]);
      // Running an empty task with invokeAndWait waits until the work already queued on the event
      // thread, such as building the window, has run.
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
         }
      });
      assertEquals(12, TextStyle.getInstance().getFontSize());
      assertNotNull(AppContextHolder.getInstance().getContext());
      MainWindow window = null;
      for (Frame frame : Frame.getFrames()) {
         if (frame instanceof MainWindow && frame.isVisible()) {
            window = (MainWindow) frame;
         }
      }
      assertNotNull(window);
      assertTrue(window.localOption.isSelected());
      assertEquals(ProductEdition.editionTitle, window.getTitle());
      window.dispose();
   }
}
