package app.annotation;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row of CombinedModel: the text of a combined-model element.
 */
class CombinedModel {
   /** The row with the given id, or null when there is none. */
   static CombinedModel findById(Connection con, int id) throws SQLException {
      return find(con, "Id", id);
   }

   /** The combined model of an element model, or null when it has none. */
   static CombinedModel findByModel(Connection con, int modelId) throws SQLException {
      return find(con, "ModelId", modelId);
   }

   private static CombinedModel find(Connection con, String column, int value) throws SQLException {
      try (PreparedStatement statement = con.prepareStatement("SELECT Id, Content FROM CombinedModel WHERE " + column + "=?")) {
         statement.setInt(1, value);
         try (ResultSet rs = statement.executeQuery()) {
            CombinedModel result = null;
            if (rs.next()) {
               result = new CombinedModel();
               result.id = rs.getInt("Id");
               result.content = rs.getClob("Content");
            }
            return result;
         }
      }
   }

   int getId() {
      return id;
   }

   Clob getContent() {
      return content;
   }

   private int id;
   private Clob content;
}
