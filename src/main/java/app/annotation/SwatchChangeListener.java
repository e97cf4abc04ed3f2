/*
 * Recolours the palette's target annotation component with the background of the single chosen
 * swatch whenever a property it listens to changes.
 */
package app.annotation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The palette's chosen swatch recolours the palette's target annotation.
 */
class SwatchChangeListener implements PropertyChangeListener {
	final ColorPalettePanel palette;

	SwatchChangeListener(ColorPalettePanel palette) {
		this.palette = palette;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		SelectionItem[] items = palette.getGroup().getItems();
		AnnotationComponent target = palette.getTarget();
		// Nothing happens without a target, or when no items or several items are chosen.
		if (target != null && items != null && items.length == 1) {
			target.setBackground(((ColorSwatch) items[0]).getBackground());
			target.repaint();
		}
	}
}
