/*
 * Tests the database and logging plumbing. The first test checks two things: the schema exists on
 * a connection, and UniqueIdGenerator hands out per-name counters that start at 1, including under
 * four threads at once. The second test points the connection URL at a driver that does not exist
 * and expects a null connection and id 0. The third test checks that ErrorLog writes nothing while
 * disabled, and that once enabled the log file gets an INFO line with the stack trace, a WARN
 * line, and no debug line.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;


import org.junit.Test;

public class PlumbingTest {

   @Test
   public void schemaIsCreatedAndIdsCount() throws Exception {
      try (Connection a = ConnectionProvider.getConnection(); Connection b = ConnectionProvider.getConnection()) {
         // Closing the first connection must not affect the second, which is still used for the
         // metadata lookup and the delete below.
         a.close();
         try (ResultSet rs = b.getMetaData().getTables(null, null, "ANNOTATIONPENPOINT", null)) {
            assertTrue(rs.next());
         }
         try (Statement st = b.createStatement()) {
            // Emptying the counter table makes the next ids start from 1, so the exact values
            // asserted below hold on every run.
            st.execute("DELETE FROM UniqueIDTable");
         }
      }
      assertEquals(1, UniqueIdGenerator.nextId("AnnotationPenPoint"));
      assertEquals(2, UniqueIdGenerator.nextId("AnnotationPenPoint"));
      // A name containing an apostrophe gets its own counter, starting from 1 again.
      assertEquals(1, UniqueIdGenerator.nextId("it's"));
      // callers on several threads never get the same id
      Set<Integer> ids = Collections.synchronizedSet(new HashSet<Integer>());
      Thread[] threads = new Thread[4];
      for (int t = 0; t < threads.length; t++) {
         threads[t] = new Thread(() -> {
            for (int i = 0; i < 25; i++)
               ids.add(UniqueIdGenerator.nextId("Concurrent"));
         });
         threads[t].start();
      }
      for (Thread t : threads)
         t.join();
      // Four threads times 25 calls is 100, so any repeated id would shrink the set below 100.
      assertEquals(100, ids.size());
      // Zero is the value nextId returns when no connection can be had, so it must never show up
      // here.
      assertFalse(ids.contains(0));
   }

   @Test
   public void noDatabaseGivesNullAndIdZero() {
      String url = System.getProperty("annotation.db.url");
      System.setProperty("annotation.db.url", "jdbc:nosuch:x");
      try {
         assertNull(ConnectionProvider.getConnection());
         assertEquals(0, UniqueIdGenerator.nextId("AnnotationPenPoint"));
      } finally {
         // Restoring the property in finally keeps the broken URL from leaking into later tests
         // even when an assertion fails.
         System.setProperty("annotation.db.url", url);
      }
   }

   @Test
   public void errorLogWritesItsLine() throws Exception {
      File log = new File(ErrorFilePath.getBasePath() + "app.log");
      log.delete();
      ErrorLog.setEnabled(false);
      ErrorLog.log(new Exception("hidden"));
      // While disabled, nothing is written, so the deleted log file is not even recreated.
      assertFalse(log.exists());
      ErrorLog.setEnabled(true);
      ErrorLog.log(new Exception("x1"));
      Logger.warn("m2");
      Logger.debug(new Exception("quiet"));
      String text = new String(Files.readAllBytes(log.toPath()));
      assertTrue(text.contains("INFO java.lang.Exception: x1"));
      assertTrue(text.contains("at app.annotation.PlumbingTest"));
      assertTrue(text.contains("WARN m2"));
      // Logger.debug output does not reach the file, whereas warn output does.
      assertFalse(text.contains("quiet"));
   }
}
