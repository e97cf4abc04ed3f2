package app.annotation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file whose content is stored in a temp file on disk.
 */
class TempFileEntry extends ManagedFile
{
    private File file;

    public TempFileEntry(FileManager manager, String path, File file)
    {
        super(manager, path);
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    /**
     * Deletes the temp file; nothing else removes it.
     */
    protected void doClose()
    {
        file.delete();
    }

    public synchronized InputStream openInput() throws FileNotFoundException
    {
        return new EntryInputStream(this);
    }

    public synchronized OutputStream createOutput(boolean append) throws FileNotFoundException
    {
        return new ManagedOutputStream(this, append)
        {
            // set in open(), which runs in the super constructor: no initialiser.
            private FileOutputStream out;

            protected void open(boolean append) throws FileNotFoundException
            {
                // Entry paths such as "project/x" need their folders under basePath.
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file, append);
            }

            public void write(int b) throws IOException
            {
                out.write(b);
            }

            public void write(byte[] b, int off, int len) throws IOException
            {
                out.write(b, off, len);
            }

            public void flush() throws IOException
            {
                out.flush();
            }

            public void close() throws IOException
            {
                out.close();
                release();
                getFile().setWriting(false);
            }
        };
    }

    public long length()
    {
        return file.length();
    }

}
