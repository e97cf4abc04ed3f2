package app.annotation;

import java.beans.PropertyChangeSupport;

/**
 * Tracks which tab is currently selected.
 */
public class TabSelectionModel {
    public final static String SELECTED_LABEL = "selectedLabel";
    /**
     * Null until the first tab is selected. Only setSelected(null) returns it to null.
     */
    private SelectableTab selected = null;

    public TabSelectionModel() {
        super();
    }
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    public PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }


    public SelectableTab getSelected() {
        return selected;
    }

    /**
     * Indicates that another tab is now selected, and sends a notification
     * about the old and new choices
     */
    public void setSelected(SelectableTab value) {
        // The guard keeps reselecting the same tab from firing an event.
        if (selected != value) {
            SelectableTab oldValue = selected;
            selected = value;
            changeSupport.firePropertyChange(SELECTED_LABEL, oldValue, selected);
        }
    }


}
