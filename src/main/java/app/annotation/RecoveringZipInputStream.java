package app.annotation;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

/**
 * An InputStream that keeps a count of the number of bytes read. If a ZipException
 * is thrown, it reopens the InputStream and skips the bytes already read
 * from the entry, so reading continues at the same position as before.
 */
class RecoveringZipInputStream
    extends FilterInputStream
{
    /**
     * Bytes already handed to the caller; on reopen the new stream skips this many to resume at
     * the same place.
     */
    private long byteCount = 0;
    private final ZipEntryNode entry;
    
    protected RecoveringZipInputStream(ZipEntryNode entry, InputStream in)
    {
        super(in);
        this.entry = entry;
    }

    public int read() throws IOException
    {
        int result = -1;
        try
        {
            result = super.read();
            // if -1, then we reached EOF, so ignore.
            if (result != -1)  byteCount++;
        }
        catch (ZipException ze)
        {
            // reopen stream and skip the number of bytes already read.
            reopenStream();
            // Recovery happens once per call; a second ZipException propagates.
            result = super.read();
            if (result != -1)  byteCount++;
        }
        return result;
    }

    public int read(byte[] b) throws IOException
    {
        // FilterInputStream passes this on to read(byte[], int, int), which
        // counts the bytes and recovers from a ZipException.
        return super.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        int result = 0;
        try
        {
            result = super.read(b,off,len);
            // End of stream (-1) and empty reads leave the count unchanged.
            if (result > 0) byteCount += result;
        }
        catch (ZipException ze)
        {
            reopenStream();
            result = super.read(b,off,len);
            if (result > 0) byteCount += result;
        }
        return result;
    }

    /**
     * Reopens this stream after retrieving the ZipFile handle from 
     * the ZipEntryNode,
     */
    private void reopenStream() throws IOException
    {
        // The old stream is closed before the manager reopens the ZipFile.
        in.close();
        synchronized (entry.getManager())
        {
            entry.getManager().ensureOpen();
        }
        in = ZipEntryNode.zipFileOf(entry).getInputStream(ZipEntryNode.zipEntryOf(entry));
        in.skip(byteCount);
    }

}
