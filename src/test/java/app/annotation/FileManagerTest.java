/*
 * Exercises FileManager and its ManagedFile entries end to end: opening a zip, reading and
 * rewriting entries in each storage mode, saving in place or elsewhere, packing and unpacking
 * nested zips, and the rule that a reader and a writer of one entry exclude each other. The static
 * helpers build zips with java.util.zip, read entries back and drive an entry's streams;
 * PatchToolTest imports zip, text, read and write from here. Each test makes its files in a
 * TemporaryFolder, so a folder listing can show which marker and temporary files a FileManager
 * leaves behind.
 */
package app.annotation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileManagerTest {

   /**
    * A fresh folder per test; the listing checks at the end of several tests rely on it holding
    * nothing but what the test made.
    */
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /** Writes a zip with java.util.zip: name, content, name, content, ... */
   static File zip(File file, String... pairs) throws Exception {
      // pairs alternates entry name and content, so its length must be even; an odd count fails
      // with ArrayIndexOutOfBoundsException at pairs[i + 1]. Content is stored as UTF-8 with the
      // stream's default method, deflated.
      try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
         for (int i = 0; i < pairs.length; i += 2) {
            out.putNextEntry(new ZipEntry(pairs[i]));
            out.write(pairs[i + 1].getBytes("UTF-8"));
            out.closeEntry();
         }
      }
      return file;
   }

   static String text(File zip, String name) throws Exception {
      try (ZipFile z = new ZipFile(zip)) {
         ZipEntry e = z.getEntry(name);
         // Returns null when the entry is absent, so callers can assert that a name is gone; the
         // whole entry is read before the ZipFile closes.
         return e == null ? null : new String(z.getInputStream(e).readAllBytes(), "UTF-8");
      }
   }

   static String read(ManagedFile file) throws Exception {
      // The reader is closed before returning, which the isIdle checks made after read depend on.
      try (InputStream in = file.getInputStream()) {
         return new String(in.readAllBytes(), "UTF-8");
      }
   }

   static void write(ManagedFile file, String text, boolean append) throws Exception {
      // append false replaces the content and true adds to it; closing ends the write, so a
      // following read is not refused.
      try (OutputStream out = file.openOutput(append)) {
         out.write(text.getBytes("UTF-8"));
      }
   }

   /**
    * Runs r and returns the message of what it throws; Runnable can't throw checked exceptions, so
    * only unchecked ones come through, and a run that returns normally fails the test.
    */
   static String message(Runnable r) {
      try {
         r.run();
      } catch (Exception e) {
         return e.getMessage();
      }
      // fail throws, so the return below only satisfies the compiler.
      fail("no exception");
      return null;
   }

   static String log() throws Exception {
      // Reads the application log as text in the platform charset; the file name is appended
      // straight onto the base path string.
      return new String(Files.readAllBytes(new File(ErrorFilePath.getBasePath() + "app.log").toPath()));
   }

   /**
    * Saving in place writes the edited entry anew, while the CRC and compressed size checks show
    * the untouched a.txt, 500 × 6 = 3000 characters, carried over unchanged.
    */
   @Test
   public void openEditAndSaveInPlace() throws Exception {
      String big = "alpha ".repeat(500);
      File f = zip(tmp.newFile("p.zip"), "a.txt", big, "b.txt", "beta", "dir/c.txt", "gamma");
      ZipEntry before;
      try (ZipFile z = new ZipFile(f)) {
         before = z.getEntry("a.txt");
      }
      FileManager fm = new FileManager();
      assertTrue(fm.open(f));
      // Opening leaves a marker file beside the archive until close, as the listing after close
      // confirms.
      assertTrue(new File(tmp.getRoot(), "p.zip.opening").exists());
      assertEquals(3, fm.getEntryCount());
      ManagedFile a = fm.findEntry("a.txt"), b = fm.findEntry("b.txt");
      assertEquals(big, read(a));
      write(b, "beta 2", false);
      // Writing marks the node dirty; after the save it is clean again.
      assertTrue(((ZipEntryNode) b).isDirty());
      assertEquals("beta 2", read(b));
      fm.saveAs(f);
      assertEquals("beta 2", text(f, "b.txt"));
      try (ZipFile z = new ZipFile(f)) {
         ZipEntry after = z.getEntry("a.txt");
         assertEquals(before.getCrc(), after.getCrc());
         assertEquals(before.getCompressedSize(), after.getCompressedSize());
      }
      // the next access reopens the saved file and rebinds the same nodes
      assertSame(a, fm.findEntry("a.txt"));
      // The same node objects come back after the save, so ManagedFile references held by callers
      // stay valid.
      assertSame(b, fm.findEntry("b.txt"));
      assertFalse(((ZipEntryNode) b).isDirty());
      assertEquals("gamma", read(fm.findEntry("dir/c.txt")));
      fm.close();
      // close removes the marker, leaving only the archive.
      assertEquals(Arrays.asList("p.zip"), Arrays.asList(tmp.getRoot().list()));
      // a target that can't be written throws the checked PatchException
      try {
         // The folder missing does not exist, so the target can't be created.
         fm.saveAs(new File(tmp.getRoot(), "missing/x.zip"));
         fail();
      } catch (PatchException e) {
         assertTrue(e.getMessage().startsWith("Error in writing to "));
      }
   }

   /**
    * One entry's streams lock each other: an open writer refuses a second writer and any reader,
    * an open reader refuses a writer, and each message names the entry.
    */
   @Test
   public void readersAndWritersExcludeEachOther() throws Exception {
      FileManager fm = new FileManager();
      ManagedFile e = fm.getOrCreateEntry("x");
      OutputStream out = e.getOutputStream();
      assertEquals("File is writing by other processor: x", message(e::getOutputStream));
      assertEquals("File is writing by other processor: x", message(e::getInputStream));
      out.close();
      InputStream in = e.getInputStream();
      assertEquals("File is reading by other processor: x", message(e::getOutputStream));
      in.close();
      assertTrue(e.isIdle());
      // a reader that can't be opened (a folder stands where the temp file goes) leaves no reader behind
      File t = tmp.newFolder("t");
      // A FileManager given a folder path keeps each entry's data in a file of that name under the
      // folder, here t/d.
      ManagedFile d = new FileManager(t.getPath()).getOrCreateEntry("d");
      assertTrue(new File(t, "d").mkdir());
      assertTrue(message(d::getInputStream).contains("d"));
      // The failed open must not leave a reader counted, or the entry would stay locked.
      assertTrue(d.isIdle());
   }

   /**
    * Runs the same write, append and read in the three storage modes the constructors select: no
    * argument keeps data in memory, 3 keeps it deflated in memory, and a path keeps it in files
    * under that folder.
    */
   @Test
   public void eachStorageModeAppendsAndReadsBack() throws Exception {
      FileManager[] modes = {new FileManager(), new FileManager(3), new FileManager(tmp.newFolder("t").getPath())};
      Class<?>[] kinds = {MemoryEntry.class, DeflatedMemoryEntry.class, TempFileEntry.class};
      for (int i = 0; i < modes.length; i++) {
         ManagedFile e = modes[i].getOrCreateEntry("d/e.txt");
         assertEquals(kinds[i], e.getClass());
         // never written: empty, and the reader leaves it idle
         assertEquals("", read(e));
         assertTrue(e.isIdle());
         write(e, "hello hello hello hello", false);
         write(e, "!", true);
         assertEquals("hello hello hello hello!", read(e));
         // 23 characters plus the appended ! gives 24.
         assertEquals(24, e.length());
         // For the temp-file mode, the assertion after the loop shows clear also deletes the
         // folder t itself.
         modes[i].clear();
      }
      assertFalse(new File(tmp.getRoot(), "t").exists());
   }

   @Test
   public void zipEntryModeSavesRawAndRecompressesEdits() throws Exception {
      FileManager fm = new FileManager(3);
      DeflatedMemoryEntry e = (DeflatedMemoryEntry) fm.getOrCreateEntry("m.txt");
      write(e, "mode three content", false);
      CRC32 crc = new CRC32();
      crc.update("mode three content".getBytes("UTF-8"));
      // The entry's ZipEntry already carries the CRC of the plain content, the same value CRC32
      // gives here.
      assertEquals(crc.getValue(), e.getZipEntry().getCrc());
      File f = tmp.newFile("m.zip");
      fm.saveAs(f);
      assertEquals("mode three content", text(f, "m.txt"));
      fm.close();
      // a node edited in mode 3 keeps its delegate deflated, and saves plain content
      File g = zip(tmp.newFile("n.zip"), "a.txt", "old");
      FileManager fm2 = new FileManager(3);
      fm2.open(g);
      write(fm2.findEntry("a.txt"), "new text", false);
      assertEquals("new text", read(fm2.findEntry("a.txt")));
      fm2.saveAs(g);
      assertEquals("new text", text(g, "a.txt"));
      fm2.close();
   }

   /**
    * The name project/.modelModificationHistories becomes a TempFileEntry even in the default
    * memory mode, kept in a folder named ~h.zip.0 beside the opened zip, and clear deletes that
    * folder.
    */
   @Test
   public void historiesAreTempFilesUnderTheBaseFolder() throws Exception {
      File f = zip(tmp.newFile("h.zip"), "a.txt", "a");
      FileManager fm = new FileManager();
      fm.open(f);
      TempFileEntry h = (TempFileEntry) fm.getOrCreateEntry("project/.modelModificationHistories");
      write(h, "history", false);
      File base = new File(tmp.getRoot(), "~h.zip.0");
      assertEquals(new File(base, "project/.modelModificationHistories"), h.getFile());
      assertEquals("history", read(h));
      fm.clear();
      assertFalse(base.exists());
      // temp-file mode keeps a path that leaves basePath inside it
      File t = tmp.newFolder("t");
      // ../x resolves back inside t: the file's parent is t itself, not t's parent.
      TempFileEntry out = (TempFileEntry) new FileManager(t.getPath()).getOrCreateEntry("../x");
      assertEquals(t.getCanonicalFile(), out.getFile().getCanonicalFile().getParentFile());
   }

   /**
    * packEntries turns the entries under lib/ into one entry lib holding a zip, and unpackInto
    * reverses it; lib2 shares the text lib but not lib/, so it is left alone. The test expects
    * packEntries to return false here while the packing still happens.
    */
   @Test
   public void nestedZipsPackUnpackImportExport() throws Exception {
      FileManager fm = new FileManager();
      write(fm.getOrCreateEntry("lib/a.txt"), "A", false);
      write(fm.getOrCreateEntry("lib/b/c.txt"), "C", false);
      write(fm.getOrCreateEntry("lib2"), "other", false);
      assertFalse(fm.packEntries("lib"));
      assertTrue(fm.isZipEntry("lib"));
      assertFalse(fm.isZipEntry("lib2"));
      assertFalse(fm.hasEntry("lib/a.txt"));
      assertTrue(fm.unpackInto("lib"));
      assertFalse(fm.hasEntry("lib"));
      assertEquals("A", read(fm.findEntry("lib/a.txt")));
      assertEquals("C", read(fm.findEntry("lib/b/c.txt")));
      // exportToBytes gives the zip bytes of a packed entry; importZip stores its members under
      // the prefix imp/.
      byte[] bytes = fm.exportToBytes("lib");
      assertTrue(FileManager.isZipBytes(bytes));
      // A three-byte prefix of a real zip is not accepted as zip bytes.
      assertFalse(FileManager.isZipBytes(Arrays.copyOf(bytes, 3)));
      assertTrue(fm.importZip("imp", new ByteArrayInputStream(bytes)));
      assertEquals("C", read(fm.findEntry("imp/b/c.txt")));
      ByteArrayOutputStream all = new ByteArrayOutputStream();
      // writeZip streams the whole entry set; written to disk it passes isZipFile and holds lib2
      // unchanged.
      fm.writeZip(all);
      File f = tmp.newFile("all.zip");
      Files.write(f.toPath(), all.toByteArray());
      assertTrue(FileManager.isZipFile(f));
      assertEquals("other", text(f, "lib2"));
   }

   /**
    * deleteEntry on dir removes dir/x but not dir2/x, so names match by path segment, not plain
    * prefix; deleteEntryTree on dir then finds nothing and returns false, leaving two of the three
    * entries.
    */
   @Test
   public void deletingANameKeepsItsSiblings() throws Exception {
      FileManager fm = new FileManager();
      for (String n : new String[] {"dir/x", "dir2/x", "e"}) {
         write(fm.getOrCreateEntry(n), n, false);
      }
      // True for a name with entries below it, false for a plain entry.
      assertTrue(fm.hasChildEntries("dir2"));
      assertFalse(fm.hasChildEntries("e"));
      assertTrue(fm.deleteEntry("dir"));
      assertNull(fm.findEntry("dir/x"));
      assertTrue(fm.hasEntry("dir2/x"));
      assertFalse(fm.deleteEntryTree("dir"));
      assertEquals(2, fm.getEntryCount());
   }

   /**
    * An entry stream opened from the archive keeps delivering after releaseZipFile, so a read
    * already in progress survives the archive being let go; seed 1 makes the 20000 bytes the same
    * on every run.
    */
   @Test
   public void readingGoesOnAfterTheZipIsReleased() throws Exception {
      byte[] data = new byte[20000];
      new Random(1).nextBytes(data);
      File f = tmp.newFile("r.zip");
      try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
         out.putNextEntry(new ZipEntry("r.bin"));
         out.write(data);
      }
      FileManager fm = new FileManager();
      fm.open(f);
      InputStream in = fm.findEntry("r.bin").getInputStream();
      byte[] got = new byte[data.length];
      int n = in.read(got, 0, 1000);
      fm.releaseZipFile();
      // read may return fewer bytes than asked, so the loop sums what it gets until all 20000 are
      // in.
      while (n < got.length) {
         n += in.read(got, n, got.length - n);
      }
      in.close();
      assertArrayEquals(data, got);
      fm.close();
   }

   /**
    * With a writer still open on w-busy.txt, saveAs waits at least a second, logs the failure for
    * that entry and returns without throwing.
    */
   @Test
   public void saveWaitsForTheDelegateWriter() throws Exception {
      File f = zip(tmp.newFile("w.zip"), "w-busy.txt", "w");
      FileManager fm = new FileManager();
      fm.open(f);
      OutputStream out = fm.findEntry("w-busy.txt").getOutputStream();
      out.write('x');
      long start = System.currentTimeMillis();
      fm.saveAs(tmp.newFile("w2.zip"));
      assertTrue(System.currentTimeMillis() - start >= 1000);
      assertTrue(log().contains("Failed to save temp file (isWriting): w-busy.txt"));
      out.close();
      fm.close();
   }

   /**
    * Replacing a.txt with a new entry that has an open writer makes it unreadable for the save;
    * saveAs and PatchTool.runPatch both fail with a PatchException message, and the archive on
    * disk keeps its old content.
    */
   @Test
   public void aFailedSaveKeepsTheOldFile() throws Exception {
      File f = zip(tmp.newFile("k.zip"), "a.txt", "old a", "b.txt", "b");
      FileManager fm = new FileManager();
      fm.open(f);
      // a.txt is replaced by a new entry that is being written again, so it can't be read for the save
      fm.deleteEntry("a.txt");
      write(fm.getOrCreateEntry("a.txt"), "new", false);
      OutputStream out = fm.findEntry("a.txt").getOutputStream();
      out.write("new a".getBytes("UTF-8"));
      try {
         fm.saveAs(f);
         fail();
      } catch (PatchException e) {
         assertTrue(e.getMessage().startsWith("Error in writing to "));
      }
      assertEquals("old a", text(f, "a.txt"));
      File patch = tmp.newFile("k-patch.zip");
      assertTrue(message(() -> new PatchTool().runPatch(fm, patch, f)).startsWith("Error in writing to "));
      assertEquals("old a", text(f, "a.txt"));
      // Only the archive and the patch target made by newFile remain, so the failed saves leave no
      // temporary files in the folder.
      assertEquals(Arrays.asList("k-patch.zip", "k.zip"), Arrays.asList(tmp.getRoot().list()).stream().sorted().toList());
      // Once the writer is closed the same save succeeds and stores what was written through it.
      out.close();
      fm.saveAs(f);
      assertEquals("new a", text(f, "a.txt"));
      assertEquals("b", text(f, "b.txt"));
      fm.close();
   }

   /**
    * readZip on a temp-file entry's stream copies the members into a second manager and closes
    * that stream, so the entry is idle afterwards and a new writer can open on it.
    */
   @Test
   public void readZipOfATempFileEntryLeavesTheSourceIdle() throws Exception {
      File src = zip(tmp.newFile("in.zip"), "q.txt", "q");
      FileManager fm = new FileManager(tmp.newFolder("t").getPath());
      ManagedFile entry = fm.getOrCreateEntry("in.zip");
      try (OutputStream out = entry.getOutputStream()) {
         out.write(Files.readAllBytes(src.toPath()));
      }
      FileManager inner = new FileManager();
      assertTrue(inner.readZip(entry.getInputStream()));
      assertEquals("q", read(inner.findEntry("q.txt")));
      assertTrue(entry.isIdle());
      inner.close();
      entry.getOutputStream().close();
      fm.clear();
   }
}
