package app.annotation;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

class DiagramStepIdMatcher implements ElementMatcher {
  final DiagramTextSelector selector;

  DiagramStepIdMatcher(DiagramTextSelector paramDiagramTextSelector) {
    this.selector = paramDiagramTextSelector;
  }

  /**
   * True only when the element's "stepid" attribute equals the given id. The id must not be null.
   */
  public boolean matches(String paramString, Element paramElement) {
    AttributeSet localAttributeSet = paramElement.getAttributes();
    return paramString.equals(localAttributeSet.getAttribute("stepid"));
  }
}
