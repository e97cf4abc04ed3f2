package app.annotation;

import java.awt.Point;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Text selector for step-list content. Annotation offsets are stored relative to the "tr" row
 * whose stepid matches the record.
 */
class StepTextSelector extends TextSelector {
  final ModelChooserPanel panel;

  StepTextSelector(ModelChooserPanel paramModelChooserPanel,
      DiagramEditor paramDiagramEditor, SelectionKind paramSelectionKind) {
    super(paramDiagramEditor, paramSelectionKind);
    this.panel = paramModelChooserPanel;
  }

  @Override
  protected ElementRanges createMapping() {
    JTextComponent localJTextComponent = getEditorPanel().getTextComponent();
    Document localDocument = localJTextComponent.getDocument();
    return AnnotationUtils.findAnnotationRanges(localDocument);
  }

  /**
   * Turns row-relative offsets into document offsets. For example, a row starting at 500 with
   * start 3 and end 10 gives Point(503, 510). Returns null if the row is not found or end passes
   * the row's end offset.
   */
  @Override
  protected Point findStepPoint(int start, int end,
      Annotation paramAnnotation) {
    Point localPoint = null;
    JTextComponent localJTextComponent = getEditorPanel().getTextComponent();
    String str = paramAnnotation.getRecord().getStepId();
    Document localDocument = localJTextComponent.getDocument();
    Element localElement1 = localDocument.getDefaultRootElement();
    Element localElement2 = AnnotationUtils.findElementByPath(
        new StepIdMatcher(this), localElement1, 0, new String[] { "body",
            "table", "tr" }, str);
    if (localElement2 != null) {
      int i = localElement2.getStartOffset();
      int j = start + i;
      int k = end + i;
      if (k <= localElement2.getEndOffset())
        localPoint = new Point(j, k);
    }
    return localPoint;
  }

  @Override
  protected EditorTarget createTarget() {
    return new StepTextTarget(this, this.panel.textSelector);
  }
}
