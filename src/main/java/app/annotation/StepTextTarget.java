package app.annotation;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

class StepTextTarget extends DefaultEditorTarget {
  final StepTextSelector selector;

  StepTextTarget(StepTextSelector paramStepTextSelector,
      TextSelector paramTextSelector) {
    super(paramTextSelector);
    this.selector = paramStepTextSelector;
  }

  /**
   * Key is the selected viewport's target id, so a model must be selected in the panel.
   */
  @Override
  public String getKey() {
    return this.selector.panel.selectedModel.getTargetId();
  }

  /**
   * Only a selection starting inside a body > table > tr row yields a range. Any other position
   * returns null.
   */
  @Override
  public TextRange findRange(JTextComponent paramJTextComponent,
      EditorState paramEditorState) {
    Document localDocument = paramJTextComponent.getDocument();
    Element localElement1 = localDocument.getDefaultRootElement();
    int i = paramJTextComponent.getSelectionStart();
    Element localElement2 = localElement1.getElement(localElement1.getElementIndex(i));
    TextRange localTextRange = null;
    if ("body".equals(localElement2.getName())) {
      localElement2 = localElement2.getElement(localElement2.getElementIndex(i));
      if ("table".equals(localElement2.getName())) {
        localElement2 = localElement2.getElement(localElement2.getElementIndex(i));
        if ("tr".equals(localElement2.getName())) {
          localTextRange = new TextRange();
          AttributeSet localAttributeSet = localElement2.getAttributes();
          localTextRange.key = ((String) localAttributeSet
              .getAttribute("stepid"));
          int j = localElement2.getEndOffset();
          // A selection running past the row is cut back to the row's last offset, and the
          // highlight and editor state follow. For example, a row ending at 120 with selection end
          // 130 gives end 119.
          if (paramJTextComponent.getSelectionEnd() > j) {
            paramJTextComponent.setSelectionEnd(--j);
            try {
              paramJTextComponent.getHighlighter().changeHighlight(paramEditorState.getHighlight(),
                  i, j);
            } catch (BadLocationException localBadLocationException) {
              ErrorLog.log(localBadLocationException);
            }
            paramEditorState.setEnd(j);
            paramEditorState.refresh();
          }
          int k = localElement2.getStartOffset();
          // Offsets become row-relative, matching findStepPoint. For example, a row starting at
          // 100 with state 105..119 gives 5..19.
          localTextRange.start = (paramEditorState.getStart() - k);
          localTextRange.end = (paramEditorState.getEnd() - k);
        }
      }
    }
    return localTextRange;
  }
}
