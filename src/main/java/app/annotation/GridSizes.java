package app.annotation;

import java.awt.Dimension;

/**
 * Default sizes of the project grid, as GridView lays it out.
 */
public final class GridSizes {
	/** The item canvas. */
	public static final Dimension ITEM_SIZE = new Dimension(200, 150);
	/** The canvas plus GridItem's 6-pixel insets on each side. */
	public static final Dimension CELL_SIZE = new Dimension(212, 162);
	/** A quarter of the canvas width, as GridView's gap. */
	public static final Dimension GAP_SIZE = new Dimension(50, 50);
}
