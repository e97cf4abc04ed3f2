package app.annotation;

/**
 * Tells the panel whether its handlers allow editing.
 */
class HandlerFinder {

   final EditorHandlers handlers;

   HandlerFinder(EditorHandlers handlers) {
      this.handlers = handlers;
   }

   /**
    * false makes the panel a read-only view.
    */
   boolean isInteractive() {
      return !handlers.isReadOnly();
   }

}
