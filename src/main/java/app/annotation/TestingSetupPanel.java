/*
 * buildUi splits the panel into two equal-height rows, each a labeled text area made by the
 * factory and stored here through a binder. loadData, which the base class runs only after
 * buildUi, copies the selected requirement's setup and configurations into the areas or clears
 * both when nothing is selected.
 */
package app.annotation;

import java.awt.GridLayout;

import javax.swing.JTextArea;

/** Displays testing setup and configurations of the selected requirement. */
class TestingSetupPanel extends LazyEnabledPanel {
   TestingSetupPanel(EditorPanelFactory owner) {
      super(owner);
      this.factory = owner;
   }

   @Override
   protected void buildUi() {
      setLayout(new GridLayout(2, 1));
      add(factory.createLabeledTextArea(new SetupTextAreaBinder(this), "Testing Setup: ", 't'));
      add(factory.createLabeledTextArea(new ConfigurationsTextAreaBinder(this), "Testing Configurations: ", 'e'));
   }

   @Override
   protected void loadData() {
      if (factory.selection == null) {
         configurationsArea.setText(null);
         setupArea.setText(null);
      } else {
         // The cast requires the selected node to be a RequirementNode.
         RequirementNode node = (RequirementNode) factory.selection.getNode();
         Requirement requirement = node.getDetail().getRequirement();
         configurationsArea.setText(requirement.getConfigurations());
         setupArea.setText(requirement.getSetup());
      }
   }

   final EditorPanelFactory factory;
   JTextArea setupArea;
   JTextArea configurationsArea;
}
