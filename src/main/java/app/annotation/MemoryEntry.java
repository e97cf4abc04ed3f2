package app.annotation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file whose plain content is held in memory.
 */
class MemoryEntry extends ManagedFile
{

    /**
     * Plain content, empty until the first output stream is closed.
     */
    private byte[] content = new byte[0];

    public MemoryEntry(FileManager manager, String path)
    {
        super(manager, path);
    }

    protected void doClose()
    {
        // do nothing.
    }

    public synchronized InputStream openInput() throws FileNotFoundException
    {
        return new ManagedInputStream(this)
        {
            protected InputStream openStream()
            {
                return new ByteArrayInputStream(content);
            }
        };
    }

    public synchronized OutputStream createOutput(boolean append) throws FileNotFoundException
    {
        return new ManagedOutputStream(this, append)
        {
            // set in open(), which runs in the super constructor: no initialiser.
            private ByteArrayOutputStream buffer;

            protected void open(boolean append)
            {
                buffer = new ByteArrayOutputStream();
                // if appending, start from the original content
                if (append) buffer.write(content, 0, content.length);
            }

            public void write(int b)
            {
                buffer.write(b);
            }

            public void write(byte[] b, int off, int len)
            {
                buffer.write(b, off, len);
            }

            public void close()
            {
                content = buffer.toByteArray();
                release();
                // The writing flag is cleared only after the content has been set.
                getFile().setWriting(false);
            }
        };
    }

    public long length()
    {
        return content.length;
    }

}
