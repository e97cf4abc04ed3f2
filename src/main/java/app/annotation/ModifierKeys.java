package app.annotation;

/**
 * Modifier key rules of the scroll listeners.
 */
class ModifierKeys {

   /** Shift+wheel is not reserved for sideways scrolling: it scrolls like the plain wheel. */
   static boolean isShiftScrollEnabled() {
      return false;
   }
}
