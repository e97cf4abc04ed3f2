package app.annotation;

/**
 * Image handler EditorHandlers creates when none was set.
 */
class DefaultImageHandler implements ImageHandler {

   DefaultImageHandler() {
      super();
   }

}
