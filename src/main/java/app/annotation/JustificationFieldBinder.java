/*
 * Stores the bound component as the requirement panel's justification field. The cast fails for
 * anything but a JTextField.
 */
package app.annotation;

import java.awt.Component;

import javax.swing.JTextField;

class JustificationFieldBinder implements ComponentBinder {
   JustificationFieldBinder(RequirementEditPanel owner) {
      this.owner = owner;
   }

   public void bind(Component component) {
      owner.justificationField = (JTextField)component;
   }

   final RequirementEditPanel owner;
}
