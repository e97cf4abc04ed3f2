package app.annotation;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/** Step locator for steps where each step is a row in a single table. */
class TableRowLocator implements StepLocator {
   TableRowLocator(EditorPanelFactory owner) {
      this.owner = owner;
   }

   public TextRange findStep(JTextComponent author, EditorState state) {
      Document doc = author.getDocument();
      Element root = doc.getDefaultRootElement();
      int pos = author.getSelectionStart();
      // Walks body, then table, then tr under the caret; any other structure yields null.
      Element fork = root.getElement(root.getElementIndex(pos));
      TextRange dvec = null;

      if ("body".equals(fork.getName())) {
         fork = fork.getElement(fork.getElementIndex(pos));

         if ("table".equals(fork.getName())) {
            fork = fork.getElement(fork.getElementIndex(pos));

            if ("tr".equals(fork.getName())) {
               dvec = new TextRange();

               AttributeSet attset = fork.getAttributes();
               dvec.key = (String) attset.getAttribute("stepid");

               int end = fork.getEndOffset();

               // If selection crosses the boundaries of a single row - limit it.
               if (author.getSelectionEnd() > end) {
                  // End offset is exclusive, so end - 1 keeps the selection inside this row.
                  end--;
                  author.setSelectionEnd(end);

                  try {
                     Highlighter hl = author.getHighlighter();
                     hl.changeHighlight(state.getHighlight(), pos, end);
                  } catch (BadLocationException e) {
                     ErrorLog.log(e);
                  }

                  // State is updated after the highlight so refresh sees the clamped end.
                  state.setEnd(end);
                  state.refresh();
               }

               // The offsets within the row are set whether or not the selection was clamped.
               owner.setRowOffsets(state, fork, dvec);
            }
         }
      }

      return dvec;
   }

   public boolean matches(String key, Element element) {
      // Elements without a stepid never match.
      return key.equals(element.getAttributes().getAttribute("stepid"));
   }

   final EditorPanelFactory owner;
}
