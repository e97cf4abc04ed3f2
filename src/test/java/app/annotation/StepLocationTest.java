/*
 * Checks step locators, targets and matchers against a plain HTML pane, plus the text selector and
 * BatchUpdateTask of a DiagramChooserPanel. setUp loads TextLinkFixture, takes its DiagramEditor,
 * wraps it in an EditorPanelFactory and builds the pane from the fixture's STEPS table with an
 * extra row s3. Locator tests select a range, add a highlight and pass both through an EditorState
 * to findStep, then check the returned key and row-relative offsets. The chooser tests run an
 * empty onEdt task after building the panel so pending event-thread work has run before its text
 * selector is used.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;

import javax.swing.JEditorPane;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;

import org.junit.Before;
import org.junit.Test;

import sferyx.administration.editors.HTMLEditor;

/** G6: step locators, targets and matchers; and the rules NameComparator and BatchUpdateTask rest on. */
public class StepLocationTest {

   private DiagramEditor editor;
   private EditorPanelFactory factory;
   private JEditorPane pane;

   @Before
   public void setUp() throws Exception {
      TextLinkFixture.load();
      editor = TextLinkFixture.editor();
      factory = new EditorPanelFactory(editor);
      // Row s3 is put before the table's closing tag, and its only cell is a procedure span.
      pane = new JEditorPane("text/html", "<html><head><title>t</title></head><body>" + TextLinkFixture.STEPS.replace("</table>",
            "<tr stepid=\"s3\"><td><span celltype=\"procedure\">no procedure</span></td></tr></table>") + "</body></html>");
   }

   private int at(String text) throws Exception {
      // Model offset of the first match in the pane's text, or -1.
      return pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(text);
   }

   private TextRange find(StepLocator locator, int start, int end) throws Exception {
      pane.select(start, end);
      // The selection, the highlight and the EditorState all cover the same range, since findStep
      // receives the pane and the state together.
      Object highlight = pane.getHighlighter().addHighlight(start, end, DefaultHighlighter.DefaultPainter);
      return locator.findStep(pane, new EditorState(pane, highlight, start, end));
   }

   /**
    * Descends three levels from the root, each time into the child holding the offset; in this
    * document that reaches the table row passed to matches.
    */
   private Element row(int offset) {
      Element element = pane.getDocument().getDefaultRootElement();
      for (int depth = 0; depth < 3; depth++) {
         element = element.getElement(element.getElementIndex(offset));
      }
      return element;
   }

   @Test
   public void locatorsKeyTheRowAndClampTheSelection() throws Exception {
      TableRowLocator rows = new TableRowLocator(factory);
      TestingStepLocator testing = new TestingStepLocator(factory);
      int s1 = at("open the file");
      // TableRowLocator keys by the step id alone; TestingStepLocator adds a newline and a second
      // id, p1 for row s1.
      assertEquals("s1", find(rows, s1 + 1, s1 + 2).key);
      assertEquals("s1\np1", find(testing, s1 + 1, s1 + 2).key);
      // The expected-result text of row s1 gives the same key as its procedure text.
      assertEquals("s1\np1", find(testing, at("it opens"), at("it opens") + 1).key);
      assertEquals("s2", find(testing, at("save it"), at("save it") + 1).key);
      // Rows s2 and s3 yield only their step id from the testing locator.
      assertEquals("s3", find(testing, at("no procedure"), at("no procedure") + 1).key);
      // An empty selection at offset 0, outside every row, gives null.
      assertNull(find(rows, 0, 0));
      // A selection past the row ends at its last offset; offsets become row-relative.
      int rowEnd = row(s1).getEndOffset();
      // This selection starts three characters into row s1 and runs into row s2.
      TextRange range = find(rows, s1 + 3, at("save it") + 2);
      // The pane's own selection is cut back to the row's last offset, rowEnd - 1.
      assertEquals(rowEnd - 1, pane.getSelectionEnd());
      assertEquals(3, range.start);
      // Row s1 starts at s1, so both ends are relative to it: 3 and rowEnd - 1 - s1.
      assertEquals(rowEnd - 1 - s1, range.end);
      assertTrue(testing.matches("s1\np1", row(s1)));
      assertFalse(testing.matches("s1\np2", row(s1)));
      // A full key matches only its own second id, but a bare step id matches the row too.
      assertTrue(testing.matches("s1", row(s1)));
      assertFalse(rows.matches("s2", row(s1)));
      pane.setCaretPosition(at("save it"));
      // Text in row s2 gives no cell type, while text in s1's expected result gives
      // "expectedResult".
      assertNull(DefaultEditorTarget.findCellType(pane));
      pane.setCaretPosition(at("it opens"));
      assertEquals("expectedResult", DefaultEditorTarget.findCellType(pane));
   }

   @Test
   public void extensionTargetUsesTheRequirementEditor() throws Exception {
      // Item 10 is selected, the factory takes the editor's items as its selection and uses the
      // testing locator.
      TextLinkFixture.select(editor, 10);
      factory.setSelection(editor.getItems());
      factory.locator = new TestingStepLocator(factory);
      // A context with no HTML editor; its editor and extension fields are set directly below.
      EditorContext context = new EditorContext() {
         public HTMLEditor getHtmlEditor() {
            return null;
         }

         public void clearSelection() {
         }

         public void refresh() {
         }
      };
      context.editor = factory;
      DiagramChooserPanel chooser = new DiagramChooserPanel(editor, SelectionKind.ROW);
      TextLinkFixture.onEdt(() -> { });
      ExtensionHandler handler = new ExtensionHandler(context, chooser.textSelector);
      assertEquals("R-1", handler.getKey());
      context.extension = true;
      // With extension set, the key gets "_Extension" appended to the selected item's key.
      assertEquals("R-1_Extension", handler.getKey());
      assertNull(handler.getLayer());
      int s1 = at("open the file");
      pane.select(s1, s1 + 4);
      Object highlight = pane.getHighlighter().addHighlight(s1, s1 + 4, DefaultHighlighter.DefaultPainter);
      // The handler finds the same key as the testing locator for a selection inside row s1.
      assertEquals("s1\np1", handler.findRange(pane, new EditorState(pane, highlight, s1, s1 + 4)).key);
      assertTrue(new StepFilterAdapter(context).matches("s1\np1", row(s1)));
   }

   @Test
   public void diagramTextSelectorPlacesRecordsInTheirRow() throws Exception {
      DiagramChooserPanel chooser = new DiagramChooserPanel(editor, SelectionKind.ROW);
      TextLinkFixture.onEdt(() -> { });
      TextSelector selector = chooser.textSelector;
      // An intro paragraph before the table moves every row away from offset 0, so the record's
      // offsets must be read relative to its row.
      selector.setText("<html><body><p>intro text</p>" + TextLinkFixture.STEPS + "</body></html>");
      AnnotationRecord record = new AnnotationRecord();
      record.setStepId("s2");
      javax.swing.text.Document document = selector.getEditorPanel().getTextComponent().getDocument();
      int s2 = document.getText(0, document.getLength()).indexOf("save it");
      // The record's 3 and 7 are row-relative, so the point is the row start plus each: with s2 at
      // 40 it would be (43, 47).
      assertEquals(new Point(s2 + 3, s2 + 7), selector.findStepPoint(3, 7, new Annotation(record)));
      // An end of 70 gives null, and so does a step id no row has.
      assertNull(selector.findStepPoint(3, 70, new Annotation(record)));
      record.setStepId("s9");
      assertNull(selector.findStepPoint(3, 7, new Annotation(record)));
   }

   @Test
   public void batchUpdateReplacesTheShownRecordsInOrder() throws Exception {
      DiagramChooserPanel chooser = new DiagramChooserPanel(editor, SelectionKind.ROW);
      TextLinkFixture.onEdt(() -> { });
      TextSelector selector = chooser.textSelector;
      selector.setText("<html><body>" + TextLinkFixture.STEPS + "</body></html>");
      // Records 0 and 2 sit in row s2 and record 1 in s1; each runs from 0 to i + 1.
      AnnotationRecord[] records = new AnnotationRecord[3];
      for (int i = 0; i < records.length; i++) {
         records[i] = new AnnotationRecord();
         records[i].setStepId(i == 1 ? "s1" : "s2");
         records[i].setTargetCombinedModelStartIndex(0);
         records[i].setTargetCombinedModelEndIndex(i + 1);
      }
      selector.addRecord(null, records[0]);
      // The batch holds records 1 and 2; afterwards the shown list is exactly these two in batch
      // order, and record 0 is gone.
      new BatchUpdateTask(new AnnotationController(), selector, new AnnotationRecord[] { records[1], records[2] }).run();
      assertEquals(2, selector.records.size());
      assertEquals(records[1], selector.records.get(0).getRecord());
      assertEquals(records[2], selector.records.get(1).getRecord());
   }
}
