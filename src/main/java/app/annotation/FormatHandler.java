package app.annotation;

/**
 * Format handler of an editor, held by EditorHandlers.
 */
interface FormatHandler {

}
