/*
 * Places a search icon, an Indicator and a text field in a row by absolute positioning, with all
 * three centred on the panel's vertical midline. The field is transparent and has no border, while
 * the panel takes the field's background colour and a line border, so the pieces read as one
 * field. doLayout and getPreferredSize use the same MARGIN, so changing it moves the content and
 * resizes the bar together.
 */
package app.annotation;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows a magnifying-glass icon, a text field, and a clear icon.
 */
public class SearchBar extends JPanel {
    private JTextField searchField;
    private JLabel icon;
    private Indicator clearButton;
    private final static int GAP = 3;// gap after the text field
    private final static int MARGIN = 3;// padding around the content

    public SearchBar() {
        searchField = new JTextField(15);
        setBackground(searchField.getBackground());
        searchField.setOpaque(false);
        setBorder(BorderFactory.createLineBorder(RenderHints.PANEL_COLOR));
        searchField.setBorder(null);
        setLayout(null);
        add(icon = new JLabel(new ImageIcon(ResourceLoader.getInstance().getResource("images/general/Search.png"))));
        add(clearButton = new Indicator());
        add(searchField);
    }

    public JTextField getSearchField() {
        return searchField;
    }


    @Override
    public void doLayout() {
        Dimension iconSize = icon.getPreferredSize();
        int h = iconSize.height;
        int my = getHeight() / 2;
        icon.setBounds(2 * MARGIN, my - h / 2, iconSize.width, h);
        // The Indicator is sized from its current bounds rather than from a preferred size, so it
        // keeps whatever size it already has.
        int clearButtonHeight = clearButton.getHeight();
        clearButton.setBounds(icon.getX() + icon.getWidth(), my - clearButtonHeight / 2, clearButton.getWidth(),
                clearButtonHeight);
        h = searchField.getPreferredSize().height;
        int x = clearButton.getX() + clearButton.getWidth();
        // The text field takes the remaining width less GAP; for example, a panel 200 wide with
        // x=30 gives a field 167 wide.
        searchField.setBounds(x, my - h / 2, getWidth() - x - GAP, h);
    }

    @Override
    public Dimension getPreferredSize() {
        // Width is one margin plus the three widths plus two more margins; for example, an icon 16
        // wide, an indicator 10 wide and a field 150 wide give 3+16+10+150+6 = 185.
        Dimension iconSize = icon.getPreferredSize();
        Dimension fieldSize = searchField.getPreferredSize();
        // calculate height and width of content (not counting border)
        int w = MARGIN + iconSize.width + clearButton.getWidth() + fieldSize.width;
        // Height is the tallest of the icon, indicator and field, plus a margin above and below.
        int h = iconSize.height;
        int clearHeight = clearButton.getHeight();
        if (clearHeight > h)
            h = clearHeight;
        int fieldHeight = fieldSize.height;
        if (fieldHeight > h)
            h = fieldHeight;
        // leading and trailing gap
        w += 2 * MARGIN;
        // top and bottom gap
        h += 2 * MARGIN;
        return new Dimension(w, h);
    }


}
