package app.annotation;

import java.awt.BorderLayout;

import javax.swing.JProgressBar;

/**
 * A grid item standing for a project while it downloads: its caption and a progress bar.
 */
class ProgressProjectRow extends GridItem
{
	private final JProgressBar progressBar = new JProgressBar();

	ProgressProjectRow()
	{
		super( null );
		add( BorderLayout.NORTH, progressBar );
	}

	JProgressBar getProgressBar()
	{
		return progressBar;
	}
}
