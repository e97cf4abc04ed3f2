package app.annotation;

import javax.swing.Icon;

/**
 * A combo box entry: the label and icon shown, and the value it stands for.
 */
class ComboItem {
   ComboItem(String label, Icon icon, Object value) {
      this.label = label;
      this.icon = icon;
      this.value = value;
   }

   String getLabel() {
      return label;
   }

   Icon getIcon() {
      return icon;
   }

   Object getValue() {
      return value;
   }

   @Override
   public String toString() {
      return label;
   }

   private final String label;
   private final Icon icon;
   private final Object value;
}
