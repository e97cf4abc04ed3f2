package app.annotation;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * Flavor under which a copy made in this program hands over its original clipboard contents.
 */
class InternalFlavor {

   static final DataFlavor FLAVOR = new DataFlavor(Transferable.class, "Rich text editor contents");

   private InternalFlavor() {
   }

}
