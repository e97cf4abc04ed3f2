package app.annotation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of table Diagram: a diagram of a downloaded project. Id is the server's diagram id, which
 * also names the diagram's picture.
 */
class DiagramRecord {

   private int id;
   private String name;

   /** The diagrams of the project with the given AnnotationId, or null when there is none. */
   static DiagramRecord[] findByProject(Connection con, int projectAnnotationId) throws SQLException {
      List<DiagramRecord> rows = find(con, "SELECT Id, Project, Name FROM Diagram WHERE Project=?", projectAnnotationId);
      return rows.isEmpty() ? null : rows.toArray(new DiagramRecord[rows.size()]);
   }

   /** The diagram with the given id, or null. */
   static DiagramRecord findById(Connection con, int id) throws SQLException {
      List<DiagramRecord> rows = find(con, "SELECT Id, Project, Name FROM Diagram WHERE Id=?", id);
      return rows.isEmpty() ? null : rows.get(0);
   }

   private static List<DiagramRecord> find(Connection con, String sql, int value) throws SQLException {
      List<DiagramRecord> rows = new ArrayList<DiagramRecord>();
      try (PreparedStatement statement = con.prepareStatement(sql)) {
         statement.setInt(1, value);
         try (ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
               DiagramRecord row = new DiagramRecord();
               row.id = rs.getInt("Id");
               row.name = rs.getString("Name");
               rows.add(row);
            }
         }
      }
      return rows;
   }

   int getId() {
      return this.id;
   }

   String getName() {
      return this.name;
   }
}
