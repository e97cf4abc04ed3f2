package app.annotation;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Base class of the buttons that zoom the image shown in a {@link GridItem}.
 */
abstract class ZoomButton extends JLabel
{
	/** Zoom step of one click */
	final static double ZOOM_STEP = .1;
	final GridItem item;
	
	/**
	 * Performs the action of a click on the button.
	 */
	protected abstract void onClick();

	/**
	 * Zooms the canvas image, keeping the center of the visible area in place.
	 * @param zoomStep give a positive or negative parameter to zoom in or zoom out!
	 */
	protected final void zoom( double zoomStep )
	{
		Point pos = item.canvas.getImageView().getOffset();
		// Border insets are taken off so the visible width excludes the border; setSelected always
		// installs a border.
		Insets insets = item.canvas.getBorder().getBorderInsets( item.canvas );
		Rectangle srcRect = new Rectangle(
			pos.x, pos.y,
			item.canvas.getWidth() - insets.left - insets.right, item.canvas.getHeight() - insets.top - insets.bottom
		);

		// Center of the visible area in offset coordinates, taken before the zoom changes.
		int canvCenterX = srcRect.x + srcRect.width / 2;
		int canvCenterY = srcRect.y + srcRect.height / 2;

		double oldZoom = item.canvas.getImageView().getZoom();
		item.canvas.getImageView().setZoom( item.canvas.getImageView().getZoom() + zoomStep );
		// The ratio is read back from the view instead of being derived from zoomStep.
		double ratio = item.canvas.getImageView().getZoom() / oldZoom;

		srcRect.width *= ratio;
		srcRect.height *= ratio;

		// Example: offset 0,0 and visible 200x100 give center 100,50; zoom 1.0 to 1.1 scales to
		// 220x110, so the offset becomes -10,-5.
		pos.setLocation( canvCenterX - srcRect.width / 2, canvCenterY - srcRect.height / 2 );

		item.canvas.getImageView().setOffset( pos );

		item.canvas.repaint();
		
		item.listener.onZoomed( item );
	}

	/**
	 * Creates a zoom button with an {@link Icon} for the given {@link GridItem}.
	 */
	ZoomButton( GridItem item, Icon icon )
	{
		super( icon );
		this.item = item;
		addMouseListener( new ZoomClickListener( this, item ) );
		// Size comes from the icon; GridItemCanvas.doLayout only sets locations.
		setSize( icon.getIconWidth(), icon.getIconHeight() );
	}
}
