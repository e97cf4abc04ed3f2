/*
 * Turns mouse-wheel movement into a vertical change of the wrapped view's position, keeps it
 * within the content, and then lays out the wrapper again.
 */
package app.annotation;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;

/** Allows scrolling using the middle-mouse wheel. */
class WheelScrollListener implements MouseWheelListener {
    final ViewportWrapper panel;

    WheelScrollListener(ViewportWrapper wrapper) {
        panel = wrapper;
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        // Only Ctrl on its own is ignored; Ctrl together with other modifiers still scrolls.
        if (e.getModifiersEx() == InputEvent.CTRL_DOWN_MASK)
            return;
        // Each notch times the scroll amount moves 20 pixels; a rotation of 1 with an amount of 3
        // gives -60, so y grows by 60.
        int direction = e.getWheelRotation() * e.getScrollAmount() * -20;
        // Shift with the wheel is ignored here when ModifierKeys reports that shift scrolling is
        // enabled.
        if ((e.getModifiers() & MouseEvent.SHIFT_MASK) > 0 && ModifierKeys.isShiftScrollEnabled())
            return;
        Point point = panel.view.getViewPosition();
        // constrain to elements of panel
        int y = point.y - direction;
        int viewHeight = ((JComponent) panel.view).getPreferredSize().height;
        int displayHeight = panel.getHeight();
        // y is clamped so the view's bottom does not rise above the display's bottom, then floored
        // at 0 so a short view stays at the top.
        if (viewHeight - y < displayHeight)
            y = viewHeight - displayHeight;
        if (y < 0)
            y = 0;
        panel.view.setViewPosition(new Point(point.x, y));
        panel.doLayout();
    }
}
