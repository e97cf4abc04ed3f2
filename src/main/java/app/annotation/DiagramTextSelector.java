/*
 * TextSelector for DiagramChooserPanel. It reads its annotation ranges from the document, maps a
 * record's row-relative offsets back to document offsets, and creates a DiagramStepTarget as its
 * editor target.
 */
package app.annotation;

import java.awt.Point;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

class DiagramTextSelector extends TextSelector {
  final DiagramChooserPanel panel;

  DiagramTextSelector(DiagramChooserPanel panel,
      DiagramEditor diagram, SelectionKind kind) {
    super(diagram, kind);
    this.panel = panel;
  }

  @Override
  protected ElementRanges createMapping() {
    JTextComponent component = getEditorPanel().getTextComponent();
    return AnnotationUtils.findAnnotationRanges(component.getDocument());
  }

  @Override
  protected Point findStepPoint(int start, int end,
      Annotation annotation) {
    Point point = null;
    JTextComponent component = getEditorPanel().getTextComponent();
    String stepId = annotation.getRecord().getStepId();
    Document document = component.getDocument();
    Element root = document.getDefaultRootElement();
    // Finds the tr under body and table whose stepid equals the record's step id.
    Element row = AnnotationUtils.findElementByPath(
        new DiagramStepIdMatcher(this), root, 0, new String[] {
            "body", "table", "tr" }, stepId);
    if (row != null) {
      int rowStart = row.getStartOffset();
      int startOffset = start + rowStart;
      int endOffset = end + rowStart;
      // The point carries the start in x and the end in y; for example, row start 100 with start
      // 10 and end 39 gives (110, 139). An end past the row returns null.
      if (endOffset <= row.getEndOffset())
        point = new Point(startOffset, endOffset);
    }
    return point;
  }

  @Override
  protected EditorTarget createTarget() {
    return new DiagramStepTarget(this, this.panel.textSelector);
  }
}
