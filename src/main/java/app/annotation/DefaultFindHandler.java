package app.annotation;

/**
 * Find handler EditorHandlers creates when none was set.
 */
class DefaultFindHandler implements FindHandler {

   DefaultFindHandler() {
      super();
   }

}
