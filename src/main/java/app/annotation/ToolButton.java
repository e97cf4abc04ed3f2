/*
 * Base toggle for a toolbar tool: each button builds its tool once and switches the diagram
 * between that tool and a fresh SelectTool when clicked.
 */
package app.annotation;

import javax.swing.Icon;

public abstract class ToolButton extends IconToggleButton {
	CanvasTool tool;
	DiagramEditor diagram;

	protected DiagramEditor getDiagram() {
		return this.diagram;
	}

	protected void resetToSelectTool() {
		// A new SelectTool is created each time, and the toggle is cleared so it no longer shows
		// as active.
		diagram.setTool(new SelectTool(this.diagram));
		this.setSelected(false);
	}

	protected ToolButton(Icon icon, DiagramEditor editor) {
		super(icon);
		this.diagram = editor;
		this.addActionListener(new ToolButtonListener(this));
		// createTool runs inside this constructor, before subclass field initializers, so
		// overrides must not rely on their own fields.
		this.tool = createTool();
	}

	protected abstract CanvasTool createTool();
}
