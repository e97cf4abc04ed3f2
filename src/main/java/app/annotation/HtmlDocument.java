package app.annotation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * The documentation editor's document: finds the enclosing element of a tag, knows about pending
 * input-method text, and can turn paragraphs into list items.
 */
class HtmlDocument extends HTMLDocument {
   HtmlDocument() {
      this(new StyleSheet());
      getStyleSheet().addStyleSheet(new HTMLEditorKit().getStyleSheet());
   }

   HtmlDocument(StyleSheet styles) {
      super(styles);
      // The parser lets insertBeforeEnd and setOuterHTML read HTML.
      setParser(new ParserDelegator());
   }

   /** The nearest element named by the tag that holds the character at the offset, or null. */
   Element getElement(int offset, HTML.Tag tag) {
      Element element = getCharacterElement(offset);
      // UnknownTag compares by name, so a parsed separator matches HtmlTag.SEPARATOR.
      while (element != null && !tag.equals(element.getAttributes().getAttribute(StyleConstants.NameAttribute))) {
         element = element.getParentElement();
      }
      return element;
   }

   /** True while input-method text is pending in the document. */
   boolean isComposing() {
      return getPendingPosition() != -1;
   }

   /** The offset where the pending input-method text begins, or -1 when there is none. */
   int getPendingPosition() {
      return findComposedText(getDefaultRootElement());
   }

   private static int findComposedText(Element element) {
      if (element.isLeaf()) {
         return element.getAttributes().isDefined(StyleConstants.ComposedTextAttribute) ? element.getStartOffset() : -1;
      }
      int result = -1;
      for (int index = 0; result == -1 && index < element.getElementCount(); index++) {
         result = findComposedText(element.getElement(index));
      }
      return result;
   }

   /** Removes count children of the parent, starting at index. */
   void removeElement(Element parent, int index, int count) {
      for (int done = 0; done < count; done++) {
         removeElement(parent.getElement(index));
      }
   }

   /**
    * Turns each paragraph whose break lies in [start, end] and that is not a list item yet into the
    * item of a list (ordered or not); the editor's caret keeps its offset.
    */
   void wrapRange(int start, int end, boolean ordered, HtmlEditor editor) {
      int caret = editor.pane.getCaretPosition();
      String tag = ordered ? "ol" : "ul";
      List<Element> paragraphs = new ArrayList<Element>();
      Element paragraph = getParagraphElement(Math.max(start - 1, 0));
      while (paragraph.getEndOffset() <= end) {
         if (paragraph.getEndOffset() >= start && getElement(paragraph.getStartOffset(), HTML.Tag.LI) == null) {
            paragraphs.add(paragraph);
         }
         if (paragraph.getEndOffset() >= getLength()) {
            break;
         }
         paragraph = getParagraphElement(paragraph.getEndOffset());
      }
      try {
         // From the last one back, so the earlier elements are still in the document.
         for (int index = paragraphs.size() - 1; index >= 0; index--) {
            paragraph = paragraphs.get(index);
            String text = getText(paragraph.getStartOffset(), paragraph.getEndOffset() - paragraph.getStartOffset() - 1);
            text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            setOuterHTML(paragraph, "<" + tag + "><li>" + text + "</li></" + tag + ">");
         }
      } catch (BadLocationException exception) {
         ErrorLog.log(exception);
      } catch (IOException exception) {
         ErrorLog.log(exception);
      }
      editor.pane.setCaretPosition(Math.min(caret, getLength()));
   }
}
