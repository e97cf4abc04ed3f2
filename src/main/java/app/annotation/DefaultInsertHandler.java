package app.annotation;

/**
 * Insert handler EditorHandlers creates when none was set.
 */
class DefaultInsertHandler implements InsertHandler {

   DefaultInsertHandler() {
      super();
   }

}
