package app.annotation;

/**
 * This can be used to configure a grid with the default values from {@link GridSizes}
 */
public class DefaultGrid extends GridLayoutBase
{
	public DefaultGrid() {
		// Only the width of each GridSizes dimension is passed.
		super( GridSizes.ITEM_SIZE.width, GridSizes.CELL_SIZE.width, GridSizes.GAP_SIZE.width, 10 );
	}
}
