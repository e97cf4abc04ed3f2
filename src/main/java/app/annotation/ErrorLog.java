/*
 * A static logging facade whose many public entry points differ only in level tag and in whether
 * they pass a message or a throwable. Every one of them funnels into write. write is synchronized,
 * so entries from different threads do not interleave their lines or stack traces. trace is
 * further gated by a system property, and setEnabled switches off console and file output
 * together.
 */
package app.annotation;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Application log. Each entry is one line "<time> <LEVEL> <message>", followed by the stack trace
 * when there is one, appended to app.log in the user's directory and echoed on System.err. A
 * failure to write the file never throws.
 */
public class ErrorLog {

   /**
    * True by default. When false, write drops every entry, including the System.err echo.
    */
   private static boolean enabled = true;

   public static void setEnabled(boolean on) {
      enabled = on;
   }

   public static boolean isDebugEnabled() {
      // Read on each call, so setting the property at run time takes effect at once. Only the
      // value "true", in any case, turns tracing on.
      return Boolean.getBoolean("annotation.debug");
   }

   public static void log(Throwable t) {
      write("INFO", null, t);
   }

   public static void log(String message) {
      write("INFO", message, null);
   }

   public static void logMessage(String message) {
      write("INFO", message, null);
   }

   public static void warn(Throwable t) {
      write("WARN", null, t);
   }

   public static void logWarning(Throwable t) {
      write("WARN", null, t);
   }

   public static void error(Throwable t) {
      write("ERROR", null, t);
   }

   public static void error(String message) {
      write("ERROR", message, null);
   }

   public static void logError(Throwable t) {
      write("ERROR", null, t);
   }

   public static void logException(Throwable t) {
      write("ERROR", null, t);
   }

   public static void logIo(IOException e) {
      write("ERROR", null, e);
   }

   public static void severe(Throwable t) {
      write("SEVERE", null, t);
   }

   public static void report(String message) {
      write("ERROR", message, null);
   }

   public static void trace(String message) {
      if (isDebugEnabled()) {
         write("TRACE", message, null);
      }
   }

   static synchronized void write(String level, String message, Throwable t) {
      if (!enabled) {
         return;
      }
      // A message takes precedence over the throwable's text. With no message, the throwable's
      // toString is used, and the literal "null" if both are null.
      String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + level + " "
            + (message != null ? message : String.valueOf(t));
      System.err.println(line);
      if (t != null) {
         // printStackTrace with no argument writes to System.err, next to the echoed line.
         t.printStackTrace();
      }
      // Appends rather than truncates, and opens and closes the file for each entry. The path is
      // resolved again on every call.
      try (PrintWriter out = new PrintWriter(new FileWriter(ErrorFilePath.getBasePath() + "app.log", true))) {
         out.println(line);
         if (t != null) {
            t.printStackTrace(out);
         }
      } catch (IOException | RuntimeException e) {
         // the log must never break its caller
      }
   }
}
