/*
 * Keeps the ItalicAction type but replaces its behaviour: actionPerformed ignores the event and
 * the inherited attribute toggling, and calls the owner panel's applyItalic instead.
 */
package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.text.StyledEditorKit;

/**
 * Italic action (Ctrl+I) that delegates to the owner panel's applyItalic.
 */
public class OwnedItalicAction extends StyledEditorKit.ItalicAction {

   private final HtmlEditorPanel owner;

   public OwnedItalicAction(HtmlEditorPanel owner) {
      super();
      this.owner = owner;
   }

   public HtmlEditorPanel getOwner() {
      return this.owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      getOwner().applyItalic();
   }

}
