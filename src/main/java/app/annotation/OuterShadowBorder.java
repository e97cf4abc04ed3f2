/*
 * Paints the unselected-item border as a shadow below and to the right of the item's inset rounded
 * rectangle.
 */
package app.annotation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.Border;

class OuterShadowBorder implements Border
{
	final GridItem item;

	OuterShadowBorder( GridItem item )
	{
		this.item = item;
	}

	public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
	{
		RoundRectangle2D.Float innerRect = item.roundRect( x, y, width, height );
		
		Graphics2D gg = (Graphics2D)g;
		gg.setPaint( new Color( 0, 0, 0, 30 ) );
		
		// Seven passes of 30-alpha black shifted 0 to 6 pixels overlap, so a point 1 pixel outside
		// the edge gets six layers and one 6 pixels out gets one; the i = 0 pass is empty.
		for ( int i = 6; i >= 0; --i )
		{
			RoundRectangle2D.Float outerRect = item.roundRect( x + i, y + i, width, height );
			
			Area area = new Area( outerRect );
			area.subtract( new Area( innerRect ) );
			gg.fill( area );
		}
	}

	public boolean isBorderOpaque()
	{
		return false;
	}

	public Insets getBorderInsets( Component c )
	{
		return new Insets( 6, 6, 6, 6 );
	}
}
