package app.annotation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Deflates the written bytes into the content of a DeflatedMemoryEntry.
 */
class MemoryEntryOutputStream extends ManagedOutputStream
{
    private ByteArrayOutputStream buffer;
    private CrcDeflaterOutputStream checkedOut;
    private boolean appendMode;
    
    /**
     * @param memoryEntry the entry to write
     * @param appendMode whether to keep the existing content
     * @throws FileNotFoundException
     */
    public MemoryEntryOutputStream(DeflatedMemoryEntry memoryEntry, boolean appendMode)
            throws FileNotFoundException
    {
        super(memoryEntry, appendMode);
    }
    
    private DeflatedMemoryEntry getMemoryEntry()
    {
        return (DeflatedMemoryEntry) getFile();
    }

    protected void open(boolean append)
    {
        this.setAppendMode(append);
        // create byte buffer
        buffer = new ByteArrayOutputStream();
        // A fresh buffer on every open, so without append the previous content is replaced on
        // close.
        checkedOut = new CrcDeflaterOutputStream(buffer);
        // if appending, load original content
        if (isAppendMode())
        {

            byte[] orig = getMemoryEntry().getContent();
            if (orig != null)
            {
                try 
                {
                    // The old content is inflated and deflated again through checkedOut, so the
                    // CRC and both sizes cover the old bytes followed by the new ones.
                    InflatingInputStream in = new InflatingInputStream(new ByteArrayInputStream(orig));
                    byte[] b = new byte[1024];
                    int total = 0;
                    int read;
                    while ((read = in.read(b)) > 0)
                    {
                        checkedOut.write(b,0,read);
                    }
                    in.close();
                }
                catch (IOException ioe)
                {
                    // On failure the entry keeps whatever part of the old content was already
                    // rewritten, followed by the new writes.
                    Logger.warn(ioe);
                }
            }
        }
    }

    private void setAppendMode(boolean b)
    {
        appendMode = b;
    }
    
    private boolean isAppendMode()
    {
        return appendMode;
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    public synchronized void write(int b) throws IOException
    {
        checkedOut.write(b);
    }
    
    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[])
     */
    public synchronized void write(byte[] b) throws IOException
    {
        checkedOut.write(b);
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public synchronized void write(byte[] b, int off, int len)
            throws IOException
    {
        checkedOut.write(b,off,len);
    }

    public void flush() throws IOException
    {
        super.flush();
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#close()
     */
    public void close() throws IOException
    {
        // finish compressing the content.
        checkedOut.close();
        // pass buffer bytes into memory entry
        DeflatedMemoryEntry memoryEntry = getMemoryEntry();
        
        // now pass content to container.
        memoryEntry.setContent(buffer.toByteArray());
        // set other attributes
        memoryEntry.setCompressedSize(checkedOut.getCompressedSize());
        memoryEntry.setSize(checkedOut.getUncompressedSize());
        memoryEntry.setCrc(checkedOut.getCrc());
        super.close();
        release();
        // The writing flag is cleared only after content, sizes and CRC have all been set.
        getFile().setWriting(false);
    }



}
