/*
 * Places each item at the position the grid layout computed, and reports its right edge from the
 * bounds just set.
 */
package app.annotation;

class GridItemPlacer implements PlacementCallback
{
	final GridView gridView;

	GridItemPlacer( GridView gridView )
	{
		this.gridView = gridView;
	}

	public void placeItem( GridItem item, int x, int y, int width, int height )
	{
		item.setBounds( x, y, width, height );
	}

	public int getItemRight( GridItem item )
	{
		return item.getX() + item.getWidth();
	}
}
