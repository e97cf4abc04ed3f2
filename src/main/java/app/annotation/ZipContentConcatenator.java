package app.annotation;

import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * Concatenates the stored contents of all entries of a zip file, in entry name
 * order, excluding the headers and footers.
 */
public class ZipContentConcatenator
{
    
    public static byte[] concatenateEntries(File zipFile)
    {
        ZipFile file = null;
        try
        {
            try
            {
                // Reads through BufferedReadOnlyFile first, and opens the file by path if that
                // fails.
                file = new ZipFile(new BufferedReadOnlyFile(zipFile));
            }
            catch (IOException ioe)
            {
                file = new ZipFile(zipFile);
            }
            // get the entries in the order in which they are stored
            Enumeration elements = file.entries();
            ArrayList list = new ArrayList();

            while (elements.hasMoreElements())
                list.add(elements.nextElement());
            // sort the names...
            Object[] entries = list.toArray();

            // Sorting by name makes the result independent of the order the entries are stored in
            // the archive.
            Arrays.sort(entries, new ZipEntryNameComparator());

            // loop through the zip entries and stream their contents into a buffer
            ByteArrayOutputStream accum = new ByteArrayOutputStream();
            byte[] buff = new byte[2048];

            for (int i = 0; i < entries.length; i++)
            {
                ZipEntry entry = (ZipEntry) entries[i];
                // Each entry is appended in full with no separator, so entry boundaries cannot be
                // recovered from the result.
                InputStream in = new BufferedInputStream(file.getInputStream(entry, false));
                int bytes = in.read(buff);
                while (bytes != -1)
                {
                    accum.write(buff,0,bytes);
                    bytes = in.read(buff);
                }
                in.close();
            }
            return accum.toByteArray();
        }
        catch (Exception e)
        {
            Logger.warn(e);
            // Any failure yields null, never partial content.
            return null;
        }
        finally
        {
            try
            {
                // The ZipFile is closed on both the success and the failure path.
                if (file != null)
                    file.close();
            }
            catch (IOException ioe)
            {
                Logger.warn(ioe);
            }
        }
    }

}
