package app.annotation;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Maps a caret position to a step and tests keys against step elements.
 */
interface StepLocator {
   /** Finds step cell under caret. */
   TextRange findStep(JTextComponent component, EditorState state);

   /** Determines whether supplied key corresponds to the step. */
   boolean matches(String key, Element step);
}
