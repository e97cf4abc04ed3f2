package app.annotation;

import javax.swing.text.Element;

/**
 * Used by findElementByPath to decide whether current elem matches template criteria; 
 * the arg is used, if needed, to test potential matches
 *
 */
public interface ElementMatcher {
	/**
	 * Called only for elements whose name matches the last step of the path.
	 */
	public boolean matches (String arg, Element elem);
}
