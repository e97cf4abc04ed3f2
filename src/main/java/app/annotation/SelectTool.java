/*
 * Default tool that, while active, installs the content panel's click tracker, focuses the panel
 * on press and selects the element hit by a release. Release points are converted from the event's
 * component into content coordinates before the hit test.
 */
package app.annotation;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class SelectTool extends CanvasToolAdapter {
	private DiagramEditor diagram;

	@Override
	public void mousePressed(MouseEvent e) {
		// Focusing the content panel on press lets it receive keyboard input.
		diagram.getContentPanel().requestFocus();
	}

	public SelectTool(DiagramEditor diagram) {
		this.diagram = diagram;
	}

	@Override
	public void deactivate() {
		ContentPanel panel = this.diagram.getContentPanel();
		panel.removeMouseListener(panel.getClickTracker());
	}

	@Override
	public void activate() {
		ContentPanel panel = this.diagram.getContentPanel();
		panel.addMouseListener(panel.getClickTracker());
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Hit testing is skipped entirely while the selection model's item array is still null.
		if (null != diagram.getSelectionModel().getItems()) {
			// account for the current viewport
			Point point = SwingUtilities.convertPoint(
					e.getComponent(),
					e.getPoint(),
					diagram.getViewport());
			Point view = diagram.getContentPanel().getViewPosition();
			// Adding the view position turns viewport coordinates into content coordinates: a
			// release at (30,20) with the view at (0,100) tests (30,120).
			point.translate(view.x, view.y);
			diagram.selectElement(diagram.hitTest(point));
		}
	}
}
