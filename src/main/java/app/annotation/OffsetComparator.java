/*
 * Orders text elements by start offset, then by end offset, so the shorter of two spans with the
 * same start comes first. For example, 3..20 sorts before 5..9, which sorts before 5..12.
 */
package app.annotation;

import java.util.Comparator;

import javax.swing.text.Element;

class OffsetComparator implements Comparator {

   final RichTextEditor editor;

   OffsetComparator(RichTextEditor editor) {
      super();
      this.editor = editor;
   }

   public int compare(Object o1, Object o2) {
      Element element1 = (Element) o1;
      Element element2 = (Element) o2;
      if (element1.getStartOffset() < element2.getStartOffset()) {
         return -1;
      } else if (element1.getStartOffset() > element2.getStartOffset()) {
         return 1;
      } else {
         if (element1.getEndOffset() < element2.getEndOffset())
            return -1;
         else if (element1.getEndOffset() > element2.getEndOffset())
            return 1;
         else
            return 0;
      }
   }

}
