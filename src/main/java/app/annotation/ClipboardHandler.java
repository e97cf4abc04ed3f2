package app.annotation;

/**
 * Clipboard handler of an editor, held by EditorHandlers.
 */
interface ClipboardHandler {

}
