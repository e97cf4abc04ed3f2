package app.annotation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * A grip in the editor's handle layer. A press keeps the press point, a drag resizes by the offset
 * from it, and a release commits.
 */
public abstract class AnnotationHandle extends JComponent {
	/** Large enough for the centre handle's cross, which is drawn from 9.87 to width - 8.93. */
	private static final int SIZE = 25;
	private Point pressPoint;

	protected AnnotationHandle() {
		setSize(SIZE, SIZE);
		HandleMouseListener listener = new HandleMouseListener(this);
		addMouseListener(listener);
		addMouseMotionListener(listener);
	}

	protected void mousePressed(MouseEvent e) {
		pressPoint = e.getPoint();
		refreshCache();
	}

	protected void mouseDragged(MouseEvent e) {
		Point p = e.getPoint();
		resize(p.x - pressPoint.x, p.y - pressPoint.y, p);
		updateLocation();
	}

	protected void mouseReleased(MouseEvent e) {
		commit();
		clearState();
	}

	protected void resize(int dx, int dy, Point point) {
	}

	protected void refreshCache() {
	}

	protected void clearState() {
	}

	protected void commit() {
	}

	public void updateLocation() {
	}

	public void reposition() {
		updateLocation();
	}

	/** The side of the square painted in the middle of the handle. */
	protected int getHandleSize() {
		return 7;
	}

	@Override
	protected void paintComponent(Graphics g) {
		int size = getHandleSize();
		int x = (getWidth() - size) / 2;
		int y = (getHeight() - size) / 2;
		g.setColor(Color.WHITE);
		g.fillRect(x, y, size, size);
		g.setColor(Color.BLACK);
		g.drawRect(x, y, size, size);
	}
}
