/*
 * Flags carried across the recursive element walk in AnnotationUtils.collectRanges.
 */
package app.annotation;

class ParseState {
	public boolean crSeen;
	public boolean modelIdSeen;
	public boolean diagramIdSeen;
	
	{
		crSeen = false;
		modelIdSeen = false;
		diagramIdSeen = false;
	}
}
