package app.annotation;

/**
 * Replaces the text selector's records with the given ones. The reset drops those already shown.
 */
class DiagramCellsRefresher implements Runnable {
  final DiagramChooserPanel panel;
  private AnnotationRecord[] cells;

  DiagramCellsRefresher(DiagramChooserPanel paramDiagramChooserPanel,
      AnnotationRecord[] paramArrayOfAnnotationRecord) {
    this.panel = paramDiagramChooserPanel;
    this.cells = paramArrayOfAnnotationRecord;
  }

  /**
   * Runs on the event queue after the panel has set the new text.
   */
  public void run() {
    this.panel.textSelector.reset();
    int i = this.cells.length;
    if (i > 0)
      for (int j = 0; j < i; j++) {
        AnnotationRecord localAnnotationRecord = this.cells[j];
        this.panel.textSelector.addRecord(null, localAnnotationRecord);
      }
  }
}
