/*
 * Builds one grid cell: a rounded canvas showing an image above a two-line caption. Selection
 * lives in an ItemSelection shared by the grid's items; setSelected swaps the canvas border, adds
 * or removes the arrow and zoom buttons and notifies the GridListener. The canvas listeners share
 * press and drag state through the dragging, dragStart and pressEvent fields. setSelection must be
 * called before any selection.
 */
package app.annotation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * An item in the grid with a caption below its canvas. Items sharing an {@link ItemSelection} are selected one at a time.
 */
public class GridItem extends JComponent
{
	/**
	 * Shared with the other items of the grid; setSelected(true) and deselectOthers dereference
	 * it.
	 */
	private ItemSelection selection;
	GridCanvas canvas = new GridItemCanvas( this );
	private CaptionLabel caption;
	boolean dragging =  false;
	Point dragStart;
	GridListener listener;
	MouseEvent pressEvent; //the pending press, forwarded to the parent unless the image in the canvas is dragged
	ArrowButton leftArrow, rightArrow;
	ZoomButton zoomInButton, zoomOutButton;
	private boolean selected = false;
	/**
	 * Matches the 6-pixel insets of InnerRingBorder and OuterShadowBorder, since roundRect uses it
	 * to find the inside edge of those borders.
	 */
	private static final int BORDER_WIDTH = 6;
	private static final int CORNER_RADIUS = 30;
	Color overlayColor = null;
	
	void setSelection( ItemSelection selection )
	{
		this.selection = selection;
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		// Example: a 200x150 canvas and a 19-pixel font give 212 wide and 38 + 12 + 150 = 200
		// high.
		Dimension canvasPref = canvas.getPreferredSize();
		
		int width = canvasPref.width + 2*BORDER_WIDTH;
		int height = caption.getPreferredSize().height + 2*BORDER_WIDTH + canvasPref.height;
		
		return new Dimension( width, height );
	}
	
	public ItemSelection getSelection()
	{
		return selection;
	}
	
	public GridListener getListener()
	{
		return listener;
	}

	public void setListener( GridListener listener )
	{
		this.listener = listener;
	}

	/**
	 * @param listener an event listener. If <code>null</code>, a default, empty implementation will be created.
	 */
	public GridItem( GridListener listener )
	{
		this.listener = listener;
		
		// A null listener is replaced so later calls such as listener.showNext need no null
		// checks.
		if ( this.listener == null )
		{
			this.listener = new NullGridListener();
		}
		
		setLayout( new BorderLayout() );
		
		add( BorderLayout.CENTER, canvas );
		canvas.getImageView().setInteractive( true );
		
		add( BorderLayout.SOUTH, caption = new ItemCaption( this ) );
		
		caption.setForeground( new Color( 255, 255, 255 ) );
		caption.setFont( new Font( UIManager.getFont( "Label.font" ).getName(), Font.PLAIN, 16 ) );
		
		setSelected( false );
		
		canvas.addMouseListener( new ItemClickListener( this ) );
		canvas.addMouseMotionListener( new ItemDragListener( this ) );
		updateArrows();
	}

	/**
	 * Forwards the {@link MouseEvent} to the parent container, converted to its coordinates.
	 */
	void forwardEvent( MouseEvent event )
	{
		// Converting to the parent's coordinates lets the grid's own mouse listeners handle the
		// event as if it happened on the panel; the item must be in a container.
		Container parent = getParent();
		parent.dispatchEvent (
			SwingUtilities.convertMouseEvent( event.getComponent(), event, parent )
		);
	}

	public void select()
	{
		// The old selection is cleared first, because setSelected(true) then replaces the shared
		// list with this item alone.
		deselectOthers();
		setSelected( true );
	}

	public void deselectOthers()
	{
		// Deselects every item the shared selection lists, which includes this one when it is
		// selected; unlisted items are left as they are.
		GridItem[] items = selection.getItems();
		
		if ( items != null )
		{
			for ( GridItem item : items )
			{
				item.setSelected( false );
			}
		}
	}
	
	void updateArrows()
	{
		if ( isSelected() && listener.showPrevious() )
		{
			if ( leftArrow == null )
			{
				// Added only once; doLayout places it at the canvas bottom before its bounds are
				// repainted.
				canvas.add( leftArrow = new LeftArrowButton( this ) );
				canvas.doLayout();
				canvas.repaint( leftArrow.getBounds() );
			}
		}
		else if ( leftArrow != null )
		{
			canvas.remove( leftArrow );
			// Repainted before the reference is dropped, because the bounds are still needed to
			// clear the old area.
			canvas.repaint( leftArrow.getBounds() );
			leftArrow = null;
		}
		
		if ( isSelected() && listener.showNext() )
		{
			if ( rightArrow == null )
			{
				canvas.add( rightArrow = new RightArrowButton( this ) );
				canvas.doLayout();
				canvas.repaint( rightArrow.getBounds() );
			}
		}
		else if ( rightArrow != null )
		{
			canvas.remove( rightArrow );
			canvas.repaint( rightArrow.getBounds() );
			rightArrow = null;
		}
	}

	@Override
	public void paint( Graphics g )
	{
		Graphics2D gg = (Graphics2D)g;
		RenderHints.apply( gg );
		
		super.paint( g );
	}
	
	public GridCanvas getCanvas()
	{
		return canvas;
	}

	public void setBackgroundImage( Image image )
	{
		canvas.setImage( image );
	}

	public boolean isSelected()
	{
		return selected;
	}

	final RoundRectangle2D.Float roundRect( int x, int y, int width, int height )
	{
		// Example: roundRect(0, 0, 212, 162) gives a 200x150 rectangle at (6, 6) with 30-pixel
		// corners.
		return new RoundRectangle2D.Float(
			x + BORDER_WIDTH, y + BORDER_WIDTH,
			width - 2 * BORDER_WIDTH, height - 2 * BORDER_WIDTH,
			CORNER_RADIUS, CORNER_RADIUS
		);
	}

	public void setSelected( boolean selected )
	{
		this.selected = selected;
		
		Border border;
		
		if ( !this.selected )
		{
			border = new OuterShadowBorder( this );
		}
		else
		{
			border = new InnerRingBorder( this );
		}
		
		// Unselected items get a shadow and selected ones a green ring; both use the same insets,
		// so the canvas content does not move.
		canvas.setBorder( border );
		
		if ( this.selected )
		{
			selection.setItems( new GridItem[] { this } );
		}
		
		updateArrows();
		
		if ( this.selected )
		{
			// The zoom buttons are created on first selection, with icons loaded through
			// ResourceLoader, and removed on deselection.
			if ( zoomInButton == null )
			{
				ResourceLoader loader = ResourceLoader.getInstance();
				
				canvas.add( zoomInButton = new ZoomInButton(
						this, new ImageIcon( loader.getResource( "images/general/PreviewZoomIn.png" ) )
					)
				);
				canvas.add( zoomOutButton = new ZoomOutButton(
						this,
						new ImageIcon( loader.getResource( "images/general/PreviewZoomOut.png" ) )
					)
				);
				
				canvas.doLayout();
				updateZoomButtons();
			}
		}
		else if ( zoomInButton != null )
		{
			canvas.remove( zoomInButton );
			canvas.remove( zoomOutButton );
			updateZoomButtons();
			zoomInButton = null;
			zoomOutButton = null;
		}
		
		// Called on every setSelected, including the constructor's and repeated calls with an
		// unchanged value.
		listener.onSelectionChanged( this );
	}

	private void updateZoomButtons()
	{
		Rectangle bounds = zoomInButton.getBounds();
		bounds.add( zoomOutButton.getBounds() );
		canvas.repaint( bounds );
	}

	public void setCanvasSize( Dimension realSize )
	{
		canvas.setPreferredSize( realSize );
		doLayout();
	}

	public void setCaption( String caption )
	{
		this.caption.setCaptionText( caption );
	}

	/**
	 * Set to <code>null</code> to revert to no color.
	 */
	public void setOverlayColor( Color overlayColor )
	{
		this.overlayColor = overlayColor;
	}
}
