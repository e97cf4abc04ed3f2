package app.annotation;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Base target. The component is the owner's text component, and there is no layer, key or range
 * until a subclass overrides them.
 */
public class DefaultEditorTarget
  implements EditorTarget
{
  private TextSelector owner;
  
  public DefaultEditorTarget(TextSelector paramTextSelector)
  {
    this.owner = paramTextSelector;
  }
  
  public TextRange findRange(JTextComponent paramJTextComponent, EditorState paramEditorState)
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
  
  public String getKeyAt(JTextComponent paramJTextComponent)
  {
    return null;
  }
  
  public EditorPanel getPanel()
  {
    // The owning TextSelector serves as the panel.
    return this.owner;
  }
  
  // Descends to the leaf element at the caret, then walks up to the nearest
  // "content" element whose span carries a "celltype" attribute.
  public static final String findCellType(JTextComponent paramJTextComponent)
  {
    String cellType = null;
    Document localDocument = paramJTextComponent.getDocument();
    Element localElement1 = localDocument.getDefaultRootElement();
    int i = paramJTextComponent.getSelectionStart();
    Element localElement2 = localElement1.getElement(localElement1.getElementIndex(i));
    int j = 0;
    // Stops at a leaf, where getElement returns null.
    while ((j == 0) && (localElement2 != null))
    {
      Element localElement3 = localElement2.getElement(localElement2.getElementIndex(i));
      if (localElement3 == null) {
        j = 1;
      } else {
        localElement2 = localElement3;
      }
    }
    if (localElement2 != null)
    {
      String contentName = "content";
      String cellTypeKey = "celltype";
      // Climbs until a cell type is found or the root is passed. If none is found the result is
      // null.
      while ((localElement2 != null) && (cellType == null))
      {
        if (contentName.equals(localElement2.getName()))
        {
          // Span attributes sit under HTML.Tag.SPAN as a nested set, and only a SimpleAttributeSet
          // is read.
          Object spanAttribute = localElement2.getAttributes().getAttribute(HTML.Tag.SPAN);
          if ((spanAttribute instanceof SimpleAttributeSet))
          {
            Object cellTypeValue = ((SimpleAttributeSet)spanAttribute).getAttribute(cellTypeKey);
            if ((cellTypeValue instanceof String)) {
              cellType = (String)cellTypeValue;
            }
          }
        }
        localElement2 = localElement2.getParentElement();
      }
    }
    return cellType;
  }
}
