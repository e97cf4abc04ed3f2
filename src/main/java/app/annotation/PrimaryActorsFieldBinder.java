/*
 * Stores the bound component as the requirement panel's primary-actors field. The cast fails for
 * anything but a JTextField.
 */
package app.annotation;

import java.awt.Component;

import javax.swing.JTextField;

class PrimaryActorsFieldBinder implements ComponentBinder {
   PrimaryActorsFieldBinder(RequirementEditPanel owner) {
      this.owner = owner;
   }

   public void bind(Component component) {
      owner.primaryActorsField = (JTextField)component;
   }

   final RequirementEditPanel owner;
}
