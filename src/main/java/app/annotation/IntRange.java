/*
 * An integer pair whose min and max default to the int limits.
 */
package app.annotation;

public class IntRange {
  public int min = Integer.MIN_VALUE;
  public int max = Integer.MAX_VALUE;
}
