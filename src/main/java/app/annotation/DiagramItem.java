package app.annotation;

/**
 * An item of a DiagramEditor's selection.
 */
interface DiagramItem extends SelectionItem {
}
