package app.annotation;

import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * HTML kit whose documents are HtmlDocuments, so the documentation editor's actions can cast them.
 */
class TextEditorKit extends HTMLEditorKit {
   @Override
   public Document createDefaultDocument() {
      // As HTMLEditorKit does: a sheet of the document's own on top of the kit's sheet.
      StyleSheet styles = new StyleSheet();
      styles.addStyleSheet(getStyleSheet());
      HtmlDocument document = new HtmlDocument(styles);
      document.setAsynchronousLoadPriority(4);
      document.setTokenThreshold(100);
      return document;
   }
}
