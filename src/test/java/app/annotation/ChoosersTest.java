/*
 * Exercises the step-list chooser and the diagram chooser on the text-link fixture. Before each
 * test the fixture is reloaded and two annotation rows are added on diagram 9101: one keyed to
 * view state t'1 and step s2, the other to combined model 9501 and step s1. The step test checks
 * that the chooser enables only for a suitable selection, reloads records only on a person's pick,
 * and stores a left-button text selection inside a stepped row. The diagram test checks the
 * combined-model text, its icon links and its highlights.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.sql.Connection;

import javax.swing.JComboBox;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

/** G4 and G5: the step-list chooser and the diagram chooser with their annotations. */
public class ChoosersTest {

   private DiagramEditor editor;

   @Before
   public void setUp() throws Exception {
      TextLinkFixture.load();
      try (Connection db = ConnectionProvider.getConnection()) {
         // The doubled quote is SQL escaping, so the first row's target id is t'1; the later query
         // matches it again with 't''1'.
         TextLinkFixture.row(db, "INSERT INTO Annotation (Id, TargetCombinedModelId, TargetDiagram, StepId, TargetCombinedModelStartIndex,"
               + " TargetCombinedModelEndIndex) VALUES (9701, 't''1', 9101, 's2', 0, 4), (9702, '9501', 9101, 's1', 5, 8)");
      }
      editor = TextLinkFixture.editor();
   }

   /**
    * True only when some highlight spans exactly start to end; highlights that merely overlap or
    * contain the range don't count.
    */
   private static boolean highlighted(JTextComponent text, int start, int end) {
      for (Highlighter.Highlight highlight : text.getHighlighter().getHighlights()) {
         if (highlight.getStartOffset() == start && highlight.getEndOffset() == end) {
            return true;
         }
      }
      return false;
   }

   private static int offset(JTextComponent text, String part) throws Exception {
      // Offset of the first occurrence of part in the whole document text, or -1 when it is
      // absent.
      return text.getDocument().getText(0, text.getDocument().getLength()).indexOf(part);
   }

   @Test
   public void stepChooserShowsViewStatesAndKeysNewAnnotationsToTheStep() throws Exception {
      ModelChooserPanel panel = new ModelChooserPanel(editor, SelectionKind.ROW);
      // An empty task on the event thread runs only after anything the constructor queued there.
      TextLinkFixture.onEdt(() -> { });
      JComboBox combo = TextLinkFixture.find(panel, JComboBox.class);
      assertFalse(panel.isEnabled());
      TextLinkFixture.select(editor, 110);
      panel.updateItems(editor.getItems());
      assertTrue(panel.isEnabled());
      // With element 110 selected the combo holds two view states, and the second is named Second.
      assertEquals(2, combo.getItemCount());
      assertEquals("Second", combo.getItemAt(1).toString());
      JTextComponent text = panel.textSelector.getEditorPanel().getTextComponent();
      int s2 = offset(text, "save it");
      assertEquals(1, panel.textSelector.records.size());
      // The stored offsets 0 and 4 are relative to the s2 row, so the highlight runs from the
      // start of "save it" for 4 characters.
      assertTrue(highlighted(text, s2, s2 + 4));
      // Rebuilding the combo does not reload; a person's pick does.
      panel.updatingCombo = true;
      combo.setSelectedIndex(1);
      // While updatingCombo is set the change is ignored, so the loaded model stays First.
      assertEquals("First", panel.selectedModel.getName());
      panel.updatingCombo = false;
      combo.setSelectedIndex(0);
      combo.setSelectedIndex(1);
      // Picking Second by hand loads its records, of which there are none, and its text shows
      // "none".
      assertEquals(0, panel.textSelector.records.size());
      assertTrue(offset(text, "none") >= 0);
      combo.setSelectedIndex(0);
      // A selection inside row s1 becomes an annotation keyed to the view state and the step.
      int s1 = offset(text, "open the file");
      // Offsets 5 to 8 inside the s1 row are stored relative to that row, matching the 5 and 8
      // read back below.
      text.select(s1 + 5, s1 + 8);
      text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
      assertEquals(2, panel.textSelector.records.size());
      assertTrue(highlighted(text, s1 + 5, s1 + 8));
      // Storing the selection also marks the editor's annotation set as modified.
      assertTrue(editor.getContent().getAnnotationSet().isModified());
      try (Connection db = ConnectionProvider.getConnection()) {
         AnnotationRecord[] saved = AnnotationRecord.findAll(db, "TargetDiagram=9101 AND StepId='s1' AND TargetCombinedModelId='t''1'", "Id");
         assertEquals(1, saved.length);
         assertEquals(5, saved[0].getTargetCombinedModelStartIndex());
         assertEquals(8, saved[0].getTargetCombinedModelEndIndex());
      }
      // A right click stores nothing, nor does a selection in a row without a stepid ("Row below").
      text.select(s1, s1 + 4);
      text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON3));
      text.setCaretPosition(s2);
      // The row inserted below s2 has no step id, so selecting "new" in it stores nothing and the
      // record count stays 2.
      panel.textSelector.getEditorPanel().insertRowBelow();
      text.getDocument().insertString(offset(text, "saved") + 6, "new", null);
      text.select(offset(text, "new"), offset(text, "new") + 3);
      text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
      assertEquals(2, panel.textSelector.records.size());
      try (Connection db = ConnectionProvider.getConnection()) {
         assertNull(AnnotationRecord.findAll(db, "TargetDiagram=9101 AND StepId IS NULL", "Id"));
      }
      // Element 160 gives the step chooser nothing to list, so it empties the combo and disables
      // itself.
      TextLinkFixture.select(editor, 160);
      panel.updateItems(editor.getItems());
      assertFalse(panel.isEnabled());
      assertEquals(0, combo.getItemCount());
   }

   @Test
   public void diagramChooserShowsCombinedModelWithIconsAndAnnotations() throws Exception {
      DiagramChooserPanel panel = new DiagramChooserPanel(editor, SelectionKind.ROW);
      TextLinkFixture.onEdt(() -> { });
      TextLinkFixture.select(editor, 160);
      // On the event queue, as a click runs it: the records follow in a later task.
      TextLinkFixture.onEdt(() -> panel.updateSelection(editor.getItems()));
      // With element 160 selected, the text selector targets combined model 9501.
      assertEquals("9501", panel.textSelector.getTarget().getKey());
      JTextComponent text = panel.textSelector.getEditorPanel().getTextComponent();
      // Icons are referenced as file URLs under project 9001's base path.
      assertTrue(text.getText().contains("file:///" + AnnotationUtils.projectBasePath("9001") + "modelTypeIcons/actor.png"));
      int s1 = offset(text, "open the file");
      assertEquals(1, panel.textSelector.records.size());
      // Annotation 9702 covers offsets 5 to 8 of the s1 row.
      assertTrue(highlighted(text, s1 + 5, s1 + 8));
      // Another element: no text, and the old annotations are gone at once.
      TextLinkFixture.select(editor, 110);
      TextLinkFixture.onEdt(() -> panel.updateSelection(editor.getItems()));
      assertEquals(0, panel.textSelector.records.size());
      assertEquals(-1, offset(text, "open the file"));
   }
}
