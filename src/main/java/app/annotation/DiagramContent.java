package app.annotation;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Content of a combined-model element.
 */
class DiagramContent {
   DiagramContent(SelectedDiagram selectedDiagram) {
      this.selectedDiagram = selectedDiagram;
   }

   SelectedDiagram getSelectedDiagram() {
      return selectedDiagram;
   }

   /** The combined model of the element model, or null when it has none. */
   static DiagramContent find(Connection con, int modelId) throws SQLException {
      CombinedModel model = CombinedModel.findByModel(con, modelId);
      return model == null ? null : new DiagramContent(new SelectedDiagram(model));
   }

   private final SelectedDiagram selectedDiagram;
}
