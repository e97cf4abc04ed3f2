package app.annotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.JComponent;

abstract class ArrowButton extends JComponent
{
	final GridItem item;

	ArrowButton( GridItem item )
	{
		this.item = item;
		// Fixed 15x18; GridItemCanvas.doLayout reads this size to place the arrows against the
		// edges.
		setSize( 15, 18 );
		addMouseListener( new ArrowClickListener( this, item ) );
	}

	@Override
	protected void paintComponent( Graphics g )
	{
		Graphics2D gg = (Graphics2D)g;
		
		// Shrunk by 2 and 1 pixels to leave room at the right and bottom for the 2-pixel outline;
		// 15x18 gives a 13x17 shape.
		Shape shape = createShape( getWidth() - 2, getHeight() - 1 );
		
		gg.setPaint( Color.BLACK );
		gg.fill( shape );
		gg.setPaint( Color.WHITE );
		gg.setStroke( new BasicStroke( 2 ) );
		gg.draw( shape );
	}

	/**
	 * Gets a shape with the specified size
	 * @param width width of the resultant shape
	 * @param height height of the resultant shape
	 * @return a {@link Shape} with the specified size
	 */
	protected abstract Shape createShape( int width, int height );

	/**
	 * Perform the operation when the arrow is clicked
	 */
	protected abstract void onClick();
}
