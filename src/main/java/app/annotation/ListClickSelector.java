package app.annotation;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Changes the selection in a list due to a click, without actually
 * dragging the list.
 */
class ListClickSelector extends DragScrollListener {
    final ViewportPanel owner;

    ListClickSelector(ViewportPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Read before the superclass handles the release, because that call may change the
        // dragging state.
        boolean listWasDragging = isDragging();
        super.mouseReleased(e);
        if (listWasDragging)// if we were dragging the list, don't change the selection
            return;
        if (SwingUtilities.isLeftMouseButton(e)) {
            Point p = e.getPoint();
            // The previous flag is restored in finally, so an exception during selection leaves
            // the owner's flag as it was.
            boolean oldHandlingClick = owner.clickHandling;
            owner.clickHandling = true;
            try {
                Component component = owner.getComponentAt(p);
                if (component instanceof JList) {
                    JList list = (JList) component;
                    // The event point is in the event source's coordinates. locationToIndex needs
                    // list coordinates.
                    p = SwingUtilities.convertPoint(e.getComponent(), p, list);
                    int index = list.locationToIndex(p);
                    if (index >= 0)// ignore clicks beyond end of list
                        list.setSelectedIndex(index);
                }
            }
            finally {
                owner.clickHandling = oldHandlingClick;
            }
        }
    }
}
