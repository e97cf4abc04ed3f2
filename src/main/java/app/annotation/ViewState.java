package app.annotation;

/**
 * Holds a model together with its viewport.
 */
public class ViewState
{
	private Viewport viewport;
	
	public Viewport getViewport()
	{
		return viewport;
	}

	public void setViewport( Viewport viewport )
	{
		this.viewport = viewport;
	}

	/**
	 * Set only by the constructor; this class offers no accessor for it.
	 */
	private GridModel model;

	public ViewState( GridModel model )
	{
		this.model = model;
	}
}
