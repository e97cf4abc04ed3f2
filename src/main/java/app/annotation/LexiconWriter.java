package app.annotation;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes a compressed lexicon. Header (not keyed): int language code, int word count, short simple
 * suffix count, short extended suffix count. Then 16-bit units, each XOR-ed with the high half of
 * the LexiconKey at even and the low half at odd positions: every suffix followed by 0, then one
 * record per word: the number of characters taken from the previous word (3 + shared characters
 * when both share the first three, else 0), the remaining characters up to the suffix, and a
 * terminator: 0 (no suffix), 2 + k (simple suffix k) or 1 followed by j (extended suffix j).
 */
class LexiconWriter {

    public boolean verbose;

    private String outputFile;
    private int languageCode;
    private Vector suffixes = new Vector();
    private int simpleCount;
    private Hashtable suffixCodes = new Hashtable();
    private StringBuffer records = new StringBuffer();
    private int wordCount;

    LexiconWriter(String outputFile, String suffixFile, int languageCode) throws IOException {
        this.outputFile = outputFile;
        this.languageCode = languageCode;
        // "UTF-16" takes the byte order from the mark the compressor writes.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(suffixFile), "UTF-16"));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                if (line.length() > 0)
                    suffixes.add(line);
        } finally {
            reader.close();
        }
        if (suffixes.size() > 65534)
            throw new IOException(suffixFile + " holds more than 65534 suffixes");
        simpleCount = Math.min(30, suffixes.size());
        for (int i = 0; i < suffixes.size(); i++)
            suffixCodes.put(suffixes.get(i), Integer.valueOf(i));
    }

    void compress(String sourceFile) throws IOException {
        DataInputStream test = new DataInputStream(new FileInputStream(sourceFile));
        char signature = test.readChar();
        test.close();
        BufferedReader reader;
        if ((int)signature == 65279 || (int)signature == 65534)
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile), "Unicode"));
        else
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile)));
        String previousLine = "";
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                for (int i = 0; i < line.length(); i++)
                    if (line.charAt(i) < ' ')
                        throw new IOException("Control character in word: " + line);
                addWord(previousLine, line);
                previousLine = line;
            }
        } finally {
            reader.close();
        }
        if (verbose)
            System.out.println(wordCount + " words");
    }

    private void addWord(String previousLine, String line) {
        int sharedLength = 0;
        for (int i = 3; i < previousLine.length() && i < line.length(); i++)
            if (line.charAt(i) == previousLine.charAt(i))
                sharedLength++;
            else
                break;
        int prefix = 0;
        if (line.length() >= 3 && previousLine.length() >= 3 && line.regionMatches(0, previousLine, 0, 3))
            prefix = 3 + sharedLength;
        int end = line.length();
        Integer code = null;
        for (int i = 32; i >= 1 && code == null; i--) {
            if (line.length() - i >= 3 + sharedLength) {
                code = (Integer)suffixCodes.get(line.substring(line.length() - i));
                if (code != null)
                    end = line.length() - i;
            }
        }
        records.append((char)prefix);
        records.append(line, prefix, end);
        if (code == null)
            records.append((char)0);
        else if (code.intValue() < simpleCount)
            records.append((char)(2 + code.intValue()));
        else
            records.append((char)1).append((char)(code.intValue() - simpleCount));
        wordCount++;
    }

    void finish() throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
        try {
            out.writeInt(languageCode);
            out.writeInt(wordCount);
            out.writeShort(simpleCount);
            out.writeShort(suffixes.size() - simpleCount);
            StringBuffer units = new StringBuffer();
            for (int i = 0; i < suffixes.size(); i++)
                units.append((String)suffixes.get(i)).append((char)0);
            units.append(records);
            int key = LexiconKey.getKey();
            for (int i = 0; i < units.length(); i++)
                out.writeChar(units.charAt(i) ^ (i % 2 == 0 ? key >>> 16 : key & 0xFFFF));
        } finally {
            out.close();
        }
    }
}
