/*
 * Locates testing steps the same way a plain row locator does. It walks body, table and row at the
 * selection start, cuts an overrunning selection back to the row, and lets the factory set the row
 * offsets. When the caret is in a procedure or expected-result cell and the row has a String
 * testingprocedureid, the key becomes the stepid, a newline, then that id. matches splits keys on
 * the last newline to check both parts.
 */
package app.annotation;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

class TestingStepLocator implements StepLocator {
   TestingStepLocator(EditorPanelFactory owner) {
      this.owner = owner;
   }

   public boolean matches(String key, Element element) {
      AttributeSet attributeSet = element.getAttributes();
      // Key "s7\np3" compares "s7" with stepid and "p3" with testingprocedureid. Key "s7" has no
      // newline and is compared with stepid only.
      int pos = key.lastIndexOf('\n');
      boolean result;

      if (pos >= 0) {
         String stepid = key.substring(0, pos);
         result = key.substring(pos + 1).equals(attributeSet.getAttribute("testingprocedureid")) &&
                 stepid.equals(attributeSet.getAttribute("stepid"));
      } else {
         result = key.equals(attributeSet.getAttribute("stepid"));
      }

      return result;
   }

   public TextRange findStep(JTextComponent component, EditorState state) {
      Document doc = component.getDocument();
      Element root = doc.getDefaultRootElement();
      int pos = component.getSelectionStart();
      Element element = root.getElement(root.getElementIndex(pos));
      TextRange range = null;

      if ("body".equals(element.getName())) {
         element = element.getElement(element.getElementIndex(pos));

         if ("table".equals(element.getName())) {
            element = element.getElement(element.getElementIndex(pos));

            if ("tr".equals(element.getName())) {
               range = new TextRange();

               AttributeSet attributes = element.getAttributes();
               range.key = (String) attributes.getAttribute("stepid");
               String cellType = DefaultEditorTarget.findCellType(component);

               // Only these two cell types put the procedure id into the key; other cells of the
               // same row keep the plain stepid.
               if ("procedure".equals(cellType) || "expectedResult".equals(cellType)) {
                  Object procId = attributes.getAttribute("testingprocedureid");

                  // A missing or non-String attribute leaves the plain stepid key.
                  if (procId instanceof String) {
                     range.key = new StringBuffer(range.key).append('\n').append(procId).toString();
                  }
               }

               int end = element.getEndOffset();

               // If selection crosses the boundaries of a single row - limit it.
               if (component.getSelectionEnd() > end) {
                  // The row's end offset is one past its last character, so the selection end is
                  // set one lower, for example from 120 to 119.
                  end--;
                  component.setSelectionEnd(end);

                  try {
                     Highlighter hl = component.getHighlighter();
                     hl.changeHighlight(state.getHighlight(), pos, end);
                  } catch (BadLocationException e) {
                     ErrorLog.log(e);
                  }

                  state.setEnd(end);
                  state.refresh();
               }

               // The offsets within the row are set whether or not the selection was clamped.
               owner.setRowOffsets(state, element, range);
            }
         }
      }

      return range;
   }

   final EditorPanelFactory owner;
}
