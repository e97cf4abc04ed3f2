/*
 * Checks three ReadOnlyFile implementations against the same bytes: a buffered file, a byte array
 * wrapper and a fully buffered file that reads through a temporary copy. The first test covers
 * length, reads near the end, skip clamping, reads past the end and reads after close. The second
 * covers the copy's lifetime and the logging of reads that fall outside the loaded window.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.schlichtherle.io.rof.ReadOnlyFile;

public class ReadOnlyFileTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void endsClampsAndClosedFiles() throws Exception {
      // 10000 patterned bytes, so a read at any offset can be compared with the array.
      byte[] data = new byte[10000];
      for (int i = 0; i < data.length; i++) {
         data[i] = (byte) (i * 7);
      }
      File f = tmp.newFile("d.bin");
      Files.write(f.toPath(), data);
      FullBufferedReadOnlyFile full = new FullBufferedReadOnlyFile(f);
      // The fully buffered file loads its buffer before it is checked like the other two.
      full.loadBuffer();
      ReadOnlyFile[] all = {new BufferedReadOnlyFile(f), new ByteArrayReadOnlyFile(data), full};
      for (ReadOnlyFile rof : all) {
         assertEquals(10000, rof.length());
         rof.seek(9990);
         assertEquals(data[9990] & 0xff, rof.read());
         // After reading 9990, the position is 9991 and only 9 bytes remain, so skipping 50
         // returns 9.
         assertEquals(9, rof.skipBytes(50));
         // Seeking past the end is allowed; a read there returns -1.
         rof.seek(10005);
         assertEquals(-1, rof.read());
         rof.close();
         try {
            rof.read();
            fail();
         } catch (IOException e) {
            // All three give the same message once closed.
            assertEquals("Read only file has been closed!", e.getMessage());
         }
      }
   }

   @Test
   public void fullBufferedFileReadsACopyAndBuffersToTheLowestSeek() throws Exception {
      byte[] data = new byte[10000];
      for (int i = 0; i < data.length; i++) {
         data[i] = (byte) i;
      }
      File f = tmp.newFile("w.bin");
      Files.write(f.toPath(), data);
      File copy = new File(tmp.getRoot(), "w.bin.opening");
      FullBufferedReadOnlyFile rof = new FullBufferedReadOnlyFile(f);
      // Opening the file creates a copy beside it with an .opening suffix.
      assertTrue(copy.exists());
      rof.seek(1000);
      assertEquals(data[1000] & 0xff, rof.read());
      rof.loadBuffer();
      // The app log is deleted first, so its reappearance proves that the out-of-window read was
      // logged.
      File log = new File(ErrorFilePath.getBasePath() + "app.log");
      log.delete();
      rof.seek(5095);
      // 5095 reads without a log entry and 5096 is the first read that logs, yet both return the
      // right byte.
      assertEquals(data[5095] & 0xff, rof.read());
      assertFalse(log.exists());
      assertEquals(data[5096] & 0xff, rof.read());
      assertTrue(new String(Files.readAllBytes(log.toPath())).contains("read() out of buffer window"));
      rof.close();
      // Closing deletes the copy but leaves the source file in place.
      assertFalse(copy.exists());
      assertTrue(f.exists());
   }
}
