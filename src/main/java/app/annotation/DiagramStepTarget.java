/*
 * Turns a selection in the diagram chooser's HTML into a range relative to one table row, keyed by
 * that row's stepid. The target key is the selected diagram item's id, and getKeyAt gives the cell
 * type at the caret.
 */
package app.annotation;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

class DiagramStepTarget extends DefaultEditorTarget {
  final DiagramTextSelector selector;

  DiagramStepTarget(DiagramTextSelector selector,
      TextSelector owner) {
    super(owner);
    this.selector = selector;
  }

  @Override
  public String getKey() {
    // Requires panel.selectedDiagram to be set; when no single diagram is selected, this throws
    // NullPointerException.
    return String.valueOf(this.selector.panel.selectedDiagram.getItem().getId());
  }

  @Override
  public String getKeyAt(JTextComponent component) {
    return DefaultEditorTarget.findCellType(component);
  }

  @Override
  public TextRange findRange(JTextComponent component,
      EditorState state) {
    Document document = component.getDocument();
    Element root = document.getDefaultRootElement();
    int start = component.getSelectionStart();
    Element element = root.getElement(root.getElementIndex(start));
    TextRange range = null;
    // A range is produced only when the selection start lies in a tr under a table under body; any
    // other structure returns null.
    if ("body".equals(element.getName())) {
      element = element.getElement(element.getElementIndex(start));
      if ("table".equals(element.getName())) {
        element = element.getElement(element.getElementIndex(start));
        if ("tr".equals(element.getName())) {
          range = new TextRange();
          AttributeSet attributes = element.getAttributes();
          range.key = ((String) attributes
              .getAttribute("stepid"));
          int end = element.getEndOffset();
          // A selection that runs past the row is cut to the row's last offset, and the highlight
          // and state are updated to match; for example, a row from 100 to 140 with a selection
          // from 110 to 150 ends at 139.
          if (component.getSelectionEnd() > end) {
            component.setSelectionEnd(--end);
            try {
              component.getHighlighter().changeHighlight(state.getHighlight(),
                  start, end);
            } catch (BadLocationException e) {
              ErrorLog.log(e);
            }
            state.setEnd(end);
            state.refresh();
          }
          int rowStart = element.getStartOffset();
          // Offsets are relative to the row start: in that example, a state start of 110 gives
          // start 10 and end 39.
          range.start = (state.getStart() - rowStart);
          range.end = (state.getEnd() - rowStart);
        }
      }
    }
    return range;
  }
}
