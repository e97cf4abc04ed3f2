package app.annotation;

import java.io.File;

/**
 * The folder of app.log and the per-user data, with a trailing separator.
 */
class ErrorFilePath {

   static String getBasePath() {
      return UserDirectory.getDirectory().getAbsolutePath() + File.separator;
   }
}
