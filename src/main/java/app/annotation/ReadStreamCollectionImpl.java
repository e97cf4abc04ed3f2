/*
 * Backs the read-stream list with a Vector, so each single call is synchronized; order is
 * insertion order and duplicates are kept.
 */
package app.annotation;

import java.util.Iterator;
import java.util.Vector;

class ReadStreamCollectionImpl implements ReadStreamCollection
{
    private Vector streams;

    public ReadStreamCollectionImpl()
    {
        this.streams = new Vector();
    }

    public void add( ManagedInputStream stream )
    {
        streams.add( stream );
    }

    public ManagedInputStream get( int index )
    {
        return ( ManagedInputStream )streams.get( index );
    }

    public boolean remove( ManagedInputStream stream )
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

    public ManagedInputStream[] toArray()
    {
        // Copies into a new array sized to the current count, giving callers a snapshot.
        return ( ManagedInputStream[] )streams.toArray( new ManagedInputStream[size()] );
    }

}
