/*
 * Lets the user pick one viewport from the step list of the single hit element selected in a
 * DiagramEditor, then shows that viewport's stored text and its annotation records. updateItems
 * fills the combo and calls refreshSelection, and ModelChangeListener calls refreshSelection on
 * later combo changes. The updatingCombo flag keeps events fired during a rebuild from triggering
 * loads. StepTextTarget takes its key from selectedModel.
 */
package app.annotation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ModelChooserPanel extends JPanel {
  DiagramEditor diagram;
  TextSelector textSelector;
  private JComboBox modelCombo;
  private SelectionKind selectionKind;

  public ModelChooserPanel(DiagramEditor diagram,
      SelectionKind selectionKind) {
    this.diagram = diagram;
    this.selectionKind = selectionKind;
    setLayout(new BorderLayout());
    // The combo and selector are created before setEnabled(false), which touches both.
    add("North", createComboPanel());
    add("Center", createTextSelector());
    setEnabled(false);
    SwingUtilities.invokeLater(new ModelChooserRefresher(this));
  }

  private Component createTextSelector() {
    return this.textSelector = new StepTextSelector(this, this.diagram,
        this.selectionKind);
  }

  /**
   * Set while updateItems rebuilds the combo, so that ModelChangeListener ignores the item events.
   */
  boolean updatingCombo = false;
  Viewport selectedModel;

  private Component createComboPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add("West", this.modelCombo = new JComboBox());
    this.modelCombo.setRenderer(new ComboRenderer());
    this.modelCombo.addItemListener(new ModelChangeListener(this));
    return panel;
  }

  final void refreshSelection() {
    String text = null;
    this.selectedModel = null;
    Object selectedItem = this.modelCombo.getSelectedItem();
    if (selectedItem != null) {
      // selectedModel keeps the combo's viewport even if the reload below fails, so its records
      // are still loaded.
      Viewport viewport = ((ViewState) ((ComboItem) selectedItem).getValue())
          .getViewport();
      this.selectedModel = viewport;
      Connection connection = ConnectionProvider.getConnection();
      if (connection != null)
        try {
          // The viewport is fetched again by id to read its stored content.
          viewport = Viewport.findById(connection,
              viewport.getId());
          if (viewport != null)
            text = ConnectionProvider
                .readText(viewport.getContent());
        } catch (SQLException e) {
          ConnectionProvider.handleError(e);
        } finally {
          try {
            connection.close();
          } catch (SQLException e) {
            ConnectionProvider.handleError(e);
          }
        }
    }
    // The text is set before reset and addRecord, so records are added against the new document;
    // unlike in DiagramChooserPanel, this happens at once rather than queued.
    this.textSelector.setText(text);
    this.textSelector.reset();
    if (this.selectedModel != null) {
      Connection connection = ConnectionProvider.getConnection();
      if (connection != null)
        try {
          AnnotationRecord[] records = AnnotationRecord
              .findAll(
                  connection,
                  "" + "TargetCombinedModelId" + "='"
                      + quoteLiteral(this.selectedModel.getTargetId()) + "'" + " AND "
                      + "TargetDiagram" + '='
                      + this.diagram.getContent().getDiagram().getId(),
                  "TargetCombinedModelStartIndex");
          if (records != null) {
            int count = records.length;
            if (count > 0)
              for (int index = 0; index < count; index++) {
                this.textSelector.addRecord(null, records[index]);
              }
          }
        } catch (SQLException e) {
          ConnectionProvider.handleError(e);
        } finally {
          try {
            connection.close();
          } catch (SQLException e) {
            ConnectionProvider.handleError(e);
          }
        }
    }
  }

  private static String quoteLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  public void updateItems(DiagramItem[] items) {
    Object content;
    int index;
    ViewState[] viewStates = null;
    if ((items != null) && (items.length == 1)) {
      DiagramItem item = items[0];
      if (item instanceof HitElement) {
        content = ((HitElement) item).getContent();
        if (content instanceof StepListContent)
          viewStates = ((StepListContent) content).getEntries();
      }
    }
    // The previous flag value is restored in finally, so a nested call leaves the outer value in
    // place and an exception cannot leave events suppressed.
    boolean wasUpdating = this.updatingCombo;
    this.updatingCombo = true;
    try {
      this.modelCombo.removeAllItems();
      this.textSelector.setText(null);
      if (viewStates != null) {
        // An empty entry array still enables the panel; refreshSelection then finds no selected
        // item and clears the text.
        setEnabled(true);
        int count = viewStates.length;
        for (index = 0; index < count; index++) {
          ViewState viewState = viewStates[index];
          this.modelCombo.addItem(new ComboItem(viewState
              .getViewport().getName(), null, viewState));
        }
        // Called directly because the listener is suppressed here; the default combo model selects
        // the first added item, and that item is what gets loaded.
        refreshSelection();
      } else {
        setEnabled(false);
      }
    } finally {
      this.updatingCombo = wasUpdating;
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    if (enabled != isEnabled()) {
      super.setEnabled(enabled);
      this.textSelector.getEditorPanel().setEnabled(enabled);
      this.modelCombo.setEnabled(enabled);
    }
  }
}
