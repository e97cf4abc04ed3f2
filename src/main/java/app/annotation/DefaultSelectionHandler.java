package app.annotation;

/**
 * Selection handler EditorHandlers creates when none was set, bound to the editor current at its
 * creation (which may be null).
 */
class DefaultSelectionHandler implements SelectionHandler {

   final HtmlEditorPanel editor;

   DefaultSelectionHandler(HtmlEditorPanel editor) {
      super();
      this.editor = editor;
   }

}
