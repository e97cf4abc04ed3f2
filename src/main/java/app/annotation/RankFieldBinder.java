/*
 * Stores the bound component as the requirement panel's rank field. The cast fails for anything
 * but a JTextField.
 */
package app.annotation;

import java.awt.Component;

import javax.swing.JTextField;

class RankFieldBinder implements ComponentBinder {
   RankFieldBinder(RequirementEditPanel owner) {
      this.owner = owner;
   }

   public void bind(Component component) {
      owner.rankField = (JTextField)component;
   }

   final RequirementEditPanel owner;
}
