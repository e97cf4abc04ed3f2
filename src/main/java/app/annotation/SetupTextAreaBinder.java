/*
 * Stores the bound component as the testing panel's setup area. The cast fails for anything but a
 * JTextArea.
 */
package app.annotation;

import java.awt.Component;

import javax.swing.JTextArea;

class SetupTextAreaBinder implements ComponentBinder {
   SetupTextAreaBinder(TestingSetupPanel owner) {
      this.owner = owner;
   }

   public void bind(Component component) {
      owner.setupArea = (JTextArea)component;
   }

   final TestingSetupPanel owner;
}
