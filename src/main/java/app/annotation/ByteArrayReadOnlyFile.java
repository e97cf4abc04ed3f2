package app.annotation;

import de.schlichtherle.io.rof.ReadOnlyFile;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Wraps a byte array as a ROF.
 * 
 *
 */
public class ByteArrayReadOnlyFile
    implements ReadOnlyFile
{
    
    // the wrapped content, null once closed.
    private byte[] content;
    /**
     * No bounds are enforced on seek; a position at or past the end makes reads return -1.
     */
    private long position = 0;
    
    /**
     * @param content the bytes to read
     */
    public ByteArrayReadOnlyFile(byte[] content)
    {
        this.content = content;
    }
    
    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#length()
     */
    public long length()
    {
        ensureOpen();
        return content.length;
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#getFilePointer()
     */
    public long getFilePointer()
    {
        ensureOpen();
        return position;
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#seek(long)
     */
    public void seek(long pos)
    {
        ensureOpen();
        this.position = pos;
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#read()
     */
    public int read()
    {
        ensureOpen();
        if (position >= content.length) return -1;
        // mask the high-bit to allow byte values over 127 to be returned.
        return content[(int) position++] & 0xff;
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#read(byte[])
     */
    public int read(byte[] b)
    {
        return read(b, 0, b.length);
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#read(byte[], int, int)
     */
    public int read(byte[] b, int off, int len)
    {
        ensureOpen();
        // A len of 0, or a position at or past the end, returns -1.
        int bytes = (int) Math.min(content.length - position, len);
        if (bytes > 0)
        {
            System.arraycopy(content, (int) position, b, off, bytes);
            position += bytes;
            return bytes;
        }
        else
            return -1;
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#readFully(byte[])
     */
    public void readFully(byte[] b)
    {
        readFully(b, 0, b.length);
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#readFully(byte[], int, int)
     */
    public void readFully(byte[] b, int off, int len)
    {
        if (read(b, off, len) < len && len > 0)
            throw sneakyThrow(new EOFException());
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#skipBytes(int)
     */
    public int skipBytes(int n)
    {
        ensureOpen();
        // Clamped to the bytes left: position 90, length 100, n 50 skip 10.
        int bytes = (int) Math.min(n,content.length - position);
        position += bytes;
        return bytes;
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#close()
     */
    public void close()
    {
        // After this every other method except close throws an IOException; calling close again
        // has no further effect.
        content = null;
    }

    private final void ensureOpen()
    {
        if (content == null)
            throw sneakyThrow(new IOException("Read only file has been closed!"));
    }

    public static ByteArrayReadOnlyFile readFile(File file)
    {
        try
        {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try
            {
                // Reads the whole file into memory; the array is sized from File.length() at the
                // time of the call.
                byte[] content = new byte[(int) file.length()];
                in.readFully(content);
                return new ByteArrayReadOnlyFile(content);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException ioe)
        {
            throw sneakyThrow(ioe);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
