/*
 * Keeps the UnderlineAction type but replaces its behaviour: actionPerformed ignores the event and
 * the inherited attribute toggling, and calls the owner panel's applyUnderline instead.
 */
package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.text.StyledEditorKit;

/**
 * Underline action (Ctrl+U) that delegates to the owner panel's applyUnderline.
 */
public class OwnedUnderlineAction extends StyledEditorKit.UnderlineAction {

   private final HtmlEditorPanel owner;

   public OwnedUnderlineAction(HtmlEditorPanel owner) {
      super();
      this.owner = owner;
   }

   public HtmlEditorPanel getOwner() {
      return this.owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      getOwner().applyUnderline();
   }

}
