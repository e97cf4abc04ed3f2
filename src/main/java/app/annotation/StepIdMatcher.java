package app.annotation;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

class StepIdMatcher implements ElementMatcher {
  final StepTextSelector selector;

  StepIdMatcher(StepTextSelector paramStepTextSelector) {
    this.selector = paramStepTextSelector;
  }

  /**
   * True only when the element's "stepid" attribute equals the given id. The id must not be null.
   */
  public boolean matches(String paramString, Element paramElement) {
    AttributeSet localAttributeSet = paramElement.getAttributes();
    return paramString.equals(localAttributeSet.getAttribute("stepid"));
  }
}
