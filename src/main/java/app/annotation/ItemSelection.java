package app.annotation;

/**
 * Single selection for many grid items.
 */
public class ItemSelection
{
	/**
	 * Null means nothing is selected.
	 */
	private GridItem[] items = null;

	public GridItem[] getItems()
	{
		return items;
	}

	public void setItems( GridItem[] items )
	{
		this.items = items;
	}
}
