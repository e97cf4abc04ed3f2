package app.annotation;

import javax.swing.JEditorPane;

/**
 * Creates the helper components of the editor panel.
 */
class ComponentFactory {

   private static final ComponentFactory instance = new ComponentFactory();

   static ComponentFactory getInstance() {
      return instance;
   }

   CaretDecorator createDecorator(JEditorPane pane) {
      return new CaretDecorator(pane);
   }

}
