/*
 * Stand-in for CustomHTMLEditorKit of the commercial sferyx HTML editor (sferyx.administration.editors),
 * which no registry serves. Built on Swing's HTMLEditorKit with only the members the project calls.
 */
package sferyx.administration.editors;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * HTML kit of the editor: its documents are EditorHTMLDocuments, its view factory may be replaced by a
 * class named once for all kits, and it writes the CSS the editor puts on tags as style attributes.
 */
public class CustomHTMLEditorKit extends HTMLEditorKit {

   private static String externalFactoryClassName;

   private ViewFactory externalFactory;

   public CustomHTMLEditorKit() {
      super();
   }

   /**
    * Names the ViewFactory class (public, no-arg constructor) that every kit uses from its next
    * getViewFactory call on.
    */
   public static void setExternalHTMLFactoryClassName(String className) {
      externalFactoryClassName = className;
   }

   @Override
   public ViewFactory getViewFactory() {
      String className = externalFactoryClassName;
      if (className == null) {
         return super.getViewFactory();
      }
      if (externalFactory == null || !externalFactory.getClass().getName().equals(className)) {
         try {
            externalFactory = (ViewFactory) Class.forName(className).getDeclaredConstructor().newInstance();
         } catch (Exception e) {
            return super.getViewFactory();
         }
      }
      return externalFactory;
   }

   @Override
   public Document createDefaultDocument() {
      StyleSheet styles = new DocumentStyleSheet();
      styles.addStyleSheet(getStyleSheet());
      EditorHTMLDocument doc = new EditorHTMLDocument(styles);
      doc.setParser(new ParserDelegator());
      doc.setAsynchronousLoadPriority(4);
      doc.setTokenThreshold(100);
      return doc;
   }

   @Override
   public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
      if (doc instanceof HTMLDocument) {
         // The HTML ends with its closing html tag, without a line break after it.
         StringWriter html = new StringWriter();
         new StyleWriter(html, (HTMLDocument) doc, pos, len).write();
         out.write(html.toString().replaceFirst("\\s+$", ""));
      } else {
         super.write(out, doc, pos, len);
      }
   }

   /**
    * Style sheet of the editor's documents. A CSS value given as text (on a text run, or inside a
    * tag's attributes such as those of a font tag) is stored as the CSS value it names, which is
    * what the views read.
    */
   static class DocumentStyleSheet extends StyleSheet {

      @Override
      public AttributeSet addAttribute(AttributeSet old, Object key, Object value) {
         return super.addAttribute(old, key, toCss(key, value));
      }

      @Override
      public AttributeSet addAttributes(AttributeSet old, AttributeSet attributes) {
         return super.addAttributes(old, hasText(attributes) ? (AttributeSet) toCss(null, attributes) : attributes);
      }

      private Object toCss(Object key, Object value) {
         if (key instanceof CSS.Attribute && value instanceof String) {
            SimpleAttributeSet parsed = new SimpleAttributeSet();
            addCSSAttribute(parsed, (CSS.Attribute) key, (String) value);
            return parsed.isDefined(key) ? parsed.getAttribute(key) : value;
         }
         if (value instanceof AttributeSet && hasText((AttributeSet) value)) {
            AttributeSet attributes = (AttributeSet) value;
            SimpleAttributeSet converted = new SimpleAttributeSet();
            Enumeration<?> names = attributes.getAttributeNames();
            while (names.hasMoreElements()) {
               Object name = names.nextElement();
               converted.addAttribute(name, toCss(name, attributes.getAttribute(name)));
            }
            return converted;
         }
         return value;
      }

      private boolean hasText(AttributeSet attributes) {
         Enumeration<?> names = attributes.getAttributeNames();
         while (names.hasMoreElements()) {
            Object name = names.nextElement();
            Object value = attributes.getAttribute(name);
            if (name instanceof CSS.Attribute && value instanceof String
                  || name instanceof HTML.Tag && value instanceof AttributeSet && hasText((AttributeSet) value)) {
               return true;
            }
         }
         return false;
      }
   }

   /**
    * HTMLWriter that keeps the CSS values held in a tag's attributes (such as a font size in pixels
    * in a font tag) as that tag's style attribute, so they come back when the HTML is read again.
    * A paragraph's closing line break (outside pre) is left to the end of the paragraph, after the
    * run's inline tags close, so it is not read back as a space.
    */
   static class StyleWriter extends HTMLWriter {

      private int textEnd = -1;

      StyleWriter(Writer out, HTMLDocument doc, int pos, int len) {
         super(out, doc, pos, len);
      }

      @Override
      public int getEndOffset() {
         return textEnd >= 0 ? textEnd : super.getEndOffset();
      }

      @Override
      protected void text(Element elem) throws BadLocationException, IOException {
         int end = Math.min(getEndOffset(), elem.getEndOffset());
         boolean pre = false;
         for (Element e = elem.getParentElement(); e != null; e = e.getParentElement()) {
            pre |= matchNameAttribute(e.getAttributes(), HTML.Tag.PRE);
         }
         if (!pre && end > elem.getStartOffset() && "\n".equals(getDocument().getText(end - 1, 1))) {
            textEnd = end - 1;
         }
         try {
            super.text(elem);
         } finally {
            textEnd = -1;
         }
      }

      @Override
      protected void writeAttributes(AttributeSet attributes) throws IOException {
         SimpleAttributeSet html = new SimpleAttributeSet();
         StringBuilder style = new StringBuilder();
         Enumeration<?> names = attributes.getAttributeNames();
         while (names.hasMoreElements()) {
            Object name = names.nextElement();
            if (name instanceof CSS.Attribute) {
               style.append(style.length() > 0 ? "; " : "").append(name).append(": ").append(attributes.getAttribute(name));
            } else {
               html.addAttribute(name, attributes.getAttribute(name));
            }
         }
         super.writeAttributes(html);
         if (style.length() > 0) {
            write(" style=\"" + style + "\"");
         }
      }
   }

}
