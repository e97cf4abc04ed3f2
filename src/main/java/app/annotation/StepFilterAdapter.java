/*
 * Element matcher that forwards each key and element to the step locator of the context's current
 * editor.
 */
package app.annotation;

import javax.swing.text.Element;

class StepFilterAdapter implements ElementMatcher {
   StepFilterAdapter(EditorContext owner) {
      this.owner = owner;
   }

   public boolean matches(String key, Element element) {
      return owner.editor.locator.matches(key, element);
   }

   final EditorContext owner;
}
