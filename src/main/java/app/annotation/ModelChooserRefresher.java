/*
 * Calls updateItems with the editor's current items; the ModelChooserPanel constructor queues it.
 */
package app.annotation;

class ModelChooserRefresher implements Runnable {
  final ModelChooserPanel panel;

  ModelChooserRefresher(ModelChooserPanel panel) {
    this.panel = panel;
  }

  public void run() {
    this.panel.updateItems(this.panel.diagram.getItems());
  }
}
