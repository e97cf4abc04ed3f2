/*
 * Works on one file in two phases. Until loadBuffer is called, each call is passed to a
 * SimpleReadOnlyFile; this class mirrors that file's position and records in readLimit the lowest
 * offset ever sought. loadBuffer then closes that file, copies the file's head up to readLimit
 * plus 4096 bytes into memory, and keeps a RandomAccessFile open. After that, reads come from the
 * array when they fit inside it, and from the RandomAccessFile, with a logged message, when they
 * start or end past it. bufferLoaded selects the phase in each method, and position carries over
 * from the first phase to the second.
 */
package app.annotation;

import de.schlichtherle.io.rof.ReadOnlyFile;
import de.schlichtherle.io.rof.SimpleReadOnlyFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DirectBufferedReadOnlyFile implements ReadOnlyFile {
    
    private final File file;
    private byte[] buffer;
    private long length;
    private long position = 0;
    private boolean bufferLoaded = false;
    private ReadOnlyFile stream;
    
    /**
     * Lowest position passed to seek before buffering. It starts at the file length, so with no
     * seek the whole file is buffered.
     */
    private long readLimit;
    private RandomAccessFile randomFile;
    public DirectBufferedReadOnlyFile(File file) throws IOException {
        this.file = file;
        this.length = file.length();
        this.readLimit = length;
        this.stream = new SimpleReadOnlyFile(file);
        
    }
    
    /**
     * Closes the stream and buffers the file from its start up to the lowest
     * position sought so far plus 4096 bytes.
     */
    public void loadBuffer() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                Logger.logException(ex);
            }
            stream = null;
        }
        // Example: a length of 100000 with seeks to 50000 and then 20000 leaves readLimit at
        // 20000, so 24096 bytes are buffered. With no seek, readLimit equals length and the cap
        // limits the array to the whole file.
        int bufferSize = ((int) readLimit) + 4096;
        if (bufferSize > this.length) bufferSize = ((int) this.length);
        buffer = new byte[bufferSize];
        try {
            randomFile = new RandomAccessFile(file, "r");
            int offset = 0;
            // Fills the array in chunks of at most 8192 bytes and stops early at the end of the
            // file.
            while (offset < buffer.length) {
                int len = buffer.length - offset;
                if (len > 8192) len = 8192;
                int numRead = randomFile.read(buffer, offset, len);
                if (numRead == -1) break;
                offset += numRead;
            }
            
            // Setting the flag switches every method to its buffered branch.
            bufferLoaded = true;
        } catch (IOException ex) {
            Logger.logException(ex);
        }
    }
    
    public long length() {
        return length;
    }
    
    public long getFilePointer() throws IOException {
        if (!bufferLoaded) {
            return stream.getFilePointer();
        } else {
            checkOpen();
            return position;
        }
    }
    
    public void seek(long pos) throws IOException {
        if (!bufferLoaded) {
            // Only seeks made before buffering narrow readLimit. position is mirrored so it
            // survives the switch to the buffered phase.
            readLimit = Math.min(readLimit, pos);
            stream.seek(pos);
            position = pos;
            return;
        } else {
            checkOpen();
            position = pos;
        }
    }
    
    public int read() throws IOException {
        if (!bufferLoaded) {
            int value = stream.read();
            if (value != -1) {
                position++;
            }
            return value;
        } else {
            checkOpen();
        
            // Past the array but before the file's end, the byte is fetched from the
            // RandomAccessFile at position.
            if (position >= buffer.length) {
                if (position >= length) {
                    // "EOF"
                    return -1;
                } else {
                    // Read from RandomAccess
                    Logger.logMessage("FullBufferedReadOnlyFile2 - read() out of buffer window");
                    randomFile.seek(position);
                    int value = randomFile.read();
                    position++;
                    return value;
                }
            } else {
                return buffer[(int) position++] & 0xFF;
            }
        }
    }
    
    public int read(byte[] bytes) throws IOException {
        if (!bufferLoaded) {
            int numRead = stream.read(bytes);
            if (numRead != -1) position += numRead;
            return numRead;
        } else {
            if (position >= buffer.length) {
                // Read from RandomAccess
                Logger.logMessage("FullBufferedReadOnlyFile2 - read(byte[]) out of buffer window");
                randomFile.seek(position);
                int numRead = randomFile.read(bytes);
                if (numRead != -1) position += numRead;
                return numRead;
            } else { 
                // Inside the window this delegates to the three-argument read, which copies from
                // the array.
                return read(bytes, 0, bytes.length);
            }
        }
    }
    
    public int read(byte[] bytes, int off, int len) throws IOException {
        if (!bufferLoaded) {
            int numRead = stream.read(bytes, off, len);
            if (numRead != -1) position += numRead;
            return numRead;
        } else {
            checkOpen();
            if (position >= buffer.length) {
                // Read from RandomAccess
                Logger.logMessage("FullBufferedReadOnlyFile2 - read(byte[], int, int) out of buffer window");
                randomFile.seek(position);
                int numRead = randomFile.read(bytes, off, len);
                if (numRead != -1) position += numRead;
                return numRead;
            } else {   
                // Inside the window the copy stops at the array's end. A read that straddles it
                // returns fewer than len bytes, and the next call continues from the
                // RandomAccessFile.
                final int n = (int) Math.min(buffer.length - position, len);
                if (n > 0) {
                    System.arraycopy(buffer, (int) position, bytes, off, n);
                    position += n;
                } else {
                    return -1;
                }
                return n;
            }
        }
    }
    
    /**
     * A request that would cross the array's end goes entirely to the RandomAccessFile, so the
     * in-window branch always has room for every byte.
     */
    public void readFully(byte[] bytes) throws IOException {
        if (!bufferLoaded) {
            stream.readFully(bytes);
            position += bytes.length;
        } else if (position + bytes.length > buffer.length) {
            // Read from RandomAccess
            Logger.logMessage("FullBufferedReadOnlyFile2 - readFully(byte[]) out of buffer window");
            randomFile.seek(position);
            randomFile.readFully(bytes);
            position += bytes.length;
        } else {    
            read(bytes);
        }
    }
    
    /**
     * Same routing as the one-argument readFully: the whole span is read either from the array or
     * from the RandomAccessFile.
     */
    public void readFully(byte[] bytes, int off, int len) throws IOException {
        if (!bufferLoaded) {
            stream.readFully(bytes, off, len);
            position += len;
        } else if (position + len > buffer.length) {
            Logger.logMessage("FullBufferedReadOnlyFile2 - readFully(byte[], int, int) out of buffer window");
            // Read from RandomAccess
            randomFile.seek(position);
            randomFile.readFully(bytes, off, len);
            position += len;
        } else {   
            read(bytes, off, len);
        }
    }
    
    public int skipBytes(int n) throws IOException {
        if (!bufferLoaded) {
            int nActual = stream.skipBytes(n);
            position += nActual;
            return nActual;
        } else {
            checkOpen();
            // In the buffered phase a skip is bounded by the file length, not by the array,
            // because reads past the array go to the RandomAccessFile.
            n = (int) Math.min(n, length - position);
            position += n;
            return n;
        }
    }
    
    /**
     * Releases the array and whichever file handles are open; stream is already null once
     * loadBuffer has run.
     */
    public void close() throws IOException {
        buffer = null;
        if (randomFile != null) randomFile.close();
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                Logger.logException(ex);
            }
            stream = null;
        }
    }
    
    /**
     * Only buffered branches call this. Before loading, the array is null as well, so calling it
     * then would also throw.
     */
    private final void checkOpen() throws IOException {
        if (buffer == null) {
            throw new IOException("Read only file has been closed!");
        }
    }
}
