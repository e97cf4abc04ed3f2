/*
 * Turns left-button clicks on a zoom button into that button's onClick; clicks with other mouse
 * buttons are ignored.
 */
package app.annotation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ZoomClickListener extends MouseAdapter
{
	final GridItem item;
	final ZoomButton button;

	ZoomClickListener( ZoomButton button, GridItem item )
	{
		this.button = button;
		this.item = item;
	}

	@Override
	public void mouseClicked( MouseEvent e )
	{
		if ( SwingUtilities.isLeftMouseButton( e ) )
		{
			button.onClick();
		}
	}
}
