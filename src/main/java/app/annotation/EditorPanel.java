package app.annotation;

/**
 * The panel an EditorTarget belongs to; a TextSelector is one.
 */
interface EditorPanel {
}
