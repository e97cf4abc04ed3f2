/*
 * Backs the write-stream list with a Vector, so each single call is synchronized; order is
 * insertion order and duplicates are kept.
 */
package app.annotation;

import java.util.Iterator;
import java.util.Vector;

class WriteStreamCollectionImpl implements WriteStreamCollection
{
    private Vector streams;

    public WriteStreamCollectionImpl()
    {
        this.streams = new Vector();
    }

    public void add( ManagedOutputStream stream )
    {
        streams.add( stream );
    }

    public ManagedOutputStream get( int index )
    {
        return ( ManagedOutputStream )streams.get( index );
    }

    public boolean remove( ManagedOutputStream stream )
    {
        // Removes only the first matching occurrence, compared with equals.
        return streams.remove( stream );
    }

    public int size()
    {
        return streams.size();
    }

    public Iterator iterator()
    {
        return streams.iterator();
    }

    public ManagedOutputStream[] toArray()
    {
        // Copies into a new array sized to the current count, so ManagedFile.close can release
        // streams while the live list shrinks.
        return ( ManagedOutputStream[] )streams.toArray( new ManagedOutputStream[size()] );
    }

}
