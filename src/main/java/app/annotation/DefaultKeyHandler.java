package app.annotation;

/**
 * Key handler EditorHandlers creates when none was set.
 */
class DefaultKeyHandler implements KeyHandler {

   DefaultKeyHandler() {
      super();
   }

}
