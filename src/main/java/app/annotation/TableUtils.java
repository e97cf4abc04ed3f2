package app.annotation;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import sferyx.administration.editors.EditorHTMLDocument;

/**
 * Table cell helpers for the rich text editor: cell widths and attributes, cell text, and where a
 * caret stands inside a cell.
 */
class TableUtils {

   private TableUtils() {
   }

   /**
    * The cell's WIDTH attribute as a number, or -1 when it has none or it is not a whole number.
    */
   static int getCellWidth(Element td) {
      Object width = td.getAttributes().getAttribute(HTML.Attribute.WIDTH);
      try {
         return Integer.parseInt(String.valueOf(width).trim());
      } catch (NumberFormatException e) {
         return -1;
      }
   }

   /**
    * Merges one attribute into the cell's attributes, as one undoable change.
    */
   static void setCellAttribute(EditorHTMLDocument doc, Element cell, HTML.Attribute name, Object value) {
      SimpleAttributeSet attributes = new SimpleAttributeSet();
      attributes.addAttribute(name, value);
      doc.setElementAttributes(cell, attributes, false);
   }

   /**
    * Replaces the cell's text, keeping the line break that ends it.
    */
   static void setCellText(EditorHTMLDocument doc, Element cell, String text) {
      try {
         int start = cell.getStartOffset();
         int length = cell.getEndOffset() - 1 - start;
         if (length > 0) {
            doc.remove(start, length);
         }
         if (text != null && text.length() > 0) {
            doc.insertString(start, text, null);
         }
      } catch (BadLocationException e) {
         ErrorLog.logError(e);
      }
   }

   /**
    * True when no line break lies between the cell's start and dot.
    */
   static boolean isAtFirstLine(Element cell, int dot) {
      return !hasLineBreak(cell.getDocument(), cell.getStartOffset(), dot);
   }

   /**
    * True when no line break lies between dot and the cell's last character.
    */
   static boolean isAtLastLine(Element cell, int dot) {
      return !hasLineBreak(cell.getDocument(), dot, cell.getEndOffset() - 1);
   }

   private static boolean hasLineBreak(Document doc, int start, int end) {
      if (end <= start) {
         return false;
      }
      try {
         return doc.getText(start, end - start).indexOf('\n') >= 0;
      } catch (BadLocationException e) {
         return false;
      }
   }

   /**
    * True when the offset lies in the cell: from its start up to, not including, its end.
    */
   static boolean isInCell(Element td, int offset) {
      return td.getStartOffset() <= offset && offset < td.getEndOffset();
   }

   /**
    * The nearest ancestor of from (from itself not included) whose name is tag, or null.
    */
   static Element findEnclosing(Element from, String tag) {
      for (Element e = from.getParentElement(); e != null; e = e.getParentElement()) {
         if (tag.equalsIgnoreCase(e.getName())) {
            return e;
         }
      }
      return null;
   }

   /**
    * Index of child among parent's children, or -1.
    */
   static int indexOf(Element parent, Element child) {
      for (int i = 0; i < parent.getElementCount(); i++) {
         if (parent.getElement(i) == child) {
            return i;
         }
      }
      return -1;
   }

}
