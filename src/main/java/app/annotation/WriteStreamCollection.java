/*
 * Contract for an ordered list of managed output streams with indexed access, removal by equality
 * and array snapshots.
 */
package app.annotation;

import java.util.Iterator;

public interface WriteStreamCollection
{
    public void add( ManagedOutputStream stream );

    public ManagedOutputStream get( int index );

    public boolean remove( ManagedOutputStream stream );

    public int size();

    public Iterator iterator();

    public ManagedOutputStream[] toArray();
}
