/*
 * Scrolls its single Positionable child by placing it at the negated view position, with no layout
 * manager; its wheel listener changes that position and then lays it out again.
 */
package app.annotation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Simple class to wrap a component before inserting in a scrollpane-like
 * container.
 */
public class ViewportWrapper extends JPanel {
    Positionable view;

    public ViewportWrapper(Positionable toScroll) {
        view = toScroll;
        setLayout(null);
        add((Component) view);
        addMouseWheelListener(new WheelScrollListener(this));
    }

    @Override
    public Dimension getPreferredSize() {
        return ((JComponent) view).getPreferredSize();
    }

    @Override
    public void doLayout() {
        // For example, an offset of (0, 40) puts the child at y=-40 with a height of
        // getHeight()+40, so its bottom stays at the wrapper's bottom edge.
        Point offset = view.getViewPosition();
        int x = -offset.x;
        int y = -offset.y;
        ((Component) view).setBounds(x, y, getWidth() - x, getHeight() - y);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        int preferredHeight = ((JComponent) view).getPreferredSize().height;
        int h = getHeight();
        // When the content is shorter than the wrapper, the offset is reset to the top; for
        // example, a preferred height of 300 in a 400-high wrapper at y=50 gives 250<400 and
        // -100<0, so y becomes 0.
        if (preferredHeight - view.getViewPosition().y < h && preferredHeight - h < 0) {
            view.setViewPosition(new Point(view.getViewPosition().x, 0));
            doLayout();
        }
    }
}
