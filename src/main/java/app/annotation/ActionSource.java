package app.annotation;

/**
 * Something that can be applied, with a title and a name to show for it.
 */
interface ActionSource {
	void apply();

	String getTitle();

	String getName();
}
