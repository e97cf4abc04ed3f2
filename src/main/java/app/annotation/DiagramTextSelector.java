package app.annotation;

import java.awt.Point;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Text selector for diagram content. Annotation offsets are relative to the "tr" row whose stepid
 * matches the record.
 */
class DiagramTextSelector extends TextSelector {
  final DiagramChooserPanel panel;

  DiagramTextSelector(DiagramChooserPanel paramDiagramChooserPanel,
      DiagramEditor paramDiagramEditor, SelectionKind paramSelectionKind) {
    super(paramDiagramEditor, paramSelectionKind);
    this.panel = paramDiagramChooserPanel;
  }

  @Override
  protected ElementRanges createMapping() {
    JTextComponent localJTextComponent = getEditorPanel().getTextComponent();
    Document localDocument = localJTextComponent.getDocument();
    return AnnotationUtils.findAnnotationRanges(localDocument);
  }

  /**
   * Adds the row's start offset. For example, a row at 500 with start 3 and end 10 gives
   * Point(503, 510). Returns null if the row is missing or end passes the row's end offset.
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
        new DiagramStepIdMatcher(this), localElement1, 0, new String[] {
            "body", "table", "tr" }, str);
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
    return new DiagramStepTarget(this, this.panel.textSelector);
  }
}
