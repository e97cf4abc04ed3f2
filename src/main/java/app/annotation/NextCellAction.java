/*
 * Moves the caret down one row within a table, to the same column, or past the table when in the
 * last row. Outside a cell it runs the default action. When select is true, moveDot extends the
 * selection; otherwise setDot moves the caret.
 */
package app.annotation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

class NextCellAction extends AbstractAction {
	
	private final Action defaultAction;
	private final boolean select;
	final HtmlEditor owner;

	public NextCellAction(HtmlEditor editor, Action defaultAction, boolean select) {
		super();
		owner = editor;
		this.defaultAction = defaultAction;
		this.select = select;
	}

	public void actionPerformed(ActionEvent event) {

		Element element =  HtmlEditor.getCurrentElement(owner, HTML.Tag.TD);

		// isInCell guards against the caret lying outside the cell even though a TD was found.
		if (element != null && TableUtils.isInCell(element, owner.pane.getCaretPosition())) {

			int offset = owner.pane.getCaretPosition();

			// Grab the table row and table.

			Element row = element.getParentElement();
			Element table = row.getParentElement();

			// The table's children are rows, so this index is the caret's row, e.g. 1 in a
			// three-row table.
			int index = table.getElementIndex(offset);
			Caret caret = owner.pane.getCaret();
			if (index < table.getElementCount() - 1) {

				// Move to the cell in the same column on the next row.

				int cellIndex = row.getElementIndex(offset);

				Element nextRow = table.getElement(index + 1);
				// Same column index in the next row, e.g. column 2 of row 1 leads to column 2 of
				// row 2, landing on that cell's first offset.
				Element newCell = nextRow.getElement(cellIndex);
				if (select) {
					caret.moveDot(newCell.getStartOffset());
				}
				else {
					caret.setDot(newCell.getStartOffset());
				}

				return;

			}

			if (select) {
				// In the last row the caret goes to the table's exclusive end offset, the first
				// position after the table.
				caret.moveDot(table.getEndOffset());
			}
			else {
				caret.setDot(table.getEndOffset());
			}

		}
		else {

			defaultAction.actionPerformed(event);

		}

	} 

}
