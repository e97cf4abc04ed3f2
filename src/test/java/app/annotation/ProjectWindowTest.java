/*
 * Drives the project window's diagram editor through synthetic mouse events and button clicks,
 * then checks both the Swing components and the database rows left behind. Each test opens a
 * window on the first diagram of a freshly loaded project and closes it afterwards. Drawn
 * annotations are found as the last component in the top layer, and handles in the handle layer.
 * The tests cover drawing arrows, ovals and rectangles; dropping shapes on selected elements;
 * resizing and moving through handles; deleting annotations; recolouring; switching tools; and
 * scrolling. Persistence is checked through the two queries below, which list annotation rows and
 * their pen points in insertion order.
 */
package app.annotation;

import static app.annotation.DiagramFixture.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.sql.Connection;
import java.util.Arrays;

import javax.swing.JLayeredPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The jobs of the project window's diagram editor, through mouse events on its components. */
public class ProjectWindowTest {
	/**
	 * Each row comes back as comma-joined columns, so a freshly drawn unbound 100x50 rectangle
	 * reads Rectangle,100,50,null,null,null.
	 */
	private static final String ROWS = "SELECT Type, Width, Height, TargetId, TargetType, ModelId FROM Annotation WHERE TargetDiagram=7101 ORDER BY Id";
	private static final String POINTS = "SELECT p.AIndex, p.X, p.Y FROM AnnotationPenPoint p JOIN Annotation a ON p.Annotation=a.Id "
			+ "WHERE a.TargetDiagram=7101 ORDER BY a.Id, p.AIndex";
	/**
	 * The window and its parts are rebuilt for every test, so no test sees another test's
	 * annotations on screen.
	 */
	private ProjectWindow window;
	private DiagramEditor editor;
	private ContentPanel content;
	private JLayeredPane layer;

	@Before
	public void open() throws Exception {
		Project project = load();
		window = new ProjectWindow(project, project.getDiagrams()[0]);
		window.setSize(1000, 500);
		window.setVisible(true);
		// flush waits for pending events so that layout has run before the editor's components are
		// read.
		flush();
		editor = window.editor;
		content = editor.getContentPanel();
		layer = editor.getLayeredPane();
	}

	@After
	public void close() {
		window.dispose();
	}

	private Component[] top() {
		return layer.getComponentsInLayer(DiagramEditor.TOP_LAYER);
	}

	private AnnotationComponent last() {
		Component[] top = top();
		// New annotations are added after existing ones, so the last component in the top layer is
		// the one drawn most recently.
		return (AnnotationComponent) top[top.length - 1];
	}

	private <T> T handle(Class<T> type) {
		for (Component c : layer.getComponentsInLayer(DiagramEditor.HANDLE_LAYER)) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
		}
		// Returns null when no handle of that type is showing, which is the case when nothing is
		// selected.
		return null;
	}

	private AnnotationComponent draw(Class<? extends ToolButton> button, int x1, int y1, int x2, int y2) throws Exception {
		ToolButton b = find(editor, button);
		// Clicking a tool button that is already active turns it off, so the button is only
		// clicked when its tool is not current.
		if (editor.getTool() != b.tool) {
			b.doClick();
		}
		drag(content, x1, y1, x2, y2);
		// The second click turns the tool off again, so each draw leaves the editor in its select
		// tool.
		find(editor, button).doClick();
		return last();
	}

	@Test
	public void arrowIsSavedWithPenPointsAndBoundToTheTargetUnderItsEnd() throws Exception {
		find(editor, ArrowToolButton.class).doClick();
		drag(content, 100, 100, 200, 100);
		mouse(content, MOUSE_PRESSED, 100, 300);
		mouse(content, MOUSE_RELEASED, 100, 300);
		drag(content, 250, 250, 320, 130);
		assertEquals(3, top().length);
		assertTrue(last() instanceof ArrowLine);
		// The width and height include 12 px of padding on every side: the 100 px horizontal arrow
		// gives 124 by 24, and the 60 px click line gives 84 by 24. Only the third arrow, whose
		// end lies on a target, gets a TargetId.
		assertEquals(Arrays.asList("Arrow,124,24,null,null,null", "Arrow,84,24,null,null,null", "Arrow,94,144,7402,7,null"), rows(ROWS));
		// a click without a drag: a 60 px line running right (M13)
		assertEquals(Arrays.asList("0,100,100", "1,200,100", "0,100,300", "1,160,300", "0,250,250", "1,320,130"), rows(POINTS));
		// Drawing marks the annotation set as modified, besides writing the rows.
		assertTrue(editor.getContent().getAnnotationSet().isModified());
	}

	@Test
	public void ovalAndRectangleAreDrawnAndGrownToTheMinimumSize() throws Exception {
		AnnotationComponent oval = draw(OvalToolButton.class, 100, 100, 110, 110);
		// The 10x10 drag is grown to the 40x40 minimum around the drag's centre 105,105, giving
		// the top-left corner 85,85.
		assertEquals(new Rectangle(85, 85, 40, 40), oval.getBounds());
		assertTrue(oval.contains(2, 20));
		// The oval is hit near its edge but not at its middle, so only its outline counts as
		// inside.
		assertFalse(oval.contains(20, 20));
		AnnotationComponent rectangle = draw(RectangleShapeFactory.class, 300, 200, 400, 250);
		// A drag larger than the minimum keeps its exact size.
		assertEquals(new Rectangle(300, 200, 100, 50), rectangle.getBounds());
		assertEquals(Arrays.asList("Oval,40,40,null,null,null", "Rectangle,100,50,null,null,null"), rows(ROWS));
	}

	@Test
	public void shapeButtonDropsAShapeOnTheSelectedElement() throws Exception {
		mouse(content, MOUSE_PRESSED, 120, 120);
		mouse(content, MOUSE_RELEASED, 120, 120);
		OvalToolButton oval = find(editor, OvalToolButton.class);
		oval.doClick();
		flush();
		assertTrue(last() instanceof OvalShape);
		// The element clicked at 120,120 receives a 40x40 oval at 100,100, and the oval's row is
		// bound to that element's model.
		assertEquals(new Rectangle(100, 100, 40, 40), last().getBounds());
		// releasing the button drops nothing more
		oval.doClick();
		flush();
		assertEquals(Arrays.asList("Oval,40,40,null,null,7301"), rows(ROWS));
		// the formula: -view x + viewport x + centre * zoom - width / 2
		RectangleShapeFactory rectangle = find(editor, RectangleShapeFactory.class);
		content.setViewPosition(new Point(50, 0));
		editor.getViewport().setLocation(10, 0);
		new DropShapeTask(new DiagramDropHandler(rectangle)).run();
		// With view x 50 and viewport x 10, the drop on the same element lands at -50 + 10 + 100 =
		// 60, where 100 is the centre-minus-half-width term seen in the first drop.
		assertEquals(new Point(60, 100), last().getLocation());
		int shapes = top().length;
		DiagramItem other = new DiagramItem() {
			public boolean isSelected() {
				return true;
			}

			public void setSelected(boolean toSet) {
			}

			public void setSelectionModel(SelectionModel model) {
			}
		};
		// The three selections tried are none, two elements, and an item that is not an element;
		// none of them drops a shape.
		for (DiagramItem[] items : new DiagramItem[][] { {}, { editor.hitTest(new Point(120, 120)), editor.hitTest(new Point(320, 120)) },
				{ other } }) {
			editor.getSelectionModel().setItems(items);
			new DropShapeTask(new DiagramDropHandler(rectangle)).run();
		}
		assertEquals(shapes, top().length);
	}

	@Test
	public void shapeHandlesResizeMoveRebindAndCentre() throws Exception {
		AnnotationComponent shape = draw(RectangleShapeFactory.class, 100, 100, 200, 180);
		// Pressing on the shape's edge selects it and shows its five handles.
		mouse(shape, MOUSE_PRESSED, 2, 40);
		assertEquals(5, layer.getComponentsInLayer(DiagramEditor.HANDLE_LAYER).length);
		NorthWestHandle nw = handle(NorthWestHandle.class);
		drag(nw, 12, 12, 42, 12);
		// Dragging the north-west handle 30 px right moves the left edge from 100 to 130, and the
		// right edge stays at 200.
		assertEquals(new Rectangle(130, 100, 70, 80), shape.getBounds());
		assertEquals(Arrays.asList("Rectangle,70,80,null,null,null"), rows(ROWS));
		nw.resize(100, 0, null);
		// The width cannot fall below 40, so the left edge stops at 200 - 40 = 160.
		assertEquals(160, shape.getX());
		content.setViewPosition(new Point(30, 0));
		nw.resize(-500, 0, null);
		// The left edge stops at the content's left side, which lies at minus the view x, here
		// -30.
		assertEquals(-30, shape.getX());
		content.setViewPosition(new Point(0, 0));
		shape.setBounds(100, layer.getHeight() - 20, 60, 60);
		handle(SouthEastHandle.class).resize(0, 0, null);
		// A shape placed 20 px above the layer's bottom edge is clamped to a height of 20.
		assertEquals(20, shape.getHeight());

		shape.setBounds(100, 100, 60, 40);
		shape.updateHandles();
		CenterMoveHandle centre = handle(CenterMoveHandle.class);
		mouse(centre, MOUSE_PRESSED, 12, 12);
		mouse(centre, MOUSE_DRAGGED, -1000, -1000);
		// A far drag of the centre handle is clamped so that the shape stops at the origin.
		assertEquals(new Point(0, 0), shape.getLocation());
		mouse(centre, MOUSE_DRAGGED, 340 - centre.getX(), 130 - centre.getY());
		mouse(centre, MOUSE_RELEASED, 340 - centre.getX(), 130 - centre.getY());
		// Releasing at 340,130 binds the moved rectangle to the element there, as its ModelId
		// shows.
		assertEquals(Arrays.asList("Rectangle,60,40,null,null,7302"), rows(ROWS));
		shape.setLocation(0, 0);
		mouse(centre, MOUSE_CLICKED, 12, 12);
		// A click on the centre handle moves the 60x40 shape back to 310,110, which centres it on
		// 340,130.
		assertEquals(new Point(310, 110), shape.getLocation());
	}

	@Test
	public void lineEndsMoveClampedAndTheirPenPointsAreUpdated() throws Exception {
		LineAnnotation line = (LineAnnotation) draw(ArrowToolButton.class, 100, 300, 200, 300);
		// The point lies 12 px below the line's bounds top, on the line itself, so it hits the
		// line.
		assertTrue(line.contains(50, 12));
		mouse(line, MOUSE_PRESSED, 50, 12);
		drag(handle(EndHandle.class), 12, 12, 32, 12);
		// Dragging the end handle 20 px right moves P2 from 200,300 to 220,300, and pen point 1 in
		// the database follows.
		assertEquals(new Point2D.Double(220, 300), line.getLine().getP2());
		assertEquals(Arrays.asList("0,100,300", "1,220,300"), rows(POINTS));
		// The proposed x of 10 - 30 is clamped to 0, and y becomes 10 + 5 = 15.
		assertEquals(new Point2D.Double(0, 15), new StartHandle(line, line).clampedPoint(-30, 5, new Point2D.Double(10, 10)));
		try (Connection db = ConnectionProvider.getConnection()) {
			exec(db, "DELETE FROM AnnotationPenPoint WHERE Annotation=7999");
			LineAnnotation.savePenPoint(db, 5, 6, 7999, 0);
			// A second save with the same annotation and index replaces the row instead of adding
			// one, and 7.9 is stored as 7.
			LineAnnotation.savePenPoint(db, 7.9, 8, 7999, 0);
		}
		assertEquals(Arrays.asList("0,7,8"), rows("SELECT AIndex, X, Y FROM AnnotationPenPoint WHERE Annotation=7999"));
	}

	@Test
	public void deleteToolAndPaletteDeleteRemoveTheAnnotationAndItsRows() throws Exception {
		AnnotationComponent arrow = draw(ArrowToolButton.class, 100, 300, 200, 300);
		AnnotationComponent oval = draw(OvalToolButton.class, 300, 300, 350, 350);
		mouse(arrow, MOUSE_PRESSED, 50, 12);
		assertTrue(arrow.hasHandles());
		find(editor, DeleteToolButton.class).doClick();
		mouse(arrow, MOUSE_PRESSED, 50, 12);
		// In delete mode, a press on the annotation removes the component together with its
		// annotation row and all its pen points.
		assertNull(arrow.getParent());
		assertEquals(Arrays.asList("Oval,50,50,null,null,null"), rows(ROWS));
		assertEquals(0, rows(POINTS).size());
		find(editor, DeleteToolButton.class).doClick();
		mouse(oval, MOUSE_PRESSED, 2, 25);
		// The palette's delete button removes the selected annotation even though the delete tool
		// has been switched off again.
		find(editor, ColorPalettePanel.class).getDeleteButton().doClick();
		assertEquals(0, top().length);
		assertEquals(0, rows(ROWS).size());
	}

	@Test
	public void paletteShowsAndChangesTheColourOfTheSelectedAnnotation() throws Exception {
		AnnotationComponent oval = draw(OvalToolButton.class, 100, 100, 150, 150);
		ColorPalettePanel palette = find(editor, ColorPalettePanel.class);
		Component[] swatches = palette.getSwatchPanel().getComponents();
		mouse(oval, MOUSE_PRESSED, 2, 25);
		assertTrue(((ColorSwatch) swatches[2]).isSelected());
		oval.setBackground(new Color(0x3E5FFF));
		palette.setTarget(oval);
		for (int i = 0; i < swatches.length; i++) {
			// After the background is set to 0x3E5FFF, the palette marks only the swatch at index
			// 4 as selected.
			assertEquals(i == 4, ((ColorSwatch) swatches[i]).isSelected());
		}
		mouse(swatches[0], MOUSE_CLICKED, 5, 5);
		// Clicking swatch 0 deselects the previous swatch and recolours the oval to that swatch's
		// colour.
		assertFalse(((ColorSwatch) swatches[4]).isSelected());
		assertEquals(new Color(0xFFFF00), oval.getBackground());
		// a colour that no swatch has selects none, and any swatch then recolours it
		oval.setBackground(new Color(10, 20, 30));
		palette.setTarget(oval);
		for (Component swatch : swatches) {
			assertFalse(((ColorSwatch) swatch).isSelected());
		}
		mouse(swatches[0], MOUSE_CLICKED, 5, 5);
		assertEquals(new Color(0xFFFF00), oval.getBackground());
	}

	/**
	 * Counts how often the content panel has its click tracker registered, which shows whether the
	 * select tool's listener is attached.
	 */
	private int clickTrackers() {
		int n = 0;
		for (MouseListener l : content.getMouseListeners()) {
			n += l == content.getClickTracker() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void selectToolSelectsElementsAndToolButtonsSwitchTools() throws Exception {
		mouse(content, MOUSE_PRESSED, 120, 120);
		mouse(content, MOUSE_RELEASED, 120, 120);
		HitElement element = (HitElement) editor.getItems()[0];
		assertEquals(7301, element.getOwner().getId());
		assertTrue(element.isSelected());
		mouse(content, MOUSE_PRESSED, 600, 600);
		mouse(content, MOUSE_RELEASED, 600, 600);
		assertEquals(0, editor.getItems().length);
		assertFalse(element.isSelected());

		assertEquals(1, clickTrackers());
		ArrowToolButton arrow = find(editor, ArrowToolButton.class);
		arrow.doClick();
		assertSame(arrow.tool, editor.getTool());
		// Choosing another tool detaches the click tracker, and the delete tool attaches exactly
		// one again rather than a duplicate.
		assertEquals(0, clickTrackers());
		find(editor, DeleteToolButton.class).doClick();
		assertEquals(1, clickTrackers());
		assertFalse(arrow.isSelected());
		arrow.doClick();
		arrow.doClick();
		// Clicking the active tool's button a second time falls back to the select tool and leaves
		// the button unselected.
		assertTrue(editor.getTool() instanceof SelectTool);
		assertFalse(arrow.isSelected());
		assertEquals(1, clickTrackers());
	}

	private void wheel(int modifiers) throws Exception {
		ViewportWrapper viewport = editor.getViewport();
		MouseWheelEvent e = new MouseWheelEvent(viewport, MOUSE_WHEEL, 0, modifiers, 10, 10, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1);
		// The wheel event is dispatched on the event thread and waited for, so the view position
		// can be read right after.
		javax.swing.SwingUtilities.invokeAndWait(() -> viewport.dispatchEvent(e));
	}

	/** A drag of the background by dx; the release comes where the pointer stays on the screen. */
	private void scroll(int dx) throws Exception {
		int before = content.getX();
		mouse(content, MOUSE_PRESSED, 300, 300);
		mouse(content, MOUSE_DRAGGED, 300 + dx, 300);
		// The content moves while it is dragged, so the release point is shifted back by that
		// movement to keep the pointer at the same screen spot.
		mouse(content, MOUSE_RELEASED, 300 + dx - (content.getX() - before), 300);
	}

	@Test
	public void diagramScrollsByDragAndWheelWithinItsPicture() throws Exception {
		int maxX = 1000 - editor.getViewport().getWidth();
		for (int[] dragBy : new int[][] { { 30, 70 }, { 500, 0 }, { -5000, maxX } }) {
			content.setViewPosition(new Point(100, 0));
			editor.getViewport().doLayout();
			scroll(dragBy[0]);
			// Starting from view x 100, a drag of 30 gives 70, a drag of 500 stops at 0, and a
			// drag of -5000 stops at the largest view x, 1000 minus the viewport width.
			assertEquals(dragBy[1], content.getViewPosition().x);
		}
		content.getClickTracker().setConstrained(true);
		scroll(-200);
		// With the tracker constrained, a drag that would pass the left end stops at view x 0.
		assertEquals(0, content.getViewPosition().x);
		content.getClickTracker().setConstrained(false);
		wheel(0);
		assertEquals(60, content.getViewPosition().y);
		wheel(InputEvent.CTRL_DOWN_MASK);
		// A wheel turn with Ctrl held leaves the vertical position at 60.
		assertEquals(60, content.getViewPosition().y);
	}

	@Test
	public void annotationsFollowTheScrolledDiagram() throws Exception {
		AnnotationComponent shape = draw(RectangleShapeFactory.class, 100, 100, 200, 180);
		LineAnnotation line = (LineAnnotation) draw(ArrowToolButton.class, 100, 300, 200, 300);
		scroll(-90);
		flush();
		assertEquals(-90, content.getX());
		// Annotations move with the content: the shape drawn at x 100 now sits at 100 - 90 = 10.
		assertEquals(10, shape.getX());
		assertEquals(10.0, line.getLine().getX1(), 0);
		// content x 200 is layered-pane x 110 at offset -90, stored as 200
		line = (LineAnnotation) draw(ArrowToolButton.class, 200, 400, 240, 400);
		assertEquals(110.0, line.getLine().getX1(), 0);
		// The pen point is stored in content coordinates, 200,400, not in the layered pane's
		// 110,400.
		assertEquals("0,200,400", rows(POINTS).get(2));
		assertEquals(new Rectangle(38, 38, 124, 24), new ArrowLine(editor, new Line2D.Double(50, 50, 150, 50)).getPaddedBounds());
		// M16: content shorter than the grown viewport shows from the top
		content.setViewPosition(new Point(0, 100));
		editor.getViewport().setBounds(0, 0, 300, 900);
		assertEquals(0, content.getViewPosition().y);
	}
}
