/*
 * Orders text elements by start offset alone, returning the difference of the two offsets.
 * Elements that start together compare equal, for example 4..9 and 4..20.
 */
package app.annotation;

import java.util.Comparator;

import javax.swing.text.Element;

class StartOffsetComparator implements Comparator {

   final RichTextEditor editor;

   StartOffsetComparator(RichTextEditor editor) {
      super();
      this.editor = editor;
   }

   public int compare(Object o1, Object o2) {
      Element element1 = (Element) o1;
      Element element2 = (Element) o2;
      return element1.getStartOffset() - element2.getStartOffset();
   }

}
