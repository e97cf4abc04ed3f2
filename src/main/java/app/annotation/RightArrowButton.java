/*
 * Right-pointing triangle button that asks the listener for the next entry.
 */
package app.annotation;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

class RightArrowButton extends ArrowButton
{
	final GridItem item;

	RightArrowButton( GridItem item )
	{
		super( item );
		this.item = item;
	}

	@Override
	protected Shape createShape( int width, int height )
	{
		GeneralPath path = new GeneralPath();
		path.moveTo( 0, 0 );
		path.lineTo( width, height / 2 );
		path.lineTo( 0, height );
		path.closePath();
		return path;
	}

	@Override
	protected void onClick()
	{
		// Refreshing afterwards adds or removes arrows to match the listener's new answers.
		item.listener.onNext( item );
		item.updateArrows();
	}
}
