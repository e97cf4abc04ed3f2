/*
 * Contract for views whose scroll offset is set and read from outside, as ViewportWrapper does.
 */
package app.annotation;

import java.awt.Point;

public interface Positionable {
    void setViewPosition(Point point);

    Point getViewPosition();
}
