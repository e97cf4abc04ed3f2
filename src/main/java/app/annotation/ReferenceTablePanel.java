package app.annotation;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Read-only table of the references held by the grid model of the single selected HitElement.
 */
public class ReferenceTablePanel extends JPanel {
  private JTable table;
  private DiagramEditor diagram;

  public ReferenceTablePanel(DiagramEditor paramDiagramEditor) {
    this.diagram = paramDiagramEditor;
    setLayout(new BorderLayout());
    add("Center", new JScrollPane(this.table = new JTable(
        new ReferenceTableModel())));
    CellRenderer localCellRenderer = new CellRenderer();
    // Style 0 is plain. The 18-point font is used for cells and header, and row height 36 leaves
    // room for it.
    localCellRenderer.setFont(this.table.getFont().deriveFont(0, 18.0F));
    TableColumnModel localTableColumnModel = this.table.getColumnModel();
    localTableColumnModel.getColumn(3).setCellRenderer(localCellRenderer);
    localTableColumnModel.getColumn(2).setCellRenderer(localCellRenderer);
    localTableColumnModel.getColumn(1).setCellRenderer(localCellRenderer);
    localTableColumnModel.getColumn(0).setCellRenderer(localCellRenderer);
    JTableHeader localJTableHeader = this.table.getTableHeader();
    localJTableHeader.setFont(localJTableHeader.getFont().deriveFont(0, 18.0F));
    this.table.setRowHeight(36);
    // Filled straight away from the current selection, unlike the chooser panels, which defer
    // their first fill.
    updateRows(this.diagram.getItems());
  }

  /**
   * Rebuilds all rows. The table ends up empty if there is not exactly one item, the item is not a
   * HitElement, there is no grid model, or no reference is classified.
   */
  public void updateRows(DiagramItem[] paramArrayOfDiagramItem) {
    ReferenceRow[] arrayOfReferenceRow = null;
    if ((paramArrayOfDiagramItem != null)
        && (paramArrayOfDiagramItem.length == 1)) {
      DiagramItem localDiagramItem = paramArrayOfDiagramItem[0];
      if ((localDiagramItem instanceof HitElement)) {
        GridModel localGridModel = ((HitElement) localDiagramItem).getGridModel();
        if (localGridModel != null) {
          Reference[] arrayOfReference = localGridModel.getReferences();
          if (arrayOfReference != null) {
            int i = arrayOfReference.length;
            if (i > 0) {
              ArrayList localArrayList = new ArrayList(i);
              for (int j = 0; j < i; j++) {
                ReferenceItem localReferenceItem = arrayOfReference[j]
                    .getItem();
                String type = null;
                String name = null;
                String path = null;
                String url = localReferenceItem.getUrl();
                // Checks run in order: a non-empty URL wins over diagram, shape and element. An
                // item matching none of them gets no row.
                if ((url != null) && (url.length() > 0)) {
                  type = "URL";
                  name = localReferenceItem.getName();
                  path = url;
                } else if (localReferenceItem.getDiagram() != null) {
                  type = "Diagram";
                  path = localReferenceItem.getName();
                  // Drops everything up to the first '/', so "folder/Main" gives "Main". With no
                  // '/', indexOf is -1 and the whole path is kept.
                  name = path
                      .substring(path.indexOf('/') + 1);
                } else if (localReferenceItem.getShape() != null) {
                  type = "Shape";
                  path = localReferenceItem.getName();
                  name = path;
                } else if (localReferenceItem.getElement() != null) {
                  type = "Model Element";
                  path = localReferenceItem.getName();
                  name = path;
                }
                if (type != null) {
                  ReferenceRow localReferenceRow = new ReferenceRow();
                  localReferenceRow.setType(type);
                  localReferenceRow.setName(name);
                  localReferenceRow.setPath(path);
                  // Opens and closes a connection for each reference to load its description.
                  // Without a connection the row is still added, with no description.
                  Connection localConnection = ConnectionProvider
                      .getConnection();
                  if (localConnection != null)
                    try {
                      ReferenceItem localReferenceItem2 = ReferenceItem
                          .findById(localConnection, localReferenceItem.getId());
                      String description = ConnectionProvider.readText(localReferenceItem2.getDescriptionSource());
                      localReferenceRow.setDescription(description);
                    } catch (SQLException localSQLException2) {
                      ConnectionProvider.handleError(localSQLException2);
                    } finally {
                      try {
                        localConnection.close();
                      } catch (SQLException localSQLException4) {
                        ConnectionProvider.handleError(localSQLException4);
                      }
                    }
                  localArrayList.add(localReferenceRow);
                }
              }
              int k = localArrayList.size();
              // The array stays null when no row was built. The model treats null as zero rows.
              if (k > 0)
                arrayOfReferenceRow = (ReferenceRow[]) localArrayList
                    .toArray(new ReferenceRow[k]);
            }
          }
        }
      }
    }
    ReferenceTableModel localReferenceTableModel = (ReferenceTableModel) this.table
        .getModel();
    localReferenceTableModel.setRows(arrayOfReferenceRow);
    // The JTable is notified only after the new rows are installed.
    localReferenceTableModel.fireTableDataChanged();
  }
}
