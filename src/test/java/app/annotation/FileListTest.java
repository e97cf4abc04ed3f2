/*
 * Tests three file-chooser helpers: the list cell renderer, the directory-only filter and the
 * recent-files list. The renderer is checked for the system display name, an icon widened by
 * indentation, selection colours, a border that differs between selected and unselected cells, and
 * reuse of one panel. The filter is checked against a folder, a file and a missing path. The
 * recent list is checked for newest-first order, a cap of three, moving a re-added file to the
 * front and ignoring a null array.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.border.Border;
import javax.swing.filechooser.FileSystemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileListTest {

   @Rule
   public TemporaryFolder temp = new TemporaryFolder();

   /**
    * Expected names, types and icons are read from the platform's file system view.
    */
   private static final FileSystemView VIEW = FileSystemView.getFileSystemView();

   private static int iconWidth(File file) {
      Icon icon = VIEW.getSystemIcon(file);
      // A missing system icon counts as width 0.
      return icon == null ? 0 : icon.getIconWidth();
   }

   @Test
   public void rendererShowsIndentedSystemNamesInAPaddedPanel() throws Exception {
      File d1 = temp.newFolder("d1");
      File d2 = temp.newFolder("d2");
      FileChooserModel model = new FileChooserModel();
      // Level 2 for index 1 widens that row's icon by 20 px, while index 0 at level 0 gets no
      // extra width.
      model.indents.levels = new int[] { 0, 2 };
      FileListCellRenderer renderer = new FileListCellRenderer(model);
      JList<Object> list = new JList<Object>(new Object[] { d1, new FileEntry(d2, "usr"), "x" });

      Component c = renderer.getListCellRendererComponent(list, new FileEntry(d2, "usr"), 1, true, false);
      assertTrue(c instanceof RenderPanel);
      // The cell is a RenderPanel holding the renderer as its first child, which pads it.
      assertSame(renderer, ((RenderPanel) c).getComponent(0));
      assertEquals(VIEW.getSystemDisplayName(d2), renderer.getText());
      // the entry's type is the system's type description, not its name
      assertEquals(VIEW.getSystemTypeDescription(d2), new FileEntry(d2, "usr").getType());
      assertEquals(iconWidth(d2) + 20, renderer.getIcon().getIconWidth());
      assertEquals(list.getSelectionBackground(), c.getBackground());
      Border selectedBorder = renderer.getBorder();

      // Index 5 lies past the levels array, yet the same panel comes back and the icon keeps its
      // plain width.
      assertSame(c, renderer.getListCellRendererComponent(list, d1, 5, false, false));
      assertEquals(iconWidth(d1), renderer.getIcon().getIconWidth());
      assertNotSame(selectedBorder, renderer.getBorder());

      assertSame(renderer, renderer.getListCellRendererComponent(list, "x", 2, false, false));
      // A value that is neither a File nor a FileEntry comes back as the bare renderer with empty
      // text.
      assertEquals("", renderer.getText());
   }

   @Test
   public void directoryFilterAcceptsDirectoriesOnly() throws Exception {
      DirectoryOnlyFilter filter = new DirectoryOnlyFilter();
      assertTrue(filter.accept(temp.newFolder("dir")));
      assertFalse(filter.accept(temp.newFile("file")));
      // A path that does not exist is rejected, just like a plain file.
      assertFalse(filter.accept(new File(temp.getRoot(), "missing")));
   }

   @Test
   public void recentFilesKeepTheNewestFirst() {
      File a = new File("a"), b = new File("b"), c = new File("c"), d = new File("d");
      File x = new File("x"), y = new File("y");
      RecentFiles recent = new RecentFiles(3);
      recent.add(a);
      recent.add(b);
      recent.add(c);
      recent.add(d);
      // With capacity 3, adding d pushes out a, the oldest entry.
      assertEquals(Arrays.asList(d, c, b), recent.getFiles());
      recent.add(b);
      // Adding b again moves it to the front instead of adding a duplicate.
      assertEquals(Arrays.asList(b, d, c), recent.getFiles());
      recent.addAll(new File[] { x, y });
      // addAll adds in array order, so y, the last element, ends up first.
      assertEquals(Arrays.asList(y, x, b), recent.getFiles());
      recent.addAll(null);
      // A null array leaves the list unchanged.
      assertEquals(Arrays.asList(y, x, b), recent.getFiles());
   }
}
