/*
 * Zoom button that raises the image zoom by one ZOOM_STEP per click.
 */
package app.annotation;

import javax.swing.Icon;

class ZoomInButton extends ZoomButton
{
	final GridItem item;
	
	ZoomInButton( GridItem item, Icon icon )
	{
		super( item, icon );
		this.item = item;
	}

	@Override
	protected void onClick()
	{
		zoom( ZOOM_STEP );
	}
}
