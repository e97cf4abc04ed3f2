/*
 * Handles the delete key in several steps. A table-selection check may consume the key first.
 * Otherwise selected table cells are removed, then any remaining text range, and the inherited
 * delete runs only when neither applied.
 */
package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;

import sferyx.administration.editors.HTMLEditor;

class DeleteAction extends HTMLEditor.deleteAction {

   final RichTextEditor editor;

   DeleteAction(RichTextEditor editor) {
      super(editor);
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      if (editor.checkTableSelection(1)) {
         return;
      }
      JEditorPane ep = editor.getInternalJEditorPane();
      // Start and end are normalised so that start <= end, because the caret may sit at either end
      // of a backward selection.
      int selectionStart = Math.min(ep.getSelectionStart(), ep.getSelectionEnd());
      int selectionEnd = Math.max(ep.getSelectionStart(), ep.getSelectionEnd());
      editor.applyToCells();
      boolean cellsDeleted = editor.getSelectedCellCount() > 0;
      if (cellsDeleted) {
         // The end is reduced by the total cell length before the cells are deleted. For example,
         // a range of 10..40 with a total cell length of 12 becomes 10..28.
         selectionEnd -= editor.getTotalCellLength();
         editor.deleteTableCells();
         ep.setSelectionStart(selectionStart);
         ep.setSelectionEnd(selectionEnd);
      }
      // A non-empty range is deleted directly; otherwise, unless cells were deleted, the inherited
      // delete behaviour runs.
      if (selectionStart != selectionEnd) {
         ep.replaceSelection("");
      } else if (!cellsDeleted)
         super.actionPerformed(e);
   }

}
