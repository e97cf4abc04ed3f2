/*
 * Loads the text-link fixture, selects elements in its editor and checks the model of the
 * reference table panel. Each reference of the selected element gives one row with its type, name,
 * path and description, in read-only cells at a row height of 36 and an 18-point cell font. The
 * test also checks that updateRows empties the table for a two-item selection, a null array and an
 * element with no references.
 */
package app.annotation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.Test;

/** G3: the reference table of the selected element. */
public class ReferenceTableTest {

   @Test
   public void rowsPerReferenceKindWithDescriptions() throws Exception {
      TextLinkFixture.load();
      DiagramEditor editor = TextLinkFixture.editor();
      ReferenceTablePanel panel = new ReferenceTablePanel(editor);
      JTable table = TextLinkFixture.find(panel, JTable.class);
      TableModel model = table.getModel();
      // The table has no rows until updateRows is given a selection.
      assertEquals(0, model.getRowCount());
      // Selects at 210, the element carrying the four references listed below.
      TextLinkFixture.select(editor, 210);
      panel.updateRows(editor.getItems());
      // Expected rows in order; only the URL row has a description, and the other rows give null.
      String[][] expected = { { "URL", "Site", "http://x.org", "the site" }, { "Diagram", "Main", "folder/Main", null },
            { "Shape", "Box", "Box", null }, { "Model Element", "Actor", "Actor", null } };
      assertEquals(expected.length, model.getRowCount());
      for (int row = 0; row < expected.length; row++) {
         for (int column = 0; column < 4; column++) {
            assertEquals(expected[row][column], model.getValueAt(row, column));
         }
      }
      assertArrayEquals(new String[] { "Type", "Name", "Path", "Description" },
            new String[] { model.getColumnName(0), model.getColumnName(1), model.getColumnName(2), model.getColumnName(3) });
      assertFalse(model.isCellEditable(0, 0));
      // Column 4 is past the last column and reads as null instead of throwing.
      assertNull(model.getValueAt(0, 4));
      assertEquals(36, table.getRowHeight());
      // Renders cell (0, 1) through its own renderer to check the font that renderer gives it.
      Component cell = table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1);
      assertEquals(18f, cell.getFont().getSize2D(), 0f);
      // Two items, no item, or an element without references: no rows.
      panel.updateRows(new DiagramItem[] { editor.getItems()[0], editor.getItems()[0] });
      assertEquals(0, model.getRowCount());
      panel.updateRows(null);
      assertEquals(0, model.getRowCount());
      TextLinkFixture.select(editor, 10);
      panel.updateRows(editor.getItems());
      assertEquals(0, model.getRowCount());
   }
}
