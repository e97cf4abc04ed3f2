/*
 * Selects all text in the internal pane, then sets the caret at the position that selectAll left
 * it.
 */
package app.annotation;

class SelectAllTask implements Runnable {

   final RichTextEditor editor;

   SelectAllTask(RichTextEditor editor) {
      super();
      this.editor = editor;
   }

   public void run() {
      this.editor.getInternalJEditorPane().selectAll();
      this.editor.getInternalJEditorPane().setCaretPosition(this.editor.getInternalJEditorPane().getCaretPosition());
   }

}
