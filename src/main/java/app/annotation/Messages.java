package app.annotation;

/**
 * UI texts. The keys are the English texts themselves; there is no bundle.
 */
class Messages {

   private static final Messages instance = new Messages();

   static Messages getInstance() {
      return instance;
   }

   String get(String key) {
      return key;
   }
}
