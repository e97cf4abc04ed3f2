/*
 * Read-only table model that shows one ReferenceRow per row in four text columns: type, name, path
 * and description.
 */
package app.annotation;

import javax.swing.table.AbstractTableModel;

public class ReferenceTableModel extends AbstractTableModel {
  /**
   * These constants index columnNames, so their values and the array order must stay in step.
   */
  public static final int TYPE_COLUMN = 0;
  public static final int NAME_COLUMN = 1;
  public static final int PATH_COLUMN = 2;
  public static final int DESCRIPTION_COLUMN = 3;
  private String[] columnNames = { "Type", "Name", "Path", "Description" };
  private ReferenceRow[] rows = null;

  /**
   * The caller must then fire a table change, as ReferenceTablePanel does with
   * fireTableDataChanged.
   */
  public void setRows(ReferenceRow[] rows) {
    this.rows = rows;
  }

  @Override
  public Class getColumnClass(int column) {
    return String.class;
  }

  @Override
  public String getColumnName(int column) {
    return this.columnNames[column];
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return false;
  }

  public int getColumnCount() {
    return this.columnNames.length;
  }

  public int getRowCount() {
    // A null array counts as zero rows.
    return this.rows == null ? 0 : this.rows.length;
  }

  /**
   * Each column constant selects one getter; any other column yields null.
   */
  public Object getValueAt(int row, int column) {
    String value = null;
    ReferenceRow referenceRow = this.rows[row];
    if (column == TYPE_COLUMN)
      value = referenceRow.getType();
    else if (column == NAME_COLUMN)
      value = referenceRow.getName();
    else if (column == PATH_COLUMN)
      value = referenceRow.getPath();
    else if (column == DESCRIPTION_COLUMN)
      value = referenceRow.getDescription();
    return value;
  }
}
