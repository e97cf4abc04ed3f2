package app.annotation;

import java.awt.event.ActionEvent;

/**
 * Opens and edits hyperlinks for the rich text editor's context menu. The host supplies it through
 * EditorHandlers.setLinkHandler; there is no default.
 */
interface LinkHandler {

   void openLink(ActionEvent e, String href);

   void editLink(ActionEvent e, String href);

}
