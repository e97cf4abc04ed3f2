/*
 * Caption whose preferred height fits two lines of its font; its width comes from the item's
 * BorderLayout.
 */
package app.annotation;

import java.awt.Dimension;

class ItemCaption extends CaptionLabel
{
	final GridItem item;

	ItemCaption( GridItem item )
	{
		this.item = item;
	}

	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension( 0, getFontMetrics( getFont() ).getHeight() * 2 );
	}
}
