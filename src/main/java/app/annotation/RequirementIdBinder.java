/*
 * Stores the bound component as the requirement panel's ID field. The cast fails for anything but
 * a JTextField.
 */
package app.annotation;

import java.awt.Component;

import javax.swing.JTextField;

class RequirementIdBinder implements ComponentBinder {
   RequirementIdBinder(RequirementEditPanel owner) {
      this.owner = owner;
   }

   public void bind(Component component) {
      owner.idField = (JTextField)component;
   }

   final RequirementEditPanel owner;
}
