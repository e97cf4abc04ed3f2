/*
 * Toolbar toggle that activates a DeleteTool, using the delete icon.
 */
package app.annotation;

import javax.swing.ImageIcon;

public class DeleteToolButton extends ToolButton {

	public DeleteToolButton(DiagramEditor editor) {
		super(new ImageIcon(ResourceLoader.getInstance().getResource(
				"images/diagram_view/Delete.png")), editor);
	}

	@Override
	protected CanvasTool createTool() {
		return new DeleteTool(this);
	}
}
