package app.annotation;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Step locator whose keys may carry a testing procedure id after a newline.
 */
class TestingStepLocator implements StepLocator {
   TestingStepLocator(EditorPanelFactory owner) {
      this.owner = owner;
   }

   public boolean matches(String key, Element element) {
      AttributeSet attributeSet = element.getAttributes();
      // Key format is stepid, newline, procedure id, e.g. "s1\np2"; the last newline splits it.
      int pos = key.lastIndexOf('\n');
      boolean result;

      if (pos >= 0) {
         String stepid = key.substring(0, pos);
         result = key.substring(pos + 1).equals(attributeSet.getAttribute("testingprocedureid")) &&
                 stepid.equals(attributeSet.getAttribute("stepid"));
      } else {
         // Keys without a newline match on stepid alone.
         result = key.equals(attributeSet.getAttribute("stepid"));
      }

      return result;
   }

   public TextRange findStep(JTextComponent author, EditorState state) {
      Document doc = author.getDocument();
      Element root = doc.getDefaultRootElement();
      int pos = author.getSelectionStart();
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
               String cellType = DefaultEditorTarget.findCellType(author);

               // Only procedure and expected result cells are keyed per procedure; other cells use
               // the bare stepid.
               if ("procedure".equals(cellType) || "expectedResult".equals(cellType)) {
                  Object procId = attset.getAttribute("testingprocedureid");

                  // A missing or non-string procedure id leaves the key as the bare stepid.
                  if (procId instanceof String) {
                     dvec.key = new StringBuffer(dvec.key).append('\n').append(procId).toString();
                  }
               }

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

               // Hotspots are gathered for the row whether or not the selection was clamped.
               owner.setRowOffsets(state, fork, dvec);
            }
         }
      }

      return dvec;
   }

   final EditorPanelFactory owner;
}
