package app.annotation;

/**
 * Style handler EditorHandlers creates when none was set.
 */
class DefaultStyleHandler implements StyleHandler {

   DefaultStyleHandler() {
      super();
   }

}
