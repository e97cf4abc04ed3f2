/*
 * Zoom button that lowers the image zoom by one ZOOM_STEP per click.
 */
package app.annotation;

import javax.swing.Icon;

class ZoomOutButton extends ZoomButton
{
	final GridItem item;
	
	ZoomOutButton( GridItem item, Icon icon )
	{
		super( item, icon );
		this.item = item;
	}

	@Override
	protected void onClick()
	{
		zoom( -ZOOM_STEP );
	}
}
