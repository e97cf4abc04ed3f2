package app.annotation;

import java.io.File;

/**
 * The per-user folder of the program (.annotation in the user's home). It is created on demand.
 */
class UserDirectory {

   static File getDirectory() {
      File dir = new File(System.getProperty("user.home"), ".annotation");
      dir.mkdirs();
      return dir;
   }

   static File getFile(String name) {
      return new File(getDirectory(), name);
   }
}
