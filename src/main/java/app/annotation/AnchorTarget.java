package app.annotation;

import javax.swing.JComponent;

/**
 * A component a ConnectorPointer points at and a NodeResizeHandle resizes, such as a note. It fires
 * "moved" property changes when it moves.
 */
abstract class AnchorTarget extends JComponent {
	private final DiagramEditor editor;

	protected AnchorTarget(DiagramEditor editor) {
		this.editor = editor;
	}

	DiagramEditor getEditor() {
		return editor;
	}

	abstract void refresh();
}
