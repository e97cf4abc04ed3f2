/*
 * Recomputes a connector pointer's geometry when it is notified of a move property change.
 */
package app.annotation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class OwnerMovedListener implements PropertyChangeListener {
	final ConnectorPointer owner;

	OwnerMovedListener(ConnectorPointer connectorPointer) {
		this.owner = connectorPointer;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// ConnectorPointer registers this listener for all of the target's properties, so this
		// filter stops updates for anything but moves.
		if (ConnectorPointer.MOVED_PROPERTY.equals(evt.getPropertyName())) {
			owner.updateGeometry();
		}
	}
}
