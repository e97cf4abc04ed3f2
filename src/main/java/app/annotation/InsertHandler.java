package app.annotation;

/**
 * Insert handler of an editor, held by EditorHandlers.
 */
interface InsertHandler {

}
