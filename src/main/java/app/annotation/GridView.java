/*
 * Keeps the grid's items in an array that is copied on every add or remove, and lays them out left
 * to right in rows that wrap at the panel width. One layout routine drives both placing and
 * measuring through a PlacementCallback: doLayout moves the items, getPreferredSize only measures.
 * getState and setState save and restore the view position and the models of the selected items.
 * setViewSize must be called before layout, since the item gap is derived from it.
 */
package app.annotation;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * A panel that lays out {@link GridItem}s in rows.
 */
public class GridView 
	extends JPanel
	implements 	Positionable, Configurable
{
	private static final String SELECTED_MODELS_KEY = "selectedGridItemModels";
	private static final String VIEW_POSITION_KEY = "viewPosition";
	/**
	 * Null when empty rather than a zero-length array; every loop checks for null first.
	 */
	GridItem[] items = null;
	private Dimension viewSize;
	public GridItem[] getItems() {
		return this.items;
	}
	private Point viewPosition = new Point(0, 0);
	
	public GridView()
	{
		setLayout( null ); //items are placed in doLayout
		setBackground( RenderHints.BACKGROUND );
		addMouseListener( new GridViewClickListener( this ) );
	}
	
	public Dimension getViewSize()
	{
		return viewSize;
	}
	
	public void addItem( GridItem item )
	{
		if ( items == null )
		{
			items = new GridItem[] { item };
		}
		else
		{
			int length = items.length;
			GridItem[] newItems = new GridItem[ length + 1 ];
			System.arraycopy( items, 0, newItems, 0, length );
			newItems[ length ] = item;
			items = newItems;
		}
		
		add( item );
		
		item.setCanvasSize( viewSize );
	}
	
	public void removeItem( GridItem item )
	{
		int index = indexOf( item );
		
		if ( index >= 0 )
		{
			int length = items.length;
			
			if ( length == 1 )
			{
				items = null;
			}
			else
			{
				GridItem[] newItems = new GridItem[ length - 1 ];
				System.arraycopy( items, 0, newItems, 0, index );
				// Example: removing index 1 of 4 copies item 0, then items 2 and 3 into slots 1
				// and 2.
				System.arraycopy( items, index + 1, newItems, index, length - 1 - index );
				items = newItems;
			}
		}
		
		remove( item );
		
		// A removed selected item is dropped from the shared selection so the selection does not
		// keep it.
		if ( item.isSelected() )
		{
			ItemSelection selection = item.getSelection();
			
			if ( selection != null )
			{
				selection.setItems( null );
				item.setSelected( false );
			}
		}
	}

	public int indexOf( GridItem item )
	{
		int index = -1;
		
		// Compares by identity and stops at the first match; returns -1 for a missing item or an
		// empty grid.
		for ( int i = 0, length = items == null ? 0 : items.length; index == -1 && i < length; i++ )
		{
			if ( item == items[i] )
			{
				index = i;
			}
		}				
		return index;
	}

	public void setViewSize( Dimension size )
	{
		viewSize = size;
		
		if ( items != null )
		{
			for ( int i = 0, length = items.length; i < length; i++ )
			{
				items[i].setCanvasSize( viewSize );
			}
			
			doLayout();
			validate();
		}
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension result;
		
		if ( items == null )
		{
			result = super.getPreferredSize();
		}
		else
		{
			/* Measure the layout without moving the items. */
			GridSizeCalculator callback = new GridSizeCalculator( this );
			layoutItems( callback );
			result = callback.computeSize();
		}
			
		return result;
	}
	
	@Override
	public void doLayout()
	{
		layoutItems( new GridItemPlacer( this ) );
	}

	private void layoutItems( PlacementCallback callback )
	{
		if ( items != null )
		{
			final int MARGIN_X = 30;
			final int MARGIN_Y = 25;
			
			int x = MARGIN_X; 
			int y = MARGIN_Y;
			int width = getWidth();
			// Horizontal and vertical gap alike is a quarter of the canvas width.
			float gap = viewSize.width / 4f; 
			
			int itemsLength = items.length ;
			
			for ( int i = 0; i < itemsLength; i++ )
			{
				GridItem item = items[i];
				Dimension itemPref = item.getPreferredSize();
				
				// Example: panel width 800, items 212 wide, gap 50: items go at x 30, 292 and 554;
				// the fourth would end at 1028, so it starts a new row.
				if ( x + itemPref.width > width )
				{
					x = MARGIN_X;
					if ( i > 0 ) //..not the first
					{
						// The row step is the height of the item placed just before the wrap plus
						// the gap; for example 25 + 200 + 50 gives the second row y = 275.
						GridItem lastItem = items[ i - 1 ];
						// The next row starts below the previous item as this pass placed it, so
						// measuring needs no earlier layout.
						y = (int)( y + lastItem.getPreferredSize().height + gap );
					}
				}
				
				callback.placeItem( item, x, y , itemPref.width, itemPref.height );
				// The callback supplies the right edge, so measuring works from recorded values
				// rather than the items' current bounds.
				x = (int) ( callback.getItemRight( item ) + gap );
			}
		}
	}
	
	public void clearItems()
	{
		if ( items != null )
		{
			for ( int i = 0, length = items.length; i < length; i++ )
			{
				remove( items[i] );
			}
			
			items = null;
		}
	}

	public Point getViewPosition()
	{
		return viewPosition;
	}

	public void setViewPosition( Point point )
	{
		this.viewPosition = point;
	}

	public Properties getState()
	{
		Properties result = new Properties();
		
		// Properties holds non-string values here, so the state must be read back with get, as
		// setState does.
		result.put( VIEW_POSITION_KEY, getViewPosition() );
		
		if ( items != null && items.length > 0 )
		{
			// Read through the first item, relying on one selection shared by the grid.
			ItemSelection selection = items[0].getSelection();
			
			if ( selection != null )
			{
				GridItem[] selectedItems = selection.getItems();
				
				if ( selectedItems != null )
				{
					int selectedCount = selectedItems.length;
					
					if ( selectedCount > 0 )
					{
						Object[] models = new Object[ selectedCount ];
						
						for ( int i = 0; i < selectedCount; i++ )
						{
							// An item whose listener has no model saves null.
							models[i] = selectedItems[i].getListener().getModel();
						}
						
						result.put( SELECTED_MODELS_KEY, models );
					}
				}
			}
		}
		
		return result;
	}

	public void setState( Properties state )
	{
		setViewPosition( (Point)state.get( VIEW_POSITION_KEY ) );
		
		// Lays the parent out again so it applies the restored position; the grid must already be
		// in a parent.
		getParent().doLayout();
		
		if ( items != null )
		{
			Object modelsObj = state.get( SELECTED_MODELS_KEY );
			
			if ( modelsObj instanceof Object[] )
			{
				Object[] models = (Object[])modelsObj;
				int modelCount = models.length;
				ArrayList selectedItems = new ArrayList( modelCount );
				
				for ( int i = 0; i < modelCount; i++ )
				{
					Object model = models[i];
					
					GridItem item = null;
					
					// The first item whose model equals the saved one is taken; saved models with
					// no match are skipped.
					for ( int j = 0, length = items.length; item == null && j < length; j++ )
					{
						GridItem candidateItem = items[j];
						
						// An item whose listener has no model matches nothing.
						if ( model != null && model.equals( candidateItem.getListener().getModel() ) )
						{
							item = candidateItem;
						}
					}
					
					if ( item != null )
					{
						selectedItems.add( item );
					}
				}
				
				int selectedItemCount = selectedItems.size();
				
				if ( selectedItemCount > 0 )
				{
					GridItem[] selectedItemArray = (GridItem[])selectedItems.toArray( new GridItem[ selectedItemCount ] );
					selectedItemArray[0].getSelection().setItems( selectedItemArray ); //may contain less items than expected

					for ( int i = 0; i < selectedItemCount; i++ )
					{
						selectedItemArray[i].setSelected( true );
					}
				}
			}
		}
	}
	
	/**
	 * Try to make the passed item be shown in the view - to bottom end
	 *
	 * @param item the {@link GridItem} to be shown
	 */
	public void scrollToItem( GridItem item )
	{
		Rectangle itemBounds = item.getBounds();

		//Scroll down?
		int yItemTop    = itemBounds.y;
		int yItemBottom = yItemTop + itemBounds.height;

		Point viewPos = getViewPosition();
		int yViewTop = viewPos.y;
		int hViewVisible = getParent().getHeight();
		int yViewBottom = yViewTop + hViewVisible;

		// Only scrolls down; an item above the view leaves the position unchanged.
		if ( yItemBottom > yViewBottom )
		{
			// Example: item bottom 800, view top 0 and parent height 500 give a new view top of
			// 300, aligning the item's bottom with the view's bottom.
			setViewPosition( new Point( viewPos.x, yItemBottom - hViewVisible ) );

			// lay the parent out again for the new view position
			getParent().doLayout();
		}
	}
}
