package app.annotation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row of Model, read for the diagram that documents it.
 */
class ModelRecord {
   /** The model with the given id, or null when there is none. */
   static ModelRecord find(Connection con, int id) throws SQLException {
      try (PreparedStatement statement = con.prepareStatement("SELECT Id, DiagramId FROM Model WHERE Id=?")) {
         statement.setInt(1, id);
         try (ResultSet rs = statement.executeQuery()) {
            ModelRecord result = null;
            if (rs.next()) {
               result = new ModelRecord();
               result.diagramId = rs.getInt("DiagramId");
            }
            return result;
         }
      }
   }

   int getDiagramId() {
      return diagramId;
   }

   private int diagramId;
}
