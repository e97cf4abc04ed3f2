package app.annotation;

/**
 * Image handler of an editor, held by EditorHandlers.
 */
interface ImageHandler {

}
