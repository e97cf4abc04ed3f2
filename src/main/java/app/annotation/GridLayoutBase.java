package app.annotation;

/**
 * Configuration of a grid: item, cell and gap widths and the number of items.
 */
public class GridLayoutBase
{
	final int itemSize;
	final int cellSize;
	final int gapSize;
	final int count;

	public GridLayoutBase( int itemSize, int cellSize, int gapSize, int count ) {
		this.itemSize = itemSize;
		this.cellSize = cellSize;
		this.gapSize = gapSize;
		this.count = count;
	}
}
