package app.annotation;

/**
 * Style handler of an editor, held by EditorHandlers.
 */
interface StyleHandler {

}
