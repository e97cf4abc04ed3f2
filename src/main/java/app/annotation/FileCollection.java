/*
 * Contract for a file list that keeps insertion order for indexed access and also answers lookups
 * by path.
 */
package app.annotation;

import java.util.Iterator;

public interface FileCollection
{
    public void add( ManagedFile file );

    public ManagedFile get( int index );

    public ManagedFile getByName( String path );

    public boolean remove( ManagedFile file );

    public int size();

    public Iterator iterator();

    public ManagedFile[] toArray();
}
