/*
 * Keeps managed files twice, in a Vector for order and index access and in a Hashtable keyed by
 * path for name lookups. The add and remove methods update both structures.
 */
package app.annotation;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

class FileCollectionImpl implements FileCollection
{
    private Vector files;
    private Hashtable filesByName;

    public FileCollectionImpl()
    {
        this.files = new Vector();
        this.filesByName = new Hashtable();
    }

    public void add( ManagedFile file )
    {
        if( file != null )
        {
            files.add( file );
            // A second file with the same path is appended to the list but replaces the earlier
            // one in the map, so getByName returns the latest one.
            filesByName.put( file.getPath(), file );
        }
    }

    public ManagedFile get( int index )
    {
        return ( ManagedFile )files.get( index );
    }

    public ManagedFile getByName( String path )
    {
        // Hashtable rejects null keys, so a null path is answered here and never reaches get.
        if( path == null )
        {
            return null;
        }
        return ( ManagedFile )filesByName.get( path );
    }

    public boolean remove( ManagedFile file )
    {
        filesByName.remove( file.getPath() );
        return files.remove( file );
    }

    public int size()
    {
        return files.size();
    }

    public Iterator iterator()
    {
        return files.iterator();
    }

    public ManagedFile[] toArray()
    {
        return ( ManagedFile[] )files.toArray( new ManagedFile[size()] );
    }

}
