/*
 * Repaints the held editor pane when run, skipping the repaint if the pane is null or not showing.
 */
package app.annotation;

import javax.swing.JEditorPane;

class PaneRepaintTask implements Runnable
{

	final JEditorPane pane;
	final PendingStyleFilter owner;

	PaneRepaintTask(PendingStyleFilter owner, JEditorPane pane)
	{
		this.owner = owner;
		this.pane = pane;
	}

	public void run()
	{
		if (pane!=null && pane.isShowing())
		{
			pane.repaint();
		}
	}

}
