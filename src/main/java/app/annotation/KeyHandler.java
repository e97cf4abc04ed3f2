package app.annotation;

/**
 * Key handler of an editor, held by EditorHandlers.
 */
interface KeyHandler {

}
