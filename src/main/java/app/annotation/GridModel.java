package app.annotation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The model of a diagram element (a row of Model): its name, its actor's model and its references.
 */
class GridModel {
   GridModel getActor() {
      return actor;
   }

   String getName() {
      return name;
   }

   Reference[] getReferences() {
      return references;
   }

   /** The model with the given id, or null when there is no such row. */
   static GridModel find(Connection con, int id) throws SQLException {
      GridModel result = null;
      Object actorId = null;
      try (PreparedStatement statement = con.prepareStatement("SELECT Name, ActorId FROM Model WHERE Id=?")) {
         statement.setInt(1, id);
         try (ResultSet rs = statement.executeQuery()) {
            if (rs.next()) {
               result = new GridModel();
               result.name = rs.getString("Name");
               actorId = rs.getObject("ActorId");
            }
         }
      }
      if (result != null) {
         if (actorId != null) {
            result.actor = find(con, ((Number) actorId).intValue());
         }
         ReferenceItem[] items = ReferenceItem.findByModel(con, id);
         if (items != null) {
            result.references = new Reference[items.length];
            for (int index = 0; index < items.length; index++) {
               result.references[index] = new Reference(items[index]);
            }
         }
      }
      return result;
   }

   private String name;
   private GridModel actor;
   private Reference[] references;
}
