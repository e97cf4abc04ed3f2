package app.annotation;

/**
 * Table handler of an editor, held by EditorHandlers.
 */
interface TableHandler {

}
