package app.annotation;

/**
 * Find handler of an editor, held by EditorHandlers.
 */
interface FindHandler {

}
