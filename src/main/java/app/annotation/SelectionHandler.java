package app.annotation;

/**
 * Selection handler of an editor, held by EditorHandlers.
 */
interface SelectionHandler {

}
