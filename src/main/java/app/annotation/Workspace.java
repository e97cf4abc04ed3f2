package app.annotation;

/**
 * The workspace a viewport belongs to.
 */
public class Workspace {
}
