package app.annotation;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of Viewport: one view state of a step list, with its text.
 */
class Viewport {
   /** The row with the given id, with its content, or null when there is none. */
   static Viewport findById(Connection con, int id) throws SQLException {
      try (PreparedStatement statement = con.prepareStatement("SELECT Id, Name, TargetId, Content FROM Viewport WHERE Id=?")) {
         statement.setInt(1, id);
         try (ResultSet rs = statement.executeQuery()) {
            Viewport result = null;
            if (rs.next()) {
               result = read(rs);
               result.content = rs.getClob("Content");
            }
            return result;
         }
      }
   }

   /** The view states of a step list in id order, without content; null when there is none. */
   static Viewport[] findByModel(Connection con, int modelId) throws SQLException {
      List<Viewport> rows = new ArrayList<Viewport>();
      try (PreparedStatement statement = con.prepareStatement("SELECT Id, Name, TargetId FROM Viewport WHERE ModelId=? ORDER BY Id")) {
         statement.setInt(1, modelId);
         try (ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
               rows.add(read(rs));
            }
         }
      }
      return rows.isEmpty() ? null : rows.toArray(new Viewport[rows.size()]);
   }

   private static Viewport read(ResultSet rs) throws SQLException {
      Viewport row = new Viewport();
      row.id = rs.getInt("Id");
      row.name = rs.getString("Name");
      row.targetId = rs.getString("TargetId");
      return row;
   }

   int getId() {
      return id;
   }

   String getName() {
      return name;
   }

   String getTargetId() {
      return targetId;
   }

   Clob getContent() {
      return content;
   }

   private int id;
   private String name;
   private String targetId;
   private Clob content;
}
