package app.annotation;

/**
 * A source of the program's mode, which builds the panel of that mode.
 */
interface ModeSource {

   /** LOCAL, SERVER, or null when no mode is chosen. */
   String getMode();

   /** Builds the panel of the mode. */
   RenderHints load();

   ModeSource getParent();
}
