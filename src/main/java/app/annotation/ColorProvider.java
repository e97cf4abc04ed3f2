package app.annotation;

import java.awt.Color;

/**
 * This interface represents an object which provides a color.
 */
public interface ColorProvider {

    /**
     * Get the target color.
     * @return the color
     */
    Color getColor();
}
