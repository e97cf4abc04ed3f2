/*
 * Paints a caption centred in the component, filling each line greedily with words up to the width
 * and keeping only the first two lines.
 */
package app.annotation;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A caption in the component's font and foreground, wrapped at word breaks to its width, at most
 * two lines, each centred.
 */
class CaptionLabel extends JComponent
{
	private static final int MAX_LINES = 2;
	private String captionText;

	void setCaptionText( String captionText )
	{
		this.captionText = captionText;
		repaint();
	}

	@Override
	protected void paintComponent( Graphics g )
	{
		if ( captionText == null )
		{
			return;
		}
		RenderHints.apply( (java.awt.Graphics2D)g );
		g.setFont( getFont() );
		g.setColor( getForeground() );
		FontMetrics metrics = g.getFontMetrics();
		List<String> lines = wrap( metrics );
		// The first baseline sits one ascent down; each later line is one font height lower.
		int y = metrics.getAscent();
		for ( String line : lines )
		{
			// Math.max starts a line wider than the component at x 0 instead of a negative x.
			g.drawString( line, Math.max( 0, ( getWidth() - metrics.stringWidth( line ) ) / 2 ), y );
			y += metrics.getHeight();
		}
	}

	private List<String> wrap( FontMetrics metrics )
	{
		List<String> lines = new ArrayList<String>();
		String line = "";
		for ( String word : captionText.split( " " ) )
		{
			String longer = line.isEmpty() ? word : line + " " + word;
			// A word always goes onto an empty line even when it is wider than the component, so
			// no word is split.
			if ( line.isEmpty() || metrics.stringWidth( longer ) <= getWidth() )
			{
				line = longer;
			}
			else
			{
				lines.add( line );
				line = word;
			}
		}
		lines.add( line );
		// Lines past MAX_LINES are dropped: three wrapped lines paint as the first two.
		return lines.size() > MAX_LINES ? lines.subList( 0, MAX_LINES ) : lines;
	}
}
