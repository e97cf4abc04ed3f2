package app.annotation;

/**
 * Gives the text a copy offers to other applications.
 */
interface ClipboardFormatter {

   String format(String plainText);

}
