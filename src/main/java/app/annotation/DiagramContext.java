package app.annotation;

/**
 * The one context of a Diagram: what a DiagramEditor shows and where its annotations belong.
 */
class DiagramContext {
	private final Diagram diagram;
	private final ImageAnnotationSet annotationSet = new ImageAnnotationSet();

	DiagramContext(Diagram diagram) {
		this.diagram = diagram;
	}

	Diagram getDiagram() {
		return diagram;
	}

	ImageAnnotationSet getAnnotationSet() {
		return annotationSet;
	}

	/** A new annotation record of this diagram. */
	AnnotationRecord createRecord() {
		AnnotationRecord record = new AnnotationRecord();
		record.setTargetDiagram(diagram.getId());
		return record;
	}
}
