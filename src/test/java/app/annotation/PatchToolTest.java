/*
 * Tests PatchTool's operations on zip projects, reusing the zip, text, read and write helpers of
 * FileManagerTest. patchProject builds a project whose patch holds changed and new entries plus a
 * patch_info_000 folder with a list of deleted names and a checksum; the other tests save, apply
 * and extend such patches and compare entry sets and contents. The last test pins down the
 * checksum input, ZipContentConcatenator.concatenateEntries.
 */
package app.annotation;

import static app.annotation.FileManagerTest.read;
import static app.annotation.FileManagerTest.text;
import static app.annotation.FileManagerTest.write;
import static app.annotation.FileManagerTest.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PatchToolTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /** The entry names, after checking that every entry reads back with its CRC. */
   static Set<String> names(File zip) throws Exception {
      Set<String> names = new TreeSet<>();
      try (ZipFile z = new ZipFile(zip)) {
         for (ZipEntry e : Collections.list(z.entries())) {
            CRC32 crc = new CRC32();
            crc.update(z.getInputStream(e).readAllBytes());
            // The entry name is the failure message, so a bad CRC names its entry.
            assertEquals(e.getName(), e.getCrc(), crc.getValue());
            names.add(e.getName());
         }
      }
      return names;
   }

   static Set<String> set(String... names) {
      return new TreeSet<>(java.util.Arrays.asList(names));
   }

   /** A project opened in mode 3 after one new entry, then edited: a changed, b rewritten equal, c deleted. */
   File[] patchProject() throws Exception {
      // old.zip stays untouched as the base that applyPatch rebuilds from.
      File old = zip(tmp.newFile("old.zip"), "a", "apple", "b", "banana", "c", "cherry");
      File project = tmp.newFile("project.zip");
      Files.copy(old.toPath(), project.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      FileManager fm = new FileManager(3);
      // d is created before open and survives it, as the project's entries after the save show.
      write(fm.getOrCreateEntry("d"), "date", false);
      fm.open(project);
      write(fm.findEntry("a"), "apricot", false);
      // b is rewritten with the content it already had.
      write(fm.findEntry("b"), "banana", false);
      fm.deleteEntry("c");
      File patch = tmp.newFile("patch.zip");
      // The manager stays usable after runPatch, as the read of a below shows.
      new PatchTool().runPatch(fm, patch, project);
      assertEquals("apricot", read(fm.findEntry("a")));
      fm.close();
      return new File[] {old, project, patch};
   }

   @Test
   public void saveWithPatchWritesProjectAndPatch() throws Exception {
      File[] f = patchProject();
      assertEquals(set("a", "b", "d"), names(f[1]));
      assertEquals("apricot", text(f[1], "a"));
      assertEquals("date", text(f[1], "d"));
      // The patch carries a, changed, and d, new, but not b, whose rewrite left it equal; c
      // appears only in the deleted list.
      assertEquals(set("a", "d", "patch_info_000/checksum.md5", "patch_info_000/deleted"), names(f[2]));
      assertEquals("c\n", text(f[2], "patch_info_000/deleted"));
      try (ZipFile z = new ZipFile(f[2])) {
         // checksum.md5 holds exactly the concatenateEntries bytes of the saved project.
         assertArrayEquals(ZipContentConcatenator.concatenateEntries(f[1]),
               z.getInputStream(z.getEntry("patch_info_000/checksum.md5")).readAllBytes());
      }
      // Only old, project and patch remain in the folder.
      assertTrue(f[1].getParentFile().list().length == 3);
   }

   @Test
   public void applyPatchRebuildsTheProject() throws Exception {
      File[] f = patchProject();
      File out = new File(tmp.getRoot(), "out.zip");
      PatchTool tool = new PatchTool();
      // Rebuilding from the old project and the patch with checking on gives back a, b and d with
      // the project's content.
      assertTrue(tool.applyPatch(f[0], f[2], out, true));
      assertEquals(set("a", "b", "d"), names(out));
      assertEquals("apricot", text(out, "a"));
      assertTrue(tool.verifyChecksum(out, f[2]));
      // a patch whose checksum doesn't match: the result is deleted
      File bad = zip(tmp.newFile("bad.zip"), "patch_info_000/deleted", "c\n\nb\n", "patch_info_000/checksum.md5", "x");
      assertFalse(tool.applyPatch(f[0], bad, out, true));
      assertFalse(out.exists());
      // Without checking the patch is applied anyway, and the result drops c but keeps a and b.
      assertTrue(tool.applyPatch(f[0], bad, out, false));
      assertEquals(set("a", "b"), names(out));
      // no deleted list: refused before the output is opened
      out.delete();
      // old.zip has no patch_info_000/deleted entry, so it is refused as a patch.
      assertFalse(tool.applyPatch(f[0], f[0], out, false));
      assertFalse(out.exists());
   }

   @Test
   public void createPatchCarriesTheDeletedListForward() throws Exception {
      File[] f = patchProject();
      File next = tmp.newFile("next.zip");
      PatchTool tool = new PatchTool();
      // Starting from the earlier patch, the new one lists c and then the extra name d, and
      // carries only a besides its info entries.
      assertTrue(tool.createPatch(f[2], next, f[1], new String[] {"d"}));
      assertEquals("c\nd\n", text(next, "patch_info_000/deleted"));
      assertEquals(set("a", "patch_info_000/checksum.md5", "patch_info_000/deleted"), names(next));
      // a project that was never patched has no deleted list to carry
      File first = tmp.newFile("first.zip");
      // From old.zip, which has no deleted list, the deleted entry is empty and a, b and c are
      // carried.
      assertTrue(tool.createPatch(f[0], first, f[1], null));
      assertEquals("", text(first, "patch_info_000/deleted"));
      assertEquals(set("a", "b", "c", "patch_info_000/checksum.md5", "patch_info_000/deleted"), names(first));
   }

   @Test
   public void contentFingerprintIgnoresStoredOrder() throws Exception {
      // The same entries written in opposite order give the same fingerprint.
      File ab = zip(tmp.newFile("ab.zip"), "a", "first", "B", "second");
      File ba = zip(tmp.newFile("ba.zip"), "B", "second", "a", "first");
      byte[] both = ZipContentConcatenator.concatenateEntries(ab);
      assertArrayEquals(both, ZipContentConcatenator.concatenateEntries(ba));
      // "B" sorts before "a"; the raw stored bytes follow each other with no separator
      ByteArrayOutputStream expected = new ByteArrayOutputStream();
      expected.write(ZipContentConcatenator.concatenateEntries(zip(tmp.newFile("b.zip"), "B", "second")));
      expected.write(ZipContentConcatenator.concatenateEntries(zip(tmp.newFile("a.zip"), "a", "first")));
      assertArrayEquals(expected.toByteArray(), both);
      // A file that doesn't exist gives null rather than an exception.
      assertNull(ZipContentConcatenator.concatenateEntries(new File(tmp.getRoot(), "none.zip")));
   }
}
