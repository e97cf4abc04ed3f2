package app.annotation;

import java.awt.Color;
import java.awt.Font;

import javax.swing.SwingUtilities;

/**
 * Starts the review client: text style defaults, the application context, then the main window.
 */
public class Main {

   public static void main(String[] args) {
      TextStyle.getInstance().setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
      TextStyle.getInstance().setColor(Color.BLACK);
      AppContextHolder.getInstance().setContext(new AppContext());
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            new MainWindow().setVisible(true);
         }
      });
   }
}
