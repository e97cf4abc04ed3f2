package app.annotation;

/**
 * Runnable that moves keyboard focus to the owner's internal editor pane.
 */
class FocusEditorTaskCopy implements Runnable {

   final HtmlEditorPanel owner;

   FocusEditorTaskCopy(HtmlEditorPanel owner) {
      super();
      this.owner = owner;
   }

   public void run() {
      this.owner.editor.getInternalJEditorPane().requestFocus();
   }

}
