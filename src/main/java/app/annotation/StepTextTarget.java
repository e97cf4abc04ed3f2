/*
 * Converts a selection in the model chooser's HTML into a range relative to one table row, keyed
 * by that row's stepid; the target key is the selected viewport's target id.
 */
package app.annotation;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

class StepTextTarget extends DefaultEditorTarget {
  final StepTextSelector selector;

  StepTextTarget(StepTextSelector selector,
      TextSelector owner) {
    super(owner);
    this.selector = selector;
  }

  @Override
  public String getKey() {
    // Requires panel.selectedModel, which refreshSelection sets only when the combo has a selected
    // item.
    return this.selector.panel.selectedModel.getTargetId();
  }

  @Override
  public TextRange findRange(JTextComponent component,
      EditorState state) {
    Document document = component.getDocument();
    Element root = document.getDefaultRootElement();
    int start = component.getSelectionStart();
    Element element = root.getElement(root.getElementIndex(start));
    TextRange range = null;
    // The selection start must lie in a tr under a table under body; otherwise no range is
    // returned.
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
          // A selection past the row end is cut back to end minus one, updating the selection,
          // highlight and state together; for example, a row from 0 to 20 with a selection from 5
          // to 30 and a state start of 5 gives a range from 5 to 19.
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
          range.start = (state.getStart() - rowStart);
          range.end = (state.getEnd() - rowStart);
        }
      }
    }
    return range;
  }
}
