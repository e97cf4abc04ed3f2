package app.annotation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The one entry point to the local database (embedded H2). Each call of getConnection opens a new
 * connection, which the caller closes; null means the database can't be reached. The URL is the
 * setting annotation.db.url, by default an H2 file in the user directory. The first connection to
 * a URL creates the missing tables from schema.sql.
 */
class ConnectionProvider {

   private static final Set<String> prepared = new HashSet<String>();

   static String getUrl() {
      String url = System.getProperty("annotation.db.url");
      return url != null ? url : "jdbc:h2:" + UserDirectory.getFile("annotation").getAbsolutePath();
   }

   static Connection getConnection() {
      String url = getUrl();
      try {
         Connection con = DriverManager.getConnection(url);
         synchronized (prepared) {
            if (!prepared.contains(url)) {
               try {
                  applySchema(con);
               } catch (SQLException | IOException | RuntimeException e) {
                  con.close();
                  throw e;
               }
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

   /**
    * Imports a project download into the local database, all or nothing. The stream is a zip:
    * rows.txt holds one row per line, "Table<TAB>Column=value<TAB>...", with tab, newline and
    * backslash escaped as \t, \n and \\ and an empty value meaning NULL (blank lines and lines
    * starting with # are skipped); every other entry is a file of the project, written by its name
    * under the project's storage folder (pictures as images/<DiagramId>.png). The Project row gets a
    * new AnnotationId, the given ServerId and the current connection; Diagram rows get that
    * AnnotationId as their Project. A read error becomes an SQLException.
    */
   static void loadStream(ProjectStreamLoader loader, InputStream in, Integer serverId) throws SQLException {
      Connection con = getConnection();
      if (con == null) {
         return;
      }
      int annotationId = UniqueIdGenerator.nextId("Project");
      String path = AnnotationUtils.projectBasePath(String.valueOf(annotationId));
      try (Connection db = con) {
         try {
            db.setAutoCommit(false);
            ZipInputStream zip = new ZipInputStream(in);
            int entries = 0;
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
               if (entry.getName().equals("rows.txt")) {
                  for (String line : new String(zip.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
                     insertRow(db, line, annotationId, serverId);
                  }
               } else if (!entry.isDirectory()) {
                  File file = new File(path + entry.getName());
                  file.getParentFile().mkdirs();
                  Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
               }
               loader.progress(++entries);
            }
            db.commit();
            loader.done();
         } catch (SQLException | IOException e) {
            db.rollback();
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
         }
      }
   }

   private static void insertRow(Connection con, String line, int annotationId, Integer serverId) throws SQLException {
      if (line.trim().isEmpty() || line.startsWith("#")) {
         return;
      }
      String[] fields = line.split("\t");
      String table = plainName(fields[0]);
      Map<String, String> values = new LinkedHashMap<String, String>();
      for (int i = 1; i < fields.length; i++) {
         int eq = fields[i].indexOf('=');
         values.put(plainName(eq < 0 ? fields[i] : fields[i].substring(0, eq)), eq < 0 ? "" : unescape(fields[i].substring(eq + 1)));
      }
      if (table.equals("Project")) {
         values.put("AnnotationId", String.valueOf(annotationId));
         values.put("ServerId", serverId == null ? "" : serverId.toString());
         values.put("ServerConnection", AppContextHolder.getInstance().getContext().getCurrentConnection().getId());
      } else if (table.equals("Diagram")) {
         values.put("Project", String.valueOf(annotationId));
      }
      StringBuilder columns = new StringBuilder();
      StringBuilder marks = new StringBuilder();
      for (String column : values.keySet()) {
         columns.append(columns.length() == 0 ? "" : ", ").append(column);
         marks.append(marks.length() == 0 ? "?" : ", ?");
      }
      try (PreparedStatement statement = con.prepareStatement("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")")) {
         int index = 1;
         for (String value : values.values()) {
            statement.setString(index++, value.isEmpty() ? null : value);
         }
         statement.executeUpdate();
      }
   }

   /** Table and column names of a download must be plain letters. */
   private static String plainName(String name) throws SQLException {
      if (!name.matches("[A-Za-z]+")) {
         throw new SQLException("Not a plain table or column name: " + name);
      }
      return name;
   }

   private static String unescape(String value) {
      StringBuilder out = new StringBuilder();
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         if (c == '\\' && i + 1 < value.length()) {
            char next = value.charAt(++i);
            out.append(next == 't' ? '\t' : next == 'n' ? '\n' : next);
         } else {
            out.append(c);
         }
      }
      return out.toString();
   }

   /** The diagram with the given id, read on its own (no project), or null when there is none. */
   static Diagram fetchDiagram(int id) throws SQLException {
      Connection con = getConnection();
      if (con == null) {
         return null;
      }
      try (Connection db = con) {
         DiagramRecord record = DiagramRecord.findById(db, id);
         return record == null ? null : new Diagram(null, record);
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
