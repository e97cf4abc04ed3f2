/*
 * Contract for a selector's editor target: its component, layer and panel, a key for the text, a
 * key at the caret, and the selection's range.
 */
package app.annotation;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.text.JTextComponent;

public abstract interface EditorTarget
{
  public abstract JComponent getComponent();
  
  public abstract JLayeredPane getLayer();
  
  public abstract EditorPanel getPanel();
  
  public abstract String getKey();
  
  public abstract TextRange findRange(JTextComponent textComponent, EditorState state);
  
  public abstract String getKeyAt(JTextComponent textComponent);
}
