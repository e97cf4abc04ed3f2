package app.annotation;

import java.awt.Component;

/**
 * Receives a component created by EditorPanelFactory, so the panel can keep it in a field.
 */
interface ComponentBinder {
   void bind(Component component);
}
