package app.annotation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The font families to ignore, one name a line in ignorefonts.txt.
 */
class IgnoredFonts {

    private static final Set<String> names = new HashSet<String>();

    /**
     * Reads the names from the file. A missing or unreadable file leaves the list as it is: this
     * runs in ProductEdition's class initializer, where a throw would fail the class.
     */
    static void load(File file) {
        if (!file.isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().length() > 0) {
                    names.add(line.trim());
                }
            }
        } catch (IOException ex) {
            ErrorLog.warn(ex);
        }
    }
}
