/*
 * Gives Swing editor tests a live HtmlEditorPanel in a visible frame. Before each test it resets
 * the shared TextStyle font and colour and builds the frame on the event thread; after each test
 * it disposes every displayable window. Test steps run inside edt, which runs them with
 * invokeAndWait, drains two more event-queue rounds, then rethrows on the test thread whatever the
 * step threw. The other helpers read the pane's document, send key events straight to the pane,
 * find showing components and popup menu texts, and call the panel's focus listener directly.
 */
package app.annotation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.junit.After;
import org.junit.Before;

import sferyx.administration.editors.EditorHTMLDocument;

/**
 * An HtmlEditorPanel shown in a frame (run under xvfb-run), with the TextStyle defaults set, and
 * helpers to drive it on the event thread.
 */
public abstract class RichTextFixture {

   /**
    * Like Runnable but may throw checked exceptions, so steps can call Swing text methods that
    * throw BadLocationException.
    */
   interface EdtTask {
      void run() throws Exception;
   }

   /**
    * Set in setUp on the event thread; pane is the panel's own editor pane, which every helper
    * reads from or dispatches into.
    */
   JFrame frame;
   HtmlEditorPanel panel;
   JEditorPane pane;

   @Before
   public void setUp() throws Exception {
      // TextStyle is reached through getInstance, so its font and colour carry over between tests
      // unless they are reset here before the panel is built.
      TextStyle.getInstance().setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
      TextStyle.getInstance().setColor(Color.BLACK);
      edt(() -> {
         frame = new JFrame();
         panel = new HtmlEditorPanel(Callback.NO_OP);
         pane = panel.getPane();
         frame.add(panel);
         frame.setSize(500, 400);
         // Showing the frame makes its components showing, which is what all and showing filter
         // on.
         frame.setVisible(true);
      });
   }

   @After
   public void tearDown() throws Exception {
      edt(() -> {
         // Window.getWindows also returns popups and dialogs a test opened, so disposing each one
         // keeps them out of the next test's showing search.
         for (Window w : Window.getWindows()) {
            if (w.isDisplayable()) {
               w.dispose();
            }
         }
      });
   }

   static void edt(EdtTask task) throws Exception {
      // One-element arrays because a lambda can only capture effectively final locals; the step's
      // exception or Error is caught here rather than letting invokeAndWait wrap it, so a failed
      // assertion reaches JUnit as itself.
      Exception[] failure = new Exception[1];
      Error[] error = new Error[1];
      SwingUtilities.invokeAndWait(() -> {
         try {
            task.run();
         } catch (Exception e) {
            failure[0] = e;
         } catch (Error e) {
            error[0] = e;
         }
      });
      // Let the tasks the step queued run too.
      SwingUtilities.invokeAndWait(() -> {
      });
      // Each empty round returns only after everything queued ahead of it has run, so the second
      // round also covers tasks that the step's queued tasks queued in turn.
      SwingUtilities.invokeAndWait(() -> {
      });
      // Rethrown only after the flush rounds, so follow-up work queued by a failing step has still
      // finished before the next step or tearDown.
      if (failure[0] != null) {
         throw failure[0];
      }
      if (error[0] != null) {
         throw error[0];
      }
   }

   EditorHTMLDocument doc() {
      // Fails with ClassCastException if the pane holds any other document type.
      return (EditorHTMLDocument) pane.getDocument();
   }

   void load(String body) {
      // The fragment is wrapped in html and body tags; validate then lays out the frame again for
      // the new content.
      panel.setHtml("<html><body>" + body + "</body></html>");
      frame.validate();
   }

   int find(String text) throws Exception {
      // Searches the whole document text, giving the model offset of the first match or -1, usable
      // directly with select, setCaretPosition and at.
      return doc().getText(0, doc().getLength()).indexOf(text);
   }

   AttributeSet at(int offset) {
      // Attributes of the leaf run containing the offset, which carries the character styles such
      // as bold.
      return doc().getCharacterElement(offset).getAttributes();
   }

   String css(int offset, CSS.Attribute key) {
      Object value = at(offset).getAttribute(key);
      // Null when the run has no such CSS attribute, otherwise the value's text form.
      return value == null ? null : value.toString();
   }

   void type(String text) {
      for (char c : text.toCharArray()) {
         // Each character goes as a KEY_TYPED event with VK_UNDEFINED, dispatched straight to the
         // pane so it does not need the keyboard focus.
         pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
      }
   }

   void press(int key, int modifiers) {
      // KEY_PRESSED with CHAR_UNDEFINED reaches the pane's key bindings, as for Tab or
      // Shift+Enter.
      pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED));
   }

   /** The owner's saved selection, as a toolbar taking the focus leaves it. */
   void selectForToolbar(int start, int end) {
      pane.select(start, end);
      panel.saveSelection();
   }

   int count(Element e, HTML.Tag tag) {
      // Counts depth-first: a node adds 1 when its NameAttribute is the very tag constant, then
      // the counts of all its children are added.
      int n = e.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag ? 1 : 0;
      for (int i = 0; i < e.getElementCount(); i++) {
         n += count(e.getElement(i), tag);
      }
      return n;
   }

   int count(HTML.Tag tag) {
      return count(doc().getDefaultRootElement(), tag);
   }

   static List<Component> all(Container c, Class<?> type, List<Component> found) {
      for (Component child : c.getComponents()) {
         // A child is kept only if it is of the type and showing, but the search still descends
         // into every child container.
         if (type.isInstance(child) && child.isShowing()) {
            found.add(child);
         }
         if (child instanceof Container) {
            all((Container) child, type, found);
         }
      }
      return found;
   }

   /**
    * Includes matching windows themselves, then their matching descendants, only from windows that
    * are showing.
    */
   static List<Component> showing(Class<?> type) {
      List<Component> found = new ArrayList<>();
      for (Window w : Window.getWindows()) {
         if (w.isShowing()) {
            if (type.isInstance(w)) {
               found.add(w);
            }
            all(w, type, found);
         }
      }
      return found;
   }

   static List<String> items(JPopupMenu menu) {
      List<String> texts = new ArrayList<>();
      for (Component c : menu.getComponents()) {
         if (c instanceof JMenuItem) {
            // Only JMenuItem children are listed, so separators are skipped; a disabled item gets
            // " (off)", e.g. "Copy (off)", so one list checks labels and enabled state.
            texts.add(((JMenuItem) c).getText() + (c.isEnabled() ? "" : " (off)"));
         }
      }
      return texts;
   }

   /** The panel's focus listener hears the pane lose or gain the focus. */
   void focus(boolean gained) {
      // Only listeners that are EditorFocusListener are called, each directly with a new
      // FocusEvent, so no real focus change is needed.
      for (FocusListener l : pane.getFocusListeners()) {
         if (l instanceof EditorFocusListener) {
            if (gained) {
               l.focusGained(new FocusEvent(pane, FocusEvent.FOCUS_GAINED));
            } else {
               l.focusLost(new FocusEvent(pane, FocusEvent.FOCUS_LOST));
            }
         }
      }
   }

}
