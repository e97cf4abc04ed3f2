package app.annotation;

/**
 * Marker for what a PendingStyleFilter works for. The filter styles text only when its mode is an
 * EditorPlugin.
 */
interface EditMode {

}
