package app.annotation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

/**
 * The one entry point to the local database (embedded H2). Each call of getConnection opens a new
 * connection, which the caller closes; null means the database can't be reached. The URL is the
 * setting annotation.db.url, by default an H2 file in the user directory. The first connection to
 * a URL creates the missing tables from schema.sql.
 */
class ConnectionProvider {

   private static final Set<String> prepared = new HashSet<String>();

   static String getUrl() {
      return System.getProperty("annotation.db.url", "jdbc:h2:" + UserDirectory.getFile("annotation").getAbsolutePath());
   }

   static Connection getConnection() {
      String url = getUrl();
      try {
         Connection con = DriverManager.getConnection(url);
         synchronized (prepared) {
            if (!prepared.contains(url)) {
               applySchema(con);
               prepared.add(url);
            }
         }
         return con;
      } catch (SQLException | IOException | RuntimeException e) {
         ErrorLog.log(e);
         return null;
      }
   }

   private static void applySchema(Connection con) throws SQLException, IOException {
      String script;
      try (InputStream in = ConnectionProvider.class.getResourceAsStream("/schema.sql")) {
         script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      try (Statement statement = con.createStatement()) {
         for (String sql : script.split(";")) {
            if (!sql.trim().isEmpty()) {
               statement.execute(sql);
            }
         }
      }
   }

   static void handleError(Exception e) {
      ErrorLog.log(e);
   }

   static boolean isTrue(Boolean flag) {
      return flag != null && flag.booleanValue();
   }

   static String readText(Clob clob) throws SQLException {
      return clob == null ? null : clob.getSubString(1, (int) clob.length());
   }
}
