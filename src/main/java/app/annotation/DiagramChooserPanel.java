/*
 * Shows the stored combined-model text for the single diagram item selected in a DiagramEditor,
 * along with its annotation records. The constructor builds a DiagramTextSelector, disables the
 * panel and queues DiagramChooserRefresher, which calls updateSelection with the editor's items.
 * updateSelection sets the text at once and queues DiagramCellsRefresher to reload the records
 * after the current event. DiagramStepTarget builds its key from selectedDiagram.
 */
package app.annotation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DiagramChooserPanel extends JPanel {
  DiagramEditor diagram;
  private SelectionKind selectionKind;
  SelectedDiagram selectedDiagram;
  TextSelector textSelector;

  public DiagramChooserPanel(DiagramEditor diagram,
      SelectionKind selectionKind) {
    this.diagram = diagram;
    this.selectionKind = selectionKind;
    setLayout(new BorderLayout());
    // createTextSelector must run before setEnabled below, since setEnabled dereferences
    // textSelector.
    add("Center", createTextSelector());
    setEnabled(false);
    SwingUtilities.invokeLater(new DiagramChooserRefresher(this));
  }

  public void updateSelection(DiagramItem[] items) {
    this.selectedDiagram = null;
    if ((items != null)
        && (items.length == 1)) {
      DiagramItem item = items[0];
      if ((item instanceof HitElement)) {
        Object content = ((HitElement) item).getContent();
        if ((content instanceof DiagramContent))
          this.selectedDiagram = ((DiagramContent) content)
              .getSelectedDiagram();
      }
    }
    String text = null;
    if (this.selectedDiagram != null) {
      Connection connection = ConnectionProvider.getConnection();
      if (connection != null)
        try {
          CombinedModel combinedModel = CombinedModel.findById(
              connection, this.selectedDiagram.getItem()
                  .getId());
          if (combinedModel != null) {
            // Icon paths in the content are rewritten to the storage folder of the edited diagram's project.
            text = AnnotationUtils.rewriteIconPaths(
                ConnectionProvider.readText(combinedModel.getContent()),
                this.diagram.getContent().getDiagram().getProject().getId());
            // Records are filtered by the combined model id, passed through quoteLiteral inside
            // single quotes, and by the edited diagram id, and are ordered by start index.
            AnnotationRecord[] records = AnnotationRecord
                .findAll(
                    connection,
                    ""
                        + "TargetCombinedModelId"
                        + "='"
                        + quoteLiteral(String.valueOf(combinedModel.getId()))
                        + "'"
                        + " AND "
                        + "TargetDiagram"
                        + '='
                        + this.diagram.getContent().getDiagram().getId(),
                    "TargetCombinedModelStartIndex");
            // The refresh is queued rather than run now, so the records are added after setText
            // below has replaced the document.
            if (records != null)
              SwingUtilities.invokeLater(new DiagramCellsRefresher(this,
                  records));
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
    this.textSelector.setText(text);
  }

  /**
   * Doubles each single quote for an SQL string literal, for example a'b becomes a''b; null is
   * returned unchanged.
   */
  private static String quoteLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  private Component createTextSelector() {
    return this.textSelector = new DiagramTextSelector(this, this.diagram,
        this.selectionKind);
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Propagates only on an actual change, so repeated calls leave the editor panel alone.
    if (enabled != isEnabled()) {
      super.setEnabled(enabled);
      this.textSelector.getEditorPanel().setEnabled(enabled);
    }
  }
}
