/*
 * Shared colour constants for the grid's painting, plus a static helper that turns on antialiasing
 * and bilinear image interpolation.
 */
package app.annotation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Colours and rendering settings of the project grid and its tabs.
 */
public interface RenderHints {

   Color BACKGROUND = new Color(64, 64, 64);
   Color PANEL_COLOR = new Color(96, 96, 96);
   Color SELECTED_COLOR = Color.WHITE;
   Color UNSELECTED_COLOR = new Color(170, 170, 170);

   /**
    * Changes the given Graphics2D in place; the hints stay set for any later drawing on it.
    */
   static void apply(Graphics2D g) {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
   }
}
