/*
 * Runnable that repaints the editor when run, so a repaint can be scheduled for later.
 */
package app.annotation;

class RepaintTask implements Runnable {

   final RichTextEditor editor;

   RepaintTask(RichTextEditor editor) {
      super();
      this.editor = editor;
   }

   public void run() {
      editor.repaint();
   }

}
