/*
 * Tests how ProductEdition works out product and edition values when its class loads, and how
 * setEdition writes them back. Each test starts with both edition files deleted and records the
 * product code a bare load yields. Then it writes the shared file, the user file, both or neither,
 * loads the class afresh, and reads its public static fields by reflection. The setEdition tests
 * check which file receives the new edition name, that other keys survive the write, and that the
 * fields are reloaded after it.
 */
package app.annotation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

/**
 * Each load runs the class initializer in a class loader of its own. The shared edition file is
 * looked up under the base path (sde/ in the user folder), the override in the user folder.
 */
public class ProductEditionTest {

   private final File shared = new File(ErrorFilePath.getBasePath() + "sde/product_edition.properties");
   private final File user = UserDirectory.getFile("product_edition.properties");
   private String product;

   /**
    * A URLClassLoader with a null parent cannot delegate to the loader that already holds
    * ProductEdition, so Class.forName with initialize=true runs the static initializer again and
    * reads the files as they are now.
    */
   private static Class<?> load() throws Exception {
      URL classes = ProductEdition.class.getProtectionDomain().getCodeSource().getLocation();
      return Class.forName("app.annotation.ProductEdition", true, new URLClassLoader(new URL[] {classes}, null));
   }

   /**
    * Fields are read by reflection because a class from a separate loader is a different type from
    * the one this test compiles against; null as the receiver means the fields are static.
    */
   private static Object get(Class<?> c, String field) throws Exception {
      return c.getField(field).get(null);
   }

   private static void write(File file, String text) throws Exception {
      file.getParentFile().mkdirs();
      FileWriter out = new FileWriter(file);
      out.write(text);
      out.close();
   }

   private static Properties read(File file) throws Exception {
      Properties p = new Properties();
      FileInputStream in = new FileInputStream(file);
      p.load(in);
      in.close();
      return p;
   }

   /** Asserts the id and number, and that title and label are the branch's entries for the number. */
   private static void assertEdition(Class<?> c, int id, int number) throws Exception {
      assertEquals(id, get(c, "editionId"));
      assertEquals(number, get(c, "editionNumber"));
      // Edition numbers are 1-based, so number 3 selects index 2 of the titles and labels arrays.
      assertEquals(((String[]) get(c, "editionTitles"))[number - 1], get(c, "editionTitle"));
      assertEquals(((String[]) get(c, "editionLabels"))[number - 1], get(c, "editionLabel"));
   }

   @Before
   public void noFiles() throws Exception {
      this.shared.delete();
      this.user.delete();
      // the default product, read from a load without files
      this.product = (String) get(load(), "productCode");
   }

   @Test
   public void noEditionFileKeepsTheDefaultsAndLogsOnce() throws Exception {
      File log = new File(ErrorFilePath.getBasePath() + "app.log");
      // Only the text appended by the load below is checked, so earlier runs that wrote to the
      // same log do not count.
      String before = log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
      // no ignorefonts.txt either: the class still loads
      Class<?> c = load();
      String added = new String(Files.readAllBytes(log.toPath())).substring(before.length());
      // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
      // exactly how many times the message occurs.
      assertEquals(1, added.split("Cannot read Product and Edition", -1).length - 1);
      assertEquals(12, get(c, "editionId"));
      assertEquals(2, get(c, "editionNumber"));
      assertEquals('t', get(c, "productLetter"));
      // With no file read, no title array is set.
      assertNull(get(c, "editionTitles"));
   }

   @Test
   public void loadReadsTheEditionFileAndTheUserOverride() throws Exception {
      write(this.shared, "product=" + this.product + "\nedition=Standard\n");
      Class<?> c = load();
      assertEdition(c, 7, 3);
      assertEquals('u', get(c, "productLetter"));
      assertEquals("edition", get(c, "editionKey"));
      // configPath records the shared file that was actually read, as an absolute path.
      assertEquals(this.shared.getAbsolutePath(), get(c, "configPath"));

      // In the user file the key is the product code followed by edition, and its value overrides
      // the shared file's edition.
      write(this.user, this.product + "edition=Enterprise\n");
      assertEdition(load(), 14, 1);

      this.user.delete();
      write(this.shared, "product=" + this.product + "\nedition=Unknown\n");
      // An edition name that is not recognised yields id -1 and number 6.
      assertEdition(load(), -1, 6);

      // an unknown product keeps the product values and gets its one title
      write(this.shared, "product=Other\nedition=Standard\n");
      c = load();
      // The edition is still taken from the file even though the product is not recognised.
      assertEquals(7, get(c, "editionId"));
      assertEquals('t', get(c, "productLetter"));
      assertEquals(this.product, get(c, "productCode"));
      assertArrayEquals(new Object[] {get(c, "editionTitle")}, (Object[]) get(c, "editionTitles"));
   }

   @Test
   public void setEditionWritesTheSharedFileAndReloads() throws Exception {
      write(this.shared, "product=" + this.product + "\nedition=Professional\nother=kept\n");
      Class<?> c = load();
      // A fixed timestamp lets the next assertion detect whether setEdition rewrote the file.
      this.shared.setLastModified(1000000L);
      c.getMethod("setEdition", int.class).invoke(null, 12);
      // Setting 12 right after loading Professional writes nothing, since the modification time is
      // unchanged.
      assertEquals(1000000L, this.shared.lastModified());

      c.getMethod("setEdition", int.class).invoke(null, 1);
      Properties p = read(this.shared);
      assertEquals("Viewer", p.getProperty("edition"));
      assertEquals("kept", p.getProperty("other"));
      assertEquals(this.product, p.getProperty("product"));
      // The user file did not exist, so only the shared file is written and no user file is
      // created.
      assertFalse(this.user.exists());
      // setEdition also reloads the static fields, so the same class object now reports the new
      // edition.
      assertEdition(c, 1, 7);

      // 10 has no case of its own
      c.getMethod("setEdition", int.class).invoke(null, 10);
      assertEquals("Community", read(this.shared).getProperty("edition"));
      assertEquals(2, get(c, "editionId"));
   }

   @Test
   public void setEditionWritesTheUserFileWhenItExistsOrTheSharedFileIsMissing() throws Exception {
      write(this.shared, "product=" + this.product + "\nedition=Standard\n");
      write(this.user, "keep=1\n");
      Class<?> c = load();
      c.getMethod("setEdition", int.class).invoke(null, 14);
      // Because the user file exists, it receives the new edition under the product-prefixed key,
      // its other keys are kept, and the shared file stays Standard.
      assertEquals("Enterprise", read(this.user).getProperty(this.product + "edition"));
      assertEquals("1", read(this.user).getProperty("keep"));
      assertEquals("Standard", read(this.shared).getProperty("edition"));
      assertEdition(c, 14, 1);

      this.user.delete();
      c = load();
      this.shared.delete();
      c.getMethod("setEdition", int.class).invoke(null, 5);
      // With neither file present, the user file is created holding just the one edition key.
      assertEquals(1, read(this.user).size());
      assertEquals("Modeler", read(this.user).getProperty(this.product + "edition"));
      write(this.shared, "product=" + this.product + "\nedition=Standard\n");
      // The user file's Modeler entry overrides the re-created shared file's Standard.
      assertEdition(load(), 5, 4);
   }
}
