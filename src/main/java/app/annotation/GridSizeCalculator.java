/*
 * Measures a grid layout pass without moving items, recording the last item's right edge and the
 * lowest item bottom.
 */
package app.annotation;

import java.awt.Dimension;

class GridSizeCalculator implements PlacementCallback
{
	final GridView gridView;
	private int rightEdge;
	private int bottom;
	
	GridSizeCalculator( GridView gridView )
	{
		this.gridView = gridView;
		bottom = 0;
	}

	public int getItemRight( GridItem item )
	{
		return rightEdge;
	}

	public void placeItem( GridItem item, int x, int y, int width, int height )
	{
		rightEdge = x + width;
		int itemBottom = y + height;

		if ( itemBottom > bottom )
		{
			bottom = itemBottom;
		}
	}

	Dimension computeSize()
	{
		// Width is reported as 0; only the height comes from the measurement.
		return new Dimension( 0, bottom );
	}
}
