package app.annotation;

/**
 * Turns HTML written by the editor kit into a fragment HTMLDocument.insertBeforeEnd accepts.
 */
class HtmlWriter {
   /** Drops the html, head and body wrappers, keeping the elements inside them. */
   static String toElements(String html) {
      return html.replaceAll("(?is)<head>.*?</head>", "").replaceAll("(?i)</?(html|body)(\\s[^>]*)?>", "").trim();
   }
}
