/*
 * Runs LexiconCompressor as a separate java process in a temporary folder, feeds it build files
 * that name word lists, and reads the compressed lexicon back with decode to compare suffix tables
 * and words. decode mirrors the file layout: a header of language and counts, then 16-bit units
 * XORed with the key's halves, holding NUL-ended suffixes followed by words coded against the word
 * before. The tests cover input encodings, how generated suffixes are chosen and capped, a given
 * suffix file, how the key and language are parsed, and bad arguments.
 */
package app.annotation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the compressor in its own JVM (its error paths call System.exit) in a scratch folder.
 */
public class LexiconCompressorTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Combined standard output and error of the last run.
    */
   private String output;

   private int run(String... args) throws Exception {
      // The child uses this JVM's java binary and class path.
      List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "app.annotation.LexiconCompressor"));
      cmd.addAll(Arrays.asList(args));
      // The working folder is the temporary root, so file names in build files resolve there;
      // standard error is merged into standard output.
      Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      InputStream in = p.getInputStream();
      // The output is read to its end before waitFor, so a full pipe can't stall the child.
      for (int b = in.read(); b >= 0; b = in.read()) {
         out.write(b);
      }
      this.output = out.toString();
      return p.waitFor();
   }

   private File write(String name, String text) throws Exception {
      File f = new File(tmp.getRoot(), name);
      Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
      return f;
   }

   /** Reads a lexicon back: [language, suffixes..., "|", words...]. */
   private static List<String> decode(File file, int key) throws Exception {
      // The header is the language int, shown in hex, the word count int, then the counts of
      // simple and extended suffixes as unsigned shorts; these 12 bytes are not XORed.
      DataInputStream in = new DataInputStream(new FileInputStream(file));
      List<String> result = new ArrayList<String>();
      result.add(Integer.toHexString(in.readInt()));
      int words = in.readInt();
      int suffixCount = in.readUnsignedShort();
      int simple = suffixCount;
      suffixCount += in.readUnsignedShort();
      StringBuilder units = new StringBuilder();
      try {
         for (int i = 0;; i++) {
            // Even-numbered units are XORed with the key's high 16 bits and odd ones with its low
            // 16 bits: key 0 changes nothing, key -1 flips every bit. The loop ends at end of
            // file.
            units.append((char) (in.readChar() ^ (i % 2 == 0 ? key >>> 16 : key & 0xFFFF)));
         }
      } catch (EOFException end) {
         in.close();
      }
      int pos = 0;
      List<String> suffixes = new ArrayList<String>();
      // Suffixes come first, each ended by a NUL unit, simple ones before extended ones.
      for (int i = 0; i < suffixCount; i++) {
         int end = units.indexOf("\0", pos);
         suffixes.add(units.substring(pos, end));
         pos = end + 1;
      }
      result.addAll(suffixes);
      result.add("|");
      String previous = "";
      for (int i = 0; i < words; i++) {
         // A word starts with a unit giving how many leading characters it shares with the
         // previous word, then its own characters, all at least 0x20, then a suffix code below
         // 0x20.
         StringBuilder word = new StringBuilder(previous.substring(0, units.charAt(pos++)));
         while (units.charAt(pos) >= 0x20) {
            word.append(units.charAt(pos++));
         }
         // Code 0 means no suffix, 1 means the next unit indexes the extended suffixes, and 2 or
         // more picks simple suffix code - 2; after walk, the units 4, 2 would give walk plus
         // suffix 0, ed.
         int code = units.charAt(pos++);
         if (code == 1) {
            word.append(suffixes.get(simple + units.charAt(pos++)));
         } else if (code > 1) {
            word.append(suffixes.get(code - 2));
         }
         previous = word.toString();
         result.add(previous);
      }
      // Every unit must be used up, so a wrong count or stray data fails here.
      assertEquals(units.length(), pos);
      return result;
   }

   @Test
   public void compressesTheListedWordListsWithAGeneratedSuffixTable() throws Exception {
      // Words keep their input order across both lists, which is why plays precedes play in the
      // result.
      write("words1.txt", "walk\nwalked\nwalking\nwalks\ntalk\ntalked\ntalking\ntalks\n");
      // a UTF-16LE list with a byte-order mark, a comment and a blank line
      Files.write(new File(tmp.getRoot(), "words2.txt").toPath(),
            "\uFEFF# verbs\njump\n\njumped\njumping\njumps\nplays\nplay\n".getBytes("UTF-16LE"));
      write("en.build", "CompressedLexiconFile=en.clx\nLanguage=0x0409\nLexiconFiles=words1.txt,words2.txt\n");
      // A generated suffix table goes through suffix.tmp, which is removed once the lexicon is
      // made.
      assertEquals(0, run("-k", "0xFFFFFFFF", "en.build"));
      assertTrue(output, output.contains("suffix.tmp created.") && output.contains("en.clx created."));
      assertFalse(new File(tmp.getRoot(), "suffix.tmp").exists());
      assertEquals(Arrays.asList("409", "ed", "ing", "s", "|", "walk", "walked", "walking", "walks", "talk", "talked",
            "talking", "talks", "jump", "jumped", "jumping", "jumps", "plays", "play"),
            decode(new File(tmp.getRoot(), "en.clx"), -1));
      // key -1 turns every unit around: the first suffix character 'e' is stored as ~'e'
      byte[] data = Files.readAllBytes(new File(tmp.getRoot(), "en.clx").toPath());
      // Offset 12 is the first unit after the header, stored big-endian, so the high byte 0xFF
      // comes first.
      assertArrayEquals(new byte[] {(byte) 0xFF, (byte) ~'e'}, Arrays.copyOfRange(data, 12, 14));
   }

   /**
    * Endings A to Z and 0 to 3 appear six times, 4 to 6 four times and 7 to 9 five times; the
    * thirty six-time ones fill the simple table and the five-time ones become extended suffixes.
    */
   @Test
   public void keepsTheThirtyBestAsSimpleSuffixesThenTheExtendedOnes() throws Exception {
      // suffix "x" + c seen n times counts n - 1: scores 2(n-1)-3, secondary (n-1)-3
      StringBuilder words = new StringBuilder();
      String ends = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
      for (int i = 0; i < ends.length(); i++) {
         int n = i < 30 ? 6 : i < 33 ? 4 : 5;
         for (int j = 0; j < n; j++) {
            // Each word is kkk, a letter from a to f, x and the ending, so x plus the ending
            // follows a varying stem.
            words.append("kkk").append((char) ('a' + j)).append('x').append(ends.charAt(i)).append('\n');
         }
      }
      write("w.txt", words.toString());
      write("b.build", "CompressedLexiconFile=b.clx\nLanguage=0x7\nLexiconFiles=w.txt\n");
      File suffixes = new File(tmp.getRoot(), "given.txt");
      // A UTF-16BE suffix file with a byte-order mark and a blank line between its two suffixes.
      Files.write(suffixes.toPath(), "\uFEFFxA\n\nxB\n".getBytes("UTF-16BE"));
      run("b.build");
      List<String> result = decode(new File(tmp.getRoot(), "b.clx"), 0);
      List<String> expected = new ArrayList<String>(Arrays.asList("7", "x0", "x1", "x2", "x3"));
      for (char c = 'A'; c <= 'Z'; c++) {
         expected.add("x" + c);
      }
      // x4 to x6 count 3: secondary score 0, left out
      expected.addAll(Arrays.asList("x7", "x8", "x9"));
      // Index 0 is the language, 1 to 30 the simple suffixes, 31 to 33 the extended ones and 34
      // the separator.
      assertEquals(expected, result.subList(0, 34));
      // The words decode back to the input list in order.
      assertEquals(words.toString(), String.join("\n", result.subList(35, result.size())) + "\n");

      // a given SuffixFile is used as it is and no suffix.tmp is made
      write("b.build", "CompressedLexiconFile=b.clx\nLanguage=0x7\nLexiconFiles=w.txt\nSuffixFile=given.txt\n");
      assertEquals(0, run("-k", "10", "b.build"));
      assertFalse(output.contains("suffix.tmp"));
      // With the given file only xA and xB are suffixes.
      assertEquals(Arrays.asList("7", "xA", "xB", "|", "kkkaxA"), decode(new File(tmp.getRoot(), "b.clx"), 10).subList(0, 5));

      // a one-digit key and language code are decimals
      write("b.build", "CompressedLexiconFile=b.clx\nLanguage=9\nLexiconFiles=w.txt\nSuffixFile=given.txt\n");
      assertEquals(0, run("-k", "5", "b.build"));
      assertTrue(output, output.contains("b.clx created."));
      assertEquals(Arrays.asList("9", "xA", "xB", "|", "kkkaxA"), decode(new File(tmp.getRoot(), "b.clx"), 5).subList(0, 5));
   }

   @Test
   public void trimsMoreThan65534SuffixesWithoutAClassCastException() throws Exception {
      StringBuilder words = new StringBuilder();
      // 62850 suffixes seen three times, plus the endings they share: 65606 survive. Their lengths
      // vary because the score sort slows down with many equal scores.
      for (int i = 0; i < 62850; i++) {
         // The last three characters are i written in base 52 from A, so the 62850 endings are all
         // distinct, and the z prefix of 0 to 29 repeats varies their lengths.
         String end = "z".repeat(i % 30) + (char) ('A' + i / 2704) + (char) ('A' + i / 52 % 52) + (char) ('A' + i % 52);
         // Each ending follows the three stems kkka, kkkb and kkkc.
         words.append("kkka").append(end).append("\nkkkb").append(end).append("\nkkkc").append(end).append('\n');
      }
      write("w.txt", words.toString());
      write("c.build", "CompressedLexiconFile=c.clx\nLanguage=0x7\nLexiconFiles=w.txt\nDebug=true\n");
      assertEquals(0, run("c.build"));
      // Debug output must report the table cut to 65534 suffixes, and the lexicon must still be
      // written.
      assertTrue(output, output.contains("Eliminating excess suffixes\n65534 suffixes") && output.contains("c.clx created."));
   }

   @Test
   public void badArgumentsPrintTheUsageAndBadBuildFilesTheError() throws Exception {
      // Without arguments, or with an unknown option, the usage text is printed and the exit code
      // is 0.
      assertEquals(0, run());
      assertTrue(output.startsWith("Usage: "));
      assertEquals(0, run("-x", "en.build"));
      assertTrue(output.startsWith("Usage: "));
      // A build file without Language: the run prints a NullPointerException, still exits with 0
      // and writes no lexicon.
      write("d.build", "CompressedLexiconFile=d.clx\nLexiconFiles=w.txt\n");
      assertEquals(0, run("d.build"));
      assertTrue(output, output.contains("java.lang.NullPointerException"));
      assertFalse(new File(tmp.getRoot(), "d.clx").exists());
   }
}
