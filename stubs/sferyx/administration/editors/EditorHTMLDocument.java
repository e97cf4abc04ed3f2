/*
 * Stand-in for EditorHTMLDocument of the commercial sferyx HTML editor (sferyx.administration.editors),
 * which no registry serves. Built on Swing's HTMLDocument with only the members the project calls.
 */
package sferyx.administration.editors;

import java.awt.Color;
import java.io.IOException;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.UndoableEdit;

/**
 * The editor's HTML document: lookups of the body and of the list, table, form and image elements
 * around an offset, HTML insertion at an offset, and attribute changes the editor makes in place.
 */
public class EditorHTMLDocument extends HTMLDocument {

   public EditorHTMLDocument(StyleSheet styles) {
      super(new EndContent(), styles);
   }

   /**
    * Text storage that lets undo take back text inserted after its last line break (where
    * HTMLDocument's insertBeforeEnd and insertAfterEnd put HTML after a table that closes the body),
    * as long as a line break still ends it.
    */
   static class EndContent extends GapContent {

      @Override
      public UndoableEdit remove(int where, int length) throws BadLocationException {
         if (where > 0 && where + length == length() && getString(where - 1, 1).equals("\n")) {
            replace(where, length, null, 0);
            return null;
         }
         return super.remove(where, length);
      }
   }

   public Element getBodyElement() {
      return findChild(getDefaultRootElement(), HTML.Tag.BODY);
   }

   private Element findChild(Element parent, HTML.Tag tag) {
      if (matchNameAttribute(parent, tag)) {
         return parent;
      }
      for (int i = 0; i < parent.getElementCount(); i++) {
         Element found = parent.getElement(i).isLeaf() ? null : findChild(parent.getElement(i), tag);
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   /**
    * Inserts html at pos: at the body's end, before or after the paragraph when pos is at its start or
    * its last character, else between the two halves of the paragraph split at pos. A table goes in
    * after an empty line (a paragraph is split at its start too), so that it starts 3 characters past
    * pos, where HtmlEditorPanel.formatTable looks for it. A document that has loaded nothing first
    * gets the head line that the editor's reparse would add, and the empty line is one character.
    */
   public void insertHTMLAtPosition(String html, int pos) throws BadLocationException, IOException {
      boolean table = html.startsWith("<table");
      if (table && findChild(getDefaultRootElement(), HTML.Tag.HEAD) == null) {
         insertBeforeStart(getBodyElement(), "<head></head>");
         pos++;
         html = "<p></p>" + html;
      } else if (table) {
         html = "<p>&nbsp;</p>" + html;
      }
      Element body = getBodyElement();
      if (pos >= body.getEndOffset() - 1) {
         insertBeforeEnd(body, html);
         return;
      }
      Element paragraph = getParagraphElement(pos);
      if (pos <= paragraph.getStartOffset() && !table) {
         insertBeforeStart(paragraph, html);
      } else if (pos == paragraph.getEndOffset() - 1) {
         insertAfterEnd(paragraph, html);
      } else {
         insertString(pos, "\n", null);
         insertAfterEnd(getParagraphElement(pos), html);
      }
   }

   /**
    * A removal inside a table cell that reaches the cell's end keeps the line break ending the cell,
    * so the cell stays in the table.
    */
   @Override
   public void remove(int offset, int length) throws BadLocationException {
      Element cell = length > 0 ? getTableCellElement(offset + length - 1) : null;
      if (cell != null && offset >= cell.getStartOffset() && offset + length == cell.getEndOffset()) {
         length--;
      }
      super.remove(offset, length);
   }

   public void lock() {
      writeLock();
   }

   public void unlock() {
      writeUnlock();
   }

   public Element getOrderedListElement(int offset) {
      return findAncestor(offset, HTML.Tag.OL, null);
   }

   public Element getUnorderedListElement(int offset) {
      return findAncestor(offset, HTML.Tag.UL, null);
   }

   public Element getOrderedListItemElement(int offset) {
      return findAncestor(offset, HTML.Tag.LI, HTML.Tag.OL);
   }

   public Element getUnorderedListItemElement(int offset) {
      return findAncestor(offset, HTML.Tag.LI, HTML.Tag.UL);
   }

   public Element getTableCellElement(int offset) {
      for (Element e = getCharacterElement(offset); e != null; e = e.getParentElement()) {
         if (matchNameAttribute(e, HTML.Tag.TD) || matchNameAttribute(e, HTML.Tag.TH)) {
            return e;
         }
      }
      return null;
   }

   public Element getTableRowElement(int offset) {
      return findAncestor(offset, HTML.Tag.TR, null);
   }

   public Element getTableElement(int offset) {
      return findAncestor(offset, HTML.Tag.TABLE, null);
   }

   public Element getFormElement(int offset) {
      return findAncestor(offset, HTML.Tag.FORM, null);
   }

   public Element getImageElement(int offset) {
      Element e = getCharacterElement(offset);
      return matchNameAttribute(e, HTML.Tag.IMG) ? e : null;
   }

   /**
    * Innermost element named tag around the character at offset (whose parent is named parentTag when
    * that is given), or null.
    */
   private Element findAncestor(int offset, HTML.Tag tag, HTML.Tag parentTag) {
      for (Element e = getCharacterElement(offset); e != null; e = e.getParentElement()) {
         if (matchNameAttribute(e, tag) && (parentTag == null || matchNameAttribute(e.getParentElement(), parentTag))) {
            return e;
         }
      }
      return null;
   }

   public boolean matchNameAttribute(Element e, HTML.Tag tag) {
      return e != null && e.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag;
   }

   /**
    * Replaces (or merges into) the element's attributes, as one change and one undoable edit.
    */
   public void setElementAttributes(Element e, AttributeSet attributes, boolean replace) {
      writeLock();
      try {
         int start = e.getStartOffset();
         DefaultDocumentEvent changes = new DefaultDocumentEvent(start, e.getEndOffset() - start,
               DocumentEvent.EventType.CHANGE);
         AttributeSet copy = attributes.copyAttributes();
         changes.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(e, copy, replace));
         MutableAttributeSet target = (MutableAttributeSet) e.getAttributes();
         if (replace) {
            target.removeAttributes(target);
         }
         target.addAttributes(copy);
         changes.end();
         fireChangedUpdate(changes);
         fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
      } finally {
         writeUnlock();
      }
   }

   public void addFixedBackgroundColorAttribute(int offset, int length, Object key, Color color) {
      addFixedAttribute(offset, length, key, color);
   }

   public void addFixedColorAttribute(int offset, int length, Object key, Color color) {
      addFixedAttribute(offset, length, key, color);
   }

   public void addFixedBoldAttribute(int offset, int length, boolean bold) {
      addFixedAttribute(offset, length, StyleConstants.Bold, Boolean.valueOf(bold));
   }

   public void addFixedItalicAttribute(int offset, int length, boolean italic) {
      addFixedAttribute(offset, length, StyleConstants.Italic, Boolean.valueOf(italic));
   }

   public void addFixedUnderlineAttribute(int offset, int length, boolean underline) {
      addFixedAttribute(offset, length, StyleConstants.Underline, Boolean.valueOf(underline));
   }

   public void addFixedFontSizeAttribute(int offset, int length, int size) {
      addFixedAttribute(offset, length, StyleConstants.FontSize, Integer.valueOf(size));
   }

   public void addFixedFontFamilyAttribute(int offset, int length, String family) {
      addFixedAttribute(offset, length, StyleConstants.FontFamily, family);
   }

   /**
    * Gives each text run in the range the value, where the run does not carry that attribute yet.
    */
   private void addFixedAttribute(int offset, int length, Object key, Object value) {
      writeLock();
      try {
         DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length, DocumentEvent.EventType.CHANGE);
         for (int pos = offset; pos < offset + length;) {
            Element run = getCharacterElement(pos);
            MutableAttributeSet attributes = (MutableAttributeSet) run.getAttributes();
            if (!attributes.isDefined(key)) {
               SimpleAttributeSet added = new SimpleAttributeSet();
               added.addAttribute(key, value);
               attributes.addAttributes(added);
            }
            pos = run.getEndOffset();
         }
         changes.end();
         fireChangedUpdate(changes);
      } finally {
         writeUnlock();
      }
   }

   @Override
   public Element createLeafElement(Element parent, AttributeSet a, int p0, int p1) {
      return super.createLeafElement(parent, a, p0, p1);
   }

   @Override
   public void fireChangedUpdate(DocumentEvent e) {
      super.fireChangedUpdate(e);
   }

   @Override
   public void fireUndoableEditUpdate(UndoableEditEvent e) {
      super.fireUndoableEditUpdate(e);
   }

}
