package app.annotation;

/**
 * Absolute paths of the storage folders under the user directory, without a trailing separator.
 */
class StoragePaths {

   static String resolve(String relative) {
      return UserDirectory.getFile(relative).getAbsolutePath();
   }
}
