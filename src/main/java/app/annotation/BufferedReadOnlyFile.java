/*
 * Loads a whole file into a byte array when it is constructed, then serves ReadOnlyFile reads,
 * seeks and skips from that array through a single position cursor. The input stream stays open
 * until close, which also drops the array. After close, reads, seeks and pointer queries fail in
 * checkOpen.
 */
package app.annotation;

import de.schlichtherle.io.rof.ReadOnlyFile;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BufferedReadOnlyFile implements ReadOnlyFile {

    private byte[] buffer;
    private long position = 0;
    private DataInputStream stream;

    public BufferedReadOnlyFile(File file) throws IOException {
        // The file length is cast to int, so the array holds the file only while its length fits
        // in an int.
        buffer = new byte[((int) file.length())];
        try {
            stream = new DataInputStream(new FileInputStream(file));
            int cumulative = 0;
            // read may return fewer bytes than asked, so the loop repeats in chunks of at most
            // 8192 until the array is full; an early end of stream raises EOFException.
            while (cumulative < buffer.length) {
                int len = buffer.length - cumulative;
                if (len > 8192) len = 8192;
                int numRead = stream.read(buffer, cumulative, len);
                if (numRead == -1) throw new EOFException();
                cumulative += numRead;
            }
            
        } catch (IOException ex) {
            // On failure the exception is logged, the stream is closed if it was opened, and the
            // exception is rethrown to the caller.
            Logger.logException(ex);
            if (stream != null) stream.close();
            throw ex;
        }
    }

    public long length() throws IOException {
        checkOpen();
        return buffer.length;
    }

    public long getFilePointer() throws IOException {
        checkOpen();
        return position;
    }

    public void seek(long pos) throws IOException {
        checkOpen();
        position = pos;
    }

    public int read() throws IOException {
        checkOpen();
        if (position >= buffer.length) return -1;
        return buffer[((int) position++)] & 0xFF;
    }
    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    public int read(byte[] bytes, int off, int len) throws IOException {
        checkOpen();
        // n is what remains after position, capped at len. For example, a 10-byte file at position
        // 7 with len 5 gives n = 3; a position at or past the end yields -1.
        final int n = (int) Math.min(buffer.length - position, len);
        if (n > 0) {
            System.arraycopy(buffer, (int) position, bytes, off, n);
            position += n;
        } else {
            return -1;
        }
        return n;
    }
    public void readFully(byte[] bytes) throws IOException {
        readFully(bytes, 0, bytes.length);
    }

    public void readFully(byte[] bytes, int off, int len) throws IOException {
        // A short read throws EOFException after position has already moved past the bytes that
        // were copied.
        if (read(bytes, off, len) < len && len > 0) throw new EOFException();
    }

    public int skipBytes(int n) throws IOException {
        checkOpen();
        // Skipping stops at the end of the array, so the return value can be less than the n asked
        // for.
        n = (int) Math.min(n, buffer.length - position);
        position += n;
        return n;
    }

    public void close() throws IOException {
        buffer = null;
        stream.close();
    }

    private final void checkOpen() throws IOException {
        if (buffer == null) {
            throw new IOException("Read only file has been closed!");
        }
    }
}
