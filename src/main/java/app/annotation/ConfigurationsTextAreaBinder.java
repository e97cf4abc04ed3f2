/*
 * Stores the bound component as the testing panel's configurations area. The cast fails unless the
 * component is a JTextArea.
 */
package app.annotation;

import java.awt.Component;

import javax.swing.JTextArea;

class ConfigurationsTextAreaBinder implements ComponentBinder {
   ConfigurationsTextAreaBinder(TestingSetupPanel owner) {
      this.owner = owner;
   }

   public void bind(Component component) {
      owner.configurationsArea = (JTextArea)component;
   }

   final TestingSetupPanel owner;
}
