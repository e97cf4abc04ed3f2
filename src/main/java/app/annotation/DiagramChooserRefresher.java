/*
 * Calls updateSelection with the editor's current items; the DiagramChooserPanel constructor
 * queues it.
 */
package app.annotation;

class DiagramChooserRefresher implements Runnable {
  final DiagramChooserPanel panel;

  DiagramChooserRefresher(DiagramChooserPanel panel) {
    this.panel = panel;
  }

  public void run() {
    this.panel.updateSelection(this.panel.diagram.getItems());
  }
}
