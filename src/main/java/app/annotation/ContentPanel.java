/*
 * Container that stores a scroll offset through Positionable and owns an unconstrained drag-scroll
 * listener that callers can fetch and attach.
 */
package app.annotation;

import java.awt.Point;

public class ContentPanel extends BaseContainer implements Positionable {
    private Point viewPosition = new Point(0, 0);
    private DragScrollListener clickTracker = new DragScrollListener();

    public ContentPanel() {
        clickTracker.setConstrained(false);
    }

    public DragScrollListener getClickTracker() {
        return clickTracker;
    }

    public Point getViewPosition() {
        return viewPosition;
    }

    public void setViewPosition(Point point) {
        viewPosition = point;
    }

    /**
     * The edge getters work in parent coordinates; for example, a panel 200 wide at x=50 ends at
     * 250.
     */
    public int getRightEdge() {
        return getWidth() + getX();
    }

    public int getBottomEdge() {
        return getHeight() + getY();
    }
}
