/*
 * Contract for an ordered list of managed input streams with indexed access, removal by equality
 * and array snapshots.
 */
package app.annotation;

import java.util.Iterator;

public interface ReadStreamCollection
{
    public void add( ManagedInputStream stream );

    public ManagedInputStream get( int index );

    public boolean remove( ManagedInputStream stream );

    public int size();

    public Iterator iterator();

    public ManagedInputStream[] toArray();
}
