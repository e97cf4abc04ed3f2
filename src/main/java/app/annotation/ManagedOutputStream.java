/*
 * An OutputStream base tied to a ManagedFile. The constructor registers with the file and sets its
 * writing flag before the subclass opens the target. While that flag stays set, openOutput and
 * getInputStream on the file refuse.
 */
package app.annotation;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public abstract class ManagedOutputStream extends OutputStream
{
    private ManagedFile file;


    public ManagedOutputStream( ManagedFile file, boolean append ) throws FileNotFoundException
    {
        setFile( file );
        getFile().addWriteStream( this );
        getFile().setWriting( true );
        open( append );
    }

    protected abstract void open( boolean append ) throws FileNotFoundException;

    protected void release()
    {
        getFile().removeWriteStream( this );
    }

    private void setFile( ManagedFile file )
    {
        this.file = file;
    }

    protected ManagedFile getFile()
    {
        return file;
    }

}
