package app.annotation;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * The link handler a TextSelector gives its HtmlEditorPanel: "Edit Hyperlink..." asks for a new
 * address of the link the context menu selected, "Open URL..." opens the address in the browser.
 */
class TextLinkHandler implements LinkHandler {
   TextLinkHandler(HtmlEditorPanel owner) {
      this.owner = owner;
   }

   /** A cancelled dialog changes nothing; an empty address takes the link away. */
   public void editLink(ActionEvent e, String href) {
      String text = owner.editor.getLinkText();
      Messages messages = Messages.getInstance();
      Object address = JOptionPane.showInputDialog(owner, messages.get("Address:"), messages.get("Edit Hyperlink"),
            JOptionPane.PLAIN_MESSAGE, null, null, href);
      if (address != null && text != null) {
         RichTextEditor.callApplyLinkHtml(owner.editor, address.toString(), text);
      }
   }

   /** Failures, and a system without a browser, are logged. */
   public void openLink(ActionEvent e, String href) {
      try {
         if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(new URI(href));
         } else {
            ErrorLog.logMessage("No browser to open " + href);
         }
      } catch (Exception exception) {
         ErrorLog.logException(exception);
      }
   }

   final HtmlEditorPanel owner;
}
