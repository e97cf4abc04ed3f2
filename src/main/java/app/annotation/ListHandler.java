package app.annotation;

import javax.swing.text.Element;

/**
 * List handler of an editor, held by EditorHandlers.
 */
interface ListHandler {

   /**
    * True when deleting from selStart to selEnd joins list items: the selection runs from a
    * paragraph into an item, from one item into another, or over a list.
    */
   boolean canMerge(int selStart, int selEnd);

   /**
    * Moves the item into the list that holds this list, then removes it from this one.
    */
   void moveItem(Element list, Element item);

}
