package app.annotation;

/**
 * Rows and columns of values for HtmlEditorPanel.insertTable, with per-cell data.
 */
interface TableModel {

   int getRowCount();

   int getColumnCount();

   Object getValueAt(int row, int column);

   CellData getCellData(int row, int column);

}
