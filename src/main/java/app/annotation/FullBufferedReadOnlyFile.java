/*
 * Gives ReadOnlyFile access to a file in two phases. At construction the file is copied to a side
 * file, or read in place if copying fails, and reads go through a SimpleReadOnlyFile on that copy
 * while seek records the lowest position visited. loadBuffer then closes that reader and loads the
 * original file's bytes, from the start to 4096 past that lowest position, into memory. After
 * that, reads inside this prefix come from the array and reads beyond it go to a RandomAccessFile
 * on the original. close releases every handle and deletes the copy.
 */
package app.annotation;

import de.schlichtherle.io.rof.ReadOnlyFile;
import de.schlichtherle.io.rof.SimpleReadOnlyFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a file through a temporary copy, and can load its start into a
 * buffer for quick ROF access.
 *
 */
public class FullBufferedReadOnlyFile implements ReadOnlyFile
{
    
    // buffered content, null once closed.
    private byte[] buffer;
    /**
     * The original file; loadBuffer reads it directly rather than the copy.
     */
    private final File file;
    /**
     * Selects the source for every read method; loadBuffer sets it true only after its read loop
     * completes.
     */
    private boolean buffered = false;
    /**
     * Before buffering it follows the underlying reader's pointer; after buffering it is the only
     * position.
     */
    private long position = 0;
    private ReadOnlyFile underlying;
    /**
     * Length of the file read at construction, which is the copy or the original if copying
     * failed; it never changes afterwards.
     */
    private long length;
    /**
     * Lowest offset passed to seek before buffering, starting at length; for example, seeks to
     * 9000 and then 200 leave 200, so loadBuffer allocates 4296 bytes.
     */
    private long lowestAccessed;
    /**
     * The stream copyToTemp reads from; it stays open until close.
     */
    private FileInputStream copySource;
    /**
     * The copy made by copyToTemp, which close deletes; it is null if copying failed.
     */
    private File tempFile;
    /**
     * Opened by loadBuffer on the original file to serve reads past the end of the buffer.
     */
    private RandomAccessFile windowFile;
    
    /**
     * Copies the file to a temporary file and reads from that copy.
     * @param file
     */
    public FullBufferedReadOnlyFile(File file)
    {
        File diskFile;
        try
        {
            // A failed copy is logged and not fatal: the original is read directly and tempFile
            // stays null, so close deletes nothing.
            diskFile = copyToTemp(file);
            tempFile = diskFile;
        }
        catch (IOException ioe)
        {
            Logger.warn(ioe);
            diskFile = file;
        }
        this.file = file;
        this.length = diskFile.length();
        // Starting at length means that with no seeks the buffer size is capped at length, so the
        // whole file is buffered.
        lowestAccessed = length;
        try
        {
            underlying = new SimpleReadOnlyFile(diskFile);
        }
        catch (IOException ioe)
        {
            // A failure to open the reader is rethrown unchecked through sneakyThrow, so the
            // constructor declares no IOException.
            throw sneakyThrow(ioe);
        }
    }
    
    
    /**
     * Copies the file next to the original, or into the temp dir if that fails.
     * @return the copy
     */
    private File copyToTemp(File original) throws IOException
    {
        // open a file stream to the original
        copySource = new FileInputStream(original);
        // create a file in the same dir
        
        File tempFile = new File(original.getParentFile(),original.getName() + ".opening"); 
        // The copy is first tried next to the original as the original name plus .opening; if that
        // cannot be opened, it goes to the default temp directory under a generated name.
        FileOutputStream out;
        try
        {
            out = new FileOutputStream(tempFile);
        }
        catch (IOException ioe)
        {
            tempFile = File.createTempFile(original.getName(), ".opening");
            out = new FileOutputStream(tempFile);
        }
        // start copying.
        byte[] buff = new byte[100 * 1024];
        int bytesRead = 0;
        try
        {
            while ((bytesRead = copySource.read(buff)) > 0) out.write(buff,0,bytesRead);
        }
        catch (IOException ioe)
        {
            // a partial copy is not left behind.
            out.close();
            tempFile.delete();
            throw ioe;
        }
        // close the output stream
        out.close();
        // return the file
        return tempFile;
    }


    /**
     * Closes the underlying file and loads the original file into the buffer,
     * up to 4k past the lowest position seeked to so far.
     */
    public void loadBuffer()
    {
        // close the underlying.
        if (underlying != null)
        {
            try
            {
                underlying.close();
            }
            catch (IOException ioe)
            {
                Logger.warn(ioe);
            }
            // Clearing underlying stops close from closing the same reader a second time.
            underlying = null;
        }
        // Example: lowestAccessed 1000 and length 3000 give 5096, which is capped to 3000, so the
        // whole file is buffered; lowestAccessed 10000 and length 1000000 give 14096 bytes.
        int buffSize = (int) lowestAccessed + 4096;
        if (buffSize > length) buffSize = (int) length;
        buffer = new byte[buffSize];
        try
        {
            // open the window file
            windowFile = new RandomAccessFile(this.file,"r");
            // Reads in chunks of at most 8192 bytes until the buffer is full; if the file ends
            // early, the rest of the buffer keeps its zero values.
            int offset = 0;
            while(offset < buffer.length)
            {
                int count = buffer.length - offset;
                if (count> 8192) count = 8192;
                int read = windowFile.read(buffer,offset,count);
                if (read == -1)
                    break;
                offset += read;
            }
            buffered = true;
            
        }
        catch (IOException ioe)
        {
            // Errors are only logged, and buffered then stays false.
            Logger.warn(ioe);
        }
    }
    
 
    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#length()
     */
    public long length()
    {
        return length;
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#getFilePointer()
     */
    public long getFilePointer()
    {
        try
        {
            // Before buffering, the underlying reader's own pointer is returned; afterwards
            // position is.
            if (!buffered)
                return underlying.getFilePointer();
            else
            {
                ensureOpen();
                return position;
            }
        }
        catch (IOException ioe)
        {
            throw sneakyThrow(ioe);
        }
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#seek(long)
     */
    public void seek(long pos)
    {
        try
        {
            if (!buffered)
            {
                // Only seeks made before loadBuffer can lower lowestAccessed; later seeks do not
                // affect the buffer size.
                lowestAccessed = Math.min(lowestAccessed,pos);
                underlying.seek(pos);
                // position is kept in step so that it is already correct when loadBuffer switches
                // modes.
                this.position = pos;
            }
            else
            {
                ensureOpen();
                // No range check is made here: a position beyond the buffer is accepted, and later
                // reads from it go to the window file.
                this.position = pos;
            }
        }
        catch (IOException ioe)
        {
            throw sneakyThrow(ioe);
        }
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#read()
     */
    public int read()
    {
        try
        {
            if (!buffered) 
            {
                int read = underlying.read();
                // position counts only the bytes actually returned, so it stays equal to the
                // underlying pointer.
                if (read != -1)
                    position++;
                return read;
            }
            else
            {
                ensureOpen();
                if (position >= buffer.length)
                {
                    // are we at the end?
                    if (position >= length)
                    {
                        return -1;
                    }
                    // past the buffer, so read from the window file.
                    Logger.warn("FullBufferedReadOnlyFile2 - read() out of buffer window");
                    // Seeking on each call keeps the window file in line with position, which seek
                    // and buffer reads change without moving it.
                    windowFile.seek(position);
                    int read = windowFile.read();
                    position++;
                    return read;
                }
                // Masking to 0–255 keeps bytes above 127 from coming back negative, where a value
                // of -1 would look like end of file.
                return buffer[(int) position++] & 0xff;
            }
        }
        catch (IOException ioe)
        {
            throw sneakyThrow(ioe);
        }
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#read(byte[])
     */
    public int read(byte[] b)
    {
        try
        {
            if (!buffered)
            {
                int read = underlying.read(b);
                if (read != -1) position += read;
                return read;
            }
            else
            {
                // The start position alone picks the source; a read that starts inside the buffer
                // is passed to read(b, 0, b.length).
                if (position >= buffer.length)
                {
                    Logger.warn("FullBufferedReadOnlyFile2 - read(byte[]) out of buffer window");
                    windowFile.seek(position);
                    int read = windowFile.read(b);
                    if (read != -1) position += read;
                    return read;
                }
                return read(b,0,b.length);
            }
        }
        catch (IOException ioe)
        {
            throw sneakyThrow(ioe);
        }
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#read(byte[], int, int)
     */
    public int read(byte[] b, int off, int len)
    {
        try
        {
            if (!buffered)
            {
                int read = underlying.read(b,off,len);
                if (read != -1) position += read;
                return read;
            }
            else
            {
                ensureOpen();
                if (position >= buffer.length)
                {
                    Logger.warn("FullBufferedReadOnlyFile2 - read(byte[], int, int) out of buffer window");
                    windowFile.seek(position);
                    int read = windowFile.read(b,off,len);
                    if (read != -1) position += read;
                    return read;
                }
                // A read that starts inside the buffer copies only up to the buffer's end; for
                // example, position 4000, buffer 4096 and len 500 give 96 bytes, and the next call
                // reaches the window file.
                int bytes = (int) Math.min(buffer.length - position, len);
                if (bytes > 0)
                {
                    System.arraycopy(buffer, (int) position, b, off, bytes);
                    position += bytes;
                    return bytes;
                }
                else
                    return -1;
            }
        }
        catch (IOException ioe)
        {
            throw sneakyThrow(ioe);
        }
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#readFully(byte[])
     */
    public void readFully(byte[] b)
    {
        try
        {
            if (!buffered)
            {
                // do this read in toto.
                underlying.readFully(b);
                // underlying.readFully either fills b completely or throws, so advancing by
                // b.length matches what was read.
                position += b.length;
            }
            else
            {
                // If the whole range fits in the buffer, one read(b) fills it; otherwise the
                // window file reads the full range, including any part that lies inside the
                // buffer.
                if (position + b.length > buffer.length)
                {
                    Logger.warn("FullBufferedReadOnlyFile2 - readFully(byte[]) out of buffer window");
                    windowFile.seek(position);
                    windowFile.readFully(b);
                    position += b.length;
                }
                else
                    // we can read it in one go.
                    read(b);
            }
        }
        catch (IOException ioe)
        {
            throw sneakyThrow(ioe);
        }
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#readFully(byte[], int, int)
     */
    public void readFully(byte[] b, int off, int len)
    {
        try
        {
            if (!buffered)
            {
                // do this read in toto.
                underlying.readFully(b,off,len);
                position += len;
            }
            else
            {
                // Same split as readFully(byte[]): a range that ends past the buffer is read
                // wholly from the window file.
                if (position + len > buffer.length)
                {
                    Logger.warn("FullBufferedReadOnlyFile2 - readFully(byte[], int, int) out of buffer window");
                    windowFile.seek(position);
                    windowFile.readFully(b,off,len);
                    position += len;
                }
                else
                    // we can read it in one go.
                    read(b,off,len);
            }
        }
        catch (IOException ioe)
        {
            throw sneakyThrow(ioe);
        }
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#skipBytes(int)
     */
    public int skipBytes(int n)
    {
        try
        {
            if (!buffered)
            {
                // position advances by the count the underlying reader reports as skipped.
                int bytes = underlying.skipBytes(n);
                position += bytes;
                return bytes;
            }
            else
            {
                ensureOpen();
                // The limit is the file length, not the buffer length; for example, length 3000,
                // position 2990 and n 50 skip 10 bytes.
                int bytes = (int) Math.min(n,length - position);
                position += bytes;
                return bytes;
            }
        }
        catch (IOException ioe)
        {
            throw sneakyThrow(ioe);
        }
    }

    /* (non-Javadoc)
     * @see de.schlichtherle.io.rof.ReadOnlyFile#close()
     */
    public void close()
    {
        try
        {
            // Nulling buffer makes ensureOpen throw on any later buffered call.
            buffer = null;
            if(windowFile != null)
                windowFile.close();
            // copySource is closed here because copyToTemp leaves it open.
            if (copySource != null) 
                copySource.close();
            if (underlying != null)
            {
                try
                {
                    underlying.close();
                }
                catch (IOException ioe)
                {
                    Logger.warn(ioe);
                }
                underlying = null;
            }
            // The copy is deleted last, after the reader opened on it has been closed.
            if (tempFile != null) tempFile.delete();
        }
        catch (IOException ioe)
        {
            throw sneakyThrow(ioe);
        }
    }

    private final void ensureOpen()
    {
        // Called only on buffered paths, where buffer is null only after close.
        if (buffer == null)
            throw sneakyThrow(new IOException("Read only file has been closed!"));
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast lets a checked exception leave methods that declare none, and the
        // return type lets callers write throw sneakyThrow(...) so the compiler sees that the path
        // ends.
        throw (T) thrown;
    }


}
