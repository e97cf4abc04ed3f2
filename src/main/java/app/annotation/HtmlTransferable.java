/*
 * Wraps another Transferable and rewrites String data as styled HTML. The text is placed in an
 * html/body shell, and double spaces are turned into space-plus-nbsp pairs. The font family, size,
 * bold, italic and colour at the editor's caret are then applied through HtmlConverter, and only
 * the body content of the result is returned. Flavor lists, support checks and values of any other
 * representation class pass straight through from the wrapped object.
 */
package app.annotation;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class HtmlTransferable implements Transferable {

   private Transferable delegate;

   final RichTextEditor editor;

   public HtmlTransferable(RichTextEditor editor, Transferable delegate) {
      super();
      this.editor = editor;
      init(delegate);
   }

   protected void init(Transferable delegate) {
      setDelegate(delegate);
   }

   protected void setDelegate(Transferable delegate) {
      this.delegate = delegate;
   }

   public Transferable getDelegate() {
      return this.delegate;
   }

   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
      Object value = getDelegate().getTransferData(flavor);
      if (flavor != null && flavor.getRepresentationClass() == String.class) {
         if (value instanceof String) {
            String html = (String) value;
            html = "<html><body>" + html + "</body></html>";
            // turn every double space into a space followed by a non-breaking space
            int index = html.lastIndexOf("  ");
            // Scanning from the end, each pair becomes space plus nbsp. For example, three spaces
            // become " &nbsp;&nbsp;" after two passes.
            while (index >= 0) {
               // The guards keep both substring calls in range when the pair sits at the very
               // start or the very end of the string.
               String before = "";
               if (index > 0) {
                  before = html.substring(0, index);
               }
               String after = "";
               if (index + 2 < html.length()) {
                  after = html.substring(index + 2, html.length());
               }
               html = before + " &nbsp;" + after;
               index = html.lastIndexOf("  ");
            }
            String fontFamily = this.editor.owner.getFontFamilyAtCaret();
            // Size 12 is the fallback used when the caret's font size does not parse as an
            // integer, for example when it is non-numeric.
            int fontSize = 12;
            try {
               fontSize = Integer.parseInt(this.editor.owner.getFontSizeAtCaret());
            } catch (Exception e) {
            }
            boolean bold = this.editor.owner.isBold();
            boolean italic = this.editor.owner.isItalic();
            Color fontColor = this.editor.owner.getColorAtCaret();
            FontStyle fontStyle = new FontStyle(html);
            fontStyle.setFontFamily(fontFamily);
            fontStyle.setFontSize(fontSize);
            fontStyle.setBold(bold);
            fontStyle.setItalic(italic);
            fontStyle.setColor(fontColor);
            html = HtmlConverter.getInstance().format(fontStyle).getHtml();
            // indexOf finds the first body tag and lastIndexOf finds the last closing tag. Adding
            // 6 skips the length of "<body>", so only the inner markup is returned.
            int startX = html.indexOf("<body>");
            int endX = html.lastIndexOf("</body>");
            value = html.substring(startX + 6, endX);
         }
      }
      return value;
   }

   public DataFlavor[] getTransferDataFlavors() {
      return getDelegate().getTransferDataFlavors();
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return getDelegate().isDataFlavorSupported(flavor);
   }

}
