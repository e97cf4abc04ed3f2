package app.annotation;

/**
 * The running program's shared state, held by AppContextHolder.
 */
class AppContext {

   AppContext() {
   }
}
