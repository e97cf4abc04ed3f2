/*
 * Unit tests of small Swing parts, run on components that are never shown: the search bar's
 * layout, tabs sharing a TabSelectionModel, tab painting, TriangleIcon, RolloverFocusListener, and
 * an EditorBridge that reads the current viewport of an EditorController. The last test inserts
 * its own Viewport rows 8801 and 8802.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.Test;

public class WidgetsTest {

   private static int rgb(BufferedImage image, int x, int y) {
      return image.getRGB(x, y);
   }

   private static void release(SelectableTab tab, int button) {
      // A release alone, with no press, at 5,5 with the given button; this is the only input these
      // tests use to select a tab.
      tab.dispatchEvent(new MouseEvent(tab, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, button));
   }

   @Test
   public void searchBarLaysOutIconIndicatorAndField() {
      SearchBar bar = new SearchBar();
      JTextField field = bar.getSearchField();
      Component icon = bar.getComponent(0);
      int iconWidth = icon.getPreferredSize().width;
      Dimension fieldSize = field.getPreferredSize();
      Dimension pref = bar.getPreferredSize();
      // Width is 9 + icon width + 8 + field width. Height is the tallest of the icon, 8 and the
      // field, plus 6.
      assertEquals(9 + iconWidth + 8 + fieldSize.width, pref.width);
      assertEquals(Math.max(Math.max(icon.getPreferredSize().height, 8), fieldSize.height) + 6, pref.height);

      bar.setSize(300, pref.height);
      bar.doLayout();
      assertEquals(6, icon.getX());
      assertEquals(6 + iconWidth + 8, field.getX());
      // The field fills the rest of the 300 px, leaving 3 px on the right, and is centred
      // vertically.
      assertEquals(300 - field.getX() - 3, field.getWidth());
      assertEquals(pref.height / 2 - fieldSize.height / 2, field.getY());
   }

   @Test
   public void tabsOfOneModelFormASingleSelection() {
      TabSelectionModel model = new TabSelectionModel();
      final List<Object> changes = new ArrayList<Object>();
      model.getChangeSupport().addPropertyChangeListener(e -> {
         changes.add(e.getOldValue());
         changes.add(e.getNewValue());
      });
      final int[] activations = { 0 };
      SelectableTab t1 = new SelectableTab();
      SelectableTab t2 = new SelectableTab() {
         @Override
         protected void onActivate() {
            activations[0]++;
         }
      };
      t1.setSelectionModel(model);
      t2.setSelectionModel(model);

      // t1, then t2, then t2 again. Only the first two releases fire a change, giving old/new
      // pairs null→t1 and t1→t2, and the overridden onActivate runs once.
      release(t1, MouseEvent.BUTTON1);
      release(t2, MouseEvent.BUTTON1);
      release(t2, MouseEvent.BUTTON1);
      assertFalse(t1.isSelected());
      assertTrue(t2.isSelected());
      assertSame(t2, model.getSelected());
      assertEquals(4, changes.size());
      assertNull(changes.get(0));
      assertSame(t1, changes.get(1));
      assertSame(t1, changes.get(2));
      assertSame(t2, changes.get(3));
      assertEquals(1, activations[0]);
      assertTrue(t2.getIndicator().isVisible());
      assertFalse(t1.getIndicator().isVisible());
   }

   @Test
   public void disabledTabOrOtherButtonIgnoresTheClick() {
      SelectableTab tab = new SelectableTab();
      // The right button is ignored, and so is the left button once the tab is disabled.
      release(tab, MouseEvent.BUTTON3);
      assertFalse(tab.isSelected());
      tab.setEnabled(false);
      release(tab, MouseEvent.BUTTON1);
      assertFalse(tab.isSelected());
   }

   @Test
   public void selectedTabPaintsPanelColourAndUnselectedStaysClear() {
      SelectableTab tab = new SelectableTab();
      Dimension size = tab.getPreferredSize();
      assertEquals(new Dimension(29, 18), size);
      tab.setSize(size);
      tab.doLayout();
      BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
      tab.paint(image.createGraphics());
      assertEquals(0, rgb(image, 1, 1));

      // toggle selects the tab without any selection model.
      tab.toggle();
      tab.paint(image.createGraphics());
      assertEquals(RenderHints.PANEL_COLOR.getRGB(), rgb(image, 1, 1));
      assertEquals(RenderHints.SELECTED_COLOR, tab.getComponent(0).getForeground());
      assertEquals(RenderHints.SELECTED_COLOR, tab.getIndicator().getBackground());
   }

   @Test
   public void triangleDirectionsAndAntialiasReset() {
      BufferedImage down = new BufferedImage(6, 6, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = down.createGraphics();
      // OFF is set before painting; afterwards the hint is DEFAULT, not the OFF set here.
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      new TriangleIcon(Color.BLUE, 6, TriangleIcon.DOWN).paintIcon(null, g, 0, 0);
      assertEquals(RenderingHints.VALUE_ANTIALIAS_DEFAULT, g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
      // DOWN fills near the top centre and leaves the bottom-left corner clear, so it points down;
      // UP below is the mirror image.
      assertEquals(Color.BLUE.getRGB(), rgb(down, 3, 1));
      assertEquals(0, rgb(down, 0, 5));

      BufferedImage up = new BufferedImage(6, 6, BufferedImage.TYPE_INT_ARGB);
      new TriangleIcon(Color.BLUE, 6, TriangleIcon.UP).paintIcon(null, up.createGraphics(), 0, 0);
      assertEquals(Color.BLUE.getRGB(), rgb(up, 3, 4));
      assertEquals(0, rgb(up, 0, 0));

      BufferedImage none = new BufferedImage(6, 6, BufferedImage.TYPE_INT_ARGB);
      // The single-argument form paints nothing anywhere in the 6 by 6 image.
      new TriangleIcon(7).paintIcon(null, none.createGraphics(), 0, 0);
      for (int x = 0; x < 6; x++)
         for (int y = 0; y < 6; y++)
            assertEquals(0, rgb(none, x, y));
   }

   @Test
   public void focusedButtonLooksRolledOver() {
      JToggleButton button = new JToggleButton();
      FocusListener listener = new RolloverFocusListener();
      listener.focusGained(new FocusEvent(button, FocusEvent.FOCUS_GAINED));
      assertTrue(button.getModel().isRollover());
      listener.focusLost(new FocusEvent(button, FocusEvent.FOCUS_LOST));
      assertFalse(button.getModel().isRollover());
   }

   @Test
   public void editorBridgeFollowsTheCurrentViewport() throws Exception {
      EditorController controller = new EditorController();
      List<Integer> ids = new ArrayList<Integer>();
      // commands collects each viewport id it is sent, in order.
      controller.commands = ids::add;
      controller.viewState = new ViewState(null);
      EditorBridge bridge = new EditorBridge(controller);
      try (Connection con = ConnectionProvider.getConnection(); Statement st = con.createStatement()) {
         // Deleted first, so a second run does not fail on duplicate ids.
         st.execute("DELETE FROM Viewport WHERE Id IN (8801, 8802)");
         st.execute("INSERT INTO Viewport (Id, Name) VALUES (8801, 'Main'), (8802, 'Other')");
         controller.viewState.setViewport(Viewport.findById(con, 8801));
         bridge.apply();
         assertEquals("Main", bridge.getTitle());
         controller.viewState.setViewport(Viewport.findById(con, 8802));
         bridge.apply();
         assertEquals("Other", bridge.getName());
      }
      // Each apply sent the id of the viewport current at that moment, once.
      assertEquals(java.util.Arrays.asList(8801, 8802), ids);
   }
}
