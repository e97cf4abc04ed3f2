package app.annotation;

/**
 * Defaults span every int, Integer.MIN_VALUE to Integer.MAX_VALUE, so a new range is unbounded.
 */
public class IntRange {
  public int min = -2147483648;
  public int max = 2147483647;
}
