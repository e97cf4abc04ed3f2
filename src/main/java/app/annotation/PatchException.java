package app.annotation;

/**
 * Checked exception thrown by archive saving, as caught around FileManager.saveAs.
 */
public class PatchException extends Exception
{
    public PatchException( String message, Throwable cause )
    {
        super( message, cause );
    }

    public PatchException( String message )
    {
        super( message );
    }

    public PatchException( Throwable cause )
    {
        super( cause );
    }
}
