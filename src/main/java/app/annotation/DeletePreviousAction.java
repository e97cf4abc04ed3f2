/*
 * Replaces the backspace key with handling for table cells and list items, and hands other cases
 * to the wrapped default action. It refuses to delete at a cell start or just after a cell. Near
 * the document end inside a list, it replaces the character before the caret with a space instead
 * of removing it. At the start of a list item, it turns the backspace into the action bound to the
 * Delete key, run one position earlier. Other deletes run defaultAction, while the pane's input
 * attributes are saved and restored. A paragraph that opens a container other than the body is
 * instead merged into the paragraph before it.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.TextAction;
import javax.swing.text.html.HTML;

class DeletePreviousAction extends TextAction {
	
	private final Action defaultAction;
	final HtmlEditor owner;

	public DeletePreviousAction(HtmlEditor editor, Action defaultAction) {
		super("DeletePrevious");
		owner = editor;
		this.defaultAction = defaultAction;
	}

	public void actionPerformed(ActionEvent input) {

		Element element = HtmlEditor.getCurrentElement(owner, HTML.Tag.TD);
		int caret = owner.pane.getCaretPosition();
		// At a cell start, a caret outside any list item deletes nothing, since the delete would
		// pull text out of the cell.
		if (element != null && caret == element.getStartOffset()) {

			// At the start of a table cell!
			Element node = owner.currentDocument().getElement(caret, HTML.Tag.LI);
			if (node == null && owner.pane.getSelectionEnd() == owner.pane.getSelectionStart()) {
				// Do nothing.
				return;
			}
		}

		if (caret > 0) {
			if (owner.pane.getSelectionEnd() == owner.pane.getSelectionStart()) {
				element = owner.currentDocument().getElement(caret - 1, HTML.Tag.TD);
				// Cell end offsets are exclusive, so a caret equal to the end of the cell holding
				// caret - 1 sits directly after that cell.
				if (element != null && caret == element.getEndOffset()) {

					// We're in the last position after a table!  Do nothing.

					return;

				}
			}
		}

		if (owner.pane.getSelectionEnd() - owner.pane.getSelectionStart() == 1) {
			// A list item may be selected.

			Element li1 = owner.currentDocument().getElement(owner.pane.getSelectionStart(), HTML.Tag.LI);
			Element li2 = owner.currentDocument().getElement(owner.pane.getSelectionEnd(), HTML.Tag.LI);

			if (li1 != null && li2 != null && li1 != li2) {
				owner.pane.setCaretPosition(owner.pane.getCaret().getDot());
			}
		}

		boolean isSelection = owner.pane.getSelectionEnd() != owner.pane.getSelectionStart();

		// Fewer than two characters follow the caret, e.g. length 50 with the caret at 49.
		if (owner.currentDocument().getLength() - caret < 2 && !isSelection) {

			// We might be at the end of the document.

			Element li = owner.currentDocument().getElement(owner.currentDocument().getLength() - 2, HTML.Tag.LI);
			if (li != null) {

				// We are near the end of a list.

				try {

					// A whitespace character before the caret only moves the caret back; any other
					// character becomes a space, so the list keeps a character in place.
					if (Character.isWhitespace(owner.currentDocument().getText(caret - 1, 1).charAt(0))) {

						owner.pane.setCaretPosition(caret - 1);

					}
					else {

						owner.currentDocument().replace(caret - 1, 1, " ", null);

					}

				} catch (BadLocationException exception) {
					ErrorLog.log(exception);
				}

				return;

			}
		}

		boolean performDelete = false;

		Element listElement = HtmlEditor.getCurrentElement(owner, HTML.Tag.LI);
		if (owner.pane.getSelectionStart() == owner.pane.getSelectionEnd()) {
			if (listElement != null && caret == listElement.getStartOffset()) {

				// The caret is in a list element, and we are at the start of that list element.

				performDelete = true;

				Element parent = listElement.getParentElement();
				Element parentParent = parent.getParentElement();
				if (parentParent != null) {
					Object o = parentParent.getAttributes().getAttribute(StyleConstants.NameAttribute);
					if (o == HTML.Tag.LI) {

						// This is a nested list.

					}
				}

				Element liElement = owner.currentDocument().getElement(owner.pane.getSelectionStart() - 1, HTML.Tag.LI);
				if (liElement != null) {

					// The previous item is in another list, so the backspace would cross list
					// boundaries.
					if (liElement.getParentElement() != parent) {

						int listItemStart = parent.getStartOffset();
						int listItemEnd = parent.getEndOffset();
						// A list of at most one character that is nested directly in the previous
						// item is replaced by an empty bold element; every other cross-list case
						// returns unchanged.
						if (listItemEnd - listItemStart <= 1) {
							if (parent.getParentElement() == liElement) {
								try {
									owner.document.setOuterHTML(parent, "<b></b>");
								} catch (BadLocationException exception) {
									ErrorLog.log(exception);
								} catch (IOException exception) {
									ErrorLog.log(exception);
								}
								owner.notifyChange();
								owner.pane.setCaretPosition(caret - 1);
							}

						}

						return;

					}

				}
			}  
			else if (listElement != null && caret == listElement.getStartOffset() + 1) {

				// Position one after the start of the list.

				int start = owner.pane.getSelectionStart();
				// With the caret one past the item start, a nested list opening at caret + 1 is
				// checked for.
				Element listElement2 = owner.document.getElement(owner.pane.getSelectionStart() + 1, HTML.Tag.LI);
				if (listElement2 != null) {
					Object o = listElement2.getAttributes().getAttribute(StyleConstants.NameAttribute);
					if (o == HTML.Tag.LI) {
						Element parent2 = listElement2.getParentElement();
						if (parent2.getStartOffset() == owner.pane.getSelectionEnd() + 1) {
							if (parent2.getParentElement() != null && parent2.getParentElement() == listElement) {
								try {
									// The length is 1 with a caret, so the item's first character
									// becomes a space and the caret steps back one.
									owner.document.replace(start - 1, owner.pane.getSelectionEnd() - start + 1, " ", null);
									owner.pane.select(caret - 1, caret - 1);
								} catch (BadLocationException exception) {
									ErrorLog.log(exception);
								}
								return;
							}
						}
					}
				}

			}
		}
		else {

			Element listElement2 = owner.document.getElement(owner.pane.getSelectionStart(), HTML.Tag.LI);
			// A selection is checked with the same list guards as a forward delete: no merging
			// into a nested list and no crossing into another list.
			Element listElement3 = owner.document.getElement(owner.pane.getSelectionEnd() + 1, HTML.Tag.LI);
			if (listElement3 != null) {
				Object o = listElement3.getAttributes().getAttribute(StyleConstants.NameAttribute);
				if (o == HTML.Tag.LI) {
					Element parent2 = listElement3.getParentElement();
					if (parent2.getStartOffset() == owner.pane.getSelectionEnd() + 1) {
						if (parent2.getParentElement() != null && parent2.getParentElement() == listElement2) {
							return;
						}
					}
				}
			}

			if (listElement2 != null) {
				Element parent3 = listElement2.getParentElement();
				Element checkMe = owner.document.getElement(owner.pane.getSelectionEnd(), HTML.Tag.LI);
				if (checkMe != null) {
					if (parent3 != checkMe.getParentElement()) {
						return;
					}
				}
			}

		}

		if (performDelete) {

			// Only run the delete if we are at the start of the list item.

			if (listElement.getStartOffset() == listElement.getEndOffset() - 1) {

				Element parent = listElement.getParentElement();
				int size = parent.getElementCount();
				Element last = parent.getElement(size - 1);
				if (last != listElement) {

					// The item is empty and is not the last one in its list.

					KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
					// Delete runs at the caret, so an empty item that is not last in its list is
					// removed by the forward-delete action bound to that key.
					Action action = HtmlEditor.getAction(owner, keyStroke);

					action.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, "delete"));

					return;

				}
			}

			// Move the caret one back, and then perform a forward delete.

			owner.pane.setCaretPosition(caret - 1);
			// Stepping back one and deleting forward joins the item with the text before it
			// through the forward-delete rules.
			KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
			Action action = HtmlEditor.getAction(owner, keyStroke);

			action.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, "delete"));

		}
		else if (caret > owner.editableStart || owner.pane.getSelectionStart() != owner.pane.getSelectionEnd()) {

			// Input attributes are copied before the delete and added back at the end, so the
			// typing style survives it.
			AttributeSet copy = owner.pane.getInputAttributes().copyAttributes();

			try {
				listElement = owner.currentDocument().getElement(caret, HTML.Tag.LI);
				if (owner.pane.getSelectionStart() == owner.pane.getSelectionEnd() 
						&& listElement == null) {
					Element before = owner.currentDocument().getElement(caret - 1, HTML.Tag.LI);
					if (before != null) {
						String text = owner.currentDocument().getText(caret - 1, 1);
						// The caret sits just after a list item's closing break, so the caret
						// steps onto that break and the forward-delete action runs there.
						if (text.equals("\n")) {
							owner.pane.setCaretPosition(owner.pane.getCaretPosition() - 1);
							KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
							Action action = HtmlEditor.getAction(owner, keyStroke);
							action.actionPerformed(input);
						}
						else {
							performDelete = true;
						}
					}
					else {
						performDelete = true;
					}
				}
				else {
					performDelete = true;
				}

				if (performDelete) {

					boolean conversion = false;

					boolean refreshPopup = true;

					Element para = owner.currentDocument().getElement(caret, HTML.Tag.P);
					// The caret is at the start of a paragraph, there is no selection, and no
					// paragraph precedes it.
					if (para != null && para.getStartOffset() == caret  && !isSelection) {

						Element para2 = owner.currentDocument().getElement(caret - 1, HTML.Tag.P);
						if (para2 == null) {

							conversion = true;
							Element root = para.getParentElement();
							String name = root.getName();
							// Outside the body, the paragraph element is removed and its selected
							// text is appended to the paragraph before the caret; refreshPopup
							// false skips the default delete.
							if (!name.equals(HTML.Tag.BODY.toString())) {

								refreshPopup = false;

								conversion = false;

								owner.beginEdit();
								try {

									owner.pane.select(para.getStartOffset(), para.getEndOffset());
									String html = owner.getSelectedText(false);
									int index = para.getParentElement().getElementIndex(para.getStartOffset());
									owner.currentDocument().removeElement(para.getParentElement(), index, 1 );
									try {
										owner.currentDocument().insertBeforeEnd(owner.currentDocument().getParagraphElement(caret - 1), html);
									} catch (IOException exception) {
										ErrorLog.log(exception);
									}
									owner.pane.setCaretPosition(caret - 1);
								}
								finally {
									owner.endEdit();
								}

							}

						}

					}

					if (refreshPopup && defaultAction != null) {
						defaultAction.actionPerformed(input);
						// conversion stays true only for a paragraph directly in the body, where
						// the default delete merges it and notifyChange reports it.
						if (conversion) {
							owner.notifyChange();
						}
						if (owner.popup.isVisible()) {
							owner.getView().updateUI();
							owner.refreshView();
						}

					}

				}
			}
			catch (BadLocationException exception) {
				// A bad offset still gets the default backspace before the error is logged.
				if (defaultAction != null) {
					defaultAction.actionPerformed(input);
				}
				ErrorLog.log(exception);
			}

			owner.syncState();

			owner.pane.getInputAttributes().addAttributes(copy);

		}

	}

}
