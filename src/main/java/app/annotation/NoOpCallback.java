/*
 * Callback whose invoke does nothing; Callback.NO_OP is an instance of it.
 */
package app.annotation;

final class NoOpCallback implements Callback {

   NoOpCallback() {
      super();
   }

   public void invoke() {
   }

}
