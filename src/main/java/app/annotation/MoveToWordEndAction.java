/*
 * Moves the caret, or extends the selection, to the end of the current word through
 * Utilities.getWordEnd, treating a separator element as a single character to step over.
 */
package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;

class MoveToWordEndAction extends TextAction {

//--Variables---------------

private boolean extendSelection;

//--Constructors------------

MoveToWordEndAction(String text, boolean extendSelection) {
	super(text);
	// True makes moveCaretPosition extend the selection; false makes setCaretPosition collapse it
	// at the word end.
	this.extendSelection = extendSelection;
}

//--Called------------------

public void actionPerformed(ActionEvent event) {
	JTextComponent textComponent = getTextComponent(event);
	if (textComponent != null) {
		try {

			int offset = textComponent.getCaretPosition();
			// getWordEnd throws BadLocationException for an offset outside the text, and that case
			// ends in the look-and-feel's error feedback with the caret unchanged.
			int end = Utilities.getWordEnd(textComponent, offset);

			Element element = ((HtmlDocument)textComponent.getDocument()).getCharacterElement(offset);
			AttributeSet attributes = element.getAttributes();
			Object name = attributes.getAttribute(StyleConstants.NameAttribute);
			if (name != null && name.toString().equals(HtmlTag.SEPARATOR.toString())) {
				// A separator is stepped over as a single character.
				end = offset + 1;
			}

			if (extendSelection) {
				textComponent.moveCaretPosition(end);
			}
			else {
				textComponent.setCaretPosition(end);
			}
		} 
		catch (BadLocationException exception) {
			UIManager.getLookAndFeel().provideErrorFeedback(textComponent);
		}
	}
}

//--END---------------------

}
