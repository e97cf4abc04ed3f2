package app.annotation;

/**
 * Re-reads the team server's state (assignments, bindings, project states), so the next download
 * check works from it.
 */
class RefreshTask extends Thread {

   @Override
   public void run() {
      AppContextHolder.getInstance().getContext().getRepository().refresh();
   }
}
