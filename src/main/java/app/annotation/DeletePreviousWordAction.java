/*
 * Deletes the previous word, except that it stops at a separator element. It looks at the
 * character element before the caret, and if that run is blank it looks one element further back.
 * If that element is a separator, only the text from it to the caret is removed. Otherwise the
 * default action runs, and it also runs after an offset error.
 */
package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.TextAction;
import javax.swing.text.html.HTML;

class DeletePreviousWordAction extends TextAction {

//--Variables---------------

private final Action defaultAction;

//--Constructors------------

DeletePreviousWordAction(Action defaultAction) {
	super("delete-previous-word");
	this.defaultAction = defaultAction;
}

//--Called------------------

public void actionPerformed(ActionEvent event) {
	JTextComponent textComponent = getTextComponent(event);
	if (textComponent != null) {
		try {
			
			int end = textComponent.getCaretPosition();
			int start = textComponent.getCaretPosition() - 1;
			Element element = ((HtmlDocument)textComponent.getDocument()).getCharacterElement(start);
			Object name = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
			if (name != null) {
				
				// Check for CONTENT
				if (name.toString().equals(HTML.Attribute.CONTENT.toString())) {

					// Non-breaking spaces count as blank, so with the caret at 20 and a blank run
					// 17..20, start moves to 16.
					String text = textComponent.getDocument().getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset()).replace('\u00A0', ' ').trim();
					if (text.length() == 0 && element.getStartOffset() > 0) {
						start = element.getStartOffset() - 1;
						element = ((HtmlDocument)textComponent.getDocument()).getCharacterElement(start);
						name = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
					}

				}
				
			
				if (name.toString().equals(HtmlTag.SEPARATOR.toString())) {

					// Delete back to the separator only.
					textComponent.getDocument().remove(start, end - start);
					return;

				}
			
			}
			
		}
		catch (BadLocationException exception) {
			// An offset error beeps, and the default word delete still runs afterwards.
			UIManager.getLookAndFeel().provideErrorFeedback(textComponent);
		}
	}
	
	defaultAction.actionPerformed(event);
	
}

//--END---------------------

}
