package app.annotation;

/**
 * Holds the one AppContext of the running program; the start class sets it.
 */
public class AppContextHolder {

   private static final AppContextHolder instance = new AppContextHolder();

   private AppContext context;

   public static AppContextHolder getInstance() {
      return instance;
   }

   public AppContext getContext() {
      return this.context;
   }

   public void setContext(AppContext context) {
      this.context = context;
   }
}
