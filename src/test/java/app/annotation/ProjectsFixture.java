package app.annotation;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.FutureTask;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shared setup of the projects tests: a clean local database, a copy of the team-server sample as
 * the current connection, and helpers that answer dialogs.
 */
class ProjectsFixture {

   /**
    * The windows whose "shown" event has been sent: a dialog shown from another thread sends it
    * after it is showing, and an option pane resets its value there.
    */
   private static final Set<Object> shown = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

   static {
      // MouseEvent's class set-up takes the toolkit lock: done before the tests show a window, it
      // cannot deadlock with the toolkit thread handling that window's first events
      new MouseEvent(new java.awt.Label(), MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
      Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
         if (e.getID() == ComponentEvent.COMPONENT_SHOWN) {
            shown.add(e.getSource());
         }
      }, AWTEvent.COMPONENT_EVENT_MASK);
   }

   /**
    * Copies stubs/server to a temporary folder, empties Project, ServerConnection and the tables
    * the sample rows fill, saves connection 1 to the copy and installs a new AppContext.
    */
   static File reset() throws Exception {
      Path dir = Files.createTempDirectory("server");
      Path source = new File("stubs/server").toPath();
      Set<String> tables = new TreeSet<String>(Set.of("Project", "ServerConnection"));
      try (Stream<Path> files = Files.walk(source)) {
         for (Path file : (Iterable<Path>) files::iterator) {
            Path target = dir.resolve(source.relativize(file).toString());
            if (Files.isDirectory(file)) {
               Files.createDirectories(target);
            } else {
               Files.copy(file, target);
            }
            if (file.getFileName().toString().equals("rows.txt")) {
               for (String line : Files.readAllLines(file)) {
                  if (!line.isBlank() && !line.startsWith("#")) {
                     tables.add(line.split("\t")[0]);
                  }
               }
            }
         }
      }
      try (Connection db = ConnectionProvider.getConnection(); Statement statement = db.createStatement()) {
         for (String table : tables) {
            statement.execute("DELETE FROM " + table);
         }
      }
      ServerConnectionDto connection = new ServerConnectionDto();
      connection.setId("1");
      connection.setName("Test server");
      connection.setDatabase(dir.toString());
      connection.setUserName("reviewer");
      connection.setPassword("review");
      new ServerConnectionStore(new ServerManager()).insert(connection);
      AppContextHolder.getInstance().setContext(new AppContext());
      return dir.toFile();
   }

   static void onEdt(Runnable task) throws Exception {
      SwingUtilities.invokeAndWait(task);
   }

   /** A dialog that was answered, and the message of its option pane (null when it has none). */
   record Pressed(JDialog dialog, Object message) {
   }

   /**
    * Waits up to the given time for a shown dialog with a button of that text and presses it
    * (null when none shows).
    */
   static FutureTask<Pressed> press(final String text, final long millis) {
      FutureTask<Pressed> task = new FutureTask<Pressed>(() -> {
         for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Window window : Window.getWindows()) {
               AbstractButton button = window instanceof JDialog && shown.contains(window) && window.isShowing() ? find(window, text) : null;
               if (button != null) {
                  Component content = ((JDialog) window).getContentPane().getComponent(0);
                  Pressed pressed = new Pressed((JDialog) window, content instanceof JOptionPane ? ((JOptionPane) content).getMessage() : null);
                  // lets the rest of the dialog's "shown" event run first
                  SwingUtilities.invokeAndWait(() -> { });
                  SwingUtilities.invokeAndWait(button::doClick);
                  return pressed;
               }
            }
         }
         return null;
      });
      new Thread(task).start();
      return task;
   }

   static AbstractButton find(Container root, String text) {
      for (Component c : root.getComponents()) {
         if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
         }
         AbstractButton found = c instanceof Container ? find((Container) c, text) : null;
         if (found != null) {
            return found;
         }
      }
      return null;
   }
}
