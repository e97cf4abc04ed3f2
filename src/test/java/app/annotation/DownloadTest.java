/*
 * Runs UpdateCheckThread end to end against a server folder reset before each test and the
 * in-memory database, answering its dialogs through ProjectsFixture.press. Each test starts from a
 * signed-in ProjectPanel built on the event thread. The first test downloads two projects, then
 * edits server.properties to change status flags and an owner, and checks that these reach both
 * the Project rows and the loaded projects. It ends by checking that a changed password makes the
 * check ask nothing. The second test appends bad rows to the server's row files and checks that a
 * failing project is dropped whole while escaped values survive.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * Download (UpdateCheckThread) against the team-server stand-in, into the in-memory database.
 */
public class DownloadTest {

   private static final String UPDATE = "Update (new project assignments and/or change of project status) is available. Do you want to download now?";
   private File server;
   private AppContext context;
   private ProjectPanel panel;

   @Before
   public void signInAndShowThePanel() throws Exception {
      server = ProjectsFixture.reset();
      context = AppContextHolder.getInstance().getContext();
      // The session key returned by signIn is stored on the current connection and used by every
      // later check.
      context.getCurrentConnection().setSessionKey(context.getRepository().signIn("reviewer", "review"));
      ProjectsFixture.onEdt(() -> {
         panel = new ProjectPanel(null, null);
         panel.initialize();
         // The button is enabled here so the test can later check that the download leaves it
         // enabled.
         panel.downloadButton.setEnabled(true);
      });
   }

   /** Runs a download check, pressing the given button of the dialog it shows; the dialog's message. */
   private Object download(String button) throws Exception {
      // The press is set up before run so it is ready for the dialog run shows; when no dialog is
      // pressed the result is null and download returns null.
      FutureTask<ProjectsFixture.Pressed> answer = ProjectsFixture.press(button, 5000);
      new UpdateCheckThread(panel).run();
      ProjectsFixture.Pressed pressed = answer.get();
      return pressed == null ? null : pressed.message();
   }

   /**
    * Takes key and value pairs, merges them into the server's properties file and has the
    * repository read it again.
    */
   private void serverSets(String... keyValues) throws Exception {
      File file = new File(server, "server.properties");
      Properties properties = new Properties();
      try (java.io.Reader in = Files.newBufferedReader(file.toPath())) {
         properties.load(in);
      }
      for (int i = 0; i < keyValues.length; i += 2) {
         properties.setProperty(keyValues[i], keyValues[i + 1]);
      }
      try (java.io.Writer out = Files.newBufferedWriter(file.toPath())) {
         properties.store(out, null);
      }
      context.getRepository().refresh();
   }

   private ServerRecord[] rows() throws SQLException {
      try (Connection db = ConnectionProvider.getConnection()) {
         return ServerRecord.findByQuery(db, "ServerConnection=1", "ServerId");
      }
   }

   private static Object value(String sql) throws SQLException {
      try (Connection db = ConnectionProvider.getConnection(); Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
         // A missing row yields the string "no row", which tests can tell apart from a SQL NULL,
         // returned as null.
         return rs.next() ? rs.getObject(1) : "no row";
      }
   }

   @Test
   public void downloadsNewProjectsThenFollowsTheirState() throws Exception {
      AtomicBoolean offEdt = new AtomicBoolean();
      panel.itemPanel.addContainerListener(new ContainerAdapter() {
         @Override
         public void componentAdded(ContainerEvent e) {
            // compareAndSet from false keeps the flag true once any grid change has happened off
            // the event thread.
            offEdt.compareAndSet(false, !SwingUtilities.isEventDispatchThread());
         }

         @Override
         public void componentRemoved(ContainerEvent e) {
            offEdt.compareAndSet(false, !SwingUtilities.isEventDispatchThread());
         }
      });
      assertEquals(UPDATE, download("Yes"));
      assertFalse("the grid changes only on the event thread", offEdt.get());
      ServerRecord[] rows = rows();
      assertEquals(2, rows.length);
      assertEquals(Integer.valueOf(101), rows[0].getServerId());
      assertEquals("Order Handling", rows[0].getName());
      assertEquals("Alex Owner", rows[0].getOwner());
      assertEquals(2, panel.projects.length);
      assertEquals(2, panel.itemPanel.getItems().length);
      // No ProgressProjectRow remains in the grid once the download has finished.
      for (GridItem item : panel.itemPanel.getItems()) {
         assertFalse(item instanceof ProgressProjectRow);
      }
      assertEquals(3, panel.projects[1].getDiagrams().length);
      assertTrue(new File(AnnotationUtils.imagesPath(String.valueOf(rows[0].getAnnotationId())) + "1011.png").isFile());
      assertTrue(panel.downloadButton.isEnabled());
      // A second check right after finds nothing new.
      assertEquals("No update is available", download("OK"));

      String date = "2024-01-02 03:04:05.678";
      serverSets("101.expired", "true", "101.completeDate", date, "102.finished", "true",
            "102.finishedDate", "2024-02-03 04:05:06.789", "101.owner", "Pat New");
      assertEquals(UPDATE, download("Yes"));
      rows = rows();
      assertTrue(rows[0].getExpired());
      // Both sides are compared as epoch milliseconds, the expected one parsed in the local zone,
      // so the stored timestamp must keep its milliseconds.
      assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(date).getTime(), rows[0].getCompleteDate().getTime());
      assertTrue(rows[1].getFinished());
      assertEquals("2024-02-03 04:05:06.789", value("SELECT FinishedDate FROM Project WHERE ServerId=102").toString());
      assertEquals("Pat New", rows[0].getOwner());
      // The loaded Project objects get the new owner too, not only the database rows.
      for (Project project : panel.projects) {
         assertEquals(project.getRecord().getServerId() == 101 ? "Pat New" : "Kim Owner", project.getRecord().getOwner());
      }
      // the dates compare equal to the millisecond, so nothing is left to update
      assertEquals("No update is available", download("OK"));

      // With only project 101 listed on the server, both local projects end up completed: 101
      // through its flag, 102 through dropping out of the list, which also sets its complete date.
      serverSets("projects", "101", "101.completed", "true");
      assertEquals(UPDATE, download("Yes"));
      rows = rows();
      assertTrue(rows[0].getCompleted());
      assertTrue(rows[1].getCompleted());
      assertTrue(rows[1].getCompleteDate() != null);
      // With no active projects left, the grid reports its items as null.
      assertNull(panel.itemPanel.getItems());

      serverSets("user.password", "changed");
      assertNull("an inactive session asks nothing", download("OK"));
   }

   @Test
   public void aBadRowKeepsNothingOfItsProjectAndValuesKeepTheirEscapes() throws Exception {
      // The name uses the escapes \t, \\ and \n, which come back from the database as a tab, a
      // backslash and a newline; the empty Kind= is stored as NULL.
      Files.writeString(new File(server, "projects/101/rows.txt").toPath(),
            "Diagram\tId=9901\tName=a\\tb\\\\c\\nd\nDiagramElement\tId=99901\tDiagram=9901\tKind=\n", StandardOpenOption.APPEND);
      // An unknown table in project 102's rows makes the whole project fail, so none of its rows
      // stay, diagram 1021 included.
      Files.writeString(new File(server, "projects/102/rows.txt").toPath(), "Bad_Table\tX=1\n", StandardOpenOption.APPEND);
      assertEquals(UPDATE, download("Yes"));
      ServerRecord[] rows = rows();
      assertEquals(1, rows.length);
      assertEquals(Integer.valueOf(101), rows[0].getServerId());
      assertEquals("no row", value("SELECT Name FROM Diagram WHERE Id=1021"));
      assertEquals(1, panel.itemPanel.getItems().length);
      assertFalse(panel.itemPanel.getItems()[0] instanceof ProgressProjectRow);
      assertEquals("a\tb\\c\nd", value("SELECT Name FROM Diagram WHERE Id=9901"));
      // The new diagram's Project column holds project 101's local annotation id, not its server
      // id.
      assertEquals(rows[0].getAnnotationId(), value("SELECT Project FROM Diagram WHERE Id=9901"));
      assertNull(value("SELECT Kind FROM DiagramElement WHERE Id=99901"));
   }
}
