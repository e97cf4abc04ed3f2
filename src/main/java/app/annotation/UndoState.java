package app.annotation;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * Undo history of a rich text editor. Edits between begin and end (nested brackets count as one)
 * make one undo step; an edit outside any bracket is a step of its own. It listens to the document
 * the editor's pane shows.
 */
class UndoState implements UndoableEditListener {

   final RichTextEditor editor;
   private final UndoManager history = new UndoManager();
   private CompoundEdit step;
   private int depth;
   private boolean recording = true;
   private boolean tableMode;
   private Document document;

   UndoState(RichTextEditor editor) {
      this.editor = editor;
      documentChanged();
   }

   void begin() {
      if (depth++ == 0) {
         step = new CompoundEdit();
      }
   }

   /**
    * Closes a bracket; an end without an open bracket is ignored.
    */
   void end() {
      if (depth == 0) {
         return;
      }
      if (--depth == 0) {
         step.end();
         if (step.isSignificant()) {
            history.addEdit(step);
         }
         step = null;
      }
   }

   public void undoableEditHappened(UndoableEditEvent e) {
      if (!recording) {
         return;
      }
      if (step != null) {
         step.addEdit(e.getEdit());
      } else {
         history.addEdit(e.getEdit());
      }
   }

   void setRecording(boolean recording) {
      this.recording = recording;
   }

   void undo() {
      if (history.canUndo()) {
         history.undo();
      }
   }

   void redo() {
      if (history.canRedo()) {
         history.redo();
      }
   }

   boolean isHistoryAvailable() {
      return history.canUndo() || history.canRedo();
   }

   /**
    * Forgets the history, and what the open bracket has gathered so far.
    */
   void reset() {
      history.discardAllEdits();
      if (step != null) {
         step = new CompoundEdit();
      }
   }

   /**
    * Listens to the document the pane shows now instead of the one before.
    */
   void documentChanged() {
      Document current = editor.getInternalJEditorPane().getDocument();
      if (current != document) {
         if (document != null) {
            document.removeUndoableEditListener(this);
         }
         document = current;
         if (current != null) {
            current.addUndoableEditListener(this);
         }
      }
   }

   void setTableMode(boolean tableMode) {
      this.tableMode = tableMode;
   }

   boolean isTableMode() {
      return tableMode;
   }

}
