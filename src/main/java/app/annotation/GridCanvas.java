package app.annotation;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;

/**
 * Shows a picture inside its border: moved by the view's offset and scaled by its zoom while
 * interactive, else fitted to the area. Buttons placed on it by a subclass are its children.
 */
public class GridCanvas extends JComponent
{
	private final ImageView imageView = new ImageView();
	private Image image;

	public ImageView getImageView()
	{
		return imageView;
	}

	public void setImage( Image image )
	{
		this.image = image;
		repaint();
	}

	@Override
	protected void paintComponent( Graphics g )
	{
		if ( image == null )
		{
			return;
		}
		Insets insets = getInsets();
		int width = image.getWidth( this );
		int height = image.getHeight( this );
		if ( imageView.interactive )
		{
			g.drawImage( image, insets.left + imageView.offset.x, insets.top + imageView.offset.y,
					(int)( width * imageView.zoom ), (int)( height * imageView.zoom ), this );
		}
		else if ( width > 0 && height > 0 )
		{
			int areaWidth = getWidth() - insets.left - insets.right;
			int areaHeight = getHeight() - insets.top - insets.bottom;
			double scale = Math.min( (double)areaWidth / width, (double)areaHeight / height );
			g.drawImage( image, insets.left, insets.top, (int)( width * scale ), (int)( height * scale ), this );
		}
	}

	/**
	 * Where the picture sits in the canvas (offset, in canvas pixels) and its zoom.
	 */
	public static class ImageView
	{
		/** The lowest zoom; zooming out stops there. */
		private static final double MIN_ZOOM = 0.1;
		private Point offset = new Point( 0, 0 );
		private double zoom = 1.0;
		private boolean interactive = false;

		/**
		 * @return a copy of the offset
		 */
		public Point getOffset()
		{
			return new Point( offset );
		}

		public void setOffset( Point offset )
		{
			this.offset = new Point( offset );
		}

		public double getZoom()
		{
			return zoom;
		}

		public void setZoom( double zoom )
		{
			this.zoom = Math.max( MIN_ZOOM, zoom );
		}

		public void setInteractive( boolean interactive )
		{
			this.interactive = interactive;
		}
	}
}
