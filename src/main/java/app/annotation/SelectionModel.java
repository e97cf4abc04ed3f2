package app.annotation;

import java.beans.PropertyChangeSupport;

/**
 * Holds a list of selectable items and notifies listeners when it changes.
 */
public class SelectionModel {

    public static final String SELECTION_CHANGED = "selectionChanged";
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    /**
     * Null until setItems is called, so callers of getItems must handle null. The array is kept as
     * passed.
     */
    private SelectionItem[] items = null;

    public SelectionItem[] getItems() {
        return items;
    }

    public void setItems(SelectionItem[] toSet) {
        items = toSet;
        // False and true always differ, so the event fires even when the same array is set again.
        changeSupport.firePropertyChange(SELECTION_CHANGED, false, true);// signal that selection may have changed
    }
}
