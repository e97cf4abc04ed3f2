/*
 * Stores the bound component as the requirement panel's supporting-actors field. The cast fails
 * for anything but a JTextField.
 */
package app.annotation;

import java.awt.Component;

import javax.swing.JTextField;

class SupportingActorsFieldBinder implements ComponentBinder {
   SupportingActorsFieldBinder(RequirementEditPanel owner) {
      this.owner = owner;
   }

   public void bind(Component component) {
      owner.supportingActorsField = (JTextField)component;
   }

   final RequirementEditPanel owner;
}
