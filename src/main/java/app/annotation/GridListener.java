package app.annotation;

/**
 * The generic event listener of the grid.
 */
public interface GridListener
{
	/**
	 * @return whether the previous button is to be shown
	 */
	boolean showPrevious();
	
	/**
	 * @return whether the next button is to be shown
	 */
	boolean showNext();
	
	/**
	 * Triggered when the previous button is pressed and shown
	 * @param item an item of the grid displaying the previous button
	 */
	void onPrevious( GridItem item );

	/**
	 * Triggered when the next button is pressed and shown
	 * 
	 * @param item an item of the grid displaying the next button
	 */
	void onNext( GridItem item );

	/**
	 * Do something when a drag event ended
	 * @param item the event source that is dragged
	 */
	void onDragEnd( GridItem item );
	
	/**
	 * Do something when a zoom event occurred
	 * @param item the event source that is zoomed
	 */
	void onZoomed( GridItem item );

	/**
	 * Called when a selected item has been clicked
	 */
	void onItemClick();
	
	/**
	 * @return the associated model object, if any, else <code>null</code>
	 */
	Object getModel();

	/**
	 * Called after {@link GridItem#canvas} layout, when the canvas size is known.
	 * 
	 * @param canvas the canvas that was laid out
	 */
	void onLayout( GridCanvas canvas );
	/**
	 * Called when the selection state of an item has been set
	 * @param item the item whose selection state was set
	 */
	void onSelectionChanged( GridItem item );}
