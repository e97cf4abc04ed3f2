package app.annotation;

/**
 * A reference to a model by id; an element's owner also names its model type.
 */
class ModelRef {
	private final int id;
	private final ModelRef model;

	ModelRef(int id, ModelRef model) {
		this.id = id;
		this.model = model;
	}

	int getId() {
		return id;
	}

	ModelRef getModel() {
		return model;
	}
}
