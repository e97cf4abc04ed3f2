/*
 * Clears the grid's selection on a left click the panel itself receives, going through the first
 * item because the selection object is shared by all items.
 */
package app.annotation;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class GridViewClickListener extends DragScrollListener
{
	final GridView gridView;

	GridViewClickListener( GridView gridView )
	{
		this.gridView = gridView;
	}

	@Override
	public void mouseClicked( MouseEvent e )
	{
		if ( SwingUtilities.isLeftMouseButton( e ) )
		{
			if ( gridView.items != null && gridView.items.length > 0 )
			{
				//The selection is shared in the entire grid
				gridView.items[0].deselectOthers();
				gridView.items[0].getSelection().setItems( null );
			}
		}
	}
}
