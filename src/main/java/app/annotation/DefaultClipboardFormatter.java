package app.annotation;

/**
 * Offers the copied text unchanged.
 */
class DefaultClipboardFormatter implements ClipboardFormatter {

   DefaultClipboardFormatter() {
      super();
   }

   public String format(String plainText) {
      return plainText;
   }

}
