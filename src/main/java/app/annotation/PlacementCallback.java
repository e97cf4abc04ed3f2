/*
 * Receives GridView's computed item positions and reports each placed item's right edge.
 */
package app.annotation;

interface PlacementCallback
{
	void placeItem( GridItem item, int x, int y, int width, int height );
	
	int getItemRight( GridItem item );
}
