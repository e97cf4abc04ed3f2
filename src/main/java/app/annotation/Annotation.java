package app.annotation;

/**
 * A drawn annotation: its record and the diagram element it sits on or points at.
 */
class Annotation {
	private final AnnotationRecord record;
	private HitElement element;

	Annotation(AnnotationRecord record) {
		this.record = record;
	}

	AnnotationRecord getRecord() {
		return record;
	}

	HitElement getElement() {
		return element;
	}

	void setElement(HitElement element) {
		this.element = element;
	}
}
