package app.annotation;

import java.net.URL;

/**
 * Finds resources (images) by their path relative to the class path root.
 */
public class ResourceLoader {

   private static final ResourceLoader instance = new ResourceLoader();

   public static ResourceLoader getInstance() {
      return instance;
   }

   public URL getResource(String path) {
      return ResourceLoader.class.getClassLoader().getResource(path);
   }
}
