/*
 * Command-line tool that reads a properties build file and packs the listed lexicon word files
 * into one compressed lexicon through LexiconWriter. When the build file names no suffix file, one
 * is first derived from the lexicons. Every source file is scanned for word endings, and each
 * ending is scored by the characters it might save. The table is trimmed to at most 65534 entries,
 * and the survivors are written to a temporary file that is deleted after compression. suffixTable
 * and verbose are static state shared by these steps, so generateSuffixFile must run after verbose
 * is read and before LexiconWriter is built.
 */
package app.annotation;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Compresses lexicon data.
 */
public class LexiconCompressor {
    
    /**
     * Set from the build file's Debug property and also handed to the LexiconWriter.
     */
    private static boolean verbose;

    /**
     * Application entry point.
     * @param args Command line arguments.
     */
    public static void main(String[] args) {
        String buildFileName = null;
        // Any argument not starting with '-' is taken as the build file, so the last such argument
        // wins.
        for (int i = 0; i < args.length; i++) {
            if (args[i].charAt(0) != '-') {
                buildFileName = args[i];
                continue;
            }
            switch (args[i].charAt(1)) {
                // Any option other than -k prints usage and exits with status 0.
                default:
                    printUsage();
                    System.exit(0);
                    break;
                case 'k':
                    int key = 0;
                    // -k consumes the next argument as the key.
                    String keyText = args[++i];
                    // Text with a 0x or 0X prefix is parsed as hexadecimal through long and then
                    // cast, so values up to 0xFFFFFFFF fit; 0xFFFFFFFF becomes -1. Other text goes
                    // through Integer.decode, which takes decimal, a # prefix, or a leading 0 for
                    // octal.
                    if (keyText.regionMatches(true, 0, "0x", 0, 2))
                        key = (int)Long.parseLong(keyText.substring(2), 16);
                    else
                        key = Integer.decode(keyText).intValue();
                    LexiconKey.setKey(key);
                    break;
            }
        }
        if (buildFileName == null) {
            printUsage();
            System.exit(0);
        }
        System.out.println("SqLex Lexicon Compressor v" + LexiconVersion.getVersion());
        try {
            Properties props = new Properties();
            FileInputStream buildFile = new FileInputStream(buildFileName);
            props.load(buildFile);
            buildFile.close();
            String outputFile = props.getProperty("CompressedLexiconFile");
            String suffixFile = props.getProperty("SuffixFile");
            String language = props.getProperty("Language");
            int languageCode;
            // Language is parsed by the same rule as the -k key.
            if (language.regionMatches(true, 0, "0x", 0, 2))
                languageCode = (int)Long.parseLong(language.substring(2), 16);
            else
                languageCode = Integer.decode(language).intValue();
            String sourceFiles = props.getProperty("LexiconFiles");
            // Boolean.valueOf is true only for the text true in any letter case; a missing Debug
            // entry gives false.
            verbose = Boolean.valueOf(props.getProperty("Debug")).booleanValue();
            boolean cleanup = false;
            // Without a SuffixFile entry, a temporary suffix file is generated and marked for
            // deletion after the lexicon is written.
            if (null == suffixFile)
            {
                suffixFile = generateSuffixFile(sourceFiles);
                cleanup = true;
            }
            LexiconWriter lexWriter = new LexiconWriter(outputFile, suffixFile, languageCode);
            lexWriter.verbose = verbose;
            // Source files are compressed in the order listed, and finish runs only after the last
            // compress.
            StringTokenizer tokens = new StringTokenizer(sourceFiles, ",");
            while (tokens.hasMoreTokens()) {
                String sourceFile = tokens.nextToken();
                System.out.println("Compressing " + sourceFile);
                lexWriter.compress(sourceFile);
            }
            lexWriter.finish();
            System.out.println(outputFile + " created.");
            if (cleanup)
                new File(suffixFile).delete();
        } catch (Exception ex) {
            // Any failure prints the exception and its stack trace, then exits with status 0.
            System.err.println(ex);
            ex.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * Maps each suffix string to its SuffixStatistics. It is rebuilt by each generateSuffixFile
     * call and filled by countSuffixes.
     */
    private static Hashtable suffixTable;

    private static String generateSuffixFile(String sourceFiles) {
        suffixTable = new Hashtable();
        try {
            StringTokenizer tokens = new StringTokenizer(sourceFiles, ",");
            while (tokens.hasMoreTokens()) {
                String sourceFile = tokens.nextToken();
                System.out.println("Analyzing " + sourceFile);
                countSuffixes(sourceFile);
                if (verbose)
                    System.out.println(suffixTable.size() + " suffixes");
            }
            if (verbose)
                System.out.println("Generating scores");
            Enumeration e = suffixTable.keys();
            while (e.hasMoreElements()) {
                String suffix = (String)e.nextElement();
                SuffixStatistics suffixStats = (SuffixStatistics)suffixTable.get(suffix);
                int count = suffixStats.count;
                // score is the characters saved by replacing the whole suffix at each occurrence,
                // minus a cost of length plus one. For example, "ing" counted 5 times scores 5*3-4
                // = 11. secondaryScore uses one character fewer: 5*2-4 = 6.
                suffixStats.score = count * suffix.length() - (suffix.length() + 1);
                suffixStats.secondaryScore = count * (suffix.length() - 1) - (suffix.length() + 1);
                // A suffix is dropped only when neither score is positive.
                if (suffixStats.score <= 0 && suffixStats.secondaryScore <= 0)
                    suffixTable.remove(suffix);
                else
                    suffixTable.put(suffix, suffixStats);
            }
            if (verbose)
                System.out.println(suffixTable.size() + " suffixes");
            if (verbose)
                System.out.println("Eliminating excess suffixes");
            // Each pass scans the whole table and removes the entry with the lowest score, until
            // at most 65534 remain. On equal scores, the first one enumerated is removed.
            while (suffixTable.size() > 65534) {
                int lowestScore = Integer.MAX_VALUE;
                String lowestSuffix = null;
                e = suffixTable.keys();
                while (e.hasMoreElements()) {
                    String suffix = (String)e.nextElement();
                    Integer score = ((SuffixStatistics)suffixTable.get(suffix)).score;
                    if (score.intValue() < lowestScore) {
                        lowestScore = score.intValue();
                        lowestSuffix = suffix;
                    }
                }
                suffixTable.remove(lowestSuffix);
            }
            if (verbose)
                System.out.println(suffixTable.size() + " suffixes");
            if (verbose)
                System.out.println("Copying suffixes");
            // Copies the table into an array so it can be sorted.
            SuffixEntry suffixes[] = new SuffixEntry[suffixTable.size()];
            int i = 0;
            e = suffixTable.keys();
            while (e.hasMoreElements()) {
                String suffix = (String)e.nextElement();
                SuffixStatistics suffixStats = (SuffixStatistics)suffixTable.get(suffix);
                suffixes[i] = new SuffixEntry();
                suffixes[i].suffix = suffix;
                suffixes[i++].stats = suffixStats;
            }
            if (verbose)
                System.out.println("Sorting");
            // After sorting, the highest scores come first.
            sortByScore(suffixes);
            if (verbose)
                System.out.println("Selecting simple suffixes");
            // The 30 best-scoring suffixes, or all of them if fewer, form the simple set, which is
            // then sorted by name.
            int simpleCount = 30;
            SuffixEntry simpleSuffixes[] = new SuffixEntry[Math.min(simpleCount, suffixes.length)];
            for (i = 0; i < simpleSuffixes.length; i++)
                simpleSuffixes[i] = suffixes[i];
            sortByName(simpleSuffixes);
            if (verbose)
                System.out.println("Selecting extended suffixes");
            SuffixEntry extendedSuffixes[] = null;
            if (suffixes.length > simpleCount) {
                extendedSuffixes = new SuffixEntry[suffixes.length - simpleCount];
                // i keeps counting on from where the simple selection stopped, so extendedSuffixes
                // receives every entry after the first 30, with j in step from 0.
                for (int j = 0; i < suffixes.length; j++)
                    extendedSuffixes[j] = suffixes[i++];
                sortByName(extendedSuffixes);
            }
            // Written to the working directory with Java's UnicodeBig charset, which is big-endian
            // UTF-16 led by a byte-order mark. Simple suffixes come first, then extended ones, one
            // per line.
            String outputFile = "suffix.tmp";
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UnicodeBig"));
            if (verbose)
                System.out.println("Writing " + outputFile);
            for (i = 0; i < simpleSuffixes.length; i++)
                writer.println(simpleSuffixes[i].suffix);
            // Extended suffixes are written only when their secondaryScore is positive, whatever
            // their primary score.
            for (i = 0; extendedSuffixes != null && i < extendedSuffixes.length; i++)
                if (extendedSuffixes[i].stats.secondaryScore > 0)
                    writer.println(extendedSuffixes[i].suffix);
            writer.close();
            System.out.println(outputFile + " created.");
            return outputFile;
        } catch (Exception ex) {
            System.err.println(ex);
            ex.printStackTrace();
            System.exit(0);
        }
        return null;
    }

    private static void countSuffixes(String sourceFile) throws IOException {
        DataInputStream test = new DataInputStream(new FileInputStream(sourceFile));
        // The first two bytes are read as one char. If they match either checked value, the file
        // is decoded with Java's Unicode charset, which uses that byte-order mark to pick the byte
        // order; otherwise the platform default charset is used.
        char signature = test.readChar();
        String encoding = null;
        if ((int)signature == 65279 || (int)signature == 65534) {
            encoding = "Unicode";
        }
        test.close();
        BufferedReader reader = null;
        if (encoding == null)
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile)));
        else
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile), encoding));
        // Suffixes never start within a word's first three characters, and they are at most 32
        // characters long.
        int minLength = 3;
        String previousLine = "";
        int maxSuffixLength = 32;
        int minSuffixLength = 1;
        for (boolean eof = false; !eof;) {
            String line = reader.readLine();
            if (line == null) {
                eof = true;
                continue;
            }
            // Blank lines and lines starting with # are skipped and do not become previousLine.
            if (line.length() == 0 || line.startsWith("#"))
                continue;
            // sharedLength counts characters equal to the previous word's, from index 3 up to the
            // first difference. For example, walking after talking shares "king", giving 4.
            int sharedLength = 0;
            for (int i = minLength; i < previousLine.length() && i < line.length(); i++)
                if (line.charAt(i) == previousLine.charAt(i))
                    sharedLength++;
                else
                    break;
            // Tries suffixes from longest to shortest that start at or after index 3 plus
            // sharedLength. Unknown suffixes are added with count 0 and the scan continues; the
            // first suffix already in the table has its count raised and ends the scan. For
            // example, running after talking adds "ning", then raises "ing", leaving "ng" and "g"
            // untouched.
            for (int i = maxSuffixLength; i >= minSuffixLength; i--) {
                int suffixStart = line.length() - i;
                if (suffixStart >= minLength + sharedLength) {
                    String suffix = line.substring(suffixStart);
                    SuffixStatistics existing = (SuffixStatistics)suffixTable.get(suffix);
                    if (existing != null) {
                        existing.count++;
                        suffixTable.put(suffix, existing);
                        break;
                    }
                    SuffixStatistics suffixStats = new SuffixStatistics();
                    suffixStats.count = 0;
                    suffixStats.score = 0;
                    suffixStats.secondaryScore = 0;
                    suffixTable.put(suffix, suffixStats);
                }
            }
            previousLine = line;
        }
        reader.close();
    }

    /**
     * Shell sort with the gap halved each round, placing higher scores first; an array of zero or
     * one entries is left as it is.
     */
    private static void sortByScore(SuffixEntry array[]) {
        int gap = array.length / 2;
        for (; gap > 0; gap /= 2)
            for (int i = gap; i < array.length; i++) {
                int j = i - gap;
                for (; j >= 0 && array[j].stats.score <= array[j + gap].stats.score; j -= gap) {
                    SuffixEntry temp = array[j];
                    array[j] = array[j + gap];
                    array[j + gap] = temp;
                }

            }

    }

    /**
     * Same Shell sort, ascending by String.compareTo, which orders strings by their UTF-16 char
     * values.
     */
    private static void sortByName(SuffixEntry array[]) {
        int gap = array.length / 2;
        for (; gap > 0; gap /= 2)
            for (int i = gap; i < array.length; i++) {
                int j = i - gap;
                for (; j >= 0 && array[j].suffix.compareTo(array[j + gap].suffix) > 0; j -= gap) {
                    SuffixEntry temp = array[j];
                    array[j] = array[j + gap];
                    array[j + gap] = temp;
                }

            }

    }

    private static void printUsage() {
        System.out.println("Usage: SqLex [-k key] buildfile");
        System.out.println("The build file contains the following items:");
        System.out.println("CompressedLexiconFile = (name of compressed lexicon to be created)");
        System.out.println("SuffixFile = (name of file containing common suffixes) (optional)");
        System.out.println("Language = (language code in hexadecimal)");
        System.out.println("LexiconFiles = (comma-separated list of lexicon files to be compressed)");
    }



}
