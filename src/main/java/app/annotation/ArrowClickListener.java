/*
 * Turns left-button clicks on an arrow into a call to that arrow's onClick; clicks with any other
 * mouse button are ignored.
 */
package app.annotation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ArrowClickListener extends MouseAdapter
{
	final GridItem item;
	final ArrowButton arrow;

	ArrowClickListener( ArrowButton arrow, GridItem item )
	{
		this.arrow = arrow;
		this.item = item;
	}

	@Override
	public void mouseClicked( MouseEvent e )
	{
		if ( SwingUtilities.isLeftMouseButton( e ) )
		{
			arrow.onClick();
		}
	}
}
