/*
 * Swing Icon that paints a filled triangle within a square of size pixels, pointing up or down, in
 * a fixed color. paintIcon picks the drawing method from direction; a value other than UP or DOWN
 * paints nothing. Each drawing method casts to Graphics2D, turns antialiasing on for the fill, and
 * afterwards sets the hint to the default value, not to whatever it was before.
 */
package app.annotation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class TriangleIcon implements Icon {

  public static final int UP = 0;           // Triangle up
  public static final int DOWN = 1;         // Triangle down

  private static final Color DEFAULT_COLOR = Color.DARK_GRAY;
  /**
   * Edge length in pixels used when only a direction is given.
   */
  private static final int DEFAULT_SIZE = 6;

  private Color color;
  private int size;
  private int direction;

  public TriangleIcon(int direction) {
    configure(DEFAULT_COLOR, DEFAULT_SIZE, direction);
  }

  public TriangleIcon(Color color, int size, int direction) {
    configure(color, size, direction);
  }

  public void paintIcon(Component component, Graphics graphics, int x, int y) {
    switch(direction) {
    case UP:
      drawUp(graphics, x, y);
      break;
    case DOWN:
      drawDown(graphics, x, y);
      break;
    }
  }

  public int getIconWidth() {
    return size;
  }

  public int getIconHeight() {
    return size;
  }

  private void configure(Color color, int size, int direction) {
    this.color = color;
    this.size = size;
    this.direction = direction;
  }

  private void drawDown(Graphics graphics, int x, int y) {
    Graphics2D g2 = (Graphics2D)graphics;
    g2.setRenderingHint(
      RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON
      );

    try {
      // Flat edge along the top with the apex at the bottom centre. For example, size 6 at (0,0)
      // gives points (0,0), (6,0) and (3,6).
      int xpoints[] = { x, x+size, x+size/2 };
      int ypoints[] = { y, y, y+size };
      graphics.setColor(color);
      graphics.fillPolygon(xpoints, ypoints, xpoints.length);
    }
    finally {
      // Runs even if the fill throws.
      g2.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_DEFAULT
        );
    }
  }

  private void drawUp(Graphics graphics, int x, int y) {
    Graphics2D g2 = (Graphics2D)graphics;
    g2.setRenderingHint(
      RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON
      );

    try {
      // Mirror of drawDown: flat edge along the bottom with the apex at the top centre. Size 6 at
      // (0,0) gives (0,6), (6,6) and (3,0).
      int xpoints[] = { x, x+size, x+size/2 };
      int ypoints[] = { y+size, y+size, y };
      graphics.setColor(color);
      graphics.fillPolygon(xpoints, ypoints, xpoints.length);
    }
    finally {
      g2.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_DEFAULT
        );
    }
  }

}
