package app.annotation;

/**
 * Table handler EditorHandlers creates when none was set.
 */
class DefaultTableHandler implements TableHandler {

   DefaultTableHandler() {
      super();
   }

}
