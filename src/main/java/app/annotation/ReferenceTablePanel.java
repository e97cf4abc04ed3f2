/*
 * Lists the references of the single hit element selected in a DiagramEditor in a read-only
 * JTable. updateRows turns each reference item into a ReferenceRow typed as URL, Diagram, Shape or
 * Model Element, loads its description from the database, and hands the rows to the
 * ReferenceTableModel. The constructor builds the table and fills it once from the editor's
 * current items.
 */
package app.annotation;

import java.awt.BorderLayout;
import java.awt.Font;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class ReferenceTablePanel extends JPanel {
  private JTable table;
  private DiagramEditor diagram;

  public ReferenceTablePanel(DiagramEditor diagram) {
    this.diagram = diagram;
    setLayout(new BorderLayout());
    add("Center", new JScrollPane(this.table = new JTable(
        new ReferenceTableModel())));
    // One renderer with an 18-point plain font serves all four columns; the header gets the same
    // size, and rows are 36 pixels high.
    CellRenderer renderer = new CellRenderer();
    renderer.setFont(this.table.getFont().deriveFont(Font.PLAIN, 18.0F));
    TableColumnModel columns = this.table.getColumnModel();
    columns.getColumn(ReferenceTableModel.DESCRIPTION_COLUMN).setCellRenderer(renderer);
    columns.getColumn(ReferenceTableModel.PATH_COLUMN).setCellRenderer(renderer);
    columns.getColumn(ReferenceTableModel.NAME_COLUMN).setCellRenderer(renderer);
    columns.getColumn(ReferenceTableModel.TYPE_COLUMN).setCellRenderer(renderer);
    JTableHeader header = this.table.getTableHeader();
    header.setFont(header.getFont().deriveFont(Font.PLAIN, 18.0F));
    this.table.setRowHeight(36);
    updateRows(this.diagram.getItems());
  }

  public void updateRows(DiagramItem[] items) {
    ReferenceRow[] rows = null;
    // Anything other than exactly one HitElement with a grid model and non-empty references leaves
    // rows null, which the model shows as an empty table.
    if ((items != null)
        && (items.length == 1)) {
      DiagramItem item = items[0];
      if ((item instanceof HitElement)) {
        GridModel model = ((HitElement) item).getGridModel();
        if (model != null) {
          Reference[] references = model.getReferences();
          if (references != null) {
            int count = references.length;
            if (count > 0) {
              ArrayList rowList = new ArrayList(count);
              for (int index = 0; index < count; index++) {
                ReferenceItem referenceItem = references[index]
                    .getItem();
                String type = null;
                String name = null;
                String path = null;
                String url = referenceItem.getUrl();
                // The checks run in order, so a non-empty URL wins over a diagram, shape or
                // element; an item matching none gets no type and is skipped.
                if ((url != null) && (url.length() > 0)) {
                  type = "URL";
                  name = referenceItem.getName();
                  path = url;
                } else if (referenceItem.getDiagram() != null) {
                  type = "Diagram";
                  path = referenceItem.getName();
                  // The name drops everything up to the first slash: Folder/Main gives Main, and a
                  // path without a slash, where indexOf returns -1, stays whole.
                  name = path
                      .substring(path.indexOf('/') + 1);
                } else if (referenceItem.getShape() != null) {
                  type = "Shape";
                  path = referenceItem.getName();
                  name = path;
                } else if (referenceItem.getElement() != null) {
                  type = "Model Element";
                  path = referenceItem.getName();
                  name = path;
                }
                if (type != null) {
                  ReferenceRow row = new ReferenceRow();
                  row.setType(type);
                  row.setName(name);
                  row.setPath(path);
                  Connection connection = ConnectionProvider
                      .getConnection();
                  // Each row opens and closes its own connection; with no connection, or on
                  // SQLException, the description stays unset but the row is still added.
                  if (connection != null)
                    try {
                      ReferenceItem storedItem = ReferenceItem
                          .findById(connection, referenceItem.getId());
                      row.setDescription(ConnectionProvider.readText(storedItem.getDescriptionSource()));
                    } catch (SQLException e) {
                      ConnectionProvider.handleError(e);
                    } finally {
                      try {
                        connection.close();
                      } catch (SQLException e) {
                        ConnectionProvider.handleError(e);
                      }
                    }
                  rowList.add(row);
                }
              }
              int rowCount = rowList.size();
              // If every item was skipped, rows stays null rather than becoming an empty array.
              if (rowCount > 0)
                rows = (ReferenceRow[]) rowList
                    .toArray(new ReferenceRow[rowCount]);
            }
          }
        }
      }
    }
    ReferenceTableModel tableModel = (ReferenceTableModel) this.table
        .getModel();
    tableModel.setRows(rows);
    // Tells the JTable to re-read the row count and values.
    tableModel.fireTableDataChanged();
  }
}
