package app.annotation;

/**
 * The log under the name the archive and editor classes use; it writes through ErrorLog.
 */
class Logger extends ErrorLog {

   static void warn(String message) {
      write("WARN", message, null);
   }

   static void debug(Throwable t) {
      if (isDebugEnabled()) {
         write("DEBUG", null, t);
      }
   }
}
