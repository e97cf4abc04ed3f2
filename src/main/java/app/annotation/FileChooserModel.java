package app.annotation;

/**
 * State of a file chooser's "Look in" list that its renderer reads: the nesting depth of each row.
 */
class FileChooserModel {
	final Indents indents = new Indents();

	static class Indents {
		/** Depth of each row's directory; whoever fills the list sets it. */
		int[] levels;

		int indentOf(int row) {
			if (levels == null || row < 0 || row >= levels.length) {
				return 0;
			}
			return levels[row];
		}
	}
}
