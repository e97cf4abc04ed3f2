// Stands in for the team server (sign-in, project assignments and downloads, submissions), which
// cannot be had; it serves the sample under stubs/server/. See ProjectRepository.
package app.annotation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The download of one project: the files of its folder (rows.txt, the diagram pictures and any
 * other files) as one zip stream.
 */
class ProjectStreamHandle {

   private final File folder;

   ProjectStreamHandle(File folder) {
      this.folder = folder;
   }

   boolean isAvailable() {
      return this.folder.isDirectory();
   }

   /** The zip of the folder, or null when it cannot be read (the error is logged). */
   InputStream getStream() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addFiles(zip, this.folder, "");
         }
         return new ByteArrayInputStream(bytes.toByteArray());
      } catch (IOException e) {
         ErrorLog.logIo(e);
         return null;
      }
   }

   private static void addFiles(ZipOutputStream zip, File dir, String prefix) throws IOException {
      File[] files = dir.listFiles();
      Arrays.sort(files);
      for (File file : files) {
         if (file.isDirectory()) {
            addFiles(zip, file, prefix + file.getName() + "/");
         } else {
            zip.putNextEntry(new ZipEntry(prefix + file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
         }
      }
   }
}
