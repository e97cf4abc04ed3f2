/*
 * Holds two arrays of IntRange, as returned by AnnotationUtils.findAnnotationRanges.
 */
package app.annotation;

public class ElementRanges {
  public IntRange[] first;
  public IntRange[] second;
}
