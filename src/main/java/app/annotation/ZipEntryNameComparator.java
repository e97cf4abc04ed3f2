/*
 * Orders zip entries by name using String.compareTo; arguments that are not ZipEntry objects cause
 * a ClassCastException.
 */
package app.annotation;

import de.schlichtherle.util.zip.ZipEntry;

import java.util.Comparator;

final class ZipEntryNameComparator
    implements Comparator {

    public int compare(Object a, Object b)
    {
        ZipEntry entryA = (ZipEntry) a;
        ZipEntry entryB = (ZipEntry) b;

        return entryA.getName().compareTo(entryB.getName());
    }
}
