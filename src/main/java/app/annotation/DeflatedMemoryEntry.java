/*
 * Keeps a file's content in memory as raw deflated bytes, with a zip entry that carries its name,
 * sizes and CRC. Output streams it creates write into it and store the content and attributes
 * through the protected setters when they are closed. Input streams from openInput inflate the
 * stored bytes again. length reports the uncompressed size held in the zip entry.
 */
package app.annotation;

import de.schlichtherle.util.zip.ZipEntry;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file whose deflated content is held in memory.
 */
class DeflatedMemoryEntry extends ManagedFile
{

    private byte[] content;
    private ZipEntry zipEntry;

    public DeflatedMemoryEntry(FileManager manager, String pathname)
    {
        super(manager, pathname);
        // create zip entry carrier
        zipEntry = new ZipEntry(pathname);
        // deflated
        zipEntry.setMethod(ZipEntry.DEFLATED);
    }

    protected void doClose()
    {
        // do nothing.
    }

    protected void setContent(byte[] content)
    {
        this.content = content;
    }
    
    protected void setCompressedSize(int bytes)
    {
        zipEntry.setCompressedSize(bytes);
    }
    
    protected void setSize(int bytes)
    {
        zipEntry.setSize(bytes);
    }
    
    public void setCrc(long crc)
    {
        zipEntry.setCrc(crc);
    }
    
    protected byte[] getContent()
    {
        return content;
    }
    
    public synchronized InputStream openContentStream()
    {
        // Returns the stored bytes still deflated, unlike openInput, whose stream inflates them.
        return new ByteArrayInputStream(content);
    }
    
    public synchronized InputStream openInput() throws FileNotFoundException
    {
        // return a new MemoryEntryInputStream
        return new MemoryEntryInputStream(this);
    }
    
    
    public synchronized OutputStream createOutput(boolean append) throws FileNotFoundException
    {
        // return a new MemoryEntryOutputStream.
        return new MemoryEntryOutputStream(this, append);

    }

    public long length()
    {
        // This is the uncompressed size set through setSize, which the output stream calls when it
        // is closed.
        return zipEntry.getSize();
    }

    public ZipEntry getZipEntry()
    {
        return zipEntry;
    }

}
