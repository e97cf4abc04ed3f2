/*
 * Replaces the records in a DiagramChooserPanel's selector with a given array: it clears them with
 * reset, then adds each record in array order with a null first argument.
 */
package app.annotation;

class DiagramCellsRefresher implements Runnable {
  final DiagramChooserPanel panel;
  private AnnotationRecord[] cells;

  DiagramCellsRefresher(DiagramChooserPanel panel,
      AnnotationRecord[] cells) {
    this.panel = panel;
    this.cells = cells;
  }

  public void run() {
    this.panel.textSelector.reset();
    int count = this.cells.length;
    if (count > 0)
      for (int index = 0; index < count; index++) {
        this.panel.textSelector.addRecord(null, this.cells[index]);
      }
  }
}
