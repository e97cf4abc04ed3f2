/*
 * Reacts to property changes on the editor's internal pane. It reapplies the editor kit, tracks
 * document swaps, installs the document filter and logs any document of an unexpected type. A busy
 * flag stops this work from re-entering itself while the pane is reconfigured, since setEditorKit
 * fires further property changes on the same pane. Whether or not that work ran, each event ends
 * by notifying the undo state, if one exists, and refreshing the text cursor.
 */
package app.annotation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JEditorPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.EditorKit;

import sferyx.administration.editors.EditorHTMLDocument;

class EditorKitChangeListener implements PropertyChangeListener {

   private boolean busy;
   private Document document;
   final RichTextEditor owner;

   EditorKitChangeListener(RichTextEditor owner) {
      super();
      this.owner = owner;
   }

   public void setBusy(boolean b) {
      this.busy = b;
   }

   public boolean isBusy() {
      return this.busy;
   }

   public void setDocument(Document d) {
      this.document = d;
   }

   public Document getDocument() {
      return this.document;
   }

   public void propertyChange(PropertyChangeEvent e) {
      // the busy flag guards against re-entry while the pane is being reconfigured
      if (!isBusy() && !owner.isSuppressUpdates()) {
         try {
            setBusy(true);
            JEditorPane ep = owner.getInternalJEditorPane();
            // Removing before adding re-registers this listener without stacking a second copy
            // when it is already attached once.
            ep.removePropertyChangeListener(this);
            ep.addPropertyChangeListener(this);
            EditorKit ek = owner.lazyEditorKit();
            if (ek != null) {
               if (ep.getEditorKit() != ek) {
                  ep.setEditorKit(ek);
               }
            }
            Document d = ep.getDocument();
            // Only a new document instance triggers the view factory notification; repeated events
            // for the same document skip it.
            if (getDocument() != d) {
               setDocument(d);
               if (owner.owner != null) {
                  try {
                     owner.owner.notifyViewFactory();
                  } catch (Exception ex) {
                     ErrorLog.log(ex);
                  }
               }
            }
            if (d instanceof AbstractDocument) {
               AbstractDocument ad = (AbstractDocument) d;
               DocumentFilter df = owner.lazyDocumentFilter();
               if (df != null)
                  ad.setDocumentFilter(df);
            }
            if (!(d instanceof EditorHTMLDocument))
               ErrorLog.log(new Throwable("invalid document found : " + d));
         } finally {
            setBusy(false);
         }
      }
      if (owner.undoState != null)
         owner.undoState.documentChanged();
      owner.updateTextCursor();
   }

}
