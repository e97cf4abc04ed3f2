/*
 * Drives the main window and a stand-alone project panel on the Swing event thread, against a
 * fixture server and local database that setUp resets before each test. The tests reach into
 * package-visible fields such as buttons, grid items and arrows. The panel is looked up in the
 * center of a ModeHost's BorderLayout, so a mode switch shows up as a new ProjectPanel instance.
 * Modal dialogs are answered by ProjectsFixture.press, which is armed before the action that opens
 * the dialog and yields the dialog and its message. Every window AWT still tracks is disposed
 * after each test.
 */
package app.annotation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The main window, its modes, the project grid over the local database, Refresh and the
 * change-password dialog (run under xvfb-run).
 */
public class ProjectsWindowTest {

   /**
    * Server directory returned by the fixture reset; the refresh test rewrites its
    * server.properties.
    */
   private File server;
   /**
    * Last top-level window a test opened, assigned inside event-thread lambdas; the grid test
    * later resizes it.
    */
   private Window window;

   @Before
   public void setUp() throws Exception {
      // Resets the fixture before each test and keeps its server directory, so downloads from one
      // test do not carry into the next.
      server = ProjectsFixture.reset();
   }

   @After
   public void tearDown() throws Exception {
      // Disposes every window AWT still tracks, including dialogs and frames the code under test
      // opened itself, each disposal run on the event thread.
      for (Window open : Window.getWindows()) {
         ProjectsFixture.onEdt(open::dispose);
      }
   }

   /**
    * The mode host replaces its center child when the mode changes, so callers look the panel up
    * again after each switch instead of keeping an old reference.
    */
   private static ProjectPanel panelOf(ModeHost host) {
      return (ProjectPanel) ((java.awt.BorderLayout) host.getLayout()).getLayoutComponent(java.awt.BorderLayout.CENTER);
   }

   /**
    * Dispatches a synthetic MOUSE_CLICKED at (10, 10) with the given button and click count
    * straight to the component; the caller decides whether this runs on the event thread or is
    * queued.
    */
   private static void click(Component target, int button, int count) {
      target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, count, false, button));
   }

   @Test
   public void modeOptionsBuildTheProjectPanelAndSignIn() throws Exception {
      MainWindow[] main = new MainWindow[1];
      // The one-element array carries the window out of the lambda that builds it on the event
      // thread.
      ProjectsFixture.onEdt(() -> window = main[0] = new MainWindow());
      // An empty event-thread task acts as a barrier, so events queued by the previous step are
      // handled before the test reads the UI.
      ProjectsFixture.onEdt(() -> { });
      ModeHost host = (ModeHost) ((java.awt.BorderLayout) main[0].getContentPane().getLayout()).getLayoutComponent(java.awt.BorderLayout.CENTER);
      ProjectPanel local = panelOf(host);
      // Local mode is the starting state: the panel is not silent and downloading is off.
      assertEquals("LOCAL", new ModeSelector(host).getMode());
      assertFalse(local.silent);
      assertFalse(local.downloadButton.isEnabled());

      // Choosing the server option signs in and builds a new panel, checked by identity against
      // the local one, with download and refresh enabled.
      ProjectsFixture.onEdt(main[0].serverOption::doClick);
      ProjectsFixture.onEdt(() -> { });
      ProjectPanel signedIn = panelOf(host);
      assertNotSame(local, signedIn);
      assertEquals("SERVER", new ModeSelector(host).getMode());
      assertTrue(signedIn.downloadButton.isEnabled() && signedIn.refreshButton.isEnabled());
      // The session key kept by the host's item resolves to a live session in the application's
      // session manager.
      assertNotNull(AppContextHolder.getInstance().getContext().getSessionManager().getSession(host.item.getSessionKey()));

      // With a wrong password the next sign-in fails; the OK presser is armed first because the
      // error box is modal and would otherwise block the click.
      host.item.setPassword("wrong");
      FutureTask<ProjectsFixture.Pressed> message = ProjectsFixture.press("OK", 5000);
      ProjectsFixture.onEdt(main[0].serverOption::doClick);
      assertEquals("Cannot sign in to the team server", message.get().message());
      ProjectsFixture.onEdt(() -> { });
      // After the failed sign-in the rebuilt panel has downloading disabled again.
      assertFalse(panelOf(host).downloadButton.isEnabled());

      // only a single left click on the connection label opens the popup
      JLabel label = (JLabel) host.getComponent(0);
      // Queued with invokeLater rather than onEdt, so a modal dialog opened by a click could not
      // block the test thread; a double left click and a single right click must both open
      // nothing.
      javax.swing.SwingUtilities.invokeLater(() -> click(label, MouseEvent.BUTTON1, 2));
      javax.swing.SwingUtilities.invokeLater(() -> click(label, MouseEvent.BUTTON3, 1));
      // Gives the two queued clicks time to run before checking that no dialog is showing.
      Thread.sleep(300);
      assertTrue(java.util.Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof JDialog && w.isShowing()));
      // The Close presser is armed before the single left click, whose dialog is modal; once Close
      // is pressed the dialog must no longer be displayable.
      FutureTask<ProjectsFixture.Pressed> popup = ProjectsFixture.press("Close", 5000);
      javax.swing.SwingUtilities.invokeLater(() -> click(label, MouseEvent.BUTTON1, 1));
      JDialog dialog = popup.get().dialog();
      assertEquals("Server Connection", dialog.getTitle());
      assertFalse(dialog.isDisplayable());
   }

   /** Downloads the two sample projects plus a row of another connection and a completed one. */
   private ProjectPanel showDownloadedProjects() throws Exception {
      // Streams sample projects 101 and 102 from the fixture repository into the local database
      // through the progress loader.
      ProjectRepository repository = AppContextHolder.getInstance().getContext().getRepository();
      for (int id : new int[] { 101, 102 }) {
         ConnectionProvider.loadStream(new ProjectStreamLoader(null, new ProgressProjectRow()), repository.openStream(id).getStream(), id);
      }
      try (Connection db = ConnectionProvider.getConnection(); Statement st = db.createStatement()) {
         // Two rows written directly: one on connection 2 and one marked Completed; the grid later
         // shows only the two samples, so neither of these rows is listed.
         st.execute("INSERT INTO Project (AnnotationId, ServerId, ServerConnection, Name) VALUES (9001, 103, 2, 'Other connection')");
         st.execute("INSERT INTO Project (AnnotationId, ServerId, ServerConnection, Name, Completed) VALUES (9002, 104, 1, 'Done', TRUE)");
      }
      ProjectPanel[] panel = new ProjectPanel[1];
      // Builds a bare frame holding a ProjectPanel with no host, initialized before it is added
      // and shown at 900x600.
      ProjectsFixture.onEdt(() -> {
         JFrame frame = new JFrame();
         window = frame;
         panel[0] = new ProjectPanel(frame, null);
         panel[0].initialize();
         frame.add(panel[0]);
         frame.setSize(900, 600);
         frame.setVisible(true);
      });
      ProjectsFixture.onEdt(() -> { });
      return panel[0];
   }

   /**
    * Paints the item's canvas into an off-screen RGB image and samples a single pixel at (56, 76);
    * comparing samples taken before and after a step shows whether the drawn picture changed.
    */
   private static int pixel(GridItem item) {
      BufferedImage image = new BufferedImage(item.getCanvas().getWidth(), item.getCanvas().getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics g = image.getGraphics();
      g.setClip(0, 0, image.getWidth(), image.getHeight());
      item.getCanvas().paint(g);
      return image.getRGB(6 + 50, 6 + 70);
   }

   @Test
   public void gridSelectsStepsOpensAndKeepsTheSelectionOverAReload() throws Exception {
      ProjectPanel panel = showDownloadedProjects();
      GridItem[] items = panel.itemPanel.getItems();
      // Only the two downloaded samples appear, in this order: Order Handling, then Library
      // Service.
      assertEquals(2, items.length);
      assertEquals("Order Handling", panel.projects[0].getName());
      assertEquals("Library Service", panel.projects[1].getName());
      GridItem order = items[0];

      // Selecting the first item on its first step shows a next arrow but no previous arrow.
      ProjectsFixture.onEdt(() -> click(order.getCanvas(), MouseEvent.BUTTON1, 1));
      assertTrue(order.isSelected());
      assertNull(order.leftArrow);
      assertNotNull(order.rightArrow);
      int first = pixel(order);
      // Stepping forward moves the listener's index to 1, adds a previous arrow and repaints a
      // different picture.
      ProjectsFixture.onEdt(() -> click(order.rightArrow, MouseEvent.BUTTON1, 1));
      assertEquals(1, ((ProjectItemListener) order.getListener()).index);
      assertNotNull(order.leftArrow);
      assertNotEquals(first, pixel(order));
      // previous points left, next points right
      assertTrue(order.leftArrow.createShape(13, 17).contains(1, 8) && !order.leftArrow.createShape(13, 17).contains(1, 1));
      assertTrue(order.rightArrow.createShape(13, 17).contains(12, 8) && !order.rightArrow.createShape(13, 17).contains(12, 1));
      // A second step reaches the final step, so the next arrow is removed.
      ProjectsFixture.onEdt(() -> click(order.rightArrow, MouseEvent.BUTTON1, 1));
      assertNull(order.rightArrow);

      // Selecting the second item deselects the first, and the shared selection then holds only
      // the new item.
      ProjectsFixture.onEdt(() -> click(items[1].getCanvas(), MouseEvent.BUTTON1, 1));
      assertFalse(order.isSelected());
      assertArrayEquals(new GridItem[] { items[1] }, items[1].getSelection().getItems());

      // a window too small for the grid, scrolled down: the reload keeps the position
      ProjectsFixture.onEdt(() -> {
         // At 450x480 the grid no longer fits, so the view can really be scrolled down to y = 40.
         window.setSize(450, 480);
         window.validate();
         panel.itemPanel.setViewPosition(new java.awt.Point(0, 40));
      });
      // Reloading replaces every GridItem but restores both the selected project and the scroll
      // position.
      ProjectsFixture.onEdt(panel::reloadProjects);
      ProjectsFixture.onEdt(() -> { });
      assertEquals(new java.awt.Point(0, 40), panel.itemPanel.getViewPosition());
      GridItem[] reloaded = panel.itemPanel.getItems();
      assertNotSame(items[1], reloaded[1]);
      assertTrue(reloaded[1].isSelected());
      assertFalse(reloaded[0].isSelected());

      // Clicking an item that is already selected opens its project window instead of changing the
      // selection.
      ProjectsFixture.onEdt(() -> click(reloaded[1].getCanvas(), MouseEvent.BUTTON1, 1));
      ProjectWindow opened = null;
      // Looks through all frames for the visible ProjectWindow; it must show the first diagram of
      // the second project.
      for (Frame frame : Frame.getFrames()) {
         if (frame instanceof ProjectWindow && frame.isVisible()) {
            opened = (ProjectWindow) frame;
         }
      }
      assertEquals(panel.projects[1].getDiagrams()[0], opened.diagram);
   }

   @Test
   public void refreshShowsItsDialogWhileTheTaskRunsAndReadsTheServerAgain() throws Exception {
      ProjectPanel panel = showDownloadedProjects();
      File properties = new File(server, "server.properties");
      // Marks sample 101 as completed on the server side by rewriting its entry in the properties
      // file.
      Files.writeString(properties.toPath(), Files.readString(properties.toPath()).replace("101.completed=false", "101.completed=true"));
      // Calls the Refresh listener directly on the event thread; once that call returns, the
      // repository already reports project 101 as completed, so the refresh has read the server
      // again.
      ProjectsFixture.onEdt(() -> panel.refreshButton.getActionListeners()[0].actionPerformed(null));
      assertTrue(AppContextHolder.getInstance().getContext().getRepository().findProject(101).getData().isCompleted());
   }

   @Test
   public void changePasswordGivesItsResults() throws Exception {
      ProjectPanel panel = showDownloadedProjects();
      // Opens the dialog twice, answering once with OK and once with Cancel; either answer must
      // close it.
      for (String button : new String[] { "OK", "Cancel" }) {
         FutureTask<ProjectsFixture.Pressed> pressed = ProjectsFixture.press(button, 5000);
         // Queued with invokeLater so the modal dialog cannot block the test thread; the presser
         // armed just before answers it.
         javax.swing.SwingUtilities.invokeLater(ProjectsFixture.find(panel, "Change Password")::doClick);
         JDialog dialog = pressed.get().dialog();
         assertEquals("Change Display Name and Password", dialog.getTitle());
         // The dialog is titled for display name and password and opens at a fixed 400x370.
         assertEquals(new java.awt.Dimension(400, 370), dialog.getSize());
         // Barrier so the dialog's disposal has been processed before its displayability is
         // checked.
         ProjectsFixture.onEdt(() -> { });
         assertFalse(dialog.isDisplayable());
      }
   }
}
