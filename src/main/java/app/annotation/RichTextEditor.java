/*
 * Implements the rich-text HTML editing component for HtmlEditorPanel as an HTMLEditor subclass.
 * It installs its own style sheet, document filter, key bindings, context menu and mouse handling
 * on the internal JEditorPane. Most edits run between beginEdit and endEdit, which pass to the
 * shared UndoState, and these brackets often nest inside one another. Font size, colour and family
 * changes walk the leaf elements of a range, split any leaf that crosses a range edge, and rewrite
 * each segment's text with its own attribute set. They then fire one change event and one undoable
 * edit. Table cell selection lives in the inherited selectedCells vector, while the size, colour
 * and family range methods read the owner panel's selection rather than the caret.
 */
package app.annotation;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.Keymap;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.Utilities;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.html.parser.ParserDelegator;

import sferyx.administration.editors.CustomHTMLEditorKit;
import sferyx.administration.editors.CustomHighlighter;
import sferyx.administration.editors.EditorHTMLDocument;
import sferyx.administration.editors.HTMLEditor;
import sferyx.administration.editors.HTMLEditor$alignCenterParagraphAction;
import sferyx.administration.editors.HTMLEditor$alignLeftParagraphAction;
import sferyx.administration.editors.HTMLEditor$alignRightParagraphAction;
import sferyx.administration.editors.HTMLEditor$copyAction;
import sferyx.administration.editors.HTMLEditor$cutAction;
import sferyx.administration.editors.HTMLEditor$decreaseIndentAction;
import sferyx.administration.editors.HTMLEditor$enterAction;
import sferyx.administration.editors.HTMLEditor$increaseIndentAction;
import sferyx.administration.editors.HTMLEditor$newParagraphAction;
import sferyx.administration.editors.HTMLEditor$pasteAction;

/**
 * Owner is the panel passed to the constructor, and its handler supplies the overlay painter, link
 * handler and clipboard formatter used here. Many methods reach the pane through owner.editor
 * instead of this. They also read or write the selection through the owner's setSelectionStart and
 * setSelectionEnd, so the owner's selection and the caret are kept in step by hand.
 */
class RichTextEditor extends HTMLEditor {
   /**
    * Holds the element getImageElement returns for the caret offset as it stood before the latest
    * mouse press, or null. mousePressed resets and recomputes it on each press, and it is
    * package-visible rather than private.
    */
   Element pressedImage = null;
   final HtmlEditorPanel owner;
   /**
    * Set by lazyEditorKit only when the pane's kit is a PendingStyle. While it stays null each
    * call looks again. Once set, it is kept even if the pane later gets another kit.
    */
   private EditorKit editorKit;
   /**
    * Built once from the cached kit and the owner's handler. prepareDocument and
    * prepareDocumentWithBase install it on every document they leave in the pane.
    */
   private DocumentFilter documentFilter;
   /**
    * Created once. setNewDocument and setNewDocumentWithBase call it with a null event after each
    * document replacement.
    */
   private PropertyChangeListener propertyListener;
   /**
    * Kept so it can be added again to each replacement document, since a new document starts with
    * none of the old document's listeners.
    */
   private DocumentListener documentListener;
   /**
    * True while documents are being built or prepared. Each user of the setter saves the old value
    * and restores it in a finally block, so a nested call, such as setNewDocument reaching
    * prepareDocument, leaves the outer value in place.
    */
   private boolean suppressUpdates;
   /**
    * Receives begin and end from beginEdit and endEdit, and supplies the history flag for the
    * context menu's Undo and Redo items. It stays null until the last statement of the constructor
    * runs.
    */
   UndoState undoState;

   RichTextEditor(HtmlEditorPanel panel) {
      super(false, false, false, false);
      this.owner = panel;
      // The view factory class name is registered with CustomHTMLEditorKit before any style sheet
      // or document is created here.
      CustomHTMLEditorKit.setExternalHTMLFactoryClassName(EditorViewFactory.class.getName());
      // These rules become the kit's sheet before the first document is made. setHtmlContent later
      // adds the kit's sheet into each new document's custom sheet, which is how the rules reach
      // loaded content.
      StyleSheet styleSheet = new StyleSheet();
      styleSheet.addRule("p {margin:0pt; margin-bottom:.0001pt;} ");
      styleSheet.addRule("ol {margin-left:40pt;} ");
      styleSheet.addRule("ul {margin-left:40pt;} ");
      styleSheet.addRule("body {font-size:10.0pt; family:Dialog;} ");
      styleSheet.addRule("a {color:blue;text-decoration:underline} ");
      styleSheet.addRule("blockquote {margin-left: 20px;} ");
      styleSheet.addRule("h1 {font-size:x-large; font-weight: bold;} ");
      styleSheet.addRule("h2 {font-size:large; font-weight: bold;} ");
      styleSheet.addRule("h3 {font-size:medium; font-weight: bold;} ");
      styleSheet.addRule("h4 {font-size:small; font-weight: bold;} ");
      styleSheet.addRule("h5 {font-size:x-small; font-weight: bold;} ");
      styleSheet.addRule("h6 {font-size:xx-small; font-weight: bold;} ");
      ((HTMLEditorKit)this.getInternalJEditorPane().getEditorKit()).setStyleSheet(styleSheet);
      // The first document is created while documentListener is still unset. The listener is
      // attached to it on the next line instead.
      this.setNewDocument("");
      this.getInternalJEditorPane().getDocument().addDocumentListener(this.documentListener = new EditorDocumentListener(this, panel));
      this.getInternalJEditorPane().addMouseListener(new EditorMiddleClickAdapter(this, panel));
      // Fills the kit cache first, since lazyDocumentFilter casts that cached kit and gives up
      // while it is null.
      this.lazyEditorKit();
      this.lazyDocumentFilter();
      this.getInternalJEditorPane().addPropertyChangeListener(this.getPropertyListener());
      this.setGeneratePlainHTML(true);
      // Binds the editing keys through installKeyBindings, then binds the navigation, undo, space
      // and tab keys on top of them.
      this.installNavigationKeys();
      this.addPopupMouseListener();
      // undoState is made last, so a beginEdit or endEdit reached from any earlier statement would
      // find it null.
      this.undoState = new UndoState(this);
   }

   protected EditorKit lazyEditorKit() {
      if(this.editorKit == null) {
         JEditorPane pane = this.getInternalJEditorPane();
         if(pane != null) {
            EditorKit kit = pane.getEditorKit();
            // Only a PendingStyle kit is kept, because lazyDocumentFilter casts the cached kit to
            // PendingStyle and setHtmlContent casts it to CustomHTMLEditorKit.
            if(kit instanceof PendingStyle) {
               this.editorKit = kit;
            }
         }
      }

      return this.editorKit;
   }

   protected DocumentFilter lazyDocumentFilter() {
      if(this.documentFilter == null) {
         JEditorPane pane = this.getInternalJEditorPane();
         PendingStyle pendingStyle = (PendingStyle)this.lazyEditorKit();
         if(pane != null && pendingStyle != null) {
            // The filter wraps the kit's pending style and the owner's handler.
            // replaceDocumentText switches it off around its own replacements.
            this.documentFilter = new PendingStyleFilter(pendingStyle, this.owner.getHandler());
         }
      }

      return this.documentFilter;
   }

   protected PropertyChangeListener getPropertyListener() {
      if(this.propertyListener == null) {
         this.propertyListener = new EditorKitChangeListener(this);
      }

      return this.propertyListener;
   }

   /**
    * Runs after every mouseMoved. Only the default arrow cursor is swapped for the text cursor, on
    * both the pane and its kit, and any other cursor already set on them is left in place.
    */
   protected void updateTextCursor() {
      JEditorPane pane = this.getInternalJEditorPane();
      Cursor paneCursor = pane.getCursor();
      if(Cursor.getDefaultCursor() == paneCursor) {
         pane.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
      }

      HTMLEditorKit kit = (HTMLEditorKit)pane.getEditorKit();
      Cursor kitCursor = kit.getDefaultCursor();
      if(Cursor.getDefaultCursor() == kitCursor) {
         kit.setDefaultCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
      }

   }

   protected void setSuppressUpdates(boolean suppress) {
      this.suppressUpdates = suppress;
   }

   protected boolean isSuppressUpdates() {
      return this.suppressUpdates;
   }

   /**
    * Replaces length characters at offset with text carrying attributes, switching off a
    * PendingStyleFilter on the document for the call so the replacement is not passed through it.
    * Any failure, including BadLocationException, leaves through rethrowUnchecked without a throws
    * clause, so callers that want to continue catch Throwable.
    */
   protected void replaceDocumentText(HTMLDocument document, int offset, int length, String text, AttributeSet attributes) {
      try {
         DocumentFilter filter = document.getDocumentFilter();
         boolean wasEnabled = false;

         try {
            if(filter instanceof PendingStyleFilter) {
               PendingStyleFilter pendingFilter = (PendingStyleFilter)filter;
               // The earlier state is restored rather than set to true, so a filter that was
               // already off stays off, even when replace throws.
               wasEnabled = pendingFilter.isEnabled();
               pendingFilter.setEnabled(false);
            }

            document.replace(offset, length, text, attributes);
         } finally {
            if(filter instanceof PendingStyleFilter) {
               ((PendingStyleFilter)filter).setEnabled(wasEnabled);
            }

         }

      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Walks down from the body one level at a time while the selection's start and end still fall
    * in the same element. When that shared element is an ol or ul and both ends also sit in the
    * same li, the selection lies inside one list item and dumpSelectedContentPortion is used. In
    * every other case, and after any exception, the inherited dump runs.
    */
   public String dumpSelectedDocumentPortion() {
      try {
         JEditorPane pane = this.getInternalJEditorPane();
         Document document = pane.getDocument();
         if(document instanceof EditorHTMLDocument) {
            EditorHTMLDocument htmlDocument = (EditorHTMLDocument)document;
            int start = Math.min(pane.getSelectionStart(), pane.getSelectionEnd());
            int end = Math.max(pane.getSelectionStart(), pane.getSelectionEnd());
            Element body = htmlDocument.getBodyElement();
            Element startElement = body.getElement(body.getElementIndex(start));
            Element endElement = body.getElement(body.getElementIndex(end));

            // Stops as soon as the two paths split or either side's child lookup returns null. A
            // selection inside one paragraph therefore walks past the paragraph, ends without a
            // list, and falls through to the inherited dump.
            while(startElement != null && endElement != null && startElement == endElement) {
               if("ol".equalsIgnoreCase(endElement.getName()) || "ul".equalsIgnoreCase(endElement.getName())) {
                  startElement = startElement.getElement(startElement.getElementIndex(start));
                  endElement = endElement.getElement(endElement.getElementIndex(end));
                  if(startElement == endElement && "li".equalsIgnoreCase(endElement.getName())) {
                     return this.dumpSelectedContentPortion();
                  }
                  // Both ends are in the same list but in different items, so the walk stops and
                  // the inherited dump is used.
                  break;
               }

               startElement = startElement.getElement(startElement.getElementIndex(start));
               endElement = endElement.getElement(endElement.getElementIndex(end));
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return super.dumpSelectedDocumentPortion();
   }

   /**
    * After the inherited caret handling, the highlighter's suspendPainting flag is cleared and the
    * selected-text colour is reset to the system highlight text colour, on every caret move.
    */
   public void caretUpdate(CaretEvent event) {
      super.caretUpdate(event);
      JEditorPane pane = this.getInternalJEditorPane();
      CustomHighlighter highlighter = (CustomHighlighter)pane.getHighlighter();
      highlighter.suspendPainting = false;
      pane.setSelectedTextColor(SystemColor.textHighlightText);
   }

   private void addPopupMouseListener() {
      this.getInternalJEditorPane().addMouseListener(new EditorMouseAdapter(this));
   }

   /**
    * Runs only for popup-trigger events. Without a link handler, a menu appears only over a
    * decoration and holds the decorator's items, then Undo and Redo. With a link handler, a menu
    * always appears: decorator items when over a decoration, then the link items, then Undo and
    * Redo.
    */
   private void showContextMenu(MouseEvent event) {
      if(event.isPopupTrigger()) {
         Messages messages = Messages.getInstance();
         JMenuItem undoItem = new JMenuItem(messages.get("Undo"));
         undoItem.addActionListener(new UndoMenuListener(this));
         undoItem.setEnabled(this.undoState.isHistoryAvailable());
         JMenuItem redoItem = new JMenuItem(messages.get("Redo"));
         redoItem.addActionListener(new RedoMenuListener(this));
         redoItem.setEnabled(this.undoState.isHistoryAvailable());
         if(this.owner.getHandler().getHandlers().getLinkHandler() == null) {
            if(this.owner.decorator.isOverDecoration(event.getPoint())) {
               JPopupMenu popup = this.owner.decorator.createPopupMenu(event.getX(), event.getY(), 10);
               popup.addSeparator();
               popup.add(undoItem);
               popup.add(redoItem);
               popup.addPopupMenuListener(new PopupVisibilityListener(this));
               popup.show(this.getInternalJEditorPane(), event.getX(), event.getY());
            }

         } else {
            // The caret moves to the clicked offset first so getLinkHref inspects the clicked
            // spot. getLinkHref in turn selects the anchor run or word there through
            // getAnchorRange.
            int offset = this.getInternalJEditorPane().viewToModel(event.getPoint());
            this.owner.select(offset, offset);
            String href = this.getLinkHref();
            // A null or blank href means there is no link here: the first item offers insertion
            // and Open URL is disabled. Either way the listener receives the href found, which may
            // be null.
            boolean isInsert = href == null || href.trim().equals("");
            Messages linkMessages = Messages.getInstance();
            JMenuItem linkItem = new JMenuItem();
            JMenuItem openItem = new JMenuItem(linkMessages.get("Open URL..."));
            linkItem.addActionListener(new EditLinkListener(this, href));
            if(isInsert) {
               linkItem.setText(linkMessages.get("Insert Hyperlink..."));
               openItem.setEnabled(false);
            } else {
               linkItem.setText(linkMessages.get("Edit Hyperlink..."));
               openItem.addActionListener(new OpenLinkListener(this, href));
            }

            JPopupMenu popup = new JPopupMenu();
            // Decorator items come first only when the click is over a decoration, and the
            // separator keeps them apart from the link items.
            if(this.owner.decorator.isOverDecoration(event.getPoint())) {
               this.owner.decorator.fillPopupMenu(popup, event.getX(), event.getY(), 10);
               popup.addSeparator();
            }

            popup.add(linkItem);
            popup.add(openItem);
            popup.addSeparator();
            popup.add(undoItem);
            popup.add(redoItem);
            popup.addPopupMenuListener(new PopupVisibilityListener(this));
            popup.show(this.getInternalJEditorPane(), event.getX(), event.getY());
         }
      }
   }

   /**
    * Does nothing when the owner has no link handler; otherwise passes the event and href straight
    * through.
    */
   private void handleLinkAction(ActionEvent event, String href) {
      LinkHandler linkHandler = this.owner.getHandler().getHandlers().getLinkHandler();
      if(linkHandler != null) {
         linkHandler.openLink(event, href);
      }
   }

   /**
    * Passes only a non-null, non-empty href to the link handler. With no href, or no handler,
    * nothing happens.
    */
   private void handleLinkEdit(ActionEvent event, String href) {
      LinkHandler linkHandler = this.owner.getHandler().getHandlers().getLinkHandler();
      if(linkHandler != null) {
         if(href != null && !href.equals("")) {
            linkHandler.editLink(event, href);
         }
      }
   }

   /**
    * Collects every element lying wholly inside the caret range, plus the ancestors that also lie
    * wholly inside it. pos runs to end inclusive, so the character element at the range end is
    * visited as well.
    */
   private Element[] getSelectedElements() {
      List contained = new ArrayList();
      ArrayList visited = new ArrayList();
      JEditorPane pane = this.owner.editor.getInternalJEditorPane();
      EditorHTMLDocument document = (EditorHTMLDocument)pane.getDocument();
      Caret caret = pane.getCaret();
      int start = Math.min(caret.getDot(), caret.getMark());
      int end = Math.max(caret.getDot(), caret.getMark());

      // Every offset from start to end is looked up. The shared visited list makes repeated
      // lookups of the same ancestors return at once.
      for(int pos = start; pos <= end; ++pos) {
         this.collectElements(document.getCharacterElement(pos), start, end, contained, visited);
      }

      Element[] elements = new Element[contained.size()];
      contained.toArray(elements);
      return elements;
   }

   /**
    * visited records every element visited, so shared parents are examined once. contained
    * receives only elements whose span fits inside the range. Example: with range 5..20, a leaf
    * 6..10 is kept and its parent tried next; a parent paragraph 0..21 is rejected and the climb
    * stops there.
    */
   private void collectElements(Element element, int from, int to, List contained, List visited) {
      if(element == null) {
         return;
      }

      // visited is checked before anything else, so an element rejected once, such as a paragraph
      // sticking out of the range, is not measured again for later offsets.
      if(visited.contains(element)) {
         return;
      }

      visited.add(element);
      if(contained.contains(element)) {
         return;
      }

      // Both the range and the element span are put in low-high order, so a range passed with dot
      // after mark is measured the same way.
      int rangeStart = Math.min(from, to);
      int rangeEnd = Math.max(from, to);
      int elementStart = Math.min(element.getStartOffset(), element.getEndOffset());
      int elementEnd = Math.max(element.getStartOffset(), element.getEndOffset());
      if(elementStart >= rangeStart && elementEnd <= rangeEnd) {
         contained.add(element);
         // Climbs while each ancestor still fits. The climb ends at the first ancestor that sticks
         // out of the range, or at null above the root.
         this.collectElements(element.getParentElement(), from, to, contained, visited);
      }

   }

   /**
    * Returns the range to treat as the link for attributeKey, and selects it in the
    * pane as a side effect. An existing selection is returned unchanged. For a bare caret it uses
    * the run of the character element carrying the attribute; otherwise it uses the word around
    * the caret, widened to that word's element if the element carries the attribute. If the word
    * lookup throws, the caret's element is used.
    */
   private int[] getAnchorRange(Object attributeKey) {
      JEditorPane pane = this.owner.editor.getInternalJEditorPane();
      EditorHTMLDocument document = (EditorHTMLDocument)pane.getDocument();
      // The element is taken at the lower selection end before start and end are read, so both
      // widening branches start from the same element.
      Element element = document.getCharacterElement(Math.min(pane.getSelectionStart(), pane.getSelectionEnd()));
      int start = pane.getSelectionStart();
      int end = pane.getSelectionEnd();
      int oldStart = start;
      int oldEnd = end;
      if(start == end) {
         if(element.getAttributes().getAttribute(attributeKey) != null) {
            start = element.getStartOffset();
            end = element.getEndOffset();
         } else {
            try {
               start = Utilities.getWordStart(pane, pane.getCaretPosition());
               end = Utilities.getWordEnd(pane, pane.getCaretPosition());
               Element wordElement = document.getCharacterElement(Math.min(start, end));
               if(wordElement.getAttributes().getAttribute(attributeKey) != null) {
                  start = wordElement.getStartOffset();
                  end = wordElement.getEndOffset();
               }
            } catch (Exception e) {
               start = element.getStartOffset();
               end = element.getEndOffset();
            }
         }

         // The widened range is selected so getSelectedText can test it. If it holds only spaces
         // and non-breaking spaces, the latter turned into spaces before trim, the caret range
         // from before the call is selected again and returned. A caret inside a run of blank text
         // therefore gets its own start and end back.
         pane.select(start, end);
         String selectedText = pane.getSelectedText();
         if(selectedText != null && selectedText.replaceAll(String.valueOf('\u00a0'), " ").trim().length() == 0) {
            start = oldStart;
            end = oldEnd;
            pane.select(start, end);
         }
      }

      return new int[]{start, end};
   }

   /**
    * Reads the href of the anchor at the start of the range getAnchorRange returns, so calling it
    * selects that range as a side effect. The anchor attribute is cast to SimpleAttributeSet, the
    * type withLinkAttribute stores, and a null href gives null.
    */
   final String getLinkHref() {
      int[] range = this.getAnchorRange(HTML.Tag.A);
      EditorHTMLDocument document = (EditorHTMLDocument)this.owner.editor.getInternalJEditorPane().getDocument();
      Element element = document.getCharacterElement(Math.min(range[0], range[1]));
      SimpleAttributeSet anchor = (SimpleAttributeSet)element.getAttributes().getAttribute(HTML.Tag.A);
      if(anchor != null) {
         String href = (String)anchor.getAttribute(HTML.Attribute.HREF);
         if(href != null && anchor.containsAttribute(HTML.Attribute.HREF, href)) {
            return href;
         }
      }

      return null;
   }

   /**
    * Returns the text of the same range getLinkHref uses and selects it as a side effect. Any
    * failure is logged and gives null.
    */
   final String getLinkText() {
      int[] range = this.getAnchorRange(HTML.Tag.A);
      EditorHTMLDocument document = (EditorHTMLDocument)this.owner.editor.getInternalJEditorPane().getDocument();

      try {
         return document.getText(range[0], range[1] - range[0]);
      } catch (Throwable e) {
         ErrorLog.logError(e);
         return null;
      }
   }

   /**
    * href is the link target and linkText the text to show. The target is the selection; a
    * bare caret widens to the anchor run it is in, or else to the word under it. Afterwards the
    * new text is selected and the caret sits at its start. Everything runs inside one
    * beginEdit/endEdit bracket.
    */
   private void applyLinkHtml(String href, String linkText) {
      try {
         this.beginEdit();
         JEditorPane pane = this.owner.editor.getInternalJEditorPane();
         EditorHTMLDocument document = (EditorHTMLDocument)pane.getDocument();
         // The character element is taken at the lower selection end before any widening. Its
         // attributes seed the link's attributes, and its ancestors decide the table-cell case.
         Element characterElement = document.getCharacterElement(Math.min(pane.getSelectionStart(), pane.getSelectionEnd()));
         int originalStart = pane.getSelectionStart();
         int start = pane.getSelectionStart();
         int end = pane.getSelectionEnd();
         // The character element must be an AbstractDocument.AbstractElement for this attribute
         // lookup.
         if(start == end && ((AbstractDocument.AbstractElement)characterElement).getAttribute(HTML.Tag.A) != null) {
            start = characterElement.getStartOffset();
            end = characterElement.getEndOffset();
            pane.select(start, end);
         } else if(start == end) {
            try {
               start = Utilities.getWordStart(pane, pane.getCaretPosition());
               end = Utilities.getWordEnd(pane, pane.getCaretPosition());
            } catch (Exception e) {
               start = characterElement.getStartOffset();
               end = characterElement.getEndOffset();
            }

            pane.select(start, end);
         }

         // A target counts as empty when it has no length, no text, or only whitespace. In the
         // whitespace case the insert point returns to the original selection start, while end
         // keeps the widened word end.
         boolean emptySelection = false;

         try {
            if(start == end) {
               emptySelection = true;
            } else {
               String selectedText = pane.getSelectedText();
               if(selectedText != null && selectedText.length() >= 1) {
                  boolean onlySpaces = true;

                  for(char c : selectedText.toCharArray()) {
                     if(!Character.isSpaceChar(c) && !Character.isWhitespace(c)) {
                        onlySpaces = false;
                     }
                  }

                  if(onlySpaces) {
                     emptySelection = true;
                     start = originalStart;
                  }
               } else {
                  emptySelection = true;
               }
            }
         } catch (Exception e) {
            ErrorLog.logError(e);
         }

         // Walks up from the character element. The loop ends as soon as a TD or TH ancestor is
         // found or the root is passed.
         boolean inTableCell = false;

         for(Element element = characterElement; !inTableCell && element != null; element = element.getParentElement()) {
            AttributeSet elementAttributes = element.getAttributes();
            if(elementAttributes != null) {
               Object name = elementAttributes.getAttribute(StyleConstants.NameAttribute);
               inTableCell = name == HTML.Tag.TD || name == HTML.Tag.TH;
            }
         }

         // An empty target inside a table cell collapses to a zero-length range, so the link text
         // is inserted without replacing anything. Outside a cell, a whitespace-only target runs
         // from the original start to the widened end and is replaced.
         if(emptySelection && inTableCell) {
            end = start;
         }

         // Starts from all of the character element's attributes and adds an anchor holding only
         // HREF, or removes the anchor when href is null or empty. The same set is applied over
         // the target with replace set to true, and is then given to the replacement text.
         AttributeSet attributes = this.withLinkAttribute(characterElement.getAttributes(), href);
         ((EditorHTMLDocument)characterElement.getDocument()).setCharacterAttributes(start, end - start, attributes, true);

         try {
            // The text replacement goes through replaceDocumentText so the pending-style filter is
            // off for it. A failure is logged, and the rest of the method still runs with the
            // planned offsets.
            this.replaceDocumentText((EditorHTMLDocument)characterElement.getDocument(), start, end - start, linkText, attributes);
         } catch (Throwable e) {
            ErrorLog.logError(e);
         }

         // Strips explicit FONT and CSS colour from the new text, so no colour carried over from
         // the surrounding text overrides the blue of the style sheet's a rule.
         this.removeFontColor(start, start + linkText.length());
         // Scans back over newlines just before the insert point. If at least one newline precedes
         // it and the character before them is not a space, the start moves one right. Example: in
         // "ab\n" with the link at 3, offset 2 is a newline and offset 1 is 'b', so start becomes 4.
         // A BadLocationException just ends the scan.
         int pos = start - 1;
         boolean afterNewLine = false;

         try {
            while(pos >= 0) {
               String text = document.getText(pos, 1);
               if(text.equals("\n")) {
                  afterNewLine = true;
                  --pos;
                  continue;
               }

               if(afterNewLine && !text.equals(" ")) {
                  ++start;
               }
               break;
            }
         } catch (BadLocationException e) {
         }

         // The caret sits at the link start while the owner's selection spans the link text.
         // refreshEditor then reparses the document and puts back the caret offset it read,
         // clamped to the new length.
         pane.setCaretPosition(start);
         this.owner.setSelectionStart(start);
         this.owner.setSelectionEnd(start + linkText.length());
         this.owner.editor.refreshEditor();
         // Inside a table cell, a RepaintTask is queued to run after the current event.
         if(inTableCell) {
            SwingUtilities.invokeLater(new RepaintTask(this));
         }
      } finally {
         this.endEdit();
      }

   }

   /**
    * Returns a new set: the attributes passed in are copied into it, not modified. The anchor is
    * its own nested set keyed by HTML.Tag.A, the shape getLinkHref expects when it casts the value
    * back.
    */
   public AttributeSet withLinkAttribute(AttributeSet attributes, String href) {
      SimpleAttributeSet result = new SimpleAttributeSet(attributes);
      if(href != null && !href.equals("")) {
         SimpleAttributeSet anchor = new SimpleAttributeSet();
         anchor.addAttribute(HTML.Attribute.HREF, href);
         result.addAttribute(HTML.Tag.A, anchor);
      } else {
         result.removeAttribute(HTML.Tag.A);
      }

      return result;
   }

   /**
    * Calls nest. For example, toggleOrderedList begins an edit, then applyOrderedList begins
    * another, and each closes its own in a finally block, so UndoState receives matched pairs
    * nested inside one another.
    */
   void beginEdit() {
      this.undoState.begin();
   }

   void endEdit() {
      this.undoState.end();
   }

   /**
    * Recording is off while the content is swapped, so the load itself does not enter the undo
    * history. Cell selection is cleared first because its elements belong to the old document. The
    * caret is set to start and moved to end, making end the dot. Negative offsets skip the
    * selection, and offsets beyond the new text are swallowed by the empty catch.
    */
   public void setContentAndSelection(String content, int start, int end) {
      this.undoState.setRecording(false);
      this.selectedCells.clear();
      this.owner.setHtml(content);
      this.updateEditedDocument("");

      try {
         Caret caret = this.getInternalJEditorPane().getCaret();
         if(caret != null && start >= 0 && end >= 0) {
            caret.setDot(start);
            caret.moveDot(end);
         }
      } catch (Exception e) {
      }

      this.undoState.setRecording(true);
   }

   /**
    * The overlay sees every move first. While it is active the event is consumed and the inherited
    * handler is skipped, and the text-cursor check runs either way.
    */
   public void mouseMoved(MouseEvent event) {
      ToolOverlay overlay = this.owner.getHandler().getPainter();
      overlay.handleMouseMoved(event);
      if(overlay.isActive()) {
         event.consume();
      } else {
         super.mouseMoved(event);
      }

      this.updateTextCursor();
   }

   /**
    * This beginEdit is closed by the extra endEdit at the end of mouseReleased, so a press and its
    * release form one undo bracket.
    */
   public void mousePressed(MouseEvent event) {
      this.beginEdit();
      this.owner.getHandler().getPainter().handleMousePressed(event);
      this.pressedImage = null;
      JEditorPane pane = this.owner.editor.getInternalJEditorPane();
      // Read before super.mousePressed, so it reflects the caret position from before this click
      // moves it. The ImageSelectionTask is queued to run after the current event finishes.
      this.pressedImage = ((EditorHTMLDocument)pane.getDocument()).getImageElement(pane.getCaretPosition());
      super.mousePressed(event);
      SwingUtilities.invokeLater(new ImageSelectionTask(this, event));
   }

   public void mouseDragged(MouseEvent event) {
      this.owner.getHandler().getPainter().handleMouseDragged(event);
      super.mouseDragged(event);
   }

   /**
    * The try block has its own begin and end pair around the inherited release handling. The
    * overlay and decorator are updated after it.
    */
   public void mouseReleased(MouseEvent event) {
      try {
         this.beginEdit();
         super.mouseReleased(event);
      } finally {
         this.endEdit();
      }

      this.owner.getHandler().getPainter().handleMouseReleased(event);
      if(this.owner.decorator != null) {
         this.owner.decorator.refresh();
      }

      // Balances the beginEdit left open by mousePressed.
      this.endEdit();
   }

   /**
    * Each key event gets its own bracket, and the finally block closes it even when the inherited
    * handling throws.
    */
   public void keyPressed(KeyEvent event) {
      try {
         this.beginEdit();
         super.keyPressed(event);
      } finally {
         this.endEdit();
      }

   }

   public void keyReleased(KeyEvent event) {
      try {
         this.beginEdit();
         super.keyReleased(event);
      } finally {
         this.endEdit();
      }

   }

   /**
    * Clears the AdditionalComments property, then checks that the body does not end in a list.
    */
   void refreshBodyAndComments() {
      this.clearAdditionalComments();
      this.ensureTrailingParagraph();
   }

   /**
    * Appends an empty paragraph after the last body child when that child is an ol or ul, or when
    * the body reports no children, so the caret has a place below a trailing list. Insertion
    * failures are logged.
    */
   final void ensureTrailingParagraph() {
      EditorHTMLDocument document = (EditorHTMLDocument)this.getInternalJEditorPane().getDocument();
      Element body = document.getBodyElement();
      boolean endsOutsideList = true;
      int count = body.getElementCount();
      Element lastChild = body.getElement(count - 1);
      if(count <= 0) {
         endsOutsideList = false;
      } else if(this.matchNameAttribute(lastChild, HTML.Tag.OL) || this.matchNameAttribute(lastChild, HTML.Tag.UL)) {
         endsOutsideList = false;
      }

      if(!endsOutsideList) {
         try {
            // java.runtime.version is compared to the literal as a string, character by character,
            // not as a number. When it sorts at or after the literal, an empty paragraph is
            // inserted at the last child's end. Otherwise a paragraph holding a non-breaking space
            // goes after the last child.
            if(System.getProperties().getProperty("java.runtime.version").compareTo("1.5") >= 0) {
               document.insertHTMLAtPosition("<p></p>", lastChild.getEndOffset());
            } else {
               document.insertAfterEnd(lastChild, "<p>&nbsp;</p>");
            }
         } catch (BadLocationException e) {
            ErrorLog.logError(e);
         } catch (IOException e) {
            ErrorLog.logError(e);
         }
      }

   }

   /**
    * Removes the AdditionalComments document property by storing null under it.
    */
   final void clearAdditionalComments() {
      ((HTMLDocument)this.getInternalJEditorPane().getDocument()).putProperty("AdditionalComments", null);
   }

   /**
    * The document is built through the inherited createNewDocument with updates suppressed, and
    * then the flag is restored. Next, prepareDocument installs the kit, document and filter, the
    * property listener is told with a null event, and documentListener is attached to whatever
    * document the pane now holds. Everything after the first step sits in finally, so it also runs
    * when creation throws.
    */
   public void setNewDocument(String html) {
      boolean wasSuppressed = this.isSuppressUpdates();

      try {
         this.setSuppressUpdates(true);
         super.createNewDocument(html);
      } finally {
         // The flag is restored before prepareDocument, which saves it and suppresses again on its
         // own.
         this.setSuppressUpdates(wasSuppressed);
         this.prepareDocument(html);
         this.getPropertyListener().propertyChange(null);
         this.getInternalJEditorPane().getDocument().addDocumentListener(this.documentListener);
      }

   }

   /**
    * Same sequence as setNewDocument, with base passed through to document creation and to
    * prepareDocumentWithBase.
    */
   public void setNewDocumentWithBase(String html, URL base) {
      boolean wasSuppressed = this.isSuppressUpdates();

      try {
         this.setSuppressUpdates(true);
         super.createNewDocument(html, base);
      } finally {
         this.setSuppressUpdates(wasSuppressed);
         this.prepareDocumentWithBase(html, base);
         this.getPropertyListener().propertyChange(null);
         this.getInternalJEditorPane().getDocument().addDocumentListener(this.documentListener);
      }

   }

   /**
    * Looks up HTMLEditor's nested CustomStyleSheet class by name and calls, with this as the
    * argument, its declared constructor that takes one HTMLEditor. Returns null when no such
    * constructor exists, and any reflection failure is rethrown unchecked.
    */
   protected StyleSheet createCustomStyleSheet() {
      try {
         Constructor[] constructors = Class.forName("sferyx.administration.editors.HTMLEditor$CustomStyleSheet").getDeclaredConstructors();

         for(int i = 0; i < constructors.length; ++i) {
            Class[] types = constructors[i].getParameterTypes();
            if(types != null && types.length == 1 && types[0].equals(HTMLEditor.class)) {
               constructors[i].setAccessible(true);
               return (StyleSheet)constructors[i].newInstance(this);
            }
         }

         return null;
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * setHtmlContent and setHtmlContentWithBase choose the empty-document placeholder by the prefix
    * of this value.
    */
   protected String getJavaVersion() {
      return System.getProperty("java.version");
   }

   /**
    * Returns the value on this object of the first field declared by HTMLEditor whose type can
    * hold an UndoableEditListener, after making it accessible. setHtmlContent adds the result to
    * each new document. Returns null if no field matches, and reflection failures are rethrown
    * unchecked.
    */
   protected UndoableEditListener findUndoListener() {
      try {
         Field[] fields = Class.forName("sferyx.administration.editors.HTMLEditor").getDeclaredFields();

         for(int i = 0; i < fields.length; ++i) {
            if(UndoableEditListener.class.isAssignableFrom(fields[i].getType())) {
               fields[i].setAccessible(true);
               return (UndoableEditListener)fields[i].get(this);
            }
         }

         return null;
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Replaces the pane's document with a new EditorHTMLDocument using the cached PendingStyle kit,
    * and loads html into it. Without such a kit it returns and changes nothing. Input containing
    * "/>" is converted from XHTML first. Exceptions are printed and the method returns.
    */
   protected void setHtmlContent(String html) {
      try {
         if(html != null && html.indexOf("/>") != -1) {
            html = convertFromXHTMLtoHTML(html);
         }

         JEditorPane mainEditor = this.getInternalJEditorPane();
         // The caret offset is saved here and put back after loading. If it no longer fits the new
         // text, the caret goes to 0.
         int caretPosition = mainEditor.getCaretPosition();
         CustomHTMLEditorKit editorKit = (CustomHTMLEditorKit)this.lazyEditorKit();
         if(editorKit == null) {
            return;
         }

         mainEditor.setEditorKit(editorKit);
         mainEditor.setContentType("text/html");
         editorKit.install(mainEditor);
         StyleSheet rootStyleSheet = editorKit.getStyleSheet();
         // The nested CustomStyleSheet gets the kit's sheet added, so the constructor's rules
         // reach the new document through it.
         StyleSheet customStyleSheet = this.createCustomStyleSheet();
         customStyleSheet.addStyleSheet(rootStyleSheet);
         // The document swap and load happen while holding the pane's AWT tree lock.
         synchronized(mainEditor.getTreeLock()) {
            EditorHTMLDocument doc = new EditorHTMLDocument(customStyleSheet);
            doc.setPreservesUnknownTags(true);
            doc.setParser(new ParserDelegator());
            doc.setPreservesUnknownTags(true);
            mainEditor.setDocument(doc);
            doc.setAsynchronousLoadPriority(4);
            doc.setTokenThreshold(100);
            // The IgnoreCharsetDirective property makes the HTML kit ignore a charset meta tag
            // while reading into this document.
            doc.putProperty("IgnoreCharsetDirective", new Boolean(true));
            // An empty load still leaves something for the caret: a paragraph with a non-breaking
            // space when java.version starts with 1.3, and a single space otherwise. When the
            // version starts with 1.5, the top margin is also removed from the paragraph at the
            // caret under the document lock, and failures there are only logged as warnings.
            if(html.equals("")) {
               String version = this.getJavaVersion();
               if(version.startsWith("1.3")) {
                  doc.insertHTMLAtPosition("<p>&nbsp;</p>", 0);
               } else {
                  doc.insertHTMLAtPosition(" ", 0);
               }

               if(version.startsWith("1.5")) {
                  try {
                     AttributeSet paragraphAttributes = doc.getParagraphElement(mainEditor.getCaretPosition()).getAttributes();
                     doc.lock();
                     ((MutableAttributeSet)paragraphAttributes).removeAttribute(CSS.Attribute.MARGIN_TOP);
                     doc.unlock();
                  } catch (Throwable e) {
                     ErrorLog.logWarning(e);
                  }
               }
            } else {
               try {
                  mainEditor.setText(html);
               } catch (Throwable e) {
                  ErrorLog.logWarning(e);
               }
            }

            // The undo listener and this editor are attached only after the content is loaded, so
            // neither receives events from the load itself.
            this.inspect();
            doc.addUndoableEditListener(this.findUndoListener());
            doc.addDocumentListener(this);
         }

         try {
            mainEditor.setCaretPosition(caretPosition);
         } catch (Exception e) {
            mainEditor.setCaretPosition(0);
         }

         this.afterDocumentLoad();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Same flow as setHtmlContent, with three differences. The document's base is set to url, and
    * the kit's sheet is added only when it is non-null. An empty load inserts the
    * non-breaking-space paragraph only when java.version starts with 1.3, and otherwise leaves the
    * document empty.
    */
   protected void setHtmlContentWithBase(String html, URL url) {
      try {
         if(html != null && html.indexOf("/>") != -1) {
            html = convertFromXHTMLtoHTML(html);
         }

         JEditorPane mainEditor = this.getInternalJEditorPane();
         int caretPosition = mainEditor.getCaretPosition();
         CustomHTMLEditorKit editorKit = (CustomHTMLEditorKit)this.lazyEditorKit();
         if(editorKit == null) {
            return;
         }

         mainEditor.setEditorKit(editorKit);
         mainEditor.setContentType("text/html");
         editorKit.install(mainEditor);
         StyleSheet rootStyleSheet = editorKit.getStyleSheet();
         StyleSheet customStyleSheet = this.createCustomStyleSheet();
         if(rootStyleSheet != null) {
            customStyleSheet.addStyleSheet(rootStyleSheet);
         }

         synchronized(mainEditor.getTreeLock()) {
            EditorHTMLDocument doc = new EditorHTMLDocument(customStyleSheet);
            doc.setPreservesUnknownTags(true);
            doc.setParser(new ParserDelegator());
            doc.setPreservesUnknownTags(true);
            mainEditor.setDocument(doc);
            doc.setAsynchronousLoadPriority(4);
            doc.setTokenThreshold(100);
            doc.putProperty("IgnoreCharsetDirective", new Boolean(true));
            // The base is set before the text is loaded, so relative references in html resolve
            // against url.
            doc.setBase(url);
            if(html.equals("")) {
               if(this.getJavaVersion().startsWith("1.3")) {
                  doc.insertHTMLAtPosition("<p>&nbsp;</p>", 0);
               }
            } else {
               try {
                  mainEditor.setText(html);
               } catch (Throwable e) {
                  ErrorLog.logWarning(e);
               }
            }

            this.inspect();
            doc.addUndoableEditListener(this.findUndoListener());
            doc.addDocumentListener(this);
         }

         try {
            mainEditor.setCaretPosition(caretPosition);
         } catch (Exception e) {
            mainEditor.setCaretPosition(0);
         }

         this.afterDocumentLoad();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Puts the cached kit on the pane if the pane holds a different one. Rebuilds the content
    * through setHtmlContent when the pane's document is not an EditorHTMLDocument. Then installs
    * the cached filter on the resulting AbstractDocument, with updates suppressed throughout and
    * the old flag restored at the end.
    */
   protected void prepareDocument(String html) {
      boolean wasSuppressed = this.isSuppressUpdates();

      try {
         this.setSuppressUpdates(true);
         JEditorPane pane = this.getInternalJEditorPane();
         EditorKit kit = this.lazyEditorKit();
         if(kit != null && pane.getEditorKit() != kit) {
            pane.setEditorKit(kit);
         }

         // When the document already is an EditorHTMLDocument, html is not loaded again here.
         if(!(pane.getDocument() instanceof EditorHTMLDocument)) {
            this.setHtmlContent(html);
         }

         Document document = pane.getDocument();
         if(document instanceof AbstractDocument) {
            AbstractDocument abstractDocument = (AbstractDocument)document;
            DocumentFilter filter = this.lazyDocumentFilter();
            if(filter != null) {
               abstractDocument.setDocumentFilter(filter);
            }
         }
      } finally {
         this.setSuppressUpdates(wasSuppressed);
      }

   }

   /**
    * Mirrors prepareDocument, rebuilding through setHtmlContentWithBase so the base URL is kept.
    */
   protected void prepareDocumentWithBase(String html, URL base) {
      boolean wasSuppressed = this.isSuppressUpdates();

      try {
         this.setSuppressUpdates(true);
         JEditorPane pane = this.getInternalJEditorPane();
         EditorKit kit = this.lazyEditorKit();
         if(kit != null && pane.getEditorKit() != kit) {
            pane.setEditorKit(kit);
         }

         if(!(pane.getDocument() instanceof EditorHTMLDocument)) {
            this.setHtmlContentWithBase(html, base);
         }

         Document document = pane.getDocument();
         if(document instanceof AbstractDocument) {
            AbstractDocument abstractDocument = (AbstractDocument)document;
            DocumentFilter filter = this.lazyDocumentFilter();
            if(filter != null) {
               abstractDocument.setDocumentFilter(filter);
            }
         }
      } finally {
         this.setSuppressUpdates(wasSuppressed);
      }

   }

   /**
    * Empty hook, called at the end of each successful load in setHtmlContent and
    * setHtmlContentWithBase.
    */
   protected void afterDocumentLoad() {
   }

   /**
    * Inside an unordered or ordered list, the inherited list insertion runs instead of a newline.
    * Elsewhere, an implied paragraph at the caret is first renamed P over the selected range,
    * merged rather than replaced, and then "\n" goes in at the caret. Any exception is swallowed.
    */
   public void insertNewLine() {
      JEditorPane jeditorPane = this.getInternalJEditorPane();
      EditorHTMLDocument doc = (EditorHTMLDocument)jeditorPane.getDocument();
      int caretPosition = jeditorPane.getCaretPosition();

      try {
         if(doc.getUnorderedListElement(caretPosition) != null) {
            this.insertUnorderedList();
         } else if(doc.getOrderedListElement(caretPosition) != null) {
            this.insertOrderedList();
         } else {
            if(doc.matchNameAttribute(doc.getParagraphElement(caretPosition), HTML.Tag.IMPLIED)) {
               MutableAttributeSet attributes = new SimpleAttributeSet();
               attributes.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
               int selectionStart = jeditorPane.getSelectionStart();
               doc.setParagraphAttributes(selectionStart, jeditorPane.getSelectionEnd() - selectionStart, attributes, false);
            }

            doc.replace(caretPosition, 0, "\n", null);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Each of the three align methods wraps the inherited paragraph alignment in one undo bracket.
    */
   public void alignLeft() {
      try {
         this.beginEdit();
         super.alignLeftParagraph();
      } finally {
         this.endEdit();
      }

   }

   public void alignCenter() {
      try {
         this.beginEdit();
         super.alignCenterParagraph();
      } finally {
         this.endEdit();
      }

   }

   public void alignRight() {
      try {
         this.beginEdit();
         super.alignRightParagraph();
      } finally {
         this.endEdit();
      }

   }

   /**
    * After the inherited list reset, the document is rebuilt by refreshEditor when
    * java.runtime.version sorts at or after the string "1.6".
    */
   public void clearListState() {
      super.resetCurrentList();
      if(System.getProperties().getProperty("java.runtime.version").compareTo("1.6") >= 0) {
         this.refreshEditor();
      }

   }

   /**
    * With table cells selected, the cell selection is dropped and only the cell at the caret is
    * processed. Its content up to one before its end offset is selected and the list is toggled,
    * then the caret's old mark and dot are put back. A failure there is logged, and the caret is
    * still restored.
    */
   public void toggleOrderedList() {
      try {
         this.beginEdit();
         if(this.selectedCells != null && !this.selectedCells.isEmpty()) {
            this.selectedCells.clear();
            JEditorPane pane = this.getInternalJEditorPane();
            Element cell = ((EditorHTMLDocument)pane.getDocument()).getTableCellElement(pane.getCaretPosition());
            Caret caret = pane.getCaret();
            int dot = caret.getDot();
            int mark = caret.getMark();

            try {
               caret.setDot(cell.getStartOffset());
               caret.moveDot(cell.getEndOffset() - 1);
               this.applyOrderedList();
            } catch (RuntimeException e) {
               ErrorLog.logMessage("[Documentation] Fail to switch ordered list into selected cells.");
               ErrorLog.logException(e);
            }

            // The mark is set first and the dot moved second, so the original direction of the
            // selection survives.
            caret.setDot(mark);
            caret.moveDot(dot);
         } else {
            this.applyOrderedList();
         }
      } finally {
         this.endEdit();
      }

   }

   /**
    * Toggles the list: with no ordered list at the caret a new one is built, and inside one the
    * list state is cleared.
    */
   private void applyOrderedList() {
      try {
         this.beginEdit();
         JEditorPane pane = this.getInternalJEditorPane();
         if(((EditorHTMLDocument)pane.getDocument()).getOrderedListElement(pane.getCaretPosition()) == null) {
            this.insertList(true);
         } else {
            this.clearListState();
         }
      } finally {
         this.endEdit();
      }

   }

   public void toggleUnorderedList() {
      try {
         this.beginEdit();
         if(this.selectedCells != null && !this.selectedCells.isEmpty()) {
            this.selectedCells.clear();
            JEditorPane pane = this.getInternalJEditorPane();
            Element cell = ((EditorHTMLDocument)pane.getDocument()).getTableCellElement(pane.getCaretPosition());
            Caret caret = pane.getCaret();
            int dot = caret.getDot();
            int mark = caret.getMark();

            try {
               caret.setDot(cell.getStartOffset());
               caret.moveDot(cell.getEndOffset() - 1);
               this.applyUnorderedList();
            } catch (RuntimeException e) {
               ErrorLog.logMessage("[Documentation] Fail to switch unordered list into selected cells.");
               ErrorLog.logException(e);
            }

            caret.setDot(mark);
            caret.moveDot(dot);
         } else {
            this.applyUnorderedList();
         }
      } finally {
         this.endEdit();
      }

   }

   /**
    * Same toggle as applyOrderedList, for unordered lists.
    */
   private void applyUnorderedList() {
      try {
         this.beginEdit();
         JEditorPane pane = this.getInternalJEditorPane();
         if(((EditorHTMLDocument)pane.getDocument()).getUnorderedListElement(pane.getCaretPosition()) == null) {
            this.insertList(false);
         } else {
            this.clearListState();
         }
      } finally {
         this.endEdit();
      }

   }

   /**
    * Turns each paragraph that begins before the selection end, starting with the one at the
    * selection start, into one li of a new list. Each paragraph's content is dumped as HTML, the
    * covered range is removed, and the list is inserted at the removal point. When no paragraph
    * qualifies, the inherited list insertion runs instead.
    */
   private void insertList(boolean ordered) {
      JEditorPane jeditorPane = this.getInternalJEditorPane();
      EditorHTMLDocument doc = (EditorHTMLDocument)jeditorPane.getDocument();
      int selectionStart = jeditorPane.getSelectionStart();
      int selectionEnd = jeditorPane.getSelectionEnd();
      // When java.runtime.version sorts at or after "1.6" as a string, the document is rebuilt
      // before paragraphs are read. The selection offsets were taken before this.
      if(System.getProperties().getProperty("java.runtime.version").compareTo("1.6") >= 0) {
         this.refreshEditor();
      }

      int rangeStart = selectionStart;
      int rangeEnd = selectionEnd;
      int previousEnd = -1;
      int nextOffset = selectionStart;
      // Example: paragraphs at 0..6 and 6..12 with selection 2..8. The first is taken, previousEnd
      // becomes 6, and the lookup at 7 gives the paragraph at 6, which starts before 8 and is
      // taken too. The lookup at 13 finds no paragraph starting at or after 12 and before 8, so
      // the loop ends with the range grown to 0..12.
      Element paragraph = doc.getParagraphElement(nextOffset);
      String items = "";
      int count = 0;

      // previousEnd holds the previous paragraph's end, and the next lookup uses previousEnd + 1.
      // rangeStart and rangeEnd grow to cover whole paragraphs.
      while(paragraph != null && paragraph.getStartOffset() >= previousEnd && paragraph.getStartOffset() < selectionEnd) {
         String content = this.dumpContentPortion(paragraph.getStartOffset(), paragraph.getEndOffset());
         items = items + "<li>" + content + "</li>";
         rangeStart = Math.min(paragraph.getStartOffset(), rangeStart);
         rangeEnd = Math.max(paragraph.getEndOffset(), rangeEnd);
         previousEnd = paragraph.getEndOffset();
         nextOffset = 1 + previousEnd;
         paragraph = doc.getParagraphElement(nextOffset);
         count++;
      }

      // Nothing was collected, for example for a bare caret exactly at a paragraph start, because
      // that paragraph's start is not before the selection end. For an ordered list in a table
      // cell of length 1 or less, a non-breaking space goes into the cell first.
      if(items.length() <= 0) {
         if(ordered) {
            Element cell = doc.getTableCellElement(nextOffset);
            if(cell != null && cell.getEndOffset() - cell.getStartOffset() <= 1) {
               try {
                  doc.insertBeforeEnd(cell, "\u00a0");
               } catch (Exception e) {
                  ErrorLog.logError(e);
               }
            }

            super.insertOrderedList();
         } else {
            super.insertUnorderedList();
         }
         return;
      }

      Object unused = null;
      String listHtml;
      if(ordered) {
         listHtml = "<ol>" + items + "</ol>";
      } else {
         listHtml = "<ul>" + items + "</ul>";
      }

      if(rangeStart < 0) {
         rangeStart = 0;
      }

      // The range is clamped to the document length, since the last paragraph's end offset lies
      // one past it.
      if(rangeEnd > doc.getLength()) {
         rangeEnd = doc.getLength();
      }

      int removeStart = rangeStart;
      int removeEnd = rangeEnd;
      Object unusedTable = null;
      HTML.Tag listTag;
      if(ordered) {
         listTag = HTML.Tag.OL;
      } else {
         listTag = HTML.Tag.UL;
      }

      try {
         // When the range starts inside a table cell that ends within it, removal stops one short
         // of the cell's end, so the cell keeps its final position.
         if(doc.getTableCellElement(removeStart) != null && doc.getTableCellElement(removeStart).getEndOffset() <= removeEnd) {
            removeEnd = doc.getTableCellElement(removeStart).getEndOffset() - 1;
         }

         doc.remove(removeStart, removeEnd - removeStart);
      } catch (BadLocationException e) {
         ErrorLog.logError(e);
      }

      jeditorPane.setCaretPosition(removeStart);
      // InsertHTMLTextAction first tries to add listHtml as li items when the caret is inside a
      // list tag of the same kind. Failing that, it adds the whole list under the alternate parent
      // chosen below: TD, FORM or BODY.
      int pos = removeStart;
      // The parent tag for InsertHTMLTextAction is the innermost container: when the caret is in
      // both a table and a form, the one that starts later is nested in the other.
      if(doc.getTableElement(pos) != null && doc.getFormElement(pos) != null) {
         Element tableElement = doc.getTableElement(pos);
         Element formElement = doc.getFormElement(pos);
         if(tableElement.getStartOffset() > formElement.getStartOffset()) {
            (new HTMLEditorKit.InsertHTMLTextAction("InsertUnorderedListItem-", listHtml, listTag, HTML.Tag.LI, HTML.Tag.TD, listTag)).actionPerformed(new ActionEvent(jeditorPane, ActionEvent.ACTION_PERFORMED, "InsertUnorderedListItem-", 0));
         } else {
            (new HTMLEditorKit.InsertHTMLTextAction("InsertUnorderedListItem-", listHtml, listTag, HTML.Tag.LI, HTML.Tag.FORM, listTag)).actionPerformed(new ActionEvent(jeditorPane, ActionEvent.ACTION_PERFORMED, "InsertUnorderedListItem-", 0));
         }
      } else if(doc.getTableElement(pos) != null) {
         (new HTMLEditorKit.InsertHTMLTextAction("InsertUnorderedListItem-", listHtml, listTag, HTML.Tag.LI, HTML.Tag.TD, listTag)).actionPerformed(new ActionEvent(jeditorPane, ActionEvent.ACTION_PERFORMED, "InsertUnorderedListItem-", 0));
      } else if(doc.getFormElement(pos) != null) {
         (new HTMLEditorKit.InsertHTMLTextAction("InsertUnorderedListItem-", listHtml, listTag, HTML.Tag.LI, HTML.Tag.FORM, listTag)).actionPerformed(new ActionEvent(jeditorPane, ActionEvent.ACTION_PERFORMED, "InsertUnorderedListItem-", 0));
      } else {
         (new HTMLEditorKit.InsertHTMLTextAction("InsertUnorderedListItem-", listHtml, listTag, HTML.Tag.LI, HTML.Tag.BODY, listTag)).actionPerformed(new ActionEvent(jeditorPane, ActionEvent.ACTION_PERFORMED, "InsertUnorderedListItem-", 0));
      }

   }

   /**
    * Replaces the selection, or inserts at the caret, with one space in the kit's current input
    * attributes, going through replaceDocumentText so the pending-style filter is off. A
    * non-breaking space is used where HTML would collapse a plain one: at offset 0 or after a
    * space or newline. Example: at offset 3 after "ab ", offset 2 is a space, so a non-breaking
    * space is stored. Errors are logged.
    */
   protected void insertSpace() {
      try {
         JEditorPane jeditorPane = this.getInternalJEditorPane();
         jeditorPane.getCaretPosition();
         HTMLEditorKit htmlEditorKit = (HTMLEditorKit)jeditorPane.getEditorKit();
         int markPoint = jeditorPane.getCaret().getMark();
         int dot = jeditorPane.getCaret().getDot();
         int off;
         if(dot < markPoint) {
            off = dot;
         } else {
            off = markPoint;
         }

         int len = Math.abs(dot - markPoint);
         HTMLDocument doc = (HTMLDocument)jeditorPane.getDocument();
         // a space after a space, a line break or at the start is entered as a non-breaking space
         if(off == 0 || off >= 1 && (doc.getText(off - 1, 1).equals(" ") || doc.getText(off - 1, 1).equals("\n"))) {
            this.replaceDocumentText(doc, off, len, "\u00a0", htmlEditorKit.getInputAttributes());
         } else {
            this.replaceDocumentText(doc, off, len, " ", htmlEditorKit.getInputAttributes());
         }
      } catch (Exception e) {
         ErrorLog.logError(e);
      }

   }

   /**
    * After the inherited copy, the clipboard's contents are wrapped in a FormattedTransferable
    * with the owner's clipboard formatter and the selection's plain text. The wrapper is put back
    * with no clipboard owner.
    */
   public void copyFormattedTextToClipboard() {
      super.copyFormattedTextToClipboard();
      Clipboard clipboard = this.getToolkit().getSystemClipboard();
      Transferable contents = clipboard.getContents(this);
      String plainText = this.getSelectedPlainText();
      ClipboardFormatter formatter = this.owner.getHandler().getHandlers().getClipboardFormatter();
      clipboard.setContents(new FormattedTransferable(contents, formatter, plainText), null);
   }

   /**
    * Answers whether a String flavor's text survives being loaded as HTML and read back as plain
    * text. The text is lowercased, stripped of <br>, CR, LF and tab, and has runs of spaces
    * collapsed; a fresh HtmlEditorPanel then loads it, and its plain text must equal it exactly.
    * Each String flavor overwrites the answer, so the last one read decides. A failure is logged
    * and leaves the answer as it was.
    */
   protected boolean isRoundTripSafe(Transferable entry) {
      boolean isSafe = false;
      DataFlavor[] flavors = entry.getTransferDataFlavors();
      if(flavors != null) {
         for(int i = 0; i < flavors.length; ++i) {
            if(String.class == flavors[i].getRepresentationClass()) {
               try {
                  Object data = entry.getTransferData(flavors[i]);
                  if(data instanceof String) {
                     String content = (String)data;
                     content = content.toLowerCase();
                     content = content.replaceAll("<br>", "");
                     content = content.replaceAll("\r", "");
                     content = content.replaceAll("\n", "");
                     content = content.replaceAll("\t", "");

                     // replaceAll makes one left-to-right pass, so three spaces become two, and
                     // the loop repeats until no pair is left. For example, four spaces give two,
                     // then one.
                     while(content.indexOf("  ") >= 0) {
                        content = content.replaceAll("  ", " ");
                     }

                     // Example: "Hello  World" becomes "hello world", which passes only if the
                     // panel's plain text is exactly "hello world".
                     HtmlEditorPanel ed = new HtmlEditorPanel(Callback.NO_OP);
                     ed.setHtml(content);
                     isSafe = content.equals(ed.getPlainText());
                  }
               } catch (Exception e) {
                  ErrorLog.logError(e);
               }
            }
         }
      }

      return isSafe;
   }

   /**
    * The clipboard contents are adjusted before the inherited paste reads them. Contents carrying
    * InternalFlavor are unwrapped to the Transferable they hold. Otherwise, plain text that passes
    * isRoundTripSafe is wrapped in an HtmlTransferable. The adjusted contents go on the clipboard
    * before the paste and again after the refresh, all within one undo bracket.
    */
   public void pasteFormattedTextFromClipboard() {
      try {
         this.beginEdit();
         Clipboard clipboard = this.getToolkit().getSystemClipboard();
         Transferable contents = clipboard.getContents(this);
         boolean isMarked = false;
         if(contents.isDataFlavorSupported(InternalFlavor.FLAVOR)) {
            try {
               contents = (Transferable)contents.getTransferData(InternalFlavor.FLAVOR);
               clipboard.setContents(contents, null);
               isMarked = true;
            } catch (Exception e) {
               ErrorLog.logError(e);
            }
         }

         if(!isMarked && this.isRoundTripSafe(contents)) {
            contents = new HtmlTransferable(this, contents);
            clipboard.setContents(contents, null);
            isMarked = true;
         }

         super.pasteFormattedTextFromClipboard();
         this.refreshEditor();
         if(isMarked) {
            clipboard.setContents(contents, null);
         }
      } finally {
         this.endEdit();
      }

   }

   /**
    * The caret offset is read before the inherited insertion. If the character at that offset is a
    * space afterwards, it is removed, and a BadLocationException, such as one from reading past
    * the end, is ignored.
    */
   public void insertContent(String content) {
      JEditorPane jeditorPane = this.getInternalJEditorPane();
      int dot = jeditorPane.getCaretPosition();
      HTMLDocument doc = (HTMLDocument)jeditorPane.getDocument();
      super.insertContent(content);

      try {
         if(" ".equals(doc.getText(dot, 1))) {
            doc.remove(dot, 1);
         }
      } catch (BadLocationException e) {
      }

   }

   /**
    * Continues the list at the caret, as insertNewLine does, or starts a new paragraph outside
    * lists. Errors are logged, and updateEditedDocument runs in every case.
    */
   public void insertBreak() {
      ErrorLog.trace("insertBreak");
      JEditorPane jeditorPane = this.getInternalJEditorPane();
      EditorHTMLDocument doc = (EditorHTMLDocument)jeditorPane.getDocument();
      int dot = jeditorPane.getCaretPosition();

      try {
         if(doc.getUnorderedListElement(dot) != null) {
            this.insertUnorderedList();
         } else if(doc.getOrderedListElement(dot) != null) {
            this.insertOrderedList();
         } else {
            super.insertParagraph();
         }
      } catch (Exception e) {
         ErrorLog.logError(e);
      }

      this.updateEditedDocument("");
   }

   /**
    * Builds width cells per row and height rows. For example, width 2 and height 1 give one tr
    * with two empty td in a full-width, borderless, centred table.
    */
   public void insertTable(int width, int height) {
      JEditorPane insertPane = this.getInternalJEditorPane();
      String cellsHtml = "";

      for(int column = 0; column < width; ++column) {
         cellsHtml = cellsHtml + "<td></td>";
      }

      String rowHtml = "";

      for(int row = 0; row < height; ++row) {
         rowHtml = rowHtml + "<tr>" + cellsHtml + "</tr>";
      }

      String tableHtml = "<table width=\"100%\" border=\"0\" align=\"center\">" + rowHtml + "</table>";

      try {
         int caretPosition = insertPane.getCaretPosition();
         EditorHTMLDocument doc = (EditorHTMLDocument)insertPane.getDocument();
         Element tableEle = doc.getTableElement(caretPosition);
         Element formEle = doc.getFormElement(caretPosition);
         // Outside any table or form, the table is inserted at the caret followed by an empty
         // paragraph. Inside one, InsertHTMLTextAction adds it under TD or FORM. When both enclose
         // the caret, the one that starts later is used, and TD wins a tie. Exceptions are
         // swallowed.
         if(tableEle == null && formEle == null) {
            doc.insertHTMLAtPosition("" + tableHtml + "<p></p>", caretPosition);
         } else if(formEle == null && tableEle != null) {
            (new HTMLEditorKit.InsertHTMLTextAction("PasteFromClipboard", tableHtml, HTML.Tag.TD, HTML.Tag.TABLE)).actionPerformed(new ActionEvent(insertPane, ActionEvent.ACTION_PERFORMED, "PasteFromClipboard", 0));
         } else if(formEle != null && tableEle == null) {
            (new HTMLEditorKit.InsertHTMLTextAction("PasteFromClipboard", tableHtml, HTML.Tag.FORM, HTML.Tag.TABLE)).actionPerformed(new ActionEvent(insertPane, ActionEvent.ACTION_PERFORMED, "PasteFromClipboard", 0));
         } else if(formEle != null && tableEle != null) {
            if(tableEle.getStartOffset() >= formEle.getStartOffset()) {
               (new HTMLEditorKit.InsertHTMLTextAction("PasteFromClipboard", tableHtml, HTML.Tag.TD, HTML.Tag.TABLE)).actionPerformed(new ActionEvent(insertPane, ActionEvent.ACTION_PERFORMED, "PasteFromClipboard", 0));
            } else {
               (new HTMLEditorKit.InsertHTMLTextAction("PasteFromClipboard", tableHtml, HTML.Tag.FORM, HTML.Tag.TABLE)).actionPerformed(new ActionEvent(insertPane, ActionEvent.ACTION_PERFORMED, "PasteFromClipboard", 0));
            }
         }

         this.updateEditedDocument("");
      } catch (Exception e) {
      }

   }

   public String getContentText() {
      return this.getContentText(true);
   }

   /**
    * With the converter, plain text comes from HtmlConverter for the owner panel. Without it, the
    * inherited getPlainText is used.
    */
   public String getContentText(boolean useConverter) {
      if(useConverter) {
         return HtmlConverter.getInstance().toPlainText(this.owner);
      }

      return super.getPlainText();
   }

   /**
    * Reparses the document by reading its text, clearing the pane and setting the text back,
    * within one undo bracket, and ignores padTrailingTable failures. The earlier caret offset is
    * restored, clamped to 0 below and to the new length above. When the offset had reached or
    * passed the end, a SelectAllTask is also queued.
    */
   public void refreshEditor() {
      try {
         this.beginEdit();
         JEditorPane pane = this.getInternalJEditorPane();
         EditorHTMLDocument doc = (EditorHTMLDocument)pane.getDocument();
         int caretPosition = pane.getCaretPosition();
         String text = pane.getText();
         pane.setText("");
         pane.setText(text);

         try {
            this.owner.padTrailingTable();
         } catch (Throwable e) {
         }

         if(caretPosition < 0) {
            caretPosition = 0;
         } else {
            int docLen = doc.getLength();
            if(caretPosition >= docLen) {
               caretPosition = docLen;
               SwingUtilities.invokeLater(new SelectAllTask(this));
            }
         }

         pane.setCaretPosition(caretPosition);
      } finally {
         this.endEdit();
      }

   }

   /**
    * Makes two passes over the document. The first rewrites each BR character element as "<br>"
    * through setOuterHTML. The second replaces the parent of each BR found with a p holding the
    * parent's dumped content, split into separate p elements wherever that content contains "<br
    * >". Both loops read getLength on every step, because the rewrites change the length.
    */
   public void normalizeLineBreaks() {
      Document mainDocument = this.getInternalJEditorPane().getDocument();
      if(mainDocument instanceof EditorHTMLDocument) {
         EditorHTMLDocument editorHTMLDocument = (EditorHTMLDocument)mainDocument;

         for(int x = 0; x < editorHTMLDocument.getLength(); ++x) {
            Element element = editorHTMLDocument.getCharacterElement(x);
            if(HTML.Tag.BR.toString().equals(element.getName())) {
               try {
                  editorHTMLDocument.setOuterHTML(element, "<br>");
               } catch (Exception e) {
                  ErrorLog.logError(e);
               }
            }
         }
      }

      Document mainDocument2 = this.getInternalJEditorPane().getDocument();
      if(mainDocument2 instanceof EditorHTMLDocument) {
         EditorHTMLDocument editorHTMLDocument = (EditorHTMLDocument)mainDocument2;

         for(int x = 0; x < editorHTMLDocument.getLength(); ++x) {
            Element element = editorHTMLDocument.getCharacterElement(x);
            if(HTML.Tag.BR.toString().equals(element.getName())) {
               try {
                  Element p = element.getParentElement();
                  String content = this.dumpContentPortion(p.getStartOffset(), p.getEndOffset());
                  editorHTMLDocument.setOuterHTML(p, ("<p>" + content + "</p>").replaceAll("<br >", "</p><p>"));
               } catch (Exception e) {
                  ErrorLog.logError(e);
               }
            }
         }
      }

   }

   /**
    * For each character element inside the given range of the body, CRLF pairs become LF, and each
    * LF becomes <br> through setOuterHTML when that changes the text. The saved caret moves back
    * by the characters dropped: "a\r\nb" has 4 characters and normalises to 3, so the caret moves
    * back 1. Runs with word wrap off, within one undo bracket.
    */
   protected void wrapTextSegments(int startOffset, int length) {
      try {
         this.beginEdit();
         JEditorPane rteMainEditor = this.getInternalJEditorPane();
         this.setWordWrapMode(false);
         int dotOld = rteMainEditor.getCaretPosition();
         EditorHTMLDocument mainDoc = (EditorHTMLDocument)rteMainEditor.getDocument();
         Element bodyElement = mainDoc.getBodyElement();
         // Ranges reaching outside the body are skipped entirely, but the caret is still reset
         // afterwards.
         if(startOffset >= bodyElement.getStartOffset() && startOffset + length <= bodyElement.getEndOffset()) {
            for(int i = startOffset; i < startOffset + length; ++i) {
               Element el = mainDoc.getCharacterElement(i);

               try {
                  String text = mainDoc.getText(el.getStartOffset(), el.getEndOffset() - el.getStartOffset());
                  String normalized = text.replaceAll("\r\n", "\n");
                  dotOld += normalized.length() - text.length();
                  String html = normalized.replaceAll("\n", "<br>");
                  if(!text.equals(html)) {
                     mainDoc.setOuterHTML(el, html);
                  }

                  // i jumps to the end offset of the element now at i, and the loop's own
                  // increment then adds one more.
                  i = mainDoc.getCharacterElement(i).getEndOffset();
               } catch (BadLocationException e) {
                  ErrorLog.logError(e);
               } catch (IOException e) {
                  ErrorLog.logError(e);
               }
            }
         }

         rteMainEditor.setCaretPosition(dotOld);
      } finally {
         this.endEdit();
      }

   }

   /**
    * Rebuilds the cell selection sorted by start offset, keeping only td elements and each one
    * once. Any th, or other element, is dropped.
    */
   protected void normalizeCellSelection() {
      Element[] elements = new Element[this.selectedCells.size()];
      this.selectedCells.toArray(elements);
      Arrays.sort(elements, new StartOffsetComparator(this));
      this.clearCellSelection();
      List processed = new ArrayList();

      for(int i = 0; i < elements.length; ++i) {
         if("td".equalsIgnoreCase(elements[i].getName()) && !processed.contains(elements[i])) {
            processed.add(elements[i]);
            this.addCellToSelection(elements[i]);
         }
      }

   }

   /**
    * Returns the selection's lower end minus the length of every selected cell before it, counting
    * only the part before it for a cell that contains it. Example: cells 10..15 and 20..30 with
    * the offset at 22 give 5 + 2 = 7, so the result is 15.
    */
   protected int getCaretOffsetInCells() {
      JEditorPane jeditorPane = this.getInternalJEditorPane();
      int off = Math.min(jeditorPane.getSelectionStart(), jeditorPane.getSelectionEnd());
      Element[] elements = new Element[this.selectedCells.size()];
      this.selectedCells.toArray(elements);
      int commonOff = 0;

      for(int i = 0; i < elements.length; ++i) {
         int min = Math.min(elements[i].getStartOffset(), elements[i].getEndOffset());
         int max = Math.max(elements[i].getStartOffset(), elements[i].getEndOffset());
         if(min < off) {
            commonOff += Math.min(off, max) - min;
         }
      }

      return off - commonOff;
   }

   /**
    * Sums the spans of all selected cells, and a duplicate counts twice. For example, cells 10..15
    * and 20..30 give 15.
    */
   protected int getTotalCellLength() {
      Element[] elements = new Element[this.selectedCells.size()];
      this.selectedCells.toArray(elements);
      int total = 0;

      for(int i = 0; i < elements.length; ++i) {
         int min = Math.min(elements[i].getStartOffset(), elements[i].getEndOffset());
         total += Math.max(elements[i].getStartOffset(), elements[i].getEndOffset()) - min;
      }

      return total;
   }

   protected void applyToCells() {
      this.processCells(true);
   }

   /**
    * Adds each td lying wholly inside the caret range to the cell selection, then removes
    * duplicates and sorts it. With wholeTableOnly set, the whole cell selection is dropped unless
    * isWholeTableSelected holds.
    */
   protected void processCells(boolean wholeTableOnly) {
      Element[] cellElements = this.getSelectedElements();

      for(int cellNumber = 0; cellNumber < cellElements.length; ++cellNumber) {
         if("td".equalsIgnoreCase(cellElements[cellNumber].getName())) {
            this.addCellToSelection(cellElements[cellNumber]);
         }
      }

      this.normalizeCellSelection();
      if(wholeTableOnly && !this.isWholeTableSelected()) {
         this.clearCellSelection();
      }

   }

   /**
    * Returns true when each selected cell has either its whole row or its whole column selected,
    * and returns false at the first cell with neither. For example, in a 2 by 2 table, selecting
    * just the top row returns true, because each of its cells has a full row. An empty selection
    * returns false.
    */
   protected boolean isWholeTableSelected() {
      if(this.selectedCells.isEmpty()) {
         return false;
      }

      Element[] cellElements = new Element[this.selectedCells.size()];
      this.selectedCells.toArray(cellElements);
      List rowCellsSelected = new ArrayList(this.selectedCells);

      for(int cellNumber = 0; cellNumber < cellElements.length; ++cellNumber) {
         Element rowElement = cellElements[cellNumber].getParentElement();
         boolean cellsInRowSelected = true;

         for(int cellNumberColumn = 0; cellsInRowSelected && cellNumberColumn < rowElement.getElementCount(); ++cellNumberColumn) {
            Element cellSelected = rowElement.getElement(cellNumberColumn);
            if(cellSelected != null && !rowCellsSelected.contains(cellSelected)) {
               cellsInRowSelected = false;
            }
         }

         if(!cellsInRowSelected) {
            boolean cellsInColumnSelected = true;
            // The column is the cell's index within its row. Rows lacking that index give null and
            // are passed over.
            int columnIndex = rowElement.getElementIndex(cellElements[cellNumber].getStartOffset());
            Element tableElement = rowElement.getParentElement();

            for(int rowNumber = 0; cellsInColumnSelected && rowNumber < tableElement.getElementCount(); ++rowNumber) {
               Element cellElement = tableElement.getElement(rowNumber).getElement(columnIndex);
               if(cellElement != null && !rowCellsSelected.contains(cellElement)) {
                  cellsInColumnSelected = false;
               }
            }

            if(!cellsInColumnSelected) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Starts from the cells inside the caret range, then adds every cell that shares a column index
    * with any of them, row by row. normalizeCellSelection removes the duplicates this adds.
    */
   protected void selectColumn() {
      this.processCells(false);
      Element[] selectedCellArray = new Element[this.selectedCells.size()];
      this.selectedCells.toArray(selectedCellArray);
      List columnCells = new ArrayList();

      for(int cellNumber = 0; cellNumber < selectedCellArray.length; ++cellNumber) {
         if(!columnCells.contains(selectedCellArray[cellNumber])) {
            Element rowElement = selectedCellArray[cellNumber].getParentElement();
            int cellNumberColumn = rowElement.getElementIndex(selectedCellArray[cellNumber].getStartOffset());
            Element tableElement = rowElement.getParentElement();

            for(int i = 0; i < tableElement.getElementCount(); ++i) {
               Element cellElement = tableElement.getElement(i).getElement(cellNumberColumn);
               if(cellElement != null && !columnCells.contains(cellElement)) {
                  columnCells.add(cellElement);
               }
            }
         }
      }

      while(!columnCells.isEmpty()) {
         this.addCellToSelection((Element)columnCells.remove(0));
      }

      this.normalizeCellSelection();
   }

   /**
    * Same as selectColumn, but widens each selected cell to all the cells in its row.
    */
   protected void selectRow() {
      this.processCells(false);
      Element[] selectedCellArray = new Element[this.selectedCells.size()];
      this.selectedCells.toArray(selectedCellArray);
      List rowCells = new ArrayList();

      for(int i = 0; i < selectedCellArray.length; ++i) {
         if(!rowCells.contains(selectedCellArray[i])) {
            Element rowElement = selectedCellArray[i].getParentElement();

            for(int j = 0; j < rowElement.getElementCount(); ++j) {
               Element cellElement = rowElement.getElement(j);
               if(cellElement != null && !rowCells.contains(cellElement)) {
                  rowCells.add(cellElement);
               }
            }
         }
      }

      while(!rowCells.isEmpty()) {
         this.addCellToSelection((Element)rowCells.remove(0));
      }

      this.normalizeCellSelection();
   }

   protected void clearCellSelection() {
      this.selectedCells.clear();
   }

   public int getSelectedCellCount() {
      return this.selectedCells.size();
   }

   /**
    * selectedCells is the inherited Vector, and no duplicate check happens here.
    * normalizeCellSelection removes duplicates when it runs.
    */
   public void addCellToSelection(Element el) {
      this.selectedCells.addElement(el);
   }

   /**
    * Saves the actions the default JEditorPane keymap holds for these strokes, lets the inherited
    * initContainers and removeKeyStrokes run, then adds the saved actions back to that keymap
    * object. Strokes the keymap had no action for are not added.
    */
   protected void initContainers() {
      Map typedActions = new HashMap();
      // The strokes mix CTRL_DOWN_MASK with the older SHIFT_MASK and CTRL_MASK; KeyStroke maps the
      // old and new masks to the same stroke.
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), null);
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), null);
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), null);
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK), null);
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), null);
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_MASK), null);
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK), null);
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK), null);
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK), null);
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK), null);
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK), null);
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK), null);
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK), null);
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK), null);
      typedActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), null);
      // A throwaway pane is created only to reach its keymap.
      Keymap defaultPaneKeymap = (new JEditorPane()).getKeymap();
      Set keySet = typedActions.keySet();

      // Putting a value under an existing key is not a structural change to a HashMap, so
      // iterating keySet while doing it is allowed.
      for(KeyStroke key : (Set<KeyStroke>) keySet) {
         typedActions.put(key, defaultPaneKeymap.getAction(key));
      }

      super.initContainers();
      this.removeKeyStrokes();

      for(KeyStroke key : (Set<KeyStroke>) keySet) {
         Action actionToInsert = (Action)typedActions.get(key);
         if(actionToInsert != null) {
            defaultPaneKeymap.addActionForKeyStroke(key, actionToInsert);
         }
      }

   }

   /**
    * Binds each stroke in the pane's focused input map to a new action object, which also serves
    * as its action-map key. Enter and Ctrl+Enter both run newParagraphAction, Shift+Enter runs
    * enterAction, and Ctrl+Shift+M and Ctrl+M run increaseIndentAction and decreaseIndentAction.
    * Ctrl+V uses PasteAction with the owner's clipboard formatter, so the owner's handler must
    * already be set.
    */
   private void installKeyBindings() {
      EditorHandlers services = this.owner.getHandler().getHandlers();
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), new HTMLEditor$newParagraphAction(this));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), new PasteAction(this.owner, services.getClipboardFormatter()));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), new HTMLEditor$copyAction(this));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK), new HTMLEditor$cutAction(this));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), new HTMLEditor$newParagraphAction(this));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_MASK), new HTMLEditor$enterAction(this));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK), new OwnedBoldAction(this.owner));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK), new OwnedItalicAction(this.owner));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK), new OwnedUnderlineAction(this.owner));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK), new HTMLEditor$alignCenterParagraphAction(this));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK), new HTMLEditor$alignRightParagraphAction(this));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK), new HTMLEditor$alignLeftParagraphAction(this));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK), new HTMLEditor$increaseIndentAction(this));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK), new HTMLEditor$decreaseIndentAction(this));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), new DeleteAction(this));
   }

   /**
    * Each call builds fresh action objects, and the input-map entries for the same strokes are
    * replaced by them.
    */
   public void reinstallKeyBindings() {
      this.installKeyBindings();
   }

   /**
    * Binds Down, Up, Home, Shift+Home, Ctrl+Z, Ctrl+Y and Tab.
    * Backspace is replaced through the action-map name "delete-previous", which the pane's
    * standard backspace binding looks up. Space is bound as a typed key.
    */
   private void installNavigationKeys() {
      this.installKeyBindings();
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), new CaretDownAction(this, "down"));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), new CaretUpAction(this, "up"));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), new HomeAction(this, "home"));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.SHIFT_MASK), new ShiftHomeAction(this, "shift-home"));
      this.registerAction("delete-previous", new BackspaceAction(this, "backspace"));
      // KeyStroke.getKeyStroke(char) makes a KEY_TYPED stroke, so space is caught as typed text
      // rather than as a key press.
      this.bindKey(KeyStroke.getKeyStroke(' '), new EditorSpaceListener(this));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK), new UndoAction(this, "ctrl-z"));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK), new RedoAction(this, "ctrl-y"));
      this.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), new EditorTabListener(this));
   }

   /**
    * The action object is used as its own key.
    */
   private void bindKey(KeyStroke keyStroke, ActionListener action) {
      this.bindKey(keyStroke, action, action);
   }

   /**
    * The WHEN_FOCUSED input map (condition 0) maps the stroke to actionKey, which is also the
    * action-map key, so the action object serves as its own key.
    */
   private void bindKey(KeyStroke keyStroke, ActionListener action, Object actionKey) {
      InputMap map = this.getInternalJEditorPane().getInputMap(JComponent.WHEN_FOCUSED);
      if(map != null) {
         map.put(keyStroke, actionKey);
         this.registerAction(actionKey, action);
      }

   }

   /**
    * An ActionListener that is not already an Action is wrapped in a DelegatingAction before going
    * into the pane's action map under actionKey. Nothing is stored when the pane has no action
    * map.
    */
   private void registerAction(Object actionKey, ActionListener action) {
      Object unused = null;
      Action actionWrapper;
      if(action instanceof Action) {
         actionWrapper = (Action)action;
      } else {
         actionWrapper = new DelegatingAction(this, action);
      }

      ActionMap mainActionMap = this.getInternalJEditorPane().getActionMap();
      if(mainActionMap != null) {
         mainActionMap.put(actionKey, actionWrapper);
      }

   }

   /**
    * Handles Up. On the first line of a table cell, the caret moves to the cell with the same
    * index in the previous row, at the same distance from that cell's start, or to its last
    * position if it is shorter. From the first row of a table nested in an outer cell, it moves
    * into the cell above in the outer table. Otherwise the standard caret-up action runs.
    */
   private void handleCaretUp(ActionEvent event) {
      JEditorPane editor = this.getInternalJEditorPane();
      EditorHTMLDocument doc = (EditorHTMLDocument)editor.getDocument();
      int dot = editor.getCaretPosition();
      Element tableElement = doc.getTableElement(dot);
      if(tableElement != null) {
         Element cell = doc.getTableCellElement(dot);
         if(TableUtils.isAtFirstLine(cell, dot)) {
            Element row = cell.getParentElement();
            int rowIndex = tableElement.getElementIndex(dot);
            if(rowIndex != 0) {
               Element newSelection = tableElement.getElement(rowIndex - 1).getElement(row.getElementIndex(dot));
               if(newSelection != null) {
                  // Example: dot 23 in a cell starting at 20 gives 3. A cell above spanning 5..8
                  // is only 3 long, so the caret goes to 7, while one spanning 5..12 takes it to
                  // 8.
                  int offsetInCell = dot - cell.getStartOffset();
                  int target;
                  if(newSelection.getEndOffset() - newSelection.getStartOffset() <= offsetInCell) {
                     target = newSelection.getEndOffset() - 1;
                  } else {
                     target = newSelection.getStartOffset() + offsetInCell;
                  }

                  editor.setCaretPosition(target);
               }
               // Returns here even when the previous row has no cell at that index, which leaves
               // the caret where it was.
               return;
            }

            Element outerCell = TableUtils.findEnclosing(tableElement, "td");
            if(outerCell != null) {
               Element outerRow = outerCell.getParentElement();
               Element outerTable = outerRow.getParentElement();
               int outerRowIndex = TableUtils.indexOf(outerTable, outerRow);
               if(outerRowIndex != 0) {
                  Element aboveCell = outerTable.getElement(outerRowIndex - 1).getElement(TableUtils.indexOf(outerRow, outerCell));
                  // When the cell above starts with a nested table, the caret goes to the end of
                  // the cell with the same index in that table's last row. If the last row has no
                  // such cell, the caret goes to the end of that row.
                  Element nestElement = aboveCell.getElement(0);
                  if(nestElement != null && nestElement.getName().equalsIgnoreCase("table")) {
                     int column = TableUtils.indexOf(row, cell);
                     Element lastRow = nestElement.getElement(nestElement.getElementCount() - 1);
                     Element targetCell = lastRow.getElement(column);
                     int target;
                     if(targetCell != null) {
                        target = targetCell.getEndOffset() - 1;
                     } else {
                        target = lastRow.getEndOffset() - 1;
                     }

                     editor.setCaretPosition(target);
                     return;
                  }

                  editor.setCaretPosition(aboveCell.getEndOffset() - 1);
                  return;
               }
            } else {
               // When the table is not nested, the caret goes to the table start and the standard
               // caret-up action below still runs from there. From the first row of a nested table
               // whose outer row is also first, nothing moves here, and caret-up runs from the
               // original spot.
               editor.setCaretPosition(tableElement.getStartOffset());
            }
         }
      }

      this.findAction("caret-up").actionPerformed(event);
   }

   /**
    * Mirrors handleCaretUp for Down, using the cell's last line and the next row, and
    * setCaretClamped for every move. Unlike the Up case, a next row lacking the cell index falls
    * through to the standard caret-down action.
    */
   private void handleCaretDown(ActionEvent event) {
      JEditorPane editor = this.getInternalJEditorPane();
      EditorHTMLDocument doc = (EditorHTMLDocument)editor.getDocument();
      int dot = editor.getCaretPosition();
      Element tableElement = doc.getTableElement(dot);
      if(tableElement != null) {
         Element cell = doc.getTableCellElement(dot);
         if(TableUtils.isAtLastLine(cell, dot)) {
            Element row = cell.getParentElement();
            int rowIndex = tableElement.getElementIndex(dot);
            if(tableElement.getElementCount() - 1 == rowIndex) {
               Element outerCell = TableUtils.findEnclosing(tableElement, "td");
               if(outerCell != null) {
                  Element outerRow = outerCell.getParentElement();
                  Element outerTable = outerRow.getParentElement();
                  int outerRowIndex = TableUtils.indexOf(outerTable, outerRow);
                  if(outerTable.getElementCount() - 1 > outerRowIndex) {
                     Element belowCell = outerTable.getElement(outerRowIndex + 1).getElement(TableUtils.indexOf(outerRow, outerCell));
                     Element nestElement = belowCell.getElement(0);
                     if(nestElement != null && nestElement.getName().equalsIgnoreCase("table")) {
                        int column = TableUtils.indexOf(row, cell);
                        Element firstRow = nestElement.getElement(0);
                        Element targetCell = firstRow.getElement(column);
                        int target;
                        if(targetCell != null) {
                           target = targetCell.getStartOffset();
                        } else {
                           target = firstRow.getStartOffset();
                        }

                        this.setCaretClamped(editor, target);
                        return;
                     }

                     this.setCaretClamped(editor, belowCell.getStartOffset());
                     return;
                  }
               } else {
                  // When the table is not nested, the caret is placed at the table end, and the
                  // standard caret-down action below still runs from there.
                  this.setCaretClamped(editor, tableElement.getEndOffset());
               }
            } else {
               Element newSelection = tableElement.getElement(rowIndex + 1).getElement(row.getElementIndex(dot));
               if(newSelection != null) {
                  int offsetInCell = dot - cell.getStartOffset();
                  int target;
                  if(newSelection.getEndOffset() - newSelection.getStartOffset() <= offsetInCell) {
                     target = newSelection.getEndOffset() - 1;
                  } else {
                     target = newSelection.getStartOffset() + offsetInCell;
                  }

                  this.setCaretClamped(editor, target);
                  return;
               }
            }
         }
      }

      this.findAction("caret-down").actionPerformed(event);
   }

   /**
    * Clamps pos into the document: below 0 becomes 0, and past the length becomes the length minus
    * 1. For example, length 50 and pos 51 give 49, while pos 50 is kept. A pane with no document
    * takes pos unchanged.
    */
   private void setCaretClamped(JEditorPane editor, int pos) {
      Document document = editor.getDocument();
      if(document != null) {
         if(pos < 0) {
            pos = 0;
         } else if(pos > document.getLength()) {
            pos = document.getLength() - 1;
         }
      }

      editor.setCaretPosition(pos);
   }

   /**
    * With a bare caret, first tries to join the paragraph starting one past the caret onto the
    * list item holding the caret. The inherited delete runs when there is a selection or the join
    * did not happen. For example, a caret at 9 looks for an item holding 9 and a paragraph
    * starting at 10.
    */
   public void deleteOccured() {
      JEditorPane editor = this.owner.editor.getInternalJEditorPane();
      int dot = editor.getCaret().getDot();
      if(dot != editor.getCaret().getMark() || !this.mergeParagraphIntoList(dot + 1)) {
         super.deleteOccured();
      }

   }

   /**
    * Joins the paragraph that starts exactly at offset onto the end of the ol or ul item holding
    * offset - 1. Returns true only when the join happened. It returns false when there is no
    * such item, no paragraph starting at that offset, or on any exception, which is logged. The
    * paragraph's text moves as a string through insertBeforeEnd, and the caret ends at offset -
    * 1.
    */
   private boolean mergeParagraphIntoList(int offset) {
      JEditorPane pane = this.owner.editor.getInternalJEditorPane();
      EditorHTMLDocument document = (EditorHTMLDocument)pane.getDocument();
      Element listItem = document.getOrderedListItemElement(offset - 1);
      if(listItem == null) {
         listItem = document.getUnorderedListItemElement(offset - 1);
      }

      if(listItem != null) {
         try {
            Element paragraph = document.getParagraphElement(offset);
            if(paragraph == null) {
               return false;
            }

            if(paragraph.getStartOffset() != offset) {
               return false;
            }

            int start = paragraph.getStartOffset();
            int end = paragraph.getEndOffset();
            int length = end - start;
            String text = document.getText(start, length);
            // Read before removal. When the paragraph reaches the document end, an empty paragraph
            // is added after removing it, so the body does not end at the list.
            boolean atDocumentEnd = end >= document.getLength();

            try {
               this.beginEdit();
               // The removal is clamped to the document length, since a paragraph's end offset can
               // sit one past it.
               document.remove(start, Math.min(start + length, document.getLength()) - start);
               if(atDocumentEnd) {
                  // The same string comparison of java.runtime.version as in
                  // ensureTrailingParagraph chooses between an empty p at the body's end and a
                  // non-breaking-space p after its last child.
                  if(System.getProperties().getProperty("java.runtime.version").compareTo("1.5") >= 0) {
                     document.insertBeforeEnd(document.getBodyElement(), "<p></p>");
                  } else {
                     Element body = document.getBodyElement();
                     document.insertAfterEnd(body.getElement(body.getElementCount() - 1), "<p>&nbsp;</p>");
                  }
               }

               // The paragraph arrives as plain text, read with getText and parsed again by
               // insertBeforeEnd, so its character formatting is not carried over.
               document.insertBeforeEnd(listItem, text);
               // The document is reparsed before the caret goes to offset - 1.
               this.refreshEditor();
               pane.setCaretPosition(offset - 1);
            } finally {
               this.endEdit();
            }

            return true;
         } catch (BadLocationException e) {
            ErrorLog.logError(e);
            return false;
         } catch (Exception e) {
            ErrorLog.logError(e);
            return false;
         }
      }

      return false;
   }

   /**
    * Handles a bare caret whose lower-side character is a newline at the edge of a code span.
    * A negative direction looks at caret - 1 and caret, a positive one at caret and caret
    * + 1, and zero always returns false. When only the following side is code, the preceding
    * parent's content is put back in front of the code element. When the preceding side, or the
    * character before it, is code and the following side is not, the following parent's content is
    * put back after the code element. The caret ends at the lower position. Any Throwable returns
    * false, so the caller falls back to its normal handling.
    */
   private boolean handleCodeSpan(int direction) {
      try {
         JEditorPane jeditorpane = this.owner.editor.getInternalJEditorPane();
         Caret caret = jeditorpane.getCaret();
         int caretDotPosition = caret.getDot();
         if(caretDotPosition != caret.getMark()) {
            return false;
         }

         EditorHTMLDocument doc = (EditorHTMLDocument)jeditorpane.getDocument();
         // Example: direction -1 with the caret at 10 checks offsets 9 and 10, and direction 1
         // checks 10 and 11.
         int beforePosition = Math.min(caretDotPosition, caretDotPosition + direction);
         int afterPosition = Math.max(caretDotPosition, caretDotPosition + direction);
         if((direction >= 0 || caretDotPosition != afterPosition) && (direction <= 0 || caretDotPosition != beforePosition)) {
            return false;
         }

         Element before = doc.getCharacterElement(beforePosition);
         Element after = doc.getCharacterElement(afterPosition);
         boolean isBeforeCode = before.getAttributes().getAttribute(HTML.Tag.CODE) != null;
         boolean isAfterCode = after.getAttributes().getAttribute(HTML.Tag.CODE) != null;
         // Only a newline at the lower position qualifies. Anything else returns false before the
         // structure is touched.
         if(!doc.getText(beforePosition, 1).equals("\n")) {
            return false;
         }

         // First case: code begins right after the newline. The whole parent of the lower-side
         // element is dumped, removed, and reinserted as HTML just before the code element.
         if(isAfterCode && !isBeforeCode) {
            Element parentElement = before.getParentElement();
            int contentOffset = parentElement.getStartOffset();
            int contentLength = Math.abs(parentElement.getEndOffset() - contentOffset);
            String afterContent = this.dumpBodyElementContent(parentElement);
            // Leading and trailing spaces become &nbsp; because the content is parsed as HTML
            // again, which would otherwise collapse them; a " \n" pair keeps its newline. Example:
            // " x " becomes "&nbsp;x&nbsp;".
            if(afterContent.startsWith("\n ")) {
               afterContent = "\n&nbsp;" + afterContent.substring(2);
            } else if(afterContent.startsWith(" ")) {
               afterContent = "&nbsp;" + afterContent.substring(1);
            }

            if(afterContent.endsWith(" \n")) {
               afterContent = afterContent.substring(0, afterContent.length() - 2) + "&nbsp;\n";
            } else if(afterContent.endsWith(" ")) {
               afterContent = afterContent.substring(0, afterContent.length() - 1) + "&nbsp;";
            }

            // The old content is removed before reinsertion, so insertBeforeStart uses the code
            // element's offsets as they stand after the removal.
            doc.remove(contentOffset, contentLength);
            doc.insertBeforeStart(after, afterContent);
            caret.setDot(beforePosition);
            caret.moveDot(beforePosition);
            return true;
         }

         // If the newline itself is not code, the character before it decides whether code ends
         // there.
         if(!isBeforeCode) {
            before = doc.getCharacterElement(beforePosition - 1);
            isBeforeCode = before.getAttributes().getAttribute(HTML.Tag.CODE) != null;
         }

         if(!isBeforeCode || isAfterCode) {
            return false;
         }

         Element afterParent = after.getParentElement();
         int afterOffset = afterParent.getStartOffset();
         int afterLength = Math.abs(afterParent.getEndOffset() - afterOffset);
         // Edge spaces are protected here in the same way as in the first case.
         String content = this.dumpBodyElementContent(afterParent);
         if(content.startsWith("\n ")) {
            content = "\n&nbsp;" + content.substring(2);
         } else if(content.startsWith(" ")) {
            content = "&nbsp;" + content.substring(1);
         }

         if(content.endsWith(" \n")) {
            content = content.substring(0, content.length() - 2) + "&nbsp;\n";
         } else if(content.endsWith(" ")) {
            content = content.substring(0, content.length() - 1) + "&nbsp;";
         }

         // The following parent is removed, and its content is reinserted as HTML directly after
         // the preceding code element.
         doc.remove(afterOffset, afterLength);
         doc.insertAfterEnd(before, content);
         caret.setDot(beforePosition);
         caret.moveDot(beforePosition);
         return true;
      } catch (Throwable e) {
         return false;
      }
   }

   /**
    * Backspace runs through a series of cases in order: a code-span edge; then, for a bare caret,
    * the start of a list item; then joining the paragraph at the caret onto a list item just
    * before it; then a step over a list ending right before a newline; and finally the standard
    * delete-previous. endEdit runs in the finally block on every path.
    */
   protected void handleBackspace(ActionEvent event) {
      try {
         if(this.handleCodeSpan(-1)) {
            return;
         }

         JEditorPane editor = this.owner.editor.getInternalJEditorPane();
         int oldDot = editor.getCaret().getDot();
         if(oldDot == editor.getCaret().getMark()) {
            EditorHTMLDocument currentDocument = (EditorHTMLDocument)editor.getDocument();
            Element orderedList = currentDocument.getOrderedListElement(oldDot);
            if(orderedList != null) {
               Element orderedItem = currentDocument.getOrderedListItemElement(oldDot);
               int caretPosition = editor.getCaretPosition();
               // At the start of the first item, the list state is cleared. At the start of a
               // later item, the standard delete runs, the document is rebuilt, and a trailing
               // paragraph is ensured.
               if(orderedList.getElement(0).equals(orderedItem)) {
                  if(orderedItem.getStartOffset() == caretPosition) {
                     this.clearListState();
                     return;
                  }
               } else if(orderedItem.getStartOffset() == caretPosition) {
                  this.findAction("delete-previous").actionPerformed(event);
                  this.refreshEditor();
                  this.ensureTrailingParagraph();
                  return;
               }
            }

            Element unorderedList = currentDocument.getUnorderedListElement(oldDot);
            if(unorderedList != null) {
               int caretPosition = editor.getCaretPosition();
               Element unorderedItem = currentDocument.getUnorderedListItemElement(oldDot);
               if(unorderedList.getElement(0).equals(unorderedItem)) {
                  if(unorderedItem.getStartOffset() == caretPosition) {
                     this.clearListState();
                     return;
                  }
               } else if(unorderedItem.getStartOffset() == caretPosition) {
                  this.findAction("delete-previous").actionPerformed(event);
                  this.refreshEditor();
                  this.ensureTrailingParagraph();
                  return;
               }
            }

            // Tried only when the caret is in neither kind of list.
            if(orderedList == null && unorderedList == null && this.mergeParagraphIntoList(oldDot)) {
               return;
            }
         }

         JEditorPane pane = this.owner.editor.getInternalJEditorPane();
         EditorHTMLDocument doc = (EditorHTMLDocument)pane.getDocument();
         Caret caret = pane.getCaret();
         int dot = caret.getDot();
         int mark = caret.getMark();
         // For a bare caret right after a newline, checks whether the child just before the caret,
         // within its nearest ancestor that starts before the caret, is an ol or ul. If so,
         // caret-backward runs first, so delete-previous starts from one position earlier.
         if(dot > 0 && dot == mark) {
            try {
               String text = doc.getText(dot - 1, 1);
               if(text.length() == 1 && text.equals("\n")) {
                  Element characterElement = doc.getCharacterElement(pane.getCaretPosition());
                  if(characterElement != null) {
                     Element listParent;
                     // climb to the first ancestor that starts before the caret
                     for(listParent = characterElement.getParentElement(); listParent != null && listParent.getStartOffset() >= dot; listParent = listParent.getParentElement()) {
                     }

                     // Scans the children from last to first and stops at the first one that
                     // starts before the caret. The caret steps back only when that child is an ol
                     // or ul.
                     if(listParent != null) {
                        for(int i = listParent.getElementCount() - 1; i >= 0; --i) {
                           Element element = listParent.getElement(i);
                           if(element.getStartOffset() < dot) {
                              if(!"ol".equalsIgnoreCase(element.getName()) && !"ul".equalsIgnoreCase(element.getName())) {
                                 break;
                              }

                              this.findAction("caret-backward").actionPerformed(event);
                              break;
                           }
                        }
                     }
                  }
               }
            } catch (BadLocationException e) {
               ErrorLog.logError(e);
            }
         }

         this.findAction("delete-previous").actionPerformed(event);
      } finally {
         this.endEdit();
      }

   }

   /**
    * Moves to the line start. If that lands at offset 0, caret-backward also runs from there.
    */
   protected void handleCaretLeft(ActionEvent event) {
      this.findAction("caret-begin-line").actionPerformed(event);
      if(this.getInternalJEditorPane().getCaretPosition() == 0) {
         this.findAction("caret-backward").actionPerformed(event);
      }

   }

   /**
    * Extends the selection to the line start. At offset 0, a bare caret runs caret-backward and a
    * selection runs selection-backward.
    */
   protected void handleSelectionLeft(ActionEvent event) {
      this.findAction("selection-begin-line").actionPerformed(event);
      Caret currentCaret = this.getInternalJEditorPane().getCaret();
      int dot = currentCaret.getDot();
      if(dot == 0) {
         if(dot == currentCaret.getMark()) {
            this.findAction("caret-backward").actionPerformed(event);
         } else {
            this.findAction("selection-backward").actionPerformed(event);
         }
      }

   }

   /**
    * Looks up an action by its Name value, first in the owner's builtinActions in order, then in
    * the pane's actions from last to first, so a later pane action wins over an earlier one with
    * the same name. Returns null when none matches, and the callers here call actionPerformed on
    * the result directly.
    */
   private Action findAction(String actionName) {
      for(int i = 0; i < this.owner.builtinActions.length; ++i) {
         if(this.owner.builtinActions[i].getValue("Name").equals(actionName)) {
            return this.owner.builtinActions[i];
         }
      }

      Action[] actions = this.getInternalJEditorPane().getActions();

      for(int i = actions.length - 1; i >= 0; --i) {
         Action action = actions[i];
         if(action.getValue("Name").equals(actionName)) {
            return action;
         }
      }

      return null;
   }

   /**
    * Deletes the selected table cells, rebuilds the document, and notifies the owner's view
    * factory, all within one undo bracket.
    */
   public void deleteTableCells() {
      try {
         this.beginEdit();
         super.deleteSelectedTableCells();
         this.refreshEditor();
         this.owner.notifyViewFactory();
      } finally {
         this.endEdit();
      }

   }

   /**
    * After selectAll, the caret's dot and mark are set explicitly and copied into the owner's
    * selection, because the family, size and colour range methods read the owner's selection
    * rather than the caret.
    */
   private void selectAllAndSync() {
      JEditorPane jeditorPane = this.getInternalJEditorPane();
      Caret currentCaret = jeditorPane.getCaret();
      jeditorPane.selectAll();
      int selStart = jeditorPane.getSelectionStart();
      int selEnd = jeditorPane.getSelectionEnd();
      currentCaret.setDot(selStart);
      currentCaret.moveDot(selEnd);
      this.owner.setSelectionStart(selStart);
      this.owner.setSelectionEnd(selEnd);
   }

   /**
    * The FontStyle is built from the owner's current HTML together with the requested font and
    * colour.
    */
   public void applyFont(Font font, Color color) {
      this.applyStyle(new FontStyle(this.owner.getHtml(), font, color));
   }

   /**
    * Each changed aspect is applied to the whole document in turn: family, size, colour, then bold
    * and italic. Before each step, everything is selected again and copied to the owner, so each
    * step covers the whole document even if the previous one rebuilt it and moved the caret.
    */
   public void applyStyle(FontStyle fonts) {
      if(fonts.isFamilyChanged()) {
         this.selectAllAndSync();
         this.applyFontFamily(fonts.getFamily());
         this.owner.getHtml();
      }

      if(fonts.isSizeChanged()) {
         this.selectAllAndSync();
         this.applyFontSize(fonts.getSize());
         this.owner.getHtml();
      }

      if(fonts.isColorChanged()) {
         this.selectAllAndSync();
         this.applyFontColor(fonts.getColor());
         this.owner.getHtml();
      }

      if(fonts.isStyleChanged()) {
         this.selectAllAndSync();
         JEditorPane jeditorPane = this.getInternalJEditorPane();
         Caret currentCaret = jeditorPane.getCaret();
         // dot and mark are read here and put back in the same roles after the attributes are
         // applied.
         int selStart = currentCaret.getDot();
         int selEnd = currentCaret.getMark();
         Element[] elements = this.getSelectedLeafElements(true);
         HTMLDocument doc = (HTMLDocument)jeditorPane.getDocument();
         StyledEditorKit kit = (StyledEditorKit)jeditorPane.getEditorKit();
         SimpleAttributeSet attributes = new SimpleAttributeSet();
         StyleConstants.setBold(attributes, fonts.isBold());
         StyleConstants.setItalic(attributes, fonts.isItalic());
         this.applyAttributes(jeditorPane, doc, kit, elements, attributes);
         currentCaret.setDot(selEnd);
         currentCaret.moveDot(selStart);
         this.owner.getHtml();
      }

   }

   /**
    * With table cells selected, the size goes to the owner's current range, then once to each leaf
    * inside the cells with the owner's selection moved to that leaf. The owner's selection and the
    * caret are restored at the end, and a failure on one leaf is logged while the rest continue.
    * Without cells, the range is done once, also updating the pending style and refreshing.
    */
   public void applyFontSize(int size) {
      try {
         this.beginEdit();
         Element[] leaves = this.getSelectedLeafElements(true);
         if(leaves != null && leaves.length > 0) {
            this.applyFontSizeToRange(size, false, false);
            Caret caret = this.getInternalJEditorPane().getCaret();
            int selStart = this.owner.getSelectionStart();
            int selEnd = this.owner.getSelectionEnd();

            for(int i = 0; i < leaves.length; ++i) {
               try {
                  this.owner.setSelectionStart(leaves[i].getStartOffset());
                  this.owner.setSelectionEnd(leaves[i].getEndOffset());
                  this.applyFontSizeToRange(size, false, false);
               } catch (RuntimeException ex) {
                  ErrorLog.logMessage("[Documentation] Fail to apply font size into selected cells.");
                  ErrorLog.logException(ex);
               }
            }

            this.owner.getHtml();
            this.owner.setSelectionStart(selStart);
            this.owner.setSelectionEnd(selEnd);
            caret.setDot(selEnd);
            caret.moveDot(selStart);
         } else {
            this.applyFontSizeToRange(size, true, true);
         }
      } finally {
         this.endEdit();
      }

   }

   /**
    * Applies size to the owner's selection. The stored size is size - 1 in pixels, so 12 gives
    * "11px", set both as CSS FONT_SIZE and inside a FONT attribute. A leaf lying wholly inside the
    * range takes the size in place, while a leaf crossing an edge is split and only its inside
    * part changes. One CHANGE event covering the range is fired, and posted as an undoable edit,
    * only when something changed.
    */
   private void applyFontSizeToRange(int size, boolean updatePending, boolean refresh) {
      RichTextEditor editor = this.owner.editor;
      JEditorPane jeditorPane = editor.getInternalJEditorPane();
      Document doc = jeditorPane.getDocument();
      if(doc instanceof EditorHTMLDocument) {
         EditorHTMLDocument editorHTMLDocument = (EditorHTMLDocument)doc;

         try {
            this.beginEdit();
            StyleSheet sheet = editorHTMLDocument.getStyleSheet();
            boolean useCSS = editor.isTreatFontSizesAsStyle();
            Caret currentCaret = jeditorPane.getCaret();
            int selectionStart = this.owner.getSelectionStart();
            int selectionEnd = this.owner.getSelectionEnd();
            int start = Math.min(selectionStart, selectionEnd);
            int end = Math.max(selectionStart, selectionEnd);
            int length = end - start;
            String cssSize = size - 1 + "px";
            boolean modified = false;
            editorHTMLDocument.lock();
            AbstractDocument.DefaultDocumentEvent changes = editorHTMLDocument.new DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
            // A document of length 1 sets start to end, which skips the loop and lets the
            // bare-caret update below run.
            if(editorHTMLDocument.getLength() == 1) {
               start = end;
            }

            int elemEnd;
            // After each leaf, pos moves to that leaf's end, the start of the next leaf, through
            // pos = elemEnd - 1 followed by ++pos.
            for(int pos = start; pos < end; pos = elemEnd - 1, ++pos) {
               Element leaf = editorHTMLDocument.getCharacterElement(pos);
               MutableAttributeSet leafAttributes = (MutableAttributeSet)leaf.getAttributes();
               int elemStart = leaf.getStartOffset();
               elemEnd = leaf.getEndOffset();
               boolean startOut = false;
               boolean endOut = false;
               boolean takeover = false;
               int newStart = elemStart;
               int newEnd = elemEnd;
               if(newStart < start) {
                  newStart = start;
                  startOut = true;
               }

               if(newEnd > end) {
                  newEnd = end;
                  endOut = true;
               }

               takeover = startOut || endOut;
               SimpleAttributeSet fontAttributes = new SimpleAttributeSet();
               fontAttributes.addAttribute(CSS.Attribute.FONT_SIZE, cssSize);
               // A leaf crossing a range edge is split into up to three parts: a head before the
               // range, the part inside it, and a tail after it. Each part's text is replaced by
               // the same text with the part's own attribute set, written from the last part back
               // to the first. Example: range 5..12 and a leaf 3..9 give a head 3..5 kept as it
               // was and an inside part 5..9 that takes the size.
               if(takeover) {
                  try {
                     List offsets = new ArrayList();
                     List lengths = new ArrayList();
                     List texts = new ArrayList();
                     List attributeSets = new ArrayList();
                     if(startOut) {
                        int segmentStart = elemStart;
                        int segmentLength = newStart - elemStart;
                        MutableAttributeSet segment = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, leafAttributes, segmentStart, segmentLength);
                        if(segmentStart >= start && segmentStart + segmentLength <= end) {
                           segment.addAttribute(HTML.Tag.FONT, fontAttributes);
                           segment.addAttribute(CSS.Attribute.FONT_SIZE, cssSize);
                           modified = true;
                        }

                        offsets.add(new Integer(segmentStart));
                        lengths.add(new Integer(segmentLength));
                        texts.add(editorHTMLDocument.getText(segmentStart, segmentLength));
                        attributeSets.add(segment);
                     }

                     int segmentStart = newStart;
                     int segmentLength = newEnd - newStart;
                     MutableAttributeSet segment = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, leafAttributes, segmentStart, segmentLength);
                     if(segmentStart >= start && segmentStart + segmentLength <= end) {
                        segment.addAttribute(HTML.Tag.FONT, fontAttributes);
                        segment.addAttribute(CSS.Attribute.FONT_SIZE, cssSize);
                        modified = true;
                     }

                     offsets.add(new Integer(segmentStart));
                     lengths.add(new Integer(segmentLength));
                     texts.add(editorHTMLDocument.getText(segmentStart, segmentLength));
                     attributeSets.add(segment);
                     if(endOut) {
                        int tailStart = newEnd;
                        int tailLength = elemEnd - newEnd;
                        MutableAttributeSet tail = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, leafAttributes, tailStart, tailLength);
                        if(tailStart >= start && tailStart + tailLength <= end) {
                           tail.addAttribute(HTML.Tag.FONT, fontAttributes);
                           tail.addAttribute(CSS.Attribute.FONT_SIZE, cssSize);
                           modified = true;
                        }

                        offsets.add(new Integer(tailStart));
                        lengths.add(new Integer(tailLength));
                        texts.add(editorHTMLDocument.getText(tailStart, tailLength));
                        attributeSets.add(tail);
                     }

                     for(int k = attributeSets.size() - 1; k >= 0; --k) {
                        int offset = ((Integer)offsets.get(k)).intValue();
                        int segLength = ((Integer)lengths.get(k)).intValue();
                        String text = (String)texts.get(k);
                        MutableAttributeSet segmentAttributes = (MutableAttributeSet)attributeSets.get(k);
                        this.replaceDocumentText(editorHTMLDocument, offset, segLength, text, segmentAttributes);
                        // When font sizes are treated as style, the size is also added through the
                        // style sheet's addCSSAttribute to each segment's attributes, head and
                        // tail included.
                        if(useCSS) {
                           sheet.addCSSAttribute(segmentAttributes, CSS.Attribute.FONT_SIZE, cssSize);
                        }
                     }
                  } catch (Throwable ex) {
                     ex.printStackTrace();
                  }
               } else {
                  // A leaf wholly inside the range is changed in place through its own attribute
                  // set, with no text replacement.
                  leafAttributes.addAttribute(HTML.Tag.FONT, fontAttributes);
                  leafAttributes.addAttribute(CSS.Attribute.FONT_SIZE, cssSize);
                  modified = true;
               }
            }

            // With a bare caret, the next typed text is prepared instead: the PendingStyle kit
            // gets the new size, plus the family and colour found at the caret.
            if(updatePending && start == end) {
               EditorKit pending = jeditorPane.getEditorKit();
               if(pending instanceof PendingStyle) {
                  PendingStyle style = (PendingStyle)pending;
                  style.setFontSize(size - 1);
                  style.setFace(this.owner.getFontFamilyAtCaret());
                  style.setColor(this.owner.getColorAtCaret());
               }
            }

            // end closes the edit before it is fired, and with no change nothing is fired.
            changes.end();
            if(modified) {
               editorHTMLDocument.fireChangedUpdate(changes);
               editorHTMLDocument.fireUndoableEditUpdate(new UndoableEditEvent(editorHTMLDocument, changes));
            }

            editorHTMLDocument.unlock();
            // Without a change, the method returns before repainting, refreshing, or restoring the
            // caret.
            if(!modified) {
               return;
            }

            this.repaint();
            if(refresh) {
               editor.refreshEditor();
            }

            // Restores the owner's selection onto the caret, with the mark at its end and the dot
            // at its start.
            currentCaret.setDot(selectionEnd);
            currentCaret.moveDot(selectionStart);
         } finally {
            this.endEdit();
         }

      }
   }

   /**
    * Adds rawSize pixels to existing sizes. With table cells selected, each leaf inside them is
    * changed once over its own range; otherwise the range applied is selStart..selEnd as passed
    * in, not the owner's selection.
    */
   public void applyRelativeFontSize(int rawSize, int selStart, int selEnd) {
      try {
         this.beginEdit();
         Element[] selectedElements = this.getSelectedLeafElements(true);
         if(selectedElements != null && selectedElements.length > 0) {
            Caret currentCaret = this.getInternalJEditorPane().getCaret();
            int selectionStart = this.owner.getSelectionStart();
            int selectionEnd = this.owner.getSelectionEnd();

            for(int i = 0; i < selectedElements.length; ++i) {
               try {
                  this.owner.setSelectionStart(selectedElements[i].getStartOffset());
                  this.owner.setSelectionEnd(selectedElements[i].getEndOffset());
                  this.applyRelativeSizeToRange(rawSize, selectedElements[i].getStartOffset(), selectedElements[i].getEndOffset(), false, false);
               } catch (RuntimeException e) {
                  ErrorLog.logMessage("[Documentation] Fail to apply font relative size into selected cells.");
                  ErrorLog.logException(e);
               }
            }

            this.owner.getHtml();
            this.owner.setSelectionStart(selectionStart);
            this.owner.setSelectionEnd(selectionEnd);
            currentCaret.setDot(selectionEnd);
            currentCaret.moveDot(selectionStart);
         } else {
            this.applyRelativeSizeToRange(rawSize, selStart, selEnd, true, true);
         }
      } finally {
         this.endEdit();
      }

   }

   /**
    * Same split walk as applyFontSizeToRange, over the selStart..selEnd given by the caller. A
    * part's new size is its leaf's px size plus delta. A leaf with no size, or with one that is
    * not whole px, is left alone and does not count as a change. No pending style is set and no
    * style-sheet CSS is added.
    */
   private void applyRelativeSizeToRange(int delta, int selStart, int selEnd, boolean updatePending, boolean refresh) {
      RichTextEditor editor = this.owner.editor;
      JEditorPane jeditorPane = editor.getInternalJEditorPane();
      Document doc = jeditorPane.getDocument();
      if(doc instanceof EditorHTMLDocument) {
         EditorHTMLDocument editorHTMLDocument = (EditorHTMLDocument)doc;

         try {
            this.beginEdit();
            editorHTMLDocument.getStyleSheet();
            editor.isTreatFontSizesAsStyle();
            Caret currentCaret = jeditorPane.getCaret();
            int start = selStart;
            int end = selEnd;
            int rangeStart = Math.min(start, end);
            int rangeEnd = Math.max(start, end);
            int length = rangeEnd - rangeStart;
            boolean modified = false;
            editorHTMLDocument.lock();
            AbstractDocument.DefaultDocumentEvent changes = editorHTMLDocument.new DefaultDocumentEvent(rangeStart, length, DocumentEvent.EventType.CHANGE);
            if(editorHTMLDocument.getLength() == 1) {
               rangeStart = rangeEnd;
            }

            int elemEnd;
            for(int pos = rangeStart; pos < rangeEnd; pos = elemEnd - 1, ++pos) {
               Element leaf = editorHTMLDocument.getCharacterElement(pos);
               MutableAttributeSet leafAttributes = (MutableAttributeSet)leaf.getAttributes();
               int elemStart = leaf.getStartOffset();
               elemEnd = leaf.getEndOffset();
               boolean startOut = false;
               boolean endOut = false;
               boolean takeover = false;
               int newStart = elemStart;
               int newEnd = elemEnd;
               if(newStart < rangeStart) {
                  newStart = rangeStart;
                  startOut = true;
               }

               if(newEnd > rangeEnd) {
                  newEnd = rangeEnd;
                  endOut = true;
               }

               takeover = startOut || endOut;
               Object unused = null;
               if(takeover) {
                  try {
                     List offsets = new ArrayList();
                     List lengths = new ArrayList();
                     List texts = new ArrayList();
                     List attributeSets = new ArrayList();
                     if(startOut) {
                        int segmentStart = elemStart;
                        int segmentLength = newStart - elemStart;
                        MutableAttributeSet segment = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, leafAttributes, segmentStart, segmentLength);
                        if(segmentStart >= rangeStart && segmentStart + segmentLength <= rangeEnd) {
                           // The new size comes from the original leaf's attributes, not from the
                           // segment's copy.
                           SimpleAttributeSet fontAttributes = this.buildFontSizeAttributes(leafAttributes, delta);
                           if(fontAttributes != null) {
                              segment.addAttribute(HTML.Tag.FONT, fontAttributes);
                              segment.addAttribute(CSS.Attribute.FONT_SIZE, this.computeFontSizePx(leafAttributes, delta) + "px");
                              modified = true;
                           }
                        }

                        offsets.add(new Integer(segmentStart));
                        lengths.add(new Integer(segmentLength));
                        texts.add(editorHTMLDocument.getText(segmentStart, segmentLength));
                        attributeSets.add(segment);
                     }

                     int segmentStart = newStart;
                     int segmentLength = newEnd - newStart;
                     MutableAttributeSet segment = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, leafAttributes, segmentStart, segmentLength);
                     if(segmentStart >= rangeStart && segmentStart + segmentLength <= rangeEnd) {
                        SimpleAttributeSet fontAttributes = this.buildFontSizeAttributes(leafAttributes, delta);
                        if(fontAttributes != null) {
                           segment.addAttribute(HTML.Tag.FONT, fontAttributes);
                           segment.addAttribute(CSS.Attribute.FONT_SIZE, this.computeFontSizePx(leafAttributes, delta) + "px");
                           modified = true;
                        }
                     }

                     offsets.add(new Integer(segmentStart));
                     lengths.add(new Integer(segmentLength));
                     texts.add(editorHTMLDocument.getText(segmentStart, segmentLength));
                     attributeSets.add(segment);
                     if(endOut) {
                        int tailStart = newEnd;
                        int tailLength = elemEnd - newEnd;
                        MutableAttributeSet tail = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, leafAttributes, tailStart, tailLength);
                        if(tailStart >= rangeStart && tailStart + tailLength <= rangeEnd) {
                           SimpleAttributeSet fontAttributes = this.buildFontSizeAttributes(leafAttributes, delta);
                           if(fontAttributes != null) {
                              tail.addAttribute(HTML.Tag.FONT, fontAttributes);
                              tail.addAttribute(CSS.Attribute.FONT_SIZE, this.computeFontSizePx(leafAttributes, delta) + "px");
                              modified = true;
                           }
                        }

                        offsets.add(new Integer(tailStart));
                        lengths.add(new Integer(tailLength));
                        texts.add(editorHTMLDocument.getText(tailStart, tailLength));
                        attributeSets.add(tail);
                     }

                     for(int k = attributeSets.size() - 1; k >= 0; --k) {
                        this.replaceDocumentText(editorHTMLDocument, ((Integer)offsets.get(k)).intValue(), ((Integer)lengths.get(k)).intValue(), (String)texts.get(k), (MutableAttributeSet)attributeSets.get(k));
                     }
                  } catch (Throwable ex) {
                     ex.printStackTrace();
                  }
               } else {
                  SimpleAttributeSet fontAttributes = this.buildFontSizeAttributes(leafAttributes, delta);
                  if(fontAttributes != null) {
                     leafAttributes.addAttribute(HTML.Tag.FONT, fontAttributes);
                     leafAttributes.addAttribute(CSS.Attribute.FONT_SIZE, this.computeFontSizePx(leafAttributes, delta) + "px");
                     modified = true;
                  }
               }
            }

            changes.end();
            if(modified) {
               editorHTMLDocument.fireChangedUpdate(changes);
               editorHTMLDocument.fireUndoableEditUpdate(new UndoableEditEvent(editorHTMLDocument, changes));
            }

            editorHTMLDocument.unlock();
            if(!modified) {
               return;
            }

            this.repaint();
            if(refresh) {
               editor.refreshEditor();
            }

            // The caret is restored from the caller's selStart and selEnd as passed, not from the
            // normalised range.
            currentCaret.setDot(end);
            currentCaret.moveDot(start);
         } finally {
            this.endEdit();
         }

      }
   }

   /**
    * Returns the existing px size plus delta: "12px" or "12" with delta 2 gives 14. No size at all
    * gives -1.
    */
   private int computeFontSizePx(MutableAttributeSet attributes, int delta) {
      // Callers here reach it only after buildFontSizeAttributes returned a set for the same
      // attributes, so the value has already matched the whole-number pattern and parses.
      if(attributes != null) {
         Object originalFontSize = attributes.getAttribute(CSS.Attribute.FONT_SIZE);
         if(originalFontSize != null) {
            String cssSize = originalFontSize.toString();
            if(cssSize.endsWith("px")) {
               return Integer.parseInt(cssSize.substring(0, cssSize.length() - 2)) + delta;
            }

            return Integer.parseInt(cssSize) + delta;
         }
      }

      return -1;
   }

   /**
    * Returns a new set holding only FONT_SIZE, equal to the old size plus delta, in px: "12px" or
    * "12" with delta -2 both give "10px". No size, or a size that is not a whole number of px
    * (such as "12pt"), gives null.
    */
   private SimpleAttributeSet buildFontSizeAttributes(MutableAttributeSet attributes, int delta) {
      if(attributes != null) {
         Object originalFontSize = attributes.getAttribute(CSS.Attribute.FONT_SIZE);
         if(originalFontSize != null) {
            String cssSize = originalFontSize.toString();
            // A sign is allowed, so "-3px" with delta 2 gives "-1px".
            if(!cssSize.matches("[+-]?\\d+(px)?")) {
               return null;
            }

            if(cssSize.endsWith("px")) {
               int px = Integer.parseInt(cssSize.substring(0, cssSize.length() - 2));
               SimpleAttributeSet sas = new SimpleAttributeSet();
               sas.addAttribute(CSS.Attribute.FONT_SIZE, px + delta + "px");
               return sas;
            }

            int px = Integer.parseInt(cssSize);
            SimpleAttributeSet sas = new SimpleAttributeSet();
            sas.addAttribute(CSS.Attribute.FONT_SIZE, px + delta + "px");
            return sas;
         }
      }

      return null;
   }

   /**
    * Removes colour over selStart..selEnd given in either order. Inside the range, each FONT
    * attribute is copied without its COLOR, and CSS COLOR is removed, while leaves crossing an
    * edge are split as in applyFontSizeToRange. Unlike the other range methods, it has no length-1
    * case and sets no pending style, refresh or caret. One CHANGE event and undoable edit are
    * fired when anything changed.
    */
   public void removeFontColor(int selStart, int selEnd) {
      Document doc = this.owner.editor.getInternalJEditorPane().getDocument();
      if(doc instanceof EditorHTMLDocument) {
         EditorHTMLDocument editorHTMLDocument = (EditorHTMLDocument)doc;

         try {
            this.beginEdit();
            int start = Math.min(selStart, selEnd);
            int end = Math.max(selStart, selEnd);
            int length = end - start;
            boolean modified = false;
            editorHTMLDocument.lock();
            AbstractDocument.DefaultDocumentEvent changes = editorHTMLDocument.new DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);

            int elemEnd;
            for(int pos = start; pos < end; pos = elemEnd - 1, ++pos) {
               Element leaf = editorHTMLDocument.getCharacterElement(pos);
               MutableAttributeSet leafAttributes = (MutableAttributeSet)leaf.getAttributes();
               int elemStart = leaf.getStartOffset();
               elemEnd = leaf.getEndOffset();
               boolean startOut = false;
               boolean endOut = false;
               int newStart = elemStart;
               int newEnd = elemEnd;
               if(newStart < start) {
                  newStart = start;
                  startOut = true;
               }

               if(newEnd > end) {
                  newEnd = end;
                  endOut = true;
               }

               if(startOut || endOut) {
                  try {
                     List offsets = new ArrayList();
                     List lengths = new ArrayList();
                     List texts = new ArrayList();
                     List attrs = new ArrayList();
                     if(startOut) {
                        int segmentStart = elemStart;
                        int segmentLength = newStart - elemStart;
                        MutableAttributeSet set = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, leafAttributes, segmentStart, segmentLength);
                        if(segmentStart >= start && segmentStart + segmentLength <= end) {
                           AttributeSet fAttr = (AttributeSet)set.getAttribute(HTML.Tag.FONT);
                           SimpleAttributeSet fontSet;
                           if(fAttr != null) {
                              fontSet = new SimpleAttributeSet(fAttr);
                           } else {
                              fontSet = new SimpleAttributeSet();
                           }

                           fontSet.removeAttribute(HTML.Attribute.COLOR);
                           set.addAttribute(HTML.Tag.FONT, fontSet);
                           set.removeAttribute(CSS.Attribute.COLOR);
                           modified = true;
                        }

                        offsets.add(new Integer(segmentStart));
                        lengths.add(new Integer(segmentLength));
                        texts.add(editorHTMLDocument.getText(segmentStart, segmentLength));
                        attrs.add(set);
                     }

                     int segmentStart = newStart;
                     int segmentLength = newEnd - newStart;
                     MutableAttributeSet set;
                     // The inside part starts from a copy of the leaf's own attributes, while the
                     // head uses createLeafElement.
                     if(leafAttributes != null) {
                        set = new SimpleAttributeSet(leafAttributes);
                     } else {
                        set = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, leafAttributes, segmentStart, segmentLength);
                     }

                     if(segmentStart >= start && segmentStart + segmentLength <= end) {
                        AttributeSet fAttr = (AttributeSet)set.getAttribute(HTML.Tag.FONT);
                        SimpleAttributeSet fontSet;
                        if(fAttr != null) {
                           fontSet = new SimpleAttributeSet(fAttr);
                        } else {
                           fontSet = new SimpleAttributeSet();
                        }

                        fontSet.removeAttribute(HTML.Attribute.COLOR);
                        set.addAttribute(HTML.Tag.FONT, fontSet);
                        set.removeAttribute(CSS.Attribute.COLOR);
                        modified = true;
                     }

                     offsets.add(new Integer(segmentStart));
                     lengths.add(new Integer(segmentLength));
                     texts.add(editorHTMLDocument.getText(segmentStart, segmentLength));
                     attrs.add(set);
                     if(endOut) {
                        int tailStart = newEnd;
                        int tailLength = elemEnd - newEnd;
                        MutableAttributeSet tail;
                        if(leafAttributes != null) {
                           tail = new SimpleAttributeSet(leafAttributes);
                        } else {
                           tail = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, leafAttributes, tailStart, tailLength);
                        }

                        if(tailStart >= start && tailStart + tailLength <= end) {
                           AttributeSet fAttr = (AttributeSet)tail.getAttribute(HTML.Tag.FONT);
                           SimpleAttributeSet fontSet;
                           if(fAttr != null) {
                              fontSet = new SimpleAttributeSet(fAttr);
                           } else {
                              fontSet = new SimpleAttributeSet();
                           }

                           fontSet.removeAttribute(HTML.Attribute.COLOR);
                           tail.addAttribute(HTML.Tag.FONT, fontSet);
                           tail.removeAttribute(CSS.Attribute.COLOR);
                           modified = true;
                        }

                        offsets.add(new Integer(tailStart));
                        lengths.add(new Integer(tailLength));
                        texts.add(editorHTMLDocument.getText(tailStart, tailLength));
                        attrs.add(tail);
                     }

                     for(int k = attrs.size() - 1; k >= 0; --k) {
                        this.replaceDocumentText(editorHTMLDocument, ((Integer)offsets.get(k)).intValue(), ((Integer)lengths.get(k)).intValue(), (String)texts.get(k), (MutableAttributeSet)attrs.get(k));
                     }
                  } catch (Throwable ex) {
                     ex.printStackTrace();
                  }
               } else {
                  // A leaf with no FONT attribute still receives an empty one.
                  AttributeSet fAttr = (AttributeSet)leafAttributes.getAttribute(HTML.Tag.FONT);
                  SimpleAttributeSet fontSet;
                  if(fAttr != null) {
                     fontSet = new SimpleAttributeSet(fAttr);
                  } else {
                     fontSet = new SimpleAttributeSet();
                  }

                  fontSet.removeAttribute(HTML.Attribute.COLOR);
                  leafAttributes.addAttribute(HTML.Tag.FONT, fontSet);
                  leafAttributes.removeAttribute(CSS.Attribute.COLOR);
                  modified = true;
               }
            }

            changes.end();
            if(modified) {
               editorHTMLDocument.fireChangedUpdate(changes);
               editorHTMLDocument.fireUndoableEditUpdate(new UndoableEditEvent(editorHTMLDocument, changes));
            }

            editorHTMLDocument.unlock();
         } finally {
            this.endEdit();
         }

      }
   }

   /**
    * Same structure as applyFontSize, applied to colour.
    */
   public void applyFontColor(Color color) {
      try {
         this.beginEdit();
         Element[] leaves = this.getSelectedLeafElements(true);
         if(leaves != null && leaves.length > 0) {
            this.applyColorToRange(color, false, false);
            Caret caret = this.getInternalJEditorPane().getCaret();
            int selStart = this.owner.getSelectionStart();
            int selEnd = this.owner.getSelectionEnd();

            for(int i = 0; i < leaves.length; ++i) {
               try {
                  this.owner.setSelectionStart(leaves[i].getStartOffset());
                  this.owner.setSelectionEnd(leaves[i].getEndOffset());
                  this.applyColorToRange(color, false, false);
               } catch (RuntimeException ex) {
                  ErrorLog.logMessage("[Documentation] Fail to apply font foreground into selected cells.");
                  ErrorLog.logException(ex);
               }
            }

            this.owner.getHtml();
            this.owner.setSelectionStart(selStart);
            this.owner.setSelectionEnd(selEnd);
            caret.setDot(selEnd);
            caret.moveDot(selStart);
         } else {
            this.applyColorToRange(color, true, true);
         }
      } finally {
         this.endEdit();
      }

   }

   /**
    * Same walk as applyFontSizeToRange over the owner's selection. The inside part gets the colour
    * as lowercase #rrggbb, both as the FONT attribute's COLOR and as CSS COLOR, and any other FONT
    * values it already had are kept.
    */
   private void applyColorToRange(Color color, boolean updatePending, boolean refresh) {
      RichTextEditor editor = this.owner.editor;
      JEditorPane jeditorPane = editor.getInternalJEditorPane();
      Document doc = jeditorPane.getDocument();
      if(doc instanceof EditorHTMLDocument) {
         EditorHTMLDocument editorHTMLDocument = (EditorHTMLDocument)doc;

         try {
            this.beginEdit();
            Caret currentCaret = jeditorPane.getCaret();
            int selectionStart = this.owner.getSelectionStart();
            int selectionEnd = this.owner.getSelectionEnd();
            int start = Math.min(selectionStart, selectionEnd);
            int end = Math.max(selectionStart, selectionEnd);
            int length = end - start;
            String colorString = this.toHexColor(color);
            boolean modified = false;
            editorHTMLDocument.lock();
            AbstractDocument.DefaultDocumentEvent changes = editorHTMLDocument.new DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
            if(editorHTMLDocument.getLength() == 1) {
               start = end;
            }

            int elemEnd;
            for(int pos = start; pos < end; pos = elemEnd - 1, ++pos) {
               Element leaf = editorHTMLDocument.getCharacterElement(pos);
               MutableAttributeSet attr = (MutableAttributeSet)leaf.getAttributes();
               int elemStart = leaf.getStartOffset();
               elemEnd = leaf.getEndOffset();
               boolean startOut = false;
               boolean endOut = false;
               int newStart = elemStart;
               int newEnd = elemEnd;
               if(newStart < start) {
                  newStart = start;
                  startOut = true;
               }

               if(newEnd > end) {
                  newEnd = end;
                  endOut = true;
               }

               if(startOut || endOut) {
                  try {
                     List offsets = new ArrayList();
                     List lengths = new ArrayList();
                     List texts = new ArrayList();
                     List attrs = new ArrayList();
                     if(startOut) {
                        int segmentStart = elemStart;
                        int segmentLength = newStart - elemStart;
                        MutableAttributeSet segment = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, attr, segmentStart, segmentLength);
                        if(segmentStart >= start && segmentStart + segmentLength <= end) {
                           AttributeSet oldColorAttr = (AttributeSet)segment.getAttribute(HTML.Tag.FONT);
                           SimpleAttributeSet fontSet;
                           if(oldColorAttr != null) {
                              fontSet = new SimpleAttributeSet(oldColorAttr);
                           } else {
                              fontSet = new SimpleAttributeSet();
                           }

                           fontSet.addAttribute(HTML.Attribute.COLOR, colorString);
                           segment.addAttribute(HTML.Tag.FONT, fontSet);
                           segment.addAttribute(CSS.Attribute.COLOR, colorString);
                           modified = true;
                        }

                        offsets.add(new Integer(segmentStart));
                        lengths.add(new Integer(segmentLength));
                        texts.add(editorHTMLDocument.getText(segmentStart, segmentLength));
                        attrs.add(segment);
                     }

                     int segmentStart = newStart;
                     int segmentLength = newEnd - newStart;
                     MutableAttributeSet segment;
                     if(attr != null) {
                        segment = new SimpleAttributeSet(attr);
                     } else {
                        segment = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, attr, segmentStart, segmentLength);
                     }

                     if(segmentStart >= start && segmentStart + segmentLength <= end) {
                        AttributeSet oldColorAttr = (AttributeSet)segment.getAttribute(HTML.Tag.FONT);
                        SimpleAttributeSet fontSet;
                        if(oldColorAttr != null) {
                           fontSet = new SimpleAttributeSet(oldColorAttr);
                        } else {
                           fontSet = new SimpleAttributeSet();
                        }

                        fontSet.addAttribute(HTML.Attribute.COLOR, colorString);
                        segment.addAttribute(HTML.Tag.FONT, fontSet);
                        segment.addAttribute(CSS.Attribute.COLOR, colorString);
                        modified = true;
                     }

                     offsets.add(new Integer(segmentStart));
                     lengths.add(new Integer(segmentLength));
                     texts.add(editorHTMLDocument.getText(segmentStart, segmentLength));
                     attrs.add(segment);
                     if(endOut) {
                        int tailStart = newEnd;
                        int tailLength = elemEnd - newEnd;
                        MutableAttributeSet tail;
                        if(attr != null) {
                           tail = new SimpleAttributeSet(attr);
                        } else {
                           tail = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, attr, tailStart, tailLength);
                        }

                        if(tailStart >= start && tailStart + tailLength <= end) {
                           AttributeSet oldColorAttr = (AttributeSet)tail.getAttribute(HTML.Tag.FONT);
                           SimpleAttributeSet fontSet;
                           if(oldColorAttr != null) {
                              fontSet = new SimpleAttributeSet(oldColorAttr);
                           } else {
                              fontSet = new SimpleAttributeSet();
                           }

                           fontSet.addAttribute(HTML.Attribute.COLOR, colorString);
                           tail.addAttribute(HTML.Tag.FONT, fontSet);
                           tail.addAttribute(CSS.Attribute.COLOR, colorString);
                           modified = true;
                        }

                        offsets.add(new Integer(tailStart));
                        lengths.add(new Integer(tailLength));
                        texts.add(editorHTMLDocument.getText(tailStart, tailLength));
                        attrs.add(tail);
                     }

                     for(int k = attrs.size() - 1; k >= 0; --k) {
                        this.replaceDocumentText(editorHTMLDocument, ((Integer)offsets.get(k)).intValue(), ((Integer)lengths.get(k)).intValue(), (String)texts.get(k), (MutableAttributeSet)attrs.get(k));
                     }
                  } catch (Throwable ex) {
                     ex.printStackTrace();
                  }
               } else {
                  AttributeSet oldColorAttr = (AttributeSet)attr.getAttribute(HTML.Tag.FONT);
                  SimpleAttributeSet fontSet;
                  if(oldColorAttr != null) {
                     fontSet = new SimpleAttributeSet(oldColorAttr);
                  } else {
                     fontSet = new SimpleAttributeSet();
                  }

                  fontSet.addAttribute(HTML.Attribute.COLOR, colorString);
                  attr.addAttribute(HTML.Tag.FONT, fontSet);
                  attr.addAttribute(CSS.Attribute.COLOR, colorString);
                  modified = true;
               }
            }

            if(updatePending && start == end) {
               EditorKit pending = jeditorPane.getEditorKit();
               if(pending instanceof PendingStyle) {
                  PendingStyle style = (PendingStyle)pending;
                  // The size at the caret is read as a string, parsed, and reduced by 1, so "12"
                  // gives 11 in the pending style.
                  style.setFontSize(Integer.parseInt(this.owner.getFontSizeAtCaret()) - 1);
                  style.setFace(this.owner.getFontFamilyAtCaret());
                  style.setColor(color);
               }
            }

            changes.end();
            if(modified) {
               editorHTMLDocument.fireChangedUpdate(changes);
               editorHTMLDocument.fireUndoableEditUpdate(new UndoableEditEvent(editorHTMLDocument, changes));
            }

            editorHTMLDocument.unlock();
            if(!modified) {
               return;
            }

            this.repaint();
            if(refresh) {
               editor.refreshEditor();
            }

            currentCaret.setDot(selectionEnd);
            currentCaret.moveDot(selectionStart);
         } finally {
            this.endEdit();
         }

      }
   }

   /**
    * Same structure as applyFontSize, applied to the font family.
    */
   public void applyFontFamily(String family) {
      try {
         this.beginEdit();
         Element[] leaves = this.getSelectedLeafElements(true);
         if(leaves != null && leaves.length > 0) {
            this.applyFamilyToRange(family, false, false);
            Caret caret = this.getInternalJEditorPane().getCaret();
            int selStart = this.owner.getSelectionStart();
            int selEnd = this.owner.getSelectionEnd();

            for(int i = 0; i < leaves.length; ++i) {
               try {
                  this.owner.setSelectionStart(leaves[i].getStartOffset());
                  this.owner.setSelectionEnd(leaves[i].getEndOffset());
                  this.applyFamilyToRange(family, false, false);
               } catch (RuntimeException ex) {
                  ErrorLog.logMessage("[Documentation] Fail to apply font family into selected cells.");
                  ErrorLog.logException(ex);
               }
            }

            this.owner.getHtml();
            this.owner.setSelectionStart(selStart);
            this.owner.setSelectionEnd(selEnd);
            caret.setDot(selEnd);
            caret.moveDot(selStart);
         } else {
            this.applyFamilyToRange(family, true, true);
         }
      } finally {
         this.endEdit();
      }

   }

   /**
    * Same walk over the owner's selection, setting FACE inside the FONT attribute and CSS
    * FONT_FAMILY to family on each inside part.
    */
   private void applyFamilyToRange(String family, boolean updatePending, boolean refresh) {
      RichTextEditor editor = this.owner.editor;
      JEditorPane jeditorPane = editor.getInternalJEditorPane();
      Document doc = jeditorPane.getDocument();
      if(doc instanceof EditorHTMLDocument) {
         EditorHTMLDocument editorHTMLDocument = (EditorHTMLDocument)doc;

         try {
            this.beginEdit();
            Caret currentCaret = jeditorPane.getCaret();
            int selectionStart = this.owner.getSelectionStart();
            int selectionEnd = this.owner.getSelectionEnd();
            int start = Math.min(selectionStart, selectionEnd);
            int end = Math.max(selectionStart, selectionEnd);
            int length = end - start;
            boolean modified = false;
            editorHTMLDocument.lock();
            AbstractDocument.DefaultDocumentEvent changes = editorHTMLDocument.new DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
            if(editorHTMLDocument.getLength() == 1) {
               start = end;
            }

            int elemEnd;
            for(int pos = start; pos < end; pos = elemEnd - 1, ++pos) {
               Element leaf = editorHTMLDocument.getCharacterElement(pos);
               MutableAttributeSet attr = (MutableAttributeSet)leaf.getAttributes();
               int elemStart = leaf.getStartOffset();
               elemEnd = leaf.getEndOffset();
               boolean startOut = false;
               boolean endOut = false;
               int newStart = elemStart;
               int newEnd = elemEnd;
               if(newStart < start) {
                  newStart = start;
                  startOut = true;
               }

               if(newEnd > end) {
                  newEnd = end;
                  endOut = true;
               }

               if(startOut || endOut) {
                  try {
                     List offsets = new ArrayList();
                     List lengths = new ArrayList();
                     List texts = new ArrayList();
                     List attrs = new ArrayList();
                     if(startOut) {
                        int segmentStart = elemStart;
                        int segmentLength = newStart - elemStart;
                        MutableAttributeSet segment = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, attr, segmentStart, segmentLength);
                        if(segmentStart >= start && segmentStart + segmentLength <= end) {
                           AttributeSet oldFamilyAttr = (AttributeSet)segment.getAttribute(HTML.Tag.FONT);
                           SimpleAttributeSet fontSet;
                           if(oldFamilyAttr != null) {
                              fontSet = new SimpleAttributeSet(oldFamilyAttr);
                           } else {
                              fontSet = new SimpleAttributeSet();
                           }

                           fontSet.addAttribute(HTML.Attribute.FACE, family);
                           segment.addAttribute(HTML.Tag.FONT, fontSet);
                           segment.addAttribute(CSS.Attribute.FONT_FAMILY, family);
                           modified = true;
                        }

                        offsets.add(new Integer(segmentStart));
                        lengths.add(new Integer(segmentLength));
                        texts.add(editorHTMLDocument.getText(segmentStart, segmentLength));
                        attrs.add(segment);
                     }

                     int segmentStart = newStart;
                     int segmentLength = newEnd - newStart;
                     MutableAttributeSet segment;
                     if(attr != null) {
                        segment = new SimpleAttributeSet(attr);
                     } else {
                        segment = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, attr, segmentStart, segmentLength);
                     }

                     if(segmentStart >= start && segmentStart + segmentLength <= end) {
                        AttributeSet oldFamilyAttr = (AttributeSet)segment.getAttribute(HTML.Tag.FONT);
                        SimpleAttributeSet fontSet;
                        if(oldFamilyAttr != null) {
                           fontSet = new SimpleAttributeSet(oldFamilyAttr);
                        } else {
                           fontSet = new SimpleAttributeSet();
                        }

                        fontSet.addAttribute(HTML.Attribute.FACE, family);
                        segment.addAttribute(HTML.Tag.FONT, fontSet);
                        segment.addAttribute(CSS.Attribute.FONT_FAMILY, family);
                        modified = true;
                     }

                     offsets.add(new Integer(segmentStart));
                     lengths.add(new Integer(segmentLength));
                     texts.add(editorHTMLDocument.getText(segmentStart, segmentLength));
                     attrs.add(segment);
                     if(endOut) {
                        int tailStart = newEnd;
                        int tailLength = elemEnd - newEnd;
                        MutableAttributeSet tail;
                        if(attr != null) {
                           tail = new SimpleAttributeSet(attr);
                        } else {
                           tail = (MutableAttributeSet)editorHTMLDocument.createLeafElement(leaf, attr, tailStart, tailLength);
                        }

                        if(tailStart >= start && tailStart + tailLength <= end) {
                           AttributeSet oldFamilyAttr = (AttributeSet)tail.getAttribute(HTML.Tag.FONT);
                           SimpleAttributeSet fontSet;
                           if(oldFamilyAttr != null) {
                              fontSet = new SimpleAttributeSet(oldFamilyAttr);
                           } else {
                              fontSet = new SimpleAttributeSet();
                           }

                           fontSet.addAttribute(HTML.Attribute.FACE, family);
                           tail.addAttribute(HTML.Tag.FONT, fontSet);
                           tail.addAttribute(CSS.Attribute.FONT_FAMILY, family);
                           modified = true;
                        }

                        offsets.add(new Integer(tailStart));
                        lengths.add(new Integer(tailLength));
                        texts.add(editorHTMLDocument.getText(tailStart, tailLength));
                        attrs.add(tail);
                     }

                     for(int k = attrs.size() - 1; k >= 0; --k) {
                        this.replaceDocumentText(editorHTMLDocument, ((Integer)offsets.get(k)).intValue(), ((Integer)lengths.get(k)).intValue(), (String)texts.get(k), (MutableAttributeSet)attrs.get(k));
                     }
                  } catch (Throwable ex) {
                     ex.printStackTrace();
                  }
               } else {
                  AttributeSet oldFamilyAttr = (AttributeSet)attr.getAttribute(HTML.Tag.FONT);
                  SimpleAttributeSet fontSet;
                  if(oldFamilyAttr != null) {
                     fontSet = new SimpleAttributeSet(oldFamilyAttr);
                  } else {
                     fontSet = new SimpleAttributeSet();
                  }

                  fontSet.addAttribute(HTML.Attribute.FACE, family);
                  attr.addAttribute(HTML.Tag.FONT, fontSet);
                  attr.addAttribute(CSS.Attribute.FONT_FAMILY, family);
                  modified = true;
               }
            }

            if(updatePending && start == end) {
               EditorKit pending = jeditorPane.getEditorKit();
               if(pending instanceof PendingStyle) {
                  PendingStyle style = (PendingStyle)pending;
                  // The pending style keeps the caret's size, parsed and reduced by 1, and the
                  // caret's colour, with the new family.
                  style.setFontSize(Integer.parseInt(this.owner.getFontSizeAtCaret()) - 1);
                  style.setFace(family);
                  style.setColor(this.owner.getColorAtCaret());
               }
            }

            changes.end();
            if(modified) {
               editorHTMLDocument.fireChangedUpdate(changes);
               editorHTMLDocument.fireUndoableEditUpdate(new UndoableEditEvent(editorHTMLDocument, changes));
            }

            editorHTMLDocument.unlock();
            if(!modified) {
               return;
            }

            this.repaint();
            if(refresh) {
               editor.refreshEditor();
            }

            currentCaret.setDot(selectionEnd);
            currentCaret.moveDot(selectionStart);
         } finally {
            this.endEdit();
         }

      }
   }

   /**
    * Raises v to at least 1: 0 becomes 1, while 1 and above are kept.
    */
   private int clampToOne(int v) {
      return Math.max(1, v);
   }

   /**
    * Sets every requested style to the one value computeStyleState chooses, across the selection
    * or the selected cells' leaves. The caret is restored mark first, then dot, and a dot of 0
    * comes back as 1 after clampToOne.
    */
   public void toggleStyle(boolean bold, boolean italic, boolean underlined) {
      try {
         this.beginEdit();
         JEditorPane jeditorPane = this.getInternalJEditorPane();
         Caret currentCaret = jeditorPane.getCaret();
         int selectionStart = this.clampToOne(currentCaret.getDot());
         int selectionEnd = currentCaret.getMark();
         Element[] leaves = this.getSelectedLeafElements(true);
         HTMLDocument doc = (HTMLDocument)jeditorPane.getDocument();
         StyledEditorKit kit = (StyledEditorKit)jeditorPane.getEditorKit();
         boolean onState = this.computeStyleState(jeditorPane, doc, leaves, bold, italic, underlined);
         SimpleAttributeSet attributes = new SimpleAttributeSet();
         if(bold) {
            StyleConstants.setBold(attributes, onState);
         }

         if(italic) {
            StyleConstants.setItalic(attributes, onState);
         }

         if(underlined) {
            StyleConstants.setUnderline(attributes, onState);
         }

         this.applyAttributes(jeditorPane, doc, kit, leaves, attributes);
         currentCaret.setDot(selectionEnd);
         currentCaret.moveDot(selectionStart);
      } finally {
         this.endEdit();
      }

   }

   /**
    * Returns the value to set. A mixed state or all off gives true, all on gives false, and
    * nothing scanned also gives true. With cells, every leaf is scanned, and the process list
    * stops any character element being counted twice. With a bare caret, the kit's input
    * attributes decide instead, checking bold, then italic, then underline, and the first
    * requested one wins.
    */
   private boolean computeStyleState(JEditorPane jeditorPane, HTMLDocument doc, Element[] leaves, boolean bold, boolean italic, boolean underlined) {
      ArrayList process = new ArrayList();
      boolean onState = false;
      boolean offState = false;
      if(leaves != null && leaves.length > 0) {
         for(int i = 0; i < leaves.length; ++i) {
            boolean[] state = this.scanStyleState(doc, process, onState, offState, Math.min(leaves[i].getStartOffset(), leaves[i].getEndOffset()), Math.max(leaves[i].getStartOffset(), leaves[i].getEndOffset()), bold, italic, underlined);
            onState = state[0];
            offState = state[1];
         }
      } else {
         // The lower end is raised to at least 1, so a caret at 0 gives the range 1..0. Nothing is
         // scanned, the bare-caret test below fails, and the result is true.
         int selStart = this.clampToOne(Math.min(jeditorPane.getSelectionStart(), jeditorPane.getSelectionEnd()));
         int selEnd = Math.max(jeditorPane.getSelectionStart(), jeditorPane.getSelectionEnd());
         boolean[] state = this.scanStyleState(doc, process, onState, offState, selStart, selEnd, bold, italic, underlined);
         onState = state[0];
         offState = state[1];
         if(selStart == selEnd) {
            EditorKit kit = jeditorPane.getEditorKit();
            if(kit instanceof StyledEditorKit) {
               MutableAttributeSet inputAttributes = ((StyledEditorKit)kit).getInputAttributes();
               if(bold) {
                  return !StyleConstants.isBold(inputAttributes);
               }

               if(italic) {
                  return !StyleConstants.isItalic(inputAttributes);
               }

               if(underlined) {
                  return !StyleConstants.isUnderline(inputAttributes);
               }
            }
         }
      }

      // Equivalent to !onState || offState.
      return onState && offState?true:(onState?false:true);
   }

   /**
    * Scans from selStart up to selEnd, stopping early once both flags are set. Every requested
    * style sets a flag, so with bold and italic both requested, a run that is bold but not italic
    * sets both at once. Returns the two flags as {onState, offState}.
    */
   private boolean[] scanStyleState(HTMLDocument doc, List process, boolean onState, boolean offState, int selStart, int selEnd, boolean bold, boolean italic, boolean underlined) {
      for(int nextScan = selStart; (!onState || !offState) && nextScan < selEnd; ++nextScan) {
         Element characterElement = doc.getCharacterElement(nextScan);
         if(!process.contains(characterElement)) {
            process.add(characterElement);
            if(bold) {
               if(StyleConstants.isBold(characterElement.getAttributes())) {
                  onState = true;
               } else {
                  offState = true;
               }
            }

            if(italic) {
               if(StyleConstants.isItalic(characterElement.getAttributes())) {
                  onState = true;
               } else {
                  offState = true;
               }
            }

            if(underlined) {
               if(StyleConstants.isUnderline(characterElement.getAttributes())) {
                  onState = true;
               } else {
                  offState = true;
               }
            }
         }
      }

      return new boolean[]{onState, offState};
   }

   /**
    * With selected cells, the attributes are merged over the caret selection and then over each
    * leaf, without touching the kit's input attributes. Otherwise they are merged over the
    * selection and into the input attributes for the next typed text.
    */
   private void applyAttributes(JEditorPane jeditorPane, HTMLDocument doc, StyledEditorKit kit, Element[] leaves, AttributeSet attributes) {
      if(leaves != null && leaves.length > 0) {
         this.setAttributesRange(doc, null, jeditorPane.getSelectionStart(), jeditorPane.getSelectionEnd(), attributes);

         for(int i = 0; i < leaves.length; ++i) {
            this.setAttributesRange(doc, null, Math.min(leaves[i].getStartOffset(), leaves[i].getEndOffset()), Math.max(leaves[i].getStartOffset(), leaves[i].getEndOffset()), attributes);
         }
      } else {
         this.setAttributesRange(doc, kit, jeditorPane.getSelectionStart(), jeditorPane.getSelectionEnd(), attributes);
      }

   }

   /**
    * Merges rather than replaces. A zero-length range changes no text and only updates the kit's
    * input attributes when a kit is given.
    */
   private void setAttributesRange(HTMLDocument doc, StyledEditorKit kit, int selStart, int selEnd, AttributeSet attributes) {
      if(selStart != selEnd) {
         doc.setCharacterAttributes(selStart, selEnd - selStart, attributes, false);
      }

      if(kit != null) {
         kit.getInputAttributes().addAttributes(attributes);
      }

   }

   /**
    * Returns null when no cells are selected, which callers treat as using the ordinary selection.
    * Otherwise, collects each selected cell and all its descendants breadth-first, each once,
    * keeps only leaves when leafsOnly is true, and sorts them with OffsetComparator.
    */
   private Element[] getSelectedLeafElements(boolean leafsOnly) {
      if(this.selectedCells != null && !this.selectedCells.isEmpty()) {
         Element[] selectedCellArray = new Element[this.selectedCells.size()];
         this.selectedCells.toArray(selectedCellArray);
         ArrayList allElements = new ArrayList();
         ArrayList workingList = new ArrayList();

         for(int cellNumber = 0; cellNumber < selectedCellArray.length; ++cellNumber) {
            if(selectedCellArray[cellNumber] != null && !workingList.contains(selectedCellArray[cellNumber]) && !allElements.contains(selectedCellArray[cellNumber])) {
               workingList.add(selectedCellArray[cellNumber]);
            }
         }

         while(!workingList.isEmpty()) {
            Element current = (Element)workingList.remove(0);
            allElements.add(current);

            for(int i = 0; i < current.getElementCount(); ++i) {
               Element child = current.getElement(i);
               if(child != null && !workingList.contains(child) && !allElements.contains(child)) {
                  workingList.add(child);
               }
            }
         }

         if(leafsOnly) {
            for(int i = allElements.size() - 1; i >= 0; --i) {
               Element element = (Element)allElements.get(i);
               if(!element.isLeaf()) {
                  allElements.remove(element);
               }
            }
         }

         Element[] result = new Element[allElements.size()];
         allElements.toArray(result);
         Arrays.sort(result, new OffsetComparator(this));
         return result;
      }

      return null;
   }

   /**
    * Runs the inherited paste action directly with a null event.
    */
   protected void runPasteAction() {
      (new HTMLEditor$pasteAction(this)).actionPerformed(null);
   }

   /**
    * Tries Color.decode first, for numeric forms such as "#ff0000" or "0xFF0000". If that fails,
    * it looks for a public static Color field of that exact name, such as "red" or "RED", and
    * otherwise returns null.
    */
   protected Color parseColor(String name) {
      try {
         return Color.decode(name);
      } catch (Exception e) {
         try {
            return (Color)Color.class.getField(name).get(null);
         } catch (Exception e1) {
            return null;
         }
      }
   }

   /**
    * Produces two lowercase hex digits per channel and ignores alpha. For example, red 255, green
    * 8 and blue 0 give "ff", "08" and "00", so "#ff0800".
    */
   protected String toHexColor(Color color) {
      String red = Integer.toString(color.getRed(), 16);
      String green = Integer.toString(color.getGreen(), 16);
      String blue = Integer.toString(color.getBlue(), 16);
      if(red.length() == 1) {
         red = "0" + red;
      }

      if(green.length() == 1) {
         green = "0" + green;
      }

      if(blue.length() == 1) {
         blue = "0" + blue;
      }

      return "#" + red + green + blue;
   }

   /**
    * The overlay is painted on top after normal painting, shifted by 4 pixels and by the
    * viewport's scroll position so it moves with the content. The pane's parent must be a
    * JViewport.
    */
   public void paint(Graphics g) {
      super.paint(g);
      ToolOverlay overlay = this.owner.getHandler().getPainter();
      if(overlay.isShown()) {
         Point viewPosition = ((JViewport)this.getInternalJEditorPane().getParent()).getViewPosition();
         overlay.paint(4 - (int)viewPosition.getX(), 4 - (int)viewPosition.getY(), g);
      }

   }

   /**
    * These static helpers give this package's listener and task classes access to private methods.
    */
   static void callApplyLinkHtml(RichTextEditor editor, String href, String text) {
      editor.applyLinkHtml(href, text);
   }

   static void callShowContextMenu(RichTextEditor editor, MouseEvent event) {
      editor.showContextMenu(event);
   }

   static void callHandleLinkAction(RichTextEditor editor, ActionEvent event, String href) {
      editor.handleLinkAction(event, href);
   }

   static void callHandleLinkEdit(RichTextEditor editor, ActionEvent event, String href) {
      editor.handleLinkEdit(event, href);
   }

   /**
    * Runs HTMLEditor's mouse handlers directly, without the overlay, undo bracketing or image
    * tracking the overrides add.
    */
   static void callSuperMouseReleased(RichTextEditor editor, MouseEvent event) {
      editor.superMouseReleased(event);
   }

   static void callSuperMousePressed(RichTextEditor editor, MouseEvent event) {
      editor.superMousePressed(event);
   }

   static boolean callHandleCodeSpan(RichTextEditor editor, int direction) {
      return editor.handleCodeSpan(direction);
   }

   static void callHandleCaretDown(RichTextEditor editor, ActionEvent event) {
      editor.handleCaretDown(event);
   }

   static void callHandleCaretUp(RichTextEditor editor, ActionEvent event) {
      editor.handleCaretUp(event);
   }

   // rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The RuntimeException return type lets call sites write throw rethrowUnchecked(...), which
      // ends the branch, even though the method itself always throws.
      throw (T) thrown;
   }

   /**
    * Gives the static helpers a way to reach HTMLEditor's own mouse handlers, bypassing this
    * class's overrides.
    */
   private void superMouseReleased(MouseEvent event) {
      super.mouseReleased(event);
   }

   private void superMousePressed(MouseEvent event) {
      super.mousePressed(event);
   }
}
