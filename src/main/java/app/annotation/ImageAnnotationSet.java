package app.annotation;

/**
 * The annotations of one diagram context. Modified once an annotation row of the diagram has been
 * inserted, saved or deleted, until the diagram is submitted.
 */
class ImageAnnotationSet {
	private boolean modified;

	boolean isModified() {
		return modified;
	}

	void setModified(boolean modified) {
		this.modified = modified;
	}
}
