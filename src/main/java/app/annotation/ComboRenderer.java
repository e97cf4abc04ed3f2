/*
 * Draws combo box rows with the default list cell look, then puts a ComboItem's label and icon on
 * it.
 */
package app.annotation;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a ComboItem's label and icon.
 */
class ComboRenderer extends DefaultListCellRenderer {
   @Override
   public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // Sets colours, border and text first; the steps below only replace text and icon.
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      // Any other value keeps the default rendering.
      if (value instanceof ComboItem) {
         setText(((ComboItem) value).getLabel());
         setIcon(((ComboItem) value).getIcon());
      }
      return this;
   }
}
