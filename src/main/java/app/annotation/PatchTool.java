/*
 * Builds and applies zip patches. A patch is a zip holding changed or added entries plus a
 * patch_info_000/ folder, which contains a newline list of deleted names and, optionally, a
 * checksum entry computed from the current version. createPatch writes that info and copies the
 * source entries not on the delete list. applyPatch merges a source archive with a patch into a
 * new file and can call verifyChecksum, which compares the stored checksum with
 * ZipContentConcatenator's result for the output. Failures are logged and reported as false
 * instead of thrown.
 */
package app.annotation;

import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;
import de.schlichtherle.util.zip.ZipOutputStream;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PatchTool {

    public PatchTool() {
    }

    /**
     * Passes the current-version file first and the patch file second, the reverse of this
     * method's parameter order.
     */
    public void runPatch(FileManager targetArchive, File patchFile, File currentVersion) {
        targetArchive.saveWithPatch(currentVersion, patchFile);
    }

    /**
     * Example: the source holds a, b and c, and the patch holds b and d and lists c as deleted.
     * The output gets a from the source and b from the patch, skips c, then adds d as a leftover
     * patch entry. Returns false without writing when the patch has no deleted list, and any
     * exception deletes outFile.
     */
    public boolean applyPatch(File sourceFile, File patchFile, File outFile, boolean verify) {
        ZipFile source = null;
        ZipFile patch = null;
        try {
            source = new ZipFile(sourceFile);
            patch = new ZipFile(patchFile);
            Set deleteEntries = new HashSet(); // list of deleted file names
            Map additionalEntries = new HashMap(); // list of additional entries
            ZipEntry entry = patch.getEntry("patch_info_000/deleted");
            if (entry == null) {
                ErrorLog.error("Invalid patch file: " + patchFile.getName());
                return false;
            }
            byte[] delInfo = readEntry(patch, entry);
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(delInfo)));
            String line = reader.readLine();
            // Reading stops at the first blank or whitespace-only line, so names after it are
            // ignored. Bytes are decoded with the platform default charset, the same one
            // createPatch encodes with.
            while (line != null && line.trim().length() > 0) {
                deleteEntries.add(line);
                line = reader.readLine();
            }

            Enumeration en = patch.entries();
            while (en.hasMoreElements()) {
                entry = (ZipEntry) en.nextElement();
                // Patch metadata never reaches the output; every other patch entry starts as a
                // candidate addition.
                if (entry.getName().startsWith("patch_info_000/")) {
                    continue;
                }
                additionalEntries.put(entry.getName(), entry);
            }

            // write the zip
            ZipOutputStream zos = null;
            try {
                zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outFile)));
                // copy entries from source, taking the patched version where the patch has one
                ZipEntry patchEntry = null;
                en = source.entries();
                while (en.hasMoreElements()) {
                    entry = (ZipEntry) en.nextElement();
                    // A deleted name skips only the source copy. It is not removed from
                    // additionalEntries, so a patch entry of the same name is still written by the
                    // later loop.
                    if (deleteEntries.contains(entry.getName())) {
                        continue;
                    }
                    patchEntry = patch.getEntry(entry.getName());
                    if (patchEntry == null) {
                        copyEntry(zos, source, entry);
                    } else {
                        copyEntry(zos, patch, patchEntry);
                    }
                    // Removing the name here leaves in the map only patch entries with no source
                    // counterpart, and the next loop appends those after all source entries.
                    additionalEntries.remove(entry.getName());
                }
                for (Iterator iterator = additionalEntries.values().iterator(); iterator.hasNext();) {
                    entry = (ZipEntry) iterator.next();
                    copyEntry(zos, patch, entry);
                }
            }
            finally {
                // Closing finishes the output zip even when copying fails; the outer catch then
                // deletes the partial file.
                if (zos != null) {
                    zos.close();
                }
            }
            source.close();
            patch.close();

            if (verify) {
                return verifyChecksum(outFile, patchFile);
            }
            return true;
        }
        catch (Exception e) {
            ErrorLog.logException(e);
            outFile.delete();
            return false;
        }
        finally {
            close(source);
            close(patch);
        }
    }

    /**
     * Compares the checksum entry's bytes with concatenateEntries on the new file, checking length
     * first so the loop never indexes past either array. A missing entry or any difference deletes
     * the new file and returns false. An exception also returns false but leaves the file in
     * place.
     */
    public boolean verifyChecksum(File newPatchedProjectFile, File patch) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(patch);
            ZipEntry entry = zipFile.getEntry("patch_info_000/checksum.md5");
            if (entry == null) {
                ErrorLog.error("Invalid patch file: " + patch.getName());
                newPatchedProjectFile.delete();
                return false;
            }
            byte[] checksum = readEntry(zipFile, entry);
            byte[] newChecksum = ZipContentConcatenator.concatenateEntries(newPatchedProjectFile);
            if (checksum.length != newChecksum.length) {
                ErrorLog.error("Wrong MD5 in patched file");
                newPatchedProjectFile.delete();
                return false;
            }

            for (int i = 0; i < newChecksum.length; i++) {
                if (newChecksum[i] != checksum[i]) {
                    ErrorLog.error("Wrong MD5 in patched file");
                    newPatchedProjectFile.delete();
                    return false;
                }
            }

            zipFile.close();
            return true;
        }
        catch (Exception e) {
            ErrorLog.logException(e);
            return false;
        }
        finally {
            close(zipFile);
        }
    }

    /**
     * Reads until -1, so the result is the entry's full content held in memory, and the entry
     * stream is closed on every path.
     */
    private static byte[] readEntry(ZipFile zipFile, ZipEntry entry) throws IOException {
        InputStream input = zipFile.getInputStream(entry);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[10240];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
        finally {
            input.close();
        }
    }

    /**
     * Copies one entry with its metadata. Stream errors are logged as warnings and rethrown, so
     * the caller does not take a truncated entry for a copy.
     */
    private void copyEntry(ZipOutputStream zos, ZipFile srcFile, ZipEntry entry) throws IOException {
        // Metadata comes from the source entry through the ZipEntry copy constructor. The false
        // flags here and on getInputStream are passed as a pair for the same entry.
        zos.putNextEntry(new ZipEntry(entry), false);
        InputStream input = srcFile.getInputStream(entry, false);
        try {
            byte[] buffer = new byte[10240];
            int count = input.read(buffer);
            while (count > 0) {
                zos.write(buffer, 0, count);
                count = input.read(buffer);
            }
            zos.closeEntry();
        }
        catch (Exception e) {
            ErrorLog.logWarning(e);
            throw e;
        }
        finally {
            input.close();
        }
    }

    /**
     * Patch layout: an optional checksum entry, then the deleted list, then every non-metadata
     * source entry not named in deleteList. Example: a source with a, b and c and a deleteList of
     * {b} yields a patch holding a and c, whose deleted list ends with b. A null deleteList copies
     * everything and adds no names.
     */
    public boolean createPatch(File sourceProjectFile, File patchFile, File currentVersion, String[] deleteList) {
        ZipFile source = null;
        ZipOutputStream zos = null;
        try {
            source = new ZipFile(sourceProjectFile);

            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(patchFile)));

            byte[] md5 = ZipContentConcatenator.concatenateEntries(currentVersion);
            ZipEntry entry;
            // The checksum entry is written only when concatenateEntries returns non-null;
            // verifyChecksum later treats its absence as an invalid patch.
            if (md5 != null) {
                entry = new ZipEntry("patch_info_000/checksum.md5");
                zos.putNextEntry(entry);
                zos.write(md5);
                zos.closeEntry();
            }

            zos.putNextEntry(new ZipEntry("patch_info_000/deleted"));
            StringBuffer deleted = new StringBuffer();
            // The earlier deleted list, if the source was patched before, is carried over, so names
            // deleted by previous patches stay deleted.
            entry = source.getEntry("patch_info_000/deleted");
            byte[] oldDel = entry == null ? new byte[0] : readEntry(source, entry); // copy the old deleted list to new deleted list
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(oldDel)));
            String line = reader.readLine();
            while (line != null && line.trim().length() > 0) {
                deleted.append(line).append("\n");
                line = reader.readLine();
            }

            if (deleteList != null) {
                for (int i = 0; i < deleteList.length; i++) {
                    deleted.append(deleteList[i]).append("\n");
                }
            }

            // Encoded with the platform default charset, matching how the list is read back.
            zos.write(deleted.toString().getBytes());
            zos.closeEntry();
            boolean pass;
            for (Enumeration en = source.entries(); en.hasMoreElements();) {
                entry = (ZipEntry) en.nextElement();
                if (entry.getName().startsWith("patch_info_000/")) {
                    // skip previous patch info
                    continue;
                }
                pass = false;
                if (deleteList != null) {
                    // Names are matched exactly and case-sensitively, and only against the new
                    // deleteList, not against names carried over from the old list.
                    for (int i = 0; i < deleteList.length; i++) {
                        if (deleteList[i].equals(entry.getName())) {
                            pass = true;
                            break;
                        }
                    }
                }
                if (pass) {
                    continue;
                }
                copyEntry(zos, source, entry);
            }
            try {
                zos.close();
                return true;
            }
            catch (Exception e) {
                ErrorLog.logWarning(e);
                return false;
            }
        }
        catch (Exception e) {
            ErrorLog.logException(e);
            return false;
        }
        finally {
            if (zos != null) {
                try {
                    zos.close();
                }
                catch (IOException e) {
                    ErrorLog.logWarning(e);
                }
            }
            close(source);
        }
    }

    /**
     * A null-tolerant close that logs instead of throwing, so cleanup in finally blocks cannot
     * replace the method's result.
     */
    private static void close(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            }
            catch (IOException e) {
                ErrorLog.logWarning(e);
            }
        }
    }

}
