/*
 * On a single left click, opens a dialog showing a PopupItem for the host's item. The controller
 * for the owner's window receives the content, the item is prepared, and then the dialog is shown.
 * Double clicks and other buttons do nothing.
 */
package app.annotation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class OpenPopupMouseAdapter extends MouseAdapter {

   final ModeHost owner;

   OpenPopupMouseAdapter(ModeHost owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void mouseClicked(MouseEvent e) {
      if (SwingUtilities.isLeftMouseButton(e)) {
         if (e.getClickCount() == 1) {
            ViewController viewController = ViewController.forComponent(this.owner.owner.getWindow(), true);
            PopupItem popupItem = new PopupItem(this.owner.item);
            viewController.setContent(popupItem);
            popupItem.prepare();
            viewController.showDialog();
         }
      }
   }

}
