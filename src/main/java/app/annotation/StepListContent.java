package app.annotation;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Content of a step-list element: its view states.
 */
class StepListContent {
   StepListContent(ViewState[] entries) {
      this.entries = entries;
   }

   ViewState[] getEntries() {
      return entries;
   }

   /** The view states of the element model, or null when it has none. */
   static StepListContent find(Connection con, int modelId, GridModel model) throws SQLException {
      Viewport[] viewports = Viewport.findByModel(con, modelId);
      if (viewports == null) {
         return null;
      }
      ViewState[] entries = new ViewState[viewports.length];
      for (int index = 0; index < viewports.length; index++) {
         entries[index] = new ViewState(model);
         entries[index].setViewport(viewports[index]);
      }
      return new StepListContent(entries);
   }

   private final ViewState[] entries;
}
