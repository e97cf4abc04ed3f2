/*
 * Collects labels and, on each alignLabels call, gives all of them the natural width of the widest
 * one while keeping each label's own height.
 */
package app.annotation;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

/**
 * Gives every registered label the preferred width of the widest one.
 */
class LabelAligner {

   private final List<JLabel> labels = new ArrayList<JLabel>();

   void addLabel(JLabel label) {
      this.labels.add(label);
   }

   void alignLabels() {
      int width = 0;
      for (JLabel label : this.labels) {
         // Cleared first so that a width set by an earlier call is not measured; natural widths of
         // 40 and 65 give 65 to both labels.
         label.setPreferredSize(null);
         width = Math.max(width, label.getPreferredSize().width);
      }
      for (JLabel label : this.labels) {
         label.setPreferredSize(new Dimension(width, label.getPreferredSize().height));
      }
   }
}
