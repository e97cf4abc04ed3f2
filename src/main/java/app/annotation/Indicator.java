package app.annotation;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Small down-pointing mark in its background colour. It sizes itself, because SelectableTab and
 * SearchBar lay it out by its current size.
 */
public class Indicator extends JComponent {
    public Indicator() {
        setSize(8, 8);
    }

    @Override
    protected void paintComponent(Graphics g) {
        new TriangleIcon(getBackground(), getWidth(), TriangleIcon.DOWN).paintIcon(this, g, 0, 0);
    }
}
