package app.annotation;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads the content of a MemoryEntry2.
 */
class MemoryEntryInputStream extends ManagedInputStream
{

    /**
     * @param memoryEntry the entry to read
     * @throws FileNotFoundException
     */
    public MemoryEntryInputStream(MemoryEntry2 memoryEntry) throws FileNotFoundException
    {
        super(memoryEntry);
    }
    
    private MemoryEntry2 getMemoryEntry()
    {
        return (MemoryEntry2) getFile();
    }
    
    protected InputStream openStream()
    {
        // Requires content to have been set by a closed output stream; each call starts from the
        // beginning of the array. The content is raw deflate data, so it is inflated here.
        return new InflatingInputStream(new ByteArrayInputStream(getMemoryEntry().getContent()));
    }


}
