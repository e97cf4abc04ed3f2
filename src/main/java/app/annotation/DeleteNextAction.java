/*
 * Replaces the forward-delete key in the HTML editor with handling that knows about tables and
 * lists, and hands ordinary cases to the wrapped default action. actionPerformed first refuses
 * deletes that would cross a table cell end or run into a following table. Then, inside an
 * owner.beginEdit/endEdit bracket, it reshapes the selection around list items and may merge list
 * content, pull the next paragraph into a list item, or move a trailing list item. When none of
 * these applies, it runs defaultAction. While the document is composing, it undoes the pending
 * edit and restores the caret instead of deleting.
 */
package app.annotation;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.TextAction;
import javax.swing.text.html.HTML;

class DeleteNextAction extends TextAction {

	/**
	 * The action this one wraps; it does the plain character or range deletion whenever no list or
	 * table case takes over.
	 */
	private final Action defaultAction;
	/**
	 * Editor whose pane, document, list handler, popup and undo manager this action reads and
	 * changes.
	 */
	final HtmlEditor owner;

	public DeleteNextAction(HtmlEditor editor, Action defaultAction) {
		super("DeleteNext");
		owner = editor;
		this.defaultAction = defaultAction;
	}

	public void actionPerformed(ActionEvent event) {

		// Set by the custom paths that change the document, so notifyChange runs once at the end
		// of the edit bracket.
		boolean handled = false;

		if (!owner.currentDocument().isComposing()) {

			if (owner.pane.getSelectionStart() == owner.pane.getSelectionEnd()) {

				// Don't delete past the end of a table cell.
				Element element = HtmlEditor.getCurrentElement(owner, HTML.Tag.TD);
				// getEndOffset is exclusive and a cell's last character is its closing line break,
				// so a cell spanning 10..15 blocks forward delete when the caret is at 14.
				if (element != null && owner.pane.getCaretPosition() == element.getEndOffset() - 1) {
					// Do nothing.
					return;
				}

				// Nor into a table that follows the paragraph.
				Element peek = owner.document.getParagraphElement(owner.pane.getSelectionStart());
				// A paragraph whose end is its start plus one holds only its line break, so only
				// non-empty paragraphs are checked for a table right after them.
				if (peek != null && peek.getStartOffset() + 1 != peek.getEndOffset()) {
					element = owner.document.getElement(owner.pane.getSelectionStart() + 1 ,HTML.Tag.TABLE);
					if (element != null) {
						// The caret sits on the paragraph's last character, just before the table
						// begins, so deleting would join the paragraph with the table.
						if (owner.pane.getCaretPosition() == element.getStartOffset() - 1) {
							// Do nothing.
							return;
						}
					}
				}

			}
			else {
				// A one-character selection whose ends lie in two different list items spans the
				// break between them; collapsing it to the dot keeps that break from being deleted
				// as a range.
				if (owner.pane.getSelectionEnd() - owner.pane.getSelectionStart() == 1) {
					// A list item may be selected.

					Element li1 = owner.currentDocument().getElement(owner.pane.getSelectionStart(), HTML.Tag.LI);
					Element li2 = owner.currentDocument().getElement(owner.pane.getSelectionEnd(), HTML.Tag.LI);

					if (li1 != null && li2 != null && li1 != li2) {
						owner.pane.setCaretPosition(owner.pane.getCaret().getDot());
					}
				}
			}

			// Every return below still passes through the finally block, so endEdit always pairs
			// with this beginEdit.
			owner.beginEdit();

			try {

				if (owner.pane.getSelectionStart() != owner.pane.getSelectionEnd()) {

					Element listElement1 = owner.document.getElement(owner.pane.getSelectionStart(), HTML.Tag.LI);
					Element listElement2 = owner.document.getElement(owner.pane.getSelectionEnd(), HTML.Tag.LI);
					// Both ends sit on the closing break of their items; shifting by one moves the
					// range to just after each break, e.g. 9..19 with items ending at 10 and 20
					// becomes 10..20.
					if (listElement1 != null && listElement2 != null 
							&& owner.pane.getSelectionStart() == listElement1.getEndOffset() - 1 
							&& owner.pane.getSelectionEnd() == listElement2.getEndOffset() - 1) {
						// A selection that includes the end of one line and the start of the next.
						owner.pane.select(owner.pane.getSelectionStart() + 1, owner.pane.getSelectionEnd() + 1);
					}

					// These positions are read back after canMerge so the range is rebuilt from
					// tracked offsets rather than from the pane's selection.
					Position startUndeletableDocumentPosition = null;
					Position endUndeletableDocumentPosition = null;
					Position afterEndUndeletableDocumentPosition = null;

					try {
						startUndeletableDocumentPosition = owner.document.createPosition(owner.pane.getSelectionStart());
						endUndeletableDocumentPosition = owner.document.createPosition(owner.pane.getSelectionEnd());
						// Marks the end of the character run that holds the selection end.
						afterEndUndeletableDocumentPosition = owner.document.createPosition(owner.document.getCharacterElement(owner.pane.getSelectionEnd()).getEndOffset());
					}
					catch (BadLocationException exception) {
						ErrorLog.log(exception);
					}

					if (owner.listHandler.canMerge(owner.pane.getSelectionStart(), owner.pane.getSelectionEnd())) {

						// A selection that includes text from p to li, or from li to another li, or from a ul/ol.

						if (startUndeletableDocumentPosition != null 
								&& endUndeletableDocumentPosition != null
								&& startUndeletableDocumentPosition.getOffset() == endUndeletableDocumentPosition.getOffset()) {
							// An empty range leaves nothing to delete; returning here skips
							// notifyChange, but endEdit still runs.
							return;
						}

						int currentPosition = endUndeletableDocumentPosition.getOffset();
						// If the run at the end offset now reaches past the remembered run end,
						// the end steps back one, e.g. remembered end 30, run at 25 ending at 32,
						// so the selection ends at 24.
						if (owner.document.getCharacterElement(currentPosition).getEndOffset() > afterEndUndeletableDocumentPosition.getOffset()) {
							currentPosition--;
						}

						owner.pane.select(startUndeletableDocumentPosition.getOffset(), currentPosition);

						handled = true;

					}
				}

				// Offset start - 1 looks at the character just before the selection, so this finds
				// a list item that ends right before it.
				Element li1 = owner.document.getElement(owner.pane.getSelectionStart() - 1, HTML.Tag.LI);
				if (li1 != null) {

					// There is a list element before the selection.

					int toCheck;
					if (owner.pane.getSelectionStart() == owner.pane.getSelectionEnd()) {
						// A forward delete with a caret removes the character at start, so the
						// first offset it reaches is start + 1.
						toCheck = owner.pane.getSelectionStart() + 1;
					}
					else {
						toCheck = owner.pane.getSelectionEnd();
					}

					if (toCheck >= owner.document.getLength()) {

						if (owner.pane.getSelectionStart() == owner.pane.getSelectionEnd()) {
							// With a caret at the last offset there is nothing after it to delete.
							return;
						}

						int end = owner.pane.getSelectionEnd();

						try {
							// A space appended at the end gives the deletion something after the
							// list to stop at; setSelectionEnd then puts the selection end back to
							// its value before the insert.
							owner.document.insertString(owner.document.getLength(), " ", null);
						} 
						catch (BadLocationException exception) {
							ErrorLog.log(exception);
						}

						owner.pane.setSelectionEnd(end);

					}

				}

				Element listElement = owner.document.getElement(owner.pane.getSelectionStart(), HTML.Tag.LI);
				Element parent = null;
				if (listElement != null) {

					parent = listElement.getParentElement();

					Element listElement2 = owner.document.getElement(owner.pane.getSelectionEnd() + 1, HTML.Tag.LI);
					if (listElement2 != null) {
						Object o = listElement2.getAttributes().getAttribute(StyleConstants.NameAttribute);
						if (o == HTML.Tag.LI) {
							Element parent2 = listElement2.getParentElement();
							// A nested list starting just after the selection end whose parent is
							// the current item would be merged by the delete, so nothing is done.
							if (parent2.getStartOffset() == owner.pane.getSelectionEnd() + 1) {
								if (parent2.getParentElement() != null && parent2.getParentElement() == listElement) {
									return;
								}
							}
						}
					}

					Element parent2 = parent;
					Element checkMe = owner.document.getElement(owner.pane.getSelectionEnd(), HTML.Tag.LI);
					if (checkMe != null) {
						// A selection that ends in an item of a different list is refused.
						if (parent2 != checkMe.getParentElement()) {
							return;
						}
					}

				}

				if (listElement != null) {

					int start = owner.pane.getSelectionStart();
					if (start == owner.pane.getSelectionEnd() && start == listElement.getStartOffset()) {

						// With the caret at an item's start, offset + 2 is checked for a nested
						// list opening right after the item's first character.
						Element listElement2 = owner.document.getElement(owner.pane.getSelectionEnd() + 2, HTML.Tag.LI);

						if (listElement2 != null) {
							Object o = listElement2.getAttributes().getAttribute(StyleConstants.NameAttribute);
							if (o == HTML.Tag.LI) {
								Element parent3 = listElement2.getParentElement();
								if (parent3.getStartOffset() == owner.pane.getSelectionEnd() + 2) {
									if (parent3.getParentElement() != null && parent3.getParentElement() == listElement) {
										try {
											// With a caret the length is 1, so the item's first
											// character becomes a space instead of disappearing,
											// and the caret then steps back one.
											owner.document.replace(start, owner.pane.getSelectionEnd() - start + 1, " ", null);
											int caret = owner.pane.getCaretPosition();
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

				// Offset caret + 1 is where a list that starts right after the current line would
				// have its first item.
				Element li2 = owner.document.getElement(owner.pane.getCaretPosition() + 1, HTML.Tag.LI);
				if (li2 != null) {

					if (li2.getParentElement().getStartOffset() == owner.pane.getCaretPosition() + 1) {

						// A list starts right after the caret.

						if (owner.pane.getSelectionStart() == owner.pane.getSelectionEnd()) {

							int end = owner.pane.getCaretPosition() + 1;

							// Pull up the text from the next line and put it at the end of the current one.

							owner.document.wrapRange(end, end, false, owner);

							Element li = HtmlEditor.getCurrentElement(owner, HTML.Tag.LI);
							if (li != null) {

								// Move the text of the next paragraph to the end of the list item.
								Element p = owner.document.getParagraphElement(owner.pane.getCaretPosition() + 1);
								try {
									int offset = p.getStartOffset();
									// The Position follows the paragraph when insertBeforeEnd
									// shifts text, so the later remove still hits the copied
									// paragraph.
									Position mark = owner.document.createPosition(offset);
									// The count includes the paragraph's closing line break.
									int numCharacters = p.getEndOffset() - offset;	
									int end2 = li.getEndOffset();
									String copy = owner.document.getText(offset, numCharacters);
									owner.document.insertBeforeEnd(li, copy);
									// Checks the character at the item's former last offset and
									// drops it when it is a line break, so the item does not gain
									// an empty line.
									String text = owner.document.getText(end2 - 1, 1);
									if (text.equals("\n")) {
										owner.document.remove(end2 - 1, 1);
									}
									owner.document.remove(mark.getOffset(), numCharacters);
									owner.notifyChange();
									return;
								}
								catch (BadLocationException exception) {
									ErrorLog.log(exception);
								} 
								catch (IOException exception) {
									ErrorLog.log(exception);
								}

							}

							// Reached when no list item is found at the caret or the move failed,
							// so the edit still ends with notifyChange.
							handled = true;

						}

					}
				}

				int caret = owner.pane.getCaretPosition();
				boolean listKill = false;
				listElement = HtmlEditor.getCurrentElement(owner, HTML.Tag.LI);
				// Caret with no selection sitting on the closing break of its list item.
				if (listElement != null && caret == listElement.getEndOffset() - 1 
						&& owner.pane.getSelectionStart() == owner.pane.getSelectionEnd()) {
					// The caret is in a list element, and we are at the end of that list element.
					// If the caret is at the end of a list, we return.  Otherwise, we want to
					// move the list item above.
					try {
						parent = listElement.getParentElement();
						int myIndex = parent.getElementIndex(caret);
						// The item is the last child of its list.
						if (myIndex >= parent.getElementCount() - 1) {

							// Non-breaking spaces count as blank, so only whitespace after the
							// caret means the list ends the editable text.
							String text = owner.document.getText(caret, owner.document.getLength() - caret).replace('\u00A0', ' ').trim();
							if (text.length() == 0) {

								// Return unless a separator follows.
								boolean doNotRemoveList = false;

								// Linear scan from caret + 1 to the end; one separator anywhere
								// after the list lets the item be moved.
								for (int i=caret + 1; i<owner.document.getLength(); i++) {

									if (owner.document.getElement(i, HtmlTag.SEPARATOR) != null) {
										doNotRemoveList = true;
										break;
									}

								}

								if (!doNotRemoveList) {
									return;
								}
							}
						}

						Element ulOobject = owner.currentDocument().getElement(owner.pane.getSelectionStart() + 1, HTML.Tag.LI);
						// The next item belongs to a different list than the current one.
						if (ulOobject != null && ulOobject.getParentElement() != parent) {
							// The next element is a UL element that is not a child of this one.
							if (parent.getEndOffset() - parent.getStartOffset() <= 1) {
								// Delete it.
								try {
									// A list spanning at most one character is empty and is
									// replaced by an empty bold element; the caret is put back
									// afterwards.
									owner.document.setOuterHTML(parent, "<b></b>");
								} catch (BadLocationException exception) {
									ErrorLog.log(exception);
								} catch (IOException exception) {
									ErrorLog.log(exception);
								}
								owner.notifyChange();
								owner.pane.setCaretPosition(caret);
							}
							return;
						}
					} 
					catch (BadLocationException exception) {
						ErrorLog.log(exception);
					}
					// Reached when no return above fires, including after a BadLocationException.
					listKill = true;
				}

				if (listKill) {

					// Move the current list below the item above.

					Element ul = listElement.getParentElement();
					// For the last item, the next paragraph is cut by selecting it and running the
					// default delete, then reinserted as a p at the end of the item.
					if (owner.pane.getSelectionStart() == owner.pane.getSelectionEnd()
							&& ul != null
							&& ul.getElement(ul.getElementCount() - 1) == listElement) {
						Element nextParagraph = owner.document.getParagraphElement(caret + 1);
						int start = owner.pane.getSelectionStart();
						int end = owner.pane.getSelectionEnd();
						owner.pane.setSelectionStart(nextParagraph.getStartOffset());
						owner.pane.setSelectionEnd(nextParagraph.getEndOffset());
						String copy = owner.getSelectedHtml(); 
						copy = copy.trim();
						defaultAction.actionPerformed(event);
						try {
							String html = owner.wrapHtml(copy, "p");
							owner.document.insertBeforeEnd(listElement, HtmlWriter.toElements(html));
						} 
						catch (BadLocationException exception) {
							ErrorLog.log(exception);
						} 
						catch (IOException exception) {
							ErrorLog.log(exception);
						}
						// The saved caret range is restored after the moved paragraph has shifted
						// the text.
						owner.pane.setSelectionStart(start);
						owner.pane.setSelectionEnd(end);
						owner.syncState();
					}
					else {

						// Move this list item into the parent list, and then remove it.

						owner.listHandler.moveItem(ul, listElement);

					}	

					handled = true;

				}
				else {

					// A selection over the whole editable text counts as handled.

					boolean performDelete = false;
					// A range from editableStart or before to the document end covers all editable
					// text.
					if (owner.pane.getSelectionStart() <= owner.editableStart && owner.pane.getSelectionEnd() >= owner.document.getLength()) {
						performDelete = true;
					}

					defaultAction.actionPerformed(event);

					// The popup's view is refreshed only while it is shown.
					if (owner.popup.isVisible()) {
						owner.getView().updateUI();
						owner.refreshView();
					}

					if (performDelete) {
						handled = true;
					}
					else {
						owner.syncState();
					}

				}

				if (handled) {
					owner.notifyChange();
				}

			} finally {
				owner.endEdit();
			}

		}
		else {

			// getPendingPosition returns -1 when no composing edit is pending; otherwise that edit
			// is undone and the caret returns to the pending offset.
			int lastKnown = owner.currentDocument().getPendingPosition();
			if (lastKnown != -1) {
				owner.undoManager.undo();
				owner.pane.updateUI();
				owner.pane.setCaretPosition(lastKnown);
				if (owner.popup.isVisible()) {
					owner.refreshView();
				}
			}

		}

	}

}
