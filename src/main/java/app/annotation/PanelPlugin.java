/*
 * Plugin tied to a panel. It returns that panel's editor, clears selection by emptying
 * RichTextEditor's shared static cell selection, and refreshes through the panel's layout refresh.
 */
package app.annotation;

import sferyx.administration.editors.HTMLEditor;

class PanelPlugin extends EditorPlugin {

   final HtmlEditorPanel owner;

   PanelPlugin(HtmlEditorPanel owner, HtmlEditorPanel htmlEditorPanel, EditorHandlers handlers) {
      super(htmlEditorPanel, handlers);
      this.owner = owner;
   }

   @Override
   public HTMLEditor getHtmlEditor() {
      return this.owner.editor;
   }

   @Override
   public void clearSelection() {
      RichTextEditor.selectedCells.clear();
   }

   @Override
   public void refresh() {
      this.owner.refreshLayout();
   }

}
