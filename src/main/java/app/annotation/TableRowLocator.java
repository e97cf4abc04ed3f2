/*
 * Walks from the document root through the body, table and row elements found at the selection
 * start, and uses the row's stepid attribute as the range key. A selection that runs past the row
 * is cut back inside it, with the highlight and the EditorState end updated to match, before the
 * factory fills in the row offsets. matches compares a key with an element's stepid.
 */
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

   public TextRange findStep(JTextComponent component, EditorState state) {
      Document doc = component.getDocument();
      Element root = doc.getDefaultRootElement();
      int pos = component.getSelectionStart();
      Element element = root.getElement(root.getElementIndex(pos));
      TextRange range = null;

      // Any other element name at any of the three levels leaves the range null, meaning no step
      // is under the caret.
      if ("body".equals(element.getName())) {
         element = element.getElement(element.getElementIndex(pos));

         if ("table".equals(element.getName())) {
            element = element.getElement(element.getElementIndex(pos));

            if ("tr".equals(element.getName())) {
               range = new TextRange();

               AttributeSet attributes = element.getAttributes();
               range.key = (String) attributes.getAttribute("stepid");

               int end = element.getEndOffset();

               // If selection crosses the boundaries of a single row - limit it.
               if (component.getSelectionEnd() > end) {
                  // The row's end offset is one past its last character, so the selection end is
                  // set one lower, for example from 120 to 119, to stay within the row.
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

   public boolean matches(String key, Element element) {
      // A missing stepid is null and never equals the key, so such elements never match. The key
      // itself must be non-null.
      return key.equals(element.getAttributes().getAttribute("stepid"));
   }

   final EditorPanelFactory owner;
}
