/*
 * Toolbar toggle that creates arrow annotations, supplying the arrow icon, the annotation type
 * name and an ArrowLine built from the line being drawn.
 */
package app.annotation;

import javax.swing.ImageIcon;

public class ArrowToolButton extends LineTool {

	public ArrowToolButton(DiagramEditor editor) {
		super(new ImageIcon(ResourceLoader.getInstance().getResource(
				"images/diagram_view/DrawArrow.png")), editor);
	}

	@Override
	protected AnnotationComponent createAnnotation(DiagramEditor editor) {
		return new ArrowLine(editor, getLine());
	}

	@Override
	protected String getTypeName() {
		return ArrowLine.TYPE_NAME;
	}
}
