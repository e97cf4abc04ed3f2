package app.annotation;

/**
 * Tells the panel whether its handlers allow editing.
 */
class InteractivityCheck {

   final EditorHandlers handlers;

   InteractivityCheck(EditorHandlers handlers) {
      this.handlers = handlers;
   }

   /**
    * false makes the panel a read-only view.
    */
   boolean isInteractive() {
      return !handlers.isReadOnly();
   }

}
