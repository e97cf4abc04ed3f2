/*
 * Read-only table model over a value array and a parallel cell-data array.
 */
package app.annotation;

public class ObjectGrid implements TableModel {
   private final Object[][] values;
   private final CellData[][] cells;
   private int rows = 0;
   private int columns = 0;

   public ObjectGrid(Object[][] values, CellData[][] properties) {
      this.values = values;
      this.cells = properties;
      if (values != null) {
         this.rows = values.length;
         // The column count comes from the first row only. A null or empty value array gives 0
         // rows and 0 columns.
         if (rows > 0) {
            this.columns = values[0].length;
         }
      }
   }

   public int getColumnCount() {
      return this.columns;
   }

   public int getRowCount() {
      return this.rows;
   }

   public Object getValueAt(int r, int c) {
      if (this.values != null) {
         return this.values[r][c];
      }
      return null;
   }

   public CellData getCellData(int r, int c) {
      // The cell array is indexed independently of the values. When it is null, every cell reports
      // null.
      if (this.cells != null) {
         return this.cells[r][c];
      }
      return null;
   }

}
