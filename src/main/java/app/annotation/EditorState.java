package app.annotation;

import javax.swing.text.JTextComponent;

/**
 * A selection being turned into an annotation: the text component, the highlight tag drawn for
 * it, and its document offsets.
 */
class EditorState {
   EditorState(JTextComponent component, Object highlight, int start, int end) {
      this.component = component;
      this.highlight = highlight;
      this.start = start;
      this.end = end;
   }

   Object getHighlight() {
      return highlight;
   }

   int getStart() {
      return start;
   }

   int getEnd() {
      return end;
   }

   void setEnd(int end) {
      this.end = end;
   }

   /** Repaints the component after the range changed. */
   void refresh() {
      component.repaint();
   }

   private final JTextComponent component;
   private final Object highlight;
   private final int start;
   private int end;
}
