package app.annotation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Passes both press and release to the editor's context menu. Clicks are ignored.
 */
class EditorMouseAdapter extends MouseAdapter {

   final RichTextEditor editor;

   EditorMouseAdapter(RichTextEditor editor) {
      super();
      this.editor = editor;
   }

   @Override
   public void mouseClicked(MouseEvent e) {
   }

   @Override
   public void mousePressed(MouseEvent e) {
      RichTextEditor.callShowContextMenu(editor, e);
   }

   @Override
   public void mouseReleased(MouseEvent e) {
      RichTextEditor.callShowContextMenu(editor, e);
   }

}
