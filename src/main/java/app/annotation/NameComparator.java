/*
 * Orders Diagrams by header name, ignoring case. Arguments that are not Diagrams make the cast
 * fail.
 */
package app.annotation;

import java.util.Comparator;

public class NameComparator implements Comparator {
   public int compare(Object o1, Object o2) {
      Diagram m1 = (Diagram) o1;
      Diagram m2 = (Diagram) o2;

      return AnnotationUtils.compareIgnoreCase(m1.getHeader().getName(), m2.getHeader().getName());
   }
}
