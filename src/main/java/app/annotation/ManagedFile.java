/*
 * Tracks one stored file's readers and writer, and refuses to open output while another stream is
 * active. The check and the open both run under the file's monitor. ManagedInputStream and
 * ManagedOutputStream register themselves here and adjust the reader count or the writing flag.
 * close(boolean) detaches every registered stream, then calls doClose and, when asked, drops the
 * entry from the owning FileManager. The path helpers split the path string on slash or backslash.
 */
package app.annotation;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file tracked by a FileManager. It counts open readers and flags a writer, so output is
 * refused while either is active. Subclasses supply the storage through openInput, createOutput
 * and doClose.
 */
public abstract class ManagedFile
{
    private FileManager manager;
    private String path;
    /**
     * Number of open readers, raised and lowered by ManagedInputStream; isReading is true only
     * while it is above zero.
     */
    private int openCount;
    private boolean writing;
    /**
     * Created on first registration, so a file that was never opened keeps null lists and the
     * snapshot getters return empty arrays.
     */
    private ReadStreamCollection readStreams;
    private WriteStreamCollection writeStreams;


    public ManagedFile( FileManager manager, String path )
    {
        setManager( manager );
        setPath( path );
        this.openCount = 0;
    }

    private void setManager( FileManager manager )
    {
        this.manager = manager;
    }

    protected FileManager getManager()
    {
        return manager;
    }

    public void setPath( String path )
    {
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    /**
     * Takes the text between the last separator and the last dot; backslash is searched only when
     * the path has no slash. Example: "dir/a.b.txt" gives start 4 and end 7, so "a.b". For
     * "dir.v/file" the dot lies before the name, so the whole name "file" is returned. A null or
     * empty path gives null.
     */
    public String getBaseName()
    {
        String path = this.path;
        if( path == null || path.length() <= 0 )
        {
            return null;
        }
        int start = path.lastIndexOf( '/' );
        if( start == -1 )
        {
            start = path.lastIndexOf( '\\' );
        }
        start++;
        int end = path.lastIndexOf( '.' );
        if( end == -1 || end < start )
        {
            return path.substring( start );
        }
        return path.substring( start, end );
    }

    public String getExtension()
    {
        String path = this.path;
        if( path == null || path.length() <= 0 )
        {
            return null;
        }
        // Returns the text after the last dot of the file name, or null if there is none. A trailing
        // dot gives "".
        int index = path.lastIndexOf( '.' );
        if( index == -1 || index < Math.max( path.lastIndexOf( '/' ), path.lastIndexOf( '\\' ) ) )
        {
            return null;
        }
        return path.substring( index + 1 );
    }

    /**
     * Returns everything after the last slash or, if there is none, after the last backslash, so
     * "docs\y.txt" gives "y.txt". With no separator the index becomes 0 and the whole path comes
     * back.
     */
    public String getFileName()
    {
        String path = this.path;
        if( path == null || path.length() <= 0 )
        {
            return null;
        }
        int index = path.lastIndexOf( '/' );
        if( index == -1 )
        {
            index = path.lastIndexOf( '\\' );
        }
        index++;
        return path.substring( index );
    }

    /**
     * Synchronized because ++ and -- are not atomic, and streams on different threads could
     * otherwise lose counts.
     */
    protected synchronized void addReader()
    {
        openCount++;
    }

    protected synchronized void removeReader()
    {
        openCount--;
    }

    protected synchronized void setWriting( boolean writing )
    {
        this.writing = writing;
    }

    public boolean isReading()
    {
        return openCount > 0;
    }

    public boolean isWriting()
    {
        return writing;
    }

    protected abstract InputStream openInput() throws FileNotFoundException;

    /**
     * Refuses only while a writer is active, so readers may overlap. setWriting takes the same
     * lock, so the flag cannot change between the check and openInput. Any failure, including the
     * refusal, is rethrown unchecked through sneakyThrow.
     */
    public synchronized InputStream getInputStream()
    {
        try
        {
            if( isWriting() )
            {
                throw new Exception( "File is writing by other processor: " + getPath() );
            }
            return openInput();
        }
        catch( Throwable e )
        {
            throw sneakyThrow( e );
        }
    }

    protected abstract OutputStream createOutput( boolean append ) throws FileNotFoundException;

    /**
     * Refuses if a writer or any reader is active, checked in that order, so a file that is both
     * read and written reports the writing message. The append flag is passed to createOutput
     * unchanged.
     */
    public synchronized OutputStream openOutput( boolean append )
    {
        try
        {
            if( isWriting() )
            {
                throw new Exception( "File is writing by other processor: " + getPath() );
            }
            else if( isReading() )
            {
                throw new Exception( "File is reading by other processor: " + getPath() );
            }
            return createOutput( append );
        }
        catch( Throwable e )
        {
            throw sneakyThrow( e );
        }
    }

    public synchronized OutputStream getOutputStream()
    {
        return openOutput( false );
    }

    public abstract long length();

    protected void addReadStream( ManagedInputStream stream )
    {
        if( readStreams == null )
        {
            readStreams = new ReadStreamCollectionImpl();
        }
        readStreams.add( stream );
    }

    protected boolean removeReadStream( ManagedInputStream stream )
    {
        if( readStreams != null )
        {
            return readStreams.remove( stream );
        }
        return false;
    }

    protected void addWriteStream( ManagedOutputStream stream )
    {
        if( writeStreams == null )
        {
            writeStreams = new WriteStreamCollectionImpl();
        }
        writeStreams.add( stream );
    }

    protected boolean removeWriteStream( ManagedOutputStream stream )
    {
        if( writeStreams != null )
        {
            return writeStreams.remove( stream );
        }
        return false;
    }

    /**
     * Returns a copy of the list, so callers can detach streams while walking it without
     * disturbing the live list.
     */
    private ManagedInputStream[] getReadStreams()
    {
        if( readStreams == null )
        {
            return new ManagedInputStream[0];
        }
        return readStreams.toArray();
    }

    private ManagedOutputStream[] getWriteStreams()
    {
        if( writeStreams == null )
        {
            return new ManagedOutputStream[0];
        }
        return writeStreams.toArray();
    }

    public void close( boolean removeFile )
    {
        // Works on snapshots because releaseFile and release remove each stream from the very list
        // being walked. These calls only detach the streams from this file: they do not close the
        // underlying streams or change the reader count or the writing flag.
        ManagedInputStream[] readStreams = getReadStreams();
        for( int i = readStreams.length - 1; i >= 0; i-- )
        {
            readStreams[i].releaseFile();
        }
        ManagedOutputStream[] writeStreams = getWriteStreams();
        for( int i = writeStreams.length - 1; i >= 0; i-- )
        {
            writeStreams[i].release();
        }
        // doClose runs after all streams are detached and before the manager forgets the entry.
        doClose();
        if( removeFile )
        {
            getManager().removeEntry( this );
        }
    }

    protected abstract void doClose();

    public void release()
    {
        close( true );
    }

    public boolean isIdle()
    {
        return !isReading() && !isWriting();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // T is inferred as RuntimeException at the call sites, so the compiler accepts the throw
        // while the original checked exception passes through unchanged. The declared return value
        // is never produced.
        throw ( T )thrown;
    }

}
