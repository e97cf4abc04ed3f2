package app.annotation;

/**
 * A diagram element an arrow can point at: a DiagramElement row with a TargetId.
 */
class AnnotationTarget extends HitElement {
	AnnotationTarget(ItemBounds bounds, ModelRef owner, ModelRef target, String kind) {
		super(bounds, owner, target, kind);
	}
}
