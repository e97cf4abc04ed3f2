/*
 * Builds an EditorPanelFactory over the fixture's diagram editor and checks that its tabbed panels
 * follow the editor's selection. The requirement tab fills its fields from the selected item, and
 * empties and disables them when nothing is selected. The testing tab is built only once its tab
 * is shown. A ProjectWindow is checked to pass selections made in its own editor to its
 * requirement, reference and model chooser panels, and the lazy panel is checked to build once and
 * reload only after markDirty.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.text.StyleConstants;

import org.junit.Before;
import org.junit.Test;

/** G1, G2 and the lazy panels: EditorPanelFactory following the diagram editor's selection. */
public class RequirementPanelsTest {

   private DiagramEditor editor;
   private EditorPanelFactory factory;
   private JTabbedPane tabs;
   private RequirementEditPanel requirement;
   private TestingSetupPanel testing;

   @Before
   public void setUp() throws Exception {
      TextLinkFixture.load();
      editor = TextLinkFixture.editor();
      factory = new EditorPanelFactory(editor);
      // The factory's component is a tabbed pane: tab 0 holds the requirement panel and tab 1 the
      // testing panel, cast by position.
      tabs = (JTabbedPane) factory.getComponent();
      requirement = (RequirementEditPanel) tabs.getComponentAt(0);
      testing = (TestingSetupPanel) tabs.getComponentAt(1);
   }

   /**
    * Selects at x in the editor, then passes exactly the editor's resulting items to the factory.
    */
   private void select(int x) {
      TextLinkFixture.select(editor, x);
      factory.setSelection(editor.getItems());
   }

   /**
    * Reads the icon attribute of the first character in the requirement panel's HtmlEditor
    * document; a non-null icon means the documentation starts with an embedded picture.
    */
   private Icon documentation() {
      HtmlEditor documentation = TextLinkFixture.find(requirement, HtmlEditor.class);
      return StyleConstants.getIcon(documentation.document.getCharacterElement(0).getAttributes());
   }

   @Test
   public void requirementRowsFollowTheSelection() {
      // Before any selection the id field is empty and disabled.
      assertEquals("", requirement.idField.getText());
      assertFalse(requirement.idField.isEnabled());
      select(10);
      assertSame(editor.getItems()[0], factory.selection);
      assertEquals("R-1", requirement.idField.getText());
      assertEquals("R-1", factory.getKey());
      // An unset rank reads as <Unspecified>, and actor lists are joined with a comma and a space.
      assertEquals("<Unspecified>", requirement.rankField.getText());
      assertEquals("because", requirement.justificationField.getText());
      assertEquals("A, B, C", requirement.primaryActorsField.getText());
      assertEquals("A", requirement.supportingActorsField.getText());
      assertTrue(TextLinkFixture.find(requirement, JCheckBox.class).isSelected());
      assertTrue(requirement.idField.isEnabled());
      assertNotNull(documentation());
      // At 60 the rank is High, there are no primary actors and the check box is cleared.
      select(60);
      assertEquals("High", requirement.rankField.getText());
      assertEquals("", requirement.primaryActorsField.getText());
      assertFalse(TextLinkFixture.find(requirement, JCheckBox.class).isSelected());
      // Without a database the documentation keeps its diagram.
      String url = System.getProperty("annotation.db.url");
      System.setProperty("annotation.db.url", "jdbc:nosuch:x");
      try {
         select(10);
      } finally {
         System.setProperty("annotation.db.url", url);
      }
      assertNotNull(documentation());
      // Selecting at 0 hits no item: the factory holds no selection, and the fields are emptied
      // and disabled.
      select(0);
      assertNull(factory.selection);
      assertEquals("", requirement.rankField.getText());
      assertNull(documentation());
      assertFalse(requirement.rankField.isEnabled());
   }

   @Test
   public void testingTabIsBuiltWhenShown() {
      select(10);
      // Selecting alone does not build the testing tab; showing the tab builds it with the
      // selected item's setup and configurations.
      assertFalse(testing.isBuilt());
      tabs.setSelectedIndex(1);
      assertEquals("a lab", testing.setupArea.getText());
      assertEquals("two PCs", testing.configurationsArea.getText());
      assertTrue(testing.setupArea.isEnabled());
      // At 160 both areas are empty and the configurations area is disabled.
      select(160);
      assertEquals("", testing.setupArea.getText());
      assertEquals("", testing.configurationsArea.getText());
      assertFalse(testing.configurationsArea.isEnabled());
   }

   @Test
   public void projectWindowHandsEverySelectionToItsSidePanels() throws Exception {
      Diagram diagram = TextLinkFixture.diagram();
      // The window builds its own editor and side panels; the empty event-thread task lets its
      // setup finish before the panels are looked up.
      ProjectWindow window = new ProjectWindow(diagram.getProject(), diagram);
      TextLinkFixture.onEdt(() -> { });
      try {
         RequirementEditPanel panel = TextLinkFixture.find(window.getContentPane(), RequirementEditPanel.class);
         JTable references = TextLinkFixture.find(window.getContentPane(), JTable.class);
         ModelChooserPanel steps = TextLinkFixture.find(window.getContentPane(), ModelChooserPanel.class);
         // Selections go through the window's own editor with no call to setSelection, so any
         // update proves the window wiring.
         TextLinkFixture.select(window.editor, 10);
         assertEquals("R-1", panel.idField.getText());
         TextLinkFixture.select(window.editor, 210);
         assertEquals("", panel.idField.getText());
         // The element at 210 is no requirement, so the id field empties, but it has four
         // references; at 110 the steps chooser is enabled and the reference table empties.
         assertEquals(4, references.getRowCount());
         TextLinkFixture.select(window.editor, 110);
         assertTrue(steps.isEnabled());
         assertEquals(0, references.getRowCount());
      } finally {
         // Disposed in finally so a failed assertion does not leave the window open.
         window.dispose();
      }
   }

   @Test
   public void lazyPanelBuildsOnceAndReloadsOnlyWhenDirty() {
      // ensureInitialized on a built, clean panel changes neither its children nor the typed text;
      // only after markDirty does it reload, and the typed text is lost.
      int children = requirement.getComponentCount();
      requirement.ensureInitialized();
      assertEquals(children, requirement.getComponentCount());
      requirement.idField.setText("typed");
      requirement.ensureInitialized();
      assertEquals("typed", requirement.idField.getText());
      requirement.markDirty();
      requirement.ensureInitialized();
      assertEquals("", requirement.idField.getText());
   }
}
