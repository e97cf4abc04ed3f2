/*
 * Checks editor geometry and events on shapes built against the first context of the first diagram
 * of the fixture project. One test checks that moving a shape to the place it already has fires no
 * moved event. Another checks that an arrow's body stops short of its tip while its head still
 * takes hits. The last checks that a callout pointer tracks its shape and its note, and that a
 * resize grip bounds the note's size and stores it. Every test shares one editor, loaded once in
 * setUp.
 */
package app.annotation;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

/** The geometry and events the annotation jobs rest on. */
public class AnnotationRulesTest {
	private static DiagramEditor editor;

	@BeforeClass
	public static void setUp() throws Exception {
		editor = new DiagramEditor(DiagramFixture.load().getDiagrams()[0].getContexts()[0]);
	}

	@Test
	public void aMoveFiresMovedOnceAndAnEqualPlaceNone() {
		RectangleShapeNode shape = new RectangleShapeNode(editor);
		AtomicInteger moved = new AtomicInteger();
		shape.addPropertyChangeListener(ConnectorPointer.MOVED_PROPERTY, e -> moved.incrementAndGet());
		shape.moveTo(5, 5, true);
		shape.moveTo(5, 5, true);
		// Both moves go to (5,5) yet the count is 1, so the second move, to an equal place, must
		// fire no MOVED_PROPERTY event.
		assertEquals(1, moved.get());
	}

	@Test
	public void arrowHasItsHeadAtP2AndItsBodyEnds3PxBefore() {
		ArrowLine arrow = new ArrowLine(editor, new Line2D.Double(20, 50, 120, 50));
		arrow.setBounds(0, 0, 140, 100);
		// The line runs from (20,50) to (120,50); its end point sits 3 px short of P2, at x 117.
		assertEquals(new Point2D.Double(117, 50), arrow.getEndPoint(arrow.getLine()));
		// head: thickness 2, so 10 back from the tip and 10 to each side
		assertTrue(arrow.contains(115, 54));
		// At x 115, 5 px back from the tip, y 54 falls inside the head but y 58 lies beyond its
		// side, and (60,55) is beside the body, not on it.
		assertFalse(arrow.contains(115, 58));
		assertFalse(arrow.contains(60, 55));
	}

	@Test
	public void calloutPointerFollowsItsShapeAndNoteAndTheGripResizesTheNote() throws Exception {
		RectangleShapeNode shape = new RectangleShapeNode(editor);
		shape.setBounds(0, 0, 100, 60);
		AnchorTarget note = new AnchorTarget(editor) {
			void refresh() {
			}
		};
		note.setBounds(400, 20, 20, 20);
		ConnectorPointer pointer = new ConnectorPointer(shape, note);
		shape.moveTo(0, 10, true);
		// from the shape's edge (x 95.9, centre y 40) to a 33 px segment on the note's facing (left) edge
		assertEquals(new java.awt.Rectangle(95, 14, 305, 32), pointer.getBounds());
		note.setLocation(200, 200);
		// The pointer's bounds are checked after MOVED_PROPERTY has been fired by hand on the
		// note.
		note.firePropertyChange(ConnectorPointer.MOVED_PROPERTY, 1, 2);
		assertEquals(new java.awt.Rectangle(74, 65, 152, 135), pointer.getBounds());

		javax.swing.JPanel parent = new javax.swing.JPanel(null);
		parent.setSize(500, 300);
		parent.add(note);
		note.setPreferredSize(new java.awt.Dimension(30, 30));
		NodeResizeHandle grip = new NodeResizeHandle(note);
		parent.add(grip);
		DiagramFixture.drag(grip, 5, 5, 10, 15);
		// A drag of 5 by 10 px leaves the note at its 30x30 preferred size.
		assertEquals(new java.awt.Dimension(30, 30), note.getSize());
		assertEquals(new Point(212, 212), grip.getLocation());
		DiagramFixture.drag(grip, 5, 5, 900, 900);
		// A drag far beyond the parent's 500x300 area stops at 300x100, and that size is written
		// to the Annotation row with Id 0.
		assertEquals(new java.awt.Dimension(300, 100), note.getSize());
		assertEquals(java.util.Arrays.asList("300,100"), DiagramFixture.rows("SELECT Width, Height FROM Annotation WHERE Id=0"));
		try (java.sql.Connection db = ConnectionProvider.getConnection()) {
			// The stored row is deleted so later runs do not see it.
			DiagramFixture.exec(db, "DELETE FROM Annotation WHERE Id=0");
		}
	}
}
