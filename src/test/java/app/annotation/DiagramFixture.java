/*
 * Builds the diagram fixture in the database and on disk, and gives tests helpers for running SQL,
 * reading rows as comma-joined strings, sending mouse events on the event thread, finding
 * components and flushing the event queue. load first deletes every row whose ids fall in 7000 to
 * 7999, so each run starts from the same state. It then inserts the project, both diagrams and two
 * elements, writes a blank picture for diagram A, and loads the Project through its ServerRecord.
 */
package app.annotation;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

/**
 * Project 7001 (server id 7777) with diagrams A (7101, a 1000x800 picture) and B (7102). A holds
 * element 7201 at (100,100,40,40), model 7301 type 7, and target element 7202 at (300,100,80,60),
 * model 7302 type 7, target 7402.
 */
class DiagramFixture {
	static final int PROJECT = 7001, SERVER_ID = 7777, A = 7101, B = 7102;

	static Project load() throws Exception {
		// MouseEvent's class set-up takes the toolkit lock: done here, before a window can get X events.
		MouseEvent.getMouseModifiersText(0);
		try (Connection db = ConnectionProvider.getConnection()) {
			// Pen points go first because they are selected through Annotation rows, which the
			// next loop deletes.
			exec(db, "DELETE FROM AnnotationPenPoint WHERE Annotation IN (SELECT Id FROM Annotation WHERE TargetDiagram BETWEEN 7000 AND 7999)");
			for (String table : new String[] { "Annotation WHERE TargetDiagram", "Project WHERE AnnotationId", "Diagram WHERE Id",
					"DiagramElement WHERE Id" }) {
				// Each entry pairs a table with its id column, giving for example DELETE FROM
				// Diagram WHERE Id BETWEEN 7000 AND 7999.
				exec(db, "DELETE FROM " + table + " BETWEEN 7000 AND 7999");
			}
			exec(db, "INSERT INTO Project (AnnotationId, ServerId, ServerConnection, Name) VALUES (?, ?, 1, 'Fixture')", PROJECT, SERVER_ID);
			exec(db, "INSERT INTO Diagram (Id, Project, Name) VALUES (?, ?, 'A'), (?, ?, 'B')", A, PROJECT, B, PROJECT);
			exec(db, "INSERT INTO DiagramElement (Id, Diagram, X, Y, Width, Height, ModelId, ModelType, TargetId) VALUES "
					+ "(7201, ?, 100, 100, 40, 40, 7301, 7, NULL), (7202, ?, 300, 100, 80, 60, 7302, 7, 7402)", A, A);
			// The picture is an all-black 1000x800 PNG named after diagram A in the project's
			// images folder, and its parent folders are created first.
			File picture = new File(AnnotationUtils.imagesPath(String.valueOf(PROJECT)) + A + ".png");
			picture.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "png", picture);
			Project project = new Project();
			// The insert above makes exactly one matching row, so [0] is that project's record.
			project.load(ServerRecord.findByQuery(db, "AnnotationId=" + PROJECT, null)[0], db);
			return project;
		}
	}

	static void exec(Connection db, String sql, Object... values) throws Exception {
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// JDBC parameters are 1-based, so values[0] binds the first ?.
				st.setObject(i + 1, values[i]);
			}
			st.executeUpdate();
		}
	}

	/** The rows of a query, each as "v1,v2,...". */
	static List<String> rows(String sql, Object... values) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection db = ConnectionProvider.getConnection(); PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				st.setObject(i + 1, values[i]);
			}
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					StringBuilder row = new StringBuilder();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						// A SQL NULL column comes out as the word null through
						// StringBuilder.append, so a row of 300 and NULL reads "300,null".
						row.append(i > 1 ? "," : "").append(rs.getString(i));
					}
					rows.add(row.toString());
				}
			}
		}
		return rows;
	}

	/** A left-button press, drag (no button), release or click at (x,y) of the component. */
	static void mouse(Component c, int id, int x, int y) throws Exception {
		// Drag events carry no button but keep BUTTON1_DOWN_MASK in their modifiers, as a drag
		// with the button held would.
		int button = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, button);
		// invokeAndWait returns only after the listeners have handled the event, so a test can
		// assert straight away.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(e));
	}

	static void drag(Component c, int x1, int y1, int x2, int y2) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1);
		mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2);
		// The release comes at the drag's end point, and no intermediate drag steps are sent.
		mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	static <T> T find(java.awt.Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			// Depth-first in child order, returning the first match; the container passed in is
			// never tested itself.
			T found = type.isInstance(child) ? type.cast(child)
					: child instanceof java.awt.Container ? find((java.awt.Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void flush() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
		// A second round trip also lets tasks run that were queued by a task during the first.
		SwingUtilities.invokeAndWait(() -> { });
	}
}
