/*
 * TextSelector for ModelChooserPanel. It reads annotation ranges from the document, converts a
 * record's row-relative offsets into document offsets inside the tr whose stepid matches, and uses
 * StepTextTarget as its target.
 */
package app.annotation;

import java.awt.Point;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

class StepTextSelector extends TextSelector {
  final ModelChooserPanel panel;

  StepTextSelector(ModelChooserPanel panel,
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
    Element row = AnnotationUtils.findElementByPath(
        new StepIdMatcher(this), root, 0, new String[] { "body",
            "table", "tr" }, stepId);
    if (row != null) {
      int rowStart = row.getStartOffset();
      int startOffset = start + rowStart;
      int endOffset = end + rowStart;
      // Returns null when the row is missing or the shifted end passes the row end; for example, a
      // row from 200 to 230 with end 40 gives 240, which is rejected.
      if (endOffset <= row.getEndOffset())
        point = new Point(startOffset, endOffset);
    }
    return point;
  }

  @Override
  protected EditorTarget createTarget() {
    // The owner is the panel's selector, whose editor panel supplies the target's component.
    return new StepTextTarget(this, this.panel.textSelector);
  }
}
