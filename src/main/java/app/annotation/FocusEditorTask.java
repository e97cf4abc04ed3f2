/*
 * Runnable that, when executed, requests keyboard focus for the owner panel's internal editor
 * pane.
 */
package app.annotation;

class FocusEditorTask implements Runnable {

   final HtmlEditorPanel owner;

   FocusEditorTask(HtmlEditorPanel owner) {
      super();
      this.owner = owner;
   }

   public void run() {
      this.owner.editor.getInternalJEditorPane().requestFocus();
   }

}
