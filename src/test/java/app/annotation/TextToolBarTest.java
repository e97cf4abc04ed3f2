/*
 * Before each test this reloads the TextLinkFixture rows, builds a ModelChooserPanel in ROW mode
 * on the fixture's editor, puts it in the frame and takes the editor panel and pane of its text
 * selector. One test applies a font size from the FormatToolBar to a selection. The other edits a
 * hyperlink through the pane's popup menu, with the input dialog answered from a separate thread.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.html.CSS;

import org.junit.Before;
import org.junit.Test;

/**
 * The formatting tool bar and the link menu of a TextSelector as the step chooser builds it
 * (run under xvfb-run).
 */
public class TextToolBarTest extends RichTextFixture {

   private TextSelector selector;

   @Before
   public void showChooser() throws Exception {
      TextLinkFixture.load();
      DiagramEditor editor = TextLinkFixture.editor();
      // panel and pane, used by the fixture's helpers, are set here from the chooser's selector,
      // all on the EDT.
      edt(() -> {
         ModelChooserPanel chooser = new ModelChooserPanel(editor, SelectionKind.ROW);
         frame.getContentPane().removeAll();
         frame.add(chooser);
         frame.validate();
         selector = chooser.textSelector;
         panel = selector.getEditorPanel();
         pane = panel.getPane();
      });
   }

   @Test
   public void sizeFromTheToolBarGoesOnTheSelection() throws Exception {
      edt(() -> {
         selector.setText("<html><body><p>hello world</p></body></html>");
         int h = find("hello");
         pane.select(h, h + 5);
         // The combo takes the focus from the pane.
         focus(false);
         TextLinkFixture.find(selector, FormatToolBar.class).sizes.setSelectedItem(18);
         // Only the selected word gets a font size; "world" is left without one.
         assertEquals("17px", css(h, CSS.Attribute.FONT_SIZE));
         assertNull(css(find("world"), CSS.Attribute.FONT_SIZE));
      });
   }

   /** Answers the next input dialog with the text (null: Cancel) from another thread; gives the text it showed. */
   static FutureTask<String> answer(String text) {
      // Polls every 20 ms for up to 5 seconds for a showing JDialog that holds a text field; it
      // reads the field's text, then fills it and clicks on the EDT, and gives null if no dialog
      // appears in time.
      FutureTask<String> task = new FutureTask<String>(() -> {
         for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Window window : Window.getWindows()) {
               JTextField field = window instanceof JDialog && window.isShowing() ? TextLinkFixture.find((JDialog) window, JTextField.class) : null;
               if (field != null) {
                  String shown = field.getText();
                  // Lets events already queued on the EDT run before the answer is typed.
                  SwingUtilities.invokeAndWait(() -> { });
                  SwingUtilities.invokeAndWait(() -> {
                     field.setText(text);
                     ProjectsFixture.find(window, text == null ? "Cancel" : "OK").doClick();
                  });
                  return shown;
               }
            }
         }
         return null;
      });
      new Thread(task).start();
      return task;
   }

   void editLinkAnswering(String text) throws Exception {
      FutureTask<String> answer = answer(text);
      edt(() -> {
         Rectangle r = pane.modelToView2D(find("link") + 1).getBounds();
         // A right-button press with the popup-trigger flag set, 2 px below the top of the link's
         // second character.
         pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x, r.y + 2, 1, true, MouseEvent.BUTTON3));
         JPopupMenu menu = (JPopupMenu) showing(JPopupMenu.class).get(0);
         assertEquals("Edit Hyperlink...", items(menu).get(0));
         ((JMenuItem) menu.getComponent(0)).doClick();
         menu.setVisible(false);
      });
      // The dialog is expected to show the current address, whichever answer is given.
      assertEquals("http://old.org", answer.get(10, TimeUnit.SECONDS));
      // Puts the caret back inside the link so that getLinkHref reads that link.
      edt(() -> pane.setCaretPosition(find("link") + 1));
   }

   @Test
   public void linkMenuEditsTheAddressInADialog() throws Exception {
      edt(() -> selector.setText("<html><body><p>see <a href=\"http://old.org\">link</a> here</p></body></html>"));
      // Cancel leaves the address as it was.
      editLinkAnswering(null);
      edt(() -> assertEquals("http://old.org", panel.editor.getLinkHref()));
      editLinkAnswering("http://new.org");
      edt(() -> {
         assertEquals("http://new.org", panel.editor.getLinkHref());
         // Only the address changes; the visible text stays the same.
         assertEquals("see link here", panel.getPlainText().trim());
      });
   }
}
