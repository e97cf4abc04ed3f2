/*
 * Keeps the StyledEditorKit bold action type, but actionPerformed routes the toggle to the owner
 * panel's applyBold instead of the inherited attribute handling.
 */
package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.text.StyledEditorKit;

public class OwnedBoldAction extends StyledEditorKit.BoldAction {

   private HtmlEditorPanel owner;

   public OwnedBoldAction(HtmlEditorPanel owner) {
      super();
      init(owner);
   }

   protected void init(HtmlEditorPanel owner) {
      setOwner(owner);
   }

   protected void setOwner(HtmlEditorPanel owner) {
      this.owner = owner;
   }

   public HtmlEditorPanel getOwner() {
      return this.owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      getOwner().applyBold();
   }

}
