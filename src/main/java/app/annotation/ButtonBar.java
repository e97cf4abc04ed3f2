package app.annotation;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * Gives a row of buttons one width. It only sizes them; the buttons sit in their own panel.
 */
class ButtonBar {

   private final List<JButton> buttons = new ArrayList<JButton>();

   void addButton(JButton button) {
      this.buttons.add(button);
   }

   /** Every button gets the preferred width of the widest one, at least the given width. */
   void setButtonWidth(int width) {
      for (JButton button : this.buttons) {
         button.setPreferredSize(null);
         width = Math.max(width, button.getPreferredSize().width);
      }
      for (JButton button : this.buttons) {
         button.setPreferredSize(new Dimension(width, button.getPreferredSize().height));
      }
   }
}
