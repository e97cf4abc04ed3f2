package app.annotation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Combo of the view states of the selected step list, plus a text selector showing the chosen
 * viewport's content with its saved annotations.
 */
public class ModelChooserPanel extends JPanel {
  DiagramEditor diagram;
  TextSelector textSelector;
  private JComboBox modelCombo;
  private SelectionKind selectionKind;

  public ModelChooserPanel(DiagramEditor paramDiagramEditor,
      SelectionKind paramSelectionKind) {
    this.diagram = paramDiagramEditor;
    this.selectionKind = paramSelectionKind;
    setLayout(new BorderLayout());
    add("North", createComboPanel());
    add("Center", createTextSelector());
    // Starts disabled. The deferred refresher fills the combo, and updateItems enables the panel
    // only for a step-list selection.
    setEnabled(false);
    SwingUtilities.invokeLater(new ModelChooserRefresher(this));
  }

  private Component createTextSelector() {
    return this.textSelector = new StepTextSelector(this, this.diagram,
        this.selectionKind);
  }

  /**
   * Set while updateItems rebuilds the combo, so ModelChangeListener ignores the events from
   * removeAllItems and addItem. updateItems then calls refreshSelection once itself.
   */
  boolean updatingCombo = false;
  Viewport selectedModel;

  private Component createComboPanel() {
    JPanel localJPanel = new JPanel();
    localJPanel.setLayout(new BorderLayout());
    localJPanel.add("West", this.modelCombo = new JComboBox());
    this.modelCombo.setRenderer(new ComboRenderer());
    this.modelCombo.addItemListener(new ModelChangeListener(this));
    return localJPanel;
  }

  /**
   * Reloads text and records for the combo's current entry. With no entry, no connection or a
   * viewport no longer found by id, the text is set to null.
   */
  final void refreshSelection() {
    String text = null;
    this.selectedModel = null;
    Object localSelectedItem = this.modelCombo.getSelectedItem();
    if (localSelectedItem != null) {
      Viewport localViewport = ((ViewState) ((ComboItem) localSelectedItem).getValue())
          .getViewport();
      this.selectedModel = localViewport;
      Connection localConnection = ConnectionProvider.getConnection();
      if (localConnection != null)
        try {
          // Re-reads the viewport by id. If it is gone, text stays null but selectedModel still
          // holds the combo's viewport.
          localViewport = Viewport.findById(localConnection,
              localViewport.getId());
          if (localViewport != null)
            text = ConnectionProvider
                .readText(localViewport.getContent());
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
    // Text is replaced and the selector reset before records are added, so the records attach to
    // the new text.
    this.textSelector.setText(text);
    this.textSelector.reset();
    if (this.selectedModel != null) {
      Connection localConnection2 = ConnectionProvider.getConnection();
      if (localConnection2 != null)
        try {
          // Records for this viewport's target id in the current diagram, ordered by start index.
          AnnotationRecord[] arrayOfAnnotationRecord = AnnotationRecord
              .findAll(
                  localConnection2,
                  "" + "TargetCombinedModelId" + "='"
                      + quoteLiteral(this.selectedModel.getTargetId()) + "'" + " AND "
                      + "TargetDiagram" + '='
                      + this.diagram.getContent().getDiagram().getId(),
                  "TargetCombinedModelStartIndex");
          if (arrayOfAnnotationRecord != null) {
            int i = arrayOfAnnotationRecord.length;
            if (i > 0)
              for (int j = 0; j < i; j++) {
                AnnotationRecord localAnnotationRecord = arrayOfAnnotationRecord[j];
                this.textSelector.addRecord(null, localAnnotationRecord);
              }
          }
        } catch (SQLException localSQLException3) {
          ConnectionProvider.handleError(localSQLException3);
        } finally {
          try {
            localConnection2.close();
          } catch (SQLException localSQLException4) {
            ConnectionProvider.handleError(localSQLException4);
          }
        }
    }
  }

  /**
   * Doubles single quotes so the value can sit inside a quoted SQL literal, so a'b becomes a''b.
   * Null stays null.
   */
  private static String quoteLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  public void updateItems(DiagramItem[] paramArrayOfDiagramItem) {
    Object localContent;
    int i;
    ViewState[] arrayOfViewState = null;
    if ((paramArrayOfDiagramItem != null) && (paramArrayOfDiagramItem.length == 1)) {
      DiagramItem localDiagramItem = paramArrayOfDiagramItem[0];
      if (localDiagramItem instanceof HitElement) {
        localContent = ((HitElement) localDiagramItem).getContent();
        if (localContent instanceof StepListContent)
          arrayOfViewState = ((StepListContent) localContent).getEntries();
      }
    }
    // Restores the previous flag in finally, so a nested call or an exception cannot leave it
    // wrongly set.
    boolean bool = this.updatingCombo;
    this.updatingCombo = true;
    try {
      this.modelCombo.removeAllItems();
      this.textSelector.setText((String) null);
      // Null here covers every case other than exactly one HitElement whose content is a
      // StepListContent.
      if (arrayOfViewState != null) {
        setEnabled(true);
        int j = arrayOfViewState.length;
        for (i = 0; i < j; i++) {
          ViewState localViewState = arrayOfViewState[i];
          ComboItem localComboItem = new ComboItem(localViewState
              .getViewport().getName(), null, localViewState);
          this.modelCombo.addItem(localComboItem);
        }
        refreshSelection();
      } else {
        setEnabled(false);
      }
    } finally {
      this.updatingCombo = bool;
    }
  }

  @Override
  public void setEnabled(boolean paramBoolean) {
    // Acts only on a real change. It reads textSelector, so the constructor must create the text
    // selector before calling setEnabled(false).
    if (paramBoolean != isEnabled()) {
      super.setEnabled(paramBoolean);
      this.textSelector.getEditorPanel().setEnabled(paramBoolean);
      this.modelCombo.setEnabled(paramBoolean);
    }
  }
}
