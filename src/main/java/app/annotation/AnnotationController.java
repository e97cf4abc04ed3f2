package app.annotation;

/**
 * Owner of a BatchUpdateTask; its model is handed to TextSelector.addRecord.
 */
class AnnotationController {
	Object model;
}
