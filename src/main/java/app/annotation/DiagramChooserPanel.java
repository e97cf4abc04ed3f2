package app.annotation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows the selected diagram's combined-model text together with its saved annotations.
 */
public class DiagramChooserPanel extends JPanel {
  DiagramEditor diagram;
  private SelectionKind selectionKind;
  SelectedDiagram selectedDiagram;
  TextSelector textSelector;

  public DiagramChooserPanel(DiagramEditor paramDiagramEditor,
      SelectionKind paramSelectionKind) {
    this.diagram = paramDiagramEditor;
    this.selectionKind = paramSelectionKind;
    setLayout(new BorderLayout());
    add("Center", createTextSelector());
    setEnabled(false);
    // Deferred so the first selection is read once construction is finished.
    SwingUtilities.invokeLater(new DiagramChooserRefresher(this));
  }

  public void updateSelection(DiagramItem[] paramArrayOfDiagramItem) {
    // Cleared first, so any selection that is not one HitElement with DiagramContent leaves it
    // null and sets the text to null.
    this.selectedDiagram = null;
    if ((paramArrayOfDiagramItem != null)
        && (paramArrayOfDiagramItem.length == 1)) {
      DiagramItem localDiagramItem = paramArrayOfDiagramItem[0];
      if ((localDiagramItem instanceof HitElement)) {
        Object localContent = ((HitElement) localDiagramItem).getContent();
        if ((localContent instanceof DiagramContent))
          this.selectedDiagram = ((DiagramContent) localContent)
              .getSelectedDiagram();
      }
    }
    String text = null;
    if (this.selectedDiagram != null) {
      Connection localConnection = ConnectionProvider.getConnection();
      if (localConnection != null)
        try {
          CombinedModel localCombinedModel = CombinedModel.findById(
              localConnection, this.selectedDiagram.getItem()
                  .getId());
          if (localCombinedModel != null) {
            // Icon paths in the content are rewritten to the storage folder of the edited diagram's project.
            text = AnnotationUtils.rewriteIconPaths(
                ConnectionProvider.readText(localCombinedModel.getContent()),
                this.diagram.getContent().getDiagram().getProject().getId());
            // Records for this combined model in the current diagram, ordered by start index. The
            // numeric id is still matched as a quoted string.
            AnnotationRecord[] arrayOfAnnotationRecord = AnnotationRecord
                .findAll(
                    localConnection,
                    ""
                        + "TargetCombinedModelId"
                        + "='"
                        + quoteLiteral(String.valueOf(localCombinedModel.getId()))
                        + "'"
                        + " AND "
                        + "TargetDiagram"
                        + '='
                        + this.diagram.getContent().getDiagram().getId(),
                    "TargetCombinedModelStartIndex");
            // Records are added by a later event-queue task, after setText below has run, so they
            // attach to the new text.
            if (arrayOfAnnotationRecord != null)
              SwingUtilities.invokeLater(new DiagramCellsRefresher(this,
                  arrayOfAnnotationRecord));
          }
        } catch (SQLException localSQLException) {
          ConnectionProvider.handleError(localSQLException);
        } finally {
          try {
            localConnection.close();
          } catch (SQLException localSQLException2) {
            ConnectionProvider.handleError(localSQLException2);
          }
        }
    }
    this.textSelector.setText(text);
  }

  /**
   * Doubles single quotes for a quoted SQL literal. Null stays null.
   */
  private static String quoteLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  private Component createTextSelector() {
    return this.textSelector = new DiagramTextSelector(this, this.diagram,
        this.selectionKind);
  }

  @Override
  public void setEnabled(boolean paramBoolean) {
    // Acts only on a real change. The text selector must exist before the constructor calls
    // setEnabled(false).
    if (paramBoolean != isEnabled()) {
      super.setEnabled(paramBoolean);
      this.textSelector.getEditorPanel().setEnabled(paramBoolean);
    }
  }
}
