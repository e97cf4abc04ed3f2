/*
 * load() first deletes all fixture rows with ids from 9000 to 9999 in each table, then inserts the
 * project, its two diagrams, five elements with their models, actors, requirements, viewports, a
 * combined model and reference items, and writes a small PNG for the documenting diagram.
 * diagram() and editor() read these rows back through Project.load, so load must run first.
 * select, find and onEdt are helpers for the Swing tests built on this data.
 */
package app.annotation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

/**
 * Rows of one project with a diagram whose elements are a requirement (x 10), a second requirement
 * without actors (x 60), a step list (x 110), a combined model (x 160) and an element with
 * references (x 210); the requirement's owner is documented by diagram 9102.
 */
class TextLinkFixture {
   static final int PROJECT = 9001, DIAGRAM = 9101, DOC_DIAGRAM = 9102;
   /**
    * Two step rows: s1 has a procedure id and marks its cells with celltype spans, while s2 has
    * plain cells with neither.
    */
   static final String STEPS = "<table><tr stepid=\"s1\" testingprocedureid=\"p1\"><td><span celltype=\"procedure\">open the file</span></td>"
         + "<td><span celltype=\"expectedResult\">it opens</span></td></tr><tr stepid=\"s2\"><td>save it</td><td>saved</td></tr></table>";

   /**
    * Binds the values in order to parameters 1 to n and runs the statement as an update.
    */
   static void row(Connection db, String sql, Object... values) throws Exception {
      try (PreparedStatement st = db.prepareStatement(sql)) {
         for (int i = 0; i < values.length; i++) {
            st.setObject(i + 1, values[i]);
         }
         st.executeUpdate();
      }
   }

   static void load() throws Exception {
      try (Connection db = ConnectionProvider.getConnection()) {
         // Each entry is a table followed by its id column, completed below into "DELETE FROM …
         // BETWEEN 9000 AND 9999", so load can run again without duplicate keys.
         for (String table : new String[] { "Project WHERE AnnotationId", "Diagram WHERE Id", "DiagramElement WHERE Id", "Model WHERE Id",
               "Viewport WHERE Id", "CombinedModel WHERE Id", "ReferenceItem WHERE Id", "Requirement WHERE ModelId",
               "RequirementActor WHERE ActorModel", "Annotation WHERE TargetDiagram" }) {
            row(db, "DELETE FROM " + table + " BETWEEN 9000 AND 9999");
         }
         row(db, "INSERT INTO Project (AnnotationId, ServerId, ServerConnection, Name) VALUES (?, 1, 1, 'P')", PROJECT);
         row(db, "INSERT INTO Diagram (Id, Project, Name) VALUES (?, ?, 'Main'), (?, ?, 'Doc')", DIAGRAM, PROJECT, DOC_DIAGRAM, PROJECT);
         String[] kinds = { "requirement", "requirement", "steps", "combined", null };
         for (int i = 0; i < kinds.length; i++) {
            // Element i gets id 9201+i at x = 10 + 50i (10, 60, 110, 160, 210), is 40 by 30 at y
            // 10, and has a model of the same id whose DiagramId is 9102. The fifth element has a
            // null kind.
            row(db, "INSERT INTO DiagramElement (Id, Diagram, X, Y, Width, Height, ModelId, ModelType, Kind) VALUES (?, ?, ?, 10, 40, 30, ?, 1, ?)",
                  9201 + i, DIAGRAM, 10 + 50 * i, 9201 + i, kinds[i]);
            row(db, "INSERT INTO Model (Id, Name, DiagramId) VALUES (?, 'element', ?)", 9201 + i, DOC_DIAGRAM);
         }
         for (int i = 0; i < 3; i++) {
            // For i = 0 to 2, model 9301+i points to actor model 9311+i, named A, B and C; each of
            // the three is a primary actor of R-1.
            row(db, "INSERT INTO Model (Id, Name, ActorId) VALUES (?, 'use', ?), (?, ?, NULL)", 9301 + i, 9311 + i, 9311 + i, "ABC".substring(i, i + 1));
            row(db, "INSERT INTO RequirementActor (Requirement, ActorModel, Kind) VALUES ('R-1', ?, 'primary')", 9301 + i);
         }
         // 9301 is listed again as supporting, so the same actor appears under R-1 with two kinds.
         row(db, "INSERT INTO RequirementActor (Requirement, ActorModel, Kind) VALUES ('R-1', 9301, 'supporting')");
         // R-1 has a blank rank of two spaces and all its details filled in; R-2 has no actors and
         // null details.
         row(db, "INSERT INTO Requirement (Id, ModelId, Rank, Justification, BusinessModel, Setup, Configurations) VALUES "
               + "('R-1', 9201, '  ', 'because', TRUE, 'a lab', 'two PCs'), ('R-2', 9202, 'High', NULL, NULL, NULL, NULL)");
         // The doubled quote is SQL escaping, so the first target id is stored as t'1.
         row(db, "INSERT INTO Viewport (Id, ModelId, Name, TargetId, Content) VALUES (9401, 9203, 'First', 't''1', ?), (9402, 9203, 'Second', 't2', ?)",
               "<html><body>" + STEPS + "</body></html>", "<p>none</p>");
         row(db, "INSERT INTO CombinedModel (Id, ModelId, Content) VALUES (9501, 9204, ?)",
               "<html><body><p><img src=\"modelTypeIcons/actor.png\"> Actor</p>" + STEPS + "</body></html>");
         // Each string carries the rest of the column list and the matching values; the loop
         // closes the parenthesis. The five items carry a URL, a diagram, a shape, an element, and
         // only a name.
         String[] refs = { "Url, Name, DescriptionSource) VALUES (9601, 9205, 'http://x.org', 'Site', 'the site'",
               "Diagram, Name) VALUES (9602, 9205, 5, 'folder/Main'", "Shape, Name) VALUES (9603, 9205, 'box', 'Box'",
               "Element, Name) VALUES (9604, 9205, 'el', 'Actor'", "Name) VALUES (9605, 9205, 'Nothing'" };
         for (String ref : refs) {
            row(db, "INSERT INTO ReferenceItem (Id, ModelId, " + ref + ")");
         }
      }
      File picture = new File(AnnotationUtils.imagesPath(String.valueOf(PROJECT)) + DOC_DIAGRAM + ".png");
      picture.getParentFile().mkdirs();
      ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", picture);
   }

   static Diagram diagram() throws Exception {
      Project project = new Project();
      try (Connection db = ConnectionProvider.getConnection()) {
         project.load(ServerRecord.findByQuery(db, "AnnotationId=" + PROJECT, null)[0], db);
      }
      // The diagram order is not assumed; the one whose id is DIAGRAM is returned.
      return project.getDiagrams()[project.getDiagrams()[0].getId() == DIAGRAM ? 0 : 1];
   }

   /** The editor of the fixture's diagram, as the project window makes it. */
   static DiagramEditor editor() throws Exception {
      return new DiagramEditor(diagram().getContexts()[0]);
   }

   /** Selects the element at x (0: nothing) as a click of the select tool does. */
   static void select(DiagramEditor editor, int x) {
      // x + 1 and y 11 land one pixel inside the top-left corner of the element at x, whose top
      // edge is at y 10.
      editor.selectElement(x == 0 ? null : editor.hitTest(new Point(x + 1, 11)));
   }

   /**
    * Depth-first search; a matching child is returned before its own children are searched.
    */
   static <T> T find(Container container, Class<T> type) {
      for (Component child : container.getComponents()) {
         if (type.isInstance(child)) {
            return type.cast(child);
         }
         T found = child instanceof Container ? find((Container) child, type) : null;
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   static void onEdt(Runnable task) throws Exception {
      SwingUtilities.invokeAndWait(task);
      // The second, empty call waits for anything the task queued with invokeLater.
      SwingUtilities.invokeAndWait(() -> { });
   }
}
