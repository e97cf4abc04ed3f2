/*
 * Reloads the model chooser's text and records when the combo selection changes, except while
 * updateItems rebuilds the combo.
 */
package app.annotation;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ModelChangeListener implements ItemListener {
  final ModelChooserPanel panel;

  ModelChangeListener(ModelChooserPanel panel) {
    this.panel = panel;
  }

  public void itemStateChanged(ItemEvent e) {
    if (!this.panel.updatingCombo)
      this.panel.refreshSelection();
  }
}
