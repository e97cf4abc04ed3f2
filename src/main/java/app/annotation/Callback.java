/*
 * Single-method callback contract with a shared NO_OP instance whose invoke does nothing.
 */
package app.annotation;

public interface Callback {

   public void invoke();

   public static final Callback NO_OP = new NoOpCallback();

}
