/*
 * Handles the canvas's press, release and click: a press records the start point and pending event
 * for ItemDragListener, a release ends an image drag or forwards the release to the grid, and a
 * click selects the item or reports a click on an already selected one.
 */
package app.annotation;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ItemClickListener extends MouseAdapter
{
	private final GridItem item;

	ItemClickListener( GridItem gridItem )
	{
		item = gridItem;
	}

	@Override
	public void mouseReleased( MouseEvent e )
	{
		if ( SwingUtilities.isLeftMouseButton( e ) )
		{
			if ( item.dragging )
			{
				item.dragging = false;
				
				// pressEvent is null here only when the drag moved the image.
				if ( item.pressEvent == null )
				{
					item.canvas.setCursor( Cursor.getDefaultCursor() );
					item.listener.onDragEnd( item );
				}
				else
				{
					item.pressEvent = null;
					item.forwardEvent( e );
				}
			}
			
			item.dragStart = null;
		}
	}

	@Override
	public void mousePressed( MouseEvent e )
	{
		if ( SwingUtilities.isLeftMouseButton( e ) )
		{
			item.dragStart = e.getPoint();
			item.pressEvent = e;
		}
	}
			
	@Override
	public void mouseClicked( MouseEvent e )
	{
		if ( SwingUtilities.isLeftMouseButton( e ) )
		{
			if ( ! item.isSelected() )
			{
				item.select();
			}
			else
			{
				item.listener.onItemClick();
			}
		}
	}
}
