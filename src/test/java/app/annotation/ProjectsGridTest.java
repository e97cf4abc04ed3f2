/*
 * Tests GridView's layout of GridItems and the mouse behaviour of their canvases: click to select,
 * drag to pan or scroll, and buttons to zoom. Before each test, five items sharing one
 * ItemSelection are laid out on the event thread inside a 700x200 ViewportWrapper, each with a
 * listener that supplies a model string and counts drag ends. Every mouse event goes through the
 * mouse helper with button 1, and each assertion runs after onEdt has returned, once the events
 * have been handled.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Before;
import org.junit.Test;

/**
 * The grid of project items: layout, selection, panning, zooming and scrolling (run under xvfb-run).
 */
public class ProjectsGridTest {

   private GridView grid;
   private ViewportWrapper wrapper;
   /**
    * Five items fill three rows at this width, which gives the tests a grid taller than its 200 px
    * viewport.
    */
   private GridItem[] items = new GridItem[5];
   /**
    * Counted by the listeners' onDragEnd, so a test can tell a picture pan from a grid scroll.
    */
   private int dragEnds;

   @Before
   public void layOutFiveItems() throws Exception {
      // All Swing set-up runs on the event thread and is waited for, so the tests start with a
      // finished layout.
      ProjectsFixture.onEdt(() -> {
         grid = new GridView();
         grid.setViewSize(new Dimension(200, 150));
         wrapper = new ViewportWrapper(grid);
         ItemSelection selection = new ItemSelection();
         for (int i = 0; i < items.length; i++) {
            final Object model = "item " + i;
            items[i] = new GridItem(new NullGridListener() {
               @Override
               public Object getModel() {
                  return model;
               }

               @Override
               public void onDragEnd(GridItem item) {
                  dragEnds++;
               }
            });
            // Sharing one ItemSelection lets selecting one item affect the selection state of the
            // others.
            items[i].setSelection(selection);
            grid.addItem(items[i]);
         }
         wrapper.setBounds(0, 0, 700, 200);
         wrapper.doLayout();
         // The wrapper, the grid and then every item are laid out in turn, so item and canvas
         // sizes are set before any test measures them.
         grid.doLayout();
         for (GridItem item : items) {
            item.doLayout();
         }
      });
   }

   private static void mouse(Component target, int id, int x, int y) {
      // Press and drag events carry the button-1 down mask, while a release carries no modifiers.
      target.dispatchEvent(new MouseEvent(target, id, 0, id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
            x, y, 1, false, MouseEvent.BUTTON1));
   }

   @Test
   public void itemsRunInRowsAndANewRowScrollsIntoView() throws Exception {
      int height = items[0].getHeight();
      assertEquals(new Point(30, 25), items[0].getLocation());
      assertEquals(new Point(292, 25), items[1].getLocation());
      assertEquals(new Point(30, 25 + height + 50), items[2].getLocation());
      // Three rows below a 25 px top inset and two 50 px gaps give 25 + 3h + 100.
      assertEquals(25 + 3 * height + 100, grid.getPreferredSize().height);
      // measured before any layout, the rows come out the same
      GridView fresh = new GridView();
      ProjectsFixture.onEdt(() -> {
         fresh.setViewSize(new Dimension(200, 150));
         for (int i = 0; i < 5; i++) {
            fresh.addItem(new GridItem(null));
         }
         // The fresh grid is only sized and never laid out, yet its preferred height matches the
         // laid-out grid.
         fresh.setSize(700, 200);
      });
      assertEquals(25 + 3 * height + 100, fresh.getPreferredSize().height);
      ProjectsFixture.onEdt(() -> grid.scrollToItem(items[4]));
      // Scrolling to the last row brings the grid's bottom into view: the view y becomes the
      // preferred height minus the 200 px viewport, and the grid itself moves up by the same
      // amount.
      assertEquals(25 + 3 * height + 100 - 200, grid.getViewPosition().y);
      assertEquals(-grid.getViewPosition().y, grid.getY());
      ProjectsFixture.onEdt(() -> grid.scrollToItem(items[0]));
      // Scrolling to the first item afterwards leaves the view where it was.
      assertEquals(25 + 3 * height + 100 - 200, grid.getViewPosition().y);
   }

   @Test
   public void aBackgroundClickClearsTheSelectionAndItsSavedState() throws Exception {
      ProjectsFixture.onEdt(() -> mouse(items[1].getCanvas(), MouseEvent.MOUSE_CLICKED, 20, 20));
      assertTrue(items[1].isSelected());
      // Selecting an item saves its model in the grid state under selectedGridItemModels.
      assertEquals("item 1", ((Object[]) grid.getState().get("selectedGridItemModels"))[0]);
      ProjectsFixture.onEdt(() -> mouse(grid, MouseEvent.MOUSE_CLICKED, 5, 5));
      assertFalse(items[1].isSelected());
      // A click on the grid background clears the selection and removes the key from the state.
      assertNull(grid.getState().get("selectedGridItemModels"));

      // restored over a grid that also holds an item whose listener has no model
      ProjectsFixture.onEdt(() -> {
         items[4].select();
         java.util.Properties state = grid.getState();
         items[4].setSelected(false);
         grid.removeItem(items[4]);
         // An item with a null listener has no model, and restoring the state must skip it without
         // failing.
         GridItem plain = new GridItem(null);
         plain.setSelection(items[0].getSelection());
         grid.addItem(plain);
         grid.addItem(items[4]);
         grid.setState(state);
      });
      // setState matches the saved model to items[4] again after it was removed and added back at
      // a new position.
      assertTrue(items[4].isSelected());
   }

   @Test
   public void dragPansTheSelectedPictureAndScrollsTheGridOtherwise() throws Exception {
      GridCanvas canvas = items[0].getCanvas();
      ProjectsFixture.onEdt(() -> {
         items[0].select();
         mouse(canvas, MouseEvent.MOUSE_PRESSED, 50, 50);
         mouse(canvas, MouseEvent.MOUSE_DRAGGED, 53, 48);
         mouse(canvas, MouseEvent.MOUSE_DRAGGED, 60, 40);
         mouse(canvas, MouseEvent.MOUSE_RELEASED, 60, 40);
      });
      // Dragging the selected picture from 50,50 to 60,40 pans its image by 10,-10 and reports one
      // drag end, while the grid does not scroll.
      assertEquals(new Point(10, -10), canvas.getImageView().getOffset());
      assertEquals(1, dragEnds);
      assertEquals(new Point(0, 0), grid.getViewPosition());

      GridCanvas other = items[3].getCanvas();
      ProjectsFixture.onEdt(() -> {
         mouse(other, MouseEvent.MOUSE_PRESSED, 50, 100);
         mouse(other, MouseEvent.MOUSE_DRAGGED, 80, 60);
         // the grid moved up by 40 under the mouse
         mouse(other, MouseEvent.MOUSE_RELEASED, 80, 100);
      });
      // On an unselected item the same kind of drag scrolls the grid instead: moving 40 px up
      // gives view y 40, x stays at 0, and no drag end is reported.
      assertEquals(new Point(0, 40), grid.getViewPosition());
      assertEquals(new Point(0, 0), other.getImageView().getOffset());
      assertEquals(1, dragEnds);
   }

   @Test
   public void zoomKeepsTheCentreAndNeverDropsBelowATenth() throws Exception {
      GridItem item = items[0];
      ProjectsFixture.onEdt(() -> {
         item.select();
         item.setBounds(item.getX(), item.getY(), 212, item.getHeight());
         item.doLayout();
      });
      // The canvas takes the item's full 212 px width and a height of 162.
      assertEquals(new Dimension(212, 162), item.getCanvas().getSize());
      ProjectsFixture.onEdt(() -> mouse(item.zoomInButton, MouseEvent.MOUSE_CLICKED, 1, 1));
      assertEquals(1.1, item.getCanvas().getImageView().getZoom(), 1e-9);
      // One zoom-in step multiplies the zoom by 1.1 and moves the offset so that the canvas centre
      // stays over the same point of the picture.
      assertEquals(new Point(-10, -7), item.getCanvas().getImageView().getOffset());
      for (int i = 0; i < 15; i++) {
         ProjectsFixture.onEdt(() -> mouse(item.zoomOutButton, MouseEvent.MOUSE_CLICKED, 1, 1));
      }
      // Fifteen zoom-out steps would go below a tenth, but the zoom stops at 0.1, and the offset
      // stays bounded.
      assertEquals(0.1, item.getCanvas().getImageView().getZoom(), 1e-9);
      assertTrue(Math.abs(item.getCanvas().getImageView().getOffset().x) < 1000);
   }
}
