package app.annotation;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that keeps the font set on it; the default one takes the table's font on
 * every call.
 */
class CellRenderer extends DefaultTableCellRenderer {
   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
         int column) {
      Font font = getFont();
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      setFont(font);
      return this;
   }
}
