/*
 * Checks the two id forms of UniqueIdGenerator2. Hex ids are V followed by 24 hex digits and stay
 * distinct across a wrap of the sequence; binary ids are 16 characters of a 64-symbol alphabet,
 * and their last 16 bits are the same sequence. main prints ids so that the last test can run it
 * in a child JVM whose hosts file is empty.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class UniqueIdGenerator2Test {

   /**
    * 64 symbols, so each character's index carries 6 bits.
    */
   private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._";

   @Test
   public void hexIdsStayUniqueAcrossTheSequenceWrap() {
      Set<String> ids = new HashSet<String>();
      boolean wrapped = false;
      String previous = "";
      // 130000 draws pass 60000 more than twice, so the sequence must wrap at least once.
      for (int i = 0; i < 130000; i++) {
         String id = UniqueIdGenerator2.nextHexId();
         assertTrue(id, id.matches("V[0-9A-F]{24}"));
         assertTrue(id, ids.add(id));
         // A wrap shows as an id ending in 0EA60 (60000) followed by one ending in 00001.
         wrapped |= previous.endsWith("0EA60") && id.endsWith("00001");
         previous = id;
      }
      assertTrue(wrapped);
   }

   @Test
   public void binaryIdsShareTheSequence() {
      String hex = UniqueIdGenerator2.nextHexId();
      String id = UniqueIdGenerator2.nextBinaryId();
      assertTrue(id, id.matches("[A-Za-z0-9._]{16}"));
      // the last 16 of the 96 bits are the sequence
      int sequence = (ALPHABET.indexOf(id.charAt(13)) & 0xF) << 12 | ALPHABET.indexOf(id.charAt(14)) << 6
            | ALPHABET.indexOf(id.charAt(15));
      // The last 5 hex digits hold the sequence, and the binary id takes the next value; for
      // example, hex ...0EA60 is 60000, and 60000 % 60000 + 1 gives 1.
      assertEquals(Integer.parseInt(hex.substring(20), 16) % 60000 + 1, sequence);
      Set<String> ids = new HashSet<String>();
      for (int i = 0; i < 2000; i++) {
         assertTrue(ids.add(UniqueIdGenerator2.nextBinaryId()));
      }
   }

   /** Prints two hex ids and a binary id; the test below runs it in a JVM of its own. */
   public static void main(String[] args) {
      System.out.println(UniqueIdGenerator2.nextHexId() + " " + UniqueIdGenerator2.nextHexId() + " "
            + UniqueIdGenerator2.nextBinaryId());
   }

   @Test
   public void idsKeepTheirFormWhenTheHostNameDoesNotResolve() throws Exception {
      // an empty hosts file: the machine's name resolves to no address
      File hosts = File.createTempFile("hosts", null);
      hosts.deleteOnExit();
      // Runs main in a new JVM using the current class path, pointed at the empty hosts file, with
      // stderr discarded; its stdout is split on spaces into the three ids.
      Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=" + hosts,
            "-cp", System.getProperty("java.class.path"), UniqueIdGenerator2Test.class.getName())
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
      String[] ids = new String(p.getInputStream().readAllBytes()).trim().split(" ");
      assertEquals(0, p.waitFor());
      assertTrue(ids[0], ids[0].matches("V[0-9A-F]{24}") && ids[1].matches("V[0-9A-F]{24}") && !ids[0].equals(ids[1]));
      assertTrue(ids.length == 3 && ids[2].matches("[A-Za-z0-9._]{16}"));
   }
}
