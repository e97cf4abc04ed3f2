/*
 * Forwards the diagram editor's current selection to its four side panels whenever a property
 * change arrives. The event's contents are never read. Each call fetches the items again from the
 * editor and hands the same array, in turn, to the model chooser, the diagram chooser, the
 * reference table and the requirement tab factory.
 */
package app.annotation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Hands every selection change of the project window's diagram editor on to its side panels.
 */
class EditorSelectionListener implements PropertyChangeListener {
   EditorSelectionListener(DiagramEditor editor, ModelChooserPanel modelChooser, DiagramChooserPanel diagramChooser,
         ReferenceTablePanel referenceTable, EditorPanelFactory factory) {
      this.editor = editor;
      this.modelChooser = modelChooser;
      this.diagramChooser = diagramChooser;
      this.referenceTable = referenceTable;
      this.factory = factory;
   }

   public void propertyChange(PropertyChangeEvent e) {
      DiagramItem[] items = editor.getItems();
      modelChooser.updateItems(items);
      diagramChooser.updateSelection(items);
      referenceTable.updateRows(items);
      // Last in the chain: setSelection also builds or reloads whichever requirement tab is
      // showing.
      factory.setSelection(items);
   }

   final DiagramEditor editor;
   final ModelChooserPanel modelChooser;
   final DiagramChooserPanel diagramChooser;
   final ReferenceTablePanel referenceTable;
   final EditorPanelFactory factory;
}
