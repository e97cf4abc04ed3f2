// Stands in for the team server (sign-in, project assignments and downloads, submissions), which
// cannot be had. It serves a folder (the current connection's Database, by default stubs/server/):
//   server.properties     the user (user.name, user.password, user.displayName), the team project
//                         (team.project), the assigned projects (projects=101,102) and per project
//                         <id>.name, .completed, .expired, .completeDate, .owner, .ownerEmail,
//                         .finished, .finishedDate (dates yyyy-MM-dd HH:mm:ss.SSS, empty = none);
//   projects/<id>/        the files of project <id>, sent zipped as its download (rows.txt: see
//                         ConnectionProvider.loadStream);
//   submissions/          written by submit; its server.properties holds the states that submissions
//                         changed and is read over the one above.
package app.annotation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * The team server: sessions, the projects assigned to the user, their states and downloads, and
 * the submissions.
 */
class ProjectRepository implements SessionManagerI {

   private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

   private final File dir;
   private Properties properties = new Properties();
   private final Map<String, SessionState> sessions = new HashMap<String, SessionState>();

   ProjectRepository(File dir) {
      this.dir = dir;
      refresh();
   }

   /** Reads server.properties again, then the states that submissions changed over it. */
   synchronized void refresh() {
      Properties read = new Properties();
      load(read, new File(this.dir, "server.properties"));
      read.putAll(changes());
      this.properties = read;
   }

   /** The states that submissions changed, kept beside the submissions. */
   private File changesFile() {
      return new File(new File(this.dir, "submissions"), "server.properties");
   }

   private Properties changes() {
      Properties changes = new Properties();
      if (changesFile().exists()) {
         load(changes, changesFile());
      }
      return changes;
   }

   private static void load(Properties properties, File file) {
      try (InputStream in = new FileInputStream(file)) {
         properties.load(in);
      } catch (IOException e) {
         ErrorLog.logIo(e);
      }
   }

   /** A new session key when user and password match, else null. */
   synchronized String signIn(String user, String password) {
      if (!accepts(user, password)) {
         return null;
      }
      String key = UUID.randomUUID().toString();
      this.sessions.put(key, new SessionState(this, user, password));
      return key;
   }

   public synchronized SessionState getSession(String key) {
      return key == null ? null : this.sessions.get(key);
   }

   synchronized boolean accepts(String user, String password) {
      return user != null && user.equals(this.properties.getProperty("user.name"))
            && password != null && password.equals(this.properties.getProperty("user.password"));
   }

   synchronized String getDisplayName() {
      return this.properties.getProperty("user.displayName");
   }

   synchronized int getTeamProject() {
      return Integer.parseInt(this.properties.getProperty("team.project", "0").trim());
   }

   /** Found when projectId is the team project; its projects are every assigned one. */
   synchronized ProjectLookup lookupProject(int projectId) {
      if (projectId != getTeamProject()) {
         return new ProjectLookup(false, null, null);
      }
      List<ProjectData> projects = new ArrayList<ProjectData>();
      for (String id : assigned()) {
         projects.add(data(Integer.parseInt(id)));
      }
      return new ProjectLookup(true, projects.isEmpty() ? null : projects.toArray(new ProjectData[projects.size()]), null);
   }

   /** The current state of an assigned project; not found when it is not assigned. */
   synchronized ProjectLookup findProject(int serverId) {
      if (!isAssigned(serverId)) {
         return new ProjectLookup(false, null, null);
      }
      return new ProjectLookup(true, null, data(serverId));
   }

   /** Null when the project is not assigned in that team project. */
   synchronized ProjectBinding findBinding(int serverId, int projectId) {
      if (!isAssigned(serverId) || projectId != getTeamProject()) {
         return null;
      }
      return new ProjectBinding(new ProjectStatus(flag(serverId, "finished"), date(serverId, "finishedDate")));
   }

   /** Null when the project is not assigned. */
   synchronized ProjectAssignment findAssignment(int serverId) {
      if (!isAssigned(serverId)) {
         return null;
      }
      return new ProjectAssignment(new OwnerInfo(value(serverId, "owner"), value(serverId, "ownerEmail")));
   }

   ProjectStreamHandle openStream(int serverId) {
      return new ProjectStreamHandle(new File(new File(this.dir, "projects"), String.valueOf(serverId)));
   }

   /**
    * Keeps a submission as submissions/<serverId>-<millis>.txt; finish marks the project finished
    * now, and completed as well unless it is kept, in submissions/server.properties.
    */
   synchronized void submit(int serverId, String user, String comment, boolean finish, boolean keep, String rows)
         throws IOException {
      File folder = new File(this.dir, "submissions");
      folder.mkdirs();
      try (PrintWriter out = new PrintWriter(new File(folder, serverId + "-" + System.currentTimeMillis() + ".txt"), "UTF-8")) {
         out.println("user=" + user);
         out.println("finish=" + finish);
         out.println("keep=" + keep);
         out.println("comment=" + comment);
         out.print(rows);
      }
      if (finish) {
         String now = new SimpleDateFormat(DATE_FORMAT).format(new Date());
         Properties changes = changes();
         changes.setProperty(serverId + ".finished", "true");
         changes.setProperty(serverId + ".finishedDate", now);
         if (!keep) {
            changes.setProperty(serverId + ".completed", "true");
            changes.setProperty(serverId + ".completeDate", now);
         }
         try (OutputStream out = new FileOutputStream(changesFile())) {
            changes.store(out, null);
         }
         this.properties.putAll(changes);
      }
   }

   private String[] assigned() {
      String list = this.properties.getProperty("projects", "").trim();
      return list.isEmpty() ? new String[0] : list.split("\\s*,\\s*");
   }

   private boolean isAssigned(int serverId) {
      for (String id : assigned()) {
         if (Integer.parseInt(id) == serverId) {
            return true;
         }
      }
      return false;
   }

   private ProjectData data(int serverId) {
      return new ProjectData(serverId, value(serverId, "name"), flag(serverId, "completed"),
            flag(serverId, "expired"), date(serverId, "completeDate"));
   }

   private String value(int serverId, String key) {
      return this.properties.getProperty(serverId + "." + key);
   }

   private boolean flag(int serverId, String key) {
      return Boolean.parseBoolean(value(serverId, key));
   }

   private Date date(int serverId, String key) {
      String text = value(serverId, key);
      if (text == null || text.trim().isEmpty()) {
         return null;
      }
      try {
         return new SimpleDateFormat(DATE_FORMAT).parse(text.trim());
      } catch (ParseException e) {
         ErrorLog.log(e);
         return null;
      }
   }
}
