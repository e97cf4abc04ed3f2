/*
 * Reads rows of table Project into records that are read-only apart from owner and owner e-mail,
 * which have setters. findByQuery selects every column, optionally filtered and ordered by the
 * given SQL fragments, and copies each row by column name. It returns null rather than an empty
 * array when no row matches.
 */
package app.annotation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of table Project: a project downloaded from a server connection, with the state the
 * server last gave it.
 */
class ServerRecord {

   private int annotationId;
   /**
    * The Integer and Boolean fields keep a SQL NULL as null, where getInt or getBoolean would give
    * 0 or false.
    */
   private Integer serverId;
   private int serverConnection;
   private String name;
   private Boolean completed;
   private Timestamp completeDate;
   private Boolean expired;
   private Boolean finished;
   private String owner;
   private String ownerEmail;

   /** Rows matching the given where clause, or null when there is none. */
   static ServerRecord[] findByQuery(Connection con, String where, String orderBy) throws SQLException {
      String sql = "SELECT * FROM Project" + (where != null ? " WHERE " + where : "")
            + (orderBy != null ? " ORDER BY " + orderBy : "");
      List<ServerRecord> rows = new ArrayList<ServerRecord>();
      // Both the statement and its result set are closed when the loop ends or a read throws.
      try (PreparedStatement statement = con.prepareStatement(sql); ResultSet rs = statement.executeQuery()) {
         while (rs.next()) {
            ServerRecord row = new ServerRecord();
            row.annotationId = rs.getInt("AnnotationId");
            // The casts rely on the driver returning Integer and Boolean objects for these
            // columns; any other type throws ClassCastException.
            row.serverId = (Integer) rs.getObject("ServerId");
            row.serverConnection = rs.getInt("ServerConnection");
            row.name = rs.getString("Name");
            row.completed = (Boolean) rs.getObject("Completed");
            // getTimestamp gives null for a NULL CompleteDate.
            row.completeDate = rs.getTimestamp("CompleteDate");
            row.expired = (Boolean) rs.getObject("Expired");
            row.finished = (Boolean) rs.getObject("Finished");
            row.owner = rs.getString("Owner");
            row.ownerEmail = rs.getString("OwnerEmail");
            rows.add(row);
         }
      }
      return rows.isEmpty() ? null : rows.toArray(new ServerRecord[rows.size()]);
   }

   int getAnnotationId() {
      return this.annotationId;
   }

   Integer getServerId() {
      return this.serverId;
   }

   int getServerConnection() {
      return this.serverConnection;
   }

   String getName() {
      return this.name;
   }

   Boolean getCompleted() {
      return this.completed;
   }

   Timestamp getCompleteDate() {
      return this.completeDate;
   }

   Boolean getExpired() {
      return this.expired;
   }

   Boolean getFinished() {
      return this.finished;
   }

   String getOwner() {
      return this.owner;
   }

   void setOwner(String owner) {
      this.owner = owner;
   }

   String getOwnerEmail() {
      return this.ownerEmail;
   }

   void setOwnerEmail(String ownerEmail) {
      this.ownerEmail = ownerEmail;
   }
}
