/*
 * Wraps a copied Transferable so that a paste inside the editor can take the wrapped contents
 * under InternalFlavor.FLAVOR. A string request gets plainText run through the formatter. Every
 * other flavor is passed straight to the wrapped contents.
 */
package app.annotation;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Clipboard contents of a copy: the editor's own contents under InternalFlavor, the formatted plain
 * text as a string, and the contents' other flavors as they are.
 */
class FormattedTransferable implements Transferable {

   final Transferable contents;
   final ClipboardFormatter formatter;
   final String plainText;

   FormattedTransferable(Transferable contents, ClipboardFormatter formatter, String plainText) {
      this.contents = contents;
      this.formatter = formatter;
      this.plainText = plainText;
   }

   public DataFlavor[] getTransferDataFlavors() {
      DataFlavor[] flavors = contents.getTransferDataFlavors();
      DataFlavor[] result = new DataFlavor[flavors.length + 1];
      // The internal flavor is put first so it leads the list, ahead of the wrapped flavors;
      // contents offering 3 flavors give an array of 4.
      result[0] = InternalFlavor.FLAVOR;
      System.arraycopy(flavors, 0, result, 1, flavors.length);
      return result;
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return InternalFlavor.FLAVOR.equals(flavor) || contents.isDataFlavorSupported(flavor);
   }

   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
      if (InternalFlavor.FLAVOR.equals(flavor)) {
         return contents;
      }
      if (DataFlavor.stringFlavor.equals(flavor)) {
         // The text is formatted on each string request, not once when the object is built.
         return formatter.format(plainText);
      }
      return contents.getTransferData(flavor);
   }

}
