package app.annotation;

import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/**
 * List handler EditorHandlers creates when none was set.
 */
class DefaultListHandler implements ListHandler {

   DefaultListHandler() {
      super();
   }

   /**
    * The list handler of the documentation editor.
    */
   DefaultListHandler(HtmlEditor editor) {
      this.editor = editor;
   }

   public boolean canMerge(int selStart, int selEnd) {
      HtmlDocument doc = editor.currentDocument();
      Element first = doc.getElement(selStart, HTML.Tag.LI);
      // Paragraph by paragraph: another item, or leaving the list, on the way means a join.
      for (int offset = selStart; offset <= selEnd; offset = doc.getParagraphElement(offset).getEndOffset()) {
         if (doc.getElement(offset, HTML.Tag.LI) != first) {
            return true;
         }
      }
      return false;
   }

   public void moveItem(Element list, Element item) {
      Element parentItem = list.getParentElement();
      // A list that is not nested in an item has no list above it.
      if (parentItem == null || parentItem.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.LI) {
         return;
      }
      HtmlDocument doc = editor.currentDocument();
      try {
         String text = doc.getText(item.getStartOffset(), item.getEndOffset() - item.getStartOffset() - 1);
         doc.insertAfterEnd(parentItem, "<li>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</li>");
         // The last item takes its emptied list with it.
         if (list.getElementCount() == 1) {
            doc.removeElement(parentItem, TableUtils.indexOf(parentItem, list), 1);
         } else {
            doc.removeElement(list, TableUtils.indexOf(list, item), 1);
         }
      } catch (BadLocationException e) {
         ErrorLog.logError(e);
      } catch (IOException e) {
         ErrorLog.logError(e);
      }
   }

   private HtmlEditor editor;

}
