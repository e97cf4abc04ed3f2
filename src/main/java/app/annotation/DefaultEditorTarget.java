/*
 * Gives an EditorTarget whose component is the text component of the owning TextSelector's editor
 * panel, with findRange, getLayer, getKey and getKeyAt returning null. DiagramStepTarget and
 * StepTextTarget extend it and override the key and range lookups. The static findCellType is
 * shared with subclasses and reads a cell type from the HTML elements under the caret.
 */
package app.annotation;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public class DefaultEditorTarget
  implements EditorTarget
{
  /**
   * Supplies the editor panel for getComponent and is returned by getPanel, so a TextSelector must
   * be usable as an EditorPanel.
   */
  private TextSelector owner;
  
  public DefaultEditorTarget(TextSelector owner)
  {
    this.owner = owner;
  }
  
  public TextRange findRange(JTextComponent component, EditorState state)
  {
    return null;
  }
  
  public JComponent getComponent()
  {
    return this.owner.getEditorPanel().getTextComponent();
  }
  
  public JLayeredPane getLayer()
  {
    return null;
  }
  
  public String getKey()
  {
    return null;
  }
  
  public String getKeyAt(JTextComponent component)
  {
    return null;
  }
  
  public EditorPanel getPanel()
  {
    return this.owner;
  }
  
  // Descends to the leaf element at the caret, then walks up to the nearest
  // "content" element whose span carries a "celltype" attribute.
  public static final String findCellType(JTextComponent component)
  {
    String cellType = null;
    Document document = component.getDocument();
    Element root = document.getDefaultRootElement();
    int offset = component.getSelectionStart();
    Element element = root.getElement(root.getElementIndex(offset));
    // Int flag that becomes 1 once getElement yields no child at the offset, leaving element on
    // the deepest element found.
    int atLeaf = 0;
    while ((atLeaf == 0) && (element != null))
    {
      Element child = element.getElement(element.getElementIndex(offset));
      if (child == null) {
        atLeaf = 1;
      } else {
        element = child;
      }
    }
    // If the root has no element at the offset, the climb is skipped and null is returned.
    if (element != null)
    {
      String contentName = "content";
      String cellTypeKey = "celltype";
      // The climb stops at the first content element with a string celltype; otherwise element
      // becomes null above the root and null is returned.
      while ((element != null) && (cellType == null))
      {
        if (contentName.equals(element.getName()))
        {
          // Only a nested SimpleAttributeSet stored under the SPAN tag key is read; any other
          // value, or none, lets the climb continue.
          Object spanAttribute = element.getAttributes().getAttribute(HTML.Tag.SPAN);
          if ((spanAttribute instanceof SimpleAttributeSet))
          {
            Object cellTypeValue = ((SimpleAttributeSet)spanAttribute).getAttribute(cellTypeKey);
            if ((cellTypeValue instanceof String)) {
              cellType = (String)cellTypeValue;
            }
          }
        }
        element = element.getParentElement();
      }
    }
    return cellType;
  }
}
