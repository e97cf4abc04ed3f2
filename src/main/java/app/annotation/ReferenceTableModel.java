package app.annotation;

import javax.swing.table.AbstractTableModel;

/**
 * Four fixed string columns. The index constants, columnNames and the branches in getValueAt must
 * stay in the same order.
 */
public class ReferenceTableModel extends AbstractTableModel {
  public static final int TYPE_COLUMN = 0;
  public static final int NAME_COLUMN = 1;
  public static final int PATH_COLUMN = 2;
  public static final int DESCRIPTION_COLUMN = 3;
  private String[] columnNames = { "Type", "Name", "Path", "Description" };
  private ReferenceRow[] rows = null;

  public void setRows(ReferenceRow[] paramArrayOfReferenceRow) {
    // Keeps the given array. Null means no rows.
    this.rows = paramArrayOfReferenceRow;
  }

  @Override
  public Class getColumnClass(int paramInt) {
    return String.class;
  }

  @Override
  public String getColumnName(int paramInt) {
    return this.columnNames[paramInt];
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return false;
  }

  public int getColumnCount() {
    return this.columnNames.length;
  }

  public int getRowCount() {
    return this.rows == null ? 0 : this.rows.length;
  }

  /**
   * A column outside 0 to 3 yields null. The row must be below getRowCount.
   */
  public Object getValueAt(int row, int column) {
    String value = null;
    ReferenceRow localReferenceRow = this.rows[row];
    if (column == 0)
      value = localReferenceRow.getType();
    else if (column == 1)
      value = localReferenceRow.getName();
    else if (column == 2)
      value = localReferenceRow.getPath();
    else if (column == 3)
      value = localReferenceRow.getDescription();
    return value;
  }
}
