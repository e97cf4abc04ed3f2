/*
 * An InputStream wrapper tied to a ManagedFile. Construction registers the stream and raises the
 * file's reader count before the subclass opens the real stream, and close reverses both. Reads,
 * skips, marks and resets are forwarded to the stream returned by openStream.
 */
package app.annotation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class ManagedInputStream extends InputStream
{
    private ManagedFile managedFile;
    private InputStream stream;


    public ManagedInputStream( ManagedFile file ) throws FileNotFoundException
    {
        setFile( file );
        // Order: register, count, then open. close, or a failed open, undoes the count and the
        // registration.
        getFile().addReadStream( this );
        getFile().addReader();
        try
        {
            stream = openStream();
        }
        catch( FileNotFoundException | RuntimeException e )
        {
            // On failure the stream is unregistered and the count lowered before rethrowing, so
            // the file is not left looking as if it is being read.
            releaseFile();
            getFile().removeReader();
            throw e;
        }
    }

    protected abstract InputStream openStream() throws FileNotFoundException;

    protected InputStream getStream()
    {
        return stream;
    }

    /**
     * Only unregisters from the file; the constructor and close handle the reader count
     * themselves.
     */
    protected void releaseFile()
    {
        getFile().removeReadStream( this );
    }

    private void setFile( ManagedFile file )
    {
        this.managedFile = file;
    }

    protected ManagedFile getFile()
    {
        return managedFile;
    }

    public int read() throws IOException
    {
        return getStream().read();
    }

    public int read( byte[] buffer ) throws IOException
    {
        return getStream().read( buffer );
    }

    public int read( byte[] buffer, int offset, int length ) throws IOException
    {
        return getStream().read( buffer, offset, length );
    }

    public void reset() throws IOException
    {
        getStream().reset();
    }

    public long skip( long bytes ) throws IOException
    {
        return getStream().skip( bytes );
    }

    public int available() throws IOException
    {
        return getStream().available();
    }

    public void close() throws IOException
    {
        // The underlying stream is closed first, and the unregistration and count decrement follow
        // only if that close returns normally.
        getStream().close();
        releaseFile();
        getFile().removeReader();
    }

    public void mark( int readAheadLimit )
    {
        getStream().mark( readAheadLimit );
    }

    public boolean markSupported()
    {
        return getStream().markSupported();
    }

}
