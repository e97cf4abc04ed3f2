/*
 * Paints an item's canvas clipped to the item's rounded rectangle and positions the arrow and zoom
 * buttons over it, then hands the laid-out canvas to the item's listener.
 */
package app.annotation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;

class GridItemCanvas extends GridCanvas
{
	final GridItem item;

	GridItemCanvas( GridItem item )
	{
		this.item = item;
	}

	@Override
	public void doLayout()
	{
		// Arrows sit 18 pixels in from a side and from the bottom, using each arrow's own size.
		final int SIDE_MARGIN = 18;
		final int BOTTOM_MARGIN = 18;
		
		if ( item.rightArrow != null )
		{
			item.rightArrow.setLocation( SIDE_MARGIN, getHeight() - BOTTOM_MARGIN - item.rightArrow.getHeight() );
		}
		
		if ( item.leftArrow != null )
		{
			item.leftArrow.setLocation( getWidth() - SIDE_MARGIN - item.leftArrow.getWidth(), getHeight() - BOTTOM_MARGIN - item.leftArrow.getHeight() );
		}

		if ( item.zoomInButton != null )
		{
			// Zoom out is stacked directly under zoom in, both near the top-left corner.
			item.zoomInButton.setLocation( 20, 20 );
			item.zoomOutButton.setLocation( item.zoomInButton.getX(), item.zoomInButton.getY() + item.zoomInButton.getHeight() );
		}
		
		//lets the listener place its content once the canvas is laid out
		item.listener.onLayout( item.canvas );
	}

	@Override
	protected void paintComponent( Graphics g )
	{
		Color oldColor = g.getColor();
		
		try
		{
			RenderHints.apply( (Graphics2D)g );

			//Graphics' current clip
			Shape clip = g.getClip();
			
			Shape rect = item.roundRect( 0, 0, getWidth(), getHeight() );
			
			// Intersecting with the existing clip keeps painting inside both the area being
			// repainted and the rounded corners.
			Area area = new Area( rect );
			area.intersect( new Area( clip ) );
			g.setClip( area );
			
			try
			{
				g.setColor( getBackground() );
				g.fillRect( 0, 0, getWidth(), getHeight() );
				
				super.paintComponent( g );
				
				if ( item.overlayColor != null )
				{
					g.setColor( item.overlayColor );
					g.fillRect( 0, 0, getWidth(), getHeight() );
				}
			}
			finally
			{
				// Restored in finally, so later painting through g gets the original clip even if
				// painting throws.
				g.setClip( clip );
			}
		}
		finally
		{
			g.setColor( oldColor );
		}
	}
}
