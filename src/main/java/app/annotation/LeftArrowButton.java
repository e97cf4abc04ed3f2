/*
 * Left-pointing triangle button that asks the listener for the previous entry.
 */
package app.annotation;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

class LeftArrowButton extends ArrowButton
{
	final GridItem item;

	LeftArrowButton( GridItem item )
	{
		super( item );
		this.item = item;
	}

	@Override
	protected Shape createShape( int width, int height )
	{
		GeneralPath path = new GeneralPath();
		path.moveTo( width, 0 );
		path.lineTo( 0, height / 2);
		path.lineTo( width, height );
		path.closePath();
		return path;
	}

	@Override
	protected void onClick()
	{
		// Arrows are refreshed after the listener acts, since showPrevious and showNext may then
		// answer differently.
		item.listener.onPrevious( item );
		item.updateArrows();
	}
}
