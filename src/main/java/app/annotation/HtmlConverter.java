package app.annotation;

import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import sferyx.administration.editors.CustomHTMLEditorKit;
import sferyx.administration.editors.EditorHTMLDocument;

/**
 * Conversions of the rich text editor's HTML: to plain text, and to HTML with one font on all text.
 */
class HtmlConverter {

   private static final HtmlConverter instance = new HtmlConverter();

   static HtmlConverter getInstance() {
      return instance;
   }

   /**
    * The text of the panel's document as it stands (it starts with the line break of the head).
    */
   String toPlainText(HtmlEditorPanel panel) {
      JEditorPane pane = panel.getPane();
      Document doc = pane.getDocument();
      try {
         return doc.getText(0, doc.getLength());
      } catch (Exception e) {
         ErrorLog.logError(e);
         return "";
      }
   }

   /**
    * The style's HTML with its family, size, colour, bold and italic put on every text run, in the
    * form the editor gives typed text (a size shown as N is written as N - 1 pixels).
    */
   FontStyle format(FontStyle style) {
      FontStyle result = new FontStyle(style.getHtml());
      try {
         CustomHTMLEditorKit kit = new CustomHTMLEditorKit();
         EditorHTMLDocument doc = (EditorHTMLDocument) kit.createDefaultDocument();
         kit.read(new StringReader(style.getHtml()), doc, 0);
         SimpleAttributeSet font = new SimpleAttributeSet();
         SimpleAttributeSet run = new SimpleAttributeSet();
         font.addAttribute(CSS.Attribute.FONT_SIZE, (style.getSize() - 1) + "px");
         if (style.getFamily() != null) {
            font.addAttribute(HTML.Attribute.FACE, style.getFamily());
            run.addAttribute(CSS.Attribute.FONT_FAMILY, style.getFamily());
         }
         if (style.getColor() != null) {
            String hex = String.format("#%06x", style.getColor().getRGB() & 0xffffff);
            font.addAttribute(HTML.Attribute.COLOR, hex);
            run.addAttribute(CSS.Attribute.COLOR, hex);
         }
         run.addAttribute(HTML.Tag.FONT, font);
         StyleConstants.setBold(run, style.isBold());
         StyleConstants.setItalic(run, style.isItalic());
         int start = doc.getBodyElement().getStartOffset();
         doc.setCharacterAttributes(start, doc.getBodyElement().getEndOffset() - start, run, false);
         StringWriter out = new StringWriter();
         kit.write(out, doc, 0, doc.getLength());
         result = new FontStyle(out.toString());
      } catch (Exception e) {
         ErrorLog.logError(e);
      }
      result.setFontFamily(style.getFamily());
      result.setFontSize(style.getSize());
      result.setColor(style.getColor());
      result.setBold(style.isBold());
      result.setItalic(style.isItalic());
      return result;
   }

}
