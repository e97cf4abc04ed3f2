/*
 * Editor target that defers to the context's editor. Its key gets an "_Extension" suffix when the
 * context is in extension mode, its layer falls back to the default when the editor has none, and
 * step ranges come from the editor's locator.
 */
package app.annotation;

import javax.swing.JLayeredPane;
import javax.swing.text.JTextComponent;

class ExtensionHandler extends DefaultEditorTarget {
   ExtensionHandler(EditorContext owner, TextSelector selector) {
      super(selector);
      context = owner;
   }

   @Override
   public String getKey() {
      String key = context.editor.getKey();

      if (context.extension) {
         key = new StringBuffer(key).append("_Extension").toString();
      }

      return key;
   }

   @Override
   public JLayeredPane getLayer() {
      return context.editor.layer != null ? context.editor.layer : super.getLayer();
   }

   @Override
   public String getKeyAt(JTextComponent textComponent) {
      return findCellType(textComponent);
   }

   @Override
   public TextRange findRange(JTextComponent textComponent, EditorState state) {
      return context.editor.locator.findStep(textComponent, state);
   }

   final EditorContext context;
}
