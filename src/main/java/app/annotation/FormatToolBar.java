package app.annotation;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * The formatting tool bar over a TextSelector's HtmlEditorPanel, in two rows to fit the side
 * panel. Size, family and colour go to the selection the panel saved when its pane lost the focus
 * to the combo or the colour dialog (at a bare caret, to the next typed text), and the panel gives
 * the focus back. The buttons take no focus, so the list and table commands act at the pane's
 * caret.
 */
class FormatToolBar extends JPanel implements ActionListener {
   static final Integer[] SIZES = { 8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 36 };
   static final String[] FAMILIES = { Font.DIALOG, Font.DIALOG_INPUT, Font.MONOSPACED, Font.SANS_SERIF, Font.SERIF };

   FormatToolBar(HtmlEditorPanel panel) {
      super(new GridLayout(2, 1));
      this.panel = panel;
      JToolBar style = bar(), blocks = bar();
      sizes = combo(style, SIZES, "Font size");
      families = combo(style, FAMILIES, "Font family");
      color = button(style, "Colour...");
      orderedList = button(blocks, "1. List");
      unorderedList = button(blocks, "\u2022 List");
      blocks.addSeparator();
      table = button(blocks, "Table");
      row = button(blocks, "Row below");
      column = button(blocks, "Column after");
   }

   private JToolBar bar() {
      JToolBar bar = new JToolBar();
      bar.setFloatable(false);
      add(bar);
      return bar;
   }

   private JComboBox<Object> combo(JToolBar bar, Object[] items, String tip) {
      JComboBox<Object> combo = new JComboBox<Object>(items);
      combo.setSelectedIndex(-1);
      combo.setToolTipText(Messages.getInstance().get(tip));
      combo.setMaximumSize(combo.getPreferredSize());
      combo.addActionListener(this);
      bar.add(combo);
      return combo;
   }

   private JButton button(JToolBar bar, String text) {
      JButton button = new JButton(Messages.getInstance().get(text));
      button.setMargin(new Insets(2, 4, 2, 4));
      button.setFocusable(false);
      button.addActionListener(this);
      bar.add(button);
      return button;
   }

   public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      if (source == sizes) {
         panel.setFontSize(((Integer) sizes.getSelectedItem()).intValue());
      } else if (source == families) {
         panel.setFontFamily((String) families.getSelectedItem());
      } else if (source == color) {
         Color chosen = JColorChooser.showDialog(this, Messages.getInstance().get("Text Colour"), panel.getColorAtCaret());
         if (chosen != null) {
            panel.setTextColor(chosen);
         }
      } else if (source == orderedList) {
         panel.editor.toggleOrderedList();
      } else if (source == unorderedList) {
         panel.editor.toggleUnorderedList();
      } else if (source == table) {
         panel.insertTable(null, new ObjectGrid(new Object[2][2], null));
      } else if (source == row) {
         panel.insertRowBelow();
      } else if (source == column) {
         panel.insertColumnAfter();
      }
   }

   final HtmlEditorPanel panel;
   final JComboBox<Object> sizes, families;
   final JButton color, orderedList, unorderedList, table, row, column;
}
