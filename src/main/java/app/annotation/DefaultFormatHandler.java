package app.annotation;

/**
 * Format handler EditorHandlers creates when none was set.
 */
class DefaultFormatHandler implements FormatHandler {

   DefaultFormatHandler() {
      super();
   }

}
