/*
 * Shape interface covering open or closed paths and their stroke width.
 */
package app.annotation;

import java.awt.geom.GeneralPath;

interface PathShape {
	boolean isClosed();

	void setPath(GeneralPath path);

	double getStrokeWidth();
}
