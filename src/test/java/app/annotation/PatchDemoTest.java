/*
 * Runs PatchDemo.main with empty standard input and checks the zip it writes: a.txt holds 10000000
 * bytes in runs of ten equal bytes, and neither the opening marker nor the ~-prefixed temp folder
 * is left.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipFile;

import org.junit.Test;

public class PatchDemoTest {

   @Test
   public void demoWritesSavesAndClears() throws Exception {
      // the demo's fixed Windows path is one bare file name in the working folder here
      String name = "C:\\Documents and Settings\\demo\\Desktop\\daily_clean\\xxx.zip";
      File out = new File(name);
      InputStream in = System.in;
      // Empty input makes any read from System.in hit end of stream at once; the old stream is put
      // back in finally.
      System.setIn(new ByteArrayInputStream(new byte[0]));
      try {
         PatchDemo.main(new String[0]);
         try (ZipFile z = new ZipFile(out)) {
            byte[] a = z.getInputStream(z.getEntry("a.txt")).readAllBytes();
            assertEquals(10000000, a.length);
            for (int i = 0; i < a.length; i++) {
               // a[i - i % 10] is the first byte of i's group of ten; for i = 23 it is a[20].
               assertEquals(a[i - i % 10], a[i]);
            }
         }
         assertTrue(!new File(name + ".opening").exists() && !new File("~" + name + ".0").exists());
      } finally {
         System.setIn(in);
         out.delete();
      }
   }
}
