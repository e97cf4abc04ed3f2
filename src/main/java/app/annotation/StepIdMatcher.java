/*
 * Matches a document element whose stepid attribute equals the given id, for StepTextSelector; id
 * must not be null, since equals is called on it.
 */
package app.annotation;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

class StepIdMatcher implements ElementMatcher {
  final StepTextSelector selector;

  StepIdMatcher(StepTextSelector selector) {
    this.selector = selector;
  }

  public boolean matches(String id, Element element) {
    AttributeSet attributes = element.getAttributes();
    return id.equals(attributes.getAttribute("stepid"));
  }
}
