package app.annotation;

import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipException;

/**
 * A file node backed by an entry in a zip file. Once written to or copied,
 * its content is read from and written to a delegate file.
 */
class ZipEntryNode extends ManagedFile
{
    // this entry refers to a ZipEntry inside a zip file
    private ZipFile zipFile;
    // when open for writing or copied, we delegate to another file.
    private ManagedFile cachedDelegate;
    /**
     * Set only by openOutput and cleared only by rebind with resetDirty; reads go to the delegate
     * once this is true.
     */
    private ZipEntry zipEntry;
    private boolean dirty = false;
    /**
     * Set only after a complete copy, so a failed copy leaves it false and the next copyToDelegate
     * tries again.
     */
    private boolean copied = false;
    
    public ZipEntryNode(ZipFile zipFile, FileManager manager, ZipEntry e)
    {
        super(manager,e.getName());
        this.zipFile = zipFile;
        this.zipEntry = e;
    }

    /**
     * Only the delegate is closed here; the ZipFile is not closed by this node, and is reopened
     * through the manager's ensureOpen.
     */
    protected void doClose()
    {
        // close the delegate (if any)
        if (cachedDelegate != null)
            cachedDelegate.doClose();
    }

    public synchronized InputStream openInput() throws FileNotFoundException
    {
        // is this entry dirty or otherwise copied? 
        if (isDirty() || isCopied())
        {
            // Once dirty or copied, the delegate holds the current content, so the zip entry is
            // not read any more.
            return loadDelegate().openInput();
        }
        else
            return openRecoveringStream();
    }

    /**
     * Load the ManagedFile used as delegate for this ZipEntry.
     */
    private ManagedFile loadDelegate()
    {
        // Created once and reused, so every later reader and writer shares the same delegate file,
        // named after the entry.
        if (cachedDelegate == null)
            cachedDelegate = getManager().createEntry(zipEntry.getName());
        return cachedDelegate;
    }
    
    public boolean isDelegateWriting()
    {
        // A clean node reports false without creating a delegate.
        return (isDirty()) ? loadDelegate().isWriting() : false;
    }
    
    /**
     * Opens a RecoveringZipInputStream over the ZipFile for this entry.
     * The stream created (RecoveringZipInputStream) recovers from a ZipException
     * being thrown by recreating the stream over the ZipFile. If opening fails
     * with a ZipException, the FileManager is asked to reopen the ZipFile and
     * the stream is opened once more.
     * 
     * @return An instance of RecoveringZipInputStream.
     */
    public synchronized InputStream openRecoveringStream()
    {
        // Any IOException, including a second ZipException, leaves this method unchecked through
        // sneakyThrow.
        try
        {
            try
            {
                return new RecoveringZipInputStream(this, zipFile.getInputStream(zipEntry));
            }
            catch (ZipException ze)
            {
                // ensure that the ZipFile is open.
                synchronized (this.getManager())
                {
                    // Locked on the manager so that nodes sharing it do not reopen the ZipFile at
                    // the same time.
                    this.getManager().ensureOpen();
                }
                try
                {
                    // Retried once only; a second failure drops this node from the manager and is
                    // rethrown.
                    return new RecoveringZipInputStream(this, zipFile.getInputStream(zipEntry));
                }
                catch (ZipException ze2)
                {
                    // remove this entry for the file manager.
                    getManager().removeEntry(this);
                    throw ze2;
                }
            }
        }
        catch (IOException ioe)
        {
            throw sneakyThrow(ioe);
        }
    }
    
    public synchronized InputStream openRawStream()
    {
        // Not wrapped in RecoveringZipInputStream, so a ZipException during reading is passed
        // straight to the caller.
        try
        {
            return zipFile.getInputStream(zipEntry, false);
        }
        catch (IOException ioe)
        {
            throw sneakyThrow(ioe);
        }
    }

    /**
     * Unlike openOutput, this does not mark the node dirty.
     */
    public synchronized OutputStream createOutput(boolean append) throws FileNotFoundException
    {
        // add this entry to the pending entries if we are saving
        if (getManager().isSaving())
            getManager().addPending(this);
        // delegate to the cached delegate
        return loadDelegate().createOutput(append);
    }

    public long length()
    {
        // Taken from the zip entry, not from the delegate.
        return zipEntry.getSize();
    }

    /**
     * Copy the content of this entry's backing ZipFile to the delegate ManagedFile.
     *
     */
    public void copyToDelegate()
    {
        // only copy this if needed
        if (isCopied()) return;
        // delegate in-streams and out-streams
        InputStream in = null;
        OutputStream out = null;
        try
        {
            byte[] buffer = new byte[100 * 1024]; // 100k buffer
            // stream to the content in the ZipFile
            in = openRecoveringStream();
            // The zip stream is opened and first read before the delegate output exists, so a
            // failure here leaves the delegate untouched.
            int bytes = in.read(buffer);
            
            // copy contents to delegate
            out = loadDelegate().createOutput(false);
            
            // read contents in, and copy them to the delegate
            while (bytes >= 0)
            {
                out.write(buffer,0,bytes);
                bytes = in.read(buffer);
            }
            // set this as copied (only happens if no exceptions)
            copied = true;
        }
        catch (IOException ioe)
        {
            // Failures are only logged; callers can tell by isCopied staying false.
            Logger.debug(ioe);
        }
        catch (Exception e)
        {
            Logger.debug(e);
        }
        finally
        {
            if (in != null)
            {
                try {in.close();} catch (IOException ioe) {Logger.debug(ioe);}
            }
            if (out != null)
            {
                try {out.close();} catch (IOException ioe) {Logger.debug(ioe);}
            }
        }        
    }
    
    
    /**
     * Opens an output stream on the delegate ManagedFile and copies this file if
     * needed. Marks this node as dirty.
     */
    public synchronized OutputStream openOutput(boolean append)
    {
        // we might overwrite content, so set flag
        dirty = true;
        // if we append, copy over old file to delegate first
        if (append) copyToDelegate();
        // create content output to append
        return super.openOutput(append);

    }
    
    public ZipEntry getZipEntry()
    {
        return zipEntry;
    }

    public boolean isCopied()
    {
        return copied;
    }

    public boolean isDirty()
    {
        return dirty;
    }
    
    public boolean differsFromDelegate()
    {
        // A clean node never differs.
        if (!isDirty()) return false;
        try
        {
            InputStream delIn = loadDelegate().openInput();
            InputStream recIn = openRecoveringStream();
            try
            {
                // Compares byte by byte including the end marker: both ending together means
                // equal, and different lengths show up as a mismatch at the shorter end.
                int delByte = -1;
                do
                {
                    delByte = delIn.read();
                    if (delByte != recIn.read()) return true;
                }
                while (delByte != -1);
                // no differences.
                return false;
            }
            finally
            {
                delIn.close();
                recIn.close();
            }
        }
        catch (Exception e)
        {
            Logger.warn(e);
            // Any failure while comparing counts as a difference.
            return true;
        }
    }

    /**
     * Keeps the cached delegate and the copied flag; only the zip source and, optionally, dirty
     * change.
     */
    public void rebind(ZipFile zf, ZipEntry ze,boolean resetDirty)
    {
        this.zipFile = zf;
        this.zipEntry = ze;
        if (resetDirty) dirty = false;
    }
    
    // used by RecoveringZipInputStream to reopen the entry
    static ZipEntry zipEntryOf(ZipEntryNode node)
    {
        // RecoveringZipInputStream reads the current values through these, so a ZipFile set by
        // rebind is used on reopen.
        return node.zipEntry;
    }

    static ZipFile zipFileOf(ZipEntryNode node)
    {
        return node.zipFile;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
