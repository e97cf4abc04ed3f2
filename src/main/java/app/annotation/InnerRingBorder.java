/*
 * Paints the selected-item border: a green ring between the component's full rounded outline and
 * the item's inset rectangle, outlined in the grid background colour.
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

class InnerRingBorder implements Border
{
	final GridItem item;

	InnerRingBorder( GridItem item )
	{
		this.item = item;
	}

	public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
	{
		Graphics2D gg = (Graphics2D)g;
		int cornerRadius = 30;
		RoundRectangle2D.Float outerRect = new RoundRectangle2D.Float( x, y, width, height, cornerRadius, cornerRadius );
		RoundRectangle2D.Float innerRect = item.roundRect( x, y, width, height );
		Area area = new Area( outerRect );
		// Subtracting the inner rectangle leaves a 6-pixel ring, matching the insets, so the
		// canvas content is not covered.
		area.subtract( new Area( innerRect ) );
		gg.setPaint( new Color( 105, 226, 0 ) );
		gg.fill( area );
		gg.setPaint( RenderHints.BACKGROUND );
		gg.draw( area );
	}

	public boolean isBorderOpaque()
	{
		// Not opaque because the corners outside the ring are left unpainted.
		return false;
	}

	public Insets getBorderInsets( Component c )
	{
		return new Insets( 6, 6, 6, 6 );
	}
}
