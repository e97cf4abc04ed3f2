/*
 * On the first drag event, chooses between moving a selected item's image and passing the drag on
 * to the grid.
 */
package app.annotation;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.SwingUtilities;

class ItemDragListener extends MouseMotionAdapter
{
	private final GridItem item;

	ItemDragListener( GridItem gridItem )
	{
		item = gridItem;
	}

	@Override
	public void mouseDragged( MouseEvent e )
	{
		if ( SwingUtilities.isLeftMouseButton( e ) )
		{
			if ( ! item.dragging )
			{
				item.dragging = true;
				
				if ( item.isSelected() )
				{
					item.canvas.setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) );
					item.pressEvent = null; //now we drag the image in the canvas
				}
				else
				{
					// The pending press is forwarded first so the grid sees a press before the
					// forwarded drags.
					item.forwardEvent( item.pressEvent );
				}
			}
	
			if ( item.pressEvent == null ) //selected, dragging within the canvas
			{
				Point c = e.getPoint();
				Point pos = item.canvas.getImageView().getOffset();
				// Example: dragStart (100, 50) and a drag to (110, 45) shift the offset by (10,
				// -5); dragStart then moves so the next step is relative.
				pos.x += ( c.x - item.dragStart.x );
				pos.y += ( c.y - item.dragStart.y );
				
				item.canvas.getImageView().setOffset( pos );
				item.dragStart = c;
				item.canvas.repaint();
			}
			else
			{
				item.forwardEvent( e );
			}
		}
	}
}
