package app.annotation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The projects of the current connection as a grid of diagram pictures, one item per project,
 * with Download, Refresh and Change Password above it.
 */
class ProjectPanel extends JPanel implements RenderHints, ActionListener {

   final Window owner;
   private final GridListener listener;
   /** While true the panel shows no message box of its own. */
   boolean silent;
   JButton downloadButton;
   JButton refreshButton;
   private JButton changePasswordButton;
   final GridView itemPanel = new GridView();
   Project[] projects;

   /**
    * @param listener the listener of rows without a project; null gives one that ignores events
    */
   ProjectPanel(Window owner, GridListener listener) {
      super(new BorderLayout());
      this.owner = owner;
      this.listener = listener == null ? new NullGridListener() : listener;
   }

   /** Builds the buttons and the grid (Download and Refresh wait for a sign-in) and lists the projects. */
   void initialize() {
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
      buttons.add(this.downloadButton = new JButton("Download"));
      this.downloadButton.addActionListener(this);
      this.downloadButton.setEnabled(false);
      buttons.add(this.refreshButton = new JButton("Refresh"));
      this.refreshButton.addActionListener(new RefreshAction(this));
      this.refreshButton.setEnabled(false);
      buttons.add(this.changePasswordButton = new JButton("Change Password"));
      this.changePasswordButton.addActionListener(this);
      add(buttons, BorderLayout.NORTH);
      // the grid lays items out by this size, so it is set before any item is added
      this.itemPanel.setViewSize(new Dimension(200, 150));
      add(new ViewportWrapper(this.itemPanel), BorderLayout.CENTER);
      reloadProjects();
   }

   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == this.downloadButton) {
         new UpdateCheckThread(this).start();
      } else if (e.getSource() == this.changePasswordButton) {
         ViewController controller = ViewController.forComponent(this, true);
         controller.setContent(new ChangePasswordDialog());
         controller.showDialog();
      }
   }

   /** The window the panel is shown in. */
   Frame getFrame() {
      return (Frame) this.owner;
   }

   GridListener getListener() {
      return this.listener;
   }

   /**
    * Adds an item for the project showing the given diagram; a null picture means the diagram's
    * own picture.
    */
   void addProjectEntry(Image picture, ItemSelection selection, int diagramIndex, Project project) {
      ProjectItemListener itemListener = new ProjectItemListener(this, project, diagramIndex);
      GridItem item = new GridItem(itemListener);
      item.setSelection(selection);
      itemListener.showDiagram(item, picture);
      this.itemPanel.addItem(item);
   }

   /**
    * Lists again the local projects of the current connection that are not completed, keeping the
    * selected project and the scroll position.
    */
   void reloadProjects() {
      Properties state = this.itemPanel.getItems() != null ? this.itemPanel.getState() : null;
      this.itemPanel.clearItems();
      List<Project> loaded = new ArrayList<Project>();
      Connection db = ConnectionProvider.getConnection();
      if (db != null) {
         try {
            ServerRecord[] rows = ServerRecord.findByQuery(db, null, null);
            String connectionId = AppContextHolder.getInstance().getContext().getCurrentConnection().getId();
            for (int i = 0; rows != null && i < rows.length; i++) {
               if (String.valueOf(rows[i].getServerConnection()).equals(connectionId)
                     && !ConnectionProvider.isTrue(rows[i].getCompleted())) {
                  Project project = new Project();
                  project.load(rows[i], db);
                  loaded.add(project);
               }
            }
         } catch (SQLException e) {
            ConnectionProvider.handleError(e);
         } finally {
            try {
               db.close();
            } catch (SQLException e) {
               ConnectionProvider.handleError(e);
            }
         }
      }
      this.projects = loaded.toArray(new Project[loaded.size()]);
      ItemSelection selection = new ItemSelection();
      for (Project project : this.projects) {
         addProjectEntry(null, selection, 0, project);
      }
      if (state != null) {
         // the items are placed before the selection and the position are restored
         this.itemPanel.doLayout();
         this.itemPanel.setState(state);
      }
      revalidate();
      repaint();
   }
}
