/*
 * Compares a requested font against the text runs of an HTML fragment. The fragment is parsed
 * lazily, on the first check, into the attribute sets of the non-blank leaves inside body. Each
 * is*Changed method scans those runs and returns true as soon as one of them differs, so a mixed
 * selection counts as changed. When there are no runs, for example an all-blank body or a failed
 * parse, every check returns false.
 */
package app.annotation;

import java.awt.Color;
import java.awt.Font;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import sferyx.administration.editors.CustomHTMLEditorKit;

/**
 * A font (family, size as shown, colour, bold, italic) asked for on some HTML, and whether it differs
 * from what the HTML's text runs carry.
 */
class FontStyle {

   private final String html;
   private String family;
   private int size;
   private Color color;
   private boolean bold;
   private boolean italic;
   /**
    * Null until the first check, then cached. Since html is final, the cache never goes stale; the
    * setters change only the requested side.
    */
   private List runs;

   FontStyle(String html) {
      this.html = html;
   }

   FontStyle(String html, Font font, Color color) {
      this(html);
      this.family = font.getFamily();
      this.size = font.getSize();
      this.bold = font.isBold();
      this.italic = font.isItalic();
      this.color = color;
   }

   void setFontFamily(String family) {
      this.family = family;
   }

   void setFontSize(int size) {
      this.size = size;
   }

   void setBold(boolean bold) {
      this.bold = bold;
   }

   void setItalic(boolean italic) {
      this.italic = italic;
   }

   void setColor(Color color) {
      this.color = color;
   }

   String getFamily() {
      return family;
   }

   int getSize() {
      return size;
   }

   Color getColor() {
      return color;
   }

   boolean isBold() {
      return bold;
   }

   boolean isItalic() {
      return italic;
   }

   String getHtml() {
      return html;
   }

   boolean isFamilyChanged() {
      for (Object run : getRuns()) {
         Object runFamily = ((AttributeSet) run).getAttribute(CSS.Attribute.FONT_FAMILY);
         // A missing family counts as changed. The comparison ignores case, so "serif" matches
         // "Serif".
         if (runFamily == null || !runFamily.toString().equalsIgnoreCase(family)) {
            return true;
         }
      }
      return false;
   }

   /**
    * A run's size is read as the editor shows it: "Npx" is size N + 1.
    */
   boolean isSizeChanged() {
      for (Object run : getRuns()) {
         Object runSize = ((AttributeSet) run).getAttribute(CSS.Attribute.FONT_SIZE);
         // For example, a requested size of 12 matches only a run whose size reads "11px". A
         // missing value, or one in other units such as "12pt", counts as changed.
         if (runSize == null || !runSize.toString().equals((size - 1) + "px")) {
            return true;
         }
      }
      return false;
   }

   boolean isColorChanged() {
      for (Object run : getRuns()) {
         Object runColor = ((AttributeSet) run).getAttribute(CSS.Attribute.COLOR);
         // Only values beginning with "#" are decoded. Named colours, rgb() notation, a missing
         // value or a null requested colour all count as changed.
         if (runColor == null || color == null || !runColor.toString().startsWith("#")
               || !Color.decode(runColor.toString()).equals(color)) {
            return true;
         }
      }
      return false;
   }

   boolean isStyleChanged() {
      for (Object run : getRuns()) {
         AttributeSet attributes = (AttributeSet) run;
         // Both StyleConstants calls return false when the attribute is absent, so a plain run
         // matches when bold and italic are false.
         if (StyleConstants.isBold(attributes) != bold || StyleConstants.isItalic(attributes) != italic) {
            return true;
         }
      }
      return false;
   }

   /**
    * Attributes of the HTML's body text runs that hold more than blanks.
    */
   private List getRuns() {
      if (runs == null) {
         runs = new ArrayList();
         try {
            CustomHTMLEditorKit kit = new CustomHTMLEditorKit();
            HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
            // Reads the whole fragment into the document, starting at offset 0.
            kit.read(new StringReader(html), doc, 0);
            collectRuns(doc, doc.getDefaultRootElement(), false);
         } catch (Exception e) {
            // The exception is logged and the runs gathered so far are kept, so the checks then
            // answer from a partial or empty list.
            ErrorLog.logError(e);
         }
      }
      return runs;
   }

   private void collectRuns(HTMLDocument doc, Element e, boolean inBody) throws Exception {
      // Once BODY is seen, the flag passes down the whole subtree through the parameter, so head
      // content is never collected.
      inBody |= e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY;
      if (!e.isLeaf()) {
         for (int i = 0; i < e.getElementCount(); i++) {
            collectRuns(doc, e.getElement(i), inBody);
         }
      } else if (inBody && doc.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()).trim().length() > 0) {
         // Reached only for a leaf under body whose trimmed text is non-empty, so leaves holding
         // only newlines or spaces are skipped.
         runs.add(e.getAttributes());
      }
   }

}
