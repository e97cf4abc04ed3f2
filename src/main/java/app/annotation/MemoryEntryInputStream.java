package app.annotation;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads the content of a DeflatedMemoryEntry.
 */
class MemoryEntryInputStream extends ManagedInputStream
{

    /**
     * @param memoryEntry the entry to read
     * @throws FileNotFoundException
     */
    public MemoryEntryInputStream(DeflatedMemoryEntry memoryEntry) throws FileNotFoundException
    {
        super(memoryEntry);
    }
    
    private DeflatedMemoryEntry getMemoryEntry()
    {
        return (DeflatedMemoryEntry) getFile();
    }
    
    protected InputStream openStream()
    {
        // An entry whose output stream was never closed has no content yet and reads as empty; each
        // call starts from the beginning of the array. The content is raw deflate data, so it is
        // inflated here.
        byte[] content = getMemoryEntry().getContent();
        if (content == null)
            return new ByteArrayInputStream(new byte[0]);
        return new InflatingInputStream(new ByteArrayInputStream(content));
    }


}
