package app.annotation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads the temp file of a TempFileEntry.
 */
class EntryInputStream extends ManagedInputStream
{

    public EntryInputStream(TempFileEntry entry) throws FileNotFoundException
    {
        super(entry);
    }

    protected InputStream openStream() throws FileNotFoundException
    {
        File file = ((TempFileEntry) getFile()).getFile();
        // A file never written yet reads as empty.
        if (!file.exists())
        {
            return new ByteArrayInputStream(new byte[0]);
        }
        return new FileInputStream(file);
    }

    public ManagedFile getEntry()
    {
        return getFile();
    }

}
