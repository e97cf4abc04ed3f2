package app.annotation;

/**
 * Clipboard handler EditorHandlers creates when none was set, bound to the editor current at its
 * creation (which may be null).
 */
class DefaultClipboardHandler implements ClipboardHandler {

   final HtmlEditorPanel editor;

   DefaultClipboardHandler(HtmlEditorPanel editor) {
      super();
      this.editor = editor;
   }

}
