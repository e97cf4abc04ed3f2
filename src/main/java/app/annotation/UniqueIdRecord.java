/*
 * Reads and inserts rows of UniqueIDTable over a JDBC connection the caller supplies and keeps
 * open, with one record per type holding the last id handed out. query builds its SELECT from the
 * optional where and order clauses and maps each result row into a fresh record. insert writes the
 * record's current type and lastId fields, so setType and setLastId must be called before it.
 */
package app.annotation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of UniqueIDTable: the last id given out for one type.
 */
class UniqueIdRecord {

   private String type;
   private int lastId;

   /** Rows matching the given where clause, or null when there is none. */
   static UniqueIdRecord[] query(Connection con, String where, String orderBy) throws SQLException {
      // A null where or orderBy drops that clause, so query(con, null, null) returns the whole
      // table in whatever order the database gives.
      String sql = "SELECT Type, LastId FROM UniqueIDTable" + (where != null ? " WHERE " + where : "")
            + (orderBy != null ? " ORDER BY " + orderBy : "");
      List<UniqueIdRecord> rows = new ArrayList<UniqueIdRecord>();
      // Try-with-resources closes the statement and result set even when reading a row throws; the
      // connection itself is left to the caller.
      try (PreparedStatement statement = con.prepareStatement(sql); ResultSet rs = statement.executeQuery()) {
         while (rs.next()) {
            UniqueIdRecord row = new UniqueIdRecord();
            row.type = rs.getString("Type");
            row.lastId = rs.getInt("LastId");
            rows.add(row);
         }
      }
      return rows.isEmpty() ? null : rows.toArray(new UniqueIdRecord[rows.size()]);
   }

   void insert(Connection con) throws SQLException {
      try (PreparedStatement statement = con.prepareStatement("INSERT INTO UniqueIDTable (Type, LastId) VALUES (?, ?)")) {
         statement.setString(1, this.type);
         statement.setInt(2, this.lastId);
         statement.executeUpdate();
      }
   }

   int getLastId() {
      return this.lastId;
   }

   void setLastId(int lastId) {
      this.lastId = lastId;
   }

   void setType(String type) {
      this.type = type;
   }
}
