/*
 * Swing tests that show real frames. A CanvasPanel in a scroll pane is expected to keep its canvas
 * child on the visible part of the panel. A ViewportPanel holding a JList inside a ViewportWrapper
 * is expected to turn a click into a row selection and a drag into vertical scrolling. Each test's
 * frame is disposed afterwards.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class ViewportsTest {

   private JFrame frame;

   @After
   public void dispose() throws Exception {
      // frame stays null when a test fails before show runs.
      if (frame != null)
         SwingUtilities.invokeAndWait(frame::dispose);
   }

   private void show(JComponent content, int w, int h) throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         frame = new JFrame();
         frame.setContentPane(content);
         frame.setSize(w, h);
         frame.setVisible(true);
      });
   }

   private static void onEdt(Runnable r) throws Exception {
      SwingUtilities.invokeAndWait(r);
   }

   /** Waits until painting has queued the canvas update and it has run. */
   private static void settle(CanvasPanel panel) throws Exception {
      // Up to 50 rounds: repaint, wait 20 ms, then flush the EDT twice so that an update queued
      // during painting has run; it stops once the canvas bounds equal a non-empty visible
      // rectangle, and otherwise returns silently, leaving the assertions to fail.
      for (int i = 0; i < 50; i++) {
         onEdt(panel::repaint);
         Thread.sleep(20);
         onEdt(() -> { });
         onEdt(() -> { });
         Rectangle visible = new Rectangle();
         onEdt(() -> panel.computeVisibleRect(visible));
         if (panel.canvas.getBounds().equals(visible) && !visible.isEmpty())
            return;
      }
   }

   @Test
   public void canvasFollowsTheVisiblePartOfItsPanel() throws Exception {
      CanvasPanel panel = new CanvasPanel();
      panel.setPreferredSize(new Dimension(400, 400));
      JScrollPane scroll = new JScrollPane(panel);
      // A 400 by 400 panel in a 200 by 100 frame, so only part of it is visible.
      show(scroll, 200, 100);
      settle(panel);
      Rectangle visible = new Rectangle();
      onEdt(() -> panel.computeVisibleRect(visible));
      assertEquals(visible, panel.canvas.getBounds());

      onEdt(() -> scroll.getViewport().setViewPosition(new Point(50, 60)));
      settle(panel);
      onEdt(() -> panel.computeVisibleRect(visible));
      assertEquals(new Point(50, 60), visible.getLocation());
      assertEquals(visible, panel.canvas.getBounds());
   }

   private static MouseEvent mouse(ViewportPanel vp, int id, int y) {
      return new MouseEvent(vp, id, 0, InputEvent.BUTTON1_DOWN_MASK, 10, y, 1, false, MouseEvent.BUTTON1);
   }

   private ViewportPanel listViewport(JList<String> list) throws Exception {
      ViewportPanel vp = new ViewportPanel(new Workspace());
      vp.add(list);
      show(new ViewportWrapper(vp), 200, 200);
      // Flushes the EDT so that the frame's layout has run before events are sent.
      onEdt(() -> { });
      return vp;
   }

   @Test
   public void clickSelectsTheRowUnderThePointer() throws Exception {
      String[] rows = new String[50];
      for (int i = 0; i < rows.length; i++)
         rows[i] = "row " + i;
      JList<String> list = new JList<String>(rows);
      ViewportPanel vp = listViewport(list);
      List<Boolean> handling = new ArrayList<Boolean>();
      // Records clickHandling at each selection change; it must be true while the click selects
      // and false once the click is over.
      list.addListSelectionListener(e -> handling.add(vp.clickHandling));
      onEdt(() -> {
         // 2 px into row 3, in the panel's coordinates.
         int y = list.getCellBounds(3, 3).y + 2;
         vp.dispatchEvent(mouse(vp, MouseEvent.MOUSE_PRESSED, y));
         vp.dispatchEvent(mouse(vp, MouseEvent.MOUSE_RELEASED, y));
      });
      assertEquals(3, list.getSelectedIndex());
      assertTrue(handling.contains(true));
      assertFalse(vp.clickHandling);
   }

   @Test
   public void dragScrollsVerticallyAndKeepsTheSelection() throws Exception {
      String[] rows = new String[50];
      for (int i = 0; i < rows.length; i++)
         rows[i] = "row " + i;
      JList<String> list = new JList<String>(rows);
      ViewportPanel vp = listViewport(list);
      onEdt(() -> {
         // Press at y 100 and drag to y 40: a 60 px upward move, which scrolls the view to 0,60,
         // moves the panel to y -60, and selects nothing.
         vp.dispatchEvent(mouse(vp, MouseEvent.MOUSE_PRESSED, 100));
         vp.dispatchEvent(new MouseEvent(vp, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 0, 40, 1,
               false, MouseEvent.NOBUTTON));
         // the pointer stays put on the screen while the panel moves up by 60 under it
         vp.dispatchEvent(mouse(vp, MouseEvent.MOUSE_RELEASED, 100));
      });
      assertEquals(-1, list.getSelectedIndex());
      assertEquals(new Point(0, 60), vp.getViewPosition());
      assertEquals(-60, vp.getY());
   }

   @Test
   public void clickOnAnEmptyListSelectsNothing() throws Exception {
      JList<String> list = new JList<String>();
      ViewportPanel vp = listViewport(list);
      onEdt(() -> {
         vp.dispatchEvent(mouse(vp, MouseEvent.MOUSE_PRESSED, 5));
         vp.dispatchEvent(mouse(vp, MouseEvent.MOUSE_RELEASED, 5));
      });
      assertEquals(-1, list.getSelectedIndex());
      assertFalse(vp.clickHandling);
   }
}
