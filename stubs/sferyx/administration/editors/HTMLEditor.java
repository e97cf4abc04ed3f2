/*
 * Stand-in for HTMLEditor of the commercial sferyx HTML editor (sferyx.administration.editors), which no
 * registry serves. Built on Swing's JEditorPane and HTMLEditorKit with only the members the project calls.
 */
package sferyx.administration.editors;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.im.InputContext;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * The HTML editor panel: a JEditorPane with a CustomHTMLEditorKit in a scroll pane, listening to its
 * own pane, with the editing commands (paragraphs, lists, alignment, table cells, formatted clipboard,
 * HTML dumps of the selection) that a subclass builds on.
 */
public class HTMLEditor extends JPanel implements CaretListener, DocumentListener, MouseListener,
      MouseMotionListener, KeyListener {

   /**
    * The table cells (td elements) selected in the editor.
    */
   public static Vector selectedCells = new Vector();

   private static final DataFlavor HTML_FLAVOR = htmlFlavor();

   /**
    * The strokes initContainers binds and removeKeyStrokes takes away again.
    */
   private static final KeyStroke[] EDITOR_STROKES = {
         KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
         KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK),
         KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
         KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK),
         KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK),
         KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK),
         KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK),
         KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK),
         KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK),
         KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK),
         KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK),
         KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK),
         KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
         KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK),
         KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0) };

   private final JEditorPane pane;
   private boolean wordWrap = true;
   private boolean treatFontSizesAsStyle;

   /**
    * The four flags ask for the optional menu, tool and status bars, which this editor does not
    * build.
    */
   public HTMLEditor(boolean menuBar, boolean toolBar, boolean formatBar, boolean statusBar) {
      super(new BorderLayout());
      this.pane = new JEditorPane() {
         @Override
         public boolean getScrollableTracksViewportWidth() {
            return wordWrap && super.getScrollableTracksViewportWidth();
         }
      };
      pane.setEditorKit(new CustomHTMLEditorKit());
      pane.setHighlighter(new CustomHighlighter());
      // This editor hears the mouse before the caret does, so it sees the caret as it was before a
      // press.
      pane.addCaretListener(this);
      pane.addMouseListener(this);
      pane.addMouseMotionListener(this);
      pane.addKeyListener(this);
      pane.setCaret(new DefaultCaret());
      add(new JScrollPane(pane), BorderLayout.CENTER);
      initContainers();
   }

   public JEditorPane getInternalJEditorPane() {
      return pane;
   }

   /**
    * Style sheet in force while editing; the kit's sheet is added to it.
    */
   class CustomStyleSheet extends CustomHTMLEditorKit.DocumentStyleSheet {
   }

   public void caretUpdate(CaretEvent e) {
   }

   public void insertUpdate(DocumentEvent e) {
   }

   public void removeUpdate(DocumentEvent e) {
   }

   public void changedUpdate(DocumentEvent e) {
   }

   public void mouseClicked(MouseEvent e) {
   }

   /**
    * A press on an image selects it once the caret has handled the press.
    */
   public void mousePressed(MouseEvent e) {
      final Element image = imageAt(e);
      if (image != null) {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               pane.setCaretPosition(image.getEndOffset());
               pane.moveCaretPosition(image.getStartOffset());
            }
         });
      }
   }

   private Element imageAt(MouseEvent e) {
      if (!(pane.getDocument() instanceof EditorHTMLDocument)) {
         return null;
      }
      EditorHTMLDocument doc = (EditorHTMLDocument) pane.getDocument();
      int pos = pane.viewToModel2D(e.getPoint());
      for (int p = Math.max(0, pos - 1); p <= pos; p++) {
         Element image = doc.getImageElement(p);
         if (image != null) {
            try {
               java.awt.geom.Rectangle2D from = pane.modelToView2D(image.getStartOffset());
               java.awt.geom.Rectangle2D to = pane.modelToView2D(image.getEndOffset());
               if (e.getX() >= Math.min(from.getX(), to.getX()) && e.getX() <= Math.max(from.getX(), to.getX())
                     && e.getY() >= from.getY() && e.getY() <= from.getY() + from.getHeight()) {
                  return image;
               }
            } catch (BadLocationException ex) {
               return null;
            }
         }
      }
      return null;
   }

   public void mouseReleased(MouseEvent e) {
   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
   }

   public void mouseDragged(MouseEvent e) {
   }

   public void mouseMoved(MouseEvent e) {
   }

   public void keyTyped(KeyEvent e) {
   }

   public void keyPressed(KeyEvent e) {
   }

   public void keyReleased(KeyEvent e) {
   }

   /**
    * The editor writes plain HTML (Swing's writer) either way.
    */
   public void setGeneratePlainHTML(boolean plain) {
   }

   public void createNewDocument(String html) {
      createNewDocument(html, null);
   }

   /**
    * Gives the pane a new document of its kit, relative to base, loaded with html.
    */
   public void createNewDocument(String html, URL base) {
      HTMLEditorKit kit = (HTMLEditorKit) pane.getEditorKit();
      HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
      if (base != null) {
         doc.setBase(base);
      }
      pane.setDocument(doc);
      if (html != null && html.length() > 0) {
         try {
            kit.read(new StringReader(convertFromXHTMLtoHTML(html)), doc, 0);
         } catch (IOException | BadLocationException e) {
            throw new IllegalStateException(e);
         }
      }
      doc.addDocumentListener(this);
      pane.setCaretPosition(0);
   }

   /**
    * Drops the XML declaration and turns self-closing tags into plain start tags.
    */
   public String convertFromXHTMLtoHTML(String html) {
      if (html == null) {
         return null;
      }
      return html.replaceAll("<\\?xml[^>]*\\?>", "").replaceAll("<([^<>]*?)\\s*/>", "<$1>");
   }

   protected void inspect() {
      selectedCells.clear();
      pane.revalidate();
      pane.repaint();
   }

   /**
    * HTML of the selection with its block structure, as the inner part of the body; inside one table
    * cell only the selected runs.
    */
   public String dumpSelectedDocumentPortion() {
      int start = Math.min(pane.getSelectionStart(), pane.getSelectionEnd());
      int end = Math.max(pane.getSelectionStart(), pane.getSelectionEnd());
      EditorHTMLDocument doc = (EditorHTMLDocument) pane.getDocument();
      Element cell = doc.getTableCellElement(start);
      if (cell != null && cell == doc.getTableCellElement(Math.max(start, end - 1))) {
         return dumpSelectedContentPortion();
      }
      StringWriter out = new StringWriter();
      try {
         new CustomHTMLEditorKit.StyleWriter(out, (HTMLDocument) pane.getDocument(), start, end - start).write();
      } catch (IOException | BadLocationException e) {
         return "";
      }
      return bodyOf(out.toString());
   }

   public String dumpSelectedContentPortion() {
      return dumpContentPortion(Math.min(pane.getSelectionStart(), pane.getSelectionEnd()),
            Math.max(pane.getSelectionStart(), pane.getSelectionEnd()));
   }

   /**
    * Inline HTML of the text runs in [start, end), without block tags around it.
    */
   public String dumpContentPortion(int start, int end) {
      HTMLDocument doc = (HTMLDocument) pane.getDocument();
      StringWriter out = new StringWriter();
      try {
         InlineWriter writer = new InlineWriter(out, doc, start, end - start);
         writer.writeInline(doc.getDefaultRootElement());
      } catch (IOException | BadLocationException e) {
         return "";
      }
      return out.toString();
   }

   public String dumpBodyElementContent(Element e) {
      return dumpContentPortion(e.getStartOffset(), e.getEndOffset());
   }

   private static String bodyOf(String html) {
      String lower = html.toLowerCase();
      int open = lower.indexOf("<body");
      int close = lower.lastIndexOf("</body>");
      if (open < 0 || close < 0) {
         return html;
      }
      return html.substring(lower.indexOf('>', open) + 1, close);
   }

   /**
    * Writes only the text runs, images and breaks of a range, each with its inline tags.
    */
   static class InlineWriter extends CustomHTMLEditorKit.StyleWriter {

      InlineWriter(Writer out, HTMLDocument doc, int pos, int len) {
         super(out, doc, pos, len);
         setLineLength(Integer.MAX_VALUE);
         setIndentSpace(0);
      }

      void writeInline(Element e) throws IOException, BadLocationException {
         if (!e.isLeaf()) {
            for (int i = 0; i < e.getElementCount(); i++) {
               writeInline(e.getElement(i));
            }
         } else if (inRange(e) && !matchNameAttribute(e.getParentElement().getAttributes(), HTML.Tag.HEAD)
               && !matchNameAttribute(e.getParentElement().getParentElement().getAttributes(), HTML.Tag.HEAD)) {
            emptyTag(e);
         }
         if (e.getParentElement() == null) {
            closeOutUnwantedEmbeddedTags(SimpleAttributeSet.EMPTY);
         }
      }
   }

   /**
    * After a structural edit: lays the pane out again; note says what was edited.
    */
   public void updateEditedDocument(String note) {
      pane.revalidate();
      pane.repaint();
   }

   public boolean matchNameAttribute(Element e, HTML.Tag tag) {
      return e != null && e.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag;
   }

   /**
    * In an unordered list a new empty item after the current one, else a new one-item list.
    */
   public void insertUnorderedList() {
      EditorHTMLDocument doc = (EditorHTMLDocument) pane.getDocument();
      insertListItem(doc.getUnorderedListItemElement(pane.getCaretPosition()), "InsertUnorderedList");
   }

   public void insertOrderedList() {
      EditorHTMLDocument doc = (EditorHTMLDocument) pane.getDocument();
      insertListItem(doc.getOrderedListItemElement(pane.getCaretPosition()), "InsertOrderedList");
   }

   private void insertListItem(Element item, String newList) {
      if (item == null) {
         runKitAction(newList);
         return;
      }
      try {
         int end = item.getEndOffset();
         ((HTMLDocument) pane.getDocument()).insertAfterEnd(item, "<li></li>");
         pane.setCaretPosition(end);
      } catch (BadLocationException | IOException e) {
         UIManager.getLookAndFeel().provideErrorFeedback(pane);
      }
   }

   /**
    * The item at the caret leaves its list and stays in place as a paragraph; the items before and
    * after it stay lists.
    */
   public void resetCurrentList() {
      EditorHTMLDocument doc = (EditorHTMLDocument) pane.getDocument();
      int dot = pane.getCaretPosition();
      Element item = doc.getOrderedListItemElement(dot);
      if (item == null) {
         item = doc.getUnorderedListItemElement(dot);
      }
      if (item == null) {
         return;
      }
      Element list = item.getParentElement();
      String tag = list.getName();
      StringBuilder before = new StringBuilder();
      StringBuilder after = new StringBuilder();
      StringBuilder current = before;
      String paragraph = "";
      for (int i = 0; i < list.getElementCount(); i++) {
         Element li = list.getElement(i);
         if (li == item) {
            paragraph = "<p>" + dumpBodyElementContent(li) + "</p>";
            current = after;
         } else {
            current.append("<li>").append(dumpBodyElementContent(li)).append("</li>");
         }
      }
      String html = (before.length() > 0 ? "<" + tag + ">" + before + "</" + tag + ">" : "") + paragraph
            + (after.length() > 0 ? "<" + tag + ">" + after + "</" + tag + ">" : "");
      try {
         doc.setOuterHTML(list, html);
         pane.setCaretPosition(Math.min(dot, doc.getLength()));
      } catch (BadLocationException | IOException e) {
         UIManager.getLookAndFeel().provideErrorFeedback(pane);
      }
   }

   public void alignLeftParagraph() {
      runKitAction("left-justify");
   }

   public void alignCenterParagraph() {
      runKitAction("center-justify");
   }

   public void alignRightParagraph() {
      runKitAction("right-justify");
   }

   /**
    * Adds delta pixels to the left margin of each selected paragraph, not going below 0.
    */
   void indentParagraphs(int delta) {
      HTMLDocument doc = (HTMLDocument) pane.getDocument();
      int start = Math.min(pane.getSelectionStart(), pane.getSelectionEnd());
      int end = Math.max(pane.getSelectionStart(), pane.getSelectionEnd());
      int pos = start;
      do {
         Element paragraph = doc.getParagraphElement(pos);
         Object margin = paragraph.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT);
         int left = 0;
         if (margin != null) {
            try {
               left = (int) Float.parseFloat(margin.toString().replaceAll("[^0-9.]", ""));
            } catch (NumberFormatException e) {
               left = 0;
            }
         }
         SimpleAttributeSet attributes = new SimpleAttributeSet();
         doc.getStyleSheet().addCSSAttribute(attributes, CSS.Attribute.MARGIN_LEFT, Math.max(0, left + delta) + "px");
         doc.setParagraphAttributes(paragraph.getStartOffset(), 0, attributes, false);
         pos = paragraph.getEndOffset();
      } while (pos < end);
   }

   public void insertParagraph() {
      runKitAction("insert-break");
   }

   public void insertBreak() {
      insertParagraph();
   }

   private void runKitAction(String name) {
      Action[] actions = pane.getEditorKit().getActions();
      for (int i = actions.length - 1; i >= 0; i--) {
         if (name.equals(actions[i].getValue(Action.NAME))) {
            actions[i].actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, name));
            return;
         }
      }
   }

   /**
    * Puts the HTML fragment in place of the selection: the runs of a single paragraph go into the
    * paragraph at the caret, anything with more blocks goes in as blocks. At a bare caret a space is
    * left at the caret ahead of it, which the caller removes.
    */
   public void insertContent(String html) {
      EditorHTMLDocument doc = (EditorHTMLDocument) pane.getDocument();
      int start = Math.min(pane.getSelectionStart(), pane.getSelectionEnd());
      int end = Math.max(pane.getSelectionStart(), pane.getSelectionEnd());
      String body = bodyOf(html);
      try {
         HTMLDocument fragment = (HTMLDocument) pane.getEditorKit().createDefaultDocument();
         pane.getEditorKit().read(new StringReader("<html><body>" + body + "</body></html>"), fragment, 0);
         if (end > start) {
            doc.remove(start, end - start);
         } else {
            doc.insertString(start++, " ", null);
         }
         Element fragmentBody = ((EditorHTMLDocument) fragment).getBodyElement();
         Element paragraph = fragmentBody.getElement(0);
         if (fragmentBody.getElementCount() == 1 && paragraph.getElementCount() > 0 && paragraph.getElement(0).isLeaf()) {
            int pos = start;
            for (int i = 0; i < paragraph.getElementCount(); i++) {
               Element run = paragraph.getElement(i);
               int length = Math.min(run.getEndOffset(), paragraph.getEndOffset() - 1) - run.getStartOffset();
               if (length > 0) {
                  doc.insertString(pos, fragment.getText(run.getStartOffset(), length),
                        new SimpleAttributeSet(run.getAttributes()));
                  pos += length;
               }
            }
            pane.setCaretPosition(pos);
         } else {
            doc.insertHTMLAtPosition(body, start);
         }
      } catch (IOException | BadLocationException e) {
         UIManager.getLookAndFeel().provideErrorFeedback(pane);
      }
   }

   /**
    * Puts the selection on the system clipboard as HTML and as plain text.
    */
   public void copyFormattedTextToClipboard() {
      final String html = dumpSelectedDocumentPortion();
      final String text = getSelectedPlainText();
      getToolkit().getSystemClipboard().setContents(new Transferable() {
         public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { HTML_FLAVOR, DataFlavor.stringFlavor };
         }

         public boolean isDataFlavorSupported(DataFlavor flavor) {
            return HTML_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
         }

         public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (HTML_FLAVOR.equals(flavor)) {
               return html;
            }
            if (DataFlavor.stringFlavor.equals(flavor)) {
               return text;
            }
            throw new UnsupportedFlavorException(flavor);
         }
      }, null);
   }

   /**
    * Inserts the clipboard's HTML at the caret, or else its text: read as HTML when it starts with a
    * tag (as the HTML a subclass makes of plain text does), else as text, in the font at the caret.
    */
   public void pasteFormattedTextFromClipboard() {
      Clipboard clipboard = getToolkit().getSystemClipboard();
      Transferable contents = clipboard.getContents(this);
      Object data = null;
      boolean text = false;
      try {
         if (contents != null && contents.isDataFlavorSupported(HTML_FLAVOR)) {
            data = contents.getTransferData(HTML_FLAVOR);
         } else if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            data = contents.getTransferData(DataFlavor.stringFlavor);
            text = data instanceof String && !((String) data).trim().startsWith("<");
         }
      } catch (UnsupportedFlavorException | IOException e) {
         data = null;
      }
      if (text) {
         pane.replaceSelection((String) data);
      } else if (data instanceof String) {
         insertContent((String) data);
      } else {
         UIManager.getLookAndFeel().provideErrorFeedback(pane);
      }
   }

   private static DataFlavor htmlFlavor() {
      try {
         return new DataFlavor("text/html;class=java.lang.String");
      } catch (ClassNotFoundException e) {
         throw new IllegalStateException(e);
      }
   }

   public String getPlainText() {
      try {
         return pane.getDocument().getText(0, pane.getDocument().getLength());
      } catch (BadLocationException e) {
         return "";
      }
   }

   public String getSelectedPlainText() {
      String text = pane.getSelectedText();
      return text == null ? "" : text;
   }

   public String getSelectionPlainText() {
      return getSelectedPlainText();
   }

   /**
    * false: lines are no longer wrapped at the width of the view.
    */
   public void setWordWrapMode(boolean wrap) {
      this.wordWrap = wrap;
      pane.revalidate();
   }

   /**
    * Binds the editor's own commands in the pane's input and action maps.
    */
   protected void initContainers() {
      Action[] actions = { new HTMLEditor$newParagraphAction(this), new HTMLEditor$pasteAction(this),
            new HTMLEditor$copyAction(this), new HTMLEditor$cutAction(this), new HTMLEditor$newParagraphAction(this),
            new HTMLEditor$enterAction(this), new StyledEditorKit.BoldAction(), new StyledEditorKit.ItalicAction(),
            new StyledEditorKit.UnderlineAction(), new HTMLEditor$alignCenterParagraphAction(this),
            new HTMLEditor$alignRightParagraphAction(this), new HTMLEditor$alignLeftParagraphAction(this),
            new HTMLEditor$increaseIndentAction(this), new HTMLEditor$decreaseIndentAction(this),
            new deleteAction(this) };
      InputMap inputs = pane.getInputMap(JComponent.WHEN_FOCUSED);
      for (int i = 0; i < EDITOR_STROKES.length; i++) {
         inputs.put(EDITOR_STROKES[i], actions[i]);
         pane.getActionMap().put(actions[i], actions[i]);
      }
   }

   protected void removeKeyStrokes() {
      InputMap inputs = pane.getInputMap(JComponent.WHEN_FOCUSED);
      for (int i = 0; i < EDITOR_STROKES.length; i++) {
         inputs.remove(EDITOR_STROKES[i]);
      }
   }

   /**
    * Removes the selected cells: a row goes whole when all its cells are selected, a table when all
    * its rows are.
    */
   public void deleteSelectedTableCells() {
      HTMLDocument doc = (HTMLDocument) pane.getDocument();
      List selected = new ArrayList(selectedCells);
      selectedCells.clear();
      Set tables = new LinkedHashSet();
      for (int i = 0; i < selected.size(); i++) {
         tables.add(((Element) selected.get(i)).getParentElement().getParentElement());
      }
      List doomed = new ArrayList();
      for (Object t : tables) {
         Element table = (Element) t;
         List rows = new ArrayList();
         for (int r = 0; r < table.getElementCount(); r++) {
            Element row = table.getElement(r);
            List cells = new ArrayList();
            for (int c = 0; c < row.getElementCount(); c++) {
               if (selected.contains(row.getElement(c))) {
                  cells.add(row.getElement(c));
               }
            }
            if (cells.size() == row.getElementCount()) {
               rows.add(row);
            } else {
               doomed.addAll(cells);
            }
         }
         if (rows.size() == table.getElementCount()) {
            doomed.add(table);
         } else {
            doomed.addAll(rows);
         }
      }
      Element[] elements = (Element[]) doomed.toArray(new Element[doomed.size()]);
      Arrays.sort(elements, (a, b) -> b.getStartOffset() - a.getStartOffset());
      for (int i = 0; i < elements.length; i++) {
         doc.removeElement(elements[i]);
      }
      updateEditedDocument("");
   }

   /**
    * Forward delete: the selected cells, else the selection, else the next character (but not the
    * end of a table cell).
    */
   public void deleteOccured() {
      EditorHTMLDocument doc = (EditorHTMLDocument) pane.getDocument();
      int start = Math.min(pane.getSelectionStart(), pane.getSelectionEnd());
      int end = Math.max(pane.getSelectionStart(), pane.getSelectionEnd());
      if (!selectedCells.isEmpty()) {
         deleteSelectedTableCells();
      } else if (end > start) {
         try {
            doc.remove(start, end - start);
         } catch (BadLocationException e) {
            UIManager.getLookAndFeel().provideErrorFeedback(pane);
         }
      } else {
         Element cell = doc.getTableCellElement(start);
         if (cell == null || start != cell.getEndOffset() - 1) {
            runKitAction("delete-next");
         }
      }
   }

   /**
    * True (with a beep) when the two ends of the selection are not in the same table.
    */
   public boolean checkTableSelection(int key) {
      EditorHTMLDocument doc = (EditorHTMLDocument) pane.getDocument();
      int start = Math.min(pane.getSelectionStart(), pane.getSelectionEnd());
      int end = Math.max(pane.getSelectionStart(), pane.getSelectionEnd());
      if (doc.getTableElement(start) != doc.getTableElement(Math.max(start, end - 1))) {
         UIManager.getLookAndFeel().provideErrorFeedback(pane);
         return true;
      }
      return false;
   }

   public View getViewForElement_(Element element) {
      return findView(pane.getUI().getRootView(pane), element);
   }

   private View findView(View view, Element element) {
      if (view.getElement() == element) {
         return view;
      }
      for (int i = 0; i < view.getViewCount(); i++) {
         View found = findView(view.getView(i), element);
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   /**
    * The editor's own menu: cut, copy and paste.
    */
   public void displayPopupMenu(MouseEvent e) {
      JPopupMenu menu = new JPopupMenu();
      addItem(menu, "Cut", new HTMLEditor$cutAction(this));
      addItem(menu, "Copy", new HTMLEditor$copyAction(this));
      addItem(menu, "Paste", new HTMLEditor$pasteAction(this));
      menu.show(pane, e.getX(), e.getY());
   }

   private void addItem(JPopupMenu menu, String text, ActionListener action) {
      JMenuItem item = new JMenuItem(text);
      item.addActionListener(action);
      menu.add(item);
   }

   /**
    * Dialog to edit source, size, text and border of the image at the caret.
    */
   public void onImagePropertiesClicked(MouseEvent e) {
      final EditorHTMLDocument doc = (EditorHTMLDocument) pane.getDocument();
      final Element image = doc.getImageElement(pane.getCaretPosition());
      if (image == null) {
         return;
      }
      final HTML.Attribute[] names = { HTML.Attribute.SRC, HTML.Attribute.WIDTH, HTML.Attribute.HEIGHT,
            HTML.Attribute.ALT, HTML.Attribute.BORDER };
      final JTextField[] fields = new JTextField[names.length];
      final JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(this), "Image Properties");
      JPanel form = new JPanel(new GridLayout(names.length, 2, 4, 4));
      for (int i = 0; i < names.length; i++) {
         Object value = image.getAttributes().getAttribute(names[i]);
         fields[i] = new JTextField(value == null ? "" : value.toString(), 20);
         form.add(new JLabel(names[i].toString()));
         form.add(fields[i]);
      }
      JButton ok = new JButton("OK");
      ok.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            SimpleAttributeSet attributes = new SimpleAttributeSet();
            for (int i = 0; i < names.length; i++) {
               if (fields[i].getText().trim().length() > 0) {
                  attributes.addAttribute(names[i], fields[i].getText().trim());
               }
            }
            doc.setElementAttributes(image, attributes, false);
            updateEditedDocument("");
            dialog.dispose();
         }
      });
      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            dialog.dispose();
         }
      });
      JPanel buttons = new JPanel();
      buttons.add(ok);
      buttons.add(cancel);
      dialog.getContentPane().add(form, BorderLayout.CENTER);
      dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
      dialog.pack();
      dialog.setLocationRelativeTo(pane);
      dialog.setVisible(true);
   }

   /**
    * A new empty row right after the caret's row, with the same cells and column spans.
    */
   public void insertTableRow() {
      EditorHTMLDocument doc = (EditorHTMLDocument) pane.getDocument();
      Element row = doc.getTableRowElement(pane.getCaretPosition());
      if (row == null) {
         return;
      }
      StringBuilder html = new StringBuilder("<tr>");
      for (int i = 0; i < row.getElementCount(); i++) {
         Object span = row.getElement(i).getAttributes().getAttribute(HTML.Attribute.COLSPAN);
         html.append(span == null ? "<td>" : "<td colspan=\"" + span + "\">").append("</td>");
      }
      try {
         doc.insertAfterEnd(row, html.append("</tr>").toString());
      } catch (BadLocationException | IOException e) {
         UIManager.getLookAndFeel().provideErrorFeedback(pane);
      }
   }

   /**
    * Sets a CSS property on the selection, or for the next typed text at a bare caret.
    */
   public void applyStyleProperty(String property, String value) {
      CSS.Attribute key = CSS.getAttribute(property);
      if (key == null) {
         return;
      }
      HTMLDocument doc = (HTMLDocument) pane.getDocument();
      SimpleAttributeSet attributes = new SimpleAttributeSet();
      doc.getStyleSheet().addCSSAttribute(attributes, key, value);
      int start = Math.min(pane.getSelectionStart(), pane.getSelectionEnd());
      int end = Math.max(pane.getSelectionStart(), pane.getSelectionEnd());
      if (end > start) {
         doc.setCharacterAttributes(start, end - start, attributes, false);
      } else {
         ((StyledEditorKit) pane.getEditorKit()).getInputAttributes().addAttributes(attributes);
      }
   }

   /**
    * Announces the whole document as changed, so all views are built again.
    */
   public void refreshDocument() {
      if (pane.getDocument() instanceof EditorHTMLDocument) {
         EditorHTMLDocument doc = (EditorHTMLDocument) pane.getDocument();
         doc.lock();
         try {
            EditorHTMLDocument.DefaultDocumentEvent change = doc.new DefaultDocumentEvent(0, doc.getLength(),
                  DocumentEvent.EventType.CHANGE);
            change.end();
            doc.fireChangedUpdate(change);
         } finally {
            doc.unlock();
         }
      }
      pane.repaint();
   }

   public boolean isTreatFontSizesAsStyle() {
      return treatFontSizesAsStyle;
   }

   /**
    * Ends a running input method composition, so the composed text enters the document.
    */
   public void commitEdits() {
      InputContext context = pane.getInputContext();
      if (context != null) {
         context.endComposition();
      }
   }

   /**
    * Forward delete.
    */
   public static class deleteAction extends AbstractAction {

      private final HTMLEditor editor;

      public deleteAction(HTMLEditor editor) {
         super("delete");
         this.editor = editor;
      }

      public void actionPerformed(ActionEvent e) {
         editor.deleteOccured();
      }
   }

}
