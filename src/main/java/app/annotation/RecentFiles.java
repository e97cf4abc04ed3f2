/*
 * Keeps files most recent first, at most capacity long. Adding a file moves it to the front,
 * dropping any earlier equal entry, and then cuts the tail.
 */
package app.annotation;

import java.io.File;
import java.util.Vector;

class RecentFiles {
	private int capacity;
	private Vector files;

	public RecentFiles(int capacity) {
		this.capacity = capacity;
		files = new Vector(capacity);
	}

	private void trimToCapacity() {
		int count;
		while ((count = files.size()) > capacity) {
			files.remove(count - 1);
		}
	}

	private void moveToFront(File file) {
		files.remove(file);
		files.add(0, file);
	}

	public void add(File file) {
		moveToFront(file);
		trimToCapacity();
	}

	/**
	 * Files are moved to the front in array order, so the last one ends first: [a,b,c] with
	 * capacity 3 plus [d,a] gives [a,d,b].
	 */
	public void addAll(File[] addFiles) {
		if (addFiles == null) {
			return;
		}
		int length = addFiles.length;
		for (int i = 0; i < length; i++) {
			moveToFront(addFiles[i]);
		}
		trimToCapacity();
	}

	public Vector getFiles() {
		return files;
	}

	public void setFiles(Vector files) {
		this.files = files;
	}
}
