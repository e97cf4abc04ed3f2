/*
 * A viewport that keeps its own scroll offset as Positionable. It adds that offset to the saved
 * state under the viewPosition key, and on restore it sets the offset again and lays out the
 * parent. ListClickSelector sets the clickHandling flag around a left click, and isClickHandling
 * reports that flag to the base class.
 */
package app.annotation;

import java.awt.Point;
import java.util.Properties;

public class ViewportPanel extends BaseViewport implements Positionable {

    private static final String VIEW_POSITION_KEY = "viewPosition";

    boolean clickHandling = false;

    /**
     * True only if we are currently handling a mouse release for list click listeners.
     */
    @Override
    protected boolean isClickHandling() {
        return clickHandling;
    }

    public ViewportPanel(Workspace workspace) {
        super(workspace);
        addMouseListener(new ListClickSelector(this));
    }

    private Point viewPosition = new Point(0, 0);

    public Point getViewPosition() {
        return viewPosition;
    }

    public void setViewPosition(Point point) {
        viewPosition = point;
    }

    @Override
    public Properties getState() {
        Properties properties = super.getState();
        // The Point object itself is stored in the Properties, not a text form of it.
        properties.put(VIEW_POSITION_KEY, getViewPosition());
        return properties;
    }

    @Override
    public void setState(Properties properties) {
        super.setState(properties);
        setViewPosition((Point) properties.get(VIEW_POSITION_KEY));
        // The parent is laid out again so that a wrapper such as ViewportWrapper places the view
        // at the restored offset; this needs the panel to have a parent.
        getParent().doLayout();
    }
}
