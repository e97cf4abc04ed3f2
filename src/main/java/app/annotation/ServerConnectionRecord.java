/*
 * Maps rows of table ServerConnection to objects and back with JDBC. loadAll and findById build a
 * SELECT of the eight columns and hand the prepared statement to read, which turns every row into
 * a record. insert and update both use setValues, so the two statements must keep the same eight
 * parameter positions. A record found by findById can be changed through its setters and written
 * back with update; a new one is filled with setters and stored with insert.
 */
package app.annotation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of table ServerConnection: a saved connection to a team server. The id is column
 * AnnotationId.
 */
class ServerConnectionRecord {

   private int id;
   private String name;
   private String host;
   private String database;
   private int port;
   private String type;
   private String userName;
   private String password;

   /** Rows matching the given where clause, or null when there is none. */
   static ServerConnectionRecord[] loadAll(Connection con, String where, String orderBy) throws SQLException {
      // A null where or orderBy leaves that clause out; otherwise the fragment is placed into the
      // statement text as given, so it must be valid SQL for this table.
      String sql = "SELECT AnnotationId, Name, Host, Database, Port, Type, UserName, Password FROM ServerConnection"
            + (where != null ? " WHERE " + where : "") + (orderBy != null ? " ORDER BY " + orderBy : "");
      try (PreparedStatement statement = con.prepareStatement(sql)) {
         return read(statement);
      }
   }

   /** The row with the given id, or null. */
   static ServerConnectionRecord findById(Connection con, int id) throws SQLException {
      try (PreparedStatement statement = con.prepareStatement(
            "SELECT AnnotationId, Name, Host, Database, Port, Type, UserName, Password FROM ServerConnection WHERE AnnotationId=?")) {
         statement.setInt(1, id);
         ServerConnectionRecord[] rows = read(statement);
         // read gives null rather than an empty array when nothing matches, and that null is
         // passed on; otherwise the first row is returned and any further rows are dropped.
         return rows == null ? null : rows[0];
      }
   }

   /**
    * Runs the query, closing the result set before returning, and copies each row's columns by
    * name into a new record; returns null instead of an empty array, so callers must check for
    * null.
    */
   private static ServerConnectionRecord[] read(PreparedStatement statement) throws SQLException {
      List<ServerConnectionRecord> rows = new ArrayList<ServerConnectionRecord>();
      try (ResultSet rs = statement.executeQuery()) {
         while (rs.next()) {
            ServerConnectionRecord row = new ServerConnectionRecord();
            row.id = rs.getInt("AnnotationId");
            row.name = rs.getString("Name");
            row.host = rs.getString("Host");
            row.database = rs.getString("Database");
            // getInt gives 0 for a NULL Port.
            row.port = rs.getInt("Port");
            row.type = rs.getString("Type");
            row.userName = rs.getString("UserName");
            row.password = rs.getString("Password");
            rows.add(row);
         }
      }
      return rows.isEmpty() ? null : rows.toArray(new ServerConnectionRecord[rows.size()]);
   }

   void insert(Connection con) throws SQLException {
      try (PreparedStatement statement = con.prepareStatement(
            "INSERT INTO ServerConnection (Name, Host, Database, Port, Type, UserName, Password, AnnotationId) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
         setValues(statement);
         statement.executeUpdate();
      }
   }

   void update(Connection con) throws SQLException {
      try (PreparedStatement statement = con.prepareStatement(
            "UPDATE ServerConnection SET Name=?, Host=?, Database=?, Port=?, Type=?, UserName=?, Password=? WHERE AnnotationId=?")) {
         setValues(statement);
         statement.executeUpdate();
      }
   }

   /**
    * Binds the fields in the order both statements expect. In INSERT the id is the last listed
    * column and in UPDATE it is the WHERE parameter, so it is parameter 8 in each; reordering
    * either SQL string means changing these positions too.
    */
   private void setValues(PreparedStatement statement) throws SQLException {
      statement.setString(1, this.name);
      statement.setString(2, this.host);
      statement.setString(3, this.database);
      statement.setInt(4, this.port);
      statement.setString(5, this.type);
      statement.setString(6, this.userName);
      statement.setString(7, this.password);
      statement.setInt(8, this.id);
   }

   int getId() {
      return this.id;
   }

   void setId(int id) {
      this.id = id;
   }

   String getName() {
      return this.name;
   }

   void setName(String name) {
      this.name = name;
   }

   String getHost() {
      return this.host;
   }

   void setHost(String host) {
      this.host = host;
   }

   String getDatabase() {
      return this.database;
   }

   void setDatabase(String database) {
      this.database = database;
   }

   int getPort() {
      return this.port;
   }

   void setPort(int port) {
      this.port = port;
   }

   String getType() {
      return this.type;
   }

   void setType(String type) {
      this.type = type;
   }

   String getUserName() {
      return this.userName;
   }

   void setUserName(String userName) {
      this.userName = userName;
   }

   String getPassword() {
      return this.password;
   }

   void setPassword(String password) {
      this.password = password;
   }
}
