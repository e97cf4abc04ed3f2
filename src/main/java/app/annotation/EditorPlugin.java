/*
 * Base for editor plugins, holding a panel, a handler registry, a graphics context and an overlay
 * painter. The registry, graphics and painter are each created lazily on the first get if none was
 * set. Attaching a registry points it at this plugin's panel and detaches the previous registry by
 * clearing its editor.
 */
package app.annotation;

import java.awt.Graphics;

public abstract class EditorPlugin extends EditorContext {

   private HtmlEditorPanel editor;
   private EditorHandlers handlers;
   private Graphics graphics;
   private ToolOverlay painter;

   public EditorPlugin(HtmlEditorPanel editor, EditorHandlers handlers) {
      super();
      // The panel is set before the handlers so that setHandlers can pass it on to the newly
      // attached registry.
      init(editor, handlers);
   }

   protected void init(HtmlEditorPanel editor, EditorHandlers handlers) {
      setEditor(editor);
      setHandlers(handlers);
   }

   public void setEditor(HtmlEditorPanel editor) {
      this.editor = editor;
   }

   public HtmlEditorPanel getEditor() {
      return this.editor;
   }

   protected void setHandlers(EditorHandlers handlers) {
      if (this.handlers != null) {
         this.handlers.setEditor(null);
      }
      this.handlers = handlers;
      if (handlers != null) {
         this.handlers.setEditor(getEditor());
      }
   }

   public EditorHandlers getHandlers() {
      if (this.handlers == null) {
         setHandlers(new EditorHandlers());
      }
      return this.handlers;
   }

   protected void setGraphics(Graphics graphics) {
      this.graphics = graphics;
   }

   public Graphics getGraphics() {
      if (this.graphics == null) {
         // Falls back to a NullGraphics, so getGraphics never returns null.
         setGraphics(new NullGraphics());
      }
      return this.graphics;
   }

   protected void setPainter(ToolOverlay painter) {
      this.painter = painter;
   }

   public ToolOverlay getPainter() {
      if (this.painter == null) {
         // The default painter uses one-pixel gaps, hides the grid lines and draws only the
         // outline.
         OverlayOptions options = new OverlayOptions();
         options.setHorizontalGap(1);
         options.setVerticalGap(1);
         options.setHorizontalLinesVisible(false);
         options.setVerticalLinesVisible(false);
         options.setOutlineVisible(true);
         setPainter(new ToolOverlay(this, options));
      }
      return this.painter;
   }

}
