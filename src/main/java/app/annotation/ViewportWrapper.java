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
    Positionable viewport;

    public ViewportWrapper(Positionable toScroll) {
        viewport = toScroll;
        // Null layout: doLayout places the single child itself.
        setLayout(null);
        add((Component) viewport);
        addMouseWheelListener(new WheelScrollListener(this));
    }

    @Override
    public Dimension getPreferredSize() {
        return ((JComponent) viewport).getPreferredSize();
    }

    @Override
    public void doLayout() {
        // The child moves by minus the view position: (0,40) puts it at y -40. Its size grows by
        // the same amount so it still reaches the wrapper's far edges.
        Point offset = viewport.getViewPosition();
        int x = -offset.x;
        int y = -offset.y;
        ((Component) viewport).setBounds(x, y, getWidth() - x, getHeight() - y);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        int preferredHeight = ((JComponent) viewport).getPreferredSize().height;
        int h = getHeight();
        if (preferredHeight - viewport.getViewPosition().y < h && preferredHeight - h < 0) {
            viewport.setViewPosition(new Point(viewport.getViewPosition().x, 0));
            doLayout();
        }
    }
}
