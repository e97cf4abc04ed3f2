/*
 * Works out which product and edition this installation runs as by reading
 * product_edition.properties files, and publishes the result through public static fields that the
 * rest of the program reads. The static initializer loads an ignore-fonts list and then calls
 * loadEdition, so the fields are filled the first time the class is touched; the field
 * initializers only supply values that survive when loading stops early. loadEdition reads a
 * shared file found by findEditionFile and lets a per-user file replace the edition. It then maps
 * the product code and edition name to ids, titles, labels and numbers. setEdition stores a new
 * edition name in whichever file resolveEditionFile judges writable and then reruns loadEdition so
 * the fields follow. No method is synchronized, so every caller shares the same statics without
 * locking.
 */
package app.annotation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * Holds only static fields and static methods; no instance is needed, and because every field is
 * public and non-final, any caller can change a value between loads.
 */
public class ProductEdition {

    // 1 = Viewer
    // 2 = Community
    // 3 = Personal
    // 4 = Workflowmatic
    // 5 = Modeler
    // 6 = Analyst
    // 7 = Standard
    // 8 = Java
    // 9 = .NET
    // 10 = PHP
    // 11 = Animacian
    // 12 = Professional
    // 13 = Simulacian
    // 14 = Enterprise
    public static String editionTitle = "Acme Modeler for UML Professional Edition";
    /**
     * Assigned by loadEdition only in the main-product branch and in the last two product
     * branches; for every other product code it keeps the initializer value or whatever an earlier
     * load left.
     */
    public static String productName = "Acme Modeler for UML";
    /**
     * Edition id following the list above, or -1 once loadEdition meets a name it does not know;
     * setEdition compares its argument against this value to skip needless writes.
     */
    public static int editionId = 12;
    /**
     * Short label paired with editionTitle; each branch of loadEdition sets the two together.
     */
    public static String editionLabel = "VP-UML PE";
    /**
     * Like productName, written only by three product branches and otherwise left as it was.
     */
    public static String productCode = "VP-UML";

    /**
     * Each branch for a known product code writes these same values again, so the initializers
     * matter only when loading fails or the product code matches no branch.
     */
    public static String version = "10.2";
    public static String releaseVersion = "10.2";
    public static String buildDate = "20130618";

    /**
     * One character per product code, set at the top of each branch in loadEdition; all the
     * database-tool codes share one letter.
     */
    public static char productLetter = 't';
    /**
     * Combined product-and-edition number. In the integration blocks the tens digit marks the
     * block and the units digit the edition: 1 Enterprise, 2 Professional, 3 Standard, 4 Modeler,
     * 5 Personal, 6 Community or any other name, 7 Viewer. For example, the block numbered in the
     * thirties gives 33 for Standard, and the main product uses the same units with no tens.
     */
    public static int editionNumber = 2;

    /**
     * Starts null and is filled per product by loadEdition; because it persists between loads, a
     * later load with an unrecognised product code keeps the previous product's arrays.
     */
    public static String[] editionTitles;
    /**
     * Every branch that assigns editionTitles assigns this too, with labels at the same indexes as
     * their titles.
     */
    public static String[] editionLabels;

    /**
     * Absolute path of the shared file loadEdition tried to read, set before the read, so it holds
     * a path even when the file is missing.
     */
    public static String configPath;
    /**
     * Names of the keys the last load read edition and product from: the prefixed forms, or the
     * plain ones after the fallback in loadEdition.
     */
    public static String editionKey;
    public static String productKey;
    /**
     * Raw product value from the shared file, taken before any remapping; setEdition builds its
     * per-user key from it.
     */
    public static String productId;

    static {
        // read the list of fonts to ignore
        File file = new File("../resources/ignorefonts.txt");
        // Looked for first under ../resources, then under sde in the working directory, then under
        // the base path; if none of the three exists, the last candidate is still passed to
        // IgnoredFonts.load.
        if (!file.exists()) {
            file = new File("sde/" + "ignorefonts.txt");
        }
        if (!file.exists()) {
            // The base path is joined by plain concatenation, so it needs a trailing separator for
            // the result to land inside sde.
            String path = ErrorFilePath.getBasePath();
            file = new File(path + "sde/" + "ignorefonts.txt");
        }
        IgnoredFonts.load(file);
        // Static field initializers come earlier in textual order and run first, so a successful
        // load overwrites the defaults above.
        loadEdition();
    }

    /**
     * Stores the name for id and reloads. Every property read is written back along with the
     * changed key. So when the shared file cannot be written, its contents are copied into the
     * per-user file with only the edition changed.
     */
    public static void setEdition(int id) {
        // The early return avoids rewriting the file when nothing would change. After an unknown
        // edition, editionId is -1, so any argument proceeds.
        if (id == editionId) return;
        File readFile = resolveEditionFile(false);
        Properties config = new Properties();
        try {
            // A missing file throws here and lands in the outer catch, leaving config empty, so
            // only the edition key gets written; a parse failure is logged as a warning and keeps
            // any entries already loaded.
            final FileInputStream input = new FileInputStream(readFile);
            try {
                config.load(input);
            } catch (Exception e) {
                ErrorLog.warn(e);
            } finally {
                // Closing in finally releases the stream even when parsing fails; an IOException
                // from close reaches the outer catch.
                input.close();
            }
        } catch (IOException ex) {
            ErrorLog.error(ex);
        }

        // Chosen apart from the read file because the file read may be the shared one while the
        // file written is the per-user one.
        File writeFile = resolveEditionFile(true);

        String key = "edition";
        // optional product prefix for the keys
        String prefix = System.getProperty("vpproduct", "");
        // A non-empty vpproduct system property wins. Otherwise, and only when the target is the
        // per-user file, the key becomes productId followed by edition, the same key that
        // loadEdition's per-user lookup reads; productId X gives Xedition.
        if (prefix != null && prefix.length() > 0) {
            key = prefix + key;
        } else if (writeFile.equals(
                UserDirectory.getFile("product_edition.properties"))) {
            key = productId + key;
        }

        // Ids with no case below, such as 0 or 15, keep this Community default, so the stored
        // value is always one of the listed names and never the number itself.
        String edition = "Community";
        switch (id) {
            case 1:
                edition = "Viewer";
                break;
            case 2:
                edition = "Community";
                break;
            case 3:
                edition = "Personal";
                break;
            case 4:
                edition = "Workflowmatic";
                break;
            case 5:
                edition = "Modeler";
                break;
            case 6:
                edition = "Analyst";
                break;
            case 7:
                edition = "Standard";
                break;
            case 8:
                edition = "Java";
                break;
            case 9:
                edition = ".NET";
                break;
            case 11:
                edition = "Animacian";
                break;
            case 12:
                edition = "Professional";
                break;
            case 13:
                edition = "Simulacian";
                break;
            case 14:
                edition = "Enterprise";
                break;

        }
        // put replaces any value under the same key and leaves every other property from the read
        // file as it was.
        config.put(key, edition);

        try {
            // FileWriter truncates the target, so afterwards the file holds exactly what store
            // writes; on failure the error is logged and the reload below still reads whatever is
            // on disk.
            FileWriter out = new FileWriter(writeFile);
            config.store(out, "");
            out.close();
        } catch (IOException ex) {
            ErrorLog.error(ex);
        }

        // Reloading re-derives every field from disk, so editionId ends up as what loadEdition
        // maps the stored name to, not necessarily the id passed in.
        loadEdition();
    }

    /**
     * Rebuilds the fields from the files in a fixed order. It reads the shared file, applies the
     * per-user edition override and folds some product codes into the main product. It then turns
     * the edition name into editionId, and finally one branch per product code sets titles,
     * labels, numbers and version fields. Any Throwable ends the load with a report, and fields
     * assigned before it keep their new values.
     */
    private static void loadEdition() {
        try {

            File f = findEditionFile();
            // Taken before opening, so configPath names the file even if opening it fails.
            configPath = f.getAbsolutePath();

            Properties config = new Properties();
            // A missing shared file throws FileNotFoundException here and skips the rest of the
            // method through the Throwable catch at its end.
            final FileInputStream in = new FileInputStream(f);
            try {
                config.load(in);
            } catch (Exception ex) {
                ErrorLog.error(ex);
            } finally {
                in.close();
            }

            String key = "edition";
            String productKeyName = "product";
            // optional product prefix for the keys
            String prefix = System.getProperty("vpproduct", "");
            // With prefix P the lookups use Pedition and Pproduct; with no prefix they use the
            // plain keys, and the fallback below then reads the same keys again.
            if (prefix != null && prefix.length() > 0) {
                key = prefix + key;
                productKeyName = prefix + productKeyName;
            }
            String edition = config.getProperty(key);
            String product = config.getProperty(productKeyName);

            // The per-user file can replace only the edition, never the product; it is keyed by
            // the raw product value, so for product X an entry Xedition there beats the shared
            // value, and an absent entry leaves the shared edition.
            File overrideFile = UserDirectory.getFile("product_edition.properties");
            if (overrideFile.exists()) {
                final FileInputStream overrideIn = new FileInputStream(overrideFile);
                Properties overrideConfig = new Properties();
                try {
                    overrideConfig.load(overrideIn);
                    String overrideEdition = overrideConfig.getProperty(product + "edition");
                    if (overrideEdition != null) {
                        edition = overrideEdition;
                    }
                } catch (Exception ex) {
                    ErrorLog.error(ex);
                } finally {
                    // Closed in finally so the per-user stream is released even when its parse
                    // fails.
                    overrideIn.close();
                }
            }

            // Saved before the remapping below, so setEdition's per-user key matches the code
            // found on disk rather than the folded one.
            productId = product;
            // These five codes become the main product at Standard whatever edition was read,
            // while the four in the next test become the main product and keep their edition;
            // productId still holds the original code in both cases.
            if ("DB-VA".equals(product) ||
                    "DBVA-EC".equals(product) ||
                    "DBVA-NB".equals(product) ||
                    "DBVA-IJ".equals(product) ||
                    "DBVA-VS".equals(product)) {
                product = "VP-UML";
                edition = "Standard";
            } else if ("SDE-EC".equals(product) ||
                    "SDE-NB".equals(product) ||
                    "SDE-IJ".equals(product) ||
                    "SDE-VS".equals(product)) {
                product = "VP-UML";
            }
            // Falls back to the unprefixed keys when the prefixed edition is missing or empty. The
            // product is re-read raw, so both the override and the remapping above are dropped.
            // key and productKeyName are reset, so editionKey and productKey name the keys actually used.
            if (edition == null || edition.length() == 0) {
                key = "edition";
                productKeyName = "product";
                edition = config.getProperty(key);
                product = config.getProperty(productKeyName);
                // Kept in step with the re-read product, so setEdition builds its per-user key
                // from the value this fallback actually used.
                productId = product;
            }

            /* Agilian */
            if ("Simulacian".equals(edition) && "Agilian".equals(product)) {
                // Runs after the fallback, so this pair maps to Enterprise whichever path supplied
                // it, and the chain below then yields 14.
                edition = "Enterprise";
            }

            // Recorded only now, so they name the keys left after any fallback reset.
            editionKey = key;
            productKey = productKeyName;
            // Maps the name to the ids listed at the top of the class. Matching uses String.equals
            // and is case-sensitive, so professional gives -1, as do null, an empty string and any
            // unlisted name.
            if ("Enterprise".equals(edition)) {
                editionId = 14;
            } else if ("Simulacian".equals(edition)) {
                editionId = 13;
            } else if ("Professional".equals(edition)) {
                editionId = 12;
            } else if ("Animacian".equals(edition)) {
                editionId = 11;
            } else if ("Standard".equals(edition)) {
                editionId = 7;
            } else if ("Analyst".equals(edition)) {
                editionId = 6;
            } else if ("Modeler".equals(edition)) {
                editionId = 5;
            } else if ("Personal".equals(edition)) {
                editionId = 3;
            } else if ("Java".equals(edition)) {
                editionId = 8;
            } else if (".NET".equals(edition)) {
                editionId = 9;
            } else if ("PHP".equals(edition)) {
                editionId = 10;
            } else if ("Viewer".equals(edition)) {
                editionId = 1;
            } else if ("Workflowmatic".equals(edition)) {
                editionId = 4;
            } else if ("Community".equals(edition)) {
                editionId = 2;
            } else {
                editionId = -1;
            }

            // Within this block an edition that is not listed, such as Analyst, gets the Community
            // title and number 6, while editionId keeps the 6 it took from the chain above.
            if ("VP-UML".equals(product)) {
                productLetter = 'u';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                productName = "Acme Modeler for UML";
                productCode = "VP-UML";
                if ("Enterprise".equals(edition)) {
                    editionTitle = "Acme Modeler for UML Enterprise Edition";
                    editionLabel = "VP-UML EE";
                    editionNumber = 1;
                } else if ("Professional".equals(edition)) {
                    editionTitle = "Acme Modeler for UML Professional Edition";
                    editionLabel = "VP-UML PE";
                    editionNumber = 2;
                } else if ("Standard".equals(edition)) {
                    editionTitle = "Acme Modeler for UML Standard Edition";
                    editionLabel = "VP-UML SE";
                    editionNumber = 3;
                } else if ("Modeler".equals(edition)) {
                    editionTitle = "Acme Modeler for UML Modeler Edition";
                    editionLabel = "VP-UML ME";
                    editionNumber = 4;
                } else if ("Personal".equals(edition)) {
                    editionTitle = "Acme Modeler for UML Personal Edition";
                    editionLabel = "VP-UML LE";
                    editionNumber = 5;
                } else if ("Viewer".equals(edition)) {
                    editionTitle = "Acme Modeler for UML Viewer Edition";
                    editionLabel = "VP-UML VE";
                    editionNumber = 7;
                } else {
                    editionTitle = "Acme Modeler for UML Community Edition";
                    editionLabel = "VP-UML CE";
                    editionNumber = 6;
                }
                // These are field reads that alias the I18NContants arrays rather than copy them,
                // so writing an element through editionTitles changes it for every reader.
                editionTitles = I18NContants.VP_UML_EDITION_TITLES;
                editionLabels = I18NContants.VP_UML_EDITION_LABELS;
            } else if ("SDE-EC".equals(product)) {
                // Each integration block from here on follows one pattern: a product letter, the
                // same version fields, seven edition outcomes numbered by the scheme on
                // editionNumber, then the matching I18NContants arrays. Names such as Analyst or
                // Java fall to Community, here 16.
                productLetter = 'e';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                if ("Enterprise".equals(edition)) {
                    editionTitle = "Smart Development Environment Enterprise Edition for Eclipse";
                    editionLabel = "SDE EE-EC";
                    editionNumber = 11;
                } else if ("Professional".equals(edition)) {
                    editionTitle = "Smart Development Environment Professional Edition for Eclipse";
                    editionLabel = "SDE PE-EC";
                    editionNumber = 12;
                } else if ("Standard".equals(edition)) {
                    editionTitle = "Smart Development Environment Standard Edition for Eclipse";
                    editionLabel = "SDE SE-EC";
                    editionNumber = 13;
                } else if ("Modeler".equals(edition)) {
                    editionTitle = "Smart Development Environment Modeler Edition for Eclipse";
                    editionLabel = "SDE ME-EC";
                    editionNumber = 14;
                } else if ("Personal".equals(edition)) {
                    editionTitle = "Smart Development Environment Personal Edition for Eclipse";
                    editionLabel = "SDE LE-EC";
                    editionNumber = 15;
                } else if ("Viewer".equals(edition)) {
                    editionTitle = "Smart Development Environment Viewer Edition for Eclipse";
                    editionLabel = "SDE VE-EC";
                    editionNumber = 17;
                } else {
                    editionTitle = "Smart Development Environment Community Edition for Eclipse";
                    editionLabel = "SDE CE-EC";
                    editionNumber = 16;
                }
                editionTitles = I18NContants.SDE_EC_EDITION_TITLES;
                editionLabels = I18NContants.SDE_EC_EDITION_LABELS;
            } else if ("SDE-IJ".equals(product)) {
                // Numbers 51 to 57; as in every such block, Community is 56 and Viewer is 57, so
                // the default sits below Viewer in the numbering.
                productLetter = 'i';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                if ("Enterprise".equals(edition)) {
                    editionTitle = "Smart Development Environment Enterprise Edition for IntelliJ";
                    editionLabel = "SDE EE-IJ";
                    editionNumber = 51;
                } else if ("Professional".equals(edition)) {
                    editionTitle = "Smart Development Environment Professional Edition for IntelliJ";
                    editionLabel = "SDE PE-IJ";
                    editionNumber = 52;
                } else if ("Standard".equals(edition)) {
                    editionTitle = "Smart Development Environment Standard Edition for IntelliJ";
                    editionLabel = "SDE SE-IJ";
                    editionNumber = 53;
                } else if ("Modeler".equals(edition)) {
                    editionTitle = "Smart Development Environment Modeler Edition for IntelliJ";
                    editionLabel = "SDE ME-IJ";
                    editionNumber = 54;
                } else if ("Personal".equals(edition)) {
                    editionTitle = "Smart Development Environment Personal Edition for IntelliJ";
                    editionLabel = "SDE LE-IJ";
                    editionNumber = 55;
                } else if ("Viewer".equals(edition)) {
                    editionTitle = "Smart Development Environment Viewer Edition for IntelliJ";
                    editionLabel = "SDE VE-IJ";
                    editionNumber = 57;
                } else {
                    editionTitle = "Smart Development Environment Community Edition for IntelliJ";
                    editionLabel = "SDE CE-IJ";
                    editionNumber = 56;
                }
                editionTitles = I18NContants.SDE_IJ_EDITION_TITLES;
                editionLabels = I18NContants.SDE_IJ_EDITION_LABELS;
            } else if ("SDE-JB".equals(product)) {
                // Numbers 21 to 27 in the same order; this code is not among those folded into the
                // main product, so it is handled here directly.
                productLetter = 'j';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                if ("Enterprise".equals(edition)) {
                    editionTitle = "Smart Development Environment Enterprise Edition for JBuilder";
                    editionLabel = "SDE EE-JB";
                    editionNumber = 21;
                } else if ("Professional".equals(edition)) {
                    editionTitle = "Smart Development Environment Professional Edition for JBuilder";
                    editionLabel = "SDE PE-JB";
                    editionNumber = 22;
                } else if ("Standard".equals(edition)) {
                    editionTitle = "Smart Development Environment Standard Edition for JBuilder";
                    editionLabel = "SDE SE-JB";
                    editionNumber = 23;
                } else if ("Modeler".equals(edition)) {
                    editionTitle = "Smart Development Environment Modeler Edition for JBuilder";
                    editionLabel = "SDE ME-JB";
                    editionNumber = 24;
                } else if ("Personal".equals(edition)) {
                    editionTitle = "Smart Development Environment Personal Edition for JBuilder";
                    editionLabel = "SDE LE-JB";
                    editionNumber = 25;
                } else if ("Viewer".equals(edition)) {
                    editionTitle = "Smart Development Environment Viewer Edition for JBuilder";
                    editionLabel = "SDE VE-JB";
                    editionNumber = 27;
                } else {
                    editionTitle = "Smart Development Environment Community Edition for JBuilder";
                    editionLabel = "SDE CE-JB";
                    editionNumber = 26;
                }
                editionTitles = I18NContants.SDE_JB_EDITION_TITLES;
                editionLabels = I18NContants.SDE_JB_EDITION_LABELS;
            } else if ("SDE-JD".equals(product)) {
                // Numbers 61 to 67, following the same pattern and default.
                productLetter = 'd';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                if ("Enterprise".equals(edition)) {
                    editionTitle = "Smart Development Environment Enterprise Edition for JDeveloper";
                    editionLabel = "SDE EE-JD";
                    editionNumber = 61;
                } else if ("Professional".equals(edition)) {
                    editionTitle = "Smart Development Environment Professional Edition for JDeveloper";
                    editionLabel = "SDE PE-JD";
                    editionNumber = 62;
                } else if ("Standard".equals(edition)) {
                    editionTitle = "Smart Development Environment Standard Edition for JDeveloper";
                    editionLabel = "SDE SE-JD";
                    editionNumber = 63;
                } else if ("Modeler".equals(edition)) {
                    editionTitle = "Smart Development Environment Modeler Edition for JDeveloper";
                    editionLabel = "SDE ME-JD";
                    editionNumber = 64;
                } else if ("Personal".equals(edition)) {
                    editionTitle = "Smart Development Environment Personal Edition for JDeveloper";
                    editionLabel = "SDE LE-JD";
                    editionNumber = 65;
                } else if ("Viewer".equals(edition)) {
                    editionTitle = "Smart Development Environment Viewer Edition for JDeveloper";
                    editionLabel = "SDE VE-JD";
                    editionNumber = 67;
                } else {
                    editionTitle = "Smart Development Environment Community Edition for JDeveloper";
                    editionLabel = "SDE CE-JD";
                    editionNumber = 66;
                }
                editionTitles = I18NContants.SDE_JD_EDITION_TITLES;
                editionLabels = I18NContants.SDE_JD_EDITION_LABELS;
            } else if ("SDE-NB".equals(product)) {
                // Numbers 31 to 37; for instance, Personal gives 35 and a null edition gives 36.
                productLetter = 'n';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                if ("Enterprise".equals(edition)) {
                    editionTitle = "Smart Development Environment Enterprise Edition for NetBeans";
                    editionLabel = "SDE EE-NB";
                    editionNumber = 31;
                } else if ("Professional".equals(edition)) {
                    editionTitle = "Smart Development Environment Professional Edition for NetBeans";
                    editionLabel = "SDE PE-NB";
                    editionNumber = 32;
                } else if ("Standard".equals(edition)) {
                    editionTitle = "Smart Development Environment Standard Edition for NetBeans";
                    editionLabel = "SDE SE-NB";
                    editionNumber = 33;
                } else if ("Modeler".equals(edition)) {
                    editionTitle = "Smart Development Environment Modeler Edition for NetBeans";
                    editionLabel = "SDE ME-NB";
                    editionNumber = 34;
                } else if ("Personal".equals(edition)) {
                    editionTitle = "Smart Development Environment Personal Edition for NetBeans";
                    editionLabel = "SDE LE-NB";
                    editionNumber = 35;
                } else if ("Viewer".equals(edition)) {
                    editionTitle = "Smart Development Environment Viewer Edition for NetBeans";
                    editionLabel = "SDE VE-NB";
                    editionNumber = 37;
                } else {
                    editionTitle = "Smart Development Environment Community Edition for NetBeans";
                    editionLabel = "SDE CE-NB";
                    editionNumber = 36;
                }
                editionTitles = I18NContants.SDE_NB_EDITION_TITLES;
                editionLabels = I18NContants.SDE_NB_EDITION_LABELS;
            } else if ("SDE-WW".equals(product)) {
                // Numbers 71 to 77; this code is also not folded earlier.
                productLetter = 'w';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                if ("Enterprise".equals(edition)) {
                    editionTitle = "Smart Development Environment Enterprise Edition for WebLogic Workshop";
                    editionLabel = "SDE EE-WW";
                    editionNumber = 71;
                } else if ("Professional".equals(edition)) {
                    editionTitle = "Smart Development Environment Professional Edition for WebLogic Workshop";
                    editionLabel = "SDE PE-WW";
                    editionNumber = 72;
                } else if ("Standard".equals(edition)) {
                    editionTitle = "Smart Development Environment Standard Edition for WebLogic Workshop";
                    editionLabel = "SDE SE-WW";
                    editionNumber = 73;
                } else if ("Modeler".equals(edition)) {
                    editionTitle = "Smart Development Environment Modeler Edition for WebLogic Workshop";
                    editionLabel = "SDE ME-WW";
                    editionNumber = 74;
                } else if ("Personal".equals(edition)) {
                    editionTitle = "Smart Development Environment Personal Edition for WebLogic Workshop";
                    editionLabel = "SDE LE-WW";
                    editionNumber = 75;
                } else if ("Viewer".equals(edition)) {
                    editionTitle = "Smart Development Environment Viewer Edition for WebLogic Workshop";
                    editionLabel = "SDE VE-WW";
                    editionNumber = 77;
                } else {
                    editionTitle = "Smart Development Environment Community Edition for WebLogic Workshop";
                    editionLabel = "SDE CE-WW";
                    editionNumber = 76;
                }
                editionTitles = I18NContants.SDE_WW_EDITION_TITLES;
                editionLabels = I18NContants.SDE_WW_EDITION_LABELS;
            } else if ("SDE-VS".equals(product)) {
                // Numbers 41 to 47, with the same pattern and Community default.
                productLetter = 'v';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                if ("Enterprise".equals(edition)) {
                    editionTitle = "Smart Development Environment Enterprise Edition for Visual Studio";
                    editionLabel = "SDE EE-VS";
                    editionNumber = 41;
                } else if ("Professional".equals(edition)) {
                    editionTitle = "Smart Development Environment Professional Edition for Visual Studio";
                    editionLabel = "SDE PE-VS";
                    editionNumber = 42;
                } else if ("Standard".equals(edition)) {
                    editionTitle = "Smart Development Environment Standard Edition for Visual Studio";
                    editionLabel = "SDE SE-VS";
                    editionNumber = 43;
                } else if ("Modeler".equals(edition)) {
                    editionTitle = "Smart Development Environment Modeler Edition for Visual Studio";
                    editionLabel = "SDE ME-VS";
                    editionNumber = 44;
                } else if ("Personal".equals(edition)) {
                    editionTitle = "Smart Development Environment Personal Edition for Visual Studio";
                    editionLabel = "SDE LE-VS";
                    editionNumber = 45;
                } else if ("Viewer".equals(edition)) {
                    editionTitle = "Smart Development Environment Viewer Edition for Visual Studio";
                    editionLabel = "SDE VE-VS";
                    editionNumber = 47;
                } else {
                    editionTitle = "Smart Development Environment Community Edition for Visual Studio";
                    editionLabel = "SDE CE-VS";
                    editionNumber = 46;
                }
                editionTitles = I18NContants.SDE_VS_EDITION_TITLES;
                editionLabels = I18NContants.SDE_VS_EDITION_LABELS;
            } else if ("SDE-CT".equals(product)) {
                // Numbers 81 to 87; an unknown edition gives 86.
                productLetter = 'r';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                if ("Enterprise".equals(edition)) {
                    editionTitle = "Smart Development Environment Enterprise Edition for C++";
                    editionLabel = "SDE EE-CT";
                    editionNumber = 81;
                } else if ("Professional".equals(edition)) {
                    editionTitle = "Smart Development Environment Professional Edition for C++";
                    editionLabel = "SDE PE-CT";
                    editionNumber = 82;
                } else if ("Standard".equals(edition)) {
                    editionTitle = "Smart Development Environment Standard Edition for C++";
                    editionLabel = "SDE SE-CT";
                    editionNumber = 83;
                } else if ("Modeler".equals(edition)) {
                    editionTitle = "Smart Development Environment Modeler Edition for C++";
                    editionLabel = "SDE ME-CT";
                    editionNumber = 84;
                } else if ("Personal".equals(edition)) {
                    editionTitle = "Smart Development Environment Personal Edition for C++";
                    editionLabel = "SDE LE-CT";
                    editionNumber = 85;
                } else if ("Viewer".equals(edition)) {
                    editionTitle = "Smart Development Environment Viewer Edition for C++";
                    editionLabel = "SDE VE-CT";
                    editionNumber = 87;
                } else {
                    editionTitle = "Smart Development Environment Community Edition for C++";
                    editionLabel = "SDE CE-CT";
                    editionNumber = 86;
                }
                editionTitles = I18NContants.SDE_CT_EDITION_TITLES;
                editionLabels = I18NContants.SDE_CT_EDITION_LABELS;
            } else if ("DB-VA".equals(product)) {
                // Fixed title, label and number 91 whatever the edition; the arrays list five
                // titles with labels at the same indexes, the base title first.
                productLetter = 'a';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                editionTitle = "DB Visual Architect";
                editionLabel = "DBVA";
                editionNumber = 91;
                editionTitles = new String[]{"DB Visual Architect",
                        "DB Visual Architect PHP Edition",
                        "DB Visual Architect .NET Edition",
                        "DB Visual Architect Java Edition",
                        "DB Visual Architect Viewer Edition"
                };
                editionLabels = new String[]{"DBVA",
                        "DBVA PHP",
                        "DBVA .NET",
                        "DBVA Java",
                        "DBVA Viewer"
                };
            } else if ("DBVA-EC".equals(product)) {
                // Ignores the edition, like the other database-tool codes without edition checks
                // below; it always gives 94 and three-entry arrays with the base title first.
                productLetter = 'a';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";

                editionTitle = "DB Visual Architect for Eclipse";
                editionLabel = "DBVA EC";
                editionNumber = 94;
                editionTitles = new String[]{"DB Visual Architect for Eclipse",
                        "DB Visual Architect Java Edition for Eclipse",
                        "DB Visual Architect Viewer Edition for Eclipse"
                };
                editionLabels = new String[]{"DBVA EC",
                        "DBVA Java-EC",
                        "DBVA Viewer-EC"
                };
            } else if ("DBVA-JB".equals(product)) {
                // Here the edition matters: Java gives 97, Viewer gives 122 with one-entry arrays,
                // and any other name, null included, gives the Professional values 96 with three
                // entries.
                productLetter = 'a';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                if ("Java".equals(edition)) {
                    editionTitle = "DB Visual Architect Java Edition for JBuilder";
                    editionLabel = "DBVA Java-JB";
                    editionNumber = 97;
                    editionTitles = new String[]{"DB Visual Architect Professional Edition for JBuilder",
                            "DB Visual Architect Java Edition for JBuilder",
                            "DB Visual Architect Viewer Edition for JBuilder"
                    };
                    editionLabels = new String[]{"DBVA PE-JB",
                            "DBVA Java-JB",
                            "DBVA Viewer-JB"
                    };
                } else if ("Viewer".equals(edition)) {
                    editionTitle = "DB Visual Architect Viewer Edition for JBuilder";
                    editionLabel = "DBVA Viewer-JB";
                    editionNumber = 122;
                    editionTitles = new String[]{"DB Visual Architect Viewer Edition for JBuilder"
                    };
                    editionLabels = new String[]{"DBVA Viewer-JB"
                    };
                } else { // Default to Professional
                    editionTitle = "DB Visual Architect Professional Edition for JBuilder";
                    editionLabel = "DBVA PE-JB";
                    editionNumber = 96;
                    editionTitles = new String[]{"DB Visual Architect Professional Edition for JBuilder",
                            "DB Visual Architect Java Edition for JBuilder",
                            "DB Visual Architect Viewer Edition for JBuilder"
                    };
                    editionLabels = new String[]{"DBVA PE-JB",
                            "DBVA Java-JB",
                            "DBVA Viewer-JB"
                    };
                }
            } else if ("DBVA-IJ".equals(product)) {
                // Fixed number 98 with three entries, whatever the edition.
                productLetter = 'a';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";

                editionTitle = "DB Visual Architect for IntelliJ";
                editionLabel = "DBVA IJ";
                editionNumber = 98;
                editionTitles = new String[]{"DB Visual Architect for IntelliJ",
                        "DB Visual Architect Java Edition for IntelliJ",
                        "DB Visual Architect Viewer Edition for IntelliJ"
                };
                editionLabels = new String[]{"DBVA IJ",
                        "DBVA Java-IJ",
                        "DBVA Viewer-IJ"
                };
            } else if ("DBVA-NB".equals(product)) {
                // Fixed number 100 with three entries, whatever the edition.
                productLetter = 'a';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";

                editionTitle = "DB Visual Architect for NetBeans";
                editionLabel = "DBVA NB";
                editionNumber = 100;
                editionTitles = new String[]{"DB Visual Architect for NetBeans",
                        "DB Visual Architect Java Edition for NetBeans",
                        "DB Visual Architect Viewer Edition for NetBeans"
                };
                editionLabels = new String[]{"DBVA NB",
                        "DBVA Java-NB",
                        "DBVA Viewer-NB"
                };
            } else if ("DBVA-JD".equals(product)) {
                // Java gives 103, Viewer gives 125 with one-entry arrays, and anything else gives
                // 102.
                productLetter = 'a';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                if ("Java".equals(edition)) {
                    editionTitle = "DB Visual Architect Java Edition for JDeveloper";
                    editionLabel = "DBVA Java-JD";
                    editionNumber = 103;
                    editionTitles = new String[]{"DB Visual Architect Professional Edition for JDeveloper",
                            "DB Visual Architect Java Edition for JDeveloper",
                            "DB Visual Architect Viewer Edition for JDeveloper"
                    };
                    editionLabels = new String[]{"DBVA PE-JD",
                            "DBVA Java-JD",
                            "DBVA Viewer-JD"
                    };
                } else if ("Viewer".equals(edition)) {
                    editionTitle = "DB Visual Architect Viewer Edition for JDeveloper";
                    editionLabel = "DBVA Viewer-JD";
                    editionNumber = 125;
                    editionTitles = new String[]{"DB Visual Architect Viewer Edition for JDeveloper"};
                    editionLabels = new String[]{"DBVA Viewer-JD"};
                } else { // Default to Professional
                    editionTitle = "DB Visual Architect Professional Edition for JDeveloper";
                    editionLabel = "DBVA PE-JD";
                    editionNumber = 102;
                    editionTitles = new String[]{"DB Visual Architect Professional Edition for JDeveloper",
                            "DB Visual Architect Java Edition for JDeveloper",
                            "DB Visual Architect Viewer Edition for JDeveloper"
                    };
                    editionLabels = new String[]{"DBVA PE-JD",
                            "DBVA Java-JD",
                            "DBVA Viewer-JD"
                    };
                }
            } else if ("DBVA-WW".equals(product)) {
                // Java gives 105, Viewer gives 126 with one-entry arrays, and anything else gives
                // 104.
                productLetter = 'a';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                if ("Java".equals(edition)) {
                    editionTitle = "DB Visual Architect Java Edition for WebLogic Workshop";
                    editionLabel = "DBVA Java-WW";
                    editionNumber = 105;
                    editionTitles = new String[]{"DB Visual Architect Professional Edition for WebLogic Workshop",
                            "DB Visual Architect Java Edition for WebLogic Workshop",
                            "DB Visual Architect Viewer Edition for WebLogic Workshop"
                    };
                    editionLabels = new String[]{"DBVA PE-WW",
                            "DBVA Java-WW",
                            "DBVA Viewer-WW"
                    };
                } else if ("Viewer".equals(edition)) {
                    editionTitle = "DB Visual Architect Viewer Edition for WebLogic Workshop";
                    editionLabel = "DBVA Viewer-WW";
                    editionNumber = 126;
                    editionTitles = new String[]{"DB Visual Architect Viewer Edition for WebLogic Workshop"};
                    editionLabels = new String[]{"DBVA Viewer-WW"};
                } else { // Default to Professional
                    editionTitle = "DB Visual Architect Professional Edition for WebLogic Workshop";
                    editionLabel = "DBVA PE-WW";
                    editionNumber = 104;
                    editionTitles = new String[]{"DB Visual Architect Professional Edition for WebLogic Workshop",
                            "DB Visual Architect Java Edition for WebLogic Workshop",
                            "DB Visual Architect Viewer Edition for WebLogic Workshop"
                    };
                    editionLabels = new String[]{"DBVA PE-WW",
                            "DBVA Java-WW",
                            "DBVA Viewer-WW"
                    };
                }
            } else if ("DBVA-VS".equals(product)) {
                // Fixed number 106 whatever the edition; the labels are stored exactly as written,
                // spacing included.
                productLetter = 'a';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";

                editionTitle = "DB Visual Architect for Visual Studio";
                editionLabel = "DBVA VS";
                editionNumber = 106;
                editionTitles = new String[]{"DB Visual Architect for Visual Studio",
                        "DB Visual Architect .NET Edition for Visual Studio",
                        "DB Visual Architect Viewer Edition for Visual Studio"
                };
                editionLabels = new String[]{"DBVA VS",
                        "DBVA .NET-VS ",
                        "DBVA Viewer-VS "
                };
            } else if ("Logizian".equals(product)) {
                // Assigns its arrays before the edition checks and, like the main-product block,
                // sets productName and productCode. Analyst gives 111, Standard 112, Professional
                // 113, Viewer 116, Animacian and Simulacian 118, Workflowmatic 119; anything else
                // gives 110.
                productLetter = 'p';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                editionTitles = new String[]{"Logizian Simulacian",
                        "Logizian Animacian",
                        "Logizian Analyst Edition",
                        "Logizian Modeler Edition",
                        "Logizian for Workflowmatic",
                        "Logizian Viewer Edition"
                };
                editionLabels = new String[]{"LZ SN",
                        "LZ AN",
                        "LZ AE",
                        "LZ ME",
                        "LZ WF",
                        "LZ VE"
                };
                productName = "Logizian";
                productCode = "LZ";
                if ("Analyst".equals(edition)) {
                    editionTitle = "Logizian Analyst Edition";
                    editionLabel = "LZ AE";
                    editionNumber = 111;
                } else if ("Viewer".equals(edition)) {
                    editionTitle = "Logizian Viewer Edition";
                    editionLabel = "LZ VE";
                    editionNumber = 116;
                } else if ("Professional".equals(edition)) {
                    editionTitle = "Logizian Professional Edition";
                    editionLabel = "LZ PE";
                    editionNumber = 113;
                } else if ("Standard".equals(edition)) {
                    editionTitle = "Logizian Standard Edition";
                    editionLabel = "LZ SE";
                    editionNumber = 112;
                } else if ("Animacian".equals(edition)) {
                    // Replaces the 11 the chain above set with 13, so Animacian reports the same
                    // id, title, label and number as Simulacian here.
                    editionId = 13;
                    editionTitle = "Logizian Simulacian";
                    editionLabel = "LZ SN";
                    editionNumber = 118;
                } else if ("Simulacian".equals(edition)) {
                    editionTitle = "Logizian Simulacian";
                    editionLabel = "LZ SN";
                    editionNumber = 118;
                } else if ("Workflowmatic".equals(edition)) {
                    version = "10.2";
                    releaseVersion = "10.2";
                    editionTitle = "Logizian for Workflowmatic";
                    editionLabel = "LZ WF";
                    editionNumber = 119;
                } else {
                    // Any other name, null included, gives the Modeler values even though
                    // editionId may be -1 from the chain.
                    editionTitle = "Logizian Modeler Edition";
                    editionLabel = "LZ ME";
                    editionNumber = 110;
                }

            } else if ("Agilian".equals(product)) {
                // Viewer gives 130, Enterprise and Professional both give 133, and anything else
                // gives Standard 131. Simulacian was mapped to Enterprise earlier, so it also
                // reaches 133.
                productLetter = 'g';
                version = "10.2";
                releaseVersion = "10.2";
                buildDate = "20130618";
                editionTitles = new String[]{"Agilian Enterprise",
                        "Agilian Standard Edition",
                        "Agilian Viewer Edition"
                };
                editionLabels = new String[]{"AG EE",
                        "AG SE",
                        "AG VE"
                };
                productName = "Agilian";
                productCode = "AG";

                if ("Viewer".equals(edition)) {
                    editionTitle = "Agilian Viewer Edition";
                    editionLabel = "AG VE";
                    editionNumber = 130;
                } else if ("Professional".equals(edition)) {
                    // Replaces the 12 the chain set, so code comparing editionId sees the
                    // Enterprise id for this product.
                    editionId = 14;
                    editionTitle = "Agilian Enterprise";
                    editionLabel = "AG EE";
                    editionNumber = 133;
                } else if ("Enterprise".equals(edition)) {
                    editionTitle = "Agilian Enterprise";
                    editionLabel = "AG EE";
                    editionNumber = 133;
                } else {
                    editionTitle = "Agilian Standard Edition";
                    editionLabel = "AG SE";
                    editionNumber = 131;
                }

            }

            // Null only if no load has ever assigned the arrays, for example a first load with an
            // unrecognised product code; both then become one-element arrays of the current title
            // and label, which in that case are the initializer values.
            if (editionTitles == null) {
                editionTitles = new String[]{editionTitle};
                editionLabels = new String[]{editionLabel};
            }

        } catch (Throwable ex) {
            // Failures are reported without rethrowing, so class initialization and setEdition
            // carry on with whatever mix of old and new field values the load left.
            ErrorLog.report("Cannot read Product and Edition");
        }
    }

    /**
     * Tries four locations in order: sde under the working directory, sde under
     * ErrorFilePath.getBasePath(), ../resources, then the working directory itself. It returns the
     * last candidate even when it does not exist, so callers learn of a missing file only when
     * they open it.
     */
    private static File findEditionFile() {
        File f = new File("sde/" + "product_edition.properties");
        if (!f.exists()) {
            // Joined by concatenation, so the base path needs a trailing separator for the file to
            // resolve inside sde.
            String path = ErrorFilePath.getBasePath();
            f = new File(path + "sde/" + "product_edition.properties");
        }
        if (!f.exists()) {
            f = new File("../resources/product_edition.properties");
        }
        if (!f.exists()) {
            f = new File("product_edition.properties");
        }
        return f;
    }

    /**
     * Prefers the per-user file when it exists, otherwise the shared file. For reading, that
     * choice is the answer. For writing, the candidate must pass File.canWrite and a
     * create-and-delete probe beside it; otherwise the per-user file is returned even if it does
     * not exist yet, and setEdition's FileWriter then creates it.
     */
    private static File resolveEditionFile(boolean forWrite) {
        File file = UserDirectory.getFile("product_edition.properties");
        if (!file.exists()) {
            file = findEditionFile();
        }
        if (forWrite) {
            // File.canWrite is false for a file that does not exist, so a missing shared file also
            // sends the write to the per-user location.
            boolean canWrite = file.canWrite();
            if (canWrite) {
                // probe whether a file can be created next to it
                File writeTest = new File(file.getParentFile(), "product_edition.properties.tmp");
                try {
                    final FileOutputStream out = new FileOutputStream(writeTest);
                    out.close();
                    canWrite = true;
                } catch (IOException ex) {
                    canWrite = false;
                }
                // Deleted whether or not creation succeeded; the probe shows whether the directory
                // accepts new files, which canWrite on the file alone does not.
                writeTest.delete();
            }
            if (!canWrite) {
                // If the per-user file existed it was already the candidate, so a failed check
                // returns that same file unchanged.
                file = UserDirectory.getFile("product_edition.properties");
            }
        }
        return file;
    }
}
