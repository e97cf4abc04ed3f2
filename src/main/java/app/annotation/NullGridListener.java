/*
 * Do-nothing GridListener that GridItem uses when given null; it shows no arrows and has no model,
 * so selections of its items are saved as null, which setState skips.
 */
package app.annotation;

public class NullGridListener implements GridListener
{
	@Override
	public void onPrevious( GridItem item )
	{
	}

	@Override
	public void onNext( GridItem item )
	{
	}

	@Override
	public boolean showPrevious()
	{
		return false;
	}

	@Override
	public boolean showNext()
	{
		return false;
	}

	@Override
	public void onDragEnd( GridItem item )
	{
	}
	
	@Override
	public void onZoomed( GridItem item )
	{
	}

	@Override
	public void onItemClick()
	{
	}

	@Override
	public Object getModel()
	{
		return null;
	}

	@Override
	public void onLayout( GridCanvas canvas )
	{
	}

	@Override
	public void onSelectionChanged( GridItem item )
	{
	}

}
