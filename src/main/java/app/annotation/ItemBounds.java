package app.annotation;

/**
 * The bounds of a diagram element in unzoomed diagram units, and the id of its model.
 */
class ItemBounds {
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final int id;

	ItemBounds(int x, int y, int width, int height, int id) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.id = id;
	}

	int getX() {
		return x;
	}

	int getY() {
		return y;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	int getId() {
		return id;
	}
}
