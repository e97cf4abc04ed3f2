/*
 * Tool that deletes any element passed to it, and installs the content panel's click tracker while
 * active.
 */
package app.annotation;

class DeleteTool extends CanvasToolAdapter {
	final DeleteToolButton tool;

	DeleteTool(DeleteToolButton deleteToolButton) {
		this.tool = deleteToolButton;
	}

	@Override
	public boolean deleteElement(AnnotationComponent element) {
		element.delete();
		return true;
	}

	@Override
	public void activate() {
		// activate and deactivate add and remove the same tracker, so they must be called in pairs
		// or the tracker stays registered.
		ContentPanel panel = tool.getDiagram().getContentPanel();
		panel.addMouseListener(panel.getClickTracker());
	}

	@Override
	public void deactivate() {
		ContentPanel panel = tool.getDiagram().getContentPanel();
		panel.removeMouseListener(panel.getClickTracker());
	}
}
